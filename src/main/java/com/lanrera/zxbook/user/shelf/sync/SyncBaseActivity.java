/*
 * Shared base for the two sync list screens. It binds the common title bar, description, summary,
 * list and state views, and plugs one ItemAdapter into a vertical RecyclerView. Subclasses supply
 * the click listener and the data loading, and each registers its row holder before calling
 * initViews.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;

public abstract class SyncBaseActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected CommonTitleView titleView;
    protected TextView descView;
    protected TextView summaryView;
    StateLayout stateLayout;
    ItemAdapter adapter;
    TextView downloadButton;
    /**
     * The activity's own list of rows; subclasses keep it and the adapter in step themselves.
     */
    ArrayList<ListItem> items = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = findViewById(R.id.top_bar);
        descView = findViewById(R.id.tv_desc);
        summaryView = findViewById(R.id.tv_summary);
        recyclerView = findViewById(android.R.id.list);
        stateLayout = findViewById(R.id.state_layout);
        // Retry first switches the state layout back to content, then asks the subclass to load
        // again.
        stateLayout.setOnRetryClickListener(() -> {
            stateLayout.showContent();
            loadData();
        });
        initTitleBar();
        descView.setText(getResources().getString(R.string.zx_sync_desc));
        adapter = createAdapter();
        // The listener comes from the subclass, so the same adapter reacts differently on each
        // screen.
        adapter.setItemClickListener(createItemListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    protected abstract ItemClickListener createItemListener();

    protected void initTitleBar() {
        titleView.setBackListener(v -> {
            onBackPressed();
        });
    }

    ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    protected abstract void loadData();
}
