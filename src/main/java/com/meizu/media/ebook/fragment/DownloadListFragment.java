/*
 * Lets the reader pick chapters of the current book to download or buy, shown as an expandable
 * list of 20-chapter groups above a bar with the selected count, total price and buy and cancel
 * buttons. LoadChapterListTask reads the book detail, pending downloads and catalog in the
 * background and builds groups. Its onLoaded preselects the first selectable group and creates the
 * adapter. Every selection change, whether from rows, group checkboxes or the select-all menu
 * item, goes through refreshSelection, which rebuilds selectedChapters and recomputes the price,
 * labels and buy button. buyChapter either starts a purchase, whose PurchaseListener callbacks end
 * in onSuccess or onFailed, or, at zero price, records the order and finishes with the selection
 * as the activity result.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.text.style.ForegroundColorSpan;
import android.text.SpannableString;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.ebook.DownloadChapterActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.PurchaseManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DownloadListFragment extends BaseFragment
        implements PurchaseManager.PurchaseListener {

    @InjectView(R.id.listview) ExpandableListView mListView;
    @InjectView(R.id.buy_layout) LinearLayout mBuyLayoutContainer;
    @InjectView(R.id.chapters_count) TextView mChapterCountView;
    @InjectView(R.id.total_money_count) TextView mChapterPriceView;
    @InjectView(R.id.buy_button) Button mBuyButton;
    @InjectView(R.id.no_dialog) Button mCancelButton;
    @InjectView(android.R.id.empty) View mEmptyView;
    @InjectView(R.id.progressBar) View mProgressView;
    @InjectView(R.id.container) RelativeLayout mContentView;
    @InjectView(R.id.footerContainer) LinearLayout mFooterLayout;
    @InjectView(R.id.actionbar_divider) View mActionBarDivider;
    @InjectView(R.id.discount_tips) TextView mDiscountTipsView;

    /**
     * Host activity, set in onAttach and nulled in onDetach; most callbacks check it for null so
     * that results arriving after detach are ignored.
     */
    DownloadChapterActivity chapterActivity;
    /**
     * Set by LoadChapterListTask from cached content, or from stored content when no cached copy
     * exists; its status, cp_id, specialType, specialOffer and freeType steer selectability,
     * pricing and the finishing tip.
     */
    ServerApi.BookDetail.Value bookDetail;

    /**
     * Groups of at most 20 rows, replaced as a whole by LoadChapterListTask.onLoaded; the adapter
     * reads this list directly, so every change must be followed by notifyDataSetChanged.
     */
    List<Group<Chapter>> groups = new ArrayList<Group<Chapter>>();
    /**
     * Rebuilt from the row flags by refreshSelection and holds only chapters that pass
     * isChapterSelectable; buying, the order record and the activity result all use it.
     */
    List<BookContentManager.Chapter> selectedChapters = new ArrayList<BookContentManager.Chapter>();
    /**
     * Price in the smallest currency unit (divided by 100 for display); refreshSelection sums it,
     * computePrice discounts it, and it is forced to 0 for free books.
     */
    private int totalPrice = 0;
    /**
     * Ids sent with the last purchase, kept so needConfirm can repeat the same purchase.
     */
    private List<Long> mPayingIds;
    int iconAlpha;
    int tipsTextAlpha;
    int primaryTextColor, disabledTextColor;
    int regularTextAlpha;
    int arrowUpDrawable, arrowDownDrawable;
    int checkBoxDrawable;
    float checkBoxAlpha;
    float unDownloadTextAlpha;
    private Adapter adapter;
    private int backgroundColor;
    private int dividerDrawable;
    private Handler handler;
    /**
     * Guards the draw listener so the list footer spacer is added only once.
     */
    boolean footerAdded = false;
    private ActionBar actionBar;
    private int positiveButtonBackground, cancelButtonBackground;
    private String priceText;
    /**
     * List position to scroll to on the next updateView; -1 means none.
     */
    private int pendingSelection = -1;
    /**
     * True when every group of type -1 is checked, or when selectAll or deselectAll forces it; it
     * decides the menu title and whether finishWithResult sends chapter ids.
     */
    private boolean allSelected = false;
    /**
     * Chapter ids with a pending download, filled from the download manager during loading.
     * isChapterSelectable checks only whether an id is present, while getChildView also needs its
     * value to be true.
     */
    HashMap<Long, Boolean> downloadingChapters = new HashMap<Long, Boolean>();
    MenuItemImpl selectAllItem;
    /**
     * Set once the options menu exists; menu updates attempted before then are skipped.
     */
    private boolean menuReady = false;
    /**
     * Set when loading finds any selectable chapter; if it stays false, the select-all item is
     * disabled.
     */
    boolean hasDownloaded = false;
    /**
     * Set when loading ends, even on failure; select-all clicks are ignored until then.
     */
    boolean dataLoaded = false;
    private FBReaderApp readerApp;

    @Inject PurchaseManager purchaseManager;
    @Inject AuthorityManager authorityManager;
    @Inject HttpClientManager httpClientManager;
    @Inject ChineseAllDownloadManager downloadManager;
    @Inject NetworkManager networkManager;
    @Inject BookContentManager bookContentManager;
    @Inject BookReadingManager bookReadingManager;

    private int popupBackgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readerApp = (FBReaderApp) FBReaderApp.Instance();
        initColorProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injects the managers first; purchaseManager, bookContentManager and the rest are null
        // until this runs.
        InjectUtils.injects(getActivity(), this);
        chapterActivity = (DownloadChapterActivity) activity;
        // Stores a preferences handle in a static field of EBookUtils, using the same file that
        // showDownloadTipThenFinish reads.
        EBookUtils.mPreferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
    }

    /**
     * Takes the colours from the running reader's profile, falling back to the day theme when
     * FBReaderApp has no instance.
     */
    private void initColorProfile() {
        readerApp = (FBReaderApp)FBReaderApp.Instance();
        if(readerApp != null){
            applyColorProfile(readerApp.getColorProfile());
        }else {
            applyColorProfile(ColorProfile.getColorProfile("day_theme"));
        }
    }

    /**
     * Copies resource ids and alpha values out of the profile; later code resolves them through
     * getResources each time it paints, so this must run before any view is themed.
     */
    private void applyColorProfile(ColorProfile colorProfile){
        backgroundColor = colorProfile.mCDBackgroundColor;
        primaryTextColor = colorProfile.mPrimaryTextColor;
        disabledTextColor = colorProfile.mSelectAllDisableTextColor;
        regularTextAlpha = colorProfile.RegularTextAlphaOptionRegular.getValue();
        unDownloadTextAlpha = colorProfile.mUnDownloadChapterTextAlpha;
        iconAlpha = colorProfile.IconAlphaOption.getValue();
        tipsTextAlpha = colorProfile.TipsTextAlphaOption.getValue();
        dividerDrawable = colorProfile.mContentDividerDrawable;
        popupBackgroundColor = colorProfile.mPopUpDialogBackgroundColor;
        arrowUpDrawable = colorProfile.mArrowUpDrawable;
        arrowDownDrawable = colorProfile.mArrowDownDrawable;
        checkBoxDrawable = colorProfile.mCheckBoxDrawable;
        checkBoxAlpha = colorProfile.mCheckBoxAlpha;
        positiveButtonBackground = colorProfile.mPositiveButtonBackground;
        cancelButtonBackground = colorProfile.mCancelButtonBackground;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks, such as purchase results and the load task, see null and
        // do nothing.
        this.chapterActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, so menuReady and selectAllItem stay
        // unset.
        setHasOptionsMenu(true);
        // Handler created on the main thread and passed to EBookUtils.addPoint after a purchase.
        handler = new Handler();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_fragment, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds the @InjectView fields through the view injector; every view access below depends
        // on it.
        ButterKnife.inject(this, view);
        ActionBarUtils.initActionBarHeight(getActivity());
        int actionBarHeight = ActionBarUtils.getActionBarHeight();
        int elevation = getActivity().getResources().getDimensionPixelSize(R.dimen.mz_elevation_actionbar);
        ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams)mContentView.getLayoutParams();
        // Pushes the content down by the action bar height plus its elevation so it starts below
        // the bar.
        layoutParams.topMargin = actionBarHeight+elevation;

        // Only the progress view shows until updateView swaps in either the list or the empty
        // view.
        mProgressView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        // Starts the background load; its result reaches the fragment on the main thread through
        // LoadChapterListTask.onPostExecute.
        loadChapterList();
        // applyBuyBarColors runs before applyTheme, so where both set the same property (the bar
        // background, the discount tips alpha) the value from applyTheme is the one that stays.
        applyBuyBarColors();
        // Pad the list with a footer as tall as the buy bar once it has been measured
        mFooterLayout.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // onDraw fires on every frame; the height is 0 before the first layout, and
                // footerAdded stops a second spacer from being added.
                if (mFooterLayout.getHeight() != 0 && !footerAdded) {
                    View footer = new View(chapterActivity);
                    footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            mFooterLayout.getHeight()));
                    mListView.addFooterView(footer);
                    footerAdded = true;
                }
            }
        });

        applyTheme();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view references once the view hierarchy is gone.
        ButterKnife.reset(this);
    }

    private void applyTheme(){
        // dividerDrawable and the colour fields come from applyColorProfile in onCreate, which
        // therefore has to run first.
        mListView.setDivider(getResources().getDrawable(dividerDrawable));
        mListView.setChildDivider(getResources().getDrawable(dividerDrawable));
        mListView.setDividerHeight(1);
        mActionBarDivider.setBackgroundResource(dividerDrawable);

        mChapterCountView.setTextColor(getResources().getColor(primaryTextColor));
        mChapterCountView.setAlpha(regularTextAlpha);
        mChapterPriceView.setTextColor(getResources().getColor(primaryTextColor));
        mChapterPriceView.setAlpha(regularTextAlpha);
        mBuyLayoutContainer.setBackgroundColor(getResources().getColor(popupBackgroundColor));
        mDiscountTipsView.setTextColor(getResources().getColor(primaryTextColor));
        mDiscountTipsView.setAlpha(tipsTextAlpha);
        mBuyButton.setBackground(getResources().getDrawable(positiveButtonBackground));
        mCancelButton.setBackground(getResources().getDrawable(cancelButtonBackground));
    }

    private void loadChapterList() {
        // Each call starts a new task. Besides bookDetail and downloadingChapters, which it sets
        // during the background step, the task writes into the fragment only from onLoaded on the
        // main thread.
        new LoadChapterListTask(this).execute();
    }

    @Override
    protected void onLoginState(boolean b) {

    }

    @Override
    protected void onLoginStateChanged(boolean b) {

    }

    final void updateView() {
        // Skips all work once detached, because the load task can finish after the fragment has
        // left its activity.
        if (!this.isDetached() && chapterActivity != null) {
            // The adapter is created on the first load only and keeps reading fragment.groups
            // afterwards.
            if (this.adapter == null) {
                this.adapter = new Adapter(this, this.chapterActivity);
                this.adapter.setListView(this.mListView);
                this.mListView.setAdapter(this.adapter);
            }
            this.mProgressView.setVisibility(View.GONE);
            // An empty catalog, or a failed load that built no groups, shows the empty view
            // instead of the list.
            if (this.groups.isEmpty()) {
                this.mContentView.setVisibility(View.GONE);
                this.mEmptyView.setVisibility(View.VISIBLE);
            } else {
                this.adapter.notifyDataSetChanged();
                // pendingSelection is used once and then reset so that later refreshes do not move
                // the list.
                if (pendingSelection != -1) {
                    this.mListView.setSelection(pendingSelection);
                    pendingSelection = -1;
                }

                this.mEmptyView.setVisibility(View.GONE);
                this.mContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.no_dialog)
    public void cancel() {
        // Closes the activity without setting a result.
        chapterActivity.finish();
    }

    @OnClick(R.id.buy_button)
    public void buyChapter() {
        // With nothing selected the click does nothing; refreshSelection also disables the button
        // in that state.
        if (this.selectedChapters.isEmpty()) {
            return;
        }
        if (mNetworkType == NetworkManager.NetworkType.NONE || mNetworkType == NetworkManager.NetworkType.UNKNOWN) {
            networkNotAvailable();
            return;
        }
        // totalPrice is the discounted sum computed by refreshSelection; only a positive amount
        // goes through the purchase manager.
        if (totalPrice > 0) {
            List<Long> ids = new ArrayList<Long>();
            Iterator<BookContentManager.Chapter> it = selectedChapters.iterator();
            while (it.hasNext()) {
                BookContentManager.Chapter chapter = it.next();
                // Only chapters flagged as needing payment are sent for purchase; the rest stay in
                // selectedChapters for the result but are not part of the order.
                if (chapter.isNeedPay()) {
                    ids.add(chapter.getId());
                }
            }
            // Stored so that needConfirm can rebuy exactly these ids if confirmation is requested.
            mPayingIds = ids;
            // The boolean tells the manager whether the purchase runs on a mobile connection; the
            // outcome comes back through this fragment's PurchaseListener methods.
            purchaseManager.buy(chapterActivity.mBookId, ids, this, this.chapterActivity, 2, mNetworkType == NetworkManager.NetworkType.MOBILE,
                    null, false, 0, 0, false);
        } else {
            // At zero price there is no purchase call: the order record is updated and the
            // activity finishes with the selection.
            syncOrderRecord(chapterActivity.mBookId);
            showDownloadTipThenFinish(chapterActivity.mBookId);
        }
    }

    private void showDownloadTipThenFinish(long id) {
        // For books with freeType 3, a tip is shown before finishing unless the preference flag
        // records that it was already shown.
        if (bookDetail.freeType == 3) {
            SharedPreferences preferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
            if (!preferences.getBoolean("showed_free_limit_download_tip", false)) {
                // The runnable marks the tip as shown before finishing, so later downloads skip
                // it; it is passed to the dialog helper in both action slots.
                Runnable run = new Runnable(){
                    @Override
                    public void run() {
                        SharedPreferences preferences  = getActivity().getSharedPreferences(
                                "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("showed_free_limit_download_tip", true);
                        editor.commit();
                        finishWithResult();
                    }
                };

                EBookUtils.showSingleButtonAlertDialog(getActivity(), run, run,
                        getString(R.string.mz_ebook_free_limit_download_tip_title),
                        getCurrentColorProfile(),
                        getString(R.string.mz_ebook_free_limit_download_tip));
            } else {
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    final void finishWithResult() {
        // When everything is selected, no SELECT extra is attached and the receiver gets a plain
        // RESULT_OK (-1); otherwise the selected chapter ids are sent in selection order.
        if (!this.allSelected) {
            Intent i = new Intent();
            long[] ids = new long[selectedChapters.size()];
            for (int j = 0; j < selectedChapters.size(); j++) {
                ids[j] = selectedChapters.get(j).getId();
            }
            i.putExtra("SELECT", ids);
            getActivity().setResult(-1, i);
        } else {
            getActivity().setResult(-1);
        }
        getActivity().finish();
    }

    final void refreshSelection() {
        if (this.isDetached() || chapterActivity == null) {
            return;
        }
        // All derived state is rebuilt from the row flags on each call, so any earlier selection
        // or price is discarded.
        selectedChapters.clear();
        totalPrice = 0;
        int needPayCount = 0;
        for (Group<Chapter> group : groups) {
            for (Chapter chapter : group.chilren) {
                // A row's selected flag counts only if its chapter also passes isChapterSelectable
                // at this moment.
                if (chapter.selected && isChapterSelectable(chapter.chapter)) {
                    selectedChapters.add(chapter.chapter);
                    // Only chapters that need payment and are not marked free add to the price and
                    // to the paid count that picks the discount tier.
                    if (chapter.chapter.isNeedPay() && !chapter.chapter.isFree()) {
                        totalPrice += chapter.chapter.getPrice();
                        needPayCount++;
                    }
                }
            }
        }
        // computePrice replaces totalPrice with the discounted amount and fills priceText. For
        // example, 25 paid chapters at 10 each sum to 250, fall into the 0.9 tier, and give a
        // totalPrice of 225.
        computePrice(totalPrice,needPayCount);
        String chapCountStr = String.format(getString(R.string.mz_ebook_download_chapter_count),
                Integer.valueOf(selectedChapters.size()));
        this.mChapterCountView.setText(chapCountStr);
        // A book that the reading manager reports as free is shown as free and has its price
        // zeroed, whatever computePrice produced.
        if (bookReadingManager.isBookFree(chapterActivity.mBookId)) {
            totalPrice = 0;
            this.mChapterPriceView.setText(getString(R.string.total_price)
                    + getString(R.string.mz_ebook_download_chapter_free));
        }else{
            if(totalPrice == 0){
                this.mChapterPriceView.setText(getString(R.string.total_price)
                        + getString(R.string.mz_ebook_download_chapter_free));
            }else{
                this.mChapterPriceView.setText(priceText);
            }
        }
        // A positive price labels the button for buying, and any other for downloading; buyChapter
        // branches on the same value.
        if (totalPrice > 0) {
            mBuyButton.setText(getString(R.string.mz_ebook_download_chapter_buy));
        } else {
            mBuyButton.setText(getString(R.string.download_btn));
        }
        if (!this.selectedChapters.isEmpty()) {
            // Only groups of type -1 have checkboxes, so the others are ignored when deciding
            // whether everything is selected.
            boolean isAllChecked = true;
            for (Group<Chapter> group : this.groups) {
                if (group.type == -1
                        && !group.checked) {
                    isAllChecked = false;
                    break;
                }
            }
            if (isAllChecked) {
                this.allSelected = true;
            } else {
                this.allSelected = false;
            }
            this.mBuyButton.setEnabled(true);
        } else {
            this.allSelected = false;
            // An empty selection dims and disables the buy button; the enabled branch leaves its
            // alpha unchanged.
            mBuyButton.setAlpha(checkBoxAlpha);
            this.mBuyButton.setEnabled(false);
        }
        // Discount tips are hidden for cp_id 2 books, whose pricing in computePrice does not use
        // the bulk tiers.
        if (bookDetail != null
                && bookDetail.cp_id == 2) {
            this.mDiscountTipsView.setVisibility(View.GONE);
        } else {
            this.mDiscountTipsView.setVisibility(View.VISIBLE);
        }
        // Keeps the select-all title in step with allSelected; this is skipped until the menu
        // exists.
        this.updateMenuTitle();
    }

    private void applyBuyBarColors() {
        mBuyLayoutContainer.setBackgroundColor(getResources().getColor(backgroundColor));
        mChapterCountView.setTextColor(getResources().getColor(primaryTextColor));
        mChapterPriceView.setTextColor(getResources().getColor(primaryTextColor));
        mDiscountTipsView.setTextColor(getResources().getColor(primaryTextColor));
        mDiscountTipsView.setAlpha(unDownloadTextAlpha);
        mBuyButton.setAlpha(checkBoxAlpha);
        mCancelButton.setBackgroundResource(R.drawable.mz_ebook_buy_no_button_bg);
    }

    private boolean isChineseLocale() {
        // Compares only the country of the configured locale; the answer decides how discount
        // numbers are written in computePrice.
        return getResources().getConfiguration().locale.getCountry().equals("CN");
    }

    /**
     * Turns the summed price and the paid-chapter count into the discounted totalPrice and the
     * display text priceText. cp_id 2 books use either the plain sum or their special offer. Other
     * books use bulk tiers by chapter count and switch to the special offer when it is cheaper.
     * The discount number shown is teenFee: in the tiers it is a tenths figure (9, 8, 7) under a
     * CN locale and a percentage off (10, 20, 30) elsewhere.
     */
    private void computePrice(float price, int buyCount) {
        float offerDiscount = 0.0F;
        int isTeen = 0;
        double disFloat = 1.0;
        float teenFee = 0.0f;

        if (bookDetail != null) {
            // specialOffer divided by 10, so 60 becomes 6.0, read as tenths of the full price.
            offerDiscount = bookDetail.specialOffer / 10.0F;
        }

        if ((this.bookDetail != null)
                && (this.bookDetail.cp_id == 2)
                && (this.bookDetail.specialType == 0)) {
            // With no special offer the sum is kept unchanged and teenFee stays 0, so no discount
            // text is added.
            this.totalPrice = Math.round(price);
            disFloat = 1.0F;
        } else if (bookDetail != null
                && bookDetail.cp_id == 2
                && bookDetail.specialType != 0) {
            teenFee = offerDiscount;
            isTeen = 1;
            // A special offer on a cp_id 2 book: specialOffer 50 gives offerDiscount 5.0, so 300
            // becomes round(300 * 5 / 10) = 150; disFloat stays 1.0, so the later multiplication
            // leaves it unchanged.
            this.totalPrice = Math.round(price * offerDiscount / 10.0F);
        } else {
            // Bulk discount tiers by the number of paid chapters
            if (buyCount < 20) {
                // Under 20 paid chapters no discount applies and teenFee stays 0, so no discount
                // text is shown.
                this.totalPrice = Math.round(price);
                disFloat = 1.0F;
            } else if (buyCount < 40) {
                // 20 to 39 paid chapters take 10% off. The tiers do not reassign totalPrice here;
                // it still holds the sum that refreshSelection stored before the call.
                disFloat = 0.9;
                if (isChineseLocale()) {
                    teenFee = 9.0F;
                } else {
                    teenFee = 10.0F;
                }
            } else if (buyCount < 100) {
                disFloat = 0.8;
                if (isChineseLocale()) {
                    teenFee = 8.0F;
                } else {
                    teenFee = 20.0F;
                }
            } else {
                disFloat = 0.7;
                if (isChineseLocale()) {
                    teenFee = 7.0F;
                } else {
                    teenFee = 30.0F;
                }
            }
            // When the book also has a special offer cheaper than the tier, the offer wins.
            // specialOffer 60 gives 0.6, which is below 0.9, so disFloat becomes 0.6 and teenFee
            // becomes 6 under CN, or (10 - 6) * 10 = 40 elsewhere.
            if (bookDetail.specialType != 0) {
                if (offerDiscount / 10.0F < disFloat) {
                    disFloat = offerDiscount / 10.0F;
                    isTeen = 1;
                    if (isChineseLocale()) {
                        teenFee = offerDiscount;
                    } else {
                        teenFee = (10.0F - offerDiscount) * 10.0F;
                    }
                }
            }
        }
        // Applies the chosen factor and rounds to a whole unit, so 250 at 0.9 gives 225.
        this.totalPrice = ((int) Math.round(this.totalPrice * disFloat));
        String priceFormat = "";
        // isTeen chooses which format string receives the discount number.
        if (isTeen != 0) {
            priceFormat = getString(R.string.mz_ebook_teenager);
        } else {
            priceFormat = getString(R.string.free_dis);
        }

        // Converts to yuan and rounds half-up to two decimals, so 225 becomes 2.25. The double is
        // concatenated directly, which drops trailing zeros: 250 shows as 2.5.
        float priceYuan = Float.valueOf(this.totalPrice / 100.0F);
        BigDecimal bigDecimal = new BigDecimal(
                Double.parseDouble("" + priceYuan));

        double totalPriceYuan = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        String yuanStr = "" + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        String discountStr = "";
        // A zero teenFee (no discount) leaves the discount text empty.
        if (teenFee != 0) {
            discountStr = String.format(priceFormat,
                    EBookUtils.subZeroAndDot(String.valueOf(teenFee)));
        }
        this.priceText = (getString(R.string.total_price) + "¥" + yuanStr + discountStr);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int color1 = getResources().getColor(primaryTextColor);
        inflater.inflate(R.menu.download_menu, menu);
        selectAllItem = (MenuItemImpl) menu.findItem(R.id.download_menu_select_all);
        ColorStateList colors = ColorStateList.valueOf(color1);
        // Colours the title with the theme's primary text colour; menuReady then lets
        // updateMenuTitle and disableSelectAll change the item.
        setTitleColor(selectAllItem, colors);
        menuReady = true;
    }

    /** Colours the item's title: appcompat's MenuItemImpl has no title colour of its own. */
    private static void setTitleColor(MenuItem item, ColorStateList colors) {
        SpannableString title = new SpannableString(item.getTitle());
        title.setSpan(new ForegroundColorSpan(colors.getDefaultColor()), 0, title.length(), 0);
        item.setTitle(title);
    }

    private void updateMenuTitle() {
        if (!menuReady) {
            return;
        }
        if (allSelected) {
            selectAllItem.setTitle(R.string.download_deselect_all);
        } else {
            selectAllItem.setTitle(R.string.download_select_all);
        }
    }

    final void disableSelectAll() {
        if (!menuReady) {
            return;
        }
        // Disabled and greyed when loading found no selectable chapter, so there is nothing to
        // select.
        selectAllItem.setEnabled(false);
        setTitleColor(selectAllItem, ColorStateList.valueOf(getResources().getColor(disabledTextColor)));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_menu_select_all:
                // Clicks before loading finishes are ignored; after that, the item toggles between
                // selecting and clearing every selectable chapter.
                if (dataLoaded) {
                    if (this.allSelected) {
                        deselectAll();
                        item.setTitle(R.string.download_select_all);
                        // This break leaves the switch, so selectAll is not reached.
                        break;
                    }
                    selectAll();
                    item.setTitle(R.string.download_deselect_all);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectAll() {
        // Checks every checkbox group and selects every selectable chapter in all groups,
        // including groups that have no checkbox.
        for (Group<Chapter> group : groups) {
            if (group.type == -1) {
                group.checked = true;
            }
            for (Chapter chapter : group.chilren) {
                if (isChapterSelectable(chapter.chapter)) {
                    chapter.selected = true;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        refreshSelection();
        // Set after refreshSelection, so it overrides the value refreshSelection worked out from
        // the group flags.
        this.allSelected = true;
    }

    private void deselectAll() {
        for (Group<Chapter> group : groups) {
            if (group.type == -1) {
                group.checked = false;
            }
            for (Chapter chapter : group.chilren) {
                if (isChapterSelectable(chapter.chapter)) {
                    chapter.selected = false;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        refreshSelection();
        this.allSelected = false;
    }

    @Override
    public void setupActionBar(ActionBar bar) {

        // Uses the activity's support action bar rather than the bar passed in.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setTitle(chapterActivity.mBookName);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.action_bar);
        ColorDrawable drawable = null;
        // Picks the action bar and title colours by the reader's theme; with no reader instance,
        // the bar keeps its current background.
        if (readerApp != null) {
            switch (readerApp.getColorProfile().getThemeType()) {
                case RETRO:
                    drawable = new ColorDrawable(getResources().getColor(R.color.download_actionbar_retro));
                    toolbar.setTitleTextColor(getResources().getColor(R.color.black_feb_secondary));
                    break;
                case EYE_PROTECTION:
                    drawable = new ColorDrawable(getResources().getColor(R.color.download_actionbar_eye_protection));
                    toolbar.setTitleTextColor(getResources().getColor(R.color.black_70));
                    break;
                case NIGHT:
                    drawable = new ColorDrawable(getResources().getColor(R.color.download_actionbar_night));
                    toolbar.setTitleTextColor(getResources().getColor(R.color.white_70));
                    break;
                case DAY:
                default:
                    drawable = new ColorDrawable(getResources().getColor(R.color.download_actionbar_day));
                    toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
                    break;
            }
        }
        if (drawable != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    // The price changed while buying: the user confirms the new amount and the same chapters are
    // bought for it.
    @Override
    public void needConfirm(final long bookId, int bookPrice, int leftCurrency, final int amount) {
        if (chapterActivity == null) {
            return;
        }
        // Captured now so that the confirmed purchase sends the same ids as the purchase that
        // asked for confirmation.
        final List<Long> ids = mPayingIds;
        EBookUtils.showDoubleButtonAlertDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                // Repeats the purchase and passes the confirmed amount along.
                purchaseManager.buy(bookId, ids, DownloadListFragment.this, chapterActivity, 2,
                        mNetworkType == NetworkManager.NetworkType.MOBILE, null, false, amount, 0, 0, false);
            }
        }, null, String.valueOf(amount), getString(R.string.confirm), R.string.confirm, android.R.string.cancel,
                getCurrentColorProfile(), true);
    }

    // This screen buys with autoBuy false, so the manager reports through onSuccess/onFailed.
    @Override
    public void onAutoBuySuccess(long bookId, long chapterId, String orderId) {
    }

    @Override
    public void onAutoBuyFailed(long bookId, long chapterId, int errorCode) {
        // Automatic-buy failures are reported the same way as ordinary failures.
        onFailed(errorCode);
    }

    @Override
    public void onSuccess(int buytype,long id, boolean canRead, String pointStatus) {
        if (chapterActivity != null) {
            // Posts the bought id on the EventBus for other subscribers.
            EventBus.getDefault().post(new BookBuyEvent(id));
            if(!canRead){
                Toast.makeText(getActivity(), getString(R.string.purchase_success), Toast.LENGTH_SHORT).show();
            }
            // Statistics are recorded only when the activity carries context parameters and the
            // book detail is available; buytype 1 is reported as 1 and any other value as 0.
            if (chapterActivity.mContextParam != null) {
                ServerApi.BookDetail.Value value = bookReadingManager.getBookDetail(chapterActivity.mBookId);
                if (value != null) {
                    StatsUtils.clickDownloadPay();
                    if (buytype == 1) {
                        StatsUtils.purchaseBook(value.id, value.rootCategoryId,
                                value.category, totalPrice, 1,
                                chapterActivity.mContextParam, StatsUtils.VALUE_PURCHASE_SUCCESS, 0, true, false);

                    } else {
                        StatsUtils.purchaseBook(value.id, value.rootCategoryId,
                                value.category, totalPrice, 0,
                                chapterActivity.mContextParam, StatsUtils.VALUE_PURCHASE_SUCCESS, 0, true, false);
                    }
                }
            }
            // The order record is updated on a background thread while the activity finishes; that
            // thread keeps reading this fragment's selectedChapters.
            syncOrderRecord(id);
            showDownloadTipThenFinish(id);
            // Credits points through EBookUtils, using the handler created in onActivityCreated.
            EBookUtils.addPoint(getApplicationContext(), handler, httpClientManager, 1, pointStatus);
        }
    }

    // Records the selected chapters as purchased in the local order info of the book
    private void syncOrderRecord(final long id) {
        // bookId is read on the calling thread; the free-book check uses it, while the record
        // itself is keyed by id.
        final long bookId = chapterActivity.mBookId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Free books have no order record to update.
                if (bookReadingManager.isBookFree(bookId)) {
                    return;
                }
                // Looks in stored content first and in the cache second.
                ServerApi.OrderRecord.Value orderRecord = (ServerApi.OrderRecord.Value)
                        bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, id);
                if (orderRecord == null) {
                    orderRecord = (ServerApi.OrderRecord.Value)
                            bookContentManager.getCachedContent(BookContentManager.ContentType.ORDER_INFO, id);
                }
                if (orderRecord != null && orderRecord.purchased) {
                    // A purchased record with no chapter ids stays marked purchased, and no
                    // chapter ids are added to it.
                    if (orderRecord.ids == null
                            || orderRecord.ids.isEmpty()) {
                        orderRecord.purchased = true;
                    } else {
                        for (BookContentManager.Chapter chapter : selectedChapters) {
                            // Only chapters past the free range are recorded. With freeChapter 10,
                            // selected indexes 9, 11 and 12 add the ids of 11 and 12, and ids
                            // already present are not added twice.
                            if (chapter.getIndex() > chapter.getFreeChapter()) {
                                if (!orderRecord.ids.contains(chapter.getId())) {
                                    orderRecord.ids.add(chapter.getId());
                                }
                            }
                        }
                        if (orderRecord.ids.isEmpty()) {
                            orderRecord.purchased = false;
                        } else {
                            orderRecord.purchased = true;
                        }

                    }
                } else {
                    // With no purchased record, a new one is built from the selection alone, using
                    // the same free-range rule.
                    orderRecord = new ServerApi.OrderRecord.Value();
                    orderRecord.ids = new ArrayList<Long>();
                    for (BookContentManager.Chapter chapter : selectedChapters) {
                        if (chapter.getIndex() > chapter.getFreeChapter()) {
                            orderRecord.ids.add(chapter.getId());
                        }
                    }
                    if (orderRecord.ids.isEmpty()) {
                        orderRecord.purchased = false;
                    } else {
                        orderRecord.purchased = true;
                    }
                }
                // Only a purchased record is saved: it is put in the cache, and the cached copy is
                // then written to the store.
                if (orderRecord.purchased) {
                    bookContentManager.cacheContent(
                            BookContentManager.ContentType.ORDER_INFO, id, orderRecord);
                    bookContentManager.storeCachedContent(BookContentManager.ContentType.ORDER_INFO, id);
                }
            }
        }).start();
    }

    @Override
    public void onFailed(int errorCode) {
        if (chapterActivity != null) {
            // 120005 shows an invalid-token toast; 0 and 123123 are only logged as a cancelled
            // order; any other code shows a purchase-failed dialog.
            if (errorCode == 120005) {
                Toast.makeText(getActivity(), getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
            } else if (errorCode != 123123
                    && errorCode != 0) {
                EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null,
                        getString(R.string.purchase_failed), getCurrentColorProfile(), null);
            } else {
                LogUtils.d("user cancel order");
            }
            // Recomputes the price and button state after the failed attempt.
            refreshSelection();
        }
    }

    public ColorProfile getCurrentColorProfile(){
        // Looks the profile up by the reader's current profile name on every call.
        return ColorProfile.getColorProfile(readerApp.getColorProfileName());
    }

    public void onException(String errorMessage) {
        if (chapterActivity != null) {
            EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null,
                    errorMessage, getCurrentColorProfile(), null);
            // Same refresh as after a failed purchase.
            refreshSelection();
        }
    }

    /**
     * Turns an amount in the smallest unit into yuan, rounded half-up to two places, so 125 gives
     * 1.25.
     */
    private float toYuan(int price) {
        float priceYuan = Float.valueOf(price / 100.0F);
        BigDecimal bigDecimal = new BigDecimal(priceYuan);

        float totalPriceYuan = bigDecimal.setScale(2,
                BigDecimal.ROUND_HALF_UP).floatValue();
        return totalPriceYuan;
    }

    final void selectFirstGroup() {
        for (Group<Chapter> group : this.groups) {
            // Only groups with a checkbox can be preselected. The first such group is checked and
            // its selectable chapters selected, then the loop stops.
            if (group.type != -1) {
                continue;
            }
            group.checked = true;
            for (Chapter chapter : group.chilren) {
                if (isChapterSelectable(chapter.chapter)) {
                    chapter.selected = true;
                }
            }
            break;
        }
    }

    private boolean isChapterDownloading(BookContentManager.Chapter chapter) {
        // Any entry counts, whatever its value.
        return downloadingChapters.get(chapter.getId()) != null;
    }

    /**
     * The rule depends on bookDetail.status. With status 0, a chapter is selectable only if it
     * needs no payment, is not free, is not downloaded and is not downloading. With any other
     * status, a chapter is selectable if it needs payment, or if it is neither downloaded nor
     * downloading.
     */
    private boolean isChapterSelectable(BookContentManager.Chapter chapter) {
        if (bookDetail.status == 0) {
            return (!chapter.isNeedPay())
                    && ((!chapter.isFree()) || chapter.isDownloaded())
                    && !(chapter.isDownloaded() || downloadingChapters.get(chapter.getId()) != null);
        } else {
            return !((!chapter.isNeedPay())
                    && (chapter.isDownloaded() || downloadingChapters.get(chapter.getId()) != null));
        }
    }

    /**
     * Type -1 is a group with a checkbox whose chapters can be chosen; 1 marks a group with a
     * pending download; 2 and 3 are set when LoadChapterListTask closes a group. Every type other
     * than -1 shows a status label instead of a checkbox, and checked only matters for type -1.
     */
    static class Group<T> extends com.meizu.media.ebook.data.Group<T> {
        final DownloadListFragment fragment;
        public int type;
        public boolean checked;

        Group(DownloadListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Wraps one catalog chapter together with the row's selected flag, which starts false.
     */
    static class Chapter {
        final DownloadListFragment fragment;
        public boolean selected;
        public BookContentManager.Chapter chapter;

        public Chapter(DownloadListFragment fragment, BookContentManager.Chapter chapter) {
            this.fragment = fragment;
            this.selected = false;
            this.chapter = chapter;
        }
    }

    /**
     * Reads fragment.groups on every call instead of holding its own copy; ids are positions and
     * not stable, so data changes must go through notifyDataSetChanged.
     */
    static class Adapter extends BaseExpandableListAdapter {
        final DownloadListFragment fragment;
        private ViewHolder groupHolder;
        private ChildViewHolder childHolder;
        private Context context;
        ExpandableListView listView;

        public Adapter(DownloadListFragment fragment, Context context) {
            super();
            this.fragment = fragment;
            this.context = context;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return this.getChapterAt(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupAt(groupPosition);
        }

        public void setListView(ExpandableListView listView) {
            this.listView = listView;
        }

        public int getGroupCount() {
            return this.fragment.groups.size();
        }

        public int getChildrenCount(int groupPosition) {
            return this.getGroupAt(groupPosition).chilren.size();
        }


        public Group<Chapter> getGroupAt(int groupPosition) {
            return this.fragment.groups.get(groupPosition);
        }

        public Chapter getChapterAt(int groupPosition, int childPosition) {
            return this.fragment.groups.get(groupPosition).chilren.get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
            // Inflates the row and caches its views in a holder on first use; recycled rows reuse
            // the holder kept in their tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.downloadlist_item_group, null);
                groupHolder = new ViewHolder(this);
                groupHolder.checkBox = (CheckBox) convertView.findViewById(R.id.category_checkbox);
                groupHolder.statusView = (TextView) convertView.findViewById(R.id.category_status);
                groupHolder.titleView = (TextView) convertView.findViewById(R.id.category_title);
                groupHolder.container = (RelativeLayout) convertView.findViewById(R.id.category_container);
                groupHolder.checkBoxContainer = (RelativeLayout) convertView.findViewById(R.id.category_checkbox_container);
                groupHolder.arrowView = (ImageView) convertView.findViewById(R.id.category_arrow);
                convertView.setTag(groupHolder);
            }else{
                groupHolder = (ViewHolder)convertView.getTag();
            }
            final Group<Chapter> group = getGroupAt(groupPosition);
            groupHolder.titleView.setText(group.tag);
            // Shows a down arrow by default and an up arrow when the group is expanded.
            groupHolder.arrowView.setImageResource(fragment.arrowDownDrawable);
            if(isExpand){
                groupHolder.arrowView.setImageResource(fragment.arrowUpDrawable);
            }
            groupHolder.arrowView.setImageAlpha(fragment.iconAlpha);
            groupHolder.titleView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
            groupHolder.titleView.setAlpha(fragment.regularTextAlpha);
            if (group.type == -1) {
                groupHolder.checkBox.setVisibility(View.VISIBLE);
                groupHolder.statusView.setVisibility(View.GONE);
            } else {
                groupHolder.checkBox.setVisibility(View.GONE);
                // Labels by type: 2 and 3 get their own text, and any other type without a
                // checkbox (1) gets the downloading text.
                if (group.type == 2) {
                    groupHolder.statusView.setText(fragment.getString(R.string.download_button_buy));
                } else if (group.type == 3) {
                    groupHolder.statusView.setText(fragment.getString(R.string.download_button_downloaded));
                } else {
                    groupHolder.statusView.setText(fragment.getString(R.string.download_button_downloading));
                }
                groupHolder.statusView.setVisibility(View.VISIBLE);
                groupHolder.statusView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
                groupHolder.statusView.setAlpha(fragment.unDownloadTextAlpha);
            }
            if (groupHolder.checkBox.getVisibility() == View.VISIBLE) {
                groupHolder.checkBox.setButtonDrawable(fragment.getResources().getDrawable(fragment.checkBoxDrawable));
                groupHolder.checkBox.setChecked(group.checked);
                // The checked alpha is applied only when the box is checked.
                if(groupHolder.checkBox.isChecked()){
                    groupHolder.checkBox.setAlpha(fragment.checkBoxAlpha);
                }
            }
            // Tapping the row toggles expansion by hand, using the list passed to setListView.
            groupHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroup(groupPosition);
                    } else {
                        listView.expandGroup(groupPosition);
                    }
                }
            });
            groupHolder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Groups without a checkbox treat a tap here as an expand or collapse toggle.
                    if (group.type != -1) {
                        if (listView.isGroupExpanded(groupPosition)) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                        return;
                    }
                    // Toggles the group and sets every selectable chapter in it to match, while
                    // unselectable chapters keep their flag; the rows are repainted, then
                    // refreshSelection recounts.
                    if (group.checked) {
                        fragment.groups.get(groupPosition).checked = false;
                        for (Chapter chapter : fragment.groups.get(groupPosition).chilren) {
                            if (fragment.isChapterSelectable(chapter.chapter)) {
                                chapter.selected = false;
                            }
                        }
                        notifyDataSetChanged();
                        fragment.refreshSelection();
                    } else {
                        fragment.groups.get(groupPosition).checked = true;
                        for (Chapter chapter : fragment.groups.get(groupPosition).chilren) {
                            if (fragment.isChapterSelectable(chapter.chapter)) {
                                chapter.selected = true;
                            }
                        }
                        notifyDataSetChanged();
                        fragment.refreshSelection();
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.downloadlist_item_child, null);
                childHolder = new ChildViewHolder(this);
                childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
                childHolder.statusView = (TextView) convertView.findViewById(R.id.download_status);
                childHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                childHolder.priceView = (TextView) convertView.findViewById(R.id.price);
                childHolder.container = (RelativeLayout) convertView.findViewById(R.id.item_container);
                convertView.setTag(childHolder);
            }else{
                childHolder = (ChildViewHolder)convertView.getTag();
            }
            final Chapter chapter = getChapterAt(groupPosition, childPosition);
            childHolder.titleView.setText(chapter.chapter.getName());
            childHolder.titleView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
            childHolder.titleView.setAlpha(fragment.regularTextAlpha);
            // The price is converted even for free chapters but shown only for paid ones, after
            // the currency string.
            float price = fragment.toYuan(chapter.chapter.getPrice());
            if (chapter.chapter.isFree()) {
                childHolder.priceView.setText(fragment.getString(R.string.mz_ebook_download_chapter_free));
            } else {
                childHolder.priceView.setText(fragment.getString(R.string.china) + price);
            }
            childHolder.priceView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
            childHolder.priceView.setAlpha(fragment.tipsTextAlpha);

            // A chapter counts as downloading here only if its map value is true; the lookup
            // returns null for ids not in the map, hence the first check.
            if (fragment.downloadingChapters.get(chapter.chapter.getId()) != null
                    && fragment.downloadingChapters.get(chapter.chapter.getId())) {
                childHolder.checkBox.setVisibility(View.GONE);
                childHolder.statusView.setText(fragment.getString(R.string.download_button_downloading));
                childHolder.statusView.setVisibility(View.VISIBLE);
                childHolder.statusView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
                childHolder.statusView.setAlpha(fragment.unDownloadTextAlpha);
            } else if (fragment.isChapterSelectable(chapter.chapter)) {
                childHolder.checkBox.setVisibility(View.VISIBLE);
                childHolder.statusView.setVisibility(View.GONE);
            } else {
                // Chapters that cannot be selected get a status label chosen from status and the
                // chapter's download and payment flags.
                if (fragment.bookDetail.status == 0) {
                    if (chapter.chapter.isDownloaded()) {
                        if (chapter.chapter.isNeedPay()) {
                            childHolder.statusView.setText(fragment.getString(R.string.download_button_downloaded));
                        } else {
                            childHolder.statusView.setText(fragment.getString(R.string.download_button_buy));
                        }
                    } else {
                        childHolder.statusView.setText(fragment.getString(R.string.download_button_downloaded));
                    }
                } else {
                    childHolder.statusView.setText(fragment.getString(R.string.download_button_buy));
                }
                childHolder.checkBox.setVisibility(View.GONE);
                childHolder.statusView.setVisibility(View.VISIBLE);
                childHolder.statusView.setTextColor(fragment.getResources().getColor(fragment.primaryTextColor));
                childHolder.statusView.setAlpha(fragment.unDownloadTextAlpha);
            }
            if (childHolder.checkBox.getVisibility() == View.VISIBLE) {
                childHolder.checkBox.setButtonDrawable(fragment.getResources().getDrawable(fragment.checkBoxDrawable));
                childHolder.checkBox.setChecked(chapter.selected);
                if(childHolder.checkBox.isChecked()){
                    childHolder.checkBox.setAlpha(fragment.checkBoxAlpha);
                }
            }
            childHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on unselectable rows do nothing.
                    if (fragment.isChapterSelectable(chapter.chapter)) {
                        if (chapter.selected) {
                            fragment.groups.get(groupPosition).chilren.get(childPosition).selected = false;
                        } else {
                            fragment.groups.get(groupPosition).chilren.get(childPosition).selected = true;
                        }

                        // The group is checked when every selectable chapter in it is selected
                        boolean isAllChecked = true;
                        for (Chapter child : fragment.groups.get(groupPosition).chilren) {
                            if (!child.selected
                                    && (fragment.isChapterSelectable(child.chapter))) {
                                isAllChecked = false;
                                break;
                            }
                        }
                        // In a group of 20 with 5 unselectable chapters, selecting the 15th
                        // selectable one checks the group, and clearing any of them unchecks it.
                        fragment.groups.get(groupPosition).checked = isAllChecked;
                        fragment.refreshSelection();
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds the child row's views so recycled rows skip findViewById.
         */
        public static final class ChildViewHolder {
            RelativeLayout container;
            TextView titleView;
            TextView priceView;
            CheckBox checkBox;
            TextView statusView;
            final Adapter adapter;

            public ChildViewHolder(Adapter adapter) {
                this.adapter = adapter;
            }
        }

        public static final class ViewHolder {
            RelativeLayout container;
            RelativeLayout checkBoxContainer;
            ImageView arrowView;
            TextView titleView;
            CheckBox checkBox;
            TextView statusView;
            final Adapter adapter;

            public ViewHolder(Adapter adapter) {
                this.adapter = adapter;
            }
        }
    }

    /**
     * Builds the grouped chapter list into groupList off the main thread and hands it to the
     * fragment in onLoaded; the background step returns false when there is no book id or no
     * catalog.
     */
    static class LoadChapterListTask extends AsyncTask<String, Void, Boolean> {
        final DownloadListFragment fragment;
        List<Group<Chapter>> groupList = new ArrayList<>();
        private List<BookContentManager.Chapter> chapterList = new ArrayList<BookContentManager.Chapter>();

        public LoadChapterListTask(DownloadListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        protected Boolean doInBackground(String... params) {
            // -1 means no book: without an attached activity there is nothing to load.
            long bookId = -1;
            if (fragment.chapterActivity != null) {
                bookId = fragment.chapterActivity.mBookId;
            }
            if (bookId == -1) {
                return false;
            }

            // The cached book detail is preferred, and the stored copy is the fallback.
            fragment.bookDetail = (ServerApi.BookDetail.Value)
                    fragment.bookContentManager.getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
            if (fragment.bookDetail == null) {
                fragment.bookDetail = (ServerApi.BookDetail.Value)
                        fragment.bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
            }

            LinkedHashMap<Long, BookContentManager.Chapter> chapters =
                    fragment.downloadManager.getPendingChapter(bookId);
            // Every chapter with a pending download is marked true in downloadingChapters before
            // the groups are built, so the selectability checks below already see them.
            if (chapters != null && !chapters.isEmpty()) {
                Iterator<Long> it = chapters.keySet().iterator();
                while (it.hasNext()) {
                    fragment.downloadingChapters.put(it.next(), true);
                }
            }
            chapterList = fragment.bookContentManager.getBookCatalog(bookId);
            if (chapterList == null) {
                return false;
            }

            // Split the catalog into groups of 20 chapters
            Group<Chapter> group = null;
            boolean allChapterNeedBuy = true;
            boolean noSelectableChapter = true;
            int index = 0;
            // Walks the catalog once and opens a new group every 20 chapters, so 45 chapters give
            // groups 1-20, 21-40 and 41-45.
            while (index < chapterList.size()) {
                if (group == null) {
                    group = new Group<Chapter>(fragment);
                    String groupStr = fragment.getActivity().getResources().getString(R.string.mz_ebook_chapter_amount);
                    int start = index + 1;
                    int groupSize = 20;
                    int end = -1;
                    // Clamps the end label to the catalog size for the last, shorter group.
                    if ((start + groupSize) > chapterList.size()) {
                        end = chapterList.size();
                    } else {
                        end = start + groupSize - 1;
                    }
                    group.tag = String.format(groupStr, start, end);
                    group.checked = false;
                    group.type = -1;
                    // Both flags start true for each new group and are cleared by the chapters
                    // added to it.
                    allChapterNeedBuy = true;
                    noSelectableChapter = true;
                }
                Chapter chapter = new Chapter(fragment, chapterList.get(index));
                group.chilren.add(chapter);
                // Once a group is marked as downloading (type 1), its later chapters no longer
                // change the flags.
                if (group.type == -1) {
                    if (fragment.isChapterDownloading(chapter.chapter)) {
                        group.type = 1;
                        allChapterNeedBuy = false;
                        noSelectableChapter = false;
                    } else if (fragment.isChapterSelectable(chapter.chapter)) {
                        allChapterNeedBuy = false;
                        noSelectableChapter = false;
                        // Any selectable chapter anywhere marks the book as having something to
                        // select.
                        if (!fragment.hasDownloaded) {
                            fragment.hasDownloaded = true;
                        }
                    } else {
                        // A chapter that is neither downloading nor selectable clears
                        // allChapterNeedBuy only when status is 0 and it needs no payment but is
                        // downloaded, or when status is not 0.
                        if (fragment.bookDetail.status == 0) {
                            if (!chapter.chapter.isNeedPay()) {
                                if (chapter.chapter.isDownloaded()) {
                                    allChapterNeedBuy = false;
                                }
                            }
                        } else {
                            allChapterNeedBuy = false;
                        }
                    }
                }
                // A group closes when it holds 20 rows or at the last chapter. A group still at -1
                // then becomes type 3 if allChapterNeedBuy stayed true, else type 2 if no chapter
                // was selectable, and otherwise stays -1.
                if (group.chilren.size() == 20 || index == chapterList.size() - 1) {
                    if (group.type == -1) {
                        if (allChapterNeedBuy) {
                            group.type = 3;
                        } else if (noSelectableChapter) {
                            group.type = 2;
                        }
                    }
                    groupList.add(group);
                    group = null;
                }
                ++index;
            }
            return true;
        }

        /**
         * Runs on the main thread after doInBackground.
         */
        protected void onPostExecute(Boolean noError) {
            onLoaded(noError);
        }

        protected void onLoaded(Boolean noError) {
            if (fragment.chapterActivity != null) {
                // Groups are swapped in only while the activity is attached. The order matters:
                // rows are preselected before updateView builds the adapter, and refreshSelection
                // then computes the bar from that selection.
                fragment.groups.clear();
                fragment.groups.addAll(groupList);
                fragment.selectFirstGroup();
                fragment.updateView();
                fragment.refreshSelection();
                // Select-all is disabled only after a successful load that found nothing
                // selectable.
                if (noError) {
                    if (!fragment.hasDownloaded) {
                        fragment.disableSelectAll();
                    }
                }
            }
            // Set even when detached or after a failed load, and it lets onOptionsItemSelected act
            // from then on.
            fragment.dataLoaded = true;
        }
    }
}
