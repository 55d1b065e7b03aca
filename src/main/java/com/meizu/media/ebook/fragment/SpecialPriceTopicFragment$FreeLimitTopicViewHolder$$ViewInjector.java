/*
 * Binds the views of a list row to the fields of a FreeLimitTopicViewHolder through ButterKnife,
 * and clears them again. Inject looks each view up in the source by id and casts it to the field's
 * type. Reset nulls every field it set.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SpecialPriceTopicFragment$FreeLimitTopicViewHolder$$ViewInjector<T extends SpecialPriceTopicFragment.FreeLimitTopicViewHolder> implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The cover, the title and the divider use findRequiredView, so a layout without one of these
    // ids fails injection; the other five may be absent.
    target.cover = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'cover'"), R.id.image, "field 'cover'");
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    // Optional lookups pass no description and may leave the field null, which is why bindBook
    // checks author, button and summary before use.
    target.author = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.author, null), R.id.author, "field 'author'");
    target.button = (ToggleButton) finder.castView((View) finder.findOptionalView(source, R.id.button, null), R.id.button, "field 'button'");
    target.summary = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.summary, null), R.id.summary, "field 'summary'");
    target.newPrice = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.price, null), R.id.price, "field 'newPrice'");
    target.oldPrice = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.original, null), R.id.original, "field 'oldPrice'");
    // The divider field is a plain View, so the found view is assigned without a cast.
    target.divider_hashline = (View) finder.findRequiredView(source, R.id.divider_hash_line, "field 'divider_hashline'");
  }

  @Override
  public void reset(T target) {
    // Nulls the same eight fields that inject assigns, so the holder keeps no views after the two
    // are unbound.
    target.cover = null;
    target.title = null;
    target.author = null;
    target.button = null;
    target.summary = null;
    target.newPrice = null;
    target.oldPrice = null;
    target.divider_hashline = null;
  }
}
