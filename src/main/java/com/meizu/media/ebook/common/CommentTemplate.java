/*
 * Renders one comment row in a RecyclerView list. The row shows the author's icon, name, star
 * rating, relative time, praise count and optional "to top" tag, with a delete action for the
 * author and up to two replies. The constructor stores the activity, entry id, change listener and
 * display mode, then injects the views. bindContent fills all of these from a
 * ServerApi.CommentTemplate and attaches the delete and praise click handlers. Both handlers check
 * the network first, then run their work through activity.requestAutheticatedAction. bindBookInfo
 * fills the book block and reply header separately. updatePraiseCount adjusts the shown count by
 * reading back the text that bindContent wrote.
 */
package com.meizu.media.ebook.common;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.meizu.common.widget.MzRatingBar;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

import org.geometerplus.fbreader.fbreader.ColorProfile;

/**
 * A holder is reused for different comments, so bindContent resets every visibility it touches on
 * both branches rather than relying on the layout defaults.
 */
public class CommentTemplate extends RecyclerView.ViewHolder {
    @InjectView(R.id.iv_user_icon)
    public ShapedImageView mUserIcon;
    @InjectView(R.id.user_name)
    public TextView mUserName;
    @InjectView(R.id.rating_bar)
    MzRatingBar mRatingBar;
    @InjectView(R.id.update_time)
    TextView mUpdateTime;
    @InjectView(R.id.comment_content)
    public TextView mCommentContent;
    @InjectView(R.id.delete_text)
    public TextView mDeleteText;
    @InjectView(R.id.delete_layout)
    public RelativeLayout mDeleteLayout;
    @InjectView(R.id.agree_view)
    public ImageView mPraiseView;
    @InjectView(R.id.praise_num)
    public TextView mAgreeNum;
    @InjectView(R.id.comment_type)
    public TextView mCommentType;
    @InjectView(R.id.comment_type_layout)
    public RelativeLayout mCommentTypeLayout;
    @InjectView(R.id.user_reply_layout)
    public LinearLayout mUserReplyLayout;
    /**
     * Filled in layout order reply_one, reply_two. bindContent only shows replies when this list
     * has exactly two entries.
     */
    @InjectViews({R.id.reply_one, R.id.reply_two})
    List<View> replyViews;
    @InjectView(R.id.item_division)
    public LinearLayout mItemDivision;

    @InjectView(R.id.book_info)
    public RelativeLayout mBookInfo;
    @InjectView(R.id.book_image)
    public ShapedImageView mBookImage;
    @InjectView(R.id.book_name)
    public TextView mBookName;
    @InjectView(R.id.book_author)
    public TextView mBookAuthor;

    @InjectView(R.id.reply_header_layout)
    public RelativeLayout mReplyHeaderLayout;
    @InjectView(R.id.reply_num)
    public TextView mReplyNum;
    @InjectView(R.id.show_all_replies)
    public TextView mShowAllReplies;

    private ImageLoader imageLoader;
    private BaseActivity activity;
    /**
     * Used as both id arguments of deleteComment, as the entry id for praise changes, and as the
     * book opened from the book block.
     */
    private long entryId;

    private LayoutInflater layoutInflater;

    private CommentManager.ChangeCommentListener changeCommentListener;

    /**
     * Compared only against 1 in bindContent. Any other value takes the branch that shows replies.
     */
    private int displayMode;

    /**
     * ButterKnife.inject runs last, so the view fields stay null until the constructor ends. It
     * throws if the layout lacks any of the required ids.
     */
    public CommentTemplate(BaseActivity act, View v, long entryId,
                           CommentManager.ChangeCommentListener changeCommrntListener, int displaymode) {
        super(v);
        activity = act;
        this.entryId = entryId;
        this.changeCommentListener = changeCommrntListener;

        imageLoader = ImageLoader.getInstance();
        layoutInflater = act.getLayoutInflater();
        displayMode = displaymode;
        ButterKnife.inject(this, v);
    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden divider takes no space. The call does
     * nothing before injection has set the field.
     */
    public void setItemDivisionShow(boolean show) {
        if (mItemDivision != null) {
            if (show) {
                mItemDivision.setVisibility(View.VISIBLE);
            } else {
                mItemDivision.setVisibility(View.GONE);
            }
        }
    }

    public void setCommentContentShowAll() {
        if (mCommentContent != null) {
            // Setting 10000 lines lifts whatever line limit the layout sets, so the full comment
            // text shows.
            mCommentContent.setMaxLines(10000);
        }
    }

    /**
     * Works from the on-screen text, not from the comment data. It parses mAgreeNum's text, adds
     * or subtracts one and writes the result back. For example, "3" with praiseIncrease true
     * becomes "4", and "1" with false becomes "0" and is hidden.
     */
    private void updatePraiseCount(boolean praiseIncrease) {
        if (mAgreeNum == null) {
            return;
        }
        String oldPraiseCountStr = mAgreeNum.getText().toString();

        int oldPraiseCount = 0;
        try {
            // Empty text counts as zero. bindContent always writes a number, even while the view
            // is hidden, so a zero count becomes "1" on the first praise.
            if (!TextUtils.isEmpty(oldPraiseCountStr)) {
                oldPraiseCount = Integer.parseInt(oldPraiseCountStr);
            } else {
                oldPraiseCount = 0;
            }
        } catch (Exception e) {
        }

        if (praiseIncrease) {
            oldPraiseCount++;
        } else {
            oldPraiseCount--;
        }
        // Zero or negative counts are hidden but still written, so a later call can read them
        // back.
        if (oldPraiseCount <= 0) {
            mAgreeNum.setVisibility(View.GONE);
            mAgreeNum.setText(oldPraiseCount + "");
        } else {
            mAgreeNum.setVisibility(View.VISIBLE);
            mAgreeNum.setText(oldPraiseCount + "");
            // The red colour is set only on the positive branch. A view that is hidden keeps
            // whatever colour it last had.
            mAgreeNum.setTextColor(Color.parseColor("#D13B2A"));
        }
    }

    /**
     * The book block is only made visible here and never hidden, so it keeps its earlier
     * visibility when bookInfo is null. The reply header depends only on replayCount: for example,
     * 3 shows the header with the people_reply_to string formatted with 3, and 0 hides it.
     */
    public void bindBookInfo(ServerApi.CommentDetail.BookInfo bookInfo, int replayCount) {
        if (bookInfo != null) {
            if (mBookInfo != null) {
                mBookInfo.setVisibility(View.VISIBLE);
            }
            if (imageLoader != null && mBookImage != null) {
                imageLoader.displayImage(bookInfo.image, mBookImage);
            }
            if (mBookName != null) {
                mBookName.setText(bookInfo.name);
            }
            if (mBookAuthor != null) {
                mBookAuthor.setText(bookInfo.author);
            }
        }
        if (replayCount > 0) {
            mReplyHeaderLayout.setVisibility(View.VISIBLE);
            mReplyNum.setText(activity.getResources().getString(R.string.people_reply_to, replayCount));
        } else {
            mReplyHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without touching any view when comment or activity is null, so the row keeps
     * whatever the holder showed before.
     */
    public void bindContent(final ServerApi.CommentTemplate comment) {

        if (comment == null || activity == null) {
            return;
        }
        // Because holders are recycled, an icon load still pending from a previous comment is
        // cancelled before the placeholder goes in. Otherwise it could overwrite this row's image.
        imageLoader.cancelDisplayTask(mUserIcon);
        mUserIcon.setImageResource(R.drawable.account_grey_46);
        // With no icon URL, the grey account placeholder stays.
        if (!TextUtils.isEmpty(comment.icon)) {
            imageLoader.displayImage(comment.icon, mUserIcon);
        }

        // An author value of 1 shows the delete area and removes the reply block's top margin. Any
        // other value hides the delete area and sets the margin to distance_12. The cast assumes
        // mUserReplyLayout sits inside a RelativeLayout.
        if (comment.isAuthor == 1) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            if (activity != null) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mUserReplyLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = 0;
                    mUserReplyLayout.setLayoutParams(layoutParams);
                }
            }
        } else {
            mDeleteLayout.setVisibility(View.GONE);
            if (activity != null) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mUserReplyLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.distance_12);
                    mUserReplyLayout.setLayoutParams(layoutParams);
                }
            }
        }

        // Only data type 2 shows the tag, with the to_top text and background. Every other type
        // hides it.
        if (comment.dataType == 2) {
            mCommentTypeLayout.setVisibility(View.VISIBLE);
            mCommentType.setText(R.string.to_top);
            mCommentTypeLayout.setBackground(activity.getResources().getDrawable(R.drawable.to_top_tag_bg));
        } else {
            mCommentTypeLayout.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it always deletes the comment currently
        // bound. A network type of NONE or UNKNOWN only shows the network message. Otherwise,
        // after authentication, a confirmation dialog runs doDelete when the user confirms.
        mDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && activity.getCommentManager() != null) {
                    if (activity.getNetworkManager().getNetworkType() ==
                            NetworkManager.NetworkType.NONE || activity.getNetworkManager().getNetworkType() ==
                            NetworkManager.NetworkType.UNKNOWN) {
                        EBookUtils.showNetworkNotAvailable(activity);
                    } else {

                        activity.requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {

                                Runnable doDelete = new Runnable() {

                                    @Override
                                    public void run() {
                                        // The listener is set on the activity's shared
                                        // CommentManager right before each delete, so the result
                                        // of this deletion goes to this list's listener.
                                        activity.getCommentManager().setChangeCommentListener(changeCommentListener);
                                        activity.getCommentManager().deleteComment(1, entryId, entryId, comment.id);
                                    }
                                };
                                // The negative action is null, so cancelling only closes the
                                // dialog. The dialog always uses the day colour profile.
                                EBookUtils.showDoubleButtonAlertDialog(activity, doDelete, null, activity.getResources()
                                        .getString(R.string.sure_to_delete), null, R.string.delete, R.string.cancel,
                                        new ColorProfile(ColorProfile.ThemeType.DAY), false);
                            }
                        });

                    }

                }

            }
        });

        // Concatenating with an empty string makes a null user name display as "null" instead of
        // failing.
        mUserName.setText(comment.userName + "");
        mCommentContent.setText(comment.content);
        // The rating bar is disabled so it only displays the score. A star value of 0 hides it
        // entirely.
        mRatingBar.setEnabled(false);
        if (comment.star == 0) {
            mRatingBar.setVisibility(View.GONE);
        } else {
            mRatingBar.setRating(comment.star);
            mRatingBar.setVisibility(View.VISIBLE);
        }

        if (activity != null && mUpdateTime != null) {
            try {
                long currentTime = EBookUtils.getCurrentTime(activity);
                // The comment time is multiplied by 1000 and compared with the device's current
                // time to build the relative label. Because the cast to long comes first, the
                // product is computed in long arithmetic.
                String time = EBookUtils.changeTimeToStr((long) comment.commentTime * 1000L, currentTime);
                mUpdateTime.setText(time);
            } catch (Exception e) {
            }

        }

        // A count of zero or less is hidden but still written as text, so updatePraiseCount can
        // read it later. For example, 0 followed by a praise shows "1".
        if (comment.praiseCount <= 0) {
            mAgreeNum.setVisibility(View.GONE);
            mAgreeNum.setText(comment.praiseCount + "");
        } else {
            // A positive count is red when the current user has praised, and grey
            // (text_color_black_40) otherwise.
            if (comment.isPraise == 1) {
                mAgreeNum.setTextColor(Color.parseColor("#D13B2A"));
            } else {
                mAgreeNum.setTextColor(activity.getResources().getColor(R.color.text_color_black_40));
            }
            mAgreeNum.setVisibility(View.VISIBLE);
            mAgreeNum.setText(comment.praiseCount + "");
        }

        // Once praised, the button shows mz_smile_face_24 and is disabled, so the same user cannot
        // praise again from this row.
        if (comment.isPraise == 1) {
            mPraiseView.setBackground(activity.getResources().getDrawable(R.drawable.mz_smile_face_24));
            mPraiseView.setEnabled(false);
        } else {
            mPraiseView.setBackground(activity.getResources().getDrawable(R.drawable.mz_smile_face_0));
            mPraiseView.setEnabled(true);
        }

        // This handler uses the same network gate and authentication step as delete. It checks the
        // nulls again inside the runnable because it runs later, after authentication.
        mPraiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && mPraiseView != null) {
                    if (activity.getNetworkManager().getNetworkType() ==
                            NetworkManager.NetworkType.NONE || activity.getNetworkManager().getNetworkType() ==
                            NetworkManager.NetworkType.UNKNOWN) {
                        EBookUtils.showNetworkNotAvailable(activity);
                    } else {

                        activity.requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || mPraiseView == null || comment == null) {
                                    return;
                                }
                                // The background is swapped for mz_fa_smiling_face and started as
                                // an animation. The cast to Animatable requires that drawable to
                                // be an animated drawable. The button is then disabled, the local
                                // count is raised by one, and praiseStatusChange is called with
                                // the entry id, comment id and commenter's user id.
                                mPraiseView.setBackground(activity.getResources().getDrawable(R.drawable.mz_fa_smiling_face));
                                ((Animatable) mPraiseView.getBackground()).start();
                                mPraiseView.setEnabled(false);

                                updatePraiseCount(true);
                                activity.getCommentPraiseManager().praiseStatusChange(1, entryId, comment.id, 1, comment
                                        .userId, activity);

                            }
                        });

                    }

                }
            }
        });

        // Display mode 1 hides the replies and links the book info to its detail page
        if (displayMode == 1) {
            mUserReplyLayout.setVisibility(View.GONE);
            // The book block opens the detail page for entryId.
            mBookInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startBookDetailActivity(entryId, "", null, true);
                }
            });
        } else {
            // Both reply rows and the "show all" link start hidden. They are made visible again
            // only when a reply is actually bound to them, which clears state left over from a
            // recycled comment.
            if (replyViews != null) {
                for (View view : replyViews) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            if (mShowAllReplies != null) {
                mShowAllReplies.setVisibility(View.GONE);
            }

            // The reply container is shown whenever the comment carries at least one reply.
            if (comment.replies == null || comment.replies.size() == 0) {
                mUserReplyLayout.setVisibility(View.GONE);
            } else {
                mUserReplyLayout.setVisibility(View.VISIBLE);
            }

            // Replies are bound only when the holder has exactly two reply rows.
            if (comment.replies != null && comment.replies.size() > 0 && replyViews != null && replyViews.size() == 2) {
                // When the total is above two and at least two replies are loaded, the first two
                // are shown with a "show all" link carrying the total. For example, replyCount 5
                // with 3 loaded shows rows 0 and 1 and "show all" with 5.
                if (comment.replyCount > 2 && comment.replies.size() >= 2) {

                    if (replyViews.get(0) != null && mUserReplyLayout != null && activity != null) {
                        // A new ReplyItem is created on each bind to fill that row's view, scoped
                        // to this entry and comment.
                        ReplyItem reply = new ReplyItem(replyViews.get(0), activity, entryId, comment.id);
                        if (comment.replies.get(0) != null) {
                            reply.bindContent(comment.replies.get(0));
                            replyViews.get(0).setVisibility(View.VISIBLE);
                        }
                    }

                    if (replyViews.get(1) != null && mUserReplyLayout != null && activity != null) {
                        ReplyItem reply = new ReplyItem(replyViews.get(1), activity, entryId, comment.id);
                        if (comment.replies.get(1) != null) {
                            reply.bindContent(comment.replies.get(1));
                            replyViews.get(1).setVisibility(View.VISIBLE);
                        }
                    }

                    if (mShowAllReplies != null) {
                        mShowAllReplies.setVisibility(View.VISIBLE);
                        mShowAllReplies.setText(activity.getString(R.string.show_all_reply, comment.replyCount));
                    }


                } else {
                    // Otherwise each loaded reply fills the row at its index, up to two. For
                    // example, 1 loaded reply fills only row 0. Unlike the branch above, a null
                    // reply here is passed to ReplyItem.bindContent.
                    for (int i = 0; i < comment.replies.size(); i++) {
                        if (i < replyViews.size()) {
                            if (replyViews.get(i) != null && mUserReplyLayout != null && activity != null) {
                                ReplyItem reply = new ReplyItem(replyViews.get(i), activity, entryId, comment.id);
                                reply.bindContent(comment.replies.get(i));
                                replyViews.get(i).setVisibility(View.VISIBLE);
                            }

                            if (mShowAllReplies != null) {
                                mShowAllReplies.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

    }

}
