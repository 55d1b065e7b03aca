package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline$Post;

import java.util.List;

class ColumnDetailFragment2$3
  implements LoaderManager.LoaderCallbacks<List<ServerApi$ColumnTimeline$Post>>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$3(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<List<ServerApi$ColumnTimeline$Post>> onCreateLoader(int id, Bundle args)
  {
    // Pages of 20 posts. The loader is kept on the fragment so hasMore and loadMore can query and
    // drive it.
    this.fragment.timelineLoader = new ColumnDetailFragment2$TimelineLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getDeviceAsyncClient(),
        ServerApi$ColumnTimeline.METHOD, 20, this.fragment.columnInfo.columnId);
    return this.fragment.timelineLoader;
  }

  @Override
  public void onLoadFinished(Loader<List<ServerApi$ColumnTimeline$Post>> loader, List<ServerApi$ColumnTimeline$Post> data)
  {
    // data may be null or empty; refreshViews then shows the empty view.
    this.fragment.posts = data;
    this.fragment.timelineLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<List<ServerApi$ColumnTimeline$Post>> loader)
  {
  }
}
