package com.meizu.media.ebook.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.fragment.BookDetailFragment;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Hosts a book-detail fragment and also receives Weibo share responses. onNewIntent first offers
 * the intent to the shared EBookUtils.mWeiboShareAPI; only when there is no API, or it does not
 * handle the intent, does it record a reorder-to-front flag and forward the extras to the first
 * fragment if that is a BookDetailFragment. onDestroy clears the static share API reference.
 */
public class BookDetailActivity extends FragmentsActivity implements IWeiboHandler.Response {

    /**
     * An intent carrying this extra as true cancels the move-to-front in finish, even if
     * FLAG_ACTIVITY_REORDER_TO_FRONT is set.
     */
    public static final String PARAMS_NOT_CLEAR = "NOT_CLEAR";

    boolean bringTaskToFront;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null API counts as "not handled", so the intent falls through to the normal
        // book-detail path.
        if (EBookUtils.mWeiboShareAPI != null ? !EBookUtils.mWeiboShareAPI.handleWeiboResponse(intent, this) : true) {

            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                bringTaskToFront = true;
            }
            if (intent.getBooleanExtra(PARAMS_NOT_CLEAR, false)) {
                bringTaskToFront = false;
            }
            if (getSupportFragmentManager().getFragments() != null
                    && getSupportFragmentManager().getFragments().get(0) instanceof BookDetailFragment
                    && intent.getExtras() != null) {
                // The book's id and name are copied into the intent under the book_detail keys
                // before the extras are read and passed to the fragment.
                ServerApi.Book book = intent.getExtras().getParcelable("argument_book");
                if (book != null) {
                    intent.putExtra("book_detail.id", book.id);
                    intent.putExtra("book_detail.name", book.name);
                }
                ((BookDetailFragment) getSupportFragmentManager().getFragments().get(0)).onNewIntent(intent.getExtras());
            }

        }

    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Every error code falls to the default branch and returns, so Weibo share results are
        // ignored.
        switch (baseResponse.errCode) {
            default:
                return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // On KitKat and later, when this activity is not its task's root and was reordered to the
        // front, finishing moves its task to the front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isTaskRoot() && bringTaskToFront) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                manager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EBookUtils.mWeiboShareAPI = null;
    }
}
