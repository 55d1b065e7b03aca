package com.meizu.media.ebook.fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.event.AttendChangedEvent;
import com.meizu.media.ebook.model.ServerApi$Attend;
import com.meizu.media.ebook.model.ServerApi$Attend$Value;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

/**
 * One subscribe or unsubscribe request for column id; flag 1 subscribes, 0 unsubscribes. It uses
 * the user sync client, while the loaders use async clients.
 */
class ColumnDetailFragment2$5 extends HttpRequestHelper<ServerApi$Attend$Value>
{
  final ColumnDetailFragment2 fragment;
  final int id;
  final int flag;

  ColumnDetailFragment2$5(ColumnDetailFragment2 fragment, HttpMethod method, boolean option, int id, int flag)
  {
    super(method, option);
    this.fragment = fragment;
    this.id = id;
    this.flag = flag;
  }

  @Override
  public AsyncHttpClient getAsyncHttpClient()
  {
    return ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getUserSyncClient();
  }

  @Override
  public void getParams(RequestParams params)
  {
    params.put("id", this.id);
    params.put("type", ColumnDetailFragment2.ATTEND_TYPE);
    params.put("flag", this.flag);
    // The sign is computed from flag, id and type, the same values put above; change them
    // together.
    params.put("sign", EBookUtils.signUserParams(Integer.valueOf(this.flag), Integer.valueOf(this.id), Integer.valueOf(ColumnDetailFragment2.ATTEND_TYPE)));
  }

  @Override
  public String getUrl()
  {
    return ServerApi$Attend.getUrl();
  }

  @Override
  public void onFailure(int statusCode, ServerApi$Attend$Value value, Throwable error)
  {
    // A failure only clears the request; attendResult keeps its previous value.
    this.fragment.attendRequest = null;
  }

  @Override
  public void onSuccess(int statusCode, ServerApi$Attend$Value value)
  {
    // Any value other than 1 sends no event and records no stats.
    this.fragment.attendResult = value.value;
    this.fragment.attendRequest = null;
    if (this.fragment.attendResult == 1)
    {
      EventBus.getDefault().post(new AttendChangedEvent());
      // Stats follow the flag that was sent, not the current button state.
      if (this.flag == 0)
        StatsUtils.unsubscribeColumn(this.fragment.columnInfo.columnId, this.fragment.columnInfo.name);
      else
        StatsUtils.subscribeColumn(this.fragment.columnInfo.columnId, this.fragment.columnInfo.name);
    }
  }
}
