/*
 * Lists the states a download can be in.
 */
package com.meizu.media.ebook.common.enums;

public enum DownloadState {
	NONE,
	PAUSED,
	DOWNLOADING,
	FINISHED,
	FAILED
}
