/*
 * parise, delete and reply take a comment id and do nothing; getInstance returns a new
 * CommentUtils on each call.
 */
package com.meizu.media.ebook.util;

/**
 * Comment interface
 *
 */
public class CommentUtils {
    public CommentUtils getInstance() {
        return new CommentUtils();
    }

    public void parise(long commentId) {

    }

    public void delete(long commentId) {

    }

    public void reply(long commentId, String content) {

    }
}
