package com.meizu.media.ebook.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

class ColumnDetailFragment2$6$1 extends AsyncTask<Integer, Void, Boolean>
{
  final ColumnDetailFragment2$6 runnable;
  final Bundle bundle;
  final Message message;

  ColumnDetailFragment2$6$1(ColumnDetailFragment2$6 runnable, Bundle bundle, Message message)
  {
    super();
    this.runnable = runnable;
    this.bundle = bundle;
    this.message = message;
  }

  @Override
  protected Boolean doInBackground(Integer... params)
  {
    // Reads the button after the toggle: unselected means unsubscribe (flag 0), selected means
    // subscribe (flag 1). The result travels in the bundle, so the Boolean is always null.
    if (!this.runnable.fragment.subscribeButton.getSelectedState())
    {
      this.bundle.putInt("request_value", this.runnable.fragment.attendOrCancel((int)this.runnable.fragment.columnInfo.columnId, 0));
      return null;
    }
    this.bundle.putInt("request_value", this.runnable.fragment.attendOrCancel((int)this.runnable.fragment.columnInfo.columnId, 1));
    return null;
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    // Runs on the main thread and passes the result to the handler, which calls applyAttendResult.
    this.message.setData(this.bundle);
    this.runnable.fragment.handler.sendMessage(this.message);
  }

  @Override
  protected void onPreExecute()
  {
  }
}
