/*
 * Carries one integer type, set at construction and read back unchanged.
 */
package com.meizu.media.ebook.event;

public class AttendChangedEvent {
	public AttendChangedEvent(int type) {
		mType = type;
	}
	public int getType() {
		return mType;
	}

	private int mType;
}
