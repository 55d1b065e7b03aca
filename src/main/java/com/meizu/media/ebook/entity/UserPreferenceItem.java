/*
 * Preference entry with a title and summary whose id selects a channel; it inherits the checked
 * flag, which starts true.
 */
package com.meizu.media.ebook.entity;

import com.meizu.media.ebook.common.enums.Channel;

public class UserPreferenceItem extends UserPreference{
    public String title;
    public String summary;

    public UserPreferenceItem(String title, String summary, int id){
        this.title = title;
        this.summary = summary;
        this.id = id;
    }

    /**
     * Compares id with the BOYS and GIRLS channel ids. Any other id falls back to PUB, so an
     * unknown id never yields null.
     */
    public Channel getChannel(){
        Channel c = Channel.PUB;
        if(id == Channel.BOYS.getId()){
            c = Channel.BOYS;
        }else if(id == Channel.GIRLS.getId()){
            c = Channel.GIRLS;
        }
        return c;
    }
}
