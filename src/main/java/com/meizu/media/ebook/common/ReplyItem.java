/*
 * A RecyclerView holder that shows one reply as a single styled line: optional titles, the author,
 * an optional "回复" target name, then the content, with both user names drawn in a medium
 * sans-serif typeface. A click either tells a CommentDetailFragment at index 0 of the activity's
 * fragments which reply is being answered, or opens the comment detail screen. A long click passes
 * the Reply stored in the view's tag to the EventListener. Clicks do nothing until bindContent has
 * stored the reply and its id.
 */
package com.meizu.media.ebook.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.fragment.CommentDetailFragment;

import flyme.support.v7.widget.RecyclerView;

public class ReplyItem extends RecyclerView.ViewHolder {
    @InjectView(R.id.reply_item)
    TextView mReplyItem;

    private EventListener eventListener;
    private Reply reply;
    private BaseActivity activity;
    private long commentId;
    private long topicId;
    private long replyId;
    private View rootView;

    private View.OnLongClickListener longClickListener =  new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View v) {
            // The tag is set only in bindContent, so an unbound view ignores long clicks. The
            // event is consumed even when no listener is set.
            if (eventListener != null && v.getTag() != null) {
                eventListener.onReplyLongClick((Reply) v.getTag());
            }
            return true;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before bindContent has run, reply is null and a click does nothing.
                if (activity == null || reply == null) {
                    return;
                }
                // Only the first fragment is checked. When it is a CommentDetailFragment, the
                // reply target is updated in place instead of opening a new screen.
                if (activity.getSupportFragmentManager() != null
                        && activity.getSupportFragmentManager().getFragments() != null
                        && !activity.getSupportFragmentManager().getFragments().isEmpty()
                        && activity.getSupportFragmentManager().getFragments().get(0) != null
                        && activity.getSupportFragmentManager().getFragments().get(0) instanceof CommentDetailFragment) {
                    ((CommentDetailFragment)activity.getSupportFragmentManager()
                            .getFragments().get(0)).setRepliedId(replyId, reply.userId, reply.userName);
                } else {
                    activity.startCommentDetailActivity(commentId, topicId, replyId, reply.userId, reply.userName, true, false);
                }
            }
        };

    public interface EventListener {
        void onReplyClick(Reply reply);
        void onReplyLongClick(Reply reply);
    }

    public ReplyItem(View itemView, BaseActivity activity, long commentId, long topicId) {
        super(itemView);
        rootView = itemView;
        this.activity = activity;
        this.commentId = commentId;
        this.topicId = topicId;
        // Injection runs after the fields are assigned, and it fills mReplyItem from the layout.
        ButterKnife.inject(this, rootView);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Example: with userTitle "A", userName "Bob", refUserName "Cat", no refUserTitle and content
     * "hi", the text is "(A) Bob 回复 Cat : hi". refStart is 11, so "Cat" spans characters 11 to 14.
     */
    private static SpannableString buildContentSpan(Reply reply) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(reply.userTitle)) {
            buffer.append("(" + reply.userTitle + ") ");
        }
        buffer.append(reply.userName);
        int refStart = 0;
        if (!TextUtils.isEmpty(reply.refUserName)) {
            buffer.append(" 回复 ");
            if (!TextUtils.isEmpty(reply.refUserTitle)) {
                buffer.append(" (" + reply.refUserTitle + ") ");
            }
            // refStart is recorded after the optional target title, so the styled span covers only
            // the target's name.
            refStart = buffer.length();
            buffer.append(reply.refUserName);
        }

        buffer.append(" : ");

        buffer.append(reply.content);

        SpannableString userNameSpan = new SpannableString(buffer);

        // The author's position is found by searching the built text, where it comes after any
        // title prefix.
        int start = buffer.indexOf(reply.userName);
        userNameSpan.setSpan(new TypefaceSpan("sans-serif-medium"), start, start+reply.userName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (!TextUtils.isEmpty(reply.refUserName)) {
            start = refStart;
            userNameSpan.setSpan(new TypefaceSpan("sans-serif-medium"), start, start+reply.refUserName.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return userNameSpan;
    }

    public void bindContent(Reply reply) {
        // A null reply is ignored, and the holder keeps its previous binding and listeners.
        if (reply != null) {
            this.reply = reply;
            replyId = reply.id;
            // The long-click listener reads the Reply from this tag.
            mReplyItem.setTag(this.reply);
            mReplyItem.setText(buildContentSpan(reply));
            mReplyItem.setOnLongClickListener(longClickListener);
            mReplyItem.setOnClickListener(clickListener);
        }
    }
}
