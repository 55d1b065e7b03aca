package com.lanrera.zxbook.book.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.widget.LinearGradientView;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.List;

import butterknife.BindView;

/**
 * One page of the 精选 tab: the modules of the page HomePageFragment cached under its title. Its
 * scroll progress blends the header (through ScrollAlphaManager) while it is the page shown.
 */
public class HomePageChildFragment extends BaseListFragment {
    private static final String CACHE_PREFIX = "home_page_";
    @BindView(R.id.lg_back_ground)
    LinearGradientView mLinearGradientView;
    private HomePageBean page;
    private int scrolled;
    private float scrollAlpha;

    public static Bundle createArguments(HomePageBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("title", bean.title);
        bundle.putBoolean("sign_info", bean.hasSignToday);
        return bundle;
    }

    /** Keeps the answer of the home page service (data, JSON) for the page titled title. */
    public static void saveCache(String title, String data) {
        PreferenceUtil.putString(CACHE_PREFIX + title, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_home_page_child;
    }

    @Override
    public void initViews(View view) {
        BookItemFactory.registerHolders();
        super.initViews(view);
        final int range = ScreenUtil.dp2px(view.getContext(), 150);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled += dy;
                scrollAlpha = Math.min(1f, Math.max(0f, scrolled / (float) range));
                mLinearGradientView.setAlpha(1 - scrollAlpha);
                if (getUserVisibleHint()) {
                    ScrollAlphaManager.getInstance().notifyScrollAlpha(scrollAlpha);
                }
            }
        });
    }

    @Override
    public void initData() {
        String title = getArguments().getString("title");
        List<HomePageBean> pages = JsonUtil.fromJson(PreferenceUtil.getString(CACHE_PREFIX + title),
                new TypeToken<List<HomePageBean>>() { }.getType());
        for (HomePageBean bean : pages) {
            if (title.equals(bean.title)) {
                page = bean;
            }
        }
        if (page == null) {
            stateLayout.showEmpty();
            return;
        }
        updateSignState(getArguments().getBoolean("sign_info"));
        setData(BookItemFactory.createItems(page, "featured"));
        stateLayout.showContent();
    }

    public float getScrollAlpha() {
        return scrollAlpha;
    }

    public void updateSignState(boolean signedToday) {
        page.hasSignToday = signedToday;
    }
}
