package com.meizu.media.ebook.fragment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.ServerApi$ColumnInfo;
import com.meizu.media.ebook.model.ServerApi$ColumnInfo$Value;
import com.meizu.media.ebook.model.ServerApi$HttpResult;

/**
 * Loads one column's info by id.
 */
class ColumnDetailFragment2$ColumnInfoLoader extends AsyncHttpLoader
{
  private long columnId;

  public ColumnDetailFragment2$ColumnInfoLoader(Context context, AsyncHttpClient client, HttpMethod method, long columnId)
  {
    super(context, client, method);
    this.columnId = columnId;
  }

  public ServerApi$ColumnInfo$Value extractColumnInfo(ServerApi$HttpResult<ServerApi$ColumnInfo$Value> result)
  {
    // Null when the response is null; the fragment then keeps the argument values.
    return result != null ? result.value : null;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractColumnInfo((ServerApi$HttpResult) response);
  }

  @Override
  public void getParams(RequestParams params)
  {
    // The column id is the only parameter; no sign is sent.
    params.put("id", this.columnId);
  }

  @Override
  public String getUrl()
  {
    return ServerApi$ColumnInfo.getUrl();
  }
}
