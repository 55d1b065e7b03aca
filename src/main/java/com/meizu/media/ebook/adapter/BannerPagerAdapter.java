/*
 * Turns home-page banner data into the pages of a looping banner pager. Each page shows either a
 * static image loaded through ImageLoader or an animated ActiveView when the banner carries
 * dynamic data. initData builds flowItems from the server value and may start loading one ad,
 * which insertAdItem later splices into the list. Pager positions are mapped to items modulo the
 * list size, and clicks are routed by the item's Go target to an activity screen, a URL or the ad.
 * Page callbacks blend the background gradient, report exposure stats, and start, pause or resume
 * the ActiveViews tracked in activeViews. recycle cancels the ad request, releases the animated
 * views and leaves flowItems null.
 */
package com.meizu.media.ebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdLabelLayout;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdRequest;
import com.meizu.advertise.api.AdResponse;
import com.meizu.compaign.Compaign;
import com.meizu.flyme.activeview.listener.OnEventListener;
import com.meizu.flyme.activeview.utils.ActiveViewHelper;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.flyme.palette.PrimaryColor;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.BaseFlowItem;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.Go;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBBannerView;
import com.meizu.media.ebook.widget.ShapedActiveView;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v4.view.BannerGradientBgUtil;
import flyme.support.v4.view.ViewPager;

import hugo.weaving.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener{

    /**
     * Items behind the pages: built by initData, possibly with one ad item inserted. It is null
     * before the first initData and after recycle, and getCount then returns 0.
     */
    private List<BaseFlowItem> flowItems;
    Context context;
    /**
     * Wraps notifyDataSetChanged; recycle removes it from the handler and then drops it.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    /**
     * Held weakly so the adapter does not keep the activity alive; onClick returns early once it
     * has been collected.
     */
    WeakReference<BaseActivity> activityRef;
    private ImageLoader imageLoader;
    private Handler handler;
    /**
     * Last value applied by initData; an equal value passed again is skipped without rebuilding
     * the pages.
     */
    ServerApi.HomePage.Value homePageValue;
    EBBannerView bannerView;
    /**
     * ActiveViews created in instantiateItem, held weakly. destroyItem does not remove entries;
     * only releaseActiveViews clears the list, and each loop skips entries whose view has been
     * collected.
     */
    private List<WeakReference<ActiveView>> activeViews;
    /**
     * Reset to false by initData and set to true at the end of onPageSelected, so the first
     * selection after new data is not reported unless setShouldReport(true) was called.
     */
    private boolean shouldReport;
    private int fromType;

    public BannerPagerAdapter(Context context, BaseActivity activity, EBBannerView bannerView,
                              int fromType) {
        this.context = context;
        activityRef = new WeakReference<BaseActivity>(activity);
        imageLoader = EBookUtils.initImageLoader(context);
        handler = new Handler();
        this.bannerView = bannerView;
        activeViews = new ArrayList<>();
        shouldReport = false;
        this.fromType = fromType;
        // Forwards the banner view's own pause and resume to the ActiveView animations; recycle
        // detaches this listener.
        this.bannerView.setStateListener(new EBBannerView.StateListener() {
                @Override
                public void pause() {
                    pauseActiveView();
                }

                @Override
                public void resume() {
                    resumeActiveView();
                }
        });
    }

    /**
     * Precondition: values must not be null, because values.banners is iterated once it differs
     * from the stored value.
     */
    public void initData(ServerApi.HomePage.Value values) {
        shouldReport = false;
        if (homePageValue == null || !homePageValue.equals(values)) {
            if (flowItems == null) {
                flowItems = new ArrayList<>();
            } else {
                flowItems.clear();
            }
            for (ServerApi.HomePage.Banner banner : values.banners) {
                BaseFlowItem item = new BaseFlowItem();
                item.index = banner.idx;
                item.image = banner.image;
                item.title = banner.name;
                if (!TextUtils.isEmpty(banner.dynamicData)) {
                    item.attachment = banner.dynamicData;
                }
                // By default the target id is the banner content and the name and color come from
                // the banner; the type cases below override these where needed.
                Go go = new Go();
                go.id = banner.content;
                go.name = banner.name;
                go.bgColor = banner.backgroundColor;
                switch (banner.type) {
                    case ServerApi.HomePage.Banner.TYPE_BOOK:
                        go.jmp = Go.JMP.BOOKDETAIL;
                        break;
                    case ServerApi.HomePage.Banner.TYPE_BOOKLIST:
                        go.jmp = Go.JMP.BOOKLIST;
                        break;
                    case ServerApi.HomePage.Banner.TYPE_AUTHOR:
                        go.jmp = Go.JMP.AUTHOR;
                        break;
                    // For a web banner the content is the link itself, so it moves to go.attach
                    // and the id is set to "-1".
                    case ServerApi.HomePage.Banner.TYPE_WEB_URL:
                        go.jmp = Go.JMP.URL;
                        go.attach = banner.content;
                        go.id = "-1";
                        break;
                    case ServerApi.HomePage.Banner.TYPE_DISCOUNT:
                        // Content such as "id=12&name=Sale&background_color=7" splits into three
                        // pairs, and each value is the text after the first '='. With any other
                        // pair count, go keeps the defaults, i.e. the whole content string as id.
                        String[] pairs = banner.content.split("&");
                        if (pairs.length == 3) {
                            for (int i = 0; i < 3; i++) {
                                String command = pairs[i];
                                String value;
                                if (command.startsWith("id=")) {
                                    value = command.substring(command.indexOf("=") + 1);
                                    go.id = value;
                                } else if (command.contains("name")) {
                                    value = command.substring(command.indexOf("=") + 1);
                                    go.name = value;
                                } else if (command.contains("background_color")) {
                                    value = command.substring(command.indexOf("=") + 1);
                                    go.bgColor = value;
                                }
                            }
                        }
                        go.jmp = Go.JMP.DISCOUNT;
                        break;
                    case ServerApi.HomePage.Banner.TYPE_AD:
                        go.jmp = Go.JMP.AD;
                        break;
                }
                item.go = go;
                flowItems.add(item);
            }
            // Only the first ad entry is used; the ad item joins the list later, once its data
            // arrives.
            if (values.bannerAds != null && values.bannerAds.size() > 0) {
                loadADView(values.bannerAds.get(0));
            }
            // Stored after the rebuild so that a later call with an equal value does nothing.
            homePageValue = values;
            notifyDataSetChanged();
        }
    }

    // 当只有一个就不需要滚动的，判断count等于1的情况
    @Override
    public int getCount() {
        if (flowItems == null) {
            return 0;
        }
        // With several items the count is 5040 and every position is reduced modulo the list size,
        // e.g. 3 items and position 4000 give item 1. A single item gives a count of 1.
        return flowItems.size() > 1 ? 5040 : flowItems.size();
    }

    public void setShouldReport(boolean shouldReport) {
        this.shouldReport = shouldReport;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on each
        // notifyDataSetChanged, so a rebuilt list or an inserted ad shows up at once.
        return POSITION_NONE;
    }

    /**
     * Tag that marks the ActiveView inside a page; its hashCode also serves as a keyed tag on the
     * page root.
     */
    String activeImageTag = "activeImage";

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // flowItems is non-empty here, because getCount is above 0 only when the list has items;
        // an empty list would divide by zero.
        int index = position % flowItems.size();
        BaseFlowItem item = flowItems.get(index);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.bookstore_banner_item, container, false);
        //保存Go
        rootView.setTag(item.go);
        rootView.setTag(R.id.position_id, index);
        rootView.setOnClickListener(this);

        //记录原始position作为id
        rootView.setId(position);
        // The raw pager position is used as the view id; setPrimaryItem refreshes it for the
        // current page.
        container.addView(rootView);

        final ShapedImageView imageView = (ShapedImageView) rootView.findViewById(R.id
                .banner_item_image);
        // Looks for an existing ActiveView in the freshly inflated layout; when none is found and
        // the item has dynamic data, a ShapedActiveView is created and added below.
        ActiveView activeView = (ActiveView) rootView.findViewWithTag(activeImageTag);
        rootView.setTag(activeImageTag.hashCode(), activeView);
        if (!TextUtils.isEmpty(item.image)) {
            if (item.attachment != null) {
                if (activeView == null) {
                    activeView = new ShapedActiveView(this.context);
                    activeView.setTag(activeImageTag);
                    // Stores the raw pager position on the ActiveView. startCurrentActiveView and
                    // resumeActiveView compare it with currentPosition, which is also a raw
                    // position.
                    activeView.setTag(R.id.banner_active_view, position);
                    ((FrameLayout) rootView).addView(activeView);
                    if (activeViews == null) {
                        activeViews = new ArrayList<>();
                    }
                    activeViews.add(new WeakReference<ActiveView>(activeView));
                }
                ActiveViewHelper.setBackgroundRoundCorner(activeView, 8.0F);
                imageView.setVisibility(View.GONE);
                // Only the page whose item matches the pager's current item starts its animation
                // on its own; the others wait for startCurrentActiveView.
                if (bannerView.getCurrentItem() % flowItems.size() == index) {
                    activeView.setAutoRunAnimation(true);
                } else {
                    activeView.setAutoRunAnimation(false);
                }
                activeView.setVisibility(View.VISIBLE);
                activeView.setDefaultImage(R.drawable.default_bg);
                activeView.updateResource((String) item.attachment);
                // Taps on the animated view are forwarded to the page root, so they go through
                // onClick exactly like taps on a static image.
                activeView.setOnEventListener(new OnEventListener() {
                    @Override
                    public boolean onClick(String clickAreaName, String urlString, String trackUrl) {
                        rootView.callOnClick();
                        return true;
                    }
                });
            } else if (!TextUtils.isEmpty(item.image)) {
                // Static image path: any ActiveView on this page is hidden and stopped, and a
                // placeholder is shown until the load completes.
                imageView.setVisibility(View.VISIBLE);
                if (activeView != null) {
                    activeView.setVisibility(View.GONE);
                    activeView.stopAnimation();
                }
                imageView.setImageResource(R.drawable.default_drawable);
                imageLoader.displayImage(item.image, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Within this class item.bgColor is set only here, as the decimal string
                        // of the color int taken from the bitmap. onPageScrolled parses it back
                        // with Integer.parseInt.
                        if (TextUtils.isEmpty(item.bgColor)) {
                            item.bgColor = String.valueOf(extractBgColor(bitmap));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        }

        AdLabelLayout label = (AdLabelLayout) rootView.findViewById(R.id.ad_tag);
        // The ad label and an exposure report apply only to the ad item once its data has loaded;
        // the exposure is reported every time that page is instantiated again.
        if (item.go != null && item.go.jmp == Go.JMP.AD && adData != null) {
            label.setVisibility(View.VISIBLE);
            label.bindData(adData);
            adData.onExposure();
        } else {
            label.setVisibility(View.GONE);
        }

        // R.id.banner_active_view is a key on the root holding the ActiveView, while on the
        // ActiveView the same key holds the raw position.
        rootView.setTag(R.id.banner_item_image, imageView);
        rootView.setTag(R.id.banner_active_view, activeView);
        return rootView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != null && object instanceof  View) {
            ((View)object).setId(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View) object;
            if (view.getTag(R.id.banner_item_image) != null) {
            }
            // Clearing the Go tag makes a stray click on a detached page return early in onClick.
            view.setTag(null);
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Blocks a second load while one is pending; every AdResponse callback resets it.
     */
    private boolean adLoading = false;
    /**
     * Id of the ad whose data is held in adData.
     */
    public String mAdID;

    //加载ad
    @DebugLog
    public void loadADView(final ServerApi.HomePage.BannerAD bannerAd) {
        if (adLoading) {
            return;
        }
        if (flowItems == null) {
            return;
        }
        // After initData rebuilds the list for the same ad, this path puts the cached ad back
        // without a new request.
        if (mAdID != null && mAdID.equals(bannerAd.adId)) {
            if (adData != null) {
                insertAdItem(bannerAd);
            }
            return;
        }
        for (BaseFlowItem item : flowItems) {
            if (item.go.jmp == Go.JMP.AD && TextUtils.equals(item.go.id, bannerAd.adId)) {
                return;
            }
        }
        adLoading = true;
        if (adRequest != null){
            adRequest.cancel();
        }
        adRequest = AdManager.getAdDataLoader().load(bannerAd.adId, new AdResponse() {
            @Override
            public void onSuccess(final AdData ad) {
                adData = ad;
                mAdID = bannerAd.adId;
                adLoading = false;
                insertAdItem(bannerAd);
                adRequest = null;
            }

            @Override
            public void onNoAd(long l) {
                adLoading = false;
            }

            @Override
            public void onFailure(String s) {
                adLoading = false;
            }
        });

    }

    private AdData adData;
    private AdRequest   adRequest;

    /**
     * Teardown: cancel the pending ad, free the animation resources, drop the posted runnable and
     * the banner listener, then null the list. After this getCount is 0 and the adapter holds no
     * items.
     */
    public void recycle(){
        if (adRequest != null){
            adRequest.cancel();
            adRequest = null;
        }
        //把ActiveView的绘图资源释放掉
        releaseActiveViews();
        handler.removeCallbacks(notifyRunnable);
        bannerView.setStateListener(null);
        stopActiveView();
        flowItems = null;
        adData = null;
        notifyRunnable = null;
    }
    /**
     * Raw pager position of the selected page, set in onPageSelected.
     */
    private int currentPosition;

    /**
     * At most one ad item is kept: the method returns as soon as the list already holds one. The
     * insert index counts the items whose index is at or below the ad's idx, e.g. item indexes 1,
     * 2, 3 and ad idx 2 give index 2, so the ad becomes the third item. adData must hold at least
     * one image.
     */
    private void insertAdItem(ServerApi.HomePage.BannerAD bannerAd) {
        if (flowItems == null || flowItems.size() == 0) {
            return;
        }
        int index = 0;
        for (BaseFlowItem item : flowItems) {
            if (item.go.jmp == Go.JMP.AD) {
                return;
            }
            if (item.index <= bannerAd.idx) {
                index += 1;
            }
        }
        if (index > flowItems.size()) {
            index = flowItems.size();
        }
        BaseFlowItem item = new BaseFlowItem();
        Go go = new Go();
        go.id = bannerAd.adId;
        go.jmp = Go.JMP.AD;
        item.go = go;
        item.image = (String) adData.getImage().get(0);
        flowItems.add(index, item);
        notifyDataSetChanged();
    }

    private int extractBgColor(Bitmap bm) {
        return new PrimaryColor().generate(bm);
    }

    @Override
    public void onClick(View v) {
        // Ignores views without a Go tag, such as pages already cleared by destroyItem.
        if (v.getTag() == null ||
                !(v.getTag() instanceof Go)) {
            return;
        }
        Go go = (Go) v.getTag();
        if (go.jmp == null) {
            return;
        }
        // The item index stored in instantiateItem is used both to look up the item and for the
        // click stats.
        int position = (int) v.getTag(R.id.position_id);
        BaseFlowItem item = flowItems.get(position);
        StatsUtils.clickHeaderBanner(position, go.id,
                item.attachment instanceof String, item.title, fromType);
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        switch (go.jmp) {
            case BOOKDETAIL: {
                activity.startBookDetailActivity(Long.parseLong(go.id), go.name,
                        new ContextParam(ContextParam.EntryType.BANNER, 0), false);
                break;
            }
            case BOOKLIST:
                activity.startBooklistActivity(Long.parseLong(go.id), go.name, go.bgColor,
                        new ContextParam(ContextParam.EntryType.BANNER, 0));
                break;
            case AUTHOR:
                activity.startAuthorDetailActivity(Long.parseLong(go.id), go.name,
                        new ContextParam(ContextParam.EntryType.BANNER, 0), true);
                break;
            case URL:
                // Compaign.handleUrl is tried first. Otherwise a "Compaign" scheme goes to
                // startCampaign and any other URI to an ACTION_VIEW intent. An exception from
                // parsing or starting the activity is logged instead of thrown.
                if (Compaign.handleUrl(activity, go.attach)) {
                    break;
                }
                try {
                    Uri uri = Uri.parse(go.attach);
                    if (uri == null) {
                        LogUtils.e("parse uri error");
                        break;
                    }
                    if ("Compaign".equals(uri.getScheme())) {
                        activity.startCampaign(uri);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils.e("startWithNetworkPermission uri error: " + e);
                }
                break;
            case DISCOUNT: {
                activity.startDiscountActivity(EBookUtils.parseLong(go.id),
                        go.name, go.bgColor, new ContextParam(ContextParam.EntryType.BANNER, 0),
                        true, false);
                break;
            }
            case AD:
                // Ad clicks are handed to the ad data, which handles the click itself.
                if (adData != null) {
                    adData.onClick();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //设置渐变背景色
        if (flowItems == null || flowItems.size() == 0) {
            position = 0;
        } else {
            position = position % flowItems.size();
        }
        if (bannerView == null || flowItems == null) {
            return;
        }
        View rootView;
        try {
            //获取BannerView的父布局，设置根布局全景的渐变背景色
            rootView = (View) bannerView.getParent().getParent().getParent().getParent();
        } catch (Exception e) {
            return;
        }
        View gradientView = rootView.findViewById(R.id.mz_banner_view_gradient_bg);
        // Blends from the current item's color to the next one's by positionOffset, e.g. 0.5 gives
        // the midpoint. Both colors must already be set, otherwise nothing changes.
        if (position < flowItems.size() - 1) {
            if (flowItems.get(position).bgColor != null
                    && flowItems.get(position + 1).bgColor != null) {
                BannerGradientBgUtil.setBannerGradientBgColor(gradientView,
                        Integer.parseInt(this.flowItems.get(position).bgColor),
                        Integer.parseInt(this.flowItems.get(position + 1).bgColor),
                        positionOffset);
            }
        } else if (position == flowItems.size() - 1) {
            if (flowItems.get(position).bgColor != null
                    && flowItems.get(0).bgColor != null) {
                BannerGradientBgUtil.setBannerGradientBgColor(gradientView,
                        Integer.parseInt(this.flowItems.get(position).bgColor),
                        Integer.parseInt(this.flowItems.get(0).bgColor),
                        positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the empty check so that the ActiveView matching always uses the latest
        // selected page.
        this.currentPosition = position;
        if (flowItems == null || flowItems.size() == 0) {
            return;
        }
        int pos = position;
        pos = pos % flowItems.size();
        if (shouldReport) {
            BaseFlowItem item = flowItems.get(pos);
            //上报统计
            StatsUtils.showHeaderBanner(pos, item.go.id,
                    item.attachment instanceof String, item.title, fromType);
        }
        shouldReport = true;
        // Starts the ActiveView tagged with this raw position and stops the others.
        startCurrentActiveView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle resumes the banner's auto-scroll and dragging pauses it. Any state other than idle,
        // including settling, pauses the animations.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            bannerView.setScrolling(false);
            bannerView.resume();
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            bannerView.pause();
            bannerView.setScrolling(true);
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            resumeActiveView();
        } else {
            pauseActiveView();
        }
    }

    /**
     * Stops each live view, cancels its work, frees its cache, then drops every reference. The
     * other ActiveView loops have nothing to act on afterwards.
     */
    void releaseActiveViews() {
        if (activeViews == null || activeViews.size() == 0) {
            return;
        }
        LogUtils.d("ActiveView: releaseActiveView all : " + currentPosition);
        for (WeakReference<ActiveView> activeView : activeViews) {
            ActiveView view = activeView.get();
            if (view != null) {
                view.stopAnimation();
                view.cancelDownload();
                view.cancelExtract();
                view.clearImageCache();
            }
            activeView.clear();
        }
        activeViews.clear();
    }

    void startCurrentActiveView() {
        if (activeViews == null || activeViews.size() == 0) {
            return;
        }
        for (WeakReference<ActiveView> activeView : activeViews) {
            ActiveView view = activeView.get();
            if (view != null) {
                // The cast assumes every tracked view carries the integer position tag set in
                // instantiateItem.
                if ((int) view.getTag(R.id.banner_active_view) == currentPosition) {
                    view.startAnimation();
                    LogUtils.d("ActiveView: startActiveView : " + currentPosition);
                } else {
                    view.stopAnimation();
                }
            }
        }
    }

    public void resumeActiveView() {
        if (activeViews == null || activeViews.size() == 0) {
            return;
        }
        for (WeakReference<ActiveView> activeView : activeViews) {
            ActiveView view = activeView.get();
            if (view != null) {
                if ((int) view.getTag(R.id.banner_active_view) == currentPosition) {
                    view.resumeAnimation();
                    LogUtils.d("ActiveView: resumeAnimation : " + currentPosition);
                }
            }
        }
    }

    /**
     * Pauses every live view regardless of position; resumeActiveView later restarts only the
     * current one.
     */
    public void pauseActiveView() {
        if (activeViews == null || activeViews.size() == 0) {
            return;
        }
        LogUtils.d("ActiveView: pauseAnimation all "  + currentPosition);
        for (WeakReference<ActiveView> activeView : activeViews) {
            ActiveView view = activeView.get();
            if (view != null) {
                view.pauseAnimation();
            }
        }
    }

    /**
     * Cancels the running tasks of each live ActiveView without removing it from the list.
     */
    public void stopActiveView() {
        if (activeViews == null || activeViews.size() == 0) {
            return;
        }
        LogUtils.d("ActiveView: pauseAnimation all "  + currentPosition);
        for (WeakReference<ActiveView> activeView : activeViews) {
            ActiveView view = activeView.get();
            if (view != null) {
                view.cancelAllRunningTasks();
            }
        }
    }
}
