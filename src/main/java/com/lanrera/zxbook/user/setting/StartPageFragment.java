/*
 * Screen for choosing the default start page from three fixed options. The chosen option's index
 * is stored in the "default_start_page" int preference, and loadOptions rebuilds the rows from
 * that value. A click therefore saves the position, logs a click event and reloads, which moves
 * the selection mark.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认启动页界面
 *
 */
public class StartPageFragment extends BaseFragment {

    @BindView(R.id.listview)
    RecyclerView mListview;
    private ItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_default_start_page;
    }

    @Override
    public void initViews(View view){
        ViewHolderRegistry.getInstance().register(StartPageItem.class, R.layout.zx_item_default_start_page, StartPageViewHolder.class);
        StatTracker2.trackPage("default_start_page");
    }

    @Override
    public void initData() {
        adapter = new ItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object item, int position) {
                Map<String, String> aExtra =new HashMap<>();
                aExtra.put("position",String.valueOf(position));
                StatTracker2.trackClick("start_page_choice_click","default_start_page", aExtra);
                // The row position is stored as the choice, so the row order in loadOptions must
                // stay 0, 1, 2 to match.
                PreferenceUtil.putInt("default_start_page", position);
                loadOptions();
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadOptions();
    }

    private void loadOptions(){
        int startPage = PreferenceUtil.getInt("default_start_page");
        // A stored -1 becomes 1 and marks only the second row; values outside -1 to 2 mark no row.
        if(startPage == -1){
            startPage = 1; // 默认为首次启动进入精选
        }
        List<ListItem> items = new ArrayList<>();
        items.add(new StartPageItem("默认进入书架", startPage == 0));
        items.add(new StartPageItem("首次启动进入精选", startPage == 1));
        items.add(new StartPageItem("默认进入精选", startPage == 2));
        // Clearing first makes the reload replace the three rows rather than add three more.
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public static void start(Context context, String title){
        // Starts TitleActivity with the given title and the "default_start_page" type as extras.
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "default_start_page");
        context.startActivity(intent);
    }
}
