/*
 * Binds the header holder's banner and its five entry text views from the inflated header layout,
 * and clears them again on reset. Every lookup is required, so a missing id fails binding.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBBannerView;

public class BookstoreFragment$HeaderViewHolder$$ViewInjector<T extends BookstoreFragment.HeaderViewHolder>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T headerviewholder, Object obj)
    {
        headerviewholder.mBanner = (EBBannerView)finder.castView((View)finder.findRequiredView(obj, R.id.banner, "field 'mBanner'"), R.id.banner, "field 'mBanner'");
        // The list keeps layout order, so entry_one to entry_five become positions 0 to 4,
        // matching the holder's entry index.
        headerviewholder.entryViews = ButterKnife.Finder.listOf(new TextView[] {
            (TextView)finder.findRequiredView(obj, R.id.entry_one, "field 'items'"), (TextView)finder.findRequiredView(obj, R.id.entry_two, "field 'items'"), (TextView)finder.findRequiredView(obj, R.id.entry_three, "field 'items'"), (TextView)finder.findRequiredView(obj, R.id.entry_four, "field 'items'"), (TextView)finder.findRequiredView(obj, R.id.entry_five, "field 'items'")
        });
    }

    @Override
    public void reset(T headerviewholder)
    {
        headerviewholder.mBanner = null;
        headerviewholder.entryViews = null;
    }
}
