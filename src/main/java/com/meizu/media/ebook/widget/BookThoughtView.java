/*
 * Renders one BookThought as a card and routes taps on it. The constructors inflate the layout
 * into this view and bind its fields. Callers then call setIsDetail, and optionally
 * setEventListener and setNightMode, before bindData, which reads those settings to choose between
 * two modes. List mode clamps the text, shows up to two inline replies, and opens
 * ThoughtDetailActivity on tap; detail mode shows full text, an author-only delete,
 * jump-to-origin, and replies in a list inflated on first use. addReply, deleteReply and
 * changePraiseNum change the bound thought in place and redraw from it, while all clicks go
 * through one onClick that starts the detail screen or forwards to the EventListener.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.activity.ThoughtDetailActivity;
import com.meizu.media.ebook.common.enums.Go;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The view is its own click listener, so onClick tells the root, children and reply rows apart by
 * identity or by the type of their tag.
 */
public class BookThoughtView extends LinearLayout implements View.OnClickListener {
    @InjectView(R.id.iv_user_icon) ImageView mUserIcon;
    @InjectView(R.id.user_name) TextView mUserName;
    @InjectView(R.id.is_author) TextView mIsAuthor;
    @InjectView(R.id.content) TextView mContent;
    @InjectView(R.id.original) TextView mOriginal;
    @InjectView(R.id.praise) ImageView mPraise;
    @InjectView(R.id.reply) View mReply;
    @InjectView(R.id.date) TextView mDate;
    @InjectView(R.id.delete) TextView mDelete;
    @InjectView(R.id.praise_num) TextView mPraiseCount;
    @InjectView(R.id.reply1) TextView mReply1;
    @InjectView(R.id.reply2) TextView mReply2;
    @InjectView(R.id.reply3) TextView mReply3;
    @InjectView(R.id.view_all) TextView mViewAll;
    @InjectView(R.id.chapter_name) TextView mChapterTitle;
    @InjectView(R.id.jump_to_origin) TextView mJumpToOrigin;
    @InjectView(R.id.original_info) RelativeLayout mOriginalInfo;
    @InjectView(R.id.divider) View mDivider;
    /**
     * Not injected; initView fills it from EBookUtils, and the reply adapter reuses the same
     * instance.
     */
    ImageLoader imageLoader;
    @InjectView(R.id.private_flag) ImageView mIsPrivate;
    @InjectView(R.id.reply_frame) View mRepliesFrame;
    @InjectView(R.id.list_stub)
    ViewStub mViewStub;

    /**
     * Must be set before bindData, which reads it to pick line limits, controls and the reply
     * layout; changing it later has no effect until the next bindData.
     */
    private boolean isDetail = false;
    private boolean nightMode = false;
    /**
     * Public and settable directly. The content long-click, reply long-click and delete paths call
     * it without a null check, so it must be set before those can fire.
     */
    public EventListener mEventListener;
    private BookThought thought;
    private Context context;

    /**
     * These four stay null until setRepliesWithList first runs in detail mode and inflates the
     * stub that holds them.
     */
    private LinearLayout thoughtListLayout;
    private MaxHeightListView replyList;
    private TextView replyCountView;
    private SimpleAdapter adapter;

    /**
     * The reply the user chose to answer. It is null when none is chosen or when the chosen reply
     * is the user's own (isAuthor == 1), and addReply clears it.
     */
    private Reply repliedReply;
    /**
     * Loading footer, inflated once together with the reply list and attached or detached by
     * showLoading.
     */
    private View footerView;
    /**
     * Stored for isOnLineBook only; the detail intents read thought.isOnLine instead.
     */
    private boolean onlineBook;

    public BookThoughtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public BookThoughtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BookThoughtView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Inflating with attach true makes the layout's children children of this view, which is why
     * injection must come after it. In the layout editor the method returns early, leaving the
     * injected fields and imageLoader null.
     */
    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.book_thought_view, this, true);
        if(isInEditMode())return;
        ButterKnife.inject(this);
        initImageLoader();
        // Tapping anywhere on the card opens the detail screen; setIsDetail(true) removes this
        // listener.
        setOnClickListener(this);
    }

    /**
     * Passing false later does not restore the root click listener that true removed.
     */
    public void setIsDetail(boolean isDetail) {
        this.isDetail = isDetail;
        if(this.isDetail) {
            setOnClickListener(null);
        }
    }

    public void setIsOnlineBook(boolean online){
        this.onlineBook = online;
    }

    public boolean isOnLineBook(){
        return onlineBook;
    }

    private void initImageLoader() {
        imageLoader = EBookUtils.initImageLoader(getContext());
    }

    /**
     * A null thought is ignored and the previous one stays bound. Otherwise thought is replaced,
     * and every later action reads from it.
     */
    public void bindData(final BookThought bookThought) {
        if (bookThought == null)
            return;
        thought = bookThought;
        // The grey placeholder is loaded first so an earlier binding's avatar does not remain when
        // the new thought has no icon. When icon is non-empty, a second request for it follows.
        imageLoader.displayImage("drawable://" + R.drawable.account_grey_46, mUserIcon);
        if (!TextUtils.isEmpty(bookThought.icon)) {
            imageLoader.displayImage(bookThought.icon, mUserIcon);
        }
        mUserName.setText(bookThought.userName);
        //判断作者是不是本人
        if (bookThought.isAuthor == 1) {
            mIsAuthor.setVisibility(View.VISIBLE);
        } else {
            mIsAuthor.setVisibility(View.GONE);
        }

        mContent.setText(bookThought.content);

        // In list mode a tap on the text opens the detail screen like the card itself. In detail
        // mode a long press goes to the listener instead.
        if (!isDetail) {
            mContent.setOnClickListener(this);
        } else {
            mContent.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mEventListener.onBookThoughtContentLongClick(bookThought);
                    return true;
                }
            });
        }

        mOriginal.setText(bookThought.originalText);

        // Detail mode shows the full texts; list mode cuts the quoted passage to 3 lines and the
        // thought to 6.
        if (isDetail) {
            mOriginal.setMaxLines(Integer.MAX_VALUE);
            mContent.setMaxLines(Integer.MAX_VALUE);
        } else {
            mOriginal.setMaxLines(3);
            mContent.setMaxLines(6);
        }
        // Times are in seconds and scaled to milliseconds. updateTime is used only when it is
        // non-zero and later than createTime; for example, create 100 and update 0 shows 100 *
        // 1000 ms.
        long current = System.currentTimeMillis();
        if (bookThought.updateTime != 0 && bookThought.updateTime > bookThought.createTime) {
            mDate.setText(EBookUtils.changeTimeToStr(bookThought.updateTime * 1000L, current));
        } else {
            mDate.setText(EBookUtils.changeTimeToStr(bookThought.createTime * 1000L, current));
        }
        // Only in detail mode, and only for the thought's own author, are the delete button and
        // its click handler shown.
        if (isDetail) {
            if (thought.isAuthor == 1) {
                mDelete.setVisibility(View.VISIBLE);
                mDelete.setOnClickListener(this);
            } else {
                mDelete.setVisibility(View.GONE);
            }
            mOriginalInfo.setVisibility(View.VISIBLE);

            //章节名称
            if (TextUtils.isEmpty(bookThought.chapterName)) {
                mChapterTitle.setVisibility(View.GONE);
            } else {
                mChapterTitle.setText("引自 " + bookThought.chapterName);
                mChapterTitle.setVisibility(View.VISIBLE);
            }
            mJumpToOrigin.setOnClickListener(this);
        } else {
            mOriginalInfo.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            mChapterTitle.setVisibility(View.GONE);
        }
        //私密想法不显示“点赞”和“评论”
        if (isDetail) {
            mDivider.setVisibility(GONE);
            if (bookThought.isPrivate != 0) {
                mIsPrivate.setVisibility(VISIBLE);
            } else {
                mIsPrivate.setVisibility(GONE);
            }
        } else {
            mDivider.setVisibility(VISIBLE);
            mIsPrivate.setVisibility(GONE);
        }
        // For a private thought the praise controls are hidden, and praise count and replies are
        // not refreshed in this call.
        if (bookThought.isPrivate != 0 ){
            mPraise.setVisibility(View.GONE);
            mPraiseCount.setVisibility(View.GONE);
        } else {
            mPraise.setVisibility(View.VISIBLE);
            mPraiseCount.setVisibility(View.VISIBLE);
            mPraise.setOnClickListener(this);
            // An already-praised thought shows the filled face and disables the button, so onClick
            // cannot send a second praise.
            if (bookThought.isPraise == 1) {
                mPraise.setBackgroundResource(R.drawable.mz_smile_face_24);
                mPraise.setEnabled(false);
            } else {
                mPraise.setBackgroundResource(R.drawable.mz_smile_face_0);
                mPraise.setEnabled(true);
            }

            mReply.setOnClickListener(this);
            // Tagging mReply with a Go routes its clicks to onClick's Go branch, which is checked
            // before the identity checks.
            Go go = new Go();
            go.jmp = Go.JMP.THOUGHT;
            go.id = String.valueOf(bookThought.id);
            mReply.setTag(go);

            updatePraiseCount();
            refreshReplies();
        }
    }

    /**
     * The text is set even when the count is hidden, because adjustPraiseCount later parses it
     * back. The colour is red when the user has praised; otherwise it is white in night mode and
     * 40% black in day mode.
     */
    private void updatePraiseCount() {
        mPraiseCount.setText("" + thought.praiseCount);
        if (thought.praiseCount <= 0) {
            mPraiseCount.setVisibility(View.GONE);
        } else {
            mPraiseCount.setVisibility(View.VISIBLE);
        }
        if (thought.isPraise == 1) {
            mPraiseCount.setTextColor(Color.parseColor("#D13B2A"));
        } else {
            if (nightMode) {
                mPraiseCount.setTextColor(getResources().getColor(R.color.white));
            } else {
                mPraiseCount.setTextColor(getResources().getColor(R.color.text_color_black_40));
            }
        }
    }

    /**
     * Detail mode uses the inflated list and list mode the two inline rows; both read the bound
     * thought.
     */
    private void refreshReplies() {
        //显示回复
        if (isDetail) {
            setRepliesWithList(thought);
        } else {
            setReplies(thought);
        }
    }

    /**
     * One-way: nightMode is never reset here. 127 of 255 is about half opacity, which matches the
     * 0.5 alpha on the other views; the text colour only changes at the next updatePraiseCount.
     */
    public void setNightMode() {
        nightMode = true;
        mUserIcon.setImageAlpha(127);
        mPraiseCount.setAlpha(0.5f);
        mIsAuthor.setAlpha(0.5f);
        mPraise.setAlpha(0.5f);
    }

    public void hideDivider() {
        mDivider.setVisibility(View.GONE);
    }

    public Reply getRepliedReply() {
        return repliedReply;
    }

    /**
     * reply must be non-null because its isAuthor is read. A reply by the user is turned into null
     * before the listener hears of it.
     */
    public void setRepliedReply(Reply reply) {
        this.repliedReply = reply;
        //自己回复的，点击了，不显示回复对话框
        if (this.repliedReply.isAuthor == 1) {
            this.repliedReply = null;
        }
        if (mEventListener != null)
            mEventListener.onReplyClick(this.repliedReply);
    }

    public void clearRepliedReply() {
        repliedReply = null;
    }

    /**
     * Every row is hidden first, so a rebind never leaves old rows visible. The frame shows only
     * when both replyCount and the list are non-zero. The rows themselves follow the list size,
     * and the view-all line follows replyCount.
     */
    protected void setReplies(BookThought thought) {
        mReply1.setVisibility(View.GONE);
        mReply2.setVisibility(View.GONE);
        mReply3.setVisibility(View.GONE);
        mViewAll.setVisibility(View.GONE);
        if (thought.replyCount == 0 || thought.replies == null || thought.replies.size() ==0) {
            mRepliesFrame.setVisibility(View.GONE);
        } else {
            mRepliesFrame.setVisibility(View.VISIBLE);
        }
        if (thought.replies != null) {
            if (thought.replies.size() > 0) {
                mReply1.setText(buildReplyText(thought.replies.get(0)));
                mReply1.setVisibility(View.VISIBLE);
                // The Reply tag sends this row's clicks to onClick's last branch, which opens the
                // detail screen with this reply.
                mReply1.setTag(thought.replies.get(0));
                mReply1.setOnClickListener(this);
            }

            if (thought.replies.size() > 1) {
                mReply2.setText(buildReplyText(thought.replies.get(1)));
                mReply2.setVisibility(View.VISIBLE);
                mReply2.setOnClickListener(this);
                mReply2.setTag(thought.replies.get(1));
            }
            // Uses the server count rather than the list size: with replyCount 5 and two loaded
            // replies, both rows show plus "全部 5 条评论". mReply3 is never shown by this method.
            if (thought.replyCount > 2) {
                mViewAll.setText("全部 " + thought.replyCount + " 条评论");
                mReply3.setVisibility(View.GONE);
                mViewAll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With no reply list it hides the list area, if the area exists yet, and returns before
     * anything is inflated.
     */
    protected void setRepliesWithList(BookThought thought){
        //设置回复列表
        if (thought.replies == null){
            if (thoughtListLayout != null) thoughtListLayout.setVisibility(View.GONE);
            return;
        }

        // A ViewStub can be inflated only once, so the null check on replyList makes the setup
        // below run exactly once per view.
        if (replyList == null){
            //初始化
            mViewStub.inflate();
            replyList = (MaxHeightListView) findViewById(android.R.id.list);
            adapter = new SimpleAdapter(getContext(), imageLoader);
            replyCountView = (TextView) findViewById(R.id.reply_count);
            replyList.setAdapter(adapter);
            replyList.setDivider(null);
            //点击events
            replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //处理回复逻辑
                    if (position >= adapter.getCount()) return;
                    repliedReply = adapter.getReply(position);
                    if (repliedReply.isAuthor == 1) repliedReply = null;
                    if (mEventListener != null) mEventListener.onReplyClick(repliedReply);
                }
            });
            replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= adapter.getCount()) return false;
                    Reply reply = adapter.getReply(position);
                    mEventListener.onReplyLongClick(reply);
                    return true;
                }
            });
            thoughtListLayout = (LinearLayout) findViewById(R.id.thought_list);
            // The footer is inflated with no parent, so it is not attached here; showLoading adds
            // it to the list.
            footerView = LayoutInflater.from(Abase.getContext()).inflate(R.layout.foooter_holder, null);
        }
        // The list area shows only when replyCount is non-zero. The header text uses the same
        // count, for example "4 人回复".
        if (thought.replyCount == 0){
            thoughtListLayout.setVisibility(View.GONE);
        }else {
            thoughtListLayout.setVisibility(View.VISIBLE);
        }
        replyCountView.setText(thought.replyCount + " 人回复");
        // The adapter keeps a reference to thought.replies rather than a copy, so addReply and
        // deleteReply change its data directly before the notify.
        adapter.setReplies(thought.replies);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before the list exists. The footer-count checks keep it from being added twice
     * or removed when absent.
     */
    public void showLoading(boolean loading){
        if (replyList != null){
            if (loading){
                if (replyList.getFooterViewsCount() == 0){
                    replyList.addFooterView(footerView);
                }
            }else {
                if (replyList.getFooterViewsCount() == 1){
                    replyList.removeFooterView(footerView);
                }
            }
        }
    }

    /**
     * Updates for other thoughts are ignored. bindData must have run with a non-null replies list,
     * since the reply is appended to that list in place.
     */
    public void addReply(Reply reply, long thoughtId){
        if (thoughtId != thought.id) return;
        repliedReply = null;
        thought.replies.add(reply);
        thought.replyCount++;
        refreshReplies();
    }

    /**
     * remove matches by equals; the count drops by one and the replies are redrawn.
     */
    public void deleteReply(Reply reply, long thoughtId){
        if (thoughtId != thought.id) return;
        thought.replies.remove(reply);
        thought.replyCount--;
        refreshReplies();
    }

    /**
     * Builds "(title) name 回复 (refTitle) refName : content" with both names in medium weight. For
     * name "A", refName "B" and content "hi", the text is "A 回复 B : hi", and the spans cover 0–1
     * and 5–6. The name's span starts at its first occurrence, the referenced name's where it was
     * appended.
     */
    private static SpannableString buildReplyText(Reply reply) {
        StringBuffer replyBuf = new StringBuffer();
        if (!TextUtils.isEmpty(reply.userTitle)){
            replyBuf.append("(" + reply.userTitle + ") ");
        }
        replyBuf.append(reply.userName);
        int refStart = 0;
        if (!TextUtils.isEmpty(reply.refUserName)) {
            replyBuf.append(" 回复 ");

            if (!TextUtils.isEmpty(reply.refUserTitle)){
                replyBuf.append(" (" + reply.refUserTitle + ") ");
            }
            // Recorded after any title is appended, so the bold span covers the referenced name
            // and not its title.
            refStart = replyBuf.length();
            replyBuf.append(reply.refUserName);
        }
        replyBuf.append(" : ");
        replyBuf.append(reply.content);

        SpannableString text = new SpannableString(replyBuf);
        int start = replyBuf.indexOf(reply.userName);
        text.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + reply.userName.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (!TextUtils.isEmpty(reply.refUserName)) {
            start = refStart;
            text.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + reply.refUserName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return text;
    }

    /**
     * first = true builds the author line, "(title) name" with the name bold. first = false builds
     * the body: with refUserName "B" and content "hi" it yields " 回复 B : hi", bold from index 4 to
     * 5; with no referenced user it is just the content, without the " : " separator.
     */
    private static SpannableString buildReplySpan(Reply reply, boolean first) {
        StringBuffer replyBuf = new StringBuffer();
        if (first) {
            if (!TextUtils.isEmpty(reply.userTitle)){
                replyBuf.append("(" + reply.userTitle + ") ");
            }
            //评论人
            replyBuf.append(reply.userName);
            //评论人粗体
            int start = replyBuf.indexOf(reply.userName);
            SpannableString text = new SpannableString(replyBuf);
            text.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + reply.userName.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            return text;
        } else {
            //带一级回复
            if (!TextUtils.isEmpty(reply.refUserName)) {
                replyBuf.append(" 回复 ");
                //回复谁的title
                if (!TextUtils.isEmpty(reply.refUserTitle)){
                    replyBuf.append(" (" + reply.refUserTitle + ") ");
                }
                //回复谁的名字
                replyBuf.append(reply.refUserName);
                //回复名字后的内容
                replyBuf.append(" : ");
            }

            //回复的内容
            replyBuf.append(reply.content);
            //回复谁的粗体
            SpannableString text = new SpannableString(replyBuf);
            if (!TextUtils.isEmpty(reply.refUserName)) {
                int start = replyBuf.indexOf(reply.refUserName);
                text.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + reply.refUserName.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return text;
        }
    }

    /**
     * Branch order matters: the praise button comes first, then Go-tagged and Reply-tagged views
     * are told apart from the card, the content text and the two buttons.
     */
    @Override
    public void onClick(final View v) {
        if (v == mPraise){//点赞
            //权限判断
            if (context != null){
                if (context instanceof BaseActivity){
                    final BaseActivity activity = (BaseActivity) context;
                    if (activity != null){
                        if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
                                || activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN){
                            EBookUtils.showNetworkNotAvailable(activity);
                        } else {
                            activity.requestAutheticatedAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The new background is cast to Animatable, so the drawable
                                    // must be an animated one. The label is bumped from its own
                                    // text by adjustPraiseCount, while thought.praiseCount is left
                                    // for changePraiseNum.
                                    mPraise.setBackground(getResources().getDrawable(R.drawable.mz_fa_smiling_face));
                                    Animatable animatable = (Animatable) mPraise.getBackground();
                                    animatable.start();
                                    //设置用户相关操作为不可点击状态
                                    mPraise.setEnabled(false);
                                    adjustPraiseCount(true);
                                    if (BookThoughtView.this.mEventListener != null)
                                        BookThoughtView.this.mEventListener.onPraiseClick(thought.bookId, thought.id, 1, thought.userId);
                                }
                            });
                        }
                    }
                }else if(context instanceof ParagraphThoughtsActivity){
                    final ParagraphThoughtsActivity activity = (ParagraphThoughtsActivity) context;
                    if(activity != null){
                        activity.requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {
                                mPraise.setBackground(getResources().getDrawable(R.drawable.mz_fa_smiling_face));
                                Animatable animatable = (Animatable) mPraise.getBackground();
                                animatable.start();
                                //设置用户相关操作为不可点击状态
                                mPraise.setEnabled(false);
                                mPraise.setClickable(false);
                                adjustPraiseCount(true);
                                if (mEventListener != null)
                                    mEventListener.onPraiseClick(thought.bookId
                                            , thought.id, 1, thought.userId);
                            }
                        });
                    }
                }
            }
        } else if (v.getTag() != null && v.getTag() instanceof Go) {//回复
            Go go = (Go)v.getTag();
            switch (go.jmp) {
                default:
            }
        } else if (v == this || v == mContent) {//打开想法详情
            // Carries the same extras as the reply branch below, minus the reply itself.
            Intent intent = new Intent(getContext(), ThoughtDetailActivity.class);
            intent.putExtra("book_id", thought.bookId);
            intent.putExtra("cp_book_id", thought.cpBookId);
            intent.putExtra("chapter_id", thought.chapterId);
            intent.putExtra("thought_id", thought.id);
            intent.putExtra("paragraph", thought.endParagraph);
            intent.putExtra("is_online_book",thought.isOnLine);
            getContext().startActivity(intent);
        } else if (v == mJumpToOrigin) {
            if (mEventListener != null)
                mEventListener.goToOriginalText();
        } else if (v == mDelete) {
            // Reached only in detail mode for the author, since that is the only case where
            // bindData attaches this listener.
            mEventListener.onDeleteClick();
        }else if(v.getTag()!=null&&v.getTag() instanceof  Reply) {
            Intent intent = new Intent(getContext(), ThoughtDetailActivity.class);
            intent.putExtra("book_id", thought.bookId);
            intent.putExtra("chapter_id", thought.chapterId);
            intent.putExtra("cp_book_id", thought.cpBookId);
            intent.putExtra("thought_id", thought.id);
            intent.putExtra("paragraph", thought.endParagraph);
            intent.putExtra("is_online_book",thought.isOnLine);
            // For this putExtra overload to compile, Reply must be Parcelable or Serializable.
            intent.putExtra("reply", (Reply)v.getTag());
            getContext().startActivity(intent);
        }
    }

    /**
     * Works from the displayed label, not the model. Empty or unparsable text counts as 0, so "3"
     * becomes 4 in red and "" becomes 1. A result of 0 or less is stored but hidden.
     */
    private void adjustPraiseCount(boolean add) {
        if (mPraiseCount != null) {
            String countString = mPraiseCount.getText().toString();
            int count = 0;
            try {
                if (!TextUtils.isEmpty(countString)) {
                    count = Integer.parseInt(countString);
                }
            } catch (Exception e) {
            }
            if (add) {
                count++;
            } else {
                count--;
            }
            if (count <= 0) {
                mPraiseCount.setVisibility(GONE);
                mPraiseCount.setText("" + count);
            } else {
                mPraiseCount.setVisibility(VISIBLE);
                mPraiseCount.setText("" + count);
                mPraiseCount.setTextColor(Color.parseColor("#D13B2A"));
            }
        }
    }

    /**
     * Only a first praise changes the model; false never decrements and only redraws. After a tap,
     * the label already reads 4 for a count of 3; this call sets the model to 4 and rewrites the
     * same label.
     */
    public void changePraiseNum(boolean isPraise){
        if (thought != null && mPraiseCount != null){
            if (isPraise && thought.isPraise != 1) {
                thought.praiseCount++;
                thought.isPraise = 1;
            }
            updatePraiseCount();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        return super.dispatchTouchEvent(event);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    /**
     * From this view, onPraiseClick always receives 1 as isPraise, and onReplyClick receives null
     * when the chosen reply is the user's own.
     */
    public interface EventListener {
        public void onPraiseClick(long book, long thought, int isPraise,long userId);
        public void onReplyClick(Reply reply);
        public void goToOriginalText();
        void onDeleteClick();
        void onScroll();
        void onReplyLongClick(Reply reply);
        void onBookThoughtContentLongClick(BookThought bookThought);
    }

    /**
     * Static, so it holds no reference to the card; it shares the card's ImageLoader and the bound
     * thought's reply list.
     */
    static class SimpleAdapter extends BaseAdapter {

        ImageLoader imageLoader;
        List<Reply> replies;
        Context context;

        @Override
        public Object getItem(int position) {
            return getReply(position);
        }

        public SimpleAdapter(Context context, ImageLoader imageLoader){
            this.context = context;
            this.imageLoader = imageLoader;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        @Override
        public int getCount() {
            // An absent list counts as empty, which keeps getView and the click handlers from
            // indexing into it.
            return replies != null?replies.size():0;
        }

        /**
         * Not bounds-checked, so callers pass only positions below getCount.
         */
        public Reply getReply(int position){
            return replies != null?replies.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void setReplies(List<Reply> replies){
            this.replies = replies;
        }

        /**
         * Reuses the row and its holder from the view's tag when the list recycles a row, so
         * injection runs once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_detail_reply_item, parent, false);
                holder = new SimpleHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SimpleHolder) convertView.getTag();
            }
            Reply reply = replies.get(position);
            holder.name.setText(buildReplySpan(reply, true));
            holder.content.setText(buildReplySpan(reply, false));
            // The placeholder comes first so a recycled row does not show the previous reply's
            // avatar.
            imageLoader.displayImage("drawable://" + R.drawable.account_grey_46, holder.icon);
            if (!TextUtils.isEmpty(reply.icon)) {
                imageLoader.displayImage(reply.icon, holder.icon);
            }
            long current = System.currentTimeMillis();
            // replyTime is in seconds, so it is scaled to milliseconds for the formatter.
            holder.time.setText(EBookUtils.changeTimeToStr(reply.replyTime * 1000L, current));
            return convertView;
        }


        /**
         * Inner class whose fields are filled by its injector when the constructor calls
         * ButterKnife.inject on the row view.
         */
        class SimpleHolder{
            @InjectView(R.id.name)
            public TextView name;
            @InjectView(R.id.detail)
            public TextView content;
            @InjectView(R.id.time)
            public TextView time;
            @InjectView(R.id.icon)
            public ShapedImageView icon;
            @InjectView(R.id.view_line)
            public View divider;

            public SimpleHolder(View view){
                ButterKnife.inject(this, view);
            }
        }
    }
}
