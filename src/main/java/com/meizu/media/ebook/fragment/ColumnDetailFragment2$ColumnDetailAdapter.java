package com.meizu.media.ebook.fragment;

import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView;

/**
 * Adapter for this page: a header built from columnInfo, followed by the posts handled by the base
 * adapter.
 */
class ColumnDetailFragment2$ColumnDetailAdapter extends BaseTimelineFragment$Adapter
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$ColumnDetailAdapter(ColumnDetailFragment2 fragment)
  {
    super(fragment);
    this.fragment = fragment;
  }

  @Override
  public boolean alwaysShowHeaderFooter()
  {
    // Header and footer show only after both the column info and the timeline loads have finished.
    return this.fragment.infoLoaded && this.fragment.timelineLoaded;
  }

  /**
   * The header holder is always a HeaderViewHolder, and onBindHeaderView casts to it, so the two
   * must stay in step.
   */
  public ColumnDetailFragment2$HeaderViewHolder createHeader(ViewGroup parent, int viewType)
  {
    View view = this.fragment.inflater.inflate(2130903120, parent, false);
    return new ColumnDetailFragment2$HeaderViewHolder(this.fragment, view);
  }

  public void bindHeader(ColumnDetailFragment2$HeaderViewHolder holder, int position)
  {
    holder.bind(this.fragment.columnInfo);
  }

  @Override
  public void onBindHeaderView(RecyclerView.ViewHolder holder, int position)
  {
    bindHeader((ColumnDetailFragment2$HeaderViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
  {
    return createHeader(parent, viewType);
  }

  @Override
  public BaseTimelineFragment$AuthorSingleViewHolder makeAuthorSingleItem(ViewGroup parent)
  {
    return null;
  }

  @Override
  public BaseTimelineFragment$BooklistViewHolder makeBookListItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(2130903122, parent, false);
    return new BaseTimelineFragment$BooklistViewHolder(this.fragment, view);
  }

  @Override
  public BaseTimelineFragment$GridViewHolder makeGridItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(2130903123, parent, false);
    return new BaseTimelineFragment$GridViewHolder(this.fragment, view);
  }

  @Override
  public BaseTimelineFragment$ListViewHolder makeListItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(2130903124, parent, false);
    return new BaseTimelineFragment$ListViewHolder(this.fragment, view);
  }

  @Override
  public BaseTimelineFragment$RowViewHolder makeRowItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(2130903125, parent, false);
    return new BaseTimelineFragment$RowViewHolder(this.fragment, view);
  }

  @Override
  public BaseTimelineFragment$SingleViewHolder makeSingleItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(2130903126, parent, false);
    return new BaseTimelineFragment$SingleViewHolder(this.fragment, view);
  }

  @Override
  public boolean showFirstDate()
  {
    return true;
  }

  @Override
  public boolean useHeader()
  {
    return true;
  }
}
