package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.os.Message;

class ColumnDetailFragment2$6
  implements Runnable
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$6(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    // Each run gets its own Message and Bundle, filled by the task it starts. The Integer argument
    // is never read.
    final Message message = new Message();
    final Bundle bundle = new Bundle();
    this.fragment.attendTask = new ColumnDetailFragment2$6$1(this, bundle, message);
    this.fragment.attendTask.execute(new Integer[] { Integer.valueOf(1) });
  }
}
