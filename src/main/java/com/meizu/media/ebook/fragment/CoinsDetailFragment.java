/*
 * Shows coin amounts and when each expires, fetched in one unpaged request. After ButterKnife
 * binds the views, onViewCreated wires up the list, adapter and empty-view click, then issues the
 * first request; reloadDataInNeed and empty-view taps repeat it. The request callbacks refill
 * coinsDetails and set dataLoaded and serverTime. These values drive both the empty view's three
 * states and each row's expiry text. onDestroy cancels the pending request.
 */
package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.DateUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import javax.inject.Inject;

public class CoinsDetailFragment extends BaseFragment {
    @InjectView(R.id.coins_detail_list)
    EBRecyclerView mList;

    @InjectView(R.id.progress_container)
    View mLoadingView;

    @InjectView(R.id.coins_detail_empty)
    EBEmptyView mEmptyView;

    CoinsDetailAdapter coinsDetailAdapter;

    /**
     * Rows for the adapter. The request callbacks clear and refill this same list rather than
     * replacing it.
     */
    volatile ArrayList<ServerApi.CoinsDetail.CoinsDetailItem> coinsDetails=new ArrayList<ServerApi.CoinsDetail.CoinsDetailItem>();

    @Inject
    public AuthorityManager mAuthorityManager;
    @Inject
    public HttpClientManager mHttpClientManager;

    private HttpRequestHelper<HttpResult<ServerApi.CoinsDetail.Value>> requestHelper;
    /**
     * The server's current time in milliseconds from the last successful response, or 0 when
     * unknown. Rows hide their expiry line while it is 0.
     */
    private long serverTime=0l;
    /**
     * True only after a response that carried a value. It separates an empty result from a failed
     * one in initEmptyView and in the empty-view click.
     */
    private boolean dataLoaded=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_coins_detail, container, false);
        // Views must be bound here because onViewCreated uses mList and mEmptyView straight away.
        ButterKnife.inject(this, view);
        // Injection must precede onViewCreated, whose first request reads mAuthorityManager and
        // mHttpClientManager.
        InjectUtils.injects(getActivity(), this);
        view.setFitsSystemWindows(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupEmptyViewClick();
    }

    @Override
    public void setupActionBar(ActionBar supportActionBar) {
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initEmptyView() {
        // Skipped when detached, since getResources and getString need an attached fragment. The
        // inherited mNetworkType picks between three outcomes. With no network, it shows a prompt
        // to set up the network. With a loaded but empty result, it shows the no-coins title.
        // Otherwise it shows a network error.
        if(isAdded()){
            View view=getEmptyView();
            if(view instanceof EBEmptyView){
                ((EBEmptyView)view).showEBookStyle();
                if(mNetworkType== NetworkManager.NetworkType.NONE){
                    ((EBEmptyView)view).setInfoPic(getResources().getDrawable(R.drawable.no_network));
                    ((EBEmptyView)view).showLine(true, getResources().getColor(R.color.text_color_black_40));
                    ((EBEmptyView)view).setMessage(getString(R.string.click_to_set_net), getResources().getColor(R.color.text_color_black_40));
                }else{
                    if(dataLoaded){
                        ((EBEmptyView)view).showNormalStyle();
                        ((EBEmptyView)view).setTitle(getString(R.string.coins_detail_empty));
                    }else{
                        ((EBEmptyView)view).setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                        ((EBEmptyView)view).showLine(true, getResources().getColor(R.color.text_color_black_40));
                        ((EBEmptyView)view).setMessage(getString(R.string.network_exception), getResources().getColor(R.color.text_color_black_40));
                    }
                }
            }
        }
    }

    private void setupEmptyViewClick(){
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, a tap goes to EBookUtils.startSetting. Otherwise it retries
                // only if the last request did not load, so a tap on a loaded but empty list does
                // nothing.
                if(mNetworkType== NetworkManager.NetworkType.NONE){
                    EBookUtils.startSetting(getActivity());
                }else{
                    if(!dataLoaded){
                        requestDetails();
                    }
                }
            }
        });
        // The adapter is created before the first request so that its callbacks have an adapter to
        // notify.
        coinsDetailAdapter=new CoinsDetailAdapter();
        mList.setEmptyView(mEmptyView);
        mList.setShowEmpty(true);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(coinsDetailAdapter);
        requestDetails();
    }

    @Override
    protected void reloadDataInNeed() {
        requestDetails();
    }

    /**
     * Issues the details request, only for an authenticated account; otherwise nothing changes.
     * dataLoaded is reset first, so a click during loading is treated as a retry.
     */
    private void requestDetails(){
        if(mAuthorityManager.isFlymeAuthenticated()){
            // The loading container replaces the empty view until one of the callbacks hides it
            // again.
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            dataLoaded=false;
            requestHelper=new HttpRequestHelper<HttpResult<ServerApi.CoinsDetail.Value>>(ServerApi.CoinsDetail.METHOD,false) {
                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.CoinsDetail.Value> result, Throwable th) {
                    // Callbacks can arrive after the fragment is detached, so isAdded guards all
                    // view and resource access.
                    if(isAdded()){
                        dataLoaded=false;
                        serverTime=0l;
                        // A failure clears old rows and serverTime, so initEmptyView shows the
                        // network-error state.
                        coinsDetails.clear();
                        mLoadingView.setVisibility(View.GONE);
                        coinsDetailAdapter.notifyDataSetChanged();
                        initEmptyView();
                    }
                }

                @Override
                public void onSuccess(int statusCode, HttpResult<ServerApi.CoinsDetail.Value> result) {
                    if(isAdded()){
                        coinsDetails.clear();
                        // A success without a value is handled like a failure: no rows, dataLoaded
                        // false and serverTime 0.
                        if(result!=null&&result.value!=null){
                            dataLoaded=true;
                            coinsDetails.addAll(result.value.details);
                            // serverDate is in seconds. For example, 1,700,000,000 becomes
                            // 1,700,000,000,000 ms, and the 1000l literal keeps this in long
                            // arithmetic.
                            serverTime=result.value.serverDate*1000l;
                        }else{
                            dataLoaded=false;
                            serverTime=0l;
                        }
                        mLoadingView.setVisibility(View.GONE);
                        coinsDetailAdapter.notifyDataSetChanged();
                        initEmptyView();
                    }
                }

                @Override
                public String getUrl() {
                    return ServerApi.CoinsDetail.getUrl();
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return mHttpClientManager.getUserAsyncClient();
                }
            };
            requestHelper.doRequest();
        }
    }

    public class CoinsDetailHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView validDate;

        public CoinsDetailHolder(View itemView) {
            super(itemView);
            content=(TextView)itemView.findViewById(R.id.coins_detail_item_content);
            validDate=(TextView)itemView.findViewById(R.id.coins_detail_valid_date_infor);
        }

        public void bind(ServerApi.CoinsDetail.CoinsDetailItem item){
            content.setText(getString(R.string.coins_detail_content,item.amount));
            // Without a server time no day count can be computed, so the expiry line is hidden.
            if(serverTime!=0){
                // Days are counted from the server's date, not the device clock, to the expiry
                // time converted from seconds to milliseconds.
                int days=DateUtils.differentDays(serverTime,item.valid_date*1000l);
                // Integer.MAX_VALUE selects the forever text. It is tested before the day count,
                // so such rows never show a date.
                if(item.valid_date==Integer.MAX_VALUE){
                    validDate.setText(R.string.coins_detail_date_forever);
                    validDate.setTextColor(getResources().getColor(R.color.text_color_black_40));
                }else if(days==0){
                    validDate.setText(R.string.coins_detail_date_today);
                    validDate.setTextColor(getResources().getColor(R.color.text_color_danger));
                }else if(days<=7){
                    validDate.setText(getString(R.string.coins_detail_date,days));
                    validDate.setTextColor(getResources().getColor(R.color.text_color_danger));
                }else if(days<=30){
                    validDate.setText(getString(R.string.coins_detail_date,days));
                    validDate.setTextColor(getResources().getColor(R.color.text_color_black_40));
                }else{
                    String dateString;
                    // Dates in the current year use coins_detail_date_pattern and others use
                    // coins_bills_date_pattern3, each followed by the coin_expires text.
                    if(DateUtils.isCurrentYear(item.valid_date*1000l)){
                        dateString=(DateUtils.getDateString(item.valid_date*1000l,getString(R.string.coins_detail_date_pattern))+getString(R.string.coin_expires));
                        validDate.setText(dateString);
                    }else{
                        dateString=(DateUtils.getDateString(item.valid_date*1000l,getString(R.string.coins_bills_date_pattern3))+getString(R.string.coin_expires));
                        validDate.setText(dateString);
                    }
                    validDate.setTextColor(getResources().getColor(R.color.text_color_black_40));
                }
                validDate.setVisibility(View.VISIBLE);
            }else{
                validDate.setVisibility(View.GONE);
            }
        }
    }

    public class CoinsDetailAdapter extends RecyclerView.Adapter<CoinsDetailHolder> {
        @Override
        public CoinsDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            return new CoinsDetailHolder(inflater.inflate(R.layout.coins_detail_item,parent,false));
        }

        @Override
        public void onBindViewHolder(CoinsDetailHolder holder, int position) {
            if(coinsDetails!=null){
                // Positions index coinsDetails directly, so the list must not change between
                // getItemCount and binding without a notify.
                holder.bind(coinsDetails.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return coinsDetails==null?0:coinsDetails.size();
        }
    }

    @Override
    protected View getEmptyView() {
        return mEmptyView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the helper to cancel the last request so that its callbacks do not outlive the
        // fragment.
        if(requestHelper!=null    ){
            requestHelper.cancel(true);
        }
    }
}
