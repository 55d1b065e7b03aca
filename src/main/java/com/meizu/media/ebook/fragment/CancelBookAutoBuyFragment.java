/*
 * Shows how many chapters of one book have been bought automatically, and offers a button to
 * cancel auto-buy for that book. The book id and name come from the fragment arguments.
 * onViewCreated binds the views, fills in the name, takes the HTTP client manager from the hosting
 * BaseActivity and starts GetAutoBuyOrdersCountTask, which fetches the count off the main thread
 * and writes it into chaptersCountView. The cancel button sends no request itself: it posts a
 * sticky AutoBuyBookCancelEvent with the id and name, then leaves the screen.
 */
package com.meizu.media.ebook.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.event.AutoBuyBookCancelEvent;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;

public class CancelBookAutoBuyFragment extends BaseFragment {

    /**
     * Argument keys the caller must fill: a long under book_id and a string under book_name. A
     * missing book_id reads back as 0 through Bundle.getLong.
     */
    public static final String ARGUMENT_BOOK_ID = "book_id";
    public static final String ARGUMENT_BOOK_NAME = "book_name";

    TextView bookNameView;
    TextView chaptersCountView;
    Button cancelButton;

    private long bookId;
    private String bookName;

    HttpClientManager httpClientManager;

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(R.string.auto_buy_detail);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cancel_auto_buy_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        bookNameView = (TextView) view.findViewById(R.id.book_name);
        chaptersCountView = (TextView) view.findViewById(R.id.book_chapters_count);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        bookId = getArguments().getLong(ARGUMENT_BOOK_ID);
        bookName = getArguments().getString(ARGUMENT_BOOK_NAME);
        bookNameView.setText("《" + bookName + "》");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted as sticky so that a subscriber which registers only after this call still
                // receives the latest event of this type.
                EventBus.getDefault().postSticky(new AutoBuyBookCancelEvent(bookId, bookName));
                getActivity().onBackPressed();
            }
        });

        //获取当前自动购买数目
        httpClientManager = ((BaseActivity) getActivity()).getHttpClientManager();
        // The manager is assigned just above because the task's request reads it on the background
        // thread; onActivityCreated assigns the same value again.
        new GetAutoBuyOrdersCountTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartCancelAutoBuy();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopCancelAutoBuy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        httpClientManager = ((BaseActivity) getActivity()).getHttpClientManager();
    }

    /**
     * Runs fetchOrdersCount on a worker thread and hands its result to showOrdersCount on the main
     * thread.
     */
    class GetAutoBuyOrdersCountTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return fetchOrdersCount(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showOrdersCount(result);
        }

        /**
         * Sends a request to the auto-buy orders endpoint with the book id through the manager's
         * user client, and returns the reported count. doRequest hands back the parsed result
         * directly, so this must run off the main thread.
         */
        protected Integer fetchOrdersCount(Void... params){
            HttpResult<ServerApi.AutoBuyOrders.Value> result =
                    new HttpRequestHelper<HttpResult<ServerApi.AutoBuyOrders.Value>>(
                            ServerApi.AutoBuyOrders.METHOD, true) {
                        @Override
                        public String getUrl() {
                            return ServerApi.AutoBuyOrders.getUrl();
                        }

                        @Override
                        public void getParams(RequestParams params) {
                            super.getParams(params);
                            params.put("book_id", bookId);
                        }

                        @Override
                        public AsyncHttpClient getAsyncHttpClient() {
                            return httpClientManager.getUserSyncClient();
                        }
                    }.doRequest();
            // A missing result or value yields 0, so the label reads 已自动购买0个章节 rather than
            // failing.
            if(result != null && result.value != null){
                return result.value.count;
            }else {
                return 0;
            }
        }

        protected void showOrdersCount(Integer result) {
            // The base AsyncTask.onPostExecute does nothing. For a count of 12 the label becomes
            // 已自动购买12个章节.
            super.onPostExecute(result);
            chaptersCountView.setText("已自动购买" + result + "个章节");

        }
    }
}
