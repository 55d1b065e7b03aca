/*
 * Fills a view holder's five view fields by looking each one up by id in a source and casting it
 * to the field's type, and sets them back to null on reset.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

import com.meizu.media.common.widget.FoldableTextView;

public class ColumnDetailFragment2$HeaderViewHolder$$ViewInjector<T extends ColumnDetailFragment2$HeaderViewHolder>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    // Each lookup uses findRequiredView, so a layout that lacks one of these ids fails at inject
    // time, and the quoted field name labels that error; foreground stays a plain View with no
    // cast.
    holder.name = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'"));
    holder.image = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'"));
    holder.icon = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'"));
    holder.summary = ((FoldableTextView)finder.castView((View)finder.findRequiredView(source, R.id.summary, "field 'summary'"), R.id.summary, "field 'summary'"));
    holder.foreground = ((View)finder.findRequiredView(source, R.id.foreground, "field 'foreground'"));
  }

  @Override
  public void reset(T holder)
  {
    holder.name = null;
    holder.image = null;
    holder.icon = null;
    holder.summary = null;
    holder.foreground = null;
  }
}
