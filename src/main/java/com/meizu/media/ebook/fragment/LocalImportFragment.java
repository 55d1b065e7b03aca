/*
 * Finds book files on every mounted storage volume, lists them grouped by parent folder with
 * checkboxes, and imports the checked files, or files picked in an external file picker, into the
 * local bookshelf. onViewCreated queues one FolderThread per volume on scanExecutor; each queues
 * its subfolders and reports to the main-thread handler, which counts reports and, once all are
 * in, calls updateViewState to build the groups and fill the expandable list. Selection lives on
 * the BookFile and Group objects and is read back by importBookFile, which numbers the files and
 * runs one ImportRunnable per file on importExecutor. onImportFileDone counts finished files, and
 * the last one triggers MSG_IMPORT_DONE, which posts a LocalImportedEvent and leaves the screen.
 */
package com.meizu.media.ebook.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.data.BookFile;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.event.LocalImportedEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.OtherUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.MenuItemView;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.fb2.FB2Plugin;
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.ui.android.image.InputStreamImageData;

public class LocalImportFragment extends BaseFragment {

    /**
     * Main-thread handler created in onViewCreated; worker threads copy it into a local before use
     * because onDetach sets the field to null.
     */
    private Handler handler;

    @InjectView(R.id.fragment_local_load_content)
    RelativeLayout mContentView;
    @InjectView(R.id.fragment_local_load_list)
    ExpandableListView mBookListView;
    private Adapter adapter;

    @InjectView(R.id.fragment_loacl_import_footer)
    RelativeLayout mFooterContainer;
    @InjectView(R.id.fragment_loacl_import_button)
    MenuItemView mImportButton;
    @InjectView(R.id.fragment_local_empty_view)
    TextView mEmptyView;
    @InjectView(R.id.fragment_local_load_progressbar)
    LinearLayout mProgressBar;
    private View headerView;
    private ImageView headerDivider;

    /**
     * Folder groups shown by the adapter; buildGroups rebuilds the list from scratch and every
     * click listener addresses it by group position.
     */
    private List<Group<BookFile>> groups = new ArrayList<>();

    /**
     * Absolute paths of candidate book files, appended by many scan threads at once, so every
     * access synchronizes on the list itself.
     */
    private List<String> scannedPaths = new ArrayList<>();
    /**
     * Set only once every counted FolderThread has reported; until then updateViewState shows just
     * the progress bar.
     */
    private boolean scanFinished = false;
    /**
     * Guards the spacer footer so it is added to the list a single time.
     */
    private boolean footerAdded = false;

    private List<BookshelfRecord> importedRecords = new ArrayList<>();

    private final int MSG_IMPORT_DONE = 101;
    private final int MSG_FOLDER_SCANNED = 102;

    /**
     * Maps each scanned path to whether a local bookshelf record already has it; buildGroups fills
     * it and reads it when creating each BookFile, and entries are only overwritten, never
     * removed.
     */
    HashMap<String, Boolean> importedPathMap = new HashMap<>();
    /**
     * Runs up to 50 imports in parallel; it is shut down when the last file finishes, on cancel
     * and on detach, after which no more imports can be queued.
     */
    ExecutorService importExecutor = Executors.newFixedThreadPool(50);
    /**
     * Files of the current import run: picker results and checked list items both land here, and
     * onImportFileDone compares its size with finishedFiles to detect the end of the run.
     */
    private List<BookFile> pendingFiles = new ArrayList<>();
    /**
     * Synchronized because every ImportRunnable adds its file from its own pool thread.
     */
    private List<BookFile> finishedFiles = Collections.synchronizedList(new ArrayList<BookFile>());

    private ProgressDialog progressDialog;
    /**
     * Set when the progress dialog is cancelled; ImportRunnable checks it between steps and
     * returns without counting its file.
     */
    private boolean cancelled;
    /**
     * True when the run contains an EPUB or FB2 file; the FBReader collection service is then
     * bound before imports start and unbound in MSG_IMPORT_DONE.
     */
    private boolean needsBookService;
    private FBReaderApp fbReaderApp;
    /**
     * False after onSaveInstanceState, so MSG_IMPORT_DONE does not pop the back stack once state
     * is saved, which FragmentManager would reject.
     */
    private boolean resumed;

    private ExecutorService scanExecutor = Executors.newCachedThreadPool();
    private String externalStorageRoot;
    private PathConparator<String> pathComparator;
    /**
     * Incremented in each FolderThread constructor, while finishedScanCount is incremented on the
     * main thread for each MSG_FOLDER_SCANNED.
     */
    private int scanThreadCount = 0;
    private int finishedScanCount = 0;

    private List<StorageInfo> storageInfos;

    /**
     * True from the start of importBookFile until MSG_IMPORT_DONE; while set, selection clicks are
     * ignored and a second importBookFile call returns at once.
     */
    private boolean importing = false;
    /**
     * Guards the check-and-queue step in scanFolder against onDetach shutting the pools.
     */
    private Object lock = new Object();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing the handler and shutting both pools inside lock means a scan thread holding lock
     * either sees a live handler and queues its subfolder before the pool shuts, or sees null and
     * queues nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        synchronized (lock) {
            handler = null;
            scanExecutor.shutdownNow();
            importExecutor.shutdownNow();
        }
    }

    /**
     * Passed to scanExecutor as a Runnable. A parent constructs its children inside scanFolder,
     * and so counts them in scanThreadCount, before posting its own MSG_FOLDER_SCANNED, so
     * children are counted before the parent reports and a matching tally means every queued
     * folder has reported.
     */
    class FolderThread extends Thread {
        String folderPath;

        public FolderThread(String folderPath) {
            super();
            scanThreadCount++;
            this.folderPath = folderPath;
        }

        @Override
        public void run() {
            scanFolder(folderPath);
            // One read of the field, so the null check and the send use the same handler even if
            // onDetach clears it in between.
            Handler h = handler;
            if (!isDetached() && h != null) {
                h.sendEmptyMessage(MSG_FOLDER_SCANNED);
            }
        }

        /**
         * Lists one directory level; subfolders go to new FolderThreads instead of a recursive
         * call, so the tree is walked in parallel.
         */
        private void scanFolder(String folderPath) {
            File directory = new File(folderPath);
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Hidden and unreadable entries are skipped, folders and files alike.
                    if (f.isHidden() || !f.canRead())
                        continue;
                    if (f.isDirectory()) {
                        // Any directory whose absolute path contains either name anywhere is
                        // skipped, which also excludes everything beneath it.
                        if (!f.getAbsolutePath().contains("iReader") && !f.getAbsolutePath().contains
                                ("DuoKan")) {
                            // pathDepth counts the empty piece before the leading slash, so
                            // "/storage/emulated/0/Books" has depth 5; only folders of depth 8 or
                            // less are queued.
                            if (pathDepth(f.getAbsolutePath()) < 9) {
                                synchronized (lock) {
                                    if (handler != null && !isDetached()) {
                                        scanExecutor.execute(new FolderThread(f.getAbsolutePath()));
                                    }
                                }
                            }
                        }
                    } else {
                        // Only files of at least 20480 bytes (20 KiB) are considered.
                        if (f.length() >= 20480) {
                            String name = f.getName();
                            // The extension is the lowercased text after the last dot; a name
                            // without a dot yields the whole name, which passes only if it equals
                            // a listed extension.
                            String ext = name.substring(name.lastIndexOf(".") + 1, name.length())
                                    .toLowerCase();
                            if (supportedExtensions.contains(ext)) {
                                // Plain-text files whose names match isLogFile are dropped even
                                // though their extension is supported.
                                if (ext.equals("txt") && isLogFile(name)) {
                                    continue;
                                }
                                String path = f.getAbsolutePath();
                                if (!TextUtils.isEmpty(path)) {
                                    synchronized (scannedPaths) {
                                        scannedPaths.add(path);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.removeAllTabs();
        actionBar.setTitle(R.string.import_book_fragment);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_load, container, false);
    }

    /**
     * ButterKnife.inject must run before any injected view is touched; updateViewState runs once
     * here with scanFinished false to show the progress bar before the scan threads start at the
     * end of this method.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        // The content area is pushed down by the height that getFakeTitleHeight returns.
        int margin = EBookUtils.getFakeTitleHeight(getActivity());
        ((ViewGroup.MarginLayoutParams) mContentView.getLayoutParams()).topMargin = margin;
        mBookListView.setGroupIndicator(null);
        adapter = new Adapter();
        mBookListView.setAdapter(adapter);

        // The list header opens the external file picker through importClickListener.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.local_import_header, null);
        headerDivider = (ImageView) headerView.findViewById(R.id.file_header_divider);
        headerView.setOnClickListener(importClickListener);
        mBookListView.addHeaderView(headerView);

        // Adds, once, an empty footer row as tall as the import button, on the first draw where
        // the button has a nonzero height, so the last rows can scroll clear of the button.
        mImportButton.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                if (mImportButton.getHeight() != 0 && !footerAdded) {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView
                            .LayoutParams.MATCH_PARENT, mImportButton.getHeight());
                    View v = new View(getActivity());
                    v.setLayoutParams(lp);
                    mBookListView.addFooterView(v);
                    footerAdded = true;
                }
            }
        });
        updateViewState();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment is detached are dropped.
                if (isDetached()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_IMPORT_DONE:
                        importing = false;
                        EventBus.getDefault().post(new LocalImportedEvent());
                        final FragmentActivity f = getActivity();
                        if (f != null && !f.isFinishing()) {
                            // Unbinds only when this run bound the book service, that is when
                            // needsBookService was set and fbReaderApp was fetched.
                            if (needsBookService && (fbReaderApp != null)) {
                                ((BookCollectionShadow) fbReaderApp.Collection).unbind(f);
                            }
                            // Leaves the screen only while resumed; both popBackStackImmediate and
                            // onBackPressed are called.
                            if (resumed) {
                                f.getSupportFragmentManager().popBackStackImmediate();
                                f.onBackPressed();
                            }
                        }
                        break;
                    case MSG_FOLDER_SCANNED:
                        // Each FolderThread that finishes while attached posts one of these; when
                        // the tally reaches scanThreadCount the scan is complete and the groups
                        // are built.
                        finishedScanCount++;
                        if (scanThreadCount == finishedScanCount) {
                            scanFinished = true;
                            updateViewState();
                        }
                        break;

                    default:
                        break;
                }
            }

        };
        // Decides which of the two passes in buildGroups a path falls into.
        externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
        // One FolderThread per mounted volume; with an empty volume list no thread runs, no
        // MSG_FOLDER_SCANNED arrives and the progress bar stays up.
        storageInfos = listAvailableStorage(getActivity());
        for (StorageInfo storageInfo : storageInfos) {
            scanExecutor.execute(new FolderThread(storageInfo.path));
        }
    }

    /**
     * Rebuilds groups from a snapshot of scannedPaths. Paths under externalStorageRoot are grouped
     * first, then those on other volumes; within each pass paths are taken by depth from 1 to 8
     * and in natural sort order, so shallow folders come first. Each group is keyed by its parent
     * directory.
     */
    private void buildGroups() {
        importedRecords = BookshelfRecord.loadLocalBooklist();
        ArrayList<String> list = new ArrayList<>();
        synchronized (scannedPaths) {
            // Copied under the list's lock so the loops below do not hold it while they touch the
            // disk.
            list.addAll(scannedPaths);
        }
        for (String path : list) {
            if (path != null) {
                // Each path is marked false, then true if any local bookshelf record has exactly
                // the same path string.
                importedPathMap.put(path, false);
                for (BookshelfRecord record : importedRecords) {
                    if (path != null && path.equals(record.path)) {
                        importedPathMap.put(path, true);
                        break;
                    }
                }
            }
        }
        groups.clear();
        if (pathComparator == null) {
            pathComparator = new PathConparator<>();
        }
        Collections.sort(list, pathComparator);

        // Only depths 1 to 8 are taken; paths of depth 9 or more, and paths whose file no longer
        // exists, end up in no group.
        for (int j = 1; j < 9; j++) {
            for (String path : list) {
                if (path == null || pathDepth(path) != j || !path.startsWith
                        (externalStorageRoot) || !new File(path).exists())
                    continue;
                // Everything before the last slash: "/storage/emulated/0/Books/a.txt" and
                // ".../Books/b.epub" share the group tagged "/storage/emulated/0/Books".
                String parentPath = path.substring(0, path.lastIndexOf("/"));
                boolean existed = false;
                for (Group<BookFile> group : groups) {
                    if (group.tag.equals(parentPath)) {
                        existed = true;
                        group.mPathList.add(path);
                        break;
                    }
                }
                if (!existed) {
                    Group<BookFile> groupData = new Group<>();
                    groupData.mPathList = new ArrayList<>();
                    groupData.mPathList.add(path);
                    groupData.tag = parentPath;
                    // Starts true and is cleared below once any child is not yet imported; a group
                    // whose files are all on the shelf hides its select button.
                    groupData.imported = true;
                    groups.add(groupData);
                    groupData.selected = false;
                }
            }
        }
        // Same grouping for paths not under externalStorageRoot, so folders on other volumes are
        // listed after all internal ones.
        for (int j = 1; j < 9; j++) {
            for (String path : list) {
                if (path == null || pathDepth(path) != j || path.startsWith
                        (externalStorageRoot) || !new File(path).exists())
                    continue;
                String parentPath = path.substring(0, path.lastIndexOf("/"));
                boolean existed = false;
                for (Group<BookFile> group : groups) {
                    if (group.tag.equals(parentPath)) {
                        existed = true;
                        group.mPathList.add(path);
                        break;
                    }
                }
                if (!existed) {
                    Group<BookFile> groupData = new Group<>();
                    groupData.mPathList = new ArrayList<>();
                    groupData.mPathList.add(path);
                    groupData.tag = parentPath;
                    groupData.imported = true;
                    groups.add(groupData);
                    groupData.selected = false;
                }
            }
        }
        // One BookFile per path; importedPathMap holds every non-null path of the snapshot, so the
        // Boolean read for the imported flag always has a value.
        for (Group<BookFile> group : groups) {
            for (String path : group.mPathList) {
                File f = new File(path);
                if (!f.exists())
                    continue;
                String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName()
                        .length()).toLowerCase();
                BookFile bookFile = new BookFile(f.getName(), f.getPath(), ext, f.length(),
                        importedPathMap.get(path));
                group.chilren.add(bookFile);
                if (!bookFile.imported) {
                    group.imported = false;
                }
            }
        }

    }

    /**
     * Delegates to compareNatural and casts each element to String, so it is only usable on string
     * lists.
     */
    static class PathConparator<T> implements Comparator<T> {

        private PathConparator() {}

        @Override
        public int compare(T o, T p) {
            return LocalImportFragment.compareNatural((String)o, (String)p);
        }
    }

    /**
     * Counts "/"-separated pieces, or -1 for null or empty; the leading slash adds an empty first
     * piece, so "/a/b.txt" gives 3, and split drops trailing empties, so "/a/" gives 2.
     */
    private int pathDepth(String p) {
        return (p == null || TextUtils.isEmpty(p)) ? -1 : p.split("/").length;
    }

    /**
     * Adds the paths collected for one folder (tag holds the folder path), the group's select-all
     * state and whether every child is already imported.
     */
    public class Group<T> extends com.meizu.media.ebook.data.Group<T> {
        public List<String> mPathList;
        public boolean selected;
        public boolean imported;
    }

    class ChildViewHolder {
        private TextView nameView;
        private TextView typeView;
        private TextView importedTipView;
        private RelativeLayout itemView;
        private CheckBox checkBox;
        private ImageView iconView;
        private View divider;

        private ChildViewHolder() {}
    }

    /**
     * Reads groups directly and addresses groups and children by index; ids are the positions,
     * matching hasStableIds returning false.
     */
    class Adapter extends BaseExpandableListAdapter {
        private GroupViewHolder groupHolder;
        private ChildViewHolder childHolder;

        public Adapter() {}

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as the view tag, so lookups happen only
            // for newly inflated rows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.local_book_file_item, null);
                childHolder = new ChildViewHolder();
                childHolder.nameView = (TextView) convertView
                        .findViewById(R.id.local_book_file_name);
                childHolder.typeView = (TextView) convertView
                        .findViewById(R.id.local_book_file_type);
                childHolder.importedTipView = (TextView) convertView
                        .findViewById(R.id.local_book_file_imported_tip);
                childHolder.itemView = (RelativeLayout) convertView
                        .findViewById(R.id.local_book_item_view);
                childHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.local_book_file_import);
                childHolder.iconView = (ImageView) convertView.findViewById(R.id.local_book_file_icon);
                childHolder.divider = convertView.findViewById(R.id.local_book_file_child_divider);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }
            final BookFile bookFile = getChildItem(groupPosition, childPosition);
            childHolder.nameView.setText(bookFile.name);
            childHolder.typeView.setText(OtherUtils.convertFileSize(bookFile.size));
            // A BookFile with no extension gets the folder icon.
            if (bookFile.ext == null || bookFile.ext.isEmpty()) {
                childHolder.iconView.setImageResource(R.drawable.file_type_folder);
            } else {
                childHolder.iconView.setImageResource(BookFile.getIconRes(bookFile.ext));
            }
            // Imported files show a tip instead of the checkbox, and the row's click listener is
            // removed because a recycled row may still carry one from another file.
            if (bookFile.imported) {
                childHolder.checkBox.setVisibility(View.GONE);
                childHolder.importedTipView.setVisibility(View.VISIBLE);
                childHolder.itemView.setOnClickListener(null);
            } else {
                childHolder.checkBox.setVisibility(View.VISIBLE);
                childHolder.importedTipView.setVisibility(View.GONE);
                childHolder.checkBox.setChecked(bookFile.isSelected);
                childHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (importing) {
                            return;
                        }
                        // Toggles this child, then sets the group's flag to whether every
                        // non-imported child is selected: in a group of three with one imported,
                        // checking both others sets it true and the button reads select none.
                        if (bookFile.isSelected) {
                            groups.get(groupPosition).chilren.get(childPosition).isSelected = false;
                        } else {
                            groups.get(groupPosition).chilren.get(childPosition).isSelected = true;
                        }
                        boolean all = true;
                        List<BookFile> chilren = getGroupItem(groupPosition).chilren;
                        for (BookFile chile : chilren) {
                            if (!chile.isSelected && !chile.imported) {
                                all = false;
                                break;
                            }
                        }
                        groups.get(groupPosition).selected = all;
                        notifyDataSetChanged();
                        updateFooterVisibility();
                    }

                });
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.file_group_item, null);
                groupHolder = new GroupViewHolder();
                groupHolder.nameView = (TextView) convertView.findViewById(R.id.file_group_name);
                groupHolder.itemView = (RelativeLayout) convertView
                        .findViewById(R.id.file_group_item_view);
                groupHolder.checkBox = (Button) convertView.findViewById(R.id.file_group_checkbox);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            final Group<BookFile> groupItem = getGroupItem(groupPosition);
            // The storage root folder gets a fixed label; any other folder shows only its last
            // path segment.
            if (groupItem.tag.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                groupHolder.nameView.setText(getString(R.string.storage_directory));
            } else {
                groupHolder.nameView.setText(groupItem.tag.substring(groupItem.tag.lastIndexOf("/") + 1));
            }
            if (getGroupItem(groupPosition).imported) {
                groupHolder.checkBox.setVisibility(View.INVISIBLE);
                groupHolder.itemView.setOnClickListener(null);
            } else {
                groupHolder.checkBox.setVisibility(View.VISIBLE);
                groupHolder.itemView.setOnClickListener(null);
                if (groupItem.selected) {
                    groupHolder.checkBox.setText(R.string.local_import_select_none);
                } else {
                    groupHolder.checkBox.setText(R.string.local_import_select_all);
                }
                groupHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (importing) {
                            return;
                        }
                        // Flips every child of the group, imported ones included; importBookFile
                        // and updateFooterVisibility skip imported files, so their flags have no
                        // effect. Stats receive 0 when clearing and 1 when selecting.
                        if (groupItem.selected) {
                            StatsUtils.clickImportAll(String.valueOf(0));
                            groups.get(groupPosition).selected = false;
                            List<BookFile> chilren = groups.get(groupPosition).chilren;
                            for (BookFile chile : chilren) {
                                chile.isSelected = false;
                            }
                        } else {
                            StatsUtils.clickImportAll(String.valueOf(1));
                            groups.get(groupPosition).selected = true;
                            List<BookFile> chilren = groups.get(groupPosition).chilren;
                            for (BookFile chile : chilren) {
                                chile.isSelected = true;
                            }
                        }
                        notifyDataSetChanged();
                        updateFooterVisibility();
                    }
                });
            }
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
        public Group<BookFile> getGroupItem(int position) {
            return groups.get(position);
        }
        public BookFile getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).chilren.get(childPosition);
        }

    }

    class GroupViewHolder {
        private TextView nameView;
        private RelativeLayout itemView;
        private Button checkBox;

        private GroupViewHolder() {}
    }

    /**
     * When Build.DISPLAY starts with the checked prefix, takes the last space-separated token that
     * contains a dot as the version and its part before the first dot as the major number; for a
     * token "4.8.1" the major is 4, and 4 or lower counts as old.
     */
    private boolean isOldFlymeOs() {
        boolean oldSystem = false;
        String osDisplay = Build.DISPLAY;
        if (osDisplay.startsWith("Flyme OS")) {
            String[] osDisplayArray = osDisplay.split(" ");
            String version = null;
            for (int i = osDisplayArray.length - 1; i >= 0; i--) {
                version = osDisplayArray[i];
                if (version.contains(".")) {
                    break;
                }
            }
            if (version != null){
                String[] versionArray = version.split("\\.");
                if (versionArray != null && versionArray.length > 0) {
                    int big = Integer.valueOf(versionArray[0]);
                    if (big <= 4) {
//                        4.8.xx  小于 5.x 系统   这里只列举5.x为新的版本
                        oldSystem = true;
                    }
                }
            }
        }
        return oldSystem;
    }

    /**
     * 1123 is the request code importClickListener starts the picker with; the "fileList" extra
     * holds the chosen Uris, which become pendingFiles and are imported at once when any survive
     * the filtering.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1123: {
                if (data != null && data.getExtras() != null) {
                    ArrayList<Parcelable> list = data.getParcelableArrayListExtra("fileList");
                    if (list != null) {
                        addSelectedFiles(list);
                        if (!pendingFiles.isEmpty()) {
                            importBookFile();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Replaces pendingFiles with the picked files that have a supported extension, are not already
     * a local bookshelf path and exist on disk; each Parcelable is cast to Uri.
     */
    private void addSelectedFiles(ArrayList<Parcelable> list) {
        pendingFiles.clear();
        List<BookshelfRecord> allLocalBooks = BookshelfRecord.loadLocalBooklist();
        ArrayList<String> filePathList = new ArrayList<>();
        for (BookshelfRecord bookshelfRecord : allLocalBooks) {
            filePathList.add(bookshelfRecord.path);
        }
        for (Parcelable parcelable : list) {
            Uri uri = (Uri) parcelable;
            String filePath = uri.getPath();
            // Any other Uri is used by its path unchanged.
            if (uri.toString().startsWith("content://com.meizu.filemanager.fileprovider/files")) {
                // drop the leading "/files" segment of the provider path
                filePath = filePath.substring(6);
            }
            if (!isSupportedExtension(filePath) || filePathList.contains(filePath)) {
                continue;
            }
            File f = new File(filePath);
            if (!f.exists()) {
                continue;
            }
            String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName()
                        .length()).toLowerCase();
            BookFile bookFile = new BookFile(f.getName(), f.getPath(), ext, f.length(), false);
            pendingFiles.add(bookFile);
        }
    }

    /**
     * Three states: while scanning only the progress bar shows; after scanning with groups the
     * list shows with every group expanded; with no groups the content area stays visible, so the
     * header that opens the picker remains, alongside the empty text. buildGroups runs on every
     * call after the scan ends.
     */
    private void updateViewState() {
        if (scanFinished && isAdded()) {
            buildGroups();
            if (groups.size() > 0) {
                mContentView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < groups.size(); i++) {
                    mBookListView.expandGroup(i);
                }
            } else {
                mContentView.setVisibility(View.VISIBLE);
                headerDivider.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Extensions accepted by both the scan and the picker path, matched in lowercase against the
     * text after the last dot.
     */
    private static final List<String> supportedExtensions = Arrays.asList("txt", "epub", "oeb", "fb2",
            "mobi", "rtf", "prc", "pdf");

    /**
     * Returns false only for a non-empty path with an unlisted extension; a null or empty path
     * returns true, and a path without a dot is checked as a whole.
     */
    private boolean isSupportedExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            String ext = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
            if (!supportedExtensions.contains(ext)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one import pass. Ids continue after the largest bookId in loadAllLocalBooklist and
     * favor times start at getCurrentTime, one step per file: with largest id 40 and three files
     * they get ids 41, 42, 43 and times t, t+1, t+2. Checked, non-imported list items are added to
     * any picker files already in pendingFiles, without duplicates.
     */
    @OnClick(R.id.fragment_loacl_import_footer)
    public void importBookFile() {
        if (importing) {
            return;
        }
        importing = true;
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                        Context.MODE_PRIVATE);
        long latestFavorTime = EBookUtils.getCurrentTime(getActivity());
        long latestBookId = 0;
        List<BookshelfRecord> list = BookshelfRecord.loadAllLocalBooklist();
        for (BookshelfRecord record : list) {
            latestBookId = record.bookId >= latestBookId ? record.bookId : latestBookId;
        }
        for (Group<BookFile> group : groups) {
            for (BookFile file : group.chilren) {
                if (!file.imported && file.isSelected && !pendingFiles.contains(file)) {
                    pendingFiles.add(file);
                }
            }
        }
        for (BookFile file : pendingFiles) {
            file.favorTime = latestFavorTime;
            latestFavorTime += 1;
            latestBookId = latestBookId + 1;
            file.bookId = latestBookId;
        }
        if (!pendingFiles.isEmpty()) {
            // The dialog appears only for more than 50 files; cancelling it stops the pool and
            // posts MSG_IMPORT_DONE itself, because runnables stopped by cancel never reach
            // onImportFileDone.
            if (pendingFiles.size() > 50) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.importing_local_book));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                        importExecutor.shutdownNow();
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_IMPORT_DONE, 10);
                        }
                    }
                });
                progressDialog.show();
            }
            needsBookService = false;
            // EPUB and FB2 need the FBReader collection for titles, so the service is bound first
            // and the runnables are queued from the Runnable passed to bindToService; other
            // formats are queued at once.
            for (BookFile f : pendingFiles) {
                if (f.ext.toLowerCase().equalsIgnoreCase("epub")
                        || f.ext.toLowerCase().equalsIgnoreCase("fb2")) {
                    needsBookService = true;
                    break;
                }
            }
            if (needsBookService) {
                fbReaderApp = FBReaderApp.Instance();
                ((BookCollectionShadow) fbReaderApp.Collection).checkServiceConnected();
                ((BookCollectionShadow) fbReaderApp.Collection).bindToService(getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Iterates a copy because the last onImportFileDone clears
                                // pendingFiles, possibly while this loop still runs; stops
                                // queueing once the pool is shut down.
                                for (BookFile f : new ArrayList<>(pendingFiles)) {
                                    if (importExecutor.isShutdown()) {
                                        break;
                                    }
                                    importExecutor.execute(new ImportRunnable(f));
                                }
                            }
                        });
            } else {
                for (BookFile f : new ArrayList<>(pendingFiles)) { // a finished import clears pendingFiles
                    if (!importExecutor.isShutdown()) {
                        importExecutor.execute(new ImportRunnable(f));
                    } else {
                        break;
                    }
                }
            }
        } else {
            // Nothing to import, so the guard is released at once.
            importing = false;
        }
    }

    /**
     * Asks the collection for the book; for an archive with no direct match, the first child entry
     * that maps to a book wins. Returns null when fbReaderApp was never set.
     */
    private Book findBookByFile(ZLFile file) {
        if (file != null && fbReaderApp != null) {
            Book book = fbReaderApp.Collection.getBookByFile(file);
            if (book == null) {
                if (file.isArchive()) {
                    for (ZLFile child : file.children()) {
                        book = fbReaderApp.Collection.getBookByFile(child);
                        if (book != null) {
                            break;
                        }
                    }
                }
            }
            return book;
        } else {
            return null;
        }
    }

    /**
     * Called from pool threads; the file that makes finishedFiles match pendingFiles in size stops
     * the pool, posts MSG_IMPORT_DONE after 10 ms, clears pendingFiles and dismisses the dialog.
     * This runs inside the handler's monitor, so after the first thread clears pendingFiles a
     * concurrent finisher sees unequal sizes and does nothing.
     */
    private void onImportFileDone(BookFile bookFile) {
        finishedFiles.add(bookFile);
        if (handler != null) {
            synchronized (handler) {
                if (handler != null && !isDetached()
                        && finishedFiles.size() == pendingFiles.size()) {
                    importExecutor.shutdownNow();
                    handler.sendEmptyMessageDelayed(MSG_IMPORT_DONE, 10);
                    pendingFiles.clear();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Creates or refreshes the bookshelf record for one file, adds a saved cover for EPUB or FB2,
     * saves the record and reports the file as done.
     */
    class ImportRunnable implements Runnable {
        BookFile bookFile;

        String bookTitle;

        public ImportRunnable(BookFile bookFile) {
            this.bookFile = bookFile;
        }

        @Override
        public void run() {
            if (!cancelled) {
                bookTitle = bookFile.name;
                // Drops the last extension: "My Book.epub" becomes "My Book"; a name whose only
                // dot is at position 0 is kept whole.
                if (bookTitle.lastIndexOf(".") > 0) {
                    bookTitle = bookFile.name.substring(0, bookFile.name.lastIndexOf("."));
                }
                // An existing record for the same path is reused after init() instead of a second
                // record being created.
                BookshelfRecord record = BookshelfRecord.loadLocalBookIfExist(bookFile.path);
                if (record == null) {
                    record = new BookshelfRecord();
                } else {
                    record.init();
                }
                record.bookName = bookTitle;
                record.path = bookFile.path;
                record.fileSize = -1;
                record.bookType = 3;
                record.favorTime = bookFile.favorTime;
                record.bookId = bookFile.bookId;
                record.onShelf = 1;
                record.fromType = 1;
                // Returns without reporting when the activity is gone or the run was cancelled, so
                // such files never count toward finishedFiles.
                if(getActivity() == null || cancelled){
                    return;
                }
                if (bookFile.ext.toLowerCase().equalsIgnoreCase("epub")
                        || bookFile.ext.toLowerCase().equalsIgnoreCase("fb2")) {
                    Book book = findBookByFile(ZLFile.createFileByPath(bookFile.path));
                    // A title from the book collection replaces the file-name title when the book
                    // is found and its title is non-null.
                    if (book != null) {
                        String title = book.getTitle();
                        if (title != null) {
                            record.bookName = title;
                        }
                    }
                    if (cancelled) {
                        return;
                    }
                    ZLPhysicalFile f = (ZLPhysicalFile) ZLFile.createFileByPath(bookFile.path);
                    ZLImage img;
                    if (bookFile.ext.toLowerCase().equalsIgnoreCase("epub")) {
                        img = new OEBPlugin().readCover(f);
                    } else {
                        img = new FB2Plugin().readCover(f);
                    }
                    // Only ZLImageProxy covers are handled; synchronize() loads the real image
                    // before it is wrapped and decoded.
                    if (img instanceof ZLImageProxy) {
                        ((ZLImageProxy) img).synchronize();
                        InputStreamImageData data = new InputStreamImageData
                                (((ZLImageProxy) img).getRealImage());
                        if (data != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmap = data.decodeWithOptions(options);
                            if (bitmap != null) {
                                File outDir = new File(Abase.getCoverPath());
                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }
                                // The cover is written as the title plus ".jpg" in the cover
                                // folder, replacing any file of that name, at JPEG quality 85;
                                // record.image is set only after the flush succeeds, so a failed
                                // write leaves the record without a cover.
                                File outFile = new File(outDir, bookTitle + ".jpg");
                                if (outFile.exists()) {
                                    outFile.delete();
                                }
                                BufferedOutputStream stream = null;
                                try {
                                    FileOutputStream out = new FileOutputStream(outFile);
                                    stream = new BufferedOutputStream(out);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                    stream.flush();
                                    record.image = outFile.getAbsolutePath();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (stream != null) {
                                        try {
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (cancelled) {
                    return;
                }
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                                Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    // Both preference values default to 0 when absent and are passed with the new
                    // book to StatsUtils.
                    int readChoiceType = sharedPreferences.getInt("read_choice", 0);
                    int firstStartType = sharedPreferences
                            .getInt("preference_for_first_start", 0);
                    StatsUtils.addBookshelfBook(1,
                            0, record.bookId,
                            readChoiceType, firstStartType,
                            record.bookType == 3);
                }
                // Saves only when the model adapter chain is present, otherwise logs; either way
                // the file is reported as done so the run can still finish.
                if (record.getModelAdapter().getModelSaver().getModelAdapter() != null) {
                    record.save();
                } else {
                    Log.e("LocalImportFragment", "ImportRunnable保存时mRecord.getModelAdapter" +
                            "().getModelSaver().getModelAdapter()为空");
                }

                onImportFileDone(bookFile);
            }
        }
    }

    /**
     * Stops the pool and posts MSG_IMPORT_DONE after 10 ms, ending the run however many files have
     * finished.
     */
    public void importFinish() {
        synchronized (handler) {
            importExecutor.shutdownNow();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_IMPORT_DONE, 10);
            }
        }
    }

    /**
     * Reaches the volume list through reflection on StorageManager.getVolumeList and each volume's
     * getPath and isRemovable, keeping existing directories whose getVolumeState is mounted. A
     * reflection failure in the outer block ends the loop and returns the volumes found so far; a
     * failed getVolumeState leaves state null, which counts as not mounted.
     */
    public List<StorageInfo> listAvailableStorage(Context context) {
        ArrayList<StorageInfo> storages = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(sm);
            if (volumes != null) {
                for (int i = 0; i < volumes.length; i++) {
                    Object volume = volumes[i];
                    Method getPath = volume.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(volume);
                    StorageInfo info = new StorageInfo(path);
                    File f = new File(info.path);
                    // && binds tighter than ||, so a directory is skipped only when it is neither
                    // writable nor readable.
                    if (!f.exists() || !f.isDirectory() || !f.canWrite() && !f.canRead()) {
                        continue;
                    }
                    Method isRemovable = volume.getClass().getMethod("isRemovable");
                    try {
                        Method getState = StorageManager.class.getMethod("getVolumeState", String.class);
                        info.state = (String) getState.invoke(sm, info.path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info.isMounted()) {
                        info.isRemoveable = (Boolean) isRemovable.invoke(volume);
                        storages.add(info);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        storages.trimToSize();
        return storages;
    }

    public class StorageInfo {
        public String path;
        public String state;
        public boolean isRemoveable;

        public StorageInfo(String path) {
            this.path = path;
        }

        /**
         * A null state compares unequal, so a volume whose state could not be read is not mounted.
         */
        public boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(state);
        }
    }

    /**
     * A case-sensitive substring test on the whole name, so any name containing these letters
     * matches, "catalog.txt" included.
     */
    private boolean isLogFile(String name) {
        return (name.contains("debug") || name.contains("log")
                || name.contains("json") || name.contains("config")
                || name.contains("dump-networking") || name.contains("Log") || name
                .contains("crash"));
    }

    /**
     * Created on the first comparison, with the locale language read only then; a later locale
     * change does not reach them.
     */
    private static Collator collator;
    private static boolean chineseLocale;

    /**
     * Nulls sort first. In a Chinese default locale the first differing character decides ASCII
     * against non-ASCII, ASCII first, so "abc" precedes "中文"; if s1 runs past the end of s2 with
     * all characters equal it sorts after. Otherwise the shared prefix is skipped and the
     * remaining suffixes go to a PRIMARY-strength collator, which ignores case, so "/a/Book2"
     * against "/a/book1" compares "Book2" with "book1" and comes out greater.
     */
    public static int compareNatural(String s1, String s2) {
        if (s1 == s2) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        } else {
            if (collator == null) {
                collator = Collator.getInstance();
                collator.setStrength(Collator.PRIMARY);
                chineseLocale = "zh".equals(Locale.getDefault().getLanguage());
            }
            s1 = (s1 == null) ? "" : s1;
            s2 = (s2 == null) ? "" : s2;
            int len1 = s1.length();
            int len2 = s2.length();
            if (chineseLocale && len1 > 0 && len2 > 0) {
                for (int i = 0; i < len1; ++i) {
                    char c1 = s1.charAt(i);
                    if (i < len2) {
                        char c2 = s2.charAt(i);
                        if (c1 != c2) {
                            if (c1 < 128 && c2 >= 128) {
                                return -1;
                            } else if (c2 < 128 && c1 >= 128) {
                                return 1;
                            } else {
                                break;
                            }
                        }
                    } else {
                        return 1;
                    }
                }
            }
            // Both indexes move together, so the suffixes start at the same offset; with no
            // difference inside the shorter length the whole strings are collated.
            for (int i1 = 0, i2 = 0; i1 < len1 && i2 < len2; ++i1, ++i2) {
                char ch1 = s1.charAt(i1);
                char ch2 = s2.charAt(i2);
                if (ch1 != ch2) {
                    return collator.compare(s1.substring(i1), s2.substring(i2));
                }
            }
            return collator.compare(s1, s2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartLocalImport();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopLocalImport();
    }


    /**
     * The footer with the import button is visible only while some non-imported file is checked;
     * the list's bottom margin then takes the footer's measured height so the footer does not
     * cover rows, and returns to 0 otherwise.
     */
    private void updateFooterVisibility(){
        List<BookFile> items = new ArrayList<>();
        for (Group<BookFile> group : groups) {
            for (BookFile file : group.chilren) {
                if (!file.imported && file.isSelected) {
                    items.add(file);
                }
            }
        }
        if (items.isEmpty()) {
            mFooterContainer.setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams)mBookListView.getLayoutParams()).bottomMargin = 0;
        } else {
            mFooterContainer.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)mBookListView.getLayoutParams()).bottomMargin = mFooterContainer.getMeasuredHeight();
        }
    }

    /**
     * Clears every list selection, then opens the external multi-choice picker with request code
     * 1123, passing already-imported paths as files to disable. When isOldFlymeOs reports an old
     * build an empty MIME filter is sent, otherwise the listed book types; onActivityResult
     * handles the returned files.
     */
    private View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsUtils.clickDocImport();
            for (Group<BookFile> group : groups) {
                for(BookFile file : group.chilren) {
                    file.isSelected = false;
                }
            }

            List<BookshelfRecord> records = BookshelfRecord.loadLocalBooklist();
            ArrayList<String> imported = new ArrayList<>();
            for (BookshelfRecord row : records) {
                imported.add(row.path);
            }

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.setClassName("com.meizu.filemanager", "com.meizu.filemanager.choosefile.MultiChoiceActivity");
            intent.putExtra(Intent.EXTRA_MIME_TYPES,
                    isOldFlymeOs() ? new String[]{}
                            :new String[]{"text/rtf", "text/plain", "application/x-mobipocket-ebook", "application/epub+zip",
                            "application/fb2+zip", "application/x-prc", "application/pdf"});
            intent.putStringArrayListExtra("extra_disable_files", imported);
            intent.putExtra("extra_checkbox_text", getString(R.string.imported));
            intent.putExtra("init_directory", "/sdcard");
            intent.putExtra("extra_bottom_button_text", getString(R.string.import_book));
            getActivity().startActivityForResult(intent, 1123);
        }
    };
}
