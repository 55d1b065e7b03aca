package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ColumnDetailFragment2$SafeHandler extends Handler
{
  /**
   * A weak reference, so a queued message does not keep a destroyed fragment alive. The message is
   * dropped if the fragment is gone.
   */
  WeakReference<ColumnDetailFragment2> fragmentRef;

  ColumnDetailFragment2$SafeHandler(ColumnDetailFragment2 fragment)
  {
    this.fragmentRef = new WeakReference<ColumnDetailFragment2>(fragment);
  }

  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    ColumnDetailFragment2 fragment = this.fragmentRef.get();
    if (fragment != null)
    {
      Bundle bundle = message.getData();
      // Reads the value the background task stored under "request_value".
      fragment.attendResult = bundle.getInt("request_value");
      fragment.applyAttendResult();
    }
  }
}
