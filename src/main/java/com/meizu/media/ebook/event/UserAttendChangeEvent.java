/*
 * Reports following or unfollowing an author or a column, with flag ATD or UNATD. Each constructor
 * keeps only a new object holding the given item's id, so the getter for the other kind returns
 * null, and both return null when a null item is passed. The id is read through intValue, so an
 * item whose id is null throws NullPointerException.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.model.ServerApi;

public class UserAttendChangeEvent {

    private ServerApi.Authors.Author author;
    private ServerApi.Columns.Column column;

    private int flag = UNATD;

    public final static int UNATD = 0;
    public final static int ATD = 1;

    public UserAttendChangeEvent(int flag, ServerApi.Authors.Author author) {
        this.flag = flag;
        if(author != null) {
        	this.author = new ServerApi.Authors.Author();
        	this.author.id = author.id.intValue();
        }

    }
    public UserAttendChangeEvent(int flag, ServerApi.Columns.Column column) {
        this.flag = flag;
        if(column != null) {
        	this.column = new ServerApi.Columns.Column();
        	this.column.id = column.id.intValue();
        }
    }
    public int getFlag() {
        return flag;
    }
    public ServerApi.Authors.Author getAuthor() {
        return author;
    }
    public ServerApi.Columns.Column getColumn() {
        return column;
    }
}
