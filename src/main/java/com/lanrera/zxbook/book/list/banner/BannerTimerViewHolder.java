package com.lanrera.zxbook.book.list.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the pager of timer banners. Child holders are kept in itemHolders in the same order as
 * item.items.
 */
public class BannerTimerViewHolder extends BaseViewHolder<BannerTimerData> implements ViewPager.OnPageChangeListener {
    private BannerView bannerView;
    private List<BannerTimerItemViewHolder> itemHolders = new ArrayList<>();
    private BannerTimerData data;

    public BannerTimerViewHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView;
    }

    @Override
    public void bind(BannerTimerData item, int position) {
        Logger.d("BannerTimerViewHolder", "onBind() called with: item = [" + item + "], position = [" + position + "]");
        // Exposure is reported on every bind, including rebinds of the same data.
        item.controller.reportExposure();
        // 数据变化时，需要重新初始化
        if (data != item) {
            itemHolders.clear();
            data = item;
            int listSize = item.items.size();
            // Duplicates 2 to 4 and 3 to 6 by modifying item.items in place. listSize still holds
            // the original count passed to setViews.
            if (listSize == 2 || listSize == 3) {
                // 2个或者3个的banner复制为4个或者6个
                List<BannerTimerItem> list = new ArrayList<>(item.items);
                item.items.addAll(list);
            }
            int size = item.items.size();
            List<View> viewList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                viewList.add(createItemView(item.items.get(i), i));
            }
            bannerView.setViews(viewList, listSize);
        } else {
            // 数据没变化的话就更新item部分数据
            for (int i = 0; i < itemHolders.size(); i++) {
                BannerTimerItemViewHolder holder = itemHolders.get(i);
                // Indices line up because one holder was created per entry of item.items, in
                // order.
                holder.onBind(item.items.get(i), i);
            }
        }
        bannerView.start();
        bannerView.setOnPageChangeListener(this);

        if (getItemClickListener() != null) {
            // The scroll hook is set only when the listener also implements BannerScroller.
            if (getItemClickListener() instanceof BannerScroller) {
                BannerScroller scroller = (BannerScroller) getItemClickListener();
                bannerView.setIBannerScroll(scroller);
            }
        }
    }

    private View createItemView(BannerTimerItem item, int position) {
        View itemView = LayoutInflater.from(bannerView.getContext()).inflate(R.layout.zx_book_list_banner_timer_item, bannerView, false);
        BannerTimerItemViewHolder holder = new BannerTimerItemViewHolder(itemView);
        holder.onBind(item, position);
        itemHolders.add(holder);
        return itemView;
    }

    @Override
    public void recycle() {
        super.recycle();
        Logger.d("BannerTimerViewHolder", "onViewRecycled() called");
        bannerView.stop();
        for (BannerTimerItemViewHolder holder : itemHolders) {
            holder.onViewRecycled();
        }
        // Cleared so page changes after recycling report nothing.
        bannerView.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position indexes the expanded list. Duplicated pages share the same item objects, so
        // both copies report to one statistics object.
        data.items.get(position).statistics.reportExposure();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
