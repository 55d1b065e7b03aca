/*
 * Shows a scrolling list of limited-time free book groups, wish-list groups and banners.
 * FreeLimitLoader loads them once and onDataLoaded hands them to FreeLimitAdapter. The adapter
 * maps each group's type and template to one of the VIEW_TYPE constants and picks a holder
 * subclass for that type. Each holder spreads its group's books over a fixed set of BookItemView
 * slots. Countdown labels are computed from serverTimeOffset, which the first bound group fixes,
 * and refreshTask redraws them every second between onResume and onPause. Wishes are recorded in
 * wantedBooks when tapped, sent to the server in the background, rolled back on failure and saved
 * to shared preferences when the view is destroyed.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.HttpResult;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import flyme.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdater;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限免
 */
public class FreeLimitFragment2 extends LoaderRecyclerViewFragment<List<ServerApi.FreeLimitList.FreeLimit>> {

    /**
     * View type codes returned by getBasicItemType and switched on in createItemViewHolder; the
     * value 0 is not declared here and falls through to the list layout.
     */
    public static final int VIEW_TYPE_GRID = 0x01;
    public static final int VIEW_TYPE_LIST = 0x02;
    public static final int VIEW_TYPE_WISH = 0x04;
    public static final int VIEW_TYPE_ROW = 0x05;
    private static final int VIEW_TYPE_BANNER = 0x03;

    /**
     * The layout manager is kept so refreshTask can find the range of visible rows.
     */
    FreeLimitAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * 服务器时间和本地时间的差
     */
    long serverTimeOffset = 0;

    /**
     * 许愿专题的 id
     */
    long subjectId = 0L;

    /**
     * Opened lazily by isBookWanted or saveWantedBooks; once it is non-null, isBookWanted no
     * longer reloads wantedBooks from disk.
     */
    private SharedPreferences prefs;
    /**
     * 记录已经许愿了的书籍
     */
    Map<String, Long> wantedBooks = new HashMap<>();

    /**
     * Page statistics are bracketed by onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartFrees();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopFrees();
    }


    /**
     * Stops the countdown loop; removeCallbacks drops every pending post of refreshTask, so a
     * paused page does no timer work.
     */
    @Override
    public void onPause() {
        super.onPause();
        getHandler().removeCallbacks(refreshTask);
    }

    /**
     * Rebinding on resume refreshes wish buttons and countdowns that may have gone stale while the
     * page was hidden, and the one-second post restarts refreshTask.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        getHandler().postDelayed(refreshTask,1000);
    }

    /**
     * Rewrites only the countdown text of on-screen rows instead of rebinding the whole adapter,
     * then reposts itself one second later, giving a loop that runs until onPause removes it.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (layoutManager != null && getRecyclerView() != null){
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                for (int i = firstVisibleItem; i <= lastVisibleItem ; i++) {
                    FreeLimitViewHolder vh =
                            (FreeLimitViewHolder) getRecyclerView().findViewHolderForAdapterPosition(i);
                    // Only holders whose remainTime carries a group tag are updated;
                    // updateRemainTime never sets that tag for wish groups, so wish rows are
                    // skipped. findViewHolderForAdapterPosition can return null for positions not
                    // yet laid out.
                    if (vh != null && vh.remainTime.getTag() != null) {
                        vh.updateRemainTime((ServerApi.FreeLimitList.FreeLimit) vh.remainTime.getTag());
                    }
                }
            }
            // Reposts even when the list or layout manager is missing, so the loop keeps ticking
            // until it is removed.
            getHandler().postDelayed(refreshTask, 1000);
        }
    };

    /**
     * Top padding equal to the title height, with clipToPadding off, lets the first row start
     * below the title bar while content still scrolls underneath it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FreeLimitAdapter(getApplicationContext());
        setAdapter(adapter);
        int height = EBookUtils.getTitleHeight(getActivity());
        getRecyclerView().setClipToPadding(false);
        getRecyclerView().setPadding(0, height, 0, 0);
        if (getRecyclerView() instanceof EBRecyclerView){             // 数据加载完成前不显示空视图
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(false);
        }
    }

    /**
     * Picks a no-network or a no-free-books style for the empty view from the current network
     * state, so an empty result shows the right message. The list is then replaced wholesale with
     * data, which may be null when the loader found no groups.
     */
    @Override
    public void onDataLoaded(final Loader<List<ServerApi.FreeLimitList.FreeLimit>> loader,
                             final List<ServerApi.FreeLimitList.FreeLimit> data) {

        if (getRecyclerView() instanceof EBRecyclerView){
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(true);
        }

        if(((BaseActivity) getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE){
            ((EBEmptyView) getEmptyView()).showEBookStyle();
            ((TextView)getEmptyView().findViewById(R.id.subtitle)).setTextColor(getResources().getColor(R.color.black_20_op));
            ((TextView)getEmptyView().findViewById(R.id.subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_body));
        }else {
            ((EBEmptyView) getEmptyView()).showNormalStyle();
            ((EBEmptyView) getEmptyView()).setTitle(getResources().getString(R.string.no_freebooks));
            ((TextView)getEmptyView().findViewById(R.id.subtitle)).setTextColor(getResources().getColor(R.color.black_10_op));
            ((TextView)getEmptyView().findViewById(R.id.subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_subhead));
        }

        // A null data list gives the adapter a basic item count of 0.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();

    }

    /**
     * The created manager is stored in layoutManager for refreshTask.
     */
    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext());
        return layoutManager;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(R.string.frees_title);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_toolbar)));
    }


    /**
     * Answers from the in-memory wantedBooks map, keyed by book id as a string. The first call
     * also loads the preferences: if the stored subject id equals subjectId, every Long entry is
     * copied into the map; otherwise the stored wishes belong to another subject and the file is
     * cleared. subjectId must be set before the first call, which bind does for wish groups before
     * binding their books.
     */
    private boolean isBookWanted(ServerApi.Book book) {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("wanted_books", Context.MODE_PRIVATE);
            if (prefs.getLong("wanted_books_subject_id", -1) == subjectId) {
                wantedBooks.clear();

                // The stored subject id is itself a Long and is copied too, under its own key,
                // which no book id string can match.
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    if (entry.getValue() instanceof Long) {
                        wantedBooks.put(entry.getKey(), (Long) entry.getValue());
                    }
                }
            } else {
                // A missing subject id reads as -1, so a first run also lands here and clears an
                // empty file.
                prefs.edit().clear().commit();
            }
        }

        return wantedBooks.containsKey(String.valueOf(book.id));
    }

    /**
     * Rewrites the whole preference file from wantedBooks and tags it with subjectId, so the next
     * isBookWanted call accepts it only for the same subject. Nothing is written when no subject
     * is known or the map is empty, which leaves any earlier file untouched. Each stored value is
     * the end of the wish window, saved when the wish was made.
     */
    private void saveWantedBooks() {
        if (subjectId != 0L && wantedBooks.size() != 0) {
            if (prefs == null) {
                prefs = getActivity().getSharedPreferences("wanted_books", Context.MODE_PRIVATE);
            }

            // Clearing first drops entries that were removed from the map, such as wishes rolled
            // back after a failed request.
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();

            for (Map.Entry<String, Long> entry : wantedBooks.entrySet()) {
                edit.putLong(entry.getKey(), entry.getValue());
            }

            edit.putLong("wanted_books_subject_id", subjectId);
            edit.commit();
        }
    }

    /**
     * Wishes are saved only here, so they survive leaving the page but not a process death before
     * the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveWantedBooks();
    }

    /**
     * Estimated current server time in seconds. serverTimeOffset holds local elapsed seconds minus
     * server_time at the first bind. Example: elapsedRealtime 5,000,000 ms and server_time 100,000
     * give an offset of -95,000; ten seconds later this returns 5,010 + 95,000 = 100,010.
     * elapsedRealtime does not jump when the wall clock is changed.
     */
    final long getElapsedSeconds() {
        return SystemClock.elapsedRealtime() / 1000 - serverTimeOffset;
    }


    /**
     * Supplies the basic items of the header adapter from the group list set by setItems. Item
     * views are built by createItemViewHolder and filled by FreeLimitViewHolder.bind.
     */
    class FreeLimitAdapter<HVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder>
            extends HeaderRecyclerViewAdater {
        Context context;
        List<ServerApi.FreeLimitList.FreeLimit> items;

        public FreeLimitAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isBasicItemEnabled(int position) {
            return false;
        }

        /**
         * Chooses the layout and holder for each view type. Each holder subclass names the slot
         * views its layout provides, so a layout and its holder must change together.
         */
        public FreeLimitViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            FreeLimitViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_GRID: {
                    View itemView = mInflater.inflate(R.layout.x_free_book_item_grid, parent, false);
                    holder = new GridItemView(itemView);
                    break;
                }
                case VIEW_TYPE_LIST: {
                    View itemView = mInflater.inflate(R.layout.x_free_book_item_list, parent, false);
                    holder = new ListItemView(itemView);
                    break;
                }
                case VIEW_TYPE_WISH: {
                    View itemView = mInflater.inflate(R.layout.x_free_book_item_wish, parent, false);
                    holder = new WantedItemView(itemView);
                    break;
                }
                case VIEW_TYPE_ROW: {
                    View itemView = mInflater.inflate(R.layout.x_free_book_item_row, parent, false);
                    holder = new RowItemView(itemView);
                    break;
                }
                case VIEW_TYPE_BANNER: {
                    View itemView = mInflater.inflate(R.layout.x_free_recommend, parent, false);
                    holder = new BannerItemView(itemView);
                    break;
                }
                // Type 0, which getBasicItemType returns for null items, unknown group types and
                // unrecognised templates, is drawn with the list layout.
                default: {
                    View itemView = mInflater.inflate(R.layout.x_free_book_item_list, parent, false);
                    holder = new ListItemView(itemView);
                    break;
                }

            }

            return holder;
        }

        /**
         * The position is passed on so bind can hide the divider above the first row.
         */
        public void bindViewHolder(FreeLimitViewHolder holder, int position) {
            holder.bind(getItem(position), position);
        }


        @Override
        public int getBasicItemCount() {
            return items == null ? 0 : items.size();
        }


        /**
         * Wish groups map by type alone; free groups map by their template string. Example: a
         * TYPE_FREE group with template "ROW" yields VIEW_TYPE_ROW (5).
         */
        @Override
        public int getBasicItemType(int position) {
            // Stays 0 if the item is null or nothing below matches.
            int viewType = 0;

            ServerApi.FreeLimitList.FreeLimit freeLimit = getItem(position);

            if (freeLimit != null) {
                switch (freeLimit.type) {
                    case ServerApi.FreeLimitList.TYPE_WANTED:
                        viewType = VIEW_TYPE_WISH;
                        break;
                    case ServerApi.FreeLimitList.TYPE_FREE:
                        // The template comparison is case-sensitive.
                        if (freeLimit.template.equals("LIST")) {
                            viewType = VIEW_TYPE_LIST;
                        } else if (freeLimit.template.equals("BANNER")) {
                            viewType = VIEW_TYPE_BANNER;
                        }else if (freeLimit.template.equals("ROW")) {
                            viewType = VIEW_TYPE_ROW;
                        } else if (freeLimit.template.equals("GRID")) {
                            viewType = VIEW_TYPE_GRID;
                        }
                        break;
                    default:
                        viewType = 0;
                        break;
                }
            }

            return viewType;
        }

        /**
         * Returns null when no items are set; bind and getBasicItemType both treat a null group as
         * nothing to show.
         */
        private ServerApi.FreeLimitList.FreeLimit getItem(int position) {
            return items != null && items.size() >= position ? items.get(position) : null;
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FreeLimitViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Only stores the reference; callers must call notifyDataSetChanged afterwards, as
         * onDataLoaded does.
         */
        public void setItems(List<ServerApi.FreeLimitList.FreeLimit> items) {
            this.items = items;
        }
    }


    /**
     * Base holder for one group row. It holds the header views (title, subtitle, countdown,
     * optional see-more link and divider) and a list of BookItemView slots built from the
     * subclass's views. Subclasses must call bindItemViews in their constructor after their own
     * views are injected, because bind iterates bookItemViews.
     */
    abstract class FreeLimitViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.divider)
        View divider;
        @InjectView(R.id.limit_title)
        TextView title;
        @InjectView(R.id.sub_title)
        TextView subTitle;
        @InjectView(R.id.remain_time)
        TextView remainTime;

        @Optional
        @InjectView(R.id.see_more)
        TextView seeMore;
        @Optional
        @InjectView(R.id.footer_divider)
        View footerDivider;
        @Optional
        @InjectView(R.id.container)
        RecyclerView container;

        /**
         * Slot order follows getItemViews, and a slot's index selects the book with the same index
         * in the group.
         */
        private List<BookItemView> bookItemViews;

        public FreeLimitViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        /**
         * Wraps each view in a BookItemView, which also attaches the click listeners; a null list
         * gives no slots, so the row shows only its header.
         */
        protected void bindItemViews() {
            bookItemViews = new ArrayList<>();
            List<View> views = getItemViews();
            if (views != null) {
                for (View v : views) {
                    BookItemView bookItemView = new BookItemView(v);
                    bookItemViews.add(bookItemView);
                }
            }
        }

        protected abstract List<View> getItemViews();

        /**
         * The link's tag is the group set in bind; it opens the full list for that subject,
         * passing the group's window and the shared time offset.
         */
        @Optional
        @OnClick(R.id.see_more)
        void onSeeMoreClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ServerApi.FreeLimitList.FreeLimit) {
                ServerApi.FreeLimitList.FreeLimit freeLimit = (ServerApi.FreeLimitList.FreeLimit) v.getTag();
                ((BaseActivity) getActivity()).startFreeBooksActivity
                        (freeLimit.subject_id, freeLimit.title, serverTimeOffset, freeLimit.time_begin, freeLimit.time_end);
            }
        }

        /**
         * Fills the header, then walks the slots by index: wish rows bind wish_books, banner rows
         * show the group's own image and subtitle in the single slot, and other rows bind
         * limit_books. Slots beyond the number of books are hidden with GONE; a grid group with
         * four limit_books shows slots 0 to 3 and hides 4 and 5. A null item leaves the recycled
         * holder as it was.
         */
        public void bind(ServerApi.FreeLimitList.FreeLimit item, int position) {
            if (item != null) {
                title.setText(item.title);
                if (seeMore != null) {
                    seeMore.setTag(item);

                    // footerDivider is toggled together with seeMore, so a layout that has
                    // see_more also needs footer_divider.
                    if (item.has_more) {
                        seeMore.setVisibility(View.VISIBLE);
                        footerDivider.setVisibility(View.VISIBLE);
                    } else {
                        footerDivider.setVisibility(View.GONE);
                        seeMore.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(item.sub_title)) {
                    subTitle.setVisibility(View.GONE);
                } else {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(item.sub_title);
                }

                updateRemainTime(item);

                // The first row has no divider above it.
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                // pos is the slot's index in bookItemViews.
                for (BookItemView combineBookView : bookItemViews) {
                    int pos = bookItemViews.indexOf(combineBookView);
                    // The holder's view type is matched against the VIEW_TYPE constants after
                    // subtracting 2.
                    if ((getItemViewType() - 2) == VIEW_TYPE_WISH) {
                        // The first wish group bound fixes subjectId, which isBookWanted,
                        // saveWantedBooks and the wish request all use; later groups do not change
                        // it.
                        if (subjectId == 0L) {
                            subjectId = item.subject_id;
                        }

                        // Each wish book gets the group's window copied into it, because
                        // BookItemView and wishClickListener read the window from the book alone.
                        if (item.wish_books != null && item.wish_books.size() > pos) {
                            ServerApi.FreeLimitList.WantedBook wb = item.wish_books.get(pos);
                            wb.limitTimeBegin = item.time_begin;
                            wb.limitTimeEnd = item.time_end;

                            combineBookView.bind(wb);
                        } else {
                            combineBookView.itemView.setVisibility(View.GONE);
                        }
                    } else if ((getItemViewType() - 2) == VIEW_TYPE_BANNER) {
                        // The tag remembers the image URL already requested, so a rebind with the
                        // same URL, such as on each onResume, does not reset the cover to the
                        // placeholder and reload it.
                        if (combineBookView.cover.getTag() == null || !combineBookView.cover.getTag().equals(item.image)) {
                            combineBookView.cover.setImageResource(R.drawable.item_book_cover_holder);
                            ImageLoader.getInstance().displayImage(item.image, combineBookView.cover);
                            combineBookView.cover.setTag(item.image);
                        }

                        if (TextUtils.isEmpty(item.sub_title)) {
                            combineBookView.summary.setVisibility(View.GONE);
                        } else {
                            combineBookView.summary.setVisibility(View.VISIBLE);
                            combineBookView.summary.setText(item.sub_title);
                        }
                        // In banner rows the subtitle is shown inside the slot instead of in the
                        // header.
                        subTitle.setVisibility(View.GONE);

                        // Tagging the slot with the group makes itemClickListener open the
                        // subject's book list instead of a book detail.
                        combineBookView.itemView.setTag(item);
                    } else if (item.limit_books != null && item.limit_books.size() > pos) {
                        combineBookView.bind(item.limit_books.get(pos));
                    } else {
                        combineBookView.itemView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Sets serverTimeOffset from the first group bound, then compares the estimated server
         * time with the group's window. It shows "not started" before time_begin, "ended" after
         * time_end, and otherwise the time left. Example: time_end 100,600 at server time 100,010
         * leaves 590 seconds, formatted by EBookUtils.changeTimeToStr. Both bounds are inclusive,
         * so at exactly time_end the remaining time is 0.
         */
        private void updateRemainTime(ServerApi.FreeLimitList.FreeLimit item) {
            // An offset of 0 means not yet set, so an offset that happens to compute to 0 is
            // computed again on the next call.
            if (serverTimeOffset == 0L) {
                serverTimeOffset = SystemClock.elapsedRealtime() / 1000 - item.server_time;
            }

            // Wish groups show no countdown and get no tag, which keeps refreshTask from touching
            // them.
            if(item.type == ServerApi.FreeLimitList.TYPE_WANTED){
                remainTime.setVisibility(View.GONE);
            }else {
                final long elapsedSeconds = getElapsedSeconds();

                if (elapsedSeconds < item.time_begin) {
                    remainTime.setText("限免未开始");
                } else if (elapsedSeconds > item.time_end) {
                    remainTime.setText("限免已结束");
                } else {
                    final long l = item.time_end - elapsedSeconds;
                    remainTime.setText("剩余 " + EBookUtils.changeTimeToStr(l));
                }

                // The tag marks this holder for refreshTask, which passes the group back here
                // every second.
                remainTime.setTag(item);
            }
        }
    }


    /**
     * Three-slot row; the injected items list is what getItemViews hands to bindItemViews.
     */
    class ListItemView extends FreeLimitViewHolder {
        @InjectViews({R.id.item_left, R.id.item_middle, R.id.item_right})
        public List<View> items;


        public ListItemView(View itemView) {
            super(itemView);
            ButterKnife.inject(itemView);
            bindItemViews();
        }

        protected List<View> getItemViews() {
            return items;
        }

    }


    /**
     * Same three slots as the list row, inflated from the row layout.
     */
    class RowItemView extends ListItemView {

        public RowItemView(View itemView) {
            super(itemView);
        }

    }


    /**
     * Single-slot holder; bind fills that slot from the group itself rather than from a book.
     */
    class BannerItemView extends FreeLimitViewHolder {
        @InjectViews({R.id.items})
        public List<View> items;


        public BannerItemView(View itemView) {
            super(itemView);
            ButterKnife.inject(itemView);
            bindItemViews();
        }

        protected List<View> getItemViews() {
            return items;
        }

    }

    /**
     * Six slots, for up to six books of the group.
     */
    class GridItemView extends FreeLimitViewHolder {

        @InjectViews({R.id.item_left, R.id.item_middle, R.id.item_right,
                R.id.item_left_left, R.id.item_left_middle, R.id.item_left_right})
        public List<View> items;


        public GridItemView(View itemView) {
            super(itemView);
            ButterKnife.inject(itemView);
            bindItemViews();
        }

        protected List<View> getItemViews() {
            return items;
        }
    }

    /**
     * Ten slots for wish books; each slot's layout may hold the want_to_read toggle.
     */
    class WantedItemView extends FreeLimitViewHolder {

        @InjectViews({R.id.item_left, R.id.item_middle, R.id.item_right,
                R.id.item_left_left, R.id.item_left_middle, R.id.item_left_right,
                R.id.item_right_left, R.id.item_right_middle, R.id.item_right_right,
                R.id.item_left_last})
        List<View> mViews;

        public WantedItemView(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            bindItemViews();
        }

        protected List<View> getItemViews() {
            return mViews;
        }
    }


    /**
     * One book slot inside a group row. Views other than title and cover are optional, so the same
     * class serves list, grid, banner and wish layouts.
     */
    class BookItemView {
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.cover)
        ImageView cover;
        @Optional
        @InjectView(R.id.author)
        TextView author;
        @Optional
        @InjectView(R.id.summary)
        TextView summary;
        @Optional
        @InjectView(R.id.book_offer_type)
        TextView offerType;
        @Optional
        @InjectView(R.id.book_price)
        TextView price;
        @Optional
        @InjectView(R.id.divider_hash)
        View divider_hash;

        @Optional
        @InjectView(R.id.want_to_read)
        ToggleButton button;

        View itemView;

        public BookItemView(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);

            // Both listeners read the book from the view tags set at the end of bind.
            itemView.setOnClickListener(itemClickListener);

            if (button != null) {
                button.setOnClickListener(wishClickListener);
            }
        }

        /**
         * Shows a book in the slot, or hides it with INVISIBLE for a null book so the row keeps
         * its spacing. For a wish book in a layout with a toggle, the summary shows the wish count
         * and the toggle reflects the window and wantedBooks. Otherwise the summary shows the
         * book's own summary.
         */
        public void bind(ServerApi.Book book) {
            if(book == null){
                itemView.setVisibility(View.INVISIBLE);
                itemView.setClickable(false);
            }else {
                itemView.setClickable(true);
                itemView.setVisibility(View.VISIBLE);
                cover.setImageResource(R.drawable.item_book_cover_holder);
                ImageLoader.getInstance().displayImage(book.image, cover);
                title.setText(book.name);
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, new ContextParam(ContextParam.EntryType.FREES, 0));
                // The separator before a slot is hidden only for the leftmost slot.
                if (divider_hash != null && itemView.getId() == R.id.item_left) {
                    divider_hash.setVisibility(View.GONE);
                } else if (divider_hash != null) {
                    divider_hash.setVisibility(View.VISIBLE);
                }
                // Only books whose freeType is 3 get the offer label and a struck-through original
                // price.
                boolean free = book.freeType == 3;

                EBookUtils.setWaterMark(book, cover);

                if (offerType != null && free) {
                    offerType.setText("免费");
                    offerType.setVisibility(View.VISIBLE);
                } else if (offerType != null) {
                    offerType.setVisibility(View.GONE);
                }

                // originalTotalPrice is divided by 100, so 1250 shows as ￥12.5.
                if (offerType != null) {
                    price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |
                            Paint.ANTI_ALIAS_FLAG);
                    float originalTotalPrice = book.originalTotalPrice / 100f;
                    if (free) {
                        price.setText("￥" + originalTotalPrice);
                        price.setVisibility(View.VISIBLE);
                    } else {
                        price.setVisibility(View.GONE);
                    }
                }
                if (author != null) {
                    author.setText(book.author);
                }
                if (summary != null) {
                    // Checking for the button sends wish books in slots without a toggle down the
                    // plain summary path.
                    if (book instanceof ServerApi.FreeLimitList.WantedBook && button != null) {
                        ServerApi.FreeLimitList.WantedBook wantedBook = (ServerApi.FreeLimitList.WantedBook) book;
                        summary.setText((wantedBook.wishCount) + "人已许愿");
                        // Inside the window, a book already in wantedBooks is shown checked and
                        // disabled so it cannot be wished twice. Outside the window the toggle is
                        // disabled whatever its checked state.
                        if (getElapsedSeconds() <= book.limitTimeEnd && getElapsedSeconds() >= book.limitTimeBegin) {
                            if (isBookWanted(book)) {
                                button.setChecked(true);
                                button.setEnabled(false);
                                button.setText("已许愿");
                            } else {
                                button.setChecked(false);
                                button.setEnabled(true);
                                button.setText("许愿");
                            }
                        } else {
                            button.setEnabled(false);
                            button.setText("已结束");
                        }
                    } else {
                        summary.setText(book.summary);
                    }
                }
                // Tags are set last and read by itemClickListener and wishClickListener.
                itemView.setTag(book);

                if (button != null) {
                    button.setTag(book);
                }
            }

        }

    }

    /**
     * Routes a tapped slot by its tag: a book opens its detail page, and a group from a banner
     * slot opens that subject's book list. Untagged views, such as slots never bound, do nothing.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                ContextParam contextParam = new ContextParam(ContextParam.EntryType.SPECIALS, 0);
                if (v.getTag() instanceof ServerApi.Book) {
                    ServerApi.Book b = (ServerApi.Book) v.getTag();
                    activity.startBookDetailActivity(b, contextParam, false);
                } else if (v.getTag() instanceof ServerApi.FreeLimitList.FreeLimit) {
                    ServerApi.FreeLimitList.FreeLimit b = (ServerApi.FreeLimitList.FreeLimit) v.getTag();
                    ((BaseActivity) getActivity()).startFreeBooksActivity
                            (b.subject_id, b.title, serverTimeOffset, b.time_begin, b.time_end);
                }


            }
        }
    };

    /**
     * Makes a wish for the tapped book. After the window ends it unchecks the toggle, shows a
     * notice and disables the toggle when the notice is dismissed. Without a network it only
     * unchecks and reports. Otherwise it updates the count, wantedBooks and the button at once,
     * before the server answers.
     */
    final View.OnClickListener wishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() != null && v.getTag() instanceof ServerApi.FreeLimitList.WantedBook) {
                if (getElapsedSeconds() > ((ServerApi.FreeLimitList.WantedBook) v.getTag()).limitTimeEnd) {
                    ((ToggleButton) v).setChecked(false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage("本期许愿活动已结束");
                    builder.setNegativeButton(R.string.btn_text_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The listener is attached after show; a user dismissal can only happen after
                    // this click handler returns, so it still runs.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            v.setEnabled(false);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Unchecking undoes the checked change the toggle made on the tap.
                    if(((BaseActivity)getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE){
                        EBookUtils.showNetworkNotAvailable(getActivity());
                        ((ToggleButton) v).setChecked(false);
                        return;
                    }
                    final ServerApi.FreeLimitList.WantedBook book = (ServerApi.FreeLimitList.WantedBook) v.getTag();
                    // The stored value is the window end, which saveWantedBooks writes to
                    // preferences.
                    book.wishCount++;
                    wantedBooks.put(String.valueOf(book.id), (long) book.limitTimeEnd);
                    v.setEnabled(false);
                    adapter.notifyDataSetChanged();

                    // The synchronous client runs inside doInBackground, which keeps the request
                    // off the main thread. handleSuccess only forwards the cast result to the base
                    // class; handleFailure also rolls the wish back so it can be made again.
                    final BaseActivity activity = (BaseActivity) getActivity();
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            new HttpRequestHelper(ServerApi.FreeLimitWishBook.METHOD, true) {
                                @Override
                                public void onFailure(int statusCode, Object response, Throwable throwable) {
                                    handleFailure(statusCode, (HttpResult<ServerApi.FreeLimitWishBook>) response, throwable);
                                }

                                @Override
                                public void onSuccess(int statusCode, Object response) {
                                    handleSuccess(statusCode, (HttpResult<ServerApi.FreeLimitWishBook>) response);
                                }

                                @Override
                                public String getUrl() {
                                    return ServerApi.FreeLimitWishBook.getUrl();
                                }

                                @Override
                                public void getParams(RequestParams param) {
                                    param.put("book_id", String.valueOf(book.id));
                                    // subjectId is the one fixed by the first wish group in bind.
                                    param.put("subject_id", String.valueOf(subjectId));
                                }

                                public void handleSuccess(int statusCode, HttpResult<ServerApi.FreeLimitWishBook> response) {
                                    super.onSuccess(statusCode, response);
                                }

                                public void handleFailure(int statusCode, HttpResult<ServerApi.FreeLimitWishBook> response, Throwable throwable) {
                                    super.onFailure(statusCode, response, throwable);
                                    // The rollback is posted to the fragment's handler instead of
                                    // running on the background thread, because it changes the
                                    // adapter's data and views.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            book.wishCount--;
                                            wantedBooks.remove(String.valueOf(book.id));
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public AsyncHttpClient getAsyncHttpClient() {
                                    return activity.getHttpClientManager().getSyncClient();
                                }
                            }.doRequest();

                            return null;
                        }
                    }.execute();
                }
            }
        }
    };

    /**
     * The loader uses the activity's async client and the list method of ServerApi.FreeLimitList.
     */
    @Override
    public Loader<List<ServerApi.FreeLimitList.FreeLimit>> onCreateLoader(int id, Bundle args) {
        return new FreeLimitLoader(getApplicationContext(),
                ((BaseActivity) getActivity()).getHttpClientManager().getAsyncHttpClient(), ServerApi.FreeLimitList.METHOD);
    }

    /**
     * Fetches the group list and reduces the response to its groups, which onDataLoaded receives.
     */
    static class FreeLimitLoader extends AsyncHttpLoader<HttpResult<ServerApi.FreeLimitList.Value>,
            List<ServerApi.FreeLimitList.FreeLimit>> {
        public FreeLimitLoader(Context context, AsyncHttpClient aClient, HttpMethod method) {
            super(context, aClient, method);
        }

        @Override
        public String getUrl() {
            return ServerApi.FreeLimitList.getUrl();
        }

        @Override
        public List<ServerApi.FreeLimitList.FreeLimit> convertResponseToTarget(HttpResult<ServerApi.FreeLimitList.Value> res) {
            return extractGroups(res);
        }

        public List<ServerApi.FreeLimitList.FreeLimit> extractGroups(HttpResult<ServerApi.FreeLimitList.Value> res) {
            // Null for a missing response or missing group list; onDataLoaded then sets null items
            // and the adapter shows nothing.
            return res != null && res.value.groups != null ? res.value.groups : null;
        }
    }
}
