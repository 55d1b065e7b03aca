/*
 * Carries one progress value as a public int set at construction.
 */
package com.meizu.media.ebook.event;

public class PagingProgressEvent {
	public PagingProgressEvent(final int progress) {
		this.progress = progress;
	}

	public int progress;
}
