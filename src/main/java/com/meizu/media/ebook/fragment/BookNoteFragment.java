/*
 * Lists one book's notes and highlights, with the user id taken from AuthorityManager, and lets a
 * long press either delete a note or open it in the reader. onAttach reads colors from the
 * reader's color profile. onActivityCreated injects dependencies, schedules a progress indicator
 * for 500 ms later and starts LoadBookNoteTask on a background executor. The task's onPostExecute
 * refills mNotes on the main thread, then onNotesLoaded cancels the pending indicator and either
 * refreshes the adapter or shows the empty text. Each row is bound together with its neighbours so
 * that a chapter header appears only where the chapter changes. A long press stores mSelectedNote,
 * which the action dialog then deletes or opens by one of three routes chosen by book type.
 */
package com.meizu.media.ebook.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BookNoteActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.ReadJumpPosition;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FontFactory;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.DecorToolbar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class BookNoteFragment extends RecyclerViewFragment {
    /**
     * These three are filled by InjectUtils.injects in onActivityCreated, not by the constructor,
     * so they stay null until then. loadBookNotes is first called after that injection.
     */
    @Inject
    BookNoteManager mBookNoteManager;
    @Inject
    AuthorityManager mAuthorityManager;
    @Inject
    BookReadingControllerHelper mReadingControllerHelper;
    /**
     * Set by the long-press listeners from the row's tag just before showNoteActionDialog. The
     * delete action checks it for null, while openNoteInReader reads it directly, so it must be
     * set before the dialog opens.
     */
    private BookThoughtData mSelectedNote;
    private ActionBar mActionBar;
    private FBReaderApp mReaderApp;
    /**
     * This field and the ones below hold resource ids copied by applyColorProfile, not resolved
     * colors. They are resolved with getResources().getColor or getDrawable each time they are
     * used.
     */
    private int mNoteBackgroundRes;
    private int mOriginalIconRes;
    private int mSecondaryTextColor;
    private int mChapterTextColor;
    private int mPrimaryTextColor;
    private int mDialogDividerColor;
    private int mDialogBackgroundRes;
    /**
     * Set by a cast in onAttach, so the host must be a BookNoteActivity. Its mBookId, mBookPath,
     * mBookName and mNeedRepaint fields are read throughout this class.
     */
    private BookNoteActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Filled on the main thread from LoadBookNoteTask's result and read by the adapter; an index
     * here is an adapter position.
     */
    private List<BookThoughtData> mNotes = new ArrayList();
    private Adapter mAdapter;
    private Typeface mTypeface;
    /**
     * mEmptyView, mContainer and mDivider are looked up in ensureList, not injected.
     */
    TextView mEmptyView;
    RelativeLayout mContainer;
    private int mDividerColor;
    private float mSecondaryTextAlpha;
    /**
     * Both come from the arguments bundle in onCreateView. Without arguments they stay null, and a
     * null mCpType takes the non-DANGDANG paths in the loader and in openNoteInReader.
     */
    private String mCpBookId;
    private CP mCpType;
    /**
     * Created in onActivityCreated and used only for the delayed progress runnable, which
     * onNotesLoaded cancels.
     */
    Handler mHandler;
    View mDivider;
    /**
     * bindNote passes a Long of createTime to this formatter, which reads it as milliseconds since
     * the epoch and prints year/month/day separated by slashes.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public BookNoteFragment() {
    }

    /**
     * The book id and provider type are read before inflation. The layout is inflated without
     * attaching it, because the fragment manager adds the returned view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = this.getArguments();
        if(b != null) {
            this.mCpBookId = b.getString(BookNoteActivity.ARGUMENT_CP_BOOK_ID);
            this.mCpType = (CP)b.get(BookNoteActivity.ARGUMENT_CP_TYPE);
        }

        View v = inflater.inflate(R.layout.fragment_booknote, container, false);
        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        this.mAdapter = new Adapter();
        this.setAdapter(this.mAdapter);
    }

    /**
     * onAttach runs before onCreateView, so the colors are in place before ensureList and the rows
     * read them.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (BookNoteActivity)context;
        this.mReaderApp = FBReaderApp.Instance();
        this.applyReaderColorProfile();
        // The custom typeface is loaded only when the reader's font family option equals this
        // exact value. Otherwise mTypeface stays null and rows keep their default typeface.
        if(ZLTextStyleCollection.mFontFamilyOption.getValue().equals("FZSong III-Z05S")) {
            this.mTypeface = FontFactory.getInstance(this.getActivity()).getFont("fonts/fang_zheng_song_san_jian_ti.ttf");
        }

    }

    /**
     * Called through the base RecyclerViewFragment once the view exists. The top margin pushes the
     * container below both bars; for example, an action bar of 144 px and a status bar of 72 px
     * give a margin of 216 px. It depends on mDividerColor having been set in onAttach.
     */
    protected void ensureList() {
        super.ensureList();
        View v = this.getView();
        this.mEmptyView = (TextView)v.findViewById(android.R.id.empty);
        this.mContainer = (RelativeLayout)v.findViewById(R.id.book_note_fragment_container);
        this.mDivider = v.findViewById(R.id.booknote_fragment_divider);
        this.mDivider.setBackgroundColor(this.getResources().getColor(this.mDividerColor));
        EBookUtils.initActionBarHeight(this.getActivity());
        int actionBarHeight = EBookUtils.getActionBarHeight();
        int statusHeight = EBookUtils.getStatusHeight(this.getContext());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.mContainer.getLayoutParams();
        mlp.topMargin = actionBarHeight + statusHeight;
    }

    /**
     * Falls back to the "day_theme" profile when no reader instance exists, so the resource ids
     * are always filled.
     */
    private void applyReaderColorProfile() {
        this.mReaderApp = FBReaderApp.Instance();
        if(this.mReaderApp != null) {
            this.applyColorProfile(this.mReaderApp.getColorProfile());
        } else {
            this.applyColorProfile(ColorProfile.getColorProfile("day_theme"));
        }

    }

    /**
     * The list divider and the dialog divider both take the profile's content divider color.
     */
    private void applyColorProfile(ColorProfile cp) {
        this.mNoteBackgroundRes = cp.mBookNoteNoteBackgroundDrawable;
        this.mOriginalIconRes = cp.mBookNoteOriginalDrawable;
        this.mSecondaryTextColor = cp.mBookNoteSecondlyTextColor;
        this.mSecondaryTextAlpha = cp.mSecondlyTextAlpha;
        this.mChapterTextColor = cp.mBookNoteChapterTextColor;
        this.mPrimaryTextColor = cp.mBookNotePrimaryTextColor;
        this.mDividerColor = cp.mContentDividerColor;
        this.mDialogBackgroundRes = cp.mPopMoreDialogBackgroundDrawable;
        this.mDialogDividerColor = cp.mContentDividerColor;
    }

    /**
     * Injection comes first because LoadBookNoteTask needs the managers. The progress indicator is
     * hidden now and shown only if loading takes longer than 500 ms, because onNotesLoaded removes
     * the pending runnable.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InjectUtils.injects((BookNoteActivity)this.getActivity(), this);
        this.mInflater = LayoutInflater.from(this.getActivity());
        this.hideProgress(true);
        this.mHandler = new Handler();
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                BookNoteFragment.this.showProgress(true);
            }
        }, 500L);
        this.loadBookNotes();
    }

    /**
     * Each call starts a new task on a new cached pool. A later call, such as after a delete,
     * replaces mNotes with its own result when it finishes.
     */
    private void loadBookNotes() {
        (new BookNoteFragment.LoadBookNoteTask()).executeOnExecutor(Executors.newCachedThreadPool(), new Object[0]);
    }

    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(this.getActivity());
    }

    public void onStart() {
        super.onStart();
        StatsUtils.pageStartBookNote();
    }

    public void onStop() {
        super.onStop();
        StatsUtils.pageStopBookNote();
    }

    /**
     * Works on the activity's support action bar. The background and title color follow the
     * reader's theme type, and nothing is restyled when mReaderApp is null.
     */
    public void setupActionBar(ActionBar actionBar) {
        this.mActionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        this.mActionBar.removeAllTabs();
        this.mActionBar.setDisplayOptions(12);
        this.mActionBar.setTitle(this.getString(R.string.show_book_note));
        Drawable e = null;
        Toolbar toolbar = (Toolbar)this.getActivity().findViewById(R.id.action_bar);
        final DecorToolbar decorToolbar;
        View mzNavButtonView;
        if(this.mReaderApp != null) {
            // Every case assigns e, so e stays null only when mReaderApp is null.
            switch(this.mReaderApp.getColorProfile().getThemeType()) {
                case RETRO:
                    e = this.getResources().getDrawable(R.drawable.retro);
                    toolbar.setTitleTextColor(this.getResources().getColor(R.color.theme_retro_regular_text_color));
                    this.mActionBar.setHomeAsUpIndicator(R.drawable.ic_back_default_60);
                    break;
                case EYE_PROTECTION:
                    e = new ColorDrawable(this.getResources().getColor(R.color.theme_ep_background_color));
                    toolbar.setTitleTextColor(this.getResources().getColor(R.color.theme_ep_regular_text_color));
                    this.mActionBar.setHomeAsUpIndicator(R.drawable.ic_back_default_60);
                    break;
                // In night mode the navigation button is tinted with -1, which is opaque white as
                // an ARGB int, at 0.8 alpha.
                case NIGHT:
                    e = new ColorDrawable(this.getResources().getColor(R.color.theme_night_background_color));
                    toolbar.setTitleTextColor(this.getResources().getColor(R.color.text_color_white_60));
                    this.mActionBar.setHomeAsUpIndicator(R.drawable.ic_back_night_30);
                    decorToolbar = this.mActionBar.getToolBar();
                    if(decorToolbar != null) {
                        mzNavButtonView = decorToolbar.getViewGroup().findViewById(R.id.mz_toolbar_nav_button);
                        if(mzNavButtonView != null && mzNavButtonView instanceof ImageButton) {
                            ((ImageButton)mzNavButtonView).setColorFilter(-1);
                            mzNavButtonView.setAlpha(0.8F);
                        }
                    }
                    break;
                default:
                    e = new ColorDrawable(this.getResources().getColor(R.color.theme_default_background_color));
                    toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.black));
                    this.mActionBar.setHomeAsUpIndicator(R.drawable.ic_back_default_60);
            }
        }

        if(e != null) {
            this.mActionBar.setBackgroundDrawable(e);
        }

    }

    /**
     * Three routes. A DANGDANG book starts ReadingActivity at the note's chapter position. A local
     * book, one with a non-empty bookPath, moves the open reader to the note's paragraph, element
     * and char. Any other book records a jump position and starts reading through the controller
     * helper. The first two routes finish this activity, and the third does not.
     */
    private void openNoteInReader() {
        if(this.mCpType == CP.DANGDANG) {
            this.startActivity(ReadingActivity.makeIntentForDangChapterPosition(this.getActivity(), this.mSelectedNote.bookId, this.mCpBookId, this.mSelectedNote.fileId, this.mSelectedNote.indexInBook, this.mSelectedNote.startElement, this.mSelectedNote.bookPath));
            this.mActivity.finish();
        } else if(!TextUtils.isEmpty(this.mSelectedNote.bookPath)) {
            FBReaderApp readerApp = FBReaderApp.Instance();
            if(readerApp != null) {
                // mNeedRepaint is set after a delete, so highlights and note counts are rebuilt
                // before jumping.
                if(this.mActivity.mNeedRepaint) {
                    readerApp.setBookmarkHighLight(readerApp.BookTextView);
                    readerApp.initBookNoteCountMap();
                }

                ReadJumpPosition jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.LocalFixPosition);
                // Records the start of the page the reader was on before the jump, using its
                // paragraph, element and char indices.
                jumpPosition.setFixPosition(new ZLTextFixedPosition(readerApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex(), readerApp.BookTextView.myCurrentPage.StartCursor.getElementIndex(), readerApp.BookTextView.myCurrentPage.StartCursor.getCharIndex()));
                readerApp.addJumpPosition(jumpPosition);
                readerApp.BookTextView.gotoPosition(this.mSelectedNote.startParagraph, this.mSelectedNote.startElement, this.mSelectedNote.startChar);
                readerApp.showBookTextView();
            }

            this.mActivity.finish();
        } else {
            FBReaderApp readerApp = FBReaderApp.Instance();
            if(readerApp != null) {
                ReadJumpPosition jumpPosition;
                // In the BUY view state only the chapter id and name are recorded, without a page
                // position.
                if(readerApp.getTextView().getViewState() == FBViewState.BUY) {
                    jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.Chapter);
                    jumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                    jumpPosition.setChapterName(readerApp.getCurrentChapterName());
                    readerApp.addJumpPosition(jumpPosition);
                } else {
                    jumpPosition = new ReadJumpPosition(ReadJumpPosition.PositionType.FixPosition);
                    jumpPosition.setChapterId(readerApp.getCurrentMZChapterId());
                    jumpPosition.setChapterName(readerApp.getCurrentChapterName());
                    jumpPosition.setFixPosition(new ZLTextFixedPosition(readerApp.BookTextView.myCurrentPage.StartCursor.getParagraphIndex(), readerApp.BookTextView.myCurrentPage.StartCursor.getElementIndex(), readerApp.BookTextView.myCurrentPage.StartCursor.getCharIndex()));
                    readerApp.addJumpPosition(jumpPosition);
                }

                readerApp.BookTextView.resetPage();
            }

            // When this returns null, no activity is started and the note activity stays open.
            ZLTextPosition notePosition = EBookUtils.resetCurrentPageByBookNote(this.mSelectedNote);
            if(notePosition != null) {
                this.mReadingControllerHelper.startBookReadingActivity(this.getActivity(), notePosition, this.mSelectedNote);
            }

        }
    }

    /**
     * The content view is set after show() because the AlertDialog installs its own content when
     * first shown, which would replace a layout set earlier.
     */
    private void showNoteActionDialog() {
        final AlertDialog dialog = (new AlertDialog.Builder(this.mActivity)).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_book_note_defalt);
        TextView action_one = (TextView)window.findViewById(R.id.book_note_action_one);
        action_one.setText(R.string.delete_book_note);
        TextView action_two = (TextView)window.findViewById(R.id.book_note_action_two);
        action_two.setText(R.string.goto_book_note);
        View divider = window.findViewById(R.id.dialog_book_note_divider);
        window.setBackgroundDrawable(this.getResources().getDrawable(this.mDialogBackgroundRes));
        divider.setBackgroundColor(this.getResources().getColor(this.mDialogDividerColor));
        action_one.setTextColor(this.getResources().getColor(this.mPrimaryTextColor));
        action_two.setTextColor(this.getResources().getColor(this.mPrimaryTextColor));
        // Delete sets status to 1, notifies the manager and saves the note. It then reloads the
        // list and sets mNeedRepaint so the local reader route rebuilds highlights. Without a
        // selected note the dialog stays open.
        action_one.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if(BookNoteFragment.this.mSelectedNote != null) {
                    BookNoteFragment.this.mSelectedNote.status = 1;
                    BookNoteFragment.this.mBookNoteManager.onNoteDeleted(BookNoteFragment.this.mSelectedNote);
                    BookNoteFragment.this.mSelectedNote.save();
                    BookNoteFragment.this.loadBookNotes();
                    BookNoteFragment.this.mActivity.mNeedRepaint = true;
                    dialog.dismiss();
                }

            }
        });
        action_two.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                BookNoteFragment.this.openNoteInReader();
                dialog.dismiss();
            }
        });
    }

    /**
     * Skipped once detached. Removing the handler's callbacks cancels the delayed show-progress
     * runnable, so the indicator cannot appear after the data has arrived.
     */
    private void onNotesLoaded() {
        if(!this.isDetached()) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.hideProgress(false);
            this.setRecyclerViewShown(true, this.isResumed());
            if(!this.mNotes.isEmpty()) {
                this.mAdapter.notifyDataSetChanged();
            } else {
                this.showEmptyView();
            }

        }
    }

    /**
     * The empty text uses the primary color at the secondary alpha, and the list is hidden so only
     * the text shows.
     */
    private void showEmptyView() {
        this.getRecyclerView().setVisibility(View.GONE);
        this.mEmptyView.setText(R.string.no_booknote);
        this.mEmptyView.setTextColor(this.getResources().getColor(this.mPrimaryTextColor));
        this.mEmptyView.setAlpha(this.mSecondaryTextAlpha);
        this.mEmptyView.setVisibility(View.VISIBLE);
    }

    class LoadBookNoteTask extends AsyncTask<Object, Integer, Object> {
        LoadBookNoteTask() {
        }

        /**
         * Builds a new list from the source chosen by book type: Dang by book id, local by file
         * path, otherwise MZ by book id. A loader result of [A, B, C] ends up as [C, B, A].
         */
        protected Object doInBackground(Object... params) {
            // Without an activity the returned list is empty.
            ArrayList<BookThoughtData> loaded = new ArrayList<BookThoughtData>();
            // Runs off the main thread and reads the activity's book fields and the uid there.
            if(BookNoteFragment.this.mActivity != null) {
                ArrayList notes_org;
                String localPath;
                if(BookNoteFragment.this.mCpType == CP.DANGDANG) {
                    notes_org = new ArrayList();
                    notes_org.addAll(BookThoughtData.loadDangBookNote(BookNoteFragment.this.mAuthorityManager.getUid(), BookNoteFragment.this.mActivity.mBookId));
                } else {
                    localPath = BookNoteFragment.this.mActivity.mBookPath;
                    // A null or empty local path both fall through to the MZ loader.
                    if(localPath != null && !localPath.isEmpty()) {
                        notes_org = new ArrayList();
                        notes_org.addAll(BookThoughtData.loadLocalBookNote(BookNoteFragment.this.mAuthorityManager.getUid(), localPath));
                    } else {
                        notes_org = new ArrayList();
                        notes_org.addAll(BookThoughtData.loadMZBookNote(BookNoteFragment.this.mAuthorityManager.getUid(), BookNoteFragment.this.mActivity.mBookId));
                    }
                }

                // add the loaded notes in reverse order
                for(int ii = notes_org.size() - 1; ii >= 0; --ii) {
                    loaded.add((BookThoughtData)notes_org.get(ii));
                }
            }

            // An empty list is returned rather than null, so onPostExecute can always add it and
            // onNotesLoaded shows the empty view.
            return loaded;
        }

        /**
         * Runs on the main thread. The result is dropped when the fragment is no longer added.
         * Otherwise it replaces the whole list, so a reload after a delete does not duplicate
         * rows.
         */
        protected void onPostExecute(Object data) {
            if(BookNoteFragment.this.isAdded() && BookNoteFragment.this.mActivity != null) {
                BookNoteFragment.this.mNotes.clear();
                BookNoteFragment.this.mNotes.addAll((List<BookThoughtData>)data);
                BookNoteFragment.this.onNotesLoaded();
            }

        }
    }

    /**
     * The holder for one row. Its tag on rootView holds the bound note, and every long-press
     * listener reads that tag at press time.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.booknote_group_container)
        LinearLayout mBookNoteGroupContainer;
        @InjectView(R.id.booknote_group_title)
        TextView mBookNoteGroupTitle;
        @InjectView(R.id.booknote_item_container)
        RelativeLayout mBookNoteItemContainer;
        @InjectView(R.id.booknote_original_container)
        RelativeLayout mOriginalContainer;
        @InjectView(R.id.booknote_original_icon)
        ImageView mOriginalIcon;
        @InjectView(R.id.booknote_original_text)
        FoldableTextView mBookNoteOriginalText;
        @InjectView(R.id.booknote_note_container)
        RelativeLayout mBookNoteContainer;
        @InjectView(R.id.booknote_text)
        FoldableTextView mBookNoteText;
        @InjectView(R.id.booknote_item_createtime)
        TextView mBookNoteCreateTime;
        @InjectView(R.id.booknote_item_divier)
        View mItemDivider;
        @InjectView(R.id.booknote_item_group_divider)
        ImageView mGroupDivider;
        View rootView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            // Reading the tag at press time means a recycled holder reports the note it currently
            // shows.
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    BookThoughtData noteData = (BookThoughtData)v.getTag();
                    BookNoteFragment.this.mSelectedNote = noteData;
                    BookNoteFragment.this.showNoteActionDialog();
                    return true;
                }
            });
            // The injected fields are null until this call, so nothing in the constructor may
            // touch them before it.
            ButterKnife.inject(this, itemView);
        }

        /**
         * The chapter header shows on the first row or where the chapter differs from the previous
         * note, and hides when it matches or either name is null. The divider below shows only
         * when a next note exists with a different chapter. For chapters [A, A, B], headers show
         * on rows 0 and 2, and only row 1 gets a divider.
         */
        public void bindNote(Object note, Object preNote, Object nextNote) {
            if(!BookNoteFragment.this.isDetached() && BookNoteFragment.this.getActivity() != null) {
                BookThoughtData thoughtNote = (BookThoughtData)note;
                BookThoughtData thoughtPreNote = (BookThoughtData)preNote;
                BookThoughtData thoughtNextNote = (BookThoughtData)nextNote;
                // A null or empty chapter name shows the book name as the title.
                if(thoughtNote.chapterName != null && !thoughtNote.chapterName.isEmpty()) {
                    this.mBookNoteGroupTitle.setText(thoughtNote.chapterName.trim());
                } else {
                    this.mBookNoteGroupTitle.setText(BookNoteFragment.this.mActivity.mBookName);
                }

                this.mOriginalIcon.setImageResource(BookNoteFragment.this.mOriginalIconRes);
                if(BookNoteFragment.this.mTypeface != null) {
                    this.mBookNoteOriginalText.setTypeface(BookNoteFragment.this.mTypeface);
                }

                this.mBookNoteOriginalText.setText(thoughtNote.originalText);
                this.mBookNoteOriginalText.setTextColor(BookNoteFragment.this.getResources().getColor(BookNoteFragment.this.mPrimaryTextColor));
                // The note box and its long-press listener are set up only when note text exists.
                // Otherwise the box is GONE, and any listener left from an earlier bind sits on a
                // hidden view.
                if(thoughtNote.note != null && !thoughtNote.note.isEmpty()) {
                    this.mBookNoteContainer.setVisibility(View.VISIBLE);
                    if(BookNoteFragment.this.mTypeface != null) {
                        this.mBookNoteText.setTypeface(BookNoteFragment.this.mTypeface);
                    }

                    this.mBookNoteText.setBackground(BookNoteFragment.this.getResources().getDrawable(BookNoteFragment.this.mNoteBackgroundRes));
                    this.mBookNoteText.setText(thoughtNote.note);
                    this.mBookNoteText.setTextColor(BookNoteFragment.this.getResources().getColor(BookNoteFragment.this.mPrimaryTextColor));
                    this.mBookNoteText.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            BookThoughtData noteData = (BookThoughtData)BaseViewHolder.this.rootView.getTag();
                            BookNoteFragment.this.mSelectedNote = noteData;
                            BookNoteFragment.this.showNoteActionDialog();
                            return true;
                        }
                    });
                } else {
                    this.mBookNoteContainer.setVisibility(View.GONE);
                }

                String createTime = BookNoteFragment.this.mDateFormat.format(Long.valueOf(thoughtNote.createTime));
                this.mBookNoteCreateTime.setText(createTime);
                this.mBookNoteCreateTime.setTextColor(BookNoteFragment.this.getResources().getColor(BookNoteFragment.this.mSecondaryTextColor));
                this.mBookNoteOriginalText.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        BookThoughtData noteData = (BookThoughtData)BaseViewHolder.this.rootView.getTag();
                        BookNoteFragment.this.mSelectedNote = noteData;
                        BookNoteFragment.this.showNoteActionDialog();
                        return true;
                    }
                });
                this.mBookNoteGroupTitle.setTextColor(BookNoteFragment.this.getResources().getColor(BookNoteFragment.this.mChapterTextColor));
                if(thoughtPreNote != null) {
                    if(thoughtNote.chapterName != null && thoughtPreNote.chapterName != null) {
                        if(thoughtNote.chapterName.equals(thoughtPreNote.chapterName)) {
                            this.mBookNoteGroupContainer.setVisibility(View.GONE);
                        } else {
                            this.mBookNoteGroupContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.mBookNoteGroupContainer.setVisibility(View.GONE);
                    }
                } else {
                    this.mBookNoteGroupContainer.setVisibility(View.VISIBLE);
                }

                if(thoughtNextNote != null) {
                    if(thoughtNote.chapterName != null && thoughtNextNote.chapterName != null) {
                        if(thoughtNote.chapterName.equals(thoughtNextNote.chapterName)) {
                            this.mGroupDivider.setVisibility(View.GONE);
                        } else {
                            this.mGroupDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.mGroupDivider.setVisibility(View.GONE);
                    }
                } else {
                    this.mGroupDivider.setVisibility(View.GONE);
                }

                // The tag is set last, and the listeners added above read it only when pressed.
                this.rootView.setTag(thoughtNote);
            }
        }
    }

    /**
     * Positions handed to the basic item methods are used directly as indexes into mNotes.
     */
    class Adapter extends HeaderRecyclerViewAdapter {
        Adapter() {
        }

        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            this.bindItemView((BookNoteFragment.BaseViewHolder)holder, position);
        }

        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return this.createItemViewHolder(parent, viewType);
        }

        /**
         * Uses mInflater, which is set in onActivityCreated.
         */
        public BookNoteFragment.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = BookNoteFragment.this.mInflater.inflate(R.layout.book_note_item, parent, false);
            BookNoteFragment.BaseViewHolder holder = BookNoteFragment.this.new BaseViewHolder(v);
            return holder;
        }

        /**
         * The first row gets a null previous note and the last row a null next note, so a single
         * note gets both as null.
         */
        public void bindItemView(BookNoteFragment.BaseViewHolder holder, int position) {
            if(!BookNoteFragment.this.isDetached()) {
                BookThoughtData previous = position > 0?(BookThoughtData)BookNoteFragment.this.mNotes.get(position - 1):null;
                BookThoughtData next = position < BookNoteFragment.this.mNotes.size() - 1?(BookThoughtData)BookNoteFragment.this.mNotes.get(position + 1):null;
                holder.bindNote(BookNoteFragment.this.mNotes.get(position), previous, next);
            }
        }

        /**
         * An empty mNotes yields no basic rows; the empty state is then shown by showEmptyView
         * instead.
         */
        public int getBasicItemCount() {
            return BookNoteFragment.this.mNotes.size();
        }
    }
}
