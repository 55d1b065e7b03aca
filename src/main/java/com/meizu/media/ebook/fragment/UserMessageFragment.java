/*
 * Shows the user's messages as a paged list. A MessagesLoader fetches pages of 20 from the
 * messages endpoint and merges them, and onDataLoaded replaces the list. MessageAdapter renders a
 * mark-all header only while the static unreadCount is positive, then one row per message, then a
 * footer whose binding requests the next page. Tapping a row passes network and authentication
 * checks, marks the message read both locally and through MessageManager, and opens a detail
 * screen chosen by message type. The static unreadCount is written by the loader from each
 * response and drives both whether the header is shown and how tap positions are shifted.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ThoughtDetailActivity;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.event.LoadMessageEvent;
import com.meizu.media.ebook.event.MessageUpdateEvent;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.ServerApi.UserMessage;
import com.meizu.media.ebook.receiver.PushMessageReceiver;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UserMessageFragment extends LoaderRecyclerViewFragment<List<UserMessage>> {
    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";
    /**
     * Static, so it is shared by every instance and can be written by the static MessagesLoader.
     * It holds the last response's unreadTotal, lowered by row taps and zeroed by mark-all; a
     * positive value adds the header row and shifts tap positions by one.
     */
    private static int unreadCount = 0;
    private MessagesLoader loader;
    @InjectView(R.id.no_message) TextView mNoMessage;
    private MessageAdapter adapter;
    /**
     * Replaced wholesale by onDataLoaded with the loader's merged list, so it can become null; the
     * adapter and both click handlers read and mutate it directly.
     */
    private List<UserMessage> messages = new ArrayList<UserMessage>();
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Set by the header's mark-all action. While it is true every row hides its unread dot
     * whatever its isRead value; it is reset to false each time the view is created.
     */
    private boolean allRead;
    private BaseActivity activity;
    private LinearLayoutManager layoutManager;
    private MessageManager messageManager;
    private MainThreadEventListener<MessageUpdateEvent> messageListener;
    /**
     * -1 means no MessageUpdateEvent has arrived; otherwise it holds the latest event's id, which
     * onDestroyView reports to MessageManager.
     */
    private long pendingMessageId = -1;



    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener only records the event's id and does not refresh the list. It listens from
        // onCreate until onDestroy, so events that arrive while the view is gone are still
        // recorded.
        messageListener = new MainThreadEventListener<MessageUpdateEvent>() {
            public void onEventMainThread(MessageUpdateEvent event) {
                if (event == null){
                    return;
                }
                pendingMessageId = event.mId;
            }
        };
        messageListener.startListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_layout,
                container, false);
        // Binds mNoMessage through the generated injector; until this runs the field is null,
        // which is the case showNoMessage guards against.
        ButterKnife.inject(this, rootView);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built for each new view, and allRead is cleared so unread dots show
        // again after the view is recreated.
        adapter = new MessageAdapter();
        setAdapter(adapter);
        imageLoader = ImageLoader.getInstance();
        allRead = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartChartDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopChartDetail();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.my_message));
    }

    private void showNoMessage() {
        if (mNoMessage != null) {
            mNoMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter inflates every header, row and footer through this field, so holders can
        // only be created after this line has run.
        inflater = getLayoutInflater(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        MzRecyclerView listView = getRecyclerView();
        activity = (BaseActivity) getActivity();
        if (activity.getAuthorityManager() != null) {
            StatsUtils.showMessageList(activity.getAuthorityManager().getUid());
            }
        // Pushes the list below the fake title bar by setting its top margin to that height. The
        // cast assumes the list's layout params are MarginLayoutParams.
        int height = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView
                .getLayoutParams();
        messageManager = activity.getMessageManager();
        mlp.topMargin = height;
        listView.setLayoutParams(mlp);
        listView.setEnableHoldPress(true);
        listView.setLongClickable(false);
        listView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(final RecyclerView parent, final View view, int pos, final long id) {
                // the header row occupies position 0 while there are unread messages
                if (unreadCount > 0 ){
                    pos -- ;
                }
                // Bounds check after the shift: a tap on the header (pos 0 becomes -1) or on the
                // footer (pos ends up equal to messages.size()) returns here. For example, with
                // unread messages a tap at position 3 opens messages[2].
                if (activity == null || messages == null
                        || messages.size()<=pos || pos<0
                       ||messages.get(pos)==null){
                    return;
                }
                final UserMessage message = messages.get(pos);
                if (activity == null){
                    return ;
                }
                // Network is checked before authentication is requested, so an offline tap only
                // shows the unavailable notice.
                if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE||
                        activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                    EBookUtils.showNetworkNotAvailable(activity);
                    return;
                }
                // The rest runs inside the Runnable handed to requestAutheticatedAction, so the
                // activity, the message and the adapter are checked again there.
                activity.requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || message ==null || adapter==null) {
                            return;
                        }
                        if(activity.getAuthorityManager() != null){
                            StatsUtils.clickMessageItem(activity.getAuthorityManager().getUid(), message.type);
                        }
                        // Only an unread message changes the counter, its local flag and the
                        // stored state; the id is sent as a one-element bracketed list, e.g. id 42
                        // becomes "[42]". When the counter reaches 0, the notify call drops the
                        // header, and later taps no longer subtract one.
                        if (message.isRead == 0) {
                            if (unreadCount > 0) {
                                unreadCount--;
                            }
                            message.isRead = 1;
                            adapter.notifyDataSetChanged();
                            messageManager.updateMessage("[" + message.id + "]");

                        }
                        // Types 1, 3 and 5 open the comment detail screen; every other type opens
                        // ThoughtDetailActivity with the referenced book id and thought id and
                        // marks the book as online.
                        if (message.type == 1 || message.type == 3 || message.type == 5) {
                            activity.startCommentDetailActivity(
                                    message.refRouterId, message.refId, 0L, 0L, "", false,false);

                        } else {
                            Intent intent = new Intent(getContext(), ThoughtDetailActivity.class);
                            intent.putExtra("book_id", message.refRouterId);
                            intent.putExtra("thought_id", message.refId);
                            intent.putExtra("is_online_book", true);
                            getContext().startActivity(intent);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs only if an update event arrived while this fragment existed. Id 0 is sent as "[]",
        // the same string the mark-all header sends, and any other id as "[id]". The
        // LoadMessageEvent below is posted on every view teardown, whether or not an event
        // arrived.
        if( messageManager!=null && pendingMessageId!=-1){
            if (pendingMessageId == 0) {
                messageManager.updateMessage( "[]");
            }else{
                messageManager.updateMessage("[" + pendingMessageId + "]");
            }
        }
        EventBus.getDefault().post(new LoadMessageEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening and drops the listener, so a second onDestroy cannot stop it twice.
        if(messageListener!=null){
            messageListener.stopListening();
            messageListener=null;
        }
    }

    /**
     * Depends on loader having been assigned in onCreateLoader.
     */
    protected boolean hasMore() {
        return !loader.isFinished();
    }

    /**
     * Skips the request while a page is in flight or after the last page, because the footer can
     * be bound repeatedly and each bind calls this method.
     */
    protected void loadMore() {
        if (loader.isFinished() || loader.isLoading()) {
            return;
        }
        loader.loadMore();
    }

    /**
     * Builds the row title as the user name cut to 7 characters plus "..", a space, then the
     * title, and only the name is in the medium typeface. For example, the name "ReadingFan" gives
     * "Reading.." followed by the title, with the span covering 0 to 9. A null name gives a
     * zero-length span and a leading space.
     */
    private static SpannableString buildTitleSpan(UserMessage m) {
        StringBuffer sb = new StringBuffer();
        String showName = "";
        if (m.userName != null){
            if (m.userName.length()>7){
                showName = m.userName.substring(0,7)+"..";
            }else{
                showName = m.userName;
            }
        }
        sb.append(showName);
        int len = 0;
        if (showName != null ){
            len = showName.length();
        }
        sb.append(" ");
        if (m.title != null){
            sb.append(m.title);
        }
        SpannableString span = new SpannableString(sb);
        // An inclusive-inclusive span would also cover text inserted at its edges; the string is
        // not edited after this.
        span.setSpan(new TypefaceSpan("sans-serif-medium"), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    @Override
    public Bundle onInitLoaderArgs() {
        return null;
    }

    @Override
    public Loader<List<ServerApi.UserMessage>> onCreateLoader(int i, Bundle bundle) {
        // The new loader is kept in the field because hasMore and loadMore query it; the page size
        // is 20.
        loader = new MessagesLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager()
                .getUserAsyncClient(), ServerApi.UserMessages.METHOD, 20);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<List<ServerApi.UserMessage>> listLoader) {

    }

    @Override
    public void onDataLoaded(Loader<List<UserMessage>> loader, List<UserMessage> data) {
        setRecyclerViewShown(true, isResumed());
        // An empty list shows the no-message label and skips the adapter notify. A null list takes
        // the else branch and renders no rows. Non-empty data also clears the comment
        // notifications.
        messages = data;
        if (messages != null && messages.size() == 0) {
            showNoMessage();
        }else {
            adapter.notifyDataSetChanged();
            PushMessageReceiver.clearCommentNotification(getApplicationContext());
        }
    }

    /**
     * Every page request uses the same URL, with offset and count sent as request parameters.
     * Converting a response overwrites the fragment's static unreadCount as a side effect.
     */
    static class MessagesLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.UserMessages.Value>, List<UserMessage>> {

        public MessagesLoader(Context context, AsyncHttpClient client, HttpMethod method, int pageSize) {
            super(context, client, method, pageSize);
        }

        @Override
        public String getPaginateUrl(int offset, int count) {
            return ServerApi.UserMessages.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int count) {
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(count));
        }

        public int extractTotal(HttpResult<ServerApi.UserMessages.Value> result) {
            // Returns -1 for the total and 0 for the count when the result or its value is
            // missing.
            return result != null && result.value != null ? result.value.total : -1;
        }

        public int extractCount(HttpResult<ServerApi.UserMessages.Value> result) {
            return result != null && result.value != null && result.value.messages != null ? result.value.messages.size() : 0;
        }

        /**
         * If either side is null the other is returned unchanged; otherwise a new list holds the
         * old items followed by the new ones, with no removal of duplicates. For example, 20
         * loaded plus a page of 20 gives 40.
         */
        public List<UserMessage> mergeMessages(List<UserMessage> originalMessage, List<UserMessage> newMessage) {
            if (newMessage == null) {
                return originalMessage;
            }
            if (originalMessage == null) {
                return newMessage;
            }

            ArrayList<UserMessage> mergedMessage = new ArrayList<UserMessage>(originalMessage.size() + newMessage.size());
            mergedMessage.addAll(originalMessage);
            mergedMessage.addAll(newMessage);

            return mergedMessage;
        }

        public List<UserMessage> extractMessages(HttpResult<ServerApi.UserMessages.Value> result) {
            if (result == null || result.value == null) {
                return null;
            }

            // Sets the header state before the list reaches onDataLoaded, so the next adapter
            // notify adds or removes the header to match this response.
            unreadCount = result.value.unreadTotal;
            return result.value.messages;
        }

        @Override
        public List<UserMessage> convertResponseToTarget(HttpResult<ServerApi.UserMessages.Value> response) {
            return extractMessages(response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.UserMessages.Value> response) {
            return extractCount(response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.UserMessages.Value> response) {
            return extractTotal(response);
        }

        @Override
        public List<UserMessage> mergeData(List<UserMessage> oldData, List<UserMessage> newData) {
            return mergeMessages(oldData, newData);
        }
    }


    /**
     * Wires the generic header adapter to this fragment: the header follows unreadCount, the
     * footer is always present, and rows are drawn from messages, with bindItem using the position
     * it is given as the index.
     */
    class MessageAdapter extends HeaderRecyclerViewAdapter {

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooter((RecyclerViewFragment.FooterViewHolder) holder, position);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bindHeader((HeaderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterViewHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }

        public MessageAdapter() {
            // Stable ids come from getBasicItemId, which uses each message's id.
            setHasStableIds(true);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public boolean useHeader() {
            return unreadCount > 0;
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.user_message_header, parent, false);
            return new HeaderViewHolder(v);
        }

        public void bindHeader(HeaderViewHolder holder, int position) {
            super.onBindHeaderView(holder, position);
        }

        public RecyclerViewFragment.FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.foooter_holder, parent, false);
            return UserMessageFragment.this.new FooterViewHolder(v);
        }

        /**
         * Binding the footer is what triggers paging: while pages remain it shows the spinner and
         * calls loadMore, otherwise it hides the spinner.
         */
        public void bindFooter(RecyclerViewFragment.FooterViewHolder holder, int position) {
            if( hasMore() ) {
                holder.showLoadingView();
                loadMore();
            }else{
                holder.hideLoadingView();
            }
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                final View v = inflater.inflate(R.layout.user_message_item, parent, false);
                return new ItemViewHolder(v);
        }


        public void bindItem(ItemViewHolder holder, int position) {
            // Guards against positions left over after messages was replaced by a shorter or null
            // list.
            if (messages != null && messages.size() > position) {
                holder.bindMessage(messages.get(position));
            }
        }

        @Override
        public int getBasicItemCount() {
            return messages!=null ? messages.size():0;
        }

        @Override
        public long getBasicItemId(int position) {
            if (messages != null && messages.size() > position) {
                return messages.get(position).id;
            }
            // Falls back to the base id when the position is past the end of the list.
            return super.getItemId(position);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.icon) ShapedImageView mUserIcon;
        @InjectView(R.id.not_read) ImageView mNotRead;
        @InjectView(R.id.name) TextView mName;
        @InjectView(R.id.time) TextView mTime;
        @InjectView(R.id.detail) TextView mDetail;
        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bindMessage(UserMessage m){
            if (m == null) {
                return;
            }
            if (imageLoader != null && mUserIcon != null) {
                imageLoader.displayImage(m.icon, mUserIcon);
            }
            // The dot shows only for a message that is not read and only if mark-all has not been
            // used since the view was created.
            if (m.isRead != 1 && !allRead) {
                mNotRead.setVisibility(View.VISIBLE);
            } else {
                mNotRead.setVisibility(View.GONE);
            }
            if (mTime != null) {
                // createTime is in seconds; the long multiply turns 1,500,000,000 into
                // 1,500,000,000,000 milliseconds without int overflow.
                mTime.setText(EBookUtils.changeTimeToStr(m.createTime * 1000L,
                        EBookUtils.getCurrentTime(activity)));
            }
            if (mName != null) {
                mName.setText(buildTitleSpan(m));
            }
            if (mDetail != null) {
                mDetail.setText(m.content);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        @InjectView(R.id.sign_all) TextView mSignAll;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
            // The listener is on the whole header row, not only the sign_all text.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity == null) {
                        return;
                    }
                    if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE||
                            activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                        EBookUtils.showNetworkNotAvailable(activity);
                        return;
                    }
                    activity.requestAutheticatedAction(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null) {
                                return;
                            }
                            if (activity.getAuthorityManager() != null) {
                                StatsUtils.readAllMessages(activity.getAuthorityManager().getUid(), unreadCount);
                            }
                            // "[]" is the mark-all request, matching what onDestroyView sends for
                            // id 0. Zeroing unreadCount makes useHeader false, so the notify call
                            // below removes the header row. Local flags are only updated while the
                            // fragment is still added.
                            messageManager.updateMessage("[]");
                            allRead = true;
                            unreadCount = 0;
                            if (messages != null && adapter != null && isAdded()) {
                                for (UserMessage m : messages) {
                                    if (m != null) {
                                        m.isRead = 1;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

}
