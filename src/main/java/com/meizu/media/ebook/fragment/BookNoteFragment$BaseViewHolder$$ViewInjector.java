/*
 * Binds the eleven views of one note row to the fields of a BookNoteFragment.BaseViewHolder, and
 * clears those fields again. inject looks up each view by its resource id under source and casts
 * it to the field's type. reset sets the same fields back to null. BaseViewHolder's constructor
 * calls ButterKnife.inject with the row view, and ButterKnife uses this class to do the lookup.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

/**
 * T is bounded by BaseViewHolder, so every field written here must exist on that holder with a
 * matching type.
 */
public class BookNoteFragment$BaseViewHolder$$ViewInjector<T extends BookNoteFragment.BaseViewHolder> implements ButterKnife.Injector<T> {
    public BookNoteFragment$BaseViewHolder$$ViewInjector() {
    }

    /**
     * findRequiredView fails when a required id is missing from source. The quoted field name is
     * passed only for that failure's message. castView then checks that the found view has the
     * field's type.
     */
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mBookNoteGroupContainer = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.booknote_group_container, "field \'mBookNoteGroupContainer\'"), R.id.booknote_group_container, "field \'mBookNoteGroupContainer\'");
        target.mBookNoteGroupTitle = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_group_title, "field \'mBookNoteGroupTitle\'"), R.id.booknote_group_title, "field \'mBookNoteGroupTitle\'");
        target.mBookNoteItemContainer = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.booknote_item_container, "field \'mBookNoteItemContainer\'"), R.id.booknote_item_container, "field \'mBookNoteItemContainer\'");
        target.mOriginalContainer = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.booknote_original_container, "field \'mOriginalContainer\'"), R.id.booknote_original_container, "field \'mOriginalContainer\'");
        target.mOriginalIcon = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_original_icon, "field \'mOriginalIcon\'"), R.id.booknote_original_icon, "field \'mOriginalIcon\'");
        target.mBookNoteOriginalText = (FoldableTextView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_original_text, "field \'mBookNoteOriginalText\'"), R.id.booknote_original_text, "field \'mBookNoteOriginalText\'");
        target.mBookNoteContainer = (RelativeLayout)finder.castView((View)finder.findRequiredView(source, R.id.booknote_note_container, "field \'mBookNoteContainer\'"), R.id.booknote_note_container, "field \'mBookNoteContainer\'");
        target.mBookNoteText = (FoldableTextView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_text, "field \'mBookNoteText\'"), R.id.booknote_text, "field \'mBookNoteText\'");
        target.mBookNoteCreateTime = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_item_createtime, "field \'mBookNoteCreateTime\'"), R.id.booknote_item_createtime, "field \'mBookNoteCreateTime\'");
        // mItemDivider is declared as a plain View, so the result of findRequiredView is assigned
        // without a castView step.
        target.mItemDivider = (View)finder.findRequiredView(source, R.id.booknote_item_divier, "field \'mItemDivider\'");
        target.mGroupDivider = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.booknote_item_group_divider, "field \'mGroupDivider\'"), R.id.booknote_item_group_divider, "field \'mGroupDivider\'");
    }

    /**
     * reset is the counterpart of inject and must null the same set of fields, so the holder stops
     * referencing the row's views.
     */
    public void reset(T target) {
        target.mBookNoteGroupContainer = null;
        target.mBookNoteGroupTitle = null;
        target.mBookNoteItemContainer = null;
        target.mOriginalContainer = null;
        target.mOriginalIcon = null;
        target.mBookNoteOriginalText = null;
        target.mBookNoteContainer = null;
        target.mBookNoteText = null;
        target.mBookNoteCreateTime = null;
        target.mItemDivider = null;
        target.mGroupDivider = null;
    }
}
