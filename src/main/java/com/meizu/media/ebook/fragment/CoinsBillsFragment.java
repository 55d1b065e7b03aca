/*
 * Shows the coin bill history as a paged list. A BillsLoader, registered under loader id 12 with a
 * page size of 50, fetches pages through the user HTTP client. Each finished load replaces the
 * contents of coinsBills, which CoinsBillAdapter reads directly. The adapter drives paging: while
 * the loader reports more pages it shows a footer, and binding that footer asks the loader for the
 * next page. mergeValues adds the bills of each new page after the earlier ones. The empty view
 * switches between a no-records message and the base style, depending on whether the last load
 * produced a value.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.DateUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import javax.inject.Inject;

public class CoinsBillsFragment extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<ServerApi.CoinsBill.Value> {
    private CoinsBillAdapter coinsBillAdapter;
    @Inject
    NetworkManager networkManager;
    /**
     * Kept so that hasMore and loadMore can query paging state. Both initLoader and onCreateLoader
     * assign it, so it also follows the loader created by restartLoader.
     */
    private BillsLoader billsLoader;

    @Inject
    public AuthorityManager mAuthorityManager;
    @Inject
    public HttpClientManager mHttpClientManager;

    /**
     * Rows shown by the adapter. onLoadFinished clears and refills this same list in place rather
     * than replacing it.
     */
    private ArrayList<ServerApi.CoinsBill.CoinsBillItem> coinsBills = new ArrayList<ServerApi.CoinsBill.CoinsBillItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields. This runs before onActivityCreated, whose loader creation
        // reads mHttpClientManager.
        InjectUtils.injects(getContext(), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRecyclerView().setFitsSystemWindows(true);
        initEmptyView();
        coinsBillAdapter = new CoinsBillAdapter();
        setAdapter(coinsBillAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the activity exists, because onCreateLoader passes getActivity() as
        // the loader context.
        initLoader();
    }

    @Override
    public void setupActionBar(ActionBar supportActionBar) {
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected boolean hasMore() {
        // True while a loader exists and has not marked itself finished. The adapter uses this to
        // decide whether to show the loading footer.
        return billsLoader!=null&&!billsLoader.isFinished();
    }

    protected void loadMore() {
        // The isLoading check prevents duplicate page requests, since onBindFooterView calls this
        // every time the footer is rebound.
        if(billsLoader!=null&&!billsLoader.isFinished()&&!billsLoader.isLoading()){
            billsLoader.loadMore();
        }
    }

    protected void initLoader(){
        // LoaderManager returns the existing loader for id 12 if one is alive, and otherwise calls
        // onCreateLoader. The cast assumes onCreateLoader is the only creator for this id.
        billsLoader = (BillsLoader) getLoaderManager().<ServerApi.CoinsBill.Value>initLoader(12, null, this);
    }

    public void restartLoader(){
        // The returned loader is not kept because onCreateLoader already stores the new one in
        // billsLoader.
        getLoaderManager().restartLoader(12,null,this);
    }

    @Override
    protected void initEmptyView() {
        // Shows the normal style with the no-records title. onLoadFinished uses the EBook style
        // instead when a load yields nothing.
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        emptyView.showNormalStyle();
        emptyView.setTitle(getString(R.string.coin_bill_no_record));
    }

    @Override
    public void onEmptyViewClick() {
        // The base handler runs only with no network or an unknown network type. Otherwise a tap
        // on the empty view does nothing.
        if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE||networkManager.getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
            super.onEmptyViewClick();
        }
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Turns the paged coin bill responses into one accumulated Value. The overrides forward to the
     * public helpers below.
     */
    static class BillsLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.CoinsBill.Value>, ServerApi.CoinsBill.Value>{
        @Override
        public ServerApi.CoinsBill.Value convertResponseToTarget(HttpResult<ServerApi.CoinsBill.Value> response) {
            return parseValue(response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.CoinsBill.Value> data) {
            return extractCount(data);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.CoinsBill.Value> data) {
            return extractTotal(data);
        }

        @Override
        public ServerApi.CoinsBill.Value mergeData(ServerApi.CoinsBill.Value old, ServerApi.CoinsBill.Value data) {
            return mergeValues(old, data);
        }

        public BillsLoader(Context context, AsyncHttpClient client,int count) {
            super(context, client, ServerApi.CoinsBill.METHOD,count);
        }

        @Override
        public String getPaginateUrl(int offset,int count) {
            // The URL is the same for every page; offset and count are sent as request parameters
            // instead.
            return ServerApi.CoinsBill.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset,int count) {
            params.put("offset", offset);
            params.put("count",count);
        }

        /**
         * Returns -1 when the response or its value is missing, so a missing total differs from a
         * real total of 0.
         */
        public int extractTotal(HttpResult<ServerApi.CoinsBill.Value> result) {
            if(result!=null&&result.value!=null){
                return result.value.total;
            }
            return -1;
        }

        /**
         * An absent bill list counts as 0 items, the same as an empty page.
         */
        public int extractCount(HttpResult<ServerApi.CoinsBill.Value> result) {
            if(result!=null&&result.value!=null&&result.value.bills!=null){
                return result.value.bills.size();
            }
            return 0;
        }

        /**
         * Prepends the earlier bills onto the new page's list in place and returns the new Value,
         * so total comes from the latest response. Example: old bills [a, b] and new bills [c]
         * give [a, b, c]. If either Value or its list is null, the new Value is returned as it is.
         */
        public ServerApi.CoinsBill.Value mergeValues(ServerApi.CoinsBill.Value oldValue,ServerApi.CoinsBill.Value newValue){
            if(oldValue!=null&&oldValue.bills!=null&&newValue!=null&&newValue.bills!=null){
                newValue.bills.addAll(0,oldValue.bills);
            }
            return newValue;
        }

        public ServerApi.CoinsBill.Value parseValue(HttpResult<ServerApi.CoinsBill.Value> result) {
            // Returns null and logs an error when the response or its value is missing.
            // onLoadFinished treats null as a load with no result.
            ServerApi.CoinsBill.Value value=null;
            if(result!=null&&result.value!=null){
                value= result.value;
            }else{
                LogUtils.e("result is null");
            }
            return value;
        }
    }

    @Override
    protected void reloadDataInNeed() {
        // Shows progress, then restarts the loader, which builds a fresh BillsLoader through
        // onCreateLoader.
        showProgress(true);
        restartLoader();
    }

    public class CoinsBillHolder extends RecyclerView.ViewHolder  {
        TextView content;
        TextView date;
        TextView amount;

        public CoinsBillHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.coins_bills_content);
            date = (TextView) itemView.findViewById(R.id.coins_bills_date);
            amount = (TextView) itemView.findViewById(R.id.coins_bills_amount);
        }

        public void bind(ServerApi.CoinsBill.CoinsBillItem bill) {
            content.setText(bill.content);
            // bill_time is in seconds. The 1000l literal keeps the millisecond product in long
            // arithmetic: for example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which is
            // beyond int range. Bills from the current year use the first date pattern, and others
            // use pattern2.
            if (DateUtils.isCurrentYear(bill.bill_time * 1000l)) {
                String dateStr = DateUtils.getDateString(bill.bill_time * 1000l, getString(R.string.coins_bills_date_pattern));
                date.setText(dateStr);
            } else {
                String dateStr = DateUtils.getDateString(bill.bill_time * 1000l, getString(R.string.coins_bills_date_pattern2));
                date.setText(dateStr);
            }
            // Negative amounts already carry their minus sign and are shown in green. Zero and
            // positive amounts get a "+" prefix and are shown in red, so 0 shows as "+0".
            if (bill.amount < 0) {
                amount.setText(String.valueOf(bill.amount));
                amount.setTextColor(getResources().getColor(R.color.text_color_green));
            } else {
                amount.setText("+" + String.valueOf(bill.amount));
                amount.setTextColor(getResources().getColor(R.color.text_color_red));
            }
        }
    }

    /**
     * Item rows come straight from coinsBills. The footer row both shows the loading state and
     * triggers the next page request.
     */
    public class CoinsBillAdapter extends HeaderRecyclerViewAdapter<CoinsBillHolder, RecyclerView.ViewHolder, FooterViewHolder> {

        @Override
        public CoinsBillHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater=LayoutInflater.from(parent.getContext());
            View view=inflater.inflate(R.layout.coins_bill_item,parent,false);
            return new CoinsBillHolder(view);
        }

        @Override
        public void onBindBasicItemView(CoinsBillHolder holder, int position) {
            if(coinsBills!=null){
                // Positions index coinsBills directly, so getBasicItemCount must match this list
                // at bind time.
                holder.bind(coinsBills.get(position));
            }
        }

        @Override
        public boolean useFooter() {
            return hasMore();
        }

        @Override
        public FooterViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.foooter_holder, viewGroup, false);
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindFooterView(FooterViewHolder footerViewHolder, int position) {
            // The footer is bound when it scrolls into view, so reaching the end of the list is
            // what requests the next page.
            if(hasMore()){
                footerViewHolder.showLoadingView();
                loadMore();
            }else{
                footerViewHolder.hideLoadingView();
            }
        }

        @Override
        public int getBasicItemCount() {
            return coinsBills==null? 0:coinsBills.size();
        }
    }

    @Override
    public Loader<ServerApi.CoinsBill.Value> onCreateLoader(int id, Bundle args) {
        // Page size is 50. The loader uses the user HTTP client from the injected manager, so
        // injection in onCreate must already have run.
        billsLoader = new BillsLoader(getActivity(),mHttpClientManager.getUserAsyncClient(),50);
        return billsLoader;
    }

    @Override
    public void onLoadFinished(Loader<ServerApi.CoinsBill.Value> loader, ServerApi.CoinsBill.Value value) {
        // A null value means the response or its value was missing. The base empty view setup is
        // used then, and coinsBills keeps its previous rows.
        if(value==null){
            ((EBEmptyView)getEmptyView()).showEBookStyle();
            super.initEmptyView();
        }else{
            initEmptyView();
        }
        hideProgress(true);
        if(value!=null){
            coinsBills.clear();
            if(value.bills!=null){
                coinsBills.addAll(value.bills);
            }
        }
        coinsBillAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ServerApi.CoinsBill.Value> loader) {
        // Only logs. coinsBills is not cleared, so the old rows stay until the next finished load.
        LogUtils.d("onLoaderReset");
    }
}
