/*
 * Hosts a book's catalog page and, for themes other than 0, a bookmarks page toggled from the
 * title bar. The static starters pack book id, name, chapter, theme, path, words and source into
 * the launching Intent; onCreate reads them back into fields, and initViews copies the same values
 * into one Bundle given to both fragments. Fragments are looked up by tag before being created, so
 * ones the FragmentManager restores after recreation are reused rather than added a second time.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.bookmark.BookmarkFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class CatalogActivity extends SwipeBackActivity {
    private int themeId;
    private long bookId;
    private long chapterId;
    private String bookName;
    private String path;
    private int source;
    private int words;

    public static void startCatalog(Context context, long bookId, String bookName, long chapterId, int theme, int source) {
        // Entry point without a file: path is passed as null and words as 0.
        startCatalogWithPath(context, bookId, bookName, chapterId, theme, null, 0, source);
    }

    public static void startCatalogWithPath(Context context, long bookId, String bookName, long chapterId, int theme, String path, int words, int source) {
        // These extra keys must match the ones read in onCreate; the theme travels under
        // "catalogTheme".
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("catalogTheme", theme);
        intent.putExtra("path", path);
        intent.putExtra("words", words);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_catalog_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults when an extra is absent: bookId 0, chapterId -1, source 0, theme 1, words 0.
        // The fields are read before super.onCreate, so they are already set while the base
        // class's onCreate runs.
        bookId = intent.getLongExtra("bookId", 0);
        chapterId = intent.getLongExtra("chapterId", -1L);
        bookName = intent.getStringExtra("bookName");
        source = intent.getIntExtra("source", 0);
        themeId = intent.getIntExtra("catalogTheme", 1);
        path = intent.getStringExtra("path");
        words = intent.getIntExtra("words", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        final CommonTitleView titleView = findViewById(R.id.title_view);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The arguments use the same keys as the Intent extras, and both fragments receive this
        // one Bundle.
        Bundle bundle = new Bundle();
        bundle.putLong("bookId", bookId);
        bundle.putLong("chapterId", chapterId);
        bundle.putString("bookName", bookName);
        bundle.putInt("source", source);
        bundle.putInt("catalogTheme", themeId);
        bundle.putString("path", path);
        bundle.putInt("words", words);

        final CatalogFragment restored = (CatalogFragment) getSupportFragmentManager().findFragmentByTag("catalog");
        final CatalogFragment fragment = restored != null ? restored : BaseFragment.newInstance(bundle, CatalogFragment.class);

        // Only a freshly made fragment is added; commitAllowingStateLoss does not throw if state
        // was already saved, but then the change can be lost on restore.
        if (restored == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.root,
                            fragment, "catalog")
                    .commitAllowingStateLoss();
        }

        // The reader's catalog (a theme other than 0) also holds the book's bookmarks, which take
        // the same arguments: the title bar's right button switches between the two pages.
        if (themeId != 0) {
            final BookmarkFragment restoredBookmarks = (BookmarkFragment) getSupportFragmentManager().findFragmentByTag("bookmarks");
            BookmarkFragment bookmarks = restoredBookmarks != null ? restoredBookmarks : BaseFragment.newInstance(bundle, BookmarkFragment.class);
            titleView.setRightButton(getString(R.string.zx_bookmark), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The catalog's hidden state picks the direction: on the first tap the catalog
                    // is shown, so toBookmarks is true, the bookmarks page is added under its tag,
                    // the catalog is hidden and the button reads the catalog label; the next tap
                    // reverses this without adding again.
                    boolean toBookmarks = !fragment.isHidden();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (!bookmarks.isAdded()) {
                        transaction.add(R.id.root, bookmarks, "bookmarks");
                    }
                    transaction.hide(toBookmarks ? fragment : bookmarks).show(toBookmarks ? bookmarks : fragment)
                            .commitAllowingStateLoss();
                    titleView.setRightText(getString(toBookmarks ? R.string.zx_reader_menu_catalog : R.string.zx_bookmark));
                }
            });
        }
    }

    /**
     * Left empty: the page's content comes from the fragments set up in initViews.
     */
    @Override
    public void initData() {
    }

    @Override
    public void onRelease() {

    }
}
