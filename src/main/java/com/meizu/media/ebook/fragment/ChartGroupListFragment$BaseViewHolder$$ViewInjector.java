/*
 * Binds the four header views of a chart-group row holder from a view tree, and clears them again.
 * inject finds each id with findRequiredView, which fails if the view is absent, and castView
 * checks its type before assigning it. reset nulls the same fields so the holder drops its view
 * references.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChartGroupListFragment$BaseViewHolder$$ViewInjector<T extends ChartGroupListFragment.BaseViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.publisherName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.publisher_name, "field 'publisherName'"), R.id.publisher_name, "field 'publisherName'");
        target.publisherIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.publisher_icon, "field 'publisherIcon'"), R.id.publisher_icon, "field 'publisherIcon'");
        // No cast is needed here because the target field is a plain View.
        target.viewLine = (View) finder.findRequiredView(source, R.id.title_divider_line, "field 'viewLine'");
        target.more= (Button) finder.castView((View) finder.findRequiredView(source, R.id.more, "field 'more'"), R.id.more, "field 'more'");
    }

    @Override
    public void reset(T target) {
        target.publisherName = null;
        target.publisherIcon = null;
        target.viewLine = null;
        target.more = null;
    }
}
