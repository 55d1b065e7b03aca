package com.meizu.media.ebook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.util.InjectUtils;

import javax.inject.Inject;

/**
 * The chapter download list of a store book, opened for a result from the book detail, the chapter
 * list and the reader (extras open_category_bookid, bookname, argument_context_param). It is the
 * download mode of DownloadChapterActivity; opened from outside the reader it keeps the day look
 * instead of the reader's theme.
 */
public class DownloadActivity extends DownloadChapterActivity {
    public static final String ARGUMENT_FOLLOW_NIGHTMODE = "follow_night_mode";

    @Inject
    BookContentManager mBookContentManager;
    @Inject
    ChineseAllDownloadManager mDownloadManager;
    @Inject
    BookReadingManager mBookReadingManager;
    @Inject
    PurchaseManager mPurchaseManager;
    @Inject
    AuthorityManager mAuthorityManager;
    @Inject
    HttpClientManager mHttpClientManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        InjectUtils.injects(this, this);
        getIntent().setAction(ACTION_DOWNLOAD);
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(ARGUMENT_FOLLOW_NIGHTMODE, false)) {
            findViewById(R.id.arena_container).setBackgroundColor(Color.WHITE);
        }
    }
}
