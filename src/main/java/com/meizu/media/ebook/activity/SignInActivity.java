/*
 * Shows a sign-in reward popup with a summary of the sign-in streak and up to three recommended
 * books. onCreate injects dependencies, sets the layout and binds the view fields. It then reads
 * the award info, recommendation info, a signed-in flag and the sign-in time from the launching
 * Intent's extras, logs a page-show stat and calls bindAll. setupViews must run before bindBooks,
 * because it builds the itemViews list that bindBooks walks. Closing goes through the overridden
 * finish, so every exit path gets the same dialog-style animation.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SignInActivity extends Activity {
    /**
     * Extra keys that the launching Intent uses; their values are read once in onCreate.
     */
    public static final String ARGUMENTS_BASE_INFO = "argument_info";
    public static final String ARGUMENTS_RECOMMEND_INFO = "recommend_info";
    public static final String ARGUMENTS_IF_SIGN_IN = "recommend_if_sign_in";
    public static final String ARGUMENTS_SIGN_IN_TIME = "recommend_sign_in_time";

    /**
     * Lazy, so the AuthorityManager is created only when bindBooks first calls get() to read the
     * user id.
     */
    @Inject
    Lazy<AuthorityManager> authorityManager;

    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.summary)
    TextView mSummary;
    @InjectView(R.id.sign_img)
    ShapedImageView mImage;
    @InjectView(R.id.subitem_one)
    LinearLayout mOne;
    @InjectView(R.id.subitem_two)
    LinearLayout mTwo;
    @InjectView(R.id.subitem_three)
    LinearLayout mThree;
    @InjectView(R.id.view_all)
    TextView mViewAll;
    @InjectView(R.id.close)
    ImageButton close;
    @InjectView(R.id.root)
    RelativeLayout mRoot;

    private boolean signedIn = false;
    private ServerApi.SignBaseInfo baseInfo;
    private ServerApi.SignRecommendInfo recommendInfo;
    private String signInTime;
    /**
     * The three book slots in display order; slot i shows element i of recommendInfo.books.
     */
    private List<View> itemViews;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EBookApplication) getApplication()).getEBookComponent().inject(this);
        setContentView(R.layout.fragment_sign_in);
        ButterKnife.inject(this);

        // The activity must be started with extras, and ARGUMENTS_BASE_INFO must hold a value. The
        // bundle here and baseInfo in setupViews are used without null checks.
        Bundle bundle = getIntent().getExtras();

        baseInfo = bundle.getParcelable(ARGUMENTS_BASE_INFO);
        recommendInfo = bundle.getParcelable(ARGUMENTS_RECOMMEND_INFO);
        signedIn = bundle.getBoolean(ARGUMENTS_IF_SIGN_IN);
        signInTime = bundle.getString(ARGUMENTS_SIGN_IN_TIME);

        StatsUtils.showSignRecommendPage(signInTime);

        bindAll();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    protected void onStart() {
        super.onStart();
    }

    private void bindAll() {
        setupViews();
        updateSummary();
        bindBooks();
    }

    private void setupViews() {
        itemViews = new ArrayList<>();
        itemViews.add(mOne);
        itemViews.add(mTwo);
        itemViews.add(mThree);

        mTitle.setText(baseInfo.awardName);
        ImageLoader.getInstance().displayImage(baseInfo.awardImage, mImage);

        // The view-all link gets a listener only when a non-empty url is present; otherwise
        // tapping it does nothing.
        if (recommendInfo != null && !TextUtils.isEmpty(recommendInfo.url)) {
            mViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsUtils.clickShelfSignInJump();
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    view.setData(Uri.parse(recommendInfo.url));
                    // The url is opened with ACTION_VIEW, and the popup then closes itself through
                    // finish.
                    view.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(view);
                    finish();
                }
            });
        }

        // Tapping the root area closes the popup. Child views with their own click listeners, such
        // as the book covers, take their taps first.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the dialog enter and exit animations replace the default
        // transition for this close.
        overridePendingTransition(R.anim.mz_dialog_alert_anim_enter, R.anim.mz_dialog_alert_anim_exit);

    }

    private void updateSummary() {
        if(baseInfo != null) {
            // Counts down to a seven-day streak: with days = 3 the text asks for 7 - 3 = 4 more
            // days, and at 7 or more a fixed message is shown. If baseInfo is null, the summary
            // keeps the text from the layout.
            if (baseInfo.days < 7) {
                mSummary.setText("今天已签到，再签" + (7 - baseInfo.days) + "天奖励更加丰厚");
            } else {
                mSummary.setText("已连续签到 7 天，明天再接再厉哦");
            }
        }
    }

    private void bindBooks() {
        // One ContextParam, built with the bookshelf sign-in entry type, 0L and the user id, is
        // shared by the impression stats and by every book's detail Intent.
        final ContextParam contextParam = new ContextParam(ContextParam.EntryType.BOOKSHELFSIGNIN, 0L,
                authorityManager.get().getUid());

        for (int i = 0; i < itemViews.size(); i++) {
            // Slots without a book are left as the layout defines them. With two books, i = 2
            // fails the size check and the third slot is not bound.
            if(recommendInfo != null && recommendInfo.books != null
                    && recommendInfo.books.size() > i) {
                View v = itemViews.get(i);
                ImageView image = (ImageView) v.findViewById(R.id.image);
                final ServerApi.Book book = recommendInfo.books.get(i);
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);

                ImageLoader.getInstance().displayImage(book.image, image);
                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(book.name);
                // The slot index is stored on the cover so the click handler can report the
                // position; (int) v.getTag() unboxes it back.
                image.setTag(i);

                EBookUtils.setWaterMark(book, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int)(v.getTag());
                        StatsUtils.clickShelfSignInBook(book.id, index);
                        Intent intent = new Intent(SignInActivity.this, FragmentsActivity.class);
                        intent.setAction("com.meizu.media.ebook.bookdetail");
                        intent.putExtra("book_detail.id", book.id);
                        intent.putExtra("book_detail.name", book.name);
                        intent.putExtra("book_detail.rootCategory", book.rootCategoryId);
                        intent.putExtra("book_detail.category", book.category);
                        intent.putExtra("argument_context_param", contextParam);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
