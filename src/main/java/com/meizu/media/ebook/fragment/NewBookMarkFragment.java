/*
 * Shows the current book's bookmarks in an expandable list, grouped by chapter name or under the
 * book's name, and themed from the reader's color profile. onAttach reads the saved scroll state
 * and colors from the host activity, and onActivityCreated starts a background task. That task
 * reads bookmarks from the reader app, groups and sorts them, and passes them on the main thread
 * to refreshList, which expands every group and restores the scroll position. Tapping a bookmark
 * jumps the reader to it, with the route chosen by the activity's book type; a long press opens a
 * delete-or-jump dialog. Each settled scroll is written back to the activity so a later attach can
 * restore it.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.CatalogActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.data.BookPage;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.Group;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class NewBookMarkFragment extends BaseFragment {

    /**
     * Both views are assigned by ButterKnife.inject in onViewCreated and are null before then.
     */
    @InjectView(R.id.bookmark_listview)
    ExpandableListView mBookmarkListView;
    @InjectView(R.id.bookmark_emptyview)
    TextView mEmptyView;
    private CatalogActivity activity;
    /**
     * Flat row index of the first visible row, counting group headers and bookmark rows together;
     * -1 means there is nothing to restore.
     */
    private int bookmarkPosition; // 书签窗口位置
    private LoadBookmarkTask loadTask;
    /**
     * Filled only in handleResult and cleared at the start of each load; the adapter reads it
     * directly, so it is only changed on the main thread.
     */
    private List<Group<Bookmark>> groups = new ArrayList<Group<Bookmark>>();
    private Adapter adapter;
    /**
     * Formats each bookmark's creation date as year/month/day separated by slashes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * This and the other int style fields hold resource ids, not color values; they are resolved
     * through getResources() each time a view is bound.
     */
    private int backgroundColor; // 背景色
    private int textColor; // 文字颜色
    private float textAlpha;
    private float secondaryTextAlpha;
    /**
     * Pixel offset of the first visible row's top edge, paired with bookmarkPosition in
     * setSelectionFromTop.
     */
    private int scrollTop; // 目录滚动高度
    private int dividerDrawable; // divider图片
    private int noteTextColor; // 无书签文字颜色
    private ColorProfile colorProfile; // 配色方案
    private int popupBackground; // 弹出框背景
    private int dividerColor; // 分割线颜色
    private boolean useCustomFont;
    private Typeface customTypeface;
    /**
     * Set by a long press on a row and read by both dialog buttons.
     */
    private Bookmark selectedBookmark;
    /**
     * Refreshed in onAttach; jumpToPage uses this field, while the other jump methods fetch the
     * instance again.
     */
    private FBReaderApp readerApp;

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    protected void onLoginState(boolean isLogin) {

    }

    @Override
    protected void onLoginStateChanged(boolean isLogin) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        EBookUtils.initActionBarHeight(getActivity());
        // The bundled typeface is loaded only when the reader's font family option equals this
        // exact name, and only bookmark titles receive it.
        useCustomFont = ZLTextStyleCollection.mFontFamilyOption.getValue()
                .equals("FZSong III-Z05S");
        if (useCustomFont) {
            customTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/fang_zheng_song_san_jian_ti.ttf");
        }
        // The adapter must exist before onActivityCreated calls loadBookmarks, which notifies it
        // right away.
        adapter = new Adapter();
        mBookmarkListView.setAdapter(adapter);
        mBookmarkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is saved only when scrolling settles, not on every onScroll frame;
                // the first visible row plus its top offset lets refreshList restore the same
                // pixel position.
                if (scrollState == SCROLL_STATE_IDLE) {
                    bookmarkPosition = mBookmarkListView
                            .getFirstVisiblePosition();
                    activity.mBookMarkPosition = bookmarkPosition;
                    if (groups != null) {
                        View itemView = mBookmarkListView.getChildAt(0);
                        // With no rows laid out, getChildAt(0) is null and the offset falls back
                        // to 0.
                        scrollTop = itemView == null ? 0 : itemView.getTop();
                        activity.mBookMarkScroolTop = scrollTop;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a CatalogActivity, because its shared fields supply the book type, book
        // name and saved scroll state; any other host makes this cast throw.
        this.activity = (CatalogActivity) activity;
        bookmarkPosition = this.activity.mBookMarkPosition;
        scrollTop = this.activity.mBookMarkScroolTop;
        readerApp = FBReaderApp.Instance();
        // Colors are captured at attach time so they are ready before the adapter binds any row.
        applyReaderColorProfile();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBookmarks();
    }

    private void applyReaderColorProfile() {
        // With no reader instance, the day_theme profile is applied but colorProfile is not set,
        // so row binding takes the non-retro background path.
        readerApp = FBReaderApp.Instance();
        if (readerApp != null) {
            colorProfile = readerApp.getColorProfile();
            applyColorProfile(colorProfile);
        } else {
            applyColorProfile(ColorProfile
                    .getColorProfile("day_theme"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartBookMarks();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopBookMarks();
    }

    private void applyColorProfile(ColorProfile colorProfile) {
        backgroundColor = colorProfile.mCDBackgroundColor;
        textColor = colorProfile.mPrimaryTextColor;
        textAlpha = colorProfile.mRegularTextTextAlpha;
        noteTextColor = colorProfile.mBookNotePrimaryTextColor;
        secondaryTextAlpha = colorProfile.mSecondlyTextAlpha;
        dividerDrawable = colorProfile.mBookMarkDividerDrawable;
        popupBackground = colorProfile.mPopMoreDialogBackgroundDrawable;
        dividerColor = colorProfile.mContentDividerColor;
    }

    private void loadBookmarks() {
        // The list is emptied and redrawn before the new load, and any earlier task is cancelled;
        // a cancelled AsyncTask skips onPostExecute, so its stale result is never added.
        groups.clear();
        adapter.notifyDataSetChanged();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The book type is captured now; the task groups by chapter for types 1 and 6 and puts
        // everything in a single group for any other type.
        loadTask = new LoadBookmarkTask(activity.mBookType);
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void refreshList() {
        if (!groups.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // Every group is expanded, so flat rows equal headers plus children; for example,
            // groups of 3 and 4 bookmarks give 2 + 7 = 9 rows, so a saved position of 8 is
            // restored but 9 is not.
            int total = 0;
            for (int i = 0; i < groups.size(); i++) {
                mBookmarkListView.expandGroup(i);
                total += groups.get(i).chilren.size();
            }
            int count = groups.size() + total;
            if (bookmarkPosition != -1 && bookmarkPosition < count) {
                // Posted so the selection is applied after the list has laid out the new data.
                mBookmarkListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mBookmarkListView.setSelectionFromTop(bookmarkPosition,
                                scrollTop);
                    }
                });
            }
        } else {
            // With no groups, the list is hidden and the empty text takes the profile's note color
            // at the secondary alpha.
            mBookmarkListView.setVisibility(View.GONE);
            mEmptyView.setTextColor(getResources().getColor(noteTextColor));
            mEmptyView.setAlpha(secondaryTextAlpha);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 非本地书籍：根据书签计算并保存所在章节的当前页
     */
    private Bookmark resolveBookmarkPage(Bookmark bookmark, boolean isLocalBook) {
        // Local books are returned unchanged. Otherwise the chapter's page record is loaded for
        // the current font size; if the bookmark's page index was computed at the current size it
        // is stored as is, else the pages are scanned for the one containing the bookmark. For
        // example, a bookmark at paragraph 12, element 3 with pages ending at paragraph 10 and
        // paragraph 20 falls in the second page, so index is 2.
        int index = 0;
        if (!isLocalBook) {
            BookPage currentBookPage = BookPage.load(bookmark.getMyChapterId(),
                    ZLTextStyleCollection.Instance().getBaseStyle()
                            .getFontSize());
            if (currentBookPage != null) {
                if (bookmark.getPageIndexTextSize() == ZLTextStyleCollection
                        .Instance().getBaseStyle().FontSizeOption.getValue()) {
                    currentBookPage.currentPage = bookmark.getPageIndex();
                    currentBookPage.save();
                } else {
                    BookPageIndex pageIndex = null;
                    List<BookPageIndex> pageIndexList = EBookUtils.
                            convertFileToPage(currentBookPage.pageIndex);
                    if (pageIndexList != null) {
                        for (int i = 0; i < pageIndexList.size(); i++) {
                            BookPageIndex tmp = pageIndexList.get(i);
                            int value1 = compareTo(bookmark,
                                    tmp.getStartParagraph(),
                                    tmp.getStartElementIndex());
                            int value2 = compareTo(bookmark,
                                    tmp.getEndParagraph(),
                                    tmp.getEndElementIndex());
                            // Each page is a half-open range: the bookmark is at or after the page
                            // start and strictly before the page end.
                            if (value1 >= 0 && value2 < 0) {
                                index = i + 1;
                                pageIndex = tmp;
                                break;
                            }
                        }
                    }
                    // Matches are stored 1-based, so 0 means no page contained the bookmark, and
                    // the bookmark's own page index is saved instead.
                    if (index != 0) {
                        currentBookPage.currentPage = index;
                        currentBookPage.save();
                        // The same bookmark object is moved to the start of the matched page and
                        // then returned to the caller.
                        bookmark.setParagraphIndex(pageIndex.getStartParagraph());
                        bookmark.setElementIndex(pageIndex.mStartElementIndex);
                    } else {
                        currentBookPage.currentPage = bookmark.getPageIndex();
                        currentBookPage.save();
                    }
                }
            }
        }
        return bookmark;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onPostExecute from touching views that are being torn down.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /*
     * -1 书签在给定位置之前，0 相同，1 书签在给定位置之后
     */
    public int compareTo(Bookmark bookmark, int xIndex, int yIndex) {
        // Orders by paragraph first, then by element. For example, a bookmark at (5,2) compared
        // with (5,7) gives -1, with (4,9) gives 1, and with (5,2) gives 0.
        int res = -1;
        int x = bookmark.getParagraphIndex();
        if (x != xIndex) {
            res = x >= xIndex ? 1 : -1;
        } else {
            int y = bookmark.getElementIndex();
            if (y != yIndex) {
                res = y >= yIndex ? 1 : -1;
            } else {
                res = 0;
            }
        }
        return res;
    }

    private void deleteBookmark(Bookmark bookmark) {
        // After deleting, the whole list is reloaded rather than the row being removed locally.
        FBReaderApp.Instance().deleteBookmark(bookmark);
        loadBookmarks();
    }

    /**
     * The first action deletes selectedBookmark and the second jumps to it; both are styled from
     * the current profile.
     */
    private void showActionDialog() {
        // The custom layout is placed on the window only after show(), once the dialog has built
        // its own content.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window mWindow = dialog.getWindow();
        mWindow.setContentView(R.layout.dialog_book_note_defalt);
        TextView mDeleteText = (TextView) mWindow
                .findViewById(R.id.book_note_action_one);
        mDeleteText.setText(R.string.delete_bookmark);
        TextView mCopyText = (TextView) mWindow
                .findViewById(R.id.book_note_action_two);
        mCopyText.setText(R.string.jump);
        View mDivider = mWindow
                .findViewById(R.id.dialog_book_note_divider);
        mWindow.setBackgroundDrawable(getResources().getDrawable(
                popupBackground));
        mDivider.setBackgroundColor(getResources().getColor(dividerColor));
        mDeleteText.setTextColor(getResources().getColor(textColor));
        mCopyText.setTextColor(getResources().getColor(textColor));
        mDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selected bookmark, a tap on delete does nothing and the dialog stays
                // open.
                if (selectedBookmark != null) {
                    deleteBookmark(selectedBookmark);
                    dialog.dismiss();
                }
            }
        });
        mCopyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same dispatch by book type as a tap on a row.
                if (activity.mBookType == 1) {
                    jumpInReader(selectedBookmark);
                } else if (activity.mBookType == 6) {
                    jumpToPage(selectedBookmark);
                } else {
                    jumpToLocalPosition(selectedBookmark);
                }
            }
        });
    }

    /**
     * Works only when the host is a BookReadingController and a reader instance exists; otherwise
     * nothing happens. Before leaving, it records a jump-back point: chapter only when the view is
     * in the BUY state, otherwise the exact paragraph, element and character of the current page
     * start.
     */
    private void jumpInReader(Bookmark mark) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BookReadingController) {
            BookReadingController controller = (BookReadingController) activity;
            FBReaderApp readerApp = FBReaderApp.Instance();
            if (readerApp != null) {
                if (readerApp.getTextView().getViewState() == FBViewState.BUY) {
                    ReadJumpPosition position = new ReadJumpPosition(
                            ReadJumpPosition.PositionType.Chapter);
                    position.setChapterId(readerApp.getCurrentMZChapterId());
                    position.setChapterName(readerApp.getCurrentChapterName());
                    readerApp.addJumpPosition(position);
                } else {
                    ReadJumpPosition position = new ReadJumpPosition(
                            ReadJumpPosition.PositionType.FixPosition);
                    position.setChapterId(readerApp.getCurrentMZChapterId());
                    position.setChapterName(readerApp.getCurrentChapterName());
                    position.setFixPosition(new ZLTextFixedPosition(readerApp
                            .BookTextView.myCurrentPage.StartCursor
                            .getParagraphIndex(), readerApp.BookTextView.myCurrentPage.StartCursor
                            .getElementIndex(), readerApp.BookTextView.myCurrentPage.StartCursor
                            .getCharIndex()));
                    readerApp.addJumpPosition(position);
                }
                // The page is reset and the chapter's stored page is updated through
                // resolveBookmarkPage before the reading activity is started with the bookmark.
                readerApp.BookTextView.resetPage();
                mark = resolveBookmarkPage(mark, false);
                controller.startBookReadingActivity(mark);
            }
        }
    }

    /**
     * Converts the bookmark's paragraph and character index into a page index within its chapter,
     * moves the view there, and then closes the catalog activity.
     */
    private void jumpToPage(Bookmark mark) {
        int mDangIndex = readerApp.getTextView().getDangIndexInChapter(
                mark.ParagraphIndex, mark.CharIndex);
        readerApp.getTextView().gotoPage(mark.ParagraphIndex, mDangIndex);
        activity.finish();
    }

    /*
     * 本地书籍跳转
     */
    private void jumpToLocalPosition(Bookmark mark) {
        // With true, resolveBookmarkPage returns the bookmark unchanged. The current page start is
        // recorded as a LocalFixPosition jump-back point, and the view then moves to the
        // bookmark's paragraph, element and character. The activity is finished even when no
        // reader exists.
        Bookmark bookmark = resolveBookmarkPage(mark, true);
        FBReaderApp readerApp = FBReaderApp.Instance();
        if (readerApp != null) {
            ReadJumpPosition position = new ReadJumpPosition(
                    ReadJumpPosition.PositionType.LocalFixPosition);
            position.setFixPosition(new ZLTextFixedPosition(readerApp
                    .BookTextView.myCurrentPage.StartCursor
                    .getParagraphIndex(), readerApp.BookTextView.myCurrentPage.StartCursor
                    .getElementIndex(), readerApp.BookTextView.myCurrentPage.StartCursor
                    .getCharIndex()));
            readerApp.addJumpPosition(position);
            readerApp.BookTextView.gotoPosition(bookmark.ParagraphIndex,
                    bookmark.ElementIndex, bookmark.CharIndex);
            readerApp.showBookTextView();
        }
        activity.finish();
    }

    /**
     * Presents groups as headers with bookmark rows. Ids are plain positions and hasStableIds is
     * false, so ids are not kept across reloads. The holder fields are reused scratch slots for
     * each bind.
     */
    class Adapter extends BaseExpandableListAdapter {
        private GroupViewHolder groupHolder;
        private ChildViewHolder childHolder;

        private Adapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row caches its subviews in a holder stored as the tag; a recycled row reads
            // that holder back instead of searching for the views again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.bookmark_item_new, null);
                childHolder = new ChildViewHolder();
                childHolder.container = (RelativeLayout) convertView
                        .findViewById(R.id.bookmark_item_container);
                childHolder.titleView = (TextView) convertView
                        .findViewById(R.id.bookmark_item_text);
                childHolder.timeView = (TextView) convertView
                        .findViewById(R.id.bookmark_item_createtime);
                childHolder.dividerView = convertView
                        .findViewById(R.id.bookmark_item_divier);
                childHolder.groupDivider = (ImageView) convertView
                        .findViewById(R.id.bookmark_item_group_divider);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }
            // The same resource id serves as a drawable for the retro theme and as a color for all
            // other themes.
            if (colorProfile != null
                    && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                childHolder.container.setBackground(getResources().getDrawable(
                        backgroundColor));
            } else {
                childHolder.container.setBackgroundColor(getResources()
                        .getColor(backgroundColor));
            }
            if (useCustomFont)
                childHolder.titleView.setTypeface(customTypeface);
            childHolder.groupDivider.setImageResource(dividerDrawable);
            final Bookmark bookmark = getChildItem(groupPosition, childPosition);
            // Text that is empty after trimming shows the media-content placeholder; any other
            // text is shown with ".." appended.
            if (TextUtils.isEmpty(bookmark.getText().trim())) {
                childHolder.titleView.setText(R.string.book_mark_media_content);
            } else {
                childHolder.titleView.setText(bookmark.getText() + "..");
            }
            String time = dateFormat.format(bookmark
                    .getDate(Bookmark.DateType.Creation));
            childHolder.timeView.setText(time);
            childHolder.titleView.setTextColor(getResources().getColor(
                    textColor));
            childHolder.titleView.setAlpha(textAlpha);
            childHolder.timeView.setTextColor(getResources().getColor(
                    textColor));
            childHolder.timeView.setAlpha(secondaryTextAlpha);

            // 仅每组最后一项显示组分割线
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                childHolder.groupDivider.setVisibility(View.VISIBLE);
            } else {
                childHolder.groupDivider.setVisibility(View.GONE);
            }
            // Listeners are reattached on every bind so a recycled row acts on the bookmark it
            // currently shows.
            childHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.mBookType == 1) {
                        jumpInReader(bookmark);
                    } else if (activity.mBookType == 6) {
                        jumpToPage(bookmark);
                    } else {
                        jumpToLocalPosition(bookmark);
                    }
                }
            });
            childHolder.titleView
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The bookmark is stored before the dialog opens because the dialog's
                            // buttons read it from the field.
                            selectedBookmark = bookmark;
                            showActionDialog();
                            return true;
                        }
                    });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Called while binding each child to decide whether the row is its group's last and
            // shows the group divider.
            return groups.get(groupPosition).chilren.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater
                        .inflate(R.layout.bookmark_group_item, null);
                groupHolder = new GroupViewHolder();
                groupHolder.container = (LinearLayout) convertView
                        .findViewById(R.id.bookmark_group_container);
                groupHolder.titleView = (TextView) convertView
                        .findViewById(R.id.bookmark_group_title);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            if (colorProfile != null
                    && colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                groupHolder.container.setBackground(getResources().getDrawable(
                        backgroundColor));
            } else {
                groupHolder.container.setBackgroundColor(getResources()
                        .getColor(backgroundColor));
            }
            Group<Bookmark> group = groups.get(groupPosition);
            if (group.tag != null)
                groupHolder.titleView.setText(group.tag.trim());
            else
                groupHolder.titleView.setText("");
            groupHolder.titleView.setTextColor(getResources().getColor(
                    textColor));
            groupHolder.titleView.setAlpha(textAlpha);

            // The container is disabled and given a click listener that does nothing, so taps on
            // the header do not trigger any action.
            groupHolder.container.setEnabled(false);
            // 空点击监听，消费组标题的点击
            groupHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public Group<Bookmark> getGroupItem(int position) {
            return groups.get(position);
        }

        /**
         * Reads groups directly, so positions must come from the list as it was last notified.
         */
        public Bookmark getChildItem(int position, int childPosition) {
            return groups.get(position).chilren.get(childPosition);
        }
    }

    class GroupViewHolder {
        public LinearLayout container;
        public TextView titleView;

        private GroupViewHolder() {
        }
    }

    class ChildViewHolder {
        public RelativeLayout container;
        public TextView titleView;
        public TextView timeView;
        public View dividerView;
        public ImageView groupDivider;

        private ChildViewHolder() {
        }
    }

    /**
     * Builds groups off the main thread into its own loaded list; they are merged into the shared
     * groups only in onPostExecute. Each task has a fresh list, so a cancelled task's work is
     * simply dropped.
     */
    class LoadBookmarkTask extends AsyncTask<String, Void, Boolean> {
        private int bookType;
        private final List<Group<Bookmark>> loaded = new ArrayList<Group<Bookmark>>();

        public LoadBookmarkTask(int bookType) {
            this.bookType = bookType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return buildGroups(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected Boolean buildGroups(String... params) {
            List<Group<Bookmark>> childs = new ArrayList<Group<Bookmark>>();
            FBReaderApp fbreader = FBReaderApp.Instance();
            // With no reader instance, the task ends with an empty result and refreshList shows
            // the empty view.
            if (fbreader == null) {
                return true;
            }
            List<Bookmark> bookmarks = new ArrayList<Bookmark>();
            // Without a model, bookmarks stays an empty list.
            if (fbreader.Model != null) {
                bookmarks = fbreader.Model.getAllBookmarks();
            }

            // Each bookmark is added to the first existing group whose tag equals its chapter
            // name, so groups keep the order in which chapters first appear. A bookmark with a
            // null chapter name never matches, so each such bookmark gets its own group.
            if (bookType == 1
                    || bookType == 6) {
                // 按章节名分组
                if (bookmarks != null && !bookmarks.isEmpty()) {
                    for (Bookmark book : bookmarks) {
                        Group<Bookmark> group = null;
                        String groupName = book.getMyChapterName();
                        boolean isHaveGroup = false;
                        for (Group<Bookmark> child : childs) {
                            if (child.tag != null
                                    && child.tag.equals(groupName)) {
                                child.chilren.add(book);
                                isHaveGroup = true;
                                break;
                            }
                        }
                        if (!isHaveGroup) {
                            group = new Group<Bookmark>();
                            group.tag = groupName;
                            group.chilren.add(book);
                            childs.add(group);
                        }
                    }
                }
            } else {
                // For any other book type, every bookmark goes into one group titled with the book
                // name, and the group is left out when it is empty.
                Group<Bookmark> group = new Group<Bookmark>();
                group.tag = activity.mBookName;
                for (Bookmark book : bookmarks) {
                    group.chilren.add(book);
                }
                if (!group.chilren.isEmpty()) {
                    childs.add(group);
                }
            }
            // Within each group, bookmarks are ordered by their position in the text.
            for (Group<Bookmark> group : childs) {
                Collections.sort(group.chilren,
                        new Bookmark.ByPositionComparator());
            }
            // 倒序加入列表
            for (int i = childs.size() - 1; i >= 0; i--) {
                loaded.add(childs.get(i));
            }
            // Always returns true; handleResult does not read the value.
            return true;
        }

        protected void handleResult(Boolean result) {
            // A result arriving after the fragment has left its activity is discarded.
            if (isDetached() || getActivity() == null)
                return;
            // Appends to groups, which loadBookmarks emptied before starting this task.
            groups.addAll(loaded);
            refreshList();
        }
    }
}
