package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.model.ServerApi$ColumnInfo;
import com.meizu.media.ebook.model.ServerApi$ColumnInfo$Value;
import com.meizu.media.ebook.util.EBookUtils;

class ColumnDetailFragment2$2
  implements LoaderManager.LoaderCallbacks<ServerApi$ColumnInfo$Value>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$2(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<ServerApi$ColumnInfo$Value> onCreateLoader(int id, Bundle args)
  {
    return new ColumnDetailFragment2$ColumnInfoLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getDeviceAsyncClient(),
        ServerApi$ColumnInfo.METHOD, this.fragment.columnInfo.columnId);
  }

  @Override
  public void onLoadFinished(Loader<ServerApi$ColumnInfo$Value> loader, ServerApi$ColumnInfo$Value value)
  {
    // A null result keeps the name and icon from the arguments. infoLoaded is still set so the
    // page is not held back.
    if (value != null)
    {
      this.fragment.columnInfo.name = value.name;
      this.fragment.columnInfo.summary = value.summary;
      this.fragment.columnInfo.icon = value.icon;
      this.fragment.columnInfo.image = value.image;
      this.fragment.columnInfo.force = value.force;
      // Falls back to a resource color when the server color cannot be parsed.
      this.fragment.columnInfo.backgroundColor = EBookUtils.parseColor(value.backgroundColor, this.fragment.getResources().getColor(2131689545));
      this.fragment.columnInfo.count = value.count;
      // Forced columns replace the display options set in setupActionBar; refreshViews also leaves
      // out their subscribe button.
      if (value.force)
        this.fragment.actionBar.setDisplayOptions(12);
    }
    this.fragment.infoLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<ServerApi$ColumnInfo$Value> loader)
  {
  }
}
