package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.model.ServerApi$AttendedList;
import com.meizu.media.ebook.model.ServerApi$AttendedList$Value;

import java.util.ArrayList;

class ColumnDetailFragment2$4
  implements LoaderManager.LoaderCallbacks<ServerApi$AttendedList$Value>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$4(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<ServerApi$AttendedList$Value> onCreateLoader(int id, Bundle args)
  {
    // Uses the user client; this loader is started only when the user is logged in.
    return new ColumnDetailFragment2$ColumnAttendedListLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getUserAsyncClient(),
        ServerApi$AttendedList.METHOD, ColumnDetailFragment2.ATTEND_TYPE, (int)this.fragment.columnInfo.columnId);
  }

  @Override
  public void onLoadFinished(Loader<ServerApi$AttendedList$Value> loader, ServerApi$AttendedList$Value value)
  {
    // A missing result or id list becomes an empty list, so contains and size never see null. A
    // valid result replaces the fragment's object outright.
    if ((value != null) && (value.ids != null))
      this.fragment.attendedList = value;
    else
      this.fragment.attendedList.ids = new ArrayList<>();
    this.fragment.attendedLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<ServerApi$AttendedList$Value> loader)
  {
  }
}
