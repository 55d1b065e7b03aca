/*
 * Fills a ReplyItem's avatar, name, time and detail fields from views found by id inside one reply
 * row, and nulls all four on reset. Each lookup is required, so a layout lacking one of these ids
 * makes inject fail with a message naming the field, and castView checks that the view matches the
 * field's type. ReplyItem's constructor reaches it through ButterKnife.inject.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class CommentDetailFragment$ReplyItem$$ViewInjector<T extends CommentDetailFragment.ReplyItem> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        target.mIcon = (ShapedImageView) finder.castView(finder.<View>findRequiredView(source, R.id.icon, "field 'mIcon'"), R.id.icon, "field 'mIcon'");
        target.mName = (TextView) finder.castView(finder.<View>findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'");
        target.mTime = (TextView) finder.castView(finder.<View>findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
        target.mDetail = (TextView) finder.castView(finder.<View>findRequiredView(source, R.id.detail, "field 'mDetail'"), R.id.detail, "field 'mDetail'");
    }

    @Override
    public void reset(T target) {
        target.mIcon = null;
        target.mName = null;
        target.mTime = null;
        target.mDetail = null;
    }
}
