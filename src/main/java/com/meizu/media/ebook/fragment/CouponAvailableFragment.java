/*
 * Shows the user's usable coupons in a paged list. A paginating HTTP loader fetches pages of 20
 * and merges each page into one accumulated value. It also records the last coupon's index in a
 * static field, which the next request sends. onDataLoaded hands that value to the adapter and
 * sets up an empty-state message when nothing usable came back. Letting the list come to rest on
 * its last row asks the loader for another page. Page start and stop statistics are reported only
 * while the fragment is both started and has its menu visible.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.ServerApi.FlymeCoupon;
import com.meizu.media.ebook.model.ServerApi.UserPurchased;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponAvailableFragment extends LoaderRecyclerViewFragment<FlymeCoupon.Value> {
    /**
     * Shared by every instance and by the static loader. onViewCreated resets it to 0, mergeValues
     * advances it to the index of the last coupon received, and each request sends it as the
     * "index" parameter.
     */
    private static long pageIndex = 0;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * The accumulated loader result. The adapter reads its codes list directly, so this is
     * replaced before notifyDataSetChanged is called.
     */
    private ServerApi.FlymeCoupon.Value couponData;
    private LayoutInflater inflater;
    private UserAvailableCouponLoader couponLoader;
    private UserAvailableCouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True while the empty view shows the no-available-coupon message. onEmptyViewClick ignores
     * taps during that time.
     */
    private boolean isEmptyShown;
    /**
     * Guards the stats calls so a page start is never reported twice without a stop in between,
     * and a stop is never reported twice without a start.
     */
    private boolean isPageStarted;
    /**
     * Mirrors onStart and onStop so that setMenuVisibility knows whether the fragment is currently
     * started.
     */
    private boolean fragmentStarted;

    @Override
    public void onDataLoaded(Loader<FlymeCoupon.Value> loader, FlymeCoupon.Value data) {
        setRecyclerViewShown(true, isResumed());
        couponData = data;
        adapter.notifyDataSetChanged();
        // A value counts as empty when the value, its list or its total is missing or zero. A
        // response with total 0 shows the empty message even if codes has entries.
        if (couponData == null || couponData.codes == null || couponData.total <= 0 || couponData.codes.isEmpty()) {
            EBEmptyView emptyView = (EBEmptyView) getEmptyView();
            emptyView.setMessage(getResources().getString(R.string.no_available_coupon), getResources().getColor(R.color.text_color_black_40));
            emptyView.setInfoPic(null);
            emptyView.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
            emptyView.showLine(false, getResources().getColor(R.color.text_color_black_40));
            isEmptyShown = true;
        } else {
            isEmptyShown = false;
        }
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting the shared index makes the first request start from 0 instead of continuing
        // after coupons loaded for an earlier view.
        pageIndex = 0;
        adapter = new UserAvailableCouponAdapter();
        setAdapter(adapter);
        isEmptyShown = false;
        MzRecyclerView views = getRecyclerView();
        EBookUtils.initActionBarHeight(getActivity());
        int topPadding = EBookUtils.getTitleWithStackedBarHeightFaked(getActivity());
        // Only the top padding changes, so the first row starts below the computed bar height. The
        // other paddings keep their values.
        views.setPadding(views.getPaddingLeft(), topPadding, views.getPaddingRight(), views.getPaddingBottom());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createHolder uses this inflater, so rows can only be created after this method has run.
        inflater = getLayoutInflater(savedInstanceState);
        MzRecyclerView recyclerView = getRecyclerView();
        recyclerView.setLongClickable(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // Fires only when scrolling has settled and the final adapter position is visible.
                // For example, with 20 rows loaded, lastItem must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem == adapter.getItemCount() - 1) {
                    // Skips the request while one is in flight, and also when the loader reports
                    // that there are no more pages.
                    if (!couponLoader.isFinished() && !couponLoader.isLoading()) {
                        couponLoader.loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onEmptyViewClick() {
        // While the no-coupon message is shown, the base click handling does not run.
        if (!isEmptyShown) {
            super.onEmptyViewClick();
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    public Loader<FlymeCoupon.Value> onCreateLoader(int id, Bundle args) {
        // Requests pages of 20 coupons through the user HTTP client of the host activity. The host
        // must be a BaseActivity, or the cast fails.
        couponLoader = new UserAvailableCouponLoader(getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                UserPurchased.METHOD,
                20);
        return couponLoader;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Uses the stored started flag because menu visibility can change while the fragment is
        // stopped. In that case tracking can only report a stop.
        trackPageVisibility(fragmentStarted, isMenuVisible());
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentStarted = true;
        trackPageVisibility(true, isMenuVisible());
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentStarted = false;
        trackPageVisibility(false, isMenuVisible());
    }

    /**
     * Reports a start on the transition into "started and menu visible" and a stop on the
     * transition out of it. Repeated calls in the same state do nothing.
     */
    private void trackPageVisibility(boolean isFragmentVisible, boolean isMenuVisible) {
        if (isFragmentVisible && isMenuVisible) {
            if (!isPageStarted) {
                isPageStarted = true;
                StatsUtils.pageStartUserAvailableCoupon();
            }
        } else {
            if (isPageStarted) {
                isPageStarted = false;
                StatsUtils.pageStopUserAvailableCoupon();
            }
        }
    }

    static class UserAvailableCouponLoader extends PaginateAsyncHttpLoader<HttpResult<FlymeCoupon.Value>, FlymeCoupon.Value> {

        public UserAvailableCouponLoader(Context context, AsyncHttpClient client, HttpMethod method, int pageSize) {
            super(context, client, method, pageSize);
        }

        @Override
        public FlymeCoupon.Value convertResponseToTarget(HttpResult<FlymeCoupon.Value> response) {
            return extractValue((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<FlymeCoupon.Value> response) {
            return extractCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<FlymeCoupon.Value> response) {
            return extractTotal((HttpResult) response);
        }

        @Override
        public FlymeCoupon.Value mergeData(FlymeCoupon.Value oldData, FlymeCoupon.Value newData) {
            return mergeValues(oldData, newData);
        }

        @Override
        public String getPaginateUrl(int page, int size) {
            // Every page uses the same URL. The page and size arguments are ignored here, and the
            // position travels as pageIndex in the params.
            return FlymeCoupon.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int page, int size) {
            // query_type is always 1. index is the index of the last coupon already received, or 0
            // on the first request, not a page number.
            params.put("query_type", 1);
            params.put("index", pageIndex);
            params.put("size", size);
        }

        public int extractTotal(HttpResult<FlymeCoupon.Value> data) {
            // Returns -1 when the response carries no value, which keeps it distinct from a real
            // total of 0.
            return data != null && data.value != null ? data.value.total : -1;
        }

        public int extractCount(HttpResult<FlymeCoupon.Value> data) {
            return data != null && data.value != null && data.value.codes != null ? data.value.codes.size() : 0;
        }

        /**
         * There are three cases. With no old data, it returns the new page. If the new page has no
         * list, it returns the old data unchanged. Otherwise it builds a fresh value with the old
         * codes followed by the new ones and the two totals summed. For example, 20 old codes
         * (total 20) plus 15 new ones (total 15) give 35 codes with total 35.
         */
        public FlymeCoupon.Value mergeValues(FlymeCoupon.Value data1, FlymeCoupon.Value data2) {
            FlymeCoupon.Value data = data2;
            if (data1 != null) {
                if (data2 != null && data2.codes != null) {
                    data = new FlymeCoupon.Value();
                    data.codes = new ArrayList<>(data1.codes.size() + data2.codes.size());
                    data.codes.addAll(data1.codes);
                    data.codes.addAll(data2.codes);
                    data.total = data1.total + data2.total;
                } else {
                    data = data1;
                }
            }
            // remember the index of the last coupon for the next page request
            if (data != null && data.codes != null && !data.codes.isEmpty()) {
                int count = data.codes.size();
                FlymeCoupon.CouponInfo item = data.codes.get(count - 1);
                if (item != null) {
                    pageIndex = item.index;
                }
            }
            return data;
        }

        public FlymeCoupon.Value extractValue(HttpResult<FlymeCoupon.Value> data) {
            return data != null ? data.value : null;
        }

    }


    /**
     * The constructor fills these fields through ButterKnife.inject, using the matching injector
     * class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.coupon_item_container)
        RelativeLayout mContainer;
        @InjectView(R.id.coupon_item_fee)
        TextView mCouponFee;
        @InjectView(R.id.coupon_item_discount)
        TextView mCouponDiscountTip;
        @InjectView(R.id.coupon_item_title)
        TextView mCouponTitle;
        @InjectView(R.id.coupon_item_time)
        TextView mCouponTime;
        @InjectView(R.id.coupon_item_scope)
        TextView mCouponScope;
        @InjectView(R.id.coupon_top_divider)
        View mTopDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(FlymeCoupon.CouponInfo couponCode, int position) {
            // Only the first row shows the top divider, so the list has a single divider above it.
            if (position == 0) {
                mTopDivider.setVisibility(View.VISIBLE);
            } else {
                mTopDivider.setVisibility(View.GONE);
            }
            // Fee type 1 is shown as the currency mark followed by reduce_cost as it is. Every
            // other type is shown as a discount with a different background.
            if (couponCode.coupon_fee_info.coupon_fee_type == 1) { //抵现
                mContainer.setBackgroundResource(R.drawable.ic_coupon_dixian_bg);
                mCouponDiscountTip.setText(R.string.mark_cny);
                mCouponFee.setText("" + couponCode.coupon_fee_info.reduce_cost);
            } else {//打折
                mContainer.setBackgroundResource(R.drawable.ic_coupon_discount_bg);
                mCouponDiscountTip.setText("折");
                // The discount is divided by 10 for display. For example, 80 gives "8", while 85
                // gives 8.5, which is formatted with one decimal as "8.5".
                if (couponCode.coupon_fee_info.discount % 10 == 0) {
                    int discount = couponCode.coupon_fee_info.discount / 10;
                    mCouponFee.setText("" + discount);
                } else {
                    float floatdiscount = couponCode.coupon_fee_info.discount * 1.0f / 10;
                    DecimalFormat df = new DecimalFormat("0.0");
                    mCouponFee.setText("" + df.format(floatdiscount));
                }
            }
            mCouponTitle.setText(couponCode.title);
            mCouponScope.setText(couponCode.description);
            // begin_time and end_time are passed to Date as milliseconds since the epoch and
            // formatted as yyyy/MM/dd. They are joined by a hyphen and followed by the
            // coupon_available_time string.
            String time = dateFormat.format(new Date(couponCode.begin_time)) + "-" + dateFormat.format(new Date(couponCode.end_time)) + getString(R.string.coupon_available_time);
            mCouponTime.setText(time);
        }

    }

    class UserAvailableCouponAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            bindHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.coupon_available_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindHolder(ViewHolder holder, int position) {
            // This assumes couponData and its list are present. That holds because positions are
            // only bound below getItemCount, which is 0 otherwise.
            holder.bind(couponData.codes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return couponData != null && couponData.codes != null ? couponData.codes.size() : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position returns false, so no row is ever reported as enabled.
            return false;
        }
    }
}
