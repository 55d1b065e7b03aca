package com.meizu.media.ebook.fragment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.ServerApi$AttendedList;
import com.meizu.media.ebook.model.ServerApi$AttendedList$Value;
import com.meizu.media.ebook.model.ServerApi$HttpResult;
import com.meizu.media.ebook.util.EBookUtils;

/**
 * Loads the ids of the columns the user follows. The fragment passes ATTEND_TYPE as type.
 */
class ColumnDetailFragment2$ColumnAttendedListLoader extends AsyncHttpLoader
{
  private int columnId;
  private int type;

  public ColumnDetailFragment2$ColumnAttendedListLoader(Context context, AsyncHttpClient client, HttpMethod method, int type, int columnId)
  {
    super(context, client, method);
    this.columnId = columnId;
    this.type = type;
  }

  public ServerApi$AttendedList$Value extractAttendedList(ServerApi$HttpResult<ServerApi$AttendedList$Value> result)
  {
    // A null response yields null, which the fragment turns into an empty list.
    return result != null ? result.value : null;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractAttendedList((ServerApi$HttpResult) response);
  }

  @Override
  public void getParams(RequestParams params)
  {
    this.columnId = 0;
    params.put("id", String.valueOf(this.columnId));
    params.put("type", String.valueOf(this.type));
    params.put("sign", EBookUtils.signUserParams(Integer.valueOf(this.columnId), Integer.valueOf(this.type)));
  }

  @Override
  public String getUrl()
  {
    return ServerApi$AttendedList.getUrl();
  }
}
