/*
 * Shows a paginated list of the user's coupons that can no longer be used, loading it page by page
 * from the coupon server URL. onCreateLoader builds the loader, and the loader's pages are joined
 * by mergeValues. onDataLoaded stores the merged value in coupons, which the adapter reads for its
 * row count and its rows, and shows a no-coupon message when nothing usable came back. A scroll
 * listener asks the loader for more when the list settles on its last row. onStart, onStop and
 * setMenuVisibility drive paired statistics start and stop events.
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

public class CouponUnavailableFragment extends LoaderRecyclerViewFragment<FlymeCoupon.Value>{
    private UserUnAvailableCouponLoader couponLoader;
    private UserUnAvailableCouponAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by every instance of this fragment and reachable from the static
     * loader. It holds the index field of the last coupon received, and each request sends it as
     * the starting point.
     */
    private static long pageIndex = 0;
    private FlymeCoupon.Value coupons;
    /**
     * True while the no-coupon message is on screen; onEmptyViewClick checks it.
     */
    private boolean emptyShown;
    /**
     * Formats the begin and end times of each row; Date reads the coupon times as milliseconds
     * since the epoch.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * statsPageStarted records that a start event was sent without its matching stop.
     * fragmentStarted mirrors onStart and onStop so that setMenuVisibility can pass the started
     * state.
     */
    private boolean statsPageStarted;
    private boolean fragmentStarted;
    @Override
    public void onDataLoaded(Loader<FlymeCoupon.Value> loader, FlymeCoupon.Value value) {
        // Reveals the list before the emptiness check, passing whether the fragment is resumed.
        setRecyclerViewShown(true,isResumed());
        coupons = value;
        adapter.notifyDataSetChanged();
        // A null value, a null list, a total of zero or below, or an empty list all count as
        // empty. The adapter is already notified, and getItemCount returns 0 in the null cases.
        if(coupons == null || coupons.codes == null || coupons.total <=0 || coupons.codes.isEmpty()) {
            EBEmptyView view = (EBEmptyView)getEmptyView();
            view.setMessage(getResources().getString(R.string.no_unavailable_coupon),getResources().getColor(R.color.text_color_black_40));
            view.setInfoPic(null);
            view.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
            view.showLine(false,getResources().getColor(R.color.text_color_black_40));
            emptyShown = true;
        }else {
            emptyShown = false;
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
        //重要，无论什么时候进入此界面都需要将index重置
        pageIndex = 0;
        // The adapter reads coupons directly, so it needs no data here. emptyShown is cleared
        // because a new view starts without the message.
        adapter = new UserUnAvailableCouponAdapter();
        setAdapter(adapter);
        emptyShown = false;
        MzRecyclerView recyclerView = (MzRecyclerView)getRecyclerView();
        EBookUtils.initActionBarHeight(getActivity());
        // initActionBarHeight runs first, and the returned height becomes the list's top padding
        // while the side and bottom padding are kept.
        int padding = EBookUtils.getTitleWithStackedBarHeightFaked(getActivity());
        recyclerView.setPadding(recyclerView.getPaddingLeft(),padding,recyclerView.getPaddingRight(),recyclerView.getPaddingBottom());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for createItemView, so rows cannot be created before this runs.
        inflater = getLayoutInflater(savedInstanceState);
        MzRecyclerView recyclerView = (MzRecyclerView)getRecyclerView();
        recyclerView.setLongClickable(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling has stopped, the last visible row is the
                // adapter's last row, and the loader is neither finished nor already loading. For
                // example, with 20 rows loaded, position 19 triggers it. layoutManager and
                // couponLoader come from onInitLayoutManager and onCreateLoader, so both must
                // exist before any scroll.
                final int count = layoutManager.findLastVisibleItemPosition();
                if(newState == RecyclerView.SCROLL_STATE_IDLE && count == adapter.getItemCount() - 1 && !couponLoader.isFinished() && !couponLoader.isLoading()) {
                    couponLoader.loadMore();
                }
            }
        });
    }

    @Override
    public void onEmptyViewClick() {
        // While the no-coupon message is shown, clicks on the empty view are swallowed; otherwise
        // the base class handles them.
        if(!emptyShown)
            super.onEmptyViewClick();
    }
    @Override
    public void setupActionBar(ActionBar actionBar) {
    }
    @Override
    public Loader<FlymeCoupon.Value> onCreateLoader(int id, Bundle args) {
        // Casts the host to BaseActivity to get its user HTTP client, and passes 20 as the
        // loader's pageSize.
        couponLoader = new UserUnAvailableCouponLoader(getActivity(),
                ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(),UserPurchased.METHOD,20);
        return couponLoader;
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // setMenuVisibility reports the current started state; onStart and onStop update it.
        updateStatsPage(fragmentStarted, isMenuVisible());
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentStarted = true;
        updateStatsPage(true, isMenuVisible());
    }
    @Override
    public void onStop() {
        super.onStop();
        fragmentStarted = false;
        updateStatsPage(false, isMenuVisible());
    }
    /**
     * Sends a start event when the fragment is both started and visible, and a stop event
     * otherwise. Each event is sent only when statsPageStarted changes, so repeated calls from the
     * three callers never send two starts or two stops in a row.
     */
    private void updateStatsPage(boolean resume, boolean visible) {
        if (resume && visible) {
            if (!statsPageStarted) {
                StatsUtils.pageStartUserUnAvailableCoupon();
                statsPageStarted = true;
            }
        } else {
            if (statsPageStarted) {
                StatsUtils.pageStopUserUnAvailableCoupon();
                statsPageStarted = false;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.coupon_item_container)
        RelativeLayout mContainer;

        @InjectView(R.id.coupon_item_fee)
        TextView mCouponFee;

        @InjectView(R.id.coupon_item_discount)
        TextView mCouponDiscountTip;

        @InjectView(R.id.coupon_item_title)
        TextView mCouponTitle;

        @InjectView(R.id.coupon_item_scope)
        TextView mCouponScope;

        @InjectView(R.id.coupon_item_time)
        TextView mCouponTime;

        @InjectView(R.id.coupon_top_divider)
        View mTopDivider;
        /**
         * The fields are filled by the injector during this constructor, before any bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
        public void bindCoupon(FlymeCoupon.CouponInfo couponInfo,int position) {
            // Only the first row shows the top divider. The else branch is needed because holders
            // are reused at other positions.
            if (position == 0) {
                mTopDivider.setVisibility(View.VISIBLE);
            } else {
                mTopDivider.setVisibility(View.GONE);
            }

            // Status 4 selects ic_coupon_used_bg; any other status selects
            // ic_coupon_unavailable_bg.
            if(couponInfo.status == 4) {
                mContainer.setBackgroundResource(R.drawable.ic_coupon_used_bg);
            }else {
                mContainer.setBackgroundResource(R.drawable.ic_coupon_unavailable_bg);
            }
            // Fee type 1 shows the currency mark and reduce_cost as it stands. Any other type
            // shows discount divided by ten, with the 折 mark.
            if (couponInfo.coupon_fee_info.coupon_fee_type == 1) {
                mCouponDiscountTip.setText(R.string.mark_cny);
                mCouponFee.setText(couponInfo.coupon_fee_info.reduce_cost + "");
            } else {
                mCouponDiscountTip.setText("折");
                // Multiples of ten drop the decimal, so a discount of 80 shows 8, while 85 becomes
                // 8.5 through the one-decimal format.
                if (couponInfo.coupon_fee_info.discount % 10 == 0) {
                    int td = couponInfo.coupon_fee_info.discount / 10;
                    mCouponFee.setText(td + "");
                } else {
                    float td = (float) couponInfo.coupon_fee_info.discount / 10;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    mCouponFee.setText(decimalFormat.format(td) + "");
                }

            }

            // All three text lines are given the text_color_black_30 colour again on every bind.
            mCouponTime.setTextColor(getResources().getColor(R.color.text_color_black_30));
            mCouponTitle.setTextColor(getResources().getColor(R.color.text_color_black_30));
            mCouponScope.setTextColor(getResources().getColor(R.color.text_color_black_30));

            mCouponTitle.setText(couponInfo.title);
            mCouponScope.setText(couponInfo.description);
            String begin = dateFormat.format(new Date(couponInfo.begin_time));
            String length = dateFormat.format(new Date(couponInfo.end_time));
            // Joins the formatted begin and end dates with a hyphen and appends the
            // coupon_available_time text.
            String time = begin + "-" + length + getString(R.string.coupon_available_time);
            mCouponTime.setText(time);
        }
    }
    class UserUnAvailableCouponAdapter extends RecyclerView.Adapter{
        private UserUnAvailableCouponAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns this fragment's ViewHolder.
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position reports itself as disabled.
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.coupon_available_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public void bindItem(ViewHolder holder, int position) {
            // Reads coupons at bind time, so it depends on position being below getItemCount.
            FlymeCoupon.CouponInfo couponInfo = coupons.codes.get(position);
            holder.bindCoupon(couponInfo, position);
        }

        @Override
        public int getItemCount() {
            // Zero until data arrives, which keeps binding away from a null list.
            return coupons != null && coupons.codes != null ? coupons.codes.size() : 0;
        }
    }

    /**
     * Static, so it reaches fragment state only through the static pageIndex.
     */
    static class UserUnAvailableCouponLoader extends PaginateAsyncHttpLoader<HttpResult<FlymeCoupon.Value>, FlymeCoupon.Value> {

        @Override
        public FlymeCoupon.Value convertResponseToTarget(HttpResult<FlymeCoupon.Value> response) {
            return readValue(response);
        }

        @Override
        public int getCount(HttpResult<FlymeCoupon.Value> value) {
            return readCodeCount(value);
        }

        @Override
        public int getTotal(HttpResult<FlymeCoupon.Value> value) {
            return readTotal(value);
        }

        @Override
        public FlymeCoupon.Value mergeData(FlymeCoupon.Value originalValue, FlymeCoupon.Value newValue) {
            return mergeValues(originalValue, newValue);
        }

        public UserUnAvailableCouponLoader(Context context, AsyncHttpClient client, HttpMethod requestMethod, int pageSize) {
            super(context, client, requestMethod, pageSize);
        }

        @Override
        public String getPaginateUrl(int offset, int page) {
            // Every page uses the same URL; paging is carried only in the parameters.
            return FlymeCoupon.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int page) {
            // index is the static pageIndex rather than offset, so the next request starts from
            // the last merged coupon's index. size takes the page argument.
            params.put("query_type", 0);
            params.put("index", pageIndex);
            params.put("size", page);
        }

        public FlymeCoupon.Value readValue(HttpResult<FlymeCoupon.Value> result) {
            if (result != null) {
                FlymeCoupon.Value value = result.value;
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        public int readTotal(HttpResult<FlymeCoupon.Value> result) {
            // -1 means no value came back, whereas readCodeCount returns 0 in that case.
            int total = -1;
            if (result != null) {
                FlymeCoupon.Value value = result.value;
                if (value != null) {
                    total = value.total;
                }
            }
            return total;
        }

        public int readCodeCount(HttpResult<FlymeCoupon.Value> result) {
            int count = 0;
            if (result != null) {
                FlymeCoupon.Value value = result.value;
                if (value != null && value.codes != null) {
                    count = value.codes.size();
                }
            }
            return count;
        }

        /**
         * With no earlier data, the new page is used as it stands. If the new page has codes, a
         * fresh value holds the old codes, then the new ones, and the sum of both totals; for
         * example, 20 and 5 codes give 25. A new page without codes keeps the old value.
         */
        public FlymeCoupon.Value mergeValues(FlymeCoupon.Value originalValue, FlymeCoupon.Value newValue) {
            FlymeCoupon.Value tempValue = newValue;
            if (originalValue != null) {
                if (newValue != null && newValue.codes != null) {
                    tempValue = new FlymeCoupon.Value();
                    tempValue.codes = new ArrayList<>(originalValue.codes.size() + newValue.codes.size());
                    tempValue.codes.addAll(originalValue.codes);
                    tempValue.codes.addAll(newValue.codes);
                    tempValue.total = originalValue.total + newValue.total;
                } else {
                    tempValue = originalValue;
                }
            }
            // pageIndex then becomes the index of the last coupon in the merged list, which the
            // next request sends. An empty list or a null last entry leaves it unchanged.
            if (tempValue != null && tempValue.codes != null ) {
                if (!tempValue.codes.isEmpty()) {
                    int mergeSize = tempValue.codes.size();
                    FlymeCoupon.CouponInfo value = tempValue.codes.get(mergeSize - 1);
                    if(value != null)
                    pageIndex = value.index;
                }
            }
            return tempValue;
        }

    }
}
