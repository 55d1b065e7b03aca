/*
 * Binds the list, loading container and empty view of CoinsDetailFragment from a source view by
 * id, as ButterKnife.inject requires. findRequiredView fails with the given field description when
 * an id is absent. reset nulls all three fields so the fragment drops its view references.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;

public class CoinsDetailFragment$$ViewInjector<T extends CoinsDetailFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mList = (EBRecyclerView) finder.castView((View) finder.findRequiredView(source,R.id.coins_detail_list,"field 'mList'"),R.id.coins_detail_list,"field 'mList'");
        target.mLoadingView=(View)finder.findRequiredView(source, R.id.progress_container, "field 'mLoadingView'");
        target.mEmptyView=(EBEmptyView) finder.castView((View) finder.findRequiredView(source,R.id.coins_detail_empty,"field 'mEmptyView'"),R.id.coins_detail_empty,"field 'mEmptyView'");
    }

    @Override
    public void reset(final T target) {
        target.mList=null;
        target.mLoadingView=null;
        target.mEmptyView=null;
    }
}
