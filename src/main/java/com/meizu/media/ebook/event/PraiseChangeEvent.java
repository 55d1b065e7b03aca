/*
 * Carries a target id and an integer add value in public fields.
 */
package com.meizu.media.ebook.event;

public class PraiseChangeEvent{
    public long mId;
    public int mAdd;
    public PraiseChangeEvent(long id,int add){
        this.mId = id;
        this.mAdd = add;
    }
}
