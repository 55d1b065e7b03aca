package com.lanrera.zxbook.book.bookstore;

import android.os.Bundle;

import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

/**
 * The page of one book store channel tab: the channel's side bar (categories and ranks) with the
 * picked entry's list.
 */
public class BookStoreChildFragment extends SideListFragment {

    /**
     * The channel's category page is the first link the side list loads.
     */
    public static Bundle createArguments(List<HomePageBean> models, String channel, long pageId) {
        Bundle bundle = new Bundle();
        bundle.putString("linkUrl", "/category?channel=" + channel);
        bundle.putLong("page_id", pageId);
        return bundle;
    }
}
