/*
 * Binds the views of a LocalImportFragment from its inflated layout and wires the import footer's
 * click, in the form ButterKnife generates for @InjectView and @OnClick. inject looks up each id
 * through the Finder, which fails when a required view is absent, casts the view to the field's
 * type and stores it on the target; reset clears the same fields again.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.MenuItemView;

public class LocalImportFragment$$ViewInjector<T extends com.meizu.media.ebook.fragment.LocalImportFragment>
    implements ButterKnife.Injector<T>
{
    public LocalImportFragment$$ViewInjector()
    {
    }

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source)
    {
        // The description string names the field, so a missing or wrongly typed view is reported
        // by that name.
        target.mEmptyView = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_local_empty_view, "field 'mEmptyView'"), R.id.fragment_local_empty_view,
                "field 'mEmptyView'");
        target.mContentView = (RelativeLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_local_load_content, "field 'mContentView'"), R.id.fragment_local_load_content,
                "field 'mContentView'");
        target.mBookListView = (ExpandableListView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_local_load_list, "field 'mBookListView'"), R.id.fragment_local_load_list,
                "field 'mBookListView'");
        // The footer is looked up once and serves both the field and the click binding, which is
        // why its description names both.
        View view = (View) finder.findRequiredView(source, R.id.fragment_loacl_import_footer,
                "field 'mFooterContainer' and method 'importBookFile'");
        target.mFooterContainer = (RelativeLayout) finder.castView(view, R.id.fragment_loacl_import_footer,
                "field 'mFooterContainer'");
        // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
        // double tap does not call importBookFile twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.importBookFile();
            }
        });
        target.mImportButton = (MenuItemView) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_loacl_import_button, "field 'mImportButton'"), R.id.fragment_loacl_import_button,
                "field 'mImportButton'");
        target.mProgressBar = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.fragment_local_load_progressbar, "field 'mProgressBar'"), R.id.fragment_local_load_progressbar,
                "field 'mProgressBar'");
    }

    /**
     * Sets every field that inject assigned back to null, so the target stops holding views of a
     * layout that is being torn down.
     */
    @Override
    public void reset(T target)
    {
        target.mEmptyView = null;
        target.mContentView = null;
        target.mBookListView = null;
        target.mFooterContainer = null;
        target.mImportButton = null;
        target.mProgressBar = null;
    }
}
