/*
 * Shows a list of book thoughts with their chapter names, replies and praise counts, loading pages
 * of 20 from the server through a loader. The first load starts in onCreate; overscrolling past
 * the top or bottom sets loadingAbove and restarts the same loader, and onLoadFinished prepends or
 * appends the page to the one shared thoughts list. getLoaderArgument builds each request from the
 * intent extras plus the first or last loaded thought, while the loader writes the static
 * hasMoreAbove and hasMoreBelow flags that gate further overscroll loads. Event-bus listeners edit
 * the loaded list in place when praise, reply, delete or go-to-original events arrive.
 */
package com.meizu.media.ebook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.adapter.BookThoughtsAdapter;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.event.AddReplyEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.GotoBookThoughtOriginalEvent;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.widget.BookThoughtView;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.OverScrollLinearLayoutManager;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class BookThoughtsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<BookThought>>, BookThoughtView.EventListener {
    /**
     * Keys shared by the intent extras, the loader bundle from getLoaderArgument and the HTTP
     * parameters written in BookThoughtLoader.getParams.
     */
    public static final String PARAM_BOOK_ID="book_id";

    public static final String PARAM_CHAPTER_ID= "chapter_id";
    public static final String PARAM_PARAGRAPH="paragraph";
    public static final String PARAM_OPERATE_TYPE="operate_type";
    public static final String PARAM_SIZE="size";

    @InjectView(android.R.id.list)
    RecyclerView mList;
    @InjectView(R.id.root)
    ViewGroup mRoot;
    @InjectView(R.id.progress_container)
    View mLoadingView;
    @InjectView(android.R.id.empty)
    EBEmptyView mEmptyView;
    @InjectView(R.id.header)
    TextView mHeader;

    BookThoughtsAdapter adapter;
    OverScrollLinearLayoutManager layoutManager;
    Handler handler;
    /**
     * One list instance for all pages: taken from the first non-empty result, then grown in place
     * by prepends and appends and edited by the event listeners.
     */
    List<BookThought> thoughts;
    /**
     * Static so the static BookThoughtLoader can clear them from a response's hasMore value;
     * onCreate sets both back to true for each new activity.
     */
    private static boolean hasMoreAbove=true;
    private static boolean hasMoreBelow=true;
    private  Runnable refreshRunnable;
    private MainThreadEventListener<PraiseChangeEvent> praiseChangeListener;
    /**
     * True from creation until 100 ms after each onLoadFinished; while it is true overscroll
     * starts no load and scrolling does not show the header.
     */
    private boolean isLoading=true;
    @Inject
    CommentPraiseManager praiseManager;
    @Inject
    AuthorityManager authorityManager2;
    /**
     * Direction of the current load, true for the page above the first thought. getLoaderArgument
     * and onLoadFinished both read it, so it must be set before the loader restarts.
     */
    private boolean loadingAbove =false;
    private MainThreadEventListener<AddReplyEvent> addReplyListener;
    private MainThreadEventListener<DeleteCommentThoughtEvent> deleteListener;
    private MainThreadEventListener<GotoBookThoughtOriginalEvent> gotoOriginalListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_thoughts);
        ButterKnife.inject(this);
        ((EBookApplication)getApplication()).getEBookComponent().inject(this);

        // Moves the root below the fake title bar by editing its existing params; the cast
        // requires mRoot to sit in a FrameLayout.
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)(mRoot.getLayoutParams());
        params.topMargin=EBookUtils.getFakeTitleHeight(this);
        adapter=new BookThoughtsAdapter(this);
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        layoutManager=new OverScrollLinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(adapter);
        handler=new Handler();
        // The loading view appears only if the first load takes longer than 500 ms; onLoadFinished
        // removes this callback, so a faster load never shows it.
        handler.postDelayed(showLoadingRunnable,500);
        getSupportLoaderManager().initLoader(0,getLoaderArgument(),this);
        // The flags are static and may still be false from an earlier instance of this activity,
        // so they are reset for this one.
        hasMoreAbove =hasMoreBelow=true;
        mHeader.setVisibility(View.INVISIBLE);
        layoutManager.setEventListener(new OverScrollLinearLayoutManager.EventListener() {
            @Override
            public void scrollOverTop() {

                // isLoading is set at once so repeated overscroll callbacks during one pull start
                // a single load. The top loading row appears after 1 ms and the loader restarts
                // after 300 ms, with loadingAbove set first so the request is anchored on the
                // first thought.
                if(!isLoading&&hasMoreAbove) {
                    mHeader.setVisibility(View.GONE);
                    isLoading = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setShowLoading(true, true);
                        }
                    }, 1);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingAbove =true;
                            reloadThoughts();
                        }
                    }, 300);
                }

            }

            @Override
            public void scrollOverBottom() {
                if(!isLoading&&hasMoreBelow) {
                    mHeader.setVisibility(View.GONE);
                    isLoading = true;
                    // Shows the bottom loading row, then scrolls 162 px so it comes into view
                    // under the last thought.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setShowLoading(false, true);
                            mList.smoothScrollBy(0,162);
                        }
                    });
                    // loadingAbove is cleared just before the restart so the request is anchored
                    // on the last thought and the result is appended.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingAbove = false;
                            reloadThoughts();
                        }
                    }, 300);
                }
            }
        });
        ((EBookApplication)getApplication()).getEBookComponent().inject(this);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: first visible index 3 with useHeader() true gives pos 2, so the header
                // shows thoughts.get(2).chapterName; with no header row the same index gives pos
                // 3.
                int index=layoutManager.findFirstVisibleItemPosition();
                int pos=index-(adapter.useHeader()?1:0);

                // Position 0 hides the header. Otherwise the adapter position, less the top
                // loading row, is used as an index into thoughts to show that thought's chapter name.
                if(thoughts!=null&&index!=0&&pos>=0&&pos<thoughts.size()) {
                    BookThought thought = thoughts.get(pos);
                    mHeader.setText(thought.chapterName);
                    // During a load the text still updates, but the header stays hidden because
                    // the overscroll handlers hid it.
                    if(!isLoading) {
                        mHeader.setVisibility(View.VISIBLE);
                    }

                }
                else{
                    mHeader.setVisibility(View.GONE);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.thought);
        // Redraws the whole list; the praise listener posts it with a delay and onDestroy removes
        // any pending run.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Only an add (mAdd == 1) on a thought not yet praised changes its state, so a repeated
        // add does not count twice; any matching thought still schedules a redraw 800 ms later.
        praiseChangeListener = new MainThreadEventListener<PraiseChangeEvent>() {
            @Override
            public void onEventMainThread(PraiseChangeEvent praiseChangeEvent) {
                if(thoughts!=null&&praiseChangeEvent!=null){
                    for(BookThought thought:thoughts){
                        if(thought!=null&&praiseChangeEvent!=null&&thought.id==praiseChangeEvent.mId){
                            if(thought.isPraise == 0 && praiseChangeEvent.mAdd == 1) {
                                thought.isPraise = 1;
                                thought.praiseCount++;
                            }
                            if(handler != null && refreshRunnable != null) {
                                handler.postDelayed(refreshRunnable, 800);
                            }
                            break;
                        }
                    }
                }
            }
        };
        praiseChangeListener.startListening();

        // Appends the reply to its parent thought, creating the replies list when absent, and
        // bumps replyCount; events for thoughts not loaded here are ignored.
        addReplyListener = new MainThreadEventListener<AddReplyEvent>() {
            @Override
            public void onEventMainThread(AddReplyEvent addReplyEvent) {
                if(thoughts!=null&&addReplyEvent!=null){
                    for(BookThought thought:thoughts){
                        if(thought.id==addReplyEvent.getParentId()){
                            if(thought.replies==null){
                                thought.replies=new ArrayList<>();
                            }
                            thought.replies.add(addReplyEvent.getReply());
                            thought.replyCount++;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        };
        addReplyListener.startListening();

        deleteListener = new MainThreadEventListener<DeleteCommentThoughtEvent>() {
            @Override
            public void onEventMainThread(DeleteCommentThoughtEvent event) {
                // Type 3 removes a whole thought by id; the loop breaks right after remove,
                // because continuing a for-each over a list it has just changed could throw
                // ConcurrentModificationException.
                if(event.getType() == 3){
                    if(thoughts!=null){
                        for(BookThought thought:thoughts){
                            if(thought.id ==event.getId()){
                                thoughts.remove(thought);
                                adapter.notifyDataSetChanged();
                                // Once the last thought is removed the empty view replaces the
                                // list, and the click listener set in initEmptyView is cleared so
                                // tapping no longer reloads or opens settings.
                                if(thoughts.size()==0){
                                    mList.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mEmptyView.showNormalStyle();
                                    mEmptyView.setTitle("暂无感想");
                                    mHeader.setVisibility(View.GONE);
                                    mEmptyView.setOnClickListener(null);
                                }
                                break;
                            }
                        }

                    }
                }
                else if(event.getType() == 4){
                    if(thoughts!=null){
                        boolean hasDeleteReply=false;
                        for(BookThought thought:thoughts){
                            if(thought.id==event.getRouterId()){
                                for(Reply reply:thought.replies){

                                    if(reply.id==event.getId()){
                                        thought.replies.remove(reply);
                                        thought.replyCount--;
                                        hasDeleteReply=true;
                                        break;
                                    }
                                }
                            }

                            if(hasDeleteReply){
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                }
            }
        };
        deleteListener.startListening();

        gotoOriginalListener = new MainThreadEventListener<GotoBookThoughtOriginalEvent>() {
            @Override
            public void onEventMainThread(GotoBookThoughtOriginalEvent event) {
                // Any GotoBookThoughtOriginalEvent closes this screen.
                finish();
            }
        };
        gotoOriginalListener.startListening();
        initEmptyView();

    }
    private void reloadThoughts(){
        LogUtils.d("restartLoader");
        // Loader id 0 is reused for every page; restartLoader makes onCreateLoader build a new
        // BookThoughtLoader, which takes its arguments from getLoaderArgument rather than from
        // this bundle.
        getSupportLoaderManager().restartLoader(0, getLoaderArgument(), this);

    }
    @Override
    protected void createWithNetworkPermission(Bundle savedInstatnceState, boolean firstTime) {

    }

    @Override
    protected void startWithNetworkPermission() {

    }

    @Override
    protected void stopWithNetworkPermission() {

    }

    @Override
    public Loader<List<BookThought>> onCreateLoader(int id, Bundle args) {

        AsyncHttpClient client=null;

        // Flyme-authenticated users get the user client, others the device client; the same check
        // is handed to the loader to pick the URL in getUrl.
        if(authorityManager2.isFlymeAuthenticated()){
            client=getHttpClientManager().getUserAsyncClient();
        }
        else{
            client=getHttpClientManager().getDeviceAsyncClient();
        }
        return new BookThoughtLoader(this,client,ServerApi.BookThoughts.METHOD,getLoaderArgument(),authorityManager2.isFlymeAuthenticated());
    }



    @Override
    public void onLoadFinished(Loader<List<BookThought>> loader, List<BookThought> data) {
        LogUtils.d("onLoadFinished");
        // Cancels the delayed loading view in case the load finished within 500 ms, then hides it
        // in case it was already shown.
        handler.removeCallbacks(showLoadingRunnable);
        mLoadingView.setVisibility(View.INVISIBLE);
        // Nothing loaded and nothing received shows the empty view. Only an empty non-null list
        // clears both hasMore flags; a null result, from a missing response or value, leaves them
        // as they were.
        if((data==null||data.size()==0)&&(this.thoughts==null||this.thoughts.size()==0)){
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showEBookStyle();
            if(data!=null&&data.size()==0) {
                hasMoreAbove = false;
                hasMoreBelow = false;
            }
        }
        else if(data!=null&&data.size()>0){
            mList.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // First non-empty page: the result list itself becomes thoughts and is given to the
            // adapter, and later pages are added to this same list.
            if(this.thoughts==null){
                this.thoughts=data;
                adapter.setData(this.thoughts);
                adapter.notifyDataSetChanged();

            }
            else if(this.thoughts!=null&&data!=null){
                // Prepend: the top loading row is hidden and the page is reported inserted at
                // positions 0 through data.size() - 1.
                if(loadingAbove){
                    adapter.setShowLoading(loadingAbove,false);
                    this.thoughts.addAll(0,data);
                    adapter.notifyItemRangeInserted(0,data.size());

                }
                else{
                    // Append: with 20 thoughts loaded and 20 received, thoughts grows to 40 and
                    // the insertion is reported from position 21 for 21 rows.
                    adapter.setShowLoading(false,false);
                    this.thoughts.addAll(data);

                    adapter.notifyItemRangeInserted(thoughts.size()-data.size()+1,data.size()+1);
                }
            }
        }
        else{

            // A null or empty page while thoughts are shown only hides the loading row for the
            // direction that was loading; the list is left unchanged.
            adapter.setShowLoading(loadingAbove,false);
        }
        // isLoading is cleared 100 ms later rather than at once, so overscroll callbacks in that
        // window still cannot start a new load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading=false;
            }
        },100);


    }
    /**
     * Posted 500 ms after onCreate and removed in onLoadFinished; the empty view's retry click
     * shows the loading view directly instead.
     */
    Runnable showLoadingRunnable=new Runnable() {
        @Override
        public void run() {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending praise redraw and unregisters the four listeners started in onCreate.
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        if (praiseChangeListener != null) {
            praiseChangeListener.stopListening();
            praiseChangeListener = null;
        }

        addReplyListener.stopListening();
        addReplyListener = null;

        deleteListener.stopListening();
        deleteListener = null;

        gotoOriginalListener.stopListening();
        gotoOriginalListener = null;

    }

    @Override
    public void onLoaderReset(Loader<List<BookThought>> loader) {

    }

    public Bundle getLoaderArgument(){


            // Starts from the intent extras, so keys the caller put there, such as PARAM_BOOK_ID,
            // reach the request; the paging keys below are then written over them.
            Bundle args=getIntent().getExtras();


        if(args==null){
            args=new Bundle();
        }

        // 0 asks for the page above, 1 for the page below; parseThoughts reads it back to decide
        // which hasMore flag to update.
        args.putInt(PARAM_OPERATE_TYPE, loadingAbove?0:1);

            args.putInt(PARAM_SIZE,20);
            // Anchors on the first thought when loading above or the last when loading below, or
            // -1 with nothing loaded. With loaded ids 5, 9, 12 and loadingAbove false, start_id is
            // 12 and paragraph is that thought's endParagraph.
            args.putLong("start_id",thoughts!=null&&thoughts.size()>0?(loadingAbove? thoughts.get(0).id: thoughts.get(thoughts.size()-1).id):-1);
            args.putLong(PARAM_PARAGRAPH,thoughts!=null&&thoughts.size()>0?(loadingAbove?thoughts.get(0).endParagraph: thoughts.get(thoughts.size()-1).endParagraph):-1);
            // chapter_id is replaced only once thoughts exist; the first request keeps whatever
            // the intent supplied.
            if(thoughts!=null&&thoughts.size()>0) {
                args.putLong(PARAM_CHAPTER_ID,loadingAbove?thoughts.get(0).chapterId: thoughts.get(thoughts.size()-1).chapterId);
            }

        return args;
    }

    @Override
    public void onPraiseClick(long parentId,long sourceId, int action, long cId) {
        // Passes the parent, source and cId values to praiseManager; the loaded thoughts' praise
        // fields change only in praiseChangeListener.
        if(BookThoughtsActivity.this != null && praiseManager != null){
            praiseManager.praiseStatusChange(2,parentId, sourceId,1,cId, BookThoughtsActivity.this);
        }
    }

    @Override
    public void onScroll() {

    }

    @Override
    public void onReplyClick(Reply reply) {

    }

    @Override
    public void onBookThoughtContentLongClick(BookThought thought) {

    }

    @Override
    public void onReplyLongClick(Reply reply) {

    }

    @Override
    public void onDeleteClick() {

    }

    @Override
    public void goToOriginalText() {

    }

    /**
     * Picks the empty view's picture and message for either no network or a network error from the
     * network type when this runs, and sets a click handler that checks the network again.
     */
    protected void initEmptyView() {
        EBEmptyView emptyView = mEmptyView;
        if (emptyView instanceof EBEmptyView) {
            emptyView.showEBookStyle();
            if (getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                emptyView.setInfoPic(getResources().getDrawable(R.drawable.no_network));
                emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                emptyView.setMessage(getString(R.string.click_to_set_net), getResources().getColor(R.color.text_color_black_40));
            } else {
                emptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                emptyView.setMessage(getString(R.string.network_exception), getResources().getColor(R.color.text_color_black_40));
            }
        }
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click opens system settings in a new task; otherwise it
                // restarts the loader and shows the loading view in place of both the list and the
                // empty view.
                if (getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                    Intent intent = new Intent("android.settings.SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    getSupportLoaderManager().restartLoader(0, getLoaderArgument(), BookThoughtsActivity.this);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);
                }

            }
        });
    }
    /**
     * Being static, it reaches the activity's paging state only through the static hasMoreAbove
     * and hasMoreBelow flags; args is the bundle built by getLoaderArgument when onCreateLoader
     * ran.
     */
    static class BookThoughtLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookThoughts.Value>, List<BookThought>> {

        Bundle args;
        boolean flymeAuthenticated;

        public BookThoughtLoader(Context context, AsyncHttpClient asyncHttpClient, HttpMethod httpMethod, Bundle args, boolean flymeAuthenticated) {
            super(context, asyncHttpClient, httpMethod);
            this.args = args;
            this.flymeAuthenticated=flymeAuthenticated;

        }

        @Override
        public List<BookThought> convertResponseToTarget(HttpResult<ServerApi.BookThoughts.Value> response) {

            return parseThoughts(response);
        }

        @Override
        public String getUrl() {
            return ServerApi.BookThoughts.getUrl(flymeAuthenticated);
        }
        /**
         * Called from convertResponseToTarget; a missing result or value returns null and leaves
         * both flags untouched, otherwise hasMore updates the flag for the requested direction.
         */
        public List<BookThought> parseThoughts(HttpResult<ServerApi.BookThoughts.Value> result){
            if(result!=null&&result.value!=null) {
                boolean isAbove=args.getInt(PARAM_OPERATE_TYPE)==0;
                if(isAbove){
                    hasMoreAbove=result.value.hasMore;
                }
                else {
                    hasMoreBelow=result.value.hasMore;
                }
            }
            return result!=null&&result.value!=null?result.value.thoughts:null;
        }

        @Override
        public void getParams(RequestParams params) {
            // Bundle getters return 0 for absent keys, so a first request whose intent carries no
            // chapter_id sends chapter_id 0.
            super.getParams(params);
            if(args!=null){
                params.put(PARAM_BOOK_ID,args.getLong(PARAM_BOOK_ID));
                params.put(PARAM_CHAPTER_ID,args.getLong(PARAM_CHAPTER_ID));
                params.put(PARAM_PARAGRAPH, args.getLong(PARAM_PARAGRAPH));
                params.put("start_id",args.getLong("start_id"));
                params.put(PARAM_SIZE,args.getInt(PARAM_SIZE));
                params.put(PARAM_OPERATE_TYPE,args.getInt(PARAM_OPERATE_TYPE));
            }

        }
    }
}
