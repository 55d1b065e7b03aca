/*
 * Binds the four row views of a catalog chapter holder from its inflated row layout, and clears
 * them again. ButterKnife.inject in the holder's constructor calls inject. Each view is looked up
 * by its resource id and cast to the type of its field.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChapterFragment$ChapterViewHolder$$ViewInjector<T extends ChapterFragment$ChapterViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout. castView fails the same way when the view found is of another class.
        target.mChapterTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.mirror_chapter_title, "field 'mChapterTitle'"), R.id.mirror_chapter_title, "field 'mChapterTitle'");
        target.mFreeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.mirror_chapter_lock, "field 'mFreeIcon'"), R.id.mirror_chapter_lock, "field 'mFreeIcon'");
        target.mVolumeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fbreader_volume_title, "field 'mVolumeView'"), R.id.fbreader_volume_title, "field 'mVolumeView'");
        target.mDivider = (View) finder.findRequiredView(source, R.id.chapter_divider, "field 'mDivider'");
    }

    @Override
    public void reset(T target) {
        target.mChapterTitle = null;
        target.mFreeIcon = null;
        target.mVolumeView = null;
        target.mDivider = null;
    }
}
