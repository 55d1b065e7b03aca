/*
 * Reports a comment or reply change by id, with optional root id, change type and source; any
 * value a constructor does not take stays -1, which matches none of the four type constants.
 */
package com.meizu.media.ebook.event;

public class CommentChangeEvent {

	public static final int ADD_COMMENT = 1;
	public static final int DEL_COMMENT = 2;
	public static final int ADD_REPLY = 3;
	public static final int DEL_REPLY = 4;

	public long mId = -1;
	public long mRootId = -1;
	public int mType = -1;
	public int mFrom = -1;

	public CommentChangeEvent(long commentId) {
		mId = commentId;
	}

	public CommentChangeEvent(long id, int type) {
		mId = id;
		mType = type;
	}

	public CommentChangeEvent(long id, long rootId, int type) {
		mId = id;
		mType = type;
		mRootId = rootId;
	}

	public CommentChangeEvent(long id, long rootId, int type, int from) {
		mId = id;
		mType = type;
		mRootId = rootId;
		mFrom = from;
	}

}
