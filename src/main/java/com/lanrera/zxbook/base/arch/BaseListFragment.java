package com.lanrera.zxbook.base.arch;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

import java.util.List;

/**
 * A fragment showing one RecyclerView of ListItem rows in an ItemAdapter, inside a pull-to-refresh
 * layout (enabled by isRefreshable()) and a StateLayout whose retry runs onRetry().
 */
public abstract class BaseListFragment extends BaseFragment implements StateLayout.RetryListener, ItemClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private final ItemAdapter adapter = new ItemAdapter();
    private int requestSeq;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_base_list;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        refreshLayout.setEnabled(isRefreshable());
        refreshLayout.setOnRefreshListener(this::initData);
        stateLayout.setOnRetryClickListener(this);
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected boolean isRefreshable() {
        return false;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Ends a load: the refresh spinner and the loading state go away.
     */
    public void onLoadStart() {
        refreshLayout.setRefreshing(false);
        stateLayout.hideLoading();
    }

    /**
     * A new sequence number per request, so the server can vary what it returns.
     */
    public int getRequestParam() {
        return requestSeq++;
    }

    /**
     * A row's click or action; rows of a list that needs none are not clickable.
     */
    @Override
    public void onItemClick(ItemEvent event, Object item, int position) {
    }

    @Override
    public void onRetry() {
        initData();
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public StateLayout getStateLayout() {
        return stateLayout;
    }

    public View getContentView() {
        return getView();
    }

    public void setData(List<? extends ListItem> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
