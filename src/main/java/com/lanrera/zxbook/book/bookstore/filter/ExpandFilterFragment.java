/*
 * Shows a book list narrowed by category, serialisation status and word count, with a choice of
 * sort order, and pages the results from BookStoreApi into a RecyclerView. initData reads the
 * launch arguments and fetches the sub-categories, and the reply builds the three tag rows. Tag
 * taps and sort buttons change the filter fields, and resetAndReload empties the list so that
 * pages start again from offset zero. Two fields carry the paging state: pageOffset moves forward
 * before each request and moves back on failure, and requestGeneration lets the results of
 * superseded requests be dropped. Scrolling collapses or expands the category row and animates the
 * list's top padding to match.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ItemDivider;
import com.lanrera.zxbook.base.arch.LoadListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.PageStat;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.bookstore.BookStoreApi;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExpandFilterFragment extends BaseFragment {
    /**
     * Keys stored on the FilterItems of the status and word-count groups; the category group uses
     * the literal "categoryId" instead.
     */
    private final String endStatusKey = "endStatus";
    private final String payTypeKey = "payType";
    private final String wordConditionKey = "wordCondition";
    /**
     * Current filter values. They go to getConditionQuery as they stand; empty or null values
     * become "default" only in the map sent to StatTracker2.
     */
    private String endStatus;
    private String payType;
    private int categoryId;
    private String sortCondition;
    /**
     * "all" is the state restored by the tv_sort_word_all button, which setupFilters selects at
     * first.
     */
    private String wordCondition = "all";
    /**
     * Start index for the next page request. requestPage moves it forward by pageSize before the
     * reply arrives, so successive requests start at 0, 10, 20.
     */
    private int pageOffset = 0;
    private int pageSize = 10;
    /**
     * Raised by resetAndReload. Each request captures the value it saw and ignores its own result
     * or error if the value has changed since.
     */
    private int requestGeneration = 0;

    @BindView(R.id.expand_tag_view_first)
    ExpandTagView mExpandTagViewFirst;
    @BindView(R.id.expand_tag_view_second)
    ExpandTagView mExpandTagViewSecond;
    @BindView(R.id.expand_tag_view_third)
    ExpandTagView mExpandTagViewThird;
    @BindView(R.id.expand_tag_view_fourth)
    ExpandTagView mExpandTagViewFourth;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_sort_default)
    TextView mTvSortDefault;
    @BindView(R.id.tv_sort_popular)
    TextView mTvSortPopular;
    @BindView(R.id.tv_sort_free)
    TextView mTvSortFree;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.tv_sort_word_all)
    TextView mTvSortWordAll;
    @BindView(R.id.collapse_layout)
    CollapseLayout mCollapseLayout;
    @BindView(R.id.collapse_layout_filter)
    CollapseLayout mCollapseLayoutFilter;
    @BindView(R.id.iv_filter)
    ImageView mIvFilter;
    @BindView(R.id.tv_ok)
    TextView mTvOk;
    @BindView(R.id.view_mask)
    View mMaskView;
    @BindView(R.id.divider_free)
    View mDividerFree;

    /**
     * Built by setupFilters and null until the sub-category request succeeds. Tag indexes reported
     * by the tag views index these items directly, because bindTagView lists the names in the same
     * order.
     */
    private FilterGroup categoryFilters;
    private FilterGroup endStatusFilters;
    private FilterGroup wordFilters;


    private BookStoreApi bookStoreApi;
    private ArchAdapter adapter;
    /**
     * A single animator shared by both padding methods. Each new animation cancels a running one,
     * so two animations never write paddingTop at once.
     */
    private ValueAnimator animator;
    private PageStat pageStat;
    private final int animationDuration = 400;

    /**
     * Takes the page name from the url's "title" query parameter and the category from
     * "categoryId", with 0 passed as the fallback. The caller's from string becomes the screen
     * title, and no parent item is passed.
     */
    public static void startFromUri(Context context, String from, String url, boolean isFree) {
        Uri uri = Uri.parse(url);
        start(context, from, uri.getQueryParameter("title"), StringUtil.parseInt(uri.getQueryParameter("categoryId"), 0), null, isFree);
    }

    /**
     * The extras "id", "pageName", "parent_item" and "sortFree" use the same keys that initData
     * and updateSortFreeVisibility read from the arguments.
     */
    public static void start(Context context, String from, String pageName, int categoryId, SearchItemInfo parentItem, boolean isFree) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", from);
        intent.putExtra("type", "contidition_query");
        intent.putExtra("id", categoryId);
        intent.putExtra("pageName", pageName);
        intent.putExtra("parent_item", parentItem);
        intent.putExtra("sortFree", isFree);
        context.startActivity(intent);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_expand_filter;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void initViews(View view) {
        // Maps BookItem to its layout and holder, so the BookItems that requestPage adds render as
        // condition-query rows.
        ViewHolderRegistry.getInstance().register(BookItem.class, R.layout.zx_item_bookstore_condition_query, ConditionQueryViewHolder.class);
        adapter = new ArchAdapter(new ItemAdapter());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The footer shows the empty text when adapter.showEmpty is called on an empty first page.
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(mActivity);
        loadMoreFooterView.setEmptyText(ResourceUtils.getString(R.string.zx_book_list_empty));
        adapter.setFooter(loadMoreFooterView);
        adapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadMore() {
                // 加载数据
                loadPage();
            }

            @Override
            public void onLoadStateChanged(int state) {
                // Only state 2 is handled: the adapter is reset and the page at the current
                // pageOffset is requested.
                if (state != 2) {
                    return;
                }
                adapter.reset();
                loadPage();
            }
        });
        adapter.getItemAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemClickListener.ItemEvent event, Object item, int position) {
                // Every row the list adds is a BookItem, apart from the trailing ItemDivider.
                BookItem bookItem = (BookItem) item;
                BookDetailActivity.start(mActivity, bookItem.bookId, "ExpandFilterFragment Click");
            }
        });

        mExpandTagViewFirst.addListener(new ExpandTagView.OnTagListener() {
            @Override
            public void onExpandChanged(boolean isExpand) {
                // The padding matches the visible height of the row, collapsed or full, plus the
                // zx_distance_40 dimension, and is applied at once because the duration is 0.
                if (!isExpand) {
                    animateRecyclerPadding(mExpandTagViewFirst.getCollapseHeight() + (int) ResourceUtils.getDimension(R.dimen.zx_distance_40), 0);
                } else {
                    animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtils.getDimension(R.dimen.zx_distance_40), 0);
                }
            }

            @Override
            public void onTagSelected(int index) {
                // Index 0 is the leading "全部" entry, which carries the parent categoryId. Unlike
                // the other rows, a category tap reloads the list at once.
                categoryId = categoryFilters.items.get(index).id;
                resetAndReload();
            }
        });

        mExpandTagViewThird.addListener(new ExpandTagView.OnTagListener() {

            @Override
            public void onTagSelected(int index) {
                // Only stored and shown in the indicator; the list reloads with it when tv_ok is
                // tapped.
                endStatus = endStatusFilters.items.get(index).value;
                updateFilterIndicator();
            }

            @Override
            public void onExpandChanged(boolean isExpand) {
            }
        });

        mExpandTagViewFourth.addListener(new ExpandTagView.OnTagListener() {

            @Override
            public void onTagSelected(int index) {
                // Picking a word-count range deselects the "all" button. As with status, the value
                // takes effect only on tv_ok.
                wordCondition = wordFilters.items.get(index).value;
                mTvSortWordAll.setSelected(false);
                updateFilterIndicator();
            }

            @Override
            public void onExpandChanged(boolean isExpand) {

            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reacts only while the user drags, so smoothScrollToPosition and flings do not
                // toggle the header.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A positive dy collapses the header and brings the padding back to 0 over 400
                    // ms; a negative dy expands it and restores the full padding.
                    if (dy > 0 && !mCollapseLayout.isCollapsed()) {
                        // 向下滑动收起
                        mCollapseLayout.collapse(mExpandTagViewFirst.getMeasuredHeight());
                        restoreRecyclerPadding(400);
                    } else if (dy < 0 && mCollapseLayout.isCollapsed()) {
                        mCollapseLayout.expand();
                        animateRecyclerPadding(mExpandTagViewFirst.getHeight() + (int) ResourceUtils.getDimension(R.dimen.zx_distance_40), 400);
                    }
                }
            }
        });

        mCollapseLayoutFilter.setOnCollapseStateListener((isCollapse) -> {
            // Guards against the listener firing after the bound mask view is gone.
            if (mMaskView == null) {
                return;
            }
            // The mask is shown, and the panel made clickable, only while the filter panel is
            // open.
            if (isCollapse) {
                mMaskView.setVisibility(View.GONE);
                mCollapseLayoutFilter.setClickable(false);
            } else {
                mMaskView.setVisibility(View.VISIBLE);
                mCollapseLayoutFilter.setClickable(true);
            }
        });

        // Tapping outside the panel closes it without applying the pending status or word-count
        // choice.
        mMaskView.setOnClickListener((_view) -> {
            mMaskView.setVisibility(View.GONE);
            mCollapseLayoutFilter.collapse(mCollapseLayoutFilter.getMeasuredHeight());
        });

        updateSortFreeVisibility();
    }

    private void updateSortFreeVisibility() {
        // Reads the "sortFree" flag set by start; the free sort button and its divider are shown
        // only when the flag is true.
        final boolean sortFree = getArguments().getBoolean("sortFree");
        mTvSortFree.setVisibility(sortFree ? View.VISIBLE : View.GONE);
        mDividerFree.setVisibility(sortFree ? View.VISIBLE : View.GONE);
    }

    /**
     * 动态修改RecyclerView的Padding
     */
    private void animateRecyclerPadding(int end, int duration) {
        // Cancelling first makes the new animation start from the padding where the previous one
        // stopped.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(mRecyclerView.getPaddingTop(), end);
        animator.setDuration(duration);
        animator.addUpdateListener((animation) -> {
            int value = (int) animation.getAnimatedValue();
            mRecyclerView.setPadding(0, value, 0, 0);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the padding settles, a list that is less than 300 px from the top is
                // scrolled to position 0, so the first row sits just below the header.
                if (mRecyclerView.computeVerticalScrollOffset() < 300) {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        animator.start();

    }

    private void restoreRecyclerPadding(int duration) {
        // Animates from the current padding down to 0. Unlike animateRecyclerPadding, it does not
        // scroll to the top at the end.
        int padding = mRecyclerView.getPaddingTop();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(padding, 0);
        animator.setDuration(duration);
        animator.addUpdateListener((animation) -> {
            int value = (int) animation.getAnimatedValue();
            mRecyclerView.setPadding(0, value, 0, 0);
        });
        animator.start();

    }

    @Override
    public void onDestroyView() {
        // Stops the animator and detaches the layout and tag listeners before the views are
        // released, so no callback touches a view that is gone.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
        if (mCollapseLayout != null) {
            mCollapseLayout.release();
        }
        if (mCollapseLayoutFilter != null) {
            mCollapseLayoutFilter.release();
        }
        if (mExpandTagViewFirst != null) {
            mExpandTagViewFirst.clearListeners();
        }

        if (mExpandTagViewThird != null) {
            mExpandTagViewThird.clearListeners();
        }

        if (mExpandTagViewFourth != null) {
            mExpandTagViewFourth.clearListeners();
        }


        super.onDestroyView();
    }

    private String pageName;

    @SuppressWarnings("NullableProblems")
    @Override
    public void initData() {
        // Creates the stat object before loadSecondLevelList, because requestPage passes it into
        // every ListStat.
        pageStat = new PageStat("expand_filter");
        bookStoreApi = ApiServiceFactory.getInstance().create(BookStoreApi.class);
        Bundle args = getArguments();
        if (args != null) {
            pageName = args.getString("pageName");
            categoryId = args.getInt("id");
            pageStat.setParentInfo((SearchItemInfo) args.getSerializable("parent_item"));
            // The tag rows stay empty until this request returns; without arguments, no filters
            // are built.
            loadSecondLevelList(categoryId);

            StatTracker2.trackEvent("expand_filter", "title", pageName);
        }
    }

    private void loadSecondLevelList(int id) {
        // Runs on the io thread because of subscribeOn. The user's freeUser flag is looked up only
        // when the sortFree argument is set, and the result is false otherwise.
        addDisposable(Observable.fromCallable((Callable<Boolean>) () -> {
             if (getArguments().getBoolean("sortFree")) {
                 long userId = UserManager.getInstance().getUserId();
                 return UserManager.getInstance().getUserInfo(userId).freeUser;
             }
             return false;
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((freeUser)-> {
                    // Sets sortCondition on the main thread before the sub-categories are fetched:
                    // free sort for free users, default sort otherwise. This step does not reload
                    // the list.
                    final int selectId = freeUser ? mTvSortFree.getId() : mTvSortDefault.getId();
                    updateSortSelection(selectId);
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap((freeUser) -> bookStoreApi.getListSecondLevel(id))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((bean) -> {
                    // RxJava passes an exception thrown in the consumer to the error consumer, so
                    // a failed reply is only logged and no filters are built.
                    if (bean.isSuccess()) {
                        setupFilters(bean.getValue());
                    } else {
                        throw new Exception(bean.getMessage());
                    }
                }, (throwable) -> Logger.e(tag, "load data exception : " + throwable))
        );
    }

    /**
     * 添加筛选类目数据
     */
    private void setupFilters(List<FilterBean> filterBeans) {
        // A new group replaces any earlier one, so a repeated call does not append duplicate tags.
        categoryFilters = new FilterGroup();
        for (FilterBean bean : filterBeans) {
            categoryFilters.items.add(new FilterGroup.FilterItem(bean.name, bean.id, "categoryId", ""+bean.id,false));
        }
        // Added after the loop so that it sits at index 0. It is preselected and keeps the parent
        // categoryId as its id.
        categoryFilters.items.add(0, new FilterGroup.FilterItem("全部", categoryId, "categoryId",""+categoryId, true));
        mExpandTagViewFirst.setExpandable(true);
        mExpandTagViewFirst.setShowTextDrawable(true);
        bindTagView(categoryFilters, mExpandTagViewFirst);

        endStatusFilters = new FilterGroup();
        // Preselected with an empty value, which keeps endStatus empty and makes
        // updateFilterIndicator treat index 0 as no filter.
        endStatusFilters.items.add(new FilterGroup.FilterItem("全部", 0, endStatusKey, "", true));
        endStatusFilters.items.add(new FilterGroup.FilterItem("连载", 0, endStatusKey, "updating", false));
        endStatusFilters.items.add(new FilterGroup.FilterItem("完结", 0, endStatusKey, "finished", false));

        bindTagView(endStatusFilters, mExpandTagViewThird);

        wordFilters = new FilterGroup();
        // No word-count item is preselected, so bindTagView selects position -1 and mTvSortWordAll
        // stands for "all".
        wordFilters.items.add(new FilterGroup.FilterItem("20万字", 0, wordConditionKey, "w2", false));
        wordFilters.items.add(new FilterGroup.FilterItem("20-30万字", 0, wordConditionKey, "w23", false));
        wordFilters.items.add(new FilterGroup.FilterItem("30-50万字", 0, wordConditionKey, "w35", false));
        wordFilters.items.add(new FilterGroup.FilterItem("50-100万字", 0, wordConditionKey, "w51", false));
        wordFilters.items.add(new FilterGroup.FilterItem("100-200万字", 0, wordConditionKey, "w120", false));
        wordFilters.items.add(new FilterGroup.FilterItem("200万字以上", 0, wordConditionKey, "w200", false));

        bindTagView(wordFilters, mExpandTagViewFourth);

        mTvSortWordAll.setSelected(true);

        // Posted so that the panel has been measured. It is collapsed with duration 0 and then
        // made visible, so it first appears closed.
        mCollapseLayoutFilter.post(() -> {
            if (mCollapseLayoutFilter != null) {
                mCollapseLayoutFilter.collapse(mCollapseLayoutFilter.getMeasuredHeight(), 0);
                mCollapseLayoutFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 设置筛选数据
     */
    private void bindTagView(FilterGroup group, ExpandTagView tagView) {
        List<String> cTexts = new ArrayList<>();
        // If several items are marked selected the last one wins; if none are, the result is -1.
        int selectedIndex = -1;
        for (int i = 0; i < group.items.size(); ++i) {
            cTexts.add(group.items.get(i).name);
            if (group.items.get(i).selected) {
                selectedIndex = i;
            }
        }

        tagView.setTags(cTexts);
        tagView.setSelectedPosition(selectedIndex);
    }

    /**
     * Requests the next page at the current offset with the current filter fields.
     */
    void loadPage() {
        Logger.i(tag, String.format(Locale.CHINA, "loadPage endStatus : %s, payType : %s, categoryId : %d, sortCondition : %s , wordwordCondition : %s ,start : %d",
                endStatus, payType, categoryId, sortCondition, wordCondition, pageOffset));

        requestPage(pageOffset, pageSize, endStatus, payType, categoryId, sortCondition, wordCondition);

    }

    /**
     * The pageSize parameter shadows the field, so the field is read through this or
     * ExpandFilterFragment.this.
     */
    void requestPage(int start, int pageSize, String endStatus, String payType, long categoryId, String sortCondition, String wordCondition) {
        // Moved forward before the request, so a second load-more that fires during this request
        // asks for the following page, not the same one.
        pageOffset += this.pageSize;
        Map<String, String> params = new HashMap<>();
        // This map goes only to StatTracker2, with defaults in place of empty values; the API call
        // below receives the raw fields.
        params.put("pay_type", TextUtils.isEmpty(payType) ? "default" : payType);
        params.put("category_id", String.valueOf(categoryId));
        params.put("end_status", TextUtils.isEmpty(endStatus) ? "default" : endStatus);
        params.put("page_start", String.valueOf(start));
        params.put("sort_condition", TextUtils.isEmpty(sortCondition) ? "default" : sortCondition);
        params.put("word_condition", TextUtils.isEmpty(wordCondition) ? "all" : wordCondition);


        StatTracker2.trackEvent("filter_condition_click", "expand_filter", params);
        // Captured here and compared in both callbacks, so a reply that arrives after
        // resetAndReload cannot add rows to the new list.
        final int generation = requestGeneration;
        addDisposable(bookStoreApi.getConditionQuery(endStatus, payType, categoryId, sortCondition, wordCondition, start, pageSize)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> bean) throws Exception {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (bean.isSuccess()) {
                            List<HomePageBean.ModuleBean.ItemsBean> itemsBeans = bean.getValue();
                            List<Object> list = new ArrayList<>();
                            // The position i restarts at 0 for every page, so stat positions are
                            // relative to the page.
                            for (int i = 0; i < itemsBeans.size(); i++) {
                                HomePageBean.ModuleBean.ItemsBean item = itemsBeans.get(i);
                                ListStat listStat = new ListStat(pageStat,
                                        item.bookId,
                                        item.name,
                                        i,
                                        "booklist");
                                SearchItemInfo searchItemInfo = new SearchItemInfo(listStat, item.bookId, item.name, i);
                                BookItem bookItem = BookItemFactory.create(item, searchItemInfo);
                                bookItem.searchItemInfo = searchItemInfo;

                                list.add(bookItem);
                            }
                            // A short page means the end of the data. For example, 7 items with
                            // pageSize 10 give 7 BookItems plus a divider, and the footer shows
                            // the end state.
                            if (itemsBeans.size() < ExpandFilterFragment.this.pageSize) {
                                list.add(new ItemDivider((int) ResourceUtils.getDimension(R.dimen.zx_distance_8), ResourceUtils.getColor(R.color.zx_colorWhite)));
                                // 加载已经到底了
                                adapter.showEnd();
                            }
                            // An empty first page drops the divider added above, so that only the
                            // empty footer shows.
                            if (itemsBeans.isEmpty() && start == 0) {
                                // list为空
                                list.clear();
                                adapter.showEmpty();
                            }

                            // Rows are appended, so earlier pages stay; only resetAndReload clears
                            // them.
                            adapter.getItemAdapter().addItems(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            throw new Exception(bean.getMessage());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "loadPage exception : " + throwable);
                        if (generation != requestGeneration) {
                            return;
                        }
                        // Undoes the forward step so a retry asks for the same page. For example,
                        // a failed request at 10 leaves the offset at 20, which goes back to 10.
                        // The guard keeps the offset from going below 0.
                        if (pageOffset >= ExpandFilterFragment.this.pageSize) {
                            pageOffset -= ExpandFilterFragment.this.pageSize;
                        }
                        // 加载失败
                        adapter.showError();
                    }
                }));
    }

    @OnClick({R.id.tv_sort_default, R.id.tv_sort_popular, R.id.tv_sort_free, R.id.tv_sort, R.id.tv_sort_word_all, R.id.tv_ok})
    public void onViewClicked(View view) {
        int id = view.getId();

        // Sort buttons change sortCondition and reload at once.
        if (id == R.id.tv_sort_default || id == R.id.tv_sort_popular || id == R.id.tv_sort_free) {
            updateSortSelection(id);
            resetAndReload();

        } else if (id == R.id.tv_sort_word_all) {
            // Clears the word-count tag selection and returns to "all" without reloading; tv_ok
            // applies it.
            wordCondition = "all";
            mExpandTagViewFourth.setSelectedPosition(-1);

            mTvSortWordAll.setSelected(true);
            updateFilterIndicator();
        } else if (id == R.id.tv_sort) {
            // Opens or closes the filter panel; the collapse listener shows or hides the mask to
            // match.
            if (mCollapseLayoutFilter.isCollapsed()) {
                mCollapseLayoutFilter.expand();
            } else {
                mCollapseLayoutFilter.collapse(mCollapseLayoutFilter.getMeasuredHeight());
            }
        } else if (id == R.id.tv_ok) {
            // Closes the panel and reloads, which applies the pending status and word-count
            // values.
            mCollapseLayoutFilter.collapse(mCollapseLayoutFilter.getMeasuredHeight());

            resetAndReload();
        }
    }

    private void updateSortSelection(int id) {
        // An id that matches none of the three buttons leaves sortCondition and the selection
        // unchanged.
        if (id == R.id.tv_sort_default) {
            sortCondition = "by_default";

            mTvSortDefault.setSelected(true);
            mTvSortPopular.setSelected(false);
            mTvSortFree.setSelected(false);
        } else if (id == R.id.tv_sort_popular) {
            sortCondition = "by_reading";
            mTvSortDefault.setSelected(false);
            mTvSortPopular.setSelected(true);
            mTvSortFree.setSelected(false);

        } else if (id == R.id.tv_sort_free) {
            sortCondition = "free";
            mTvSortDefault.setSelected(false);
            mTvSortPopular.setSelected(false);
            mTvSortFree.setSelected(true);

        }
    }

    private void resetAndReload() {
        // Bumping the generation first makes any reply still in flight be ignored. Items are
        // cleared and the offset goes back to 0; loadPage is not called here.
        requestGeneration++;
        pageOffset = 0;
        adapter.getItemAdapter().clear();
        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    private void updateFilterIndicator() {
        // 更新筛选指示标志
        if (mExpandTagViewThird.getSelectedPosition()  == 0 &&
        mExpandTagViewFourth.getSelectedPosition() == -1) {
            mTvSort.setSelected(false);
            mIvFilter.setSelected(false);
        } else {
            mTvSort.setSelected(true);
            mIvFilter.setSelected(true);
        }
    }
}
