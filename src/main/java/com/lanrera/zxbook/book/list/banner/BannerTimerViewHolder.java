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
 * Hosts the pager of timer banners. Child holders are kept in itemHolders in page order, one per
 * page; a duplicated page's holder shows the item of its index in item.items.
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
            // Duplicates 2 to 4 and 3 to 6 in a copy, so item.items keeps the original count that
            // is passed to setViews on every bind.
            List<BannerTimerItem> list = new ArrayList<>(item.items);
            if (listSize == 2 || listSize == 3) {
                // 2个或者3个的banner复制为4个或者6个
                list.addAll(item.items);
            }
            int size = list.size();
            List<View> viewList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                viewList.add(createItemView(list.get(i), i));
            }
            bannerView.setViews(viewList, listSize);
        } else {
            // 数据没变化的话就更新item部分数据
            for (int i = 0; i < itemHolders.size(); i++) {
                BannerTimerItemViewHolder holder = itemHolders.get(i);
                // One holder was created per page, in order; a duplicated page shows the item of
                // its index in item.items.
                holder.onBind(item.items.get(i % item.items.size()), i);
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
        // BannerView passes the position modulo the real count, so it indexes item.items and
        // both copies of a duplicated page report to one statistics object.
        data.items.get(position).statistics.reportExposure();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
