/*
 * Lays out a channel's flow items on a RecyclerView, using HeaderRecyclerViewAdapter to map
 * adapter positions to basic item positions (getBasicItemPosition). mData is not assigned in this
 * class, and a null list counts as zero items. Each row binds through ItemHolder, which hides
 * empty text views, loads the image and tags the root view with the item's Go. The shared onClick
 * reads that tag back and opens the matching activity or posts an event. After recycle, the list
 * shows no basic items and clicks do nothing.
 */
package com.meizu.media.ebook.common.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.BaseFlowItem;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.Go;
import com.meizu.media.ebook.event.RollSmartRecommendEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;

/**
 * Grid adapter of the store's flow items (BaseFlowItem, one row each in mData). The item's viewType
 * picks the row layout; a grid book takes 2 of the 6 spans, an item with a width takes that many,
 * all else a whole row. Tapping an item follows its Go.
 */
public class FlowAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * These view types also select the layout in onCreateBasicItemViewHolder, where any unlisted
     * value falls back to the title layout.
     */
    public static final int TYPE_HEAD = 20481;
    public static final int TYPE_TITLE = 20482;
    public static final int TYPE_GRID = 20483;
    public static final int TYPE_LIST = 20484;
    public static final int TYPE_BANNER = 20485;
    public static final int TYPE_GRID_LINE = 20486;
    public static final int TYPE_DIGEST = 20487;
    public static final int TYPE_AD = 20488;
    /**
     * Spans in one grid row: a TYPE_GRID item takes 2, so three of them fill a row.
     */
    private static final int SPAN_COUNT = 6;

    /**
     * Null until assigned elsewhere, and null again after recycle; getBasicItemCount then reports
     * 0.
     */
    protected List<BaseFlowItem> mData;
    protected Channel mChannel;
    protected BaseActivity mActivity;

    public FlowAdapter(Channel channel, BaseActivity activity) {
        mChannel = channel;
        mActivity = activity;
    }

    /** Sets the span of each row when the list lays out on a grid. */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager has span sizes; with any other layout manager this call changes
        // nothing.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // The two lowest int types always span the whole row and are not looked up in
                    // mData. Any other position is converted to a basic index before the lookup.
                    if (type == Integer.MIN_VALUE || type == Integer.MIN_VALUE + 1) {
                        return SPAN_COUNT;
                    }
                    BaseFlowItem item = mData.get(getBasicItemPosition(position));
                    // An explicit width wins whatever the type: width 3 takes half of the 6 spans.
                    // Without one, a grid book takes 2 and any other item all 6.
                    if (item.width > 0) {
                        return item.width;
                    }
                    return item.viewType == TYPE_GRID ? 2 : SPAN_COUNT;
                }
            });
        }
    }

    /**
     * Drops the data and the activity. Afterwards getBasicItemCount returns 0 and onClick returns
     * before navigating.
     */
    public void recycle() {
        mData = null;
        mActivity = null;
    }

    @Override
    public int getBasicItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getBasicItemType(int position) {
        // The item's own viewType is the value handed back to onCreateBasicItemViewHolder.
        return mData.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_HEAD: layout = R.layout.flow_item_head; break;
            case TYPE_GRID: layout = R.layout.flow_item_grid; break;
            case TYPE_LIST: layout = R.layout.flow_item_list; break;
            case TYPE_BANNER: layout = R.layout.flow_item_banner; break;
            case TYPE_GRID_LINE: layout = R.layout.flow_item_grid_line; break;
            case TYPE_DIGEST: layout = R.layout.flow_item_digest; break;
            case TYPE_AD: layout = R.layout.flow_item_ad; break;
            // TYPE_TITLE and any type not listed above share the title layout.
            default: layout = R.layout.flow_item_title; break;
        }
        // Every layout uses the same holder; findViewById leaves a field null when its layout
        // lacks that id.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // Holders of other kinds are left untouched.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        BaseFlowItem item = mData.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        if (item.viewType == TYPE_AD) {
            itemHolder.bindAd(item);
        } else {
            itemHolder.bind(item);
        }
        // A grid line rebuilds its children on every bind. Removing the old ones first keeps a
        // recycled row from stacking the previous item's books. Each child gets width 0 and weight
        // 1, so three sub-items split the row into equal thirds.
        if (item.viewType == TYPE_GRID_LINE) {
            itemHolder.subItems.removeAllViews();
            if (item.subItems != null) {
                for (BaseFlowItem sub : item.subItems) {
                    View view = LayoutInflater.from(holder.itemView.getContext())
                            .inflate(R.layout.flow_item_grid, itemHolder.subItems, false);
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    new ItemHolder(view).bind(sub);
                    itemHolder.subItems.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set in ItemHolder.bind. The null checks also stop a click that arrives after
        // recycle.
        Go go = (Go) v.getTag();
        if (go == null || go.jmp == null || mActivity == null) {
            return;
        }
        ContextParam param = new ContextParam(ContextParam.EntryType.BOOK_STORE, 0);
        // Without a channel, the special-price and free-limit screens receive INVALID_CHANNEL_ID.
        int channel = mChannel == null ? Channel.INVALID_CHANNEL_ID : mChannel.getId();
        switch (go.jmp) {
            case BOOKDETAIL:
                // go.id must parse as a long for the detail, booklist, author and discount jumps;
                // a non-numeric id throws NumberFormatException here.
                mActivity.startBookDetailActivity(Long.parseLong(go.id), go.name, param, false);
                break;
            case BOOKLIST:
            case SUBJECT:
                mActivity.startBooklistActivity(Long.parseLong(go.id), go.name, go.bgColor, param);
                break;
            case SUBJECTHISTORY:
                mActivity.startSubjectHistoryActivity();
                break;
            case SPECIALS:
                mActivity.startSpecialPriceActivity(channel);
                break;
            case FREES:
                mActivity.startFreeLimitActivity(channel);
                break;
            case AUTHOR:
                mActivity.startAuthorDetailActivity(Long.parseLong(go.id), go.name, param, false);
                break;
            case DISCOUNT:
                mActivity.startDiscountActivity(Long.parseLong(go.id), go.name, go.bgColor, param, true, false);
                break;
            case URL:
                // For URL the target comes from go.attach, not go.id, and opens with any app that
                // handles ACTION_VIEW.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(go.attach)));
                break;
            case SMARTRECOMMEND:
                // This case does not navigate: it posts the id on the default EventBus, and its
                // subscribers decide what to do.
                EventBus.getDefault().post(new RollSmartRecommendEvent(go.id));
                break;
            default:
                break;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subTitle;
        final TextView summary;
        final TextView tag;
        final TextView price;
        final TextView origin;
        final TextView more;
        final ViewGroup subItems;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.flow_image);
            title = (TextView) itemView.findViewById(R.id.flow_title);
            subTitle = (TextView) itemView.findViewById(R.id.flow_sub_title);
            summary = (TextView) itemView.findViewById(R.id.flow_summary);
            tag = (TextView) itemView.findViewById(R.id.flow_tag);
            price = (TextView) itemView.findViewById(R.id.flow_price);
            origin = (TextView) itemView.findViewById(R.id.flow_origin);
            more = (TextView) itemView.findViewById(R.id.flow_more);
            subItems = (ViewGroup) itemView.findViewById(R.id.flow_sub_items);
        }

        void bind(BaseFlowItem item) {
            // setText hides a view whose text is null or empty, so a missing subtitle leaves no
            // blank gap.
            setText(title, item.title);
            setText(subTitle, item.subTitle);
            setText(summary, item.summary);
            setText(tag, item.tag);
            setText(price, item.price);
            setText(origin, item.origin);
            if (origin != null) {
                // OR-ing the strike-through flag keeps the view's other paint flags.
                origin.setPaintFlags(origin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (more != null) {
                // The label shows only when the item leads somewhere. It reads as "change" for
                // smart-recommend and "more" otherwise.
                more.setVisibility(item.go == null ? View.GONE : View.VISIBLE);
                more.setText(item.go != null && item.go.jmp == Go.JMP.SMARTRECOMMEND
                        ? R.string.flow_change : R.string.flow_more);
            }
            if (image != null) {
                // Clearing first stops a recycled view from showing the previous cover while the
                // new one loads, or when the item has no image at all.
                image.setImageDrawable(null);
                if (!TextUtils.isEmpty(item.image)) {
                    ImageLoader.getInstance().displayImage(item.image, image);
                }
            }
            itemView.setTag(item.go);
            // The listener is removed for items without a Go, so a recycled row does not stay
            // clickable.
            itemView.setOnClickListener(item.go == null ? null : FlowAdapter.this);
        }

        /** The ad slot shows the ad loaded for its content id; without one it stays empty. */
        void bindAd(BaseFlowItem item) {
            ViewGroup container = (ViewGroup) itemView;
            // The root view itself is the ad container, so any earlier ad view is removed before
            // the new one is added.
            container.removeAllViews();
            // The attachment is read as a map from content id to AdData. Any other object, or no
            // entry for contentId, leaves the slot empty.
            AdData adData = item.attachment instanceof Map ? ((Map<String, AdData>) item.attachment).get(item.contentId) : null;
            if (adData != null) {
                container.addView(new AdView(itemView.getContext(), adData));
            }
        }

        private void setText(TextView view, String text) {
            if (view != null) {
                view.setText(text);
                view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
