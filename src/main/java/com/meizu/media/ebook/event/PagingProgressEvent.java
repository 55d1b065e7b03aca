package com.meizu.media.ebook.event;

public class PagingProgressEvent {
	/**
	 * The progress argument is stored in the field named process.
	 */
	public PagingProgressEvent(final int progress) {
		this.process = progress;
	}

	public int process;
}
