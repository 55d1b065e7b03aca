/*
 * Pairs each channel's integer id with a string resource; getChannelById does a linear search and
 * returns null when no id matches.
 */
package com.meizu.media.ebook.common.enums;

import android.support.annotation.IdRes;

import com.meizu.media.ebook.R;

public enum Channel {

    PUB(4, R.string.channel_publication),
    BOYS(1, R.string.channel_boy),
    GIRLS(2, R.string.channel_girl);

    private final int id;
    @IdRes
    private int resId;
    /**
     * The enum never assigns this value; it stands for the absence of a channel.
     */
    public static final int INVALID_CHANNEL_ID = -1;

    private Channel(int id, int resId){
        this.id = id;
        this.resId = resId;
    }

    public int getId(){
        return this.id;
    }

    public int getResID() { return this.resId; }

    public static Channel getChannelById(int id) {
        for (Channel c : Channel.values()) {
            if (c.id == id) {
                return c;
            }
        }

        return null;
    }
}
