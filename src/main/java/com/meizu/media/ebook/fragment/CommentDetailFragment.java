/*
 * Shows one book comment as a list header with its replies below it, and lets the user reply to
 * the comment or to a single reply, and copy, delete or report entries. A paginating loader
 * fetches 50 replies per page by comment and book id. While it parses each response it also writes
 * the comment, book info, reply total and a deleted flag into static fields, and onDataLoaded then
 * hands these to the adapter. Event-bus listeners for reply, comment and praise changes patch the
 * list in place or reload it. A handler message held through a weak reference restores a reply
 * draft and opens the keyboard, and onDestroyView saves or deletes the unsent text as a draft
 * keyed by comment and reply target.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import android.os.AsyncTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.CommentTemplate;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.DraftHelper;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.data.UnPublishComment;
import com.meizu.media.ebook.event.CommentChangeEvent;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.event.ReplyChangeEvent;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.CommentEditText;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public class CommentDetailFragment extends LoaderRecyclerViewFragment<List<Reply>>
        implements CommentManager.ChangeCommentListener, CommentEditText.EventReceiver {
    /**
     * Keys that onCreate reads from saved state, or from the arguments when there is none;
     * onSaveInstanceState writes back only the book and comment ids, so a restored instance gets
     * 0, null and false for the reply target and the show-input flag.
     */
    public final static String ARGUMENT_BOOK_ID = "book_id";
    public final static String ARGUMENT_COMMENT_ID = "comment_id";
    public final static String ARGUMENT_REPLIED_ID = "replied_id";
    public final static String ARGUMENT_REPLIED_USER_ID = "replied_user_id";
    public final static String ARGUMENT_REPLIED_NAME = "replied_name";
    public final static String ARGUMENT_SHOW_INPUT = "show_input";
    /**
     * Response code that extractReplies, when the message is also non-null, records as a deleted
     * comment through commentDeleted.
     */
    public final static int DELETE_CODE = 120022;

    public final static String TAG = CommentDetailFragment.class.getName();

    /**
     * Static so that the static CommentDetailLoader can write them while parsing; all instances
     * share one copy, and onNewIntent clears them before it reloads. The adapter and header read
     * the values passed to bindData, while the long-press handlers read these statics directly.
     */
    private static ServerApi.BookComment bookComment;
    private static ServerApi.CommentDetail.BookInfo bookInfo;

    private CommentDetailAdapter adapter;
    private boolean showInput;
    private boolean headerShown;
    private CommentDetailLoader loader;
    /**
     * Book title from the last load; the report screens opened from the header and from reply rows
     * send it as bookTitle.
     */
    public static String mBookName;
    private LayoutInflater layoutInflater;
    private List<Reply> replies;
    private ImageLoader imageLoader;
    private BaseActivity activity;
    private MainThreadEventListener<ReplyChangeEvent> replyChangeListener;
    private MainThreadEventListener<CommentChangeEvent> commentChangeListener;
    private MainThreadEventListener<PraiseChangeEvent> praiseChangeListener;
    private CommentManager commentManager;
    private AuthorityManager authorityManager;
    private AttendingManager attendingManager;
    private MessageManager messageManager;
    private boolean authenticated;
    private ContextParam contextParam;
    private ActionBar actionBar;
    /**
     * Reply count shown in the header: set to the server total on each parsed page, then raised by
     * one for each added reply event and lowered by one for each removed reply.
     */
    private static int replyTotal;
    /**
     * Set by the loader on DELETE_CODE and cleared in setupActionBar, onNewIntent and
     * onDestroyView; while it is true, onDataLoaded shows the empty state and onDestroyView posts
     * a DEL_COMMENT event.
     */
    private static boolean commentDeleted;
    private long bookId;
    private long commentId;
    /**
     * 0 means the reply goes to the comment itself; a non-zero id targets that reply, selects the
     * draft key in SafeHandler and onDestroyView, and is sent as refReplyId.
     */
    private long repliedId = 0;
    private long repliedUserId;
    private String repliedName;
    private ActionBar.LayoutParams replyLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
    /**
     * Message code sent to SafeHandler; handleMessage does not check msg.what, so any message it
     * receives runs the same steps.
     */
    public static final int SHOW_SOFT_INPUT =0;
    /**
     * Reaches the fragment through a WeakReference so that a delayed message does not keep it
     * reachable; if the fragment has been collected, or its edit view is not there yet, the
     * message does nothing.
     */
    static class SafeHandler extends Handler {
        WeakReference<CommentDetailFragment> fragmentRef;

        SafeHandler(CommentDetailFragment fragment) {
            fragmentRef = new WeakReference<CommentDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommentDetailFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.mCommentEditText != null && fragment.mCommentEditText.mCommentEdit != null) {
                // With a reply target set, the draft for uid, comment and reply is loaded on an io
                // thread and delivered on the main thread. On success the draft text goes into the
                // box with the cursor at its end. On error the text is left alone and the hint
                // becomes "回复" plus the target name, except when the user is signed in and the
                // replied user id equals the parsed uid, in which case the hint is cleared.
                if (fragment.repliedId != 0) {
                    UnPublishComment.loadUnPublicCommentReplyCommentRx(fragment.authorityManager.getUid(), fragment.commentId, fragment.repliedId)
                            .subscribeOn(Schedulers.io()).observeOn(
                            AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {

                        public void onSuccess(@NonNull Object unPublishComment) {
                            this.showComment((UnPublishComment) unPublishComment);
                        }

                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        public void showComment(@NonNull UnPublishComment unPublishComment) {
                            fragment.mCommentEditText.setText(unPublishComment.content);
                            fragment.mCommentEditText.setSelection(unPublishComment.content.length());
                        }

                        public void onError(@NonNull Throwable e) {
                            if (fragment.authorityManager != null && fragment.authorityManager.isFlymeAuthenticated()) {
                                if (fragment.authorityManager.getUid() != null && fragment.repliedUserId == Long.valueOf(fragment.authorityManager.getUid())) {
                                    fragment.mCommentEditText.clearHint();
                                } else {
                                    fragment.mCommentEditText.setHint("回复" + fragment.repliedName);
                                }
                            } else {
                                fragment.mCommentEditText.setHint("回复" + fragment.repliedName);
                            }
                        }
                    });
                }
                // The edit view has to be focusable and hold focus before showSoftInput, which
                // only acts for the focused view, and restartInput makes the input method rebind
                // to it first; the keyboard is requested whether or not a draft is found.
                fragment.mCommentEditText.mCommentEdit.setFocusableInTouchMode(true); //立即处于焦点状态
                fragment.mCommentEditText.mCommentEdit.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(fragment.activity.INPUT_METHOD_SERVICE);
                fragment.mCommentEditText.mCommentEdit.requestFocus();
                imm.restartInput(fragment.mCommentEditText.mCommentEdit);
                imm.showSoftInput(fragment.mCommentEditText.mCommentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private SafeHandler handler;
    private Runnable pendingRunnable;
    /**
     * Posted by showEmptyState 50 ms after mBusinessEmpty appears; it hides the fragment's generic
     * empty view so that only that message remains. onDestroyView removes it from the handler, and
     * it checks isAdded in case it still runs.
     */
    private Runnable hideEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && getEmptyView() != null) {
                getEmptyView().setVisibility(View.GONE);
            }
        }
    };

    @InjectView(R.id.reply_edit)
    CommentEditText mCommentEditText;
    @InjectView(R.id.business_empty)
    TextView mBusinessEmpty;

    /**
     * Applies a reply event to the local list; events that arrive before the view, the adapter or
     * the first load exist are dropped.
     */
    private void handleReplyChange(ReplyChangeEvent replyChangeEvent) {
        if (!isAdded() || adapter == null || replyChangeEvent == null || replyChangeEvent.getReply() == null
                || replies == null) {
            return;
        }

        // While further pages remain, the reply is not inserted, because the loaded list does not
        // yet reach the end of the thread; only the header count rises and the list redraws.
        // Example: with 50 of 120 replies loaded, a new reply makes the header show 121 while the
        // list stays at 50.
        if (hasMore()) {
            replyTotal++;
            adapter.notifyDataSetChanged();
            return;
        }

        // Only getIsAdd() == 1 appends and counts; any other value changes nothing here, but the
        // list still redraws and scrolls.
        if (replyChangeEvent.getIsAdd() == 1) {
            replies.add(replyChangeEvent.getReply());
            replyTotal++;
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the last adapter row; any exception from the scroll is only logged.
        try {
            getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        } catch (Exception e) {
            Log.d(TAG, "scroll to bottom fail");
        }
    }

    /**
     * what codes: DEL_COMMENT leaves the screen, ADD_COMMENT reloads after 500 ms, and DEL_REPLY
     * removes the reply whose id is replyId. Callers pass the event's mId as both ids.
     */
    private void handleCommentChange(long replyId, long bookId, int what) {
        switch (what) {
            case CommentChangeEvent.DEL_COMMENT:
                if (getActivity() != null && isAdded()) {
                    getActivity().onBackPressed();
                }
                break;
            case CommentChangeEvent.ADD_COMMENT:
                // The runnable checks isAdded again because the fragment can detach during the 500
                // ms wait, and onDestroyView does not remove this runnable from the handler.
                if (handler != null && isAdded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                restartLoader();
                            }
                        }
                    }, 500);
                }

                break;
            case CommentChangeEvent.DEL_REPLY:
                if (replies != null) {//局部刷新
                    Reply reply = new Reply();
                    reply.id = replyId;
                    // A fresh Reply carrying only the id is the lookup key, so contains and remove
                    // match only if Reply equality compares ids; the total drops only when
                    // something was removed, so a repeated event does not count twice.
                    if (replies.contains(reply)) {
                        replies.remove(reply);
                        replyTotal--;
                    }
                }
                adapter.notifyDataSetChanged();//全部刷新
                break;
            default:
                break;
        }
    }

    @Override
    public void doAddCommentFinish(long routerId) {

    }

    @Override
    public void onAddCommentFail(long routerId) {

    }

    /**
     * Called from a reply-row click when this fragment is the first one in the activity's fragment
     * manager. The target is stored at once, and 150 ms later SafeHandler loads that target's
     * draft and opens the keyboard. Before onActivityCreated the handler is null, so only the
     * target is stored.
     */
    public void setRepliedId(long repliedId, long repliedUserId, String replyName) {
        this.repliedId = repliedId;
        this.repliedUserId = repliedUserId;
        this.repliedName = replyName;
        if(handler != null){
            handler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT,150);
        }
    }

    @Override
    public void onSendMessage(String s) {
        // Sends only when the network type is neither NONE nor UNKNOWN; otherwise a no-network
        // notice is shown and nothing is sent. The reply is built inside the Runnable passed to
        // requestAutheticatedAction.
        if (activity != null) {
            if (activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE && activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {
                final String content = s;
                activity.requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {

                        // The comment-level draft is deleted before sending, using the
                        // two-argument DeleteDraftTask keyed by uid and comment id.
                        if (authorityManager.isFlymeAuthenticated() && bookComment != null) {
                            (new DraftHelper.DeleteDraftTask(authorityManager.getUid(),
                                    bookComment.id)).execute(new Void[0]);
                        }
                        // refRouterId is the book, refId is the comment and type is 1; the
                        // sender's icon comes from the local account record when one is found.
                        CommentManager.ReplyParams params = new CommentManager.ReplyParams();
                        params.refRouterId = bookId;
                        params.content = content;
                        params.refId = commentId;
                        if(authorityManager.getFlymeInfoByFlymeNameFromDB() != null)
                        params.userIcon = authorityManager.getFlymeInfoByFlymeNameFromDB().getIcon();
                        params.type = 1;
                        params.userName = authorityManager.getFlymeNickName();
                        // When the sender's nick name equals the comment author's name, userTitle
                        // is sent empty.
                        if (bookComment != null && params.userName != null && params.userName.equals(bookComment.userName)) {
                            params.userTitle = "";
                        }

                        params.refReplyId = repliedId;
                        params.refUserName = repliedName;
                        if (bookComment != null) {
                            params.refRouterUserId = bookComment.userId;
                            params.refUserId = repliedUserId;
                        }
                        // If the replied user is the signed-in user, the target is dropped and the
                        // reply goes to the comment. Example: uid "42" and refUserId 42 give "42"
                        // equals "42", so refReplyId becomes 0 and refUserName becomes "".
                        // refUserId is only set once bookComment has loaded.
                        if (authorityManager.getUid() != null && authorityManager.getUid().equals("" + params.refUserId)) {
                            params.refReplyId = 0;
                            params.refUserName = "";
                        }
                        // Once the reply is handed off, the target is reset and the edit box and
                        // send button are disabled; the ReplyChangeEvent listener registered in
                        // onCreate clears the box and enables it again when the event arrives.
                        commentManager.addReply(params, getActivity());
                        repliedId = 0;

                        if(mCommentEditText != null) {
                            mCommentEditText.setEnabled(false);
                            mCommentEditText.setSendEnabled(false);
                        }
                    }
                });
            } else {
                EBookUtils.showNetworkNotAvailable(activity);
            }
        }
    }

    /**
     * Clears only the reply id and name; repliedUserId keeps its old value until the next target
     * is set.
     */
    @Override
    public void onClearSelectedReply() {
        clearReplyTarget();
        mCommentEditText.clearHint();
    }

    private void clearReplyTarget() {
        repliedId = 0;
        repliedName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_detail, container, false);
    }


    /**
     * Injection fills mCommentEditText and mBusinessEmpty, which setupActionBar and SafeHandler
     * then use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        adapter = new CommentDetailAdapter();
        setAdapter(adapter);
    }

    /**
     * This is where the activity field is first assigned, and onActivityCreated dereferences it
     * without a null check, so it depends on this having run. The method also resets headerShown
     * and commentDeleted and makes this fragment the edit box's receiver for onSendMessage and
     * onClearSelectedReply.
     */
    @Override
    public void setupActionBar(final ActionBar actionBar) {
        activity =(BaseActivity) getActivity();
        headerShown = true;
        commentDeleted = false;
        // ADJUST_RESIZE resizes the window instead of panning it when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.actionBar = activity.getSupportActionBar();
        this.actionBar.removeAllTabs();
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayOptions(28);
        this.actionBar.setNavigationMode(0);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setTitle(R.string.comment_detail);
        mCommentEditText.setEnabled(true);
        mCommentEditText.setSendEnabled(false);
        mCommentEditText.setEventReceiver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
        recyclerView.setEnableHoldPress(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                // Adapter position 0 is the header, so adapter position 1 maps to replies index 0;
                // taps on the header and out-of-range taps return early.
                position--;//header
                if (position < 0 || baseActivity == null || replies == null || replies.size() <= position || replies.get(position) == null) {
                    return;
                }
                ContextParam contextParam = CommentDetailFragment.this.contextParam;
            }
        });
        authenticated = activity.getAuthorityManager().isFlymeAuthenticated();
        attendingManager = activity.getAttendingManager();
        authorityManager = activity.getAuthorityManager();
        commentManager = activity.getCommentManager();
        messageManager = activity.getMessageManager();
        // Only for a signed-in user, updateMessage gets the comment id wrapped in brackets; for
        // example, comment 7 gives "[7]".
        if (authorityManager.isFlymeAuthenticated()) {
            messageManager.updateMessage("["+commentId+"]");
        }
        actionBar = activity.getSupportActionBar();
        // The handler exists only from this point, so setRepliedId, handleCommentChange and
        // handlePraiseChange check it for null: bus events and clicks can arrive earlier.
        handler = new SafeHandler(this);
        // When showInput comes from the arguments, the keyboard opens 300 ms after setup, through
        // the same path as a row click.
        if(showInput){
            handler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT,300);
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        attendingManager = activity.getAttendingManager();
        authenticated = activity.getAuthorityManager().isFlymeAuthenticated();
        imageLoader = ImageLoader.getInstance();
        layoutInflater = getLayoutInflater(savedInstanceState);
        recyclerView.setPadding(0, EBookUtils.getFakeTitleHeight(activity), 0, getResources().getDimensionPixelOffset(R.dimen.distance_57));
        showProgress(false);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The bus listeners start here, before any view exists, and run until onDestroy;
     * handleReplyChange and handlePraiseChange check isAdded before touching the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getLong(ARGUMENT_BOOK_ID);
            commentId = savedInstanceState.getLong(ARGUMENT_COMMENT_ID);
            repliedId = savedInstanceState.getLong(ARGUMENT_REPLIED_ID);
            repliedUserId = savedInstanceState.getLong(ARGUMENT_REPLIED_USER_ID);
            repliedName = savedInstanceState.getString(ARGUMENT_REPLIED_NAME);
            showInput = savedInstanceState.getBoolean(ARGUMENT_SHOW_INPUT);
        }
        replyLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        replyLayoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.distance_24);

        // After any reply event, including one whose reply is null, the box is cleared, its hint
        // and keyboard are dismissed, it is enabled again and the reply target is reset; the send
        // button is turned back on only for a null event.
        replyChangeListener = new MainThreadEventListener<ReplyChangeEvent>() {
            @Override
            public void onEventMainThread(ReplyChangeEvent replyChangeEvent) {
                handleReplyChange(replyChangeEvent);
                if (mCommentEditText != null) {
                    mCommentEditText.clearHint();
                    mCommentEditText.dismissSoftInput();
                    mCommentEditText.clearText();
                    mCommentEditText.setEnabled(true);
                    if(replyChangeEvent == null){
                        mCommentEditText.setSendEnabled(true);
                    }
                }
                repliedId = 0;
                repliedName = "";
            }
        };
        replyChangeListener.startListening();
        // Praise events carry the praised item's id; handlePraiseChange acts only when it matches
        // the header comment.
        praiseChangeListener = new MainThreadEventListener<PraiseChangeEvent>() {
            @Override
            public void onEventMainThread(PraiseChangeEvent praiseChangeEvent) {
                if (praiseChangeEvent != null) {
                    handlePraiseChange(praiseChangeEvent.mId, praiseChangeEvent.mAdd);
                }
            }
        };
        praiseChangeListener.startListening();
        commentChangeListener = new MainThreadEventListener<CommentChangeEvent>() {
            @Override
            public void onEventMainThread(CommentChangeEvent commentChangeEvent) {
                if (commentChangeEvent != null) {
                    handleCommentChange(commentChangeEvent.mId, commentChangeEvent.mId, commentChangeEvent.mType);

                }
            }
        };
        commentChangeListener.startListening();
    }

    /**
     * Only the ids and the context param are saved; the reply target, the replied name and
     * showInput are not.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_BOOK_ID, bookId);
        outState.putLong(ARGUMENT_COMMENT_ID, commentId);
        outState.putParcelable("argument_context_param", contextParam);
    }

    /**
     * Supplies the comment header, one row per reply and a loading footer. Its own bookComment,
     * replies and bookInfo fields shadow the fragment's, so inside the adapter they mean the
     * values from the last bindData call.
     */
    class CommentDetailAdapter extends HeaderRecyclerViewAdapter {
        private ServerApi.BookComment bookComment;
        private List<Reply> replies;
        private ServerApi.CommentDetail.BookInfo bookInfo;

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ReplyItem) holder, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterView((RecyclerViewFragment.FooterViewHolder) holder, position);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bindHeaderView((HeaderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemViewHolder(viewGroup, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
            return createFooterViewHolder(viewGroup, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            return createHeaderViewHolder(viewGroup, viewType);
        }

        public CommentDetailAdapter() {
            // The stable ids are the positions themselves (see getBasicItemId), so removing a
            // reply shifts the ids of every later row.
            setHasStableIds(true);
        }


        public void bindData(ServerApi.BookComment bookComment, List<Reply> replies, ServerApi.CommentDetail.BookInfo bookInfo) {
            this.bookComment = bookComment;
            this.replies = replies;
            this.bookInfo = bookInfo;
        }

        @Override
        public long getBasicItemId(int position) {
            return replies != null && replies.size() > position ? position : super.getBasicItemId(position);
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            View view = layoutInflater.inflate(R.layout.book_comment_item, viewGroup, false);
            return new HeaderViewHolder(activity, view);
        }

        public void bindHeaderView(HeaderViewHolder headerViewHolder, int position) {
            headerViewHolder.bindTemplate(replyTotal, bookComment, bookInfo);
        }

        public RecyclerViewFragment.FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.foooter_holder, parent, false);
            return new FooterViewHolder(view);
        }

        /**
         * Binding the footer triggers paging: if pages remain, the spinner shows and the next page
         * is requested, and loadMore skips the request when one is already running.
         */
        public void bindFooterView(RecyclerViewFragment.FooterViewHolder holder, int position) {
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        public ReplyItem createItemViewHolder(ViewGroup viewGroup, int viewType) {
            View view = layoutInflater.inflate(R.layout.comment_detail_reply_item, viewGroup, false);
            return new ReplyItem(view);
        }

        /**
         * There is no null check because position comes from getBasicItemCount and so lies within
         * replies.
         */
        public void bindItemView(ReplyItem viewHolder, int position) {
            viewHolder.bindReply(replies.get(position));
        }

        @Override
        public boolean useHeader() {
            return true;
        }

        @Override
        public int getBasicItemCount() {
            return replies != null ? replies.size() : 0;
        }

        /**
         * && binds tighter than ||: a footer is used when replies is null, or when the list is
         * non-empty and the comment has loaded. Example: an empty list with a loaded comment gets
         * no footer.
         */
        @Override
        public boolean useFooter() {
            return replies == null || replies.size() != 0 && bookComment != null;
        }

        @Override
        public boolean alwaysShowHeaderFooter() {
            return bookComment != null && headerShown;
        }
    }

    /**
     * Paginated loader for one comment's replies, requested by offset and count. Because it is
     * static it has no fragment instance, so besides the reply list it passes back the comment,
     * the book info, the total and the deleted flag by writing the fragment's static fields.
     */
    static class CommentDetailLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.CommentDetail.Value>, List<Reply>> {
        private long bookId;
        private long commentId;
        private BaseActivity activity;

        @Override
        public List<Reply> convertResponseToTarget(HttpResult<ServerApi.CommentDetail.Value> response) {
            return extractReplies((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.CommentDetail.Value> response) {
            return extractCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.CommentDetail.Value> response) {
            return extractTotal((HttpResult) response);
        }

        @Override
        public List<Reply> mergeData(List<Reply> dataSoFar, List<Reply> newData) {
            return mergeReplies((List) dataSoFar, (List) newData);
        }

        public CommentDetailLoader(Context context, AsyncHttpClient client, HttpMethod method, int pageSize, long bookId, long commentId) {
            super(context, client, method, pageSize);
            this.bookId = bookId;
            this.commentId = commentId;
            // The context has to be a BaseActivity; the cast fails otherwise.
            activity = (BaseActivity) context;
        }

        @Override
        public String getPaginateUrl(int offset, int pageSize) {
            // getUrl receives the current sign-in state on each request; offset and page size go
            // into the request params, not the URL.
            return ServerApi.CommentDetail.getUrl(activity != null && activity.getAuthorityManager() != null && activity.getAuthorityManager().isFlymeAuthenticated());
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int pageSize) {
            params.put("comment_id", String.valueOf(commentId));
            params.put("book_id", String.valueOf(bookId));
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(pageSize));
        }

        /**
         * -1 marks a missing result or value; when a value is present its server total is returned
         * even if its reply list is null.
         */
        public int extractTotal(HttpResult<ServerApi.CommentDetail.Value> result) {
            return result != null && result.value != null ? result.value.total : -1;
        }

        public int extractCount(HttpResult<ServerApi.CommentDetail.Value> result) {
            return result != null && result.value != null && result.value.replies != null ? result.value.replies.size() : 0;
        }

        /**
         * The comment and book info are stored only when both are present; otherwise bookComment
         * is cleared while bookInfo and replyTotal keep their earlier values. commentDeleted is
         * set here and never cleared here, so it stays true until the fragment resets it.
         */
        public List<Reply> extractReplies(HttpResult<ServerApi.CommentDetail.Value> result) {
            if (result == null || result.value == null || result.value.commentInfo == null
                    || result.value.bookInfo == null) {
                bookComment = null;
            } else {
                bookComment = result.value.commentInfo;
                bookInfo = result.value.bookInfo;
                replyTotal = result.value.total;
            }

            if (result != null && result.message != null && result.code == DELETE_CODE) {
                commentDeleted = true;
            }
            return result != null && result.value != null ? result.value.replies : null;
        }

        /**
         * A null page keeps the list so far; with nothing so far, the page list itself is used;
         * otherwise a new list holds the old entries followed by the new. Example: 50 loaded plus
         * a page of 20 gives 70 in that order.
         */
        public List<Reply> mergeReplies(List<Reply> parent, List<Reply> result) {
            List<Reply> replies = parent;
            if (result != null) {
                if (parent == null) {
                    replies = result;
                } else {
                    List<Reply> total = new ArrayList<Reply>(parent.size() + result.size());
                    total.addAll(parent);
                    total.addAll(result);
                    replies = total;
                }
            }
            return replies;
        }
    }

    /**
     * Pages hold 50 replies; the loader is kept in a field because hasMore and loadMore call it
     * directly.
     */
    @Override
    public Loader<List<Reply>> onCreateLoader(int id, Bundle args) {
        loader = new CommentDetailLoader((BaseActivity) getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.ColumnDetail.METHOD, 50, bookId, commentId);

        return loader;
    }

    /**
     * Called for each finished page with the merged list, so replies holds every page fetched so
     * far.
     */
    @Override
    public void onDataLoaded(Loader<List<Reply>> loader, List<Reply> data) {
        setRecyclerViewShown(true, isResumed());
        replies = data;
        // For a deleted comment the reply list is still bound, but showEmptyState shows
        // mBusinessEmpty and hides the edit box.
        if (commentDeleted) {
            showEmptyState();
        }
        // The statics the loader wrote during this load are passed to the adapter here, and the
        // adapter keeps them until the next bindData.
        adapter.bindData(bookComment, replies, bookInfo);
        if(bookInfo != null){
            mBookName = bookInfo.name;
        }


        // Records the visit with the viewer's uid, the book, the comment and the comment author's
        // id; this runs after every page once the comment has loaded, not just after the first.
        if(activity != null && activity.getAuthorityManager() != null && bookComment != null){
            StatsUtils.visiteCommentDetail(activity.getAuthorityManager().getUid(), bookId, commentId, bookComment.userId);
        }
        //还原草稿
        if (bookComment != null && authorityManager.isFlymeAuthenticated()) {

            // Restores the comment draft off the main thread.
            new AsyncTask<Void, Void, UnPublishComment>() {
                @Override
                protected UnPublishComment doInBackground(Void... params) {
                    return loadComment(params);
                }

                @Override
                protected void onPostExecute(UnPublishComment unPublishComment) {
                    applyDraft(unPublishComment);
                }

                // Reads the draft keyed only by uid and comment id, unlike SafeHandler's, which
                // also takes the reply id.
                protected UnPublishComment loadComment(Void... params) {
                    return UnPublishComment.loadUnPublicBookCommentComment(authorityManager.getUid(), bookComment.id);
                }

                // Runs on the main thread after the load; a draft that is found replaces the box
                // text, with the cursor at its end.
                protected void applyDraft(UnPublishComment unPublishComment) {
                    if (unPublishComment != null) {
                        mCommentEditText.setText(unPublishComment.content);
                        mCommentEditText.setSelection(unPublishComment.content.length());
                        mCommentEditText.requestFocus();
                    }
                }
            }.execute();
        }
        adapter.notifyDataSetChanged();
        hideProgress(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionBar.setCustomView(null);


        // A deleted comment is announced on the bus with this comment id and DEL_COMMENT before
        // the flag is reset.
        if (commentDeleted) {
            EventBus.getDefault().post(new CommentChangeEvent(commentId, CommentChangeEvent.DEL_COMMENT));
        }
        commentDeleted = false;
        // For a signed-in user with a loaded comment, the draft is settled here. Non-empty text
        // first deletes the comment's draft and then saves the text, with first argument 3 and the
        // reply id when a reply is targeted, or 0 and -1 otherwise. Empty text deletes the draft
        // with the matching arguments. Example: text "hi" with repliedId 55 saves (3, uid, comment
        // id, 55, "hi").
        if (mCommentEditText != null) {
            if (authorityManager.isFlymeAuthenticated() && bookComment != null) {
                if (!mCommentEditText.isEmpty()) {
                    (new DraftHelper.DeleteDraftTask(authorityManager.getUid(), bookComment.id)).execute();
                    if (repliedId != 0) {
                        (new DraftHelper.SaveDraftTask(3, authorityManager.getUid(), bookComment.id, repliedId, mCommentEditText.getText())).execute();
                    } else {
                        (new DraftHelper.SaveDraftTask(0, authorityManager.getUid(), bookComment.id, -1L, mCommentEditText.getText())).execute();
                    }
                } else if (repliedId != 0) {
                    (new DraftHelper.DeleteDraftTask(3, authorityManager.getUid(), bookComment.id, repliedId)).execute();
                } else {
                    (new DraftHelper.DeleteDraftTask(0, authorityManager.getUid(), bookComment.id, -1L)).execute();
                }
            }
            // Unhooks the edit box so that it no longer calls into this fragment once the view is
            // gone.
            mCommentEditText.setEventReceiver(null);
        }
        // Only these runnables are removed; the delayed ones posted for ADD_COMMENT and praise
        // changes stay queued and protect themselves with isAdded.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if(handler != null && hideEmptyRunnable!= null) {

            handler.removeCallbacks(hideEmptyRunnable);
        }
    }

    /**
     * Reuses this instance for another comment. It clears the shared statics so the old comment
     * does not show, stores the new ids and reply target, hides the empty view while making its
     * line_layout clickable, and then reloads. showInput is stored, but in this code it is only
     * read in onActivityCreated.
     */
    public void onNewIntent(long bookId, long commentId, long repliedId, long repliedUserId, String repliedName, boolean forceShowInput) {
        commentDeleted = false;
        headerShown = true;
        replyTotal = 0;
        bookComment = null;
        bookInfo = null;
        this.bookId = bookId;
        this.commentId = commentId;
        this.repliedId = repliedId;
        this.repliedUserId = repliedUserId;
        this.repliedName = repliedName;
        this.showInput = forceShowInput;
        if(getEmptyView() != null){
            getEmptyView().setVisibility(View.GONE);
            View whiteLan =  getEmptyView().findViewById(R.id.line_layout);
            if(whiteLan != null){
                whiteLan.setClickable(true);
            }
        }
        restartLoader();
    }

    /**
     * Stops the three bus listeners started in onCreate and clears the comment manager's change
     * listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null && activity.getCommentManager() != null) {
            activity.getCommentManager().setChangeCommentListener(null);
        }
        if (replyChangeListener != null) {
            replyChangeListener.stopListening();
            replyChangeListener = null;
        }
        if (commentChangeListener != null) {
            commentChangeListener.stopListening();
            commentChangeListener = null;
        }
        if (praiseChangeListener != null) {
            praiseChangeListener.stopListening();
            praiseChangeListener = null;
        }
    }

    /**
     * Acts only on events for the header comment. isAdd 1 marks the comment praised and raises the
     * count, for example from 4 to 5; any other value leaves the fields alone but still redraws.
     * The redraw waits 600 ms and checks isAdded again.
     */
    private void handlePraiseChange(long id, int isAdd) {
        if (bookComment != null && bookComment.id == id && adapter != null && isAdded() && handler != null) {
            if(isAdd == 1) {
                bookComment.isPraise = 1;
                bookComment.praiseCount++;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            },600);
        }
    }

    /**
     * Shows mBusinessEmpty, hides the edit box, and hands the generic empty view to
     * hideEmptyRunnable.
     */
    private void showEmptyState() {
        if (mBusinessEmpty != null) {
            mBusinessEmpty.setVisibility(View.VISIBLE);
        }
            if(mCommentEditText != null) {
                mCommentEditText.setVisibility(View.GONE);
            }
        if (isAdded() && handler != null && hideEmptyRunnable!=null) {
            handler.postDelayed(hideEmptyRunnable, 50);
        }
    }

    /**
     * After any network change, the empty view's line_layout is made clickable and enabled again.
     */
    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType type) {
        super.onNetworkChanged(type);
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        if(emptyView != null){
            View whiteLan =  emptyView.findViewById(R.id.line_layout);
            if(whiteLan != null){
                whiteLan.setClickable(true);
                whiteLan.setEnabled(true);
            }
        }
    }

    /**
     * Reloads because the request URL depends on authentication; the reloaded data restores the
     * draft.
     */
    @Override
    protected void onLoginStateChanged(boolean authenticated) {
        this.authenticated = authenticated;
        restartLoader();
    }

    /**
     * Header row built from CommentTemplate with this fragment and the value 1. Long-pressing the
     * comment text opens a two-item menu: copy and delete for the author (isAuthor == 1), and copy
     * and report for anyone else.
     */
    class HeaderViewHolder extends CommentTemplate {

        public HeaderViewHolder(final BaseActivity activity, View itemView) {
            super(activity, itemView, bookId, CommentDetailFragment.this, 1);
            ButterKnife.inject(this, itemView);

            /**
             * 长摁评论
             */
            mCommentContent.setOnLongClickListener(
                    new View.OnLongClickListener() {

                        public boolean onLongClick(View v) {
                            if (activity != null && bookComment != null) {
                                // func and contents are paired by index, so the copy action has to
                                // stay first and delete or report second.
                                ArrayList func = new ArrayList();
                                func.add(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipboardManager clipboardManager = (ClipboardManager) (activity.getSystemService(Context.CLIPBOARD_SERVICE));
                                        clipboardManager.setText(bookComment.content);
                                    }
                                });
                                CharSequence[] contents;
                                ColorStateList colors[] = {getResources().getColorStateList(R.color.black), getResources().getColorStateList(R.color.black)};
                                if (bookComment.isAuthor == 1) {
                                    contents = new CharSequence[]{getResources().getString(R.string.copy), getResources().getString(R.string.delete)};
                                    func.add(new Runnable() {
                                        @Override
                                        public void run() {

                                            Runnable deleteAction = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs only after the confirmation dialog; 1 with
                                                    // the comment id deletes the comment, whereas reply
                                                    // rows pass 2 with the reply id.
                                                    commentManager.deleteComment(1, bookId, commentId, bookComment.id);
                                                }
                                            };
                                            EBookUtils.showDoubleButtonAlertDialog(activity, deleteAction, null, getResources().getString(R.string.sure_to_delete), null, R.string.ok, R.string.cancel, new ColorProfile(ColorProfile.ThemeType.DAY), false);

                                        }
                                    });
                                } else {
                                    contents = new CharSequence[]{getResources().getString(R.string.copy), getResources().getString(R.string.report)};
                                    func.add(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The report screen gets commentType 1 with the book
                                            // as routerId; reply reports send type 2 with the
                                            // comment as routerId.
                                            Intent litIntent = new Intent(activity, FragmentsActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putLong("bookId", bookId);
                                            bundle.putString("bookTitle", CommentDetailFragment.mBookName);
                                            bundle.putInt("commentType", 1);
                                            bundle.putLong("routerId", bookId);
                                            bundle.putLong("refId", bookComment.id);
                                            litIntent.putExtras(bundle);
                                            litIntent.setAction("com.meizu.media.ebook.add_report");
                                            startActivity(litIntent);
                                        }
                                    });
                                }
                                EBookUtils.showListPopupDialog(activity, colors, contents, func);
                            }
                            return true;
                        }
                    });
        }

        /**
         * Skips binding while the fragment is detached; replyTotal is passed to bindBookInfo along
         * with the book data.
         */
        public void bindTemplate(int replyTotal, ServerApi.CommentTemplate bookComment, ServerApi.CommentDetail.BookInfo bookInfo) {
            if (bookComment != null && isAdded()) {
                super.bindContent(bookComment);
                super.setCommentContentShowAll();
            }
            if (bookInfo != null && isAdded()) {
                super.bindBookInfo(bookInfo, replyTotal);
            }
        }

    }

    class ReplyItem extends RecyclerView.ViewHolder {
        @InjectView(R.id.icon)
        ShapedImageView mIcon;
        @InjectView(R.id.name)
        TextView mName;
        @InjectView(R.id.time)
        TextView mTime;
        @InjectView(R.id.detail)
        TextView mDetail;
        View itemView;

        public ReplyItem(View view) {
            super(view);
            itemView = view;
            ButterKnife.inject(this, this.itemView);
        }

        /**
         * Rows are recycled, so the previous image task is cancelled and the placeholder set
         * before a new icon loads; a reply without an icon keeps the placeholder. replyTime is in
         * seconds and is multiplied by 1000 before formatting against the current time; for
         * example, 90 becomes 90000 ms.
         */
        public void bindReply(final Reply reply) {
            if (reply != null && activity != null && itemView != null) {
                imageLoader.cancelDisplayTask(mIcon);
                mIcon.setImageResource(R.drawable.account_grey_46);
                if (!TextUtils.isEmpty(reply.icon)) {
                    imageLoader.displayImage(reply.icon, mIcon);
                }
                mName.setText(reply.userName);
                mTime.setText(EBookUtils.changeTimeToStr(reply.replyTime * 1000L, EBookUtils.getCurrentTime(activity)));
                mDetail.setText(buildReplyText(reply));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null && reply != null) {
                            // If the activity's first fragment is a CommentDetailFragment, the tap
                            // only sets that fragment's reply target; otherwise a new
                            // comment-detail screen opens for this reply with the input shown.
                            if (activity.getSupportFragmentManager() != null && activity.getSupportFragmentManager().getFragments() != null && activity.getSupportFragmentManager().getFragments().get(0) != null && activity.getSupportFragmentManager().getFragments().get(0) instanceof CommentDetailFragment) {
                                ((CommentDetailFragment) activity.getSupportFragmentManager().getFragments().get(0)).setRepliedId(reply.id, reply.userId, reply.userName);
                            } else {
                                activity.startCommentDetailActivity(bookId, commentId, reply.id, reply.userId, reply.userName, true, true);
                            }
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (activity != null && reply != null) {
                            ArrayList<Runnable> func = new ArrayList<Runnable>();
                            func.add(new Runnable() {
                                @Override
                                public void run() {
                                    ClipboardManager clipboardManager = (ClipboardManager) (activity.getSystemService(Context.CLIPBOARD_SERVICE));
                                    clipboardManager.setText(reply.content);

                                }
                            });
                            CharSequence[] contents;
                            ColorStateList colors[] = {getResources().getColorStateList(R.color.black), getResources().getColorStateList(R.color.black)};
                            // Same menu rule as the header: the user's own replies get copy and
                            // delete, anyone else's get copy and report, with the actions added in
                            // matching index order.
                            if (reply.isAuthor == 1) {
                                contents = new CharSequence[]{getResources().getString(R.string.copy), getResources().getString(R.string.delete)};

                                func.add(new Runnable() {
                                    @Override
                                    public void run() {

                                        Runnable deleteAction = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Deletes with type 2, the comment id and this
                                                // reply's id once the user confirms.
                                                commentManager.deleteComment(2, bookId, commentId, reply.id);
                                            }
                                        };
                                        EBookUtils.showDoubleButtonAlertDialog(activity, deleteAction, null, getResources().getString(R.string.sure_to_delete), null, R.string.delete, R.string.cancel, new ColorProfile(ColorProfile.ThemeType.DAY), false);
                                    }
                                });
                            } else {
                                contents = new CharSequence[]{getResources().getString(R.string.copy), getResources().getString(R.string.report)};
                                func.add(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent litIntent = new Intent(activity, FragmentsActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("bookId", bookId);
                                        bundle.putString("bookTitle", mBookName);
                                        bundle.putInt("commentType", 2);
                                        bundle.putLong("routerId", commentId);
                                        bundle.putLong("refId", reply.id);
                                        litIntent.putExtras(bundle);
                                        litIntent.setAction("com.meizu.media.ebook.add_report");
                                        startActivity(litIntent);
                                    }
                                });
                            }
                            EBookUtils.showListPopupDialog(activity, colors, contents, func);
                        }

                        return true;
                    }
                });
            }
        }

    }

    /**
     * A reply with a target becomes "回复 ", then an optional " (title) ", the name, ": " and any
     * content, with the name set in sans-serif-medium. Example: name "ab", no title and content
     * "ok" give "回复 ab: ok" with the span over indices 3 to 5. Without a target only the content
     * is used, and empty content gives an empty string.
     */
    private static SpannableString buildReplyText(Reply reply) {
        StringBuffer buffer = new StringBuffer();
        SpannableString detailText;
        if (!TextUtils.isEmpty(reply.refUserName)) {
            buffer.append("回复 ");
            if (!TextUtils.isEmpty(reply.refUserTitle)) {
                buffer.append(" (" + reply.refUserTitle + ") ");
            }
            {
                buffer.append(reply.refUserName);
                buffer.append(": ");
                if (!TextUtils.isEmpty(reply.content)) {
                    buffer.append(reply.content);
                }
            }
            detailText = new SpannableString(buffer);
            int start = buffer.indexOf(reply.refUserName);
            detailText.setSpan(new TypefaceSpan("sans-serif-medium"), start, start + reply.refUserName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            if (!TextUtils.isEmpty(reply.content)) {
                buffer.append(reply.content);
            }
            detailText = new SpannableString(buffer);
        }
        return detailText;
    }

    /**
     * Needs the loader created in onCreateLoader; stays true until the last page has been fetched.
     */
    protected boolean hasMore() {
        return !loader.isFinished();
    }

    /**
     * The isLoading check blocks a second request while a page is in flight, since the footer can
     * be bound repeatedly.
     */
    protected void loadMore() {
        if (!loader.isFinished() && !loader.isLoading()) {
            loader.loadMore();
        }
    }

    /**
     * Page stats start here and stop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartAuthorDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopAuthorDetail();
    }
}
