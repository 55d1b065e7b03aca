/*
 * Builds the ordered list of channel preference items from SharedPreferences. A JSON array stored
 * under user_preference, when present, supplies the ids and checked flags. Otherwise
 * getDefaultChannels derives an order from three stored ints. In both paths getUserPreferenceItem
 * turns each id into an item with a localized name, a summary and a target channel id.
 */
package com.meizu.media.ebook.util;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.entity.UserPreference;
import com.meizu.media.ebook.entity.UserPreferenceItem;

import java.util.ArrayList;

public class UserPreferenceUtils {
    /**
     * Never returns null. A missing key and an empty stored string both lead to the default order,
     * and each call builds a new list.
     */
    @NonNull
    public static ArrayList<UserPreferenceItem> getUserPreferenceItems(SharedPreferences pref) {
        ArrayList<UserPreferenceItem> checkedChannelList = new ArrayList<>();
        String json = pref.getString("user_preference", null);
        if(!TextUtils.isEmpty(json)) {
            Gson gson = EBookUtils.getIdentityGson();
            // The order of the stored JSON array is kept as the order of the returned list.
            UserPreference[] userPrefArray = gson.fromJson(json, UserPreference[].class);
            for(UserPreference up : userPrefArray){
                UserPreferenceItem item = getUserPreferenceItem(up.id);
                // Only the checked flag comes from storage; name and summary are rebuilt from the
                // current string resources each time.
                item.isChecked = up.isChecked;
                checkedChannelList.add(item);
            }
        } else {
            ArrayList<Channel> channels = getDefaultChannels(pref);
            for(Channel channel : channels){
                // Default items keep whatever checked state the UserPreferenceItem constructor
                // gives them.
                UserPreferenceItem item = getUserPreferenceItem(channel.getId());
                checkedChannelList.add(item);
            }
        }
        return checkedChannelList;
    }

    /**
     * Orders the channels by the first-start preference, the read choice and the user's sex.
     */
    public static ArrayList<Channel> getDefaultChannels(SharedPreferences sp){
        ArrayList<Channel> checkedChannelList = new ArrayList<>();
        // Missing keys fall back to 4, 2 and 1. With nothing stored, the else branch yields PUB,
        // BOYS, GIRLS.
        int defaultChannelId = sp.getInt("preference_for_first_start", 4);
        int choice = sp.getInt("read_choice", 2);
        int userSex = sp.getInt("user_sex", 1);
        // The start preference picks the first entry, and read_choice and user_sex order the other
        // two. For example, start 1, choice 3 and sex 2 give BOYS, GIRLS, PUB; any other choice or
        // sex gives BOYS, PUB, GIRLS.
        if (defaultChannelId == 1){
            checkedChannelList.add(Channel.BOYS);

            if (choice == 3 && userSex == 2){
                checkedChannelList.add(Channel.GIRLS);
                checkedChannelList.add(Channel.PUB);
            }else{
                checkedChannelList.add(Channel.PUB);
                checkedChannelList.add(Channel.GIRLS);
            }

        } else if (defaultChannelId == 2){
            checkedChannelList.add(Channel.GIRLS);

            // In this branch only choice decides the order; user_sex is ignored.
            if (choice == 3){
                checkedChannelList.add(Channel.BOYS);
                checkedChannelList.add(Channel.PUB);
            }else{
                checkedChannelList.add(Channel.PUB);
                checkedChannelList.add(Channel.BOYS);
            }

        } else {
            // Any start value other than 1 or 2 lands here, not only the default 4.
            checkedChannelList.add(Channel.PUB);

            // Only sex 1 puts BOYS before GIRLS; every other value reverses them.
            if (userSex == 1) {
                checkedChannelList.add(Channel.BOYS);
                checkedChannelList.add(Channel.GIRLS);
            } else {
                checkedChannelList.add(Channel.GIRLS);
                checkedChannelList.add(Channel.BOYS);
            }
        }
        return checkedChannelList;
    }

    /**
     * 获取用户选择的，默认启动频道
     */
    public static UserPreferenceItem getUserPreferenceItem(int userSelectId) {
        // Ids 1, 2 and 4 map to BOYS, GIRLS and PUB. Any other id, including 3, returns null
        // before any resource is read.
        String name = null;
        String summary = null;
        int targetChannelId;
        switch (userSelectId) {
            case 1:
                name = Abase.getContext().getString(R.string.user_choice_1);
                summary = Abase.getContext().getString(R.string.user_choice_1_summary);
                targetChannelId = Channel.BOYS.getId();
                break;

            case 2:
                name = Abase.getContext().getString(R.string.user_choice_2);
                summary = Abase.getContext().getString(R.string.user_choice_2_summary);
                targetChannelId = Channel.GIRLS.getId();
                break;

            case 4:
                name = Abase.getContext().getString(R.string.user_choice_4);
                summary = Abase.getContext().getString(R.string.user_choice_4_summary);
                targetChannelId = Channel.PUB.getId();
                break;

            default:
                return null;
        }

        return new UserPreferenceItem(name, summary, targetChannelId);
    }

}
