/*
 * Shows posts in a RecyclerView timeline, picking a holder layout per post kind: book list, single
 * book, author single, or book set drawn as grid, list or row. The adapter's setData stores the
 * posts and precomputes where a new calendar day starts. getBasicItemType maps each post to a view
 * type, subclasses build the holder, and bind fills publisher, date and content, handing each book
 * to a sub-item holder. Click listeners read the Book and PostBody that bind left as view tags to
 * open detail, reading or book-list screens. While hasMore is true, the footer shows loading and
 * calls loadMore.
 */
package com.meizu.media.ebook.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.Optional;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseTimelineFragment extends RecyclerViewFragment {

    /**
     * One formatter shared by every holder; it prints year, month and day separated by dots, with
     * month and day zero-padded to two digits.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Set in onActivityCreated; the adapter inflates the footer layout with it, so a footer must
     * not be created before then.
     */
    private LayoutInflater layoutInflater;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutInflater = getLayoutInflater(savedInstanceState);
    }

    /**
     * Supplies the loader every holder uses for covers, post images and publisher icons; holders
     * reach it through their stored fragment reference.
     */
    protected abstract ImageLoader getImageLoader();

    /**
     * Base holder for every post row: the constructor injects the shared optional views and bind
     * fills them. The subclass injectors call this class's injector first, so one inject call
     * fills both the shared and the subclass fields.
     */
    abstract class TimelineViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.publisher_icon)
        @Optional
        ImageView publisherIcon;

        @InjectView(R.id.publisher_name)
        @Optional
        TextView publisherName;

        @InjectView(R.id.timeline_head)
        @Optional
        View timelineHead;

        /**
         * Head clicks arrive here through the injector's debouncing listener; the body does
         * nothing, and bind stores the post on the head as its tag.
         */
        @OnClick(R.id.timeline_head)
        @Optional
        public void onTimelineHeadClick(View view) {

        }

        @InjectView(R.id.date_text)
        @Optional
        TextView dateText;

        BaseTimelineFragment fragment;

        protected TimelineViewHolder(View view) {
            super(view);
            fragment = BaseTimelineFragment.this;
            // Must run before any subclass constructor code, because subclass constructors use
            // injected fields right after super returns, for example BooklistViewHolder setting a
            // listener on bookListLayout.
            ButterKnife.inject(this, view);
        }

        /**
         * publishTime is in seconds, so it is multiplied by 1000 to get milliseconds; the long
         * literal keeps the product in long arithmetic. For example, 1,500,000,000 seconds becomes
         * 1,500,000,000,000 ms. A show-post stat is sent on every bind while shouldReport is true.
         */
        public void bind(ServerApi.PostBody item, boolean showDate, boolean shouldReport) {
            if (shouldReport)
                StatsUtils.showPost(item.type, item.id, item.publishTime * 1000L);
            if (dateText != null) {
                if (showDate) {
                    String dateString = dateFormat.format(new Date(item.publishTime * 1000L));
                    dateText.setText(dateString);
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    dateText.setText("");
                    dateText.setVisibility(View.GONE);
                }
            }
            if (publisherIcon != null) {
                // The placeholder is set before the load starts, so a recycled row never shows the
                // previous publisher's icon while loading or when picon is empty.
                publisherIcon.setImageResource(R.drawable.default_drawable);
                if (!TextUtils.isEmpty(item.picon))
                    fragment.getImageLoader().displayImage(item.picon, publisherIcon);
            }
            if (publisherName != null)
                publisherName.setText(item.pname);
            if (timelineHead != null)
                timelineHead.setTag(item);
        }
    }

    /**
     * Holder for posts that show several books. Its constructor wraps each cell view from
     * getSubitemViews in a SubitemViewHolder, in list order, and bind pairs books with those cells
     * by index.
     */
    abstract class ContainerViewHolder extends TimelineViewHolder {

        private List<SubitemViewHolder> subitems = new ArrayList<>();

        ContainerViewHolder(View view) {
            super(view);
            // getSubitemViews already returns the injected list here, because TimelineViewHolder's
            // constructor ran ButterKnife.inject before this line; a null list would make this
            // loop throw NullPointerException.
            for (View subitemView : getSubitemViews())
                subitems.add(new SubitemViewHolder(subitemView));
        }

        @Override
        public void bind(ServerApi.PostBody item, boolean showDate, boolean shouldReport) {
            super.bind(item, showDate, shouldReport);
            List<View> subitemViews = getSubitemViews();
            // When the post or its book list is null, no cell is rebound, so the cells keep
            // whatever they showed before.
            if (item != null && item.books != null && subitemViews != null) {
                int subitemPos = 0;
                // Extra books beyond the number of cells are dropped. With 5 books and 3 cells,
                // books 0 to 2 are shown and 3 and 4 are ignored; with 2 books and 3 cells, the
                // loop below binds the third cell to null.
                for (; subitemPos < item.books.size() && subitemPos < subitems.size(); subitemPos += 1) {
                    ServerApi.Book book = item.books.get(subitemPos);
                    subitems.get(subitemPos).bindBook(book, item);
                }
                // hide the remaining subitems that have no book
                for (; subitemPos < subitems.size(); subitemPos += 1) {
                    subitems.get(subitemPos).bindBook(null, null);
                }
            }
        }

        /**
         * Returns the injected cell views; it is called from the constructor, so an implementation
         * may use only state that exists once injection has run.
         */
        protected abstract List<View> getSubitemViews();
    }

    /**
     * Holder for a book-list post: an image, a summary and a tinted background, with the whole
     * layout opening the book list when tapped.
     */
    class BooklistViewHolder extends TimelineViewHolder {

        @InjectView(R.id.image)
        ImageView image;

        @InjectView(R.id.summary)
        TextView summary;

        @InjectView(R.id.booklist_layout)
        View bookListLayout;

        @InjectView(R.id.tint_background)
        View tintBackground;

        BaseTimelineFragment fragment2;

        BooklistViewHolder(View view) {
            super(view);
            fragment2 = BaseTimelineFragment.this;
            // Works here because super(view) has already injected bookListLayout; the listener is
            // a fragment field, initialized when the fragment was constructed and so before any
            // holder exists.
            bookListLayout.setOnClickListener(booklistClickListener);
        }

        @Override
        public void bind(ServerApi.PostBody item, boolean showDate, boolean shouldReport) {
            super.bind(item, showDate, shouldReport);
            if (item != null) {
                ContextParam contextParam = new ContextParam(ContextParam.EntryType.COLUMN, item.pid, 2, item.id);
                // The background colour changes only when the post supplies one; for an empty
                // string, the tint view's background is left as it was. The
                // default_background_color resource is passed to the parser as the fallback value.
                if (!TextUtils.isEmpty(item.backgroundColor)) {
                    int backcolor = EBookUtils.parseColor(item.backgroundColor, fragment2.getResources().getColor(R.color.default_background_color));
                    tintBackground.setBackground(new ColorDrawable(backcolor));
                }
                // Placeholder first, then an asynchronous load, so a recycled view does not show
                // the previous post's image while the new one loads.
                image.setImageResource(R.drawable.default_drawable);
                fragment2.getImageLoader().displayImage(item.image, image);
                summary.setText(item.summary);
                // booklistClickListener reads this tag to open the list.
                bookListLayout.setTag(item);
            }
        }
    }

    /**
     * Wraps one book cell inside a container row. It is not a RecyclerView holder, so it injects
     * its own fields; its ContainerViewHolder creates it and keeps it in the subitems list.
     */
    class SubitemViewHolder {

        @InjectView(R.id.image)
                ImageView cover;

        @InjectView(R.id.title)
                TextView title;

        @InjectView(R.id.category)
                TextView category;

        @InjectView(R.id.author)
        @Optional
                TextView author;

        @InjectView(R.id.button)
        @Optional
                Button button;

        @InjectView(R.id.summary)
        @Optional
                TextView summary;

        @InjectView(R.id.end_status)
        @Optional
                TextView endStatus;

        View root;

        BaseTimelineFragment fragment;

        SubitemViewHolder(View root) {
            this.root = root;
            fragment = BaseTimelineFragment.this;
            ButterKnife.inject(this, root);
            // The cell root and the optional button get the fragment's shared listeners; each
            // click reads the Book and PostBody that bindBook stores as tags.
            root.setOnClickListener(bookDetailClickListener);
            if (button != null)
                button.setOnClickListener(bookReadingClickListener);
        }

        /**
         * A null book hides the cell (INVISIBLE keeps its space in the row) and disables clicks,
         * and postBody is not read. Otherwise postBody must be non-null: its pid and id feed the
         * stats context, and it is stored under context_object.
         */
        public void bindBook(ServerApi.Book book, ServerApi.PostBody postBody) {
            if (book == null) {
                root.setVisibility(View.INVISIBLE);
                root.setClickable(false);
            } else {
                ContextParam contextParam = null;
                // Here the entry type is chosen from pid: pid 2 gives AUTHOR with 2 as the third
                // argument, and any other pid gives COLUMN with 3.
                if (postBody.pid == 2) {
                    contextParam = new ContextParam(ContextParam.EntryType.AUTHOR, postBody.pid, 2, postBody.id);
                } else {
                    contextParam = new ContextParam(ContextParam.EntryType.COLUMN, postBody.pid, 3, postBody.id);
                }
                // The host activity must be a BaseActivity; the cast throws ClassCastException
                // otherwise.
                contextParam.setUserId(((BaseActivity) fragment.getActivity()).getAuthorityManager().getUid());
                // A show-book stat is sent on every bind of a non-null book, including rebinds
                // while scrolling, and it does not depend on the adapter's shouldReport flag.
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);
                root.setClickable(true);
                root.setVisibility(View.VISIBLE);
                cover.setImageResource(R.drawable.default_drawable);
                fragment.getImageLoader().displayImage(book.image, cover);
                title.setText(book.name);
                category.setText(book.category);
                EBookUtils.setWaterMark(book, cover);

                // One colour tints the category label's background and text, and the end-status
                // label too. An empty string falls back to the category_default_color resource,
                // while a malformed string makes Color.parseColor throw IllegalArgumentException.
                int tintColor = 0;
                if (TextUtils.isEmpty(book.categoryBackgroundColor)) {
                    tintColor = fragment.getResources().getColor(R.color.category_default_color);
                } else {
                    tintColor = Color.parseColor(book.categoryBackgroundColor);
                }

                Drawable categoryDrawable = EBookUtils.makeCategoryDrawable(tintColor);
                category.setBackground(categoryDrawable);
                category.setTextColor(tintColor);

                if (endStatus != null) {
                    // endStatus 0 shows the serialize string and any other value shows the finish
                    // string. The label is made visible first, so a recycled label hidden earlier
                    // comes back; books with rootCategoryId 3 then hide it again while keeping its
                    // space.
                    if (book.endStatus == 0) {
                        endStatus.setText(R.string.serialize);
                    } else {
                        endStatus.setText(R.string.finish);
                    }
                    Drawable endStatusDrawable = EBookUtils.makeCategoryDrawable(tintColor);
                    endStatus.setBackground(endStatusDrawable);
                    endStatus.setTextColor(tintColor);
                    endStatus.setVisibility(View.VISIBLE);
                    if (book.rootCategoryId == 3) {
                        endStatus.setVisibility(View.INVISIBLE);
                    }
                }
                if (author != null)
                    author.setText(book.author);
                if (summary != null)
                    summary.setText(book.summary);
                // The root and the button each carry the Book as their default tag and the post
                // under R.id.context_object; the click listeners read exactly these two tags.
                root.setTag(book);
                root.setTag(R.id.context_object, postBody);
                if (button != null) {
                    button.setTag(book);
                    button.setTag(R.id.context_object, postBody);
                }
            }
        }
    }

    /**
     * Holder for a post that shows one book: the post's own image plus an optional button. Tapping
     * the row opens the first book's detail page, and tapping the button opens the reading screen.
     */
    class SingleViewHolder extends TimelineViewHolder {

        @InjectView(R.id.image)
        ImageView image;

        @Optional
        @InjectView(R.id.button)
        Button button;

        View root;

        BaseTimelineFragment fragment3;

        SingleViewHolder(View view) {
            super(view);
            fragment3 = BaseTimelineFragment.this;
            root = view;
            // root is the item view itself, so a tap anywhere on the row opens book detail.
            root.setOnClickListener(bookDetailClickListener);
            if (button != null)
                button.setOnClickListener(bookReadingClickListener);
        }

        @Override
        public void bind(ServerApi.PostBody item, boolean showDate, boolean shouldReport) {
            super.bind(item, showDate, shouldReport);
            image.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(item.image))
                fragment3.getImageLoader().displayImage(item.image, image);
            // Only the first book is used. With no books, root and button are made unclickable, so
            // stale tags left by an earlier bind cannot be reached by a click.
            if (item.books != null && item.books.size() != 0) {
                final ServerApi.Book book = item.books.get(0);
                ContextParam contextParam = new ContextParam(ContextParam.EntryType.COLUMN, item.pid, 1, item.id);
                contextParam.setUserId(((BaseActivity) fragment3.getActivity()).getAuthorityManager().getUid());
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);
                root.setTag(book);
                root.setTag(R.id.context_object, item);
                root.setClickable(true);
                if (button != null) {
                    button.setTag(book);
                    button.setTag(R.id.context_object, item);
                    button.setClickable(true);
                }
            } else {
                root.setClickable(false);
                if (button != null)
                    button.setClickable(false);
            }
        }
    }

    /**
     * Container holder with one cell, the R.id.item view, used for book posts whose ptype is
     * PTYPE_AUTHOR (view type 7).
     */
    class AuthorSingleViewHolder extends ContainerViewHolder {
        AuthorSingleViewHolder(View view) {
            super(view);
        }

        @Override
        protected List<View> getSubitemViews() {
            return items;
        }

        /**
         * This field must keep no initializer: it is filled during the TimelineViewHolder
         * constructor, and a Java field initializer would run afterwards and overwrite the
         * injected list before ContainerViewHolder reads it.
         */
        @InjectViews(R.id.item)
        List<View> items;
    }

    /**
     * Six cells, so a grid post shows up to six books; its items field follows the same
     * no-initializer rule as the author holder's.
     */
    class GridViewHolder extends ContainerViewHolder {
        GridViewHolder(View view) {
            super(view);
        }

        @Override
        protected List<View> getSubitemViews() {
            return items;
        }

        @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three
        , R.id.subitem_four, R.id.subitem_five, R.id.subitem_six})
        List<View> items;
    }

    /**
     * Three cells, so a list post shows up to three books.
     */
    class ListViewHolder extends ContainerViewHolder {
        ListViewHolder(View view) {
            super(view);
        }

        @Override
        protected List<View> getSubitemViews() {
            return items;
        }

        @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three})
        List<View> items;
    }

    /**
     * Same three cells and binding as ListViewHolder; as a separate class, it lets makeRowItem
     * give view type 5 its own layout.
     */
    class RowViewHolder extends ListViewHolder {
        RowViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Bottom row shown while more posts may load; both of its views are optional lookups.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.loading_view)
        @Optional
        View mLoadingView;

        @InjectView(R.id.divider)
        @Optional
        View mDivider;

        public FooterViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        /**
         * Unlike showLoading, this does not check for null, so the footer layout must contain
         * R.id.divider.
         */
        public void setDividerVisible(boolean visible) {
            if (visible) {
                mDivider.setVisibility(View.VISIBLE);
            } else {
                mDivider.setVisibility(View.GONE);
            }
        }

        public void showLoading() {
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.VISIBLE);
        }

        public void hideLoading() {
            // INVISIBLE rather than GONE keeps the footer's height unchanged when loading stops.
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapter for the timeline's basic items, with the header and footer handled by
     * HeaderRecyclerViewAdapter. The post list is held by reference, so after changing it the
     * caller must call setData again to rebuild the date positions and notify.
     */
    public abstract class Adapter<HVH extends RecyclerView.ViewHolder,FVH extends RecyclerView.ViewHolder> extends HeaderRecyclerViewAdapter<TimelineViewHolder, HVH, FVH>{

        private List<? extends ServerApi.PostBody> posts;
        /**
         * Positions where a date is shown; rebuilt only by setData.
         */
        private Set<Integer> datePositions = new HashSet<Integer>();
        /**
         * When false, binding sends no show-post stats; the sub-items' show-book stats are still
         * sent.
         */
        private boolean shouldReport = true;

        public Adapter() {
            // Stable ids come from each post's msgid, so msgids must be unique within the list for
            // the ids to stay stable.
            setHasStableIds(true);
        }

        public void setShouldReport(boolean shouldReport) {
            this.shouldReport = shouldReport;
        }

        /**
         * Subclasses return true to show a date above the first post as well; by default, only
         * positions where the day changes get one.
         */
        public boolean showFirstDate() {
            return false;
        }

        @Override
        public long getBasicItemId(int position) {
            // Positions past the post list fall back to the base class's id.
            if (posts != null && posts.size() > position)
                return posts.get(position).msgid;
            return super.getBasicItemId(position);
        }

        /**
         * Example: posts published on day A, day A, then day B. Position 0 gets a date only if
         * showFirstDate is true, position 1 gets none (same year and day of year), and position 2
         * gets one. Only neighbouring posts are compared, so the list should be ordered by time.
         * Days are taken in the device's default time zone, which Calendar.getInstance uses. A
         * null list leaves no date positions and no items.
         */
        public void setData(List<? extends ServerApi.PostBody> posts) {
            this.posts = posts;
            datePositions.clear();
            if (this.posts != null) {
                // remember the positions where a new day starts, so a date is shown there
                Calendar lastCalendar = null;
                for (int datePos = 0; datePos < this.posts.size(); datePos += 1) {
                    ServerApi.PostBody postBody = this.posts.get(datePos);
                    Calendar current = Calendar.getInstance();
                    current.setTimeInMillis(postBody.publishTime * 1000L);
                    if (lastCalendar == null) {
                        if (showFirstDate())
                            datePositions.add(datePos);
                    } else if (lastCalendar.get(Calendar.YEAR) != current.get(Calendar.YEAR) || lastCalendar.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR)) {
                        datePositions.add(datePos);
                    }
                    lastCalendar = current;
                }
            }
            // Reloads every row, because both the posts and the date positions may have changed.
            notifyDataSetChanged();
        }

        // view types: 2 book list, 3 grid, 4 list, 5 row, 6 single, 7 author single
        @Override
        public int getBasicItemType(int position) {
            // Out-of-range positions and posts of any other type return -1, which
            // onCreateBasicItemViewHolder turns into a null holder.
            if (posts != null && posts.size() > position) {
                ServerApi.PostBody post = posts.get(position);
                if (post.type == ServerApi.PostBody.TYPE_BOOKLIST)
                    return 2;
                if (post.type == ServerApi.PostBody.TYPE_BOOK) {
                    if (post.ptype == ServerApi.PostBody.PTYPE_AUTHOR)
                        return 7;
                    return 6;
                }
                if (post.type == ServerApi.PostBody.TYPE_BOOKSET) {
                    // A book set with no template, or with a template the switch does not list,
                    // falls back to row (5); a SINGLE template reuses the single-book type 6.
                    if (post.template != null)
                        switch (post.template) {
                            case LIST:
                                return 4;
                            case GRID:
                                return 3;
                            case SINGLE:
                                return 6;
                            case ROW:
                                return 5;
                        }
                    return 5;
                }
            }
            return -1;
        }

        @Override
        public TimelineViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            // Each view type calls its matching abstract factory; any other type returns null.
            switch (viewType) {
                case 2:
                    return makeBookListItem(parent);
                case 3:
                    return makeGridItem(parent);
                case 4:
                    return makeListItem(parent);
                case 5:
                    return makeRowItem(parent);
                case 6:
                    return makeSingleItem(parent);
                case 7:
                    return makeAuthorSingleItem(parent);
            }
            return null;
        }

        @Override
        public void onBindBasicItemView(TimelineViewHolder holder, int position) {
            // Whether a date is shown comes from the positions precomputed in setData; positions
            // past the list bind a null post.
            if (posts != null && posts.size() > position)
                holder.bind(posts.get(position), datePositions.contains(position), shouldReport);
            else
                holder.bind(null, false, shouldReport);
        }

        /**
         * Concrete fragments inflate each layout and build the holder. Each layout must contain
         * every id its injector requires, or findRequiredView throws during construction.
         */
        public abstract BooklistViewHolder makeBookListItem(ViewGroup parent);
        public abstract GridViewHolder makeGridItem(ViewGroup parent);
        public abstract AuthorSingleViewHolder makeAuthorSingleItem(ViewGroup parent);
        public abstract SingleViewHolder makeSingleItem(ViewGroup parent);
        public abstract RowViewHolder makeRowItem(ViewGroup parent);
        public abstract ListViewHolder makeListItem(ViewGroup parent);

        @Override
        public int getBasicItemCount() {
            return posts != null ? posts.size() : 0;
        }

        @Override
        public boolean isBasicItemEnabled(int position) {
            return false;
        }

        @Override
        public boolean useFooter() {
            // The footer exists only while hasMore is true; the fragment's default returns false,
            // so subclasses override hasMore and loadMore to page.
            return hasMore();
        }

        @Override
        public FVH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // Uses the fragment's layoutInflater, set in onActivityCreated. The new holder is also
            // kept in the fragment's footerViewHolder so that hideLoadingView can reach it. The
            // cast to FVH is unchecked, so FVH must accept a FooterViewHolder.
            View footView = layoutInflater.inflate(R.layout.foooter_holder, parent, false);
            footerViewHolder = new FooterViewHolder(footView);
            footerViewHolder.setDividerVisible(true);
            return (FVH) footerViewHolder;
        }

        @Override
        public void onBindFooterView(FVH holder, int position) {
            // Binding the footer triggers paging: each time it is bound while hasMore is true,
            // loadMore is called, so loadMore must cope with repeated calls.
            if (hasMore()) {
                ((FooterViewHolder)holder).showLoading();
                loadMore();
            } else {
                ((FooterViewHolder)holder).hideLoading();
            }
        }
    }

    /**
     * Called each time the footer binds while hasMore is true; the body here is empty.
     */
    protected void loadMore() {

    }

    /**
     * Controls both whether the footer exists and whether binding it calls loadMore.
     */
    protected boolean hasMore() {
        return false;
    }

    /**
     * Reads the Book from the default tag and the PostBody from context_object, as set by
     * SubitemViewHolder or SingleViewHolder, and reports the click before opening book detail.
     * ptype 2 gives an AUTHOR context, 1 a COLUMN context, and any other value passes null.
     */
    private View.OnClickListener bookDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ServerApi.Book book = (ServerApi.Book) view.getTag();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            ServerApi.PostBody postBody = (ServerApi.PostBody) view.getTag(R.id.context_object);
            StatsUtils.clickPost(postBody.type, postBody.id, postBody.publishTime * 1000L);
            ContextParam contextParam = null;
            if (postBody.ptype == 2) {
                contextParam = new ContextParam(ContextParam.EntryType.AUTHOR, postBody.pid, postBody.type, postBody.id);
            } else if (postBody.ptype == 1) {
                contextParam = new ContextParam(ContextParam.EntryType.COLUMN, postBody.pid, postBody.type, postBody.id);
            }
            baseActivity.startBookDetailActivity(book, contextParam, false);

        }
    };
    /**
     * Reads the same tags and builds the same context as the detail listener, but opens the
     * reading screen, passing null as the second argument.
     */
    private View.OnClickListener bookReadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ServerApi.Book book = (ServerApi.Book) view.getTag();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            ServerApi.PostBody postBody = (ServerApi.PostBody) view.getTag(R.id.context_object);
            StatsUtils.clickPost(postBody.type, postBody.id, postBody.publishTime * 1000L);
            ContextParam contextParam = null;
            if (postBody.ptype == 2) {
                contextParam = new ContextParam(ContextParam.EntryType.AUTHOR, postBody.pid, postBody.type, postBody.id);
            } else if (postBody.ptype == 1) {
                contextParam = new ContextParam(ContextParam.EntryType.COLUMN, postBody.pid, postBody.type, postBody.id);
            }
            baseActivity.startBookReadingActivity(book, null, false, contextParam);
        }
    };

    /**
     * Reads the post tag set in BooklistViewHolder.bind and opens the book list with the post's
     * id, name and background colour, under a COLUMN context.
     */
    private View.OnClickListener booklistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ServerApi.PostBody item = (ServerApi.PostBody) view.getTag();
            StatsUtils.clickPost(item.type, item.id, item.publishTime * 1000L);
            long id = item.id;
            String name = item.name;
            BaseActivity baseActivity = (BaseActivity) getActivity();
            ContextParam contextParam = new ContextParam(ContextParam.EntryType.COLUMN, item.pid, item.type, item.id);
            baseActivity.startBooklistActivity(id, name, item.backgroundColor, contextParam);
        }
    };

    /**
     * The footer holder most recently created by the adapter; it is cleared in onDestroyView so
     * the fragment does not keep the destroyed view hierarchy reachable.
     */
    private FooterViewHolder footerViewHolder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        footerViewHolder = null;
    }

    /**
     * Hides the footer's loading view without a rebind; it does nothing before a footer exists or
     * after the view is destroyed.
     */
    protected void hideLoadingView() {
        if (footerViewHolder != null)
            footerViewHolder.hideLoading();
    }

}
