package com.meizu.media.ebook.fragment;

class ColumnDetailFragment2$1$1
  implements Runnable
{
  final ColumnDetailFragment2$1 listener;

  ColumnDetailFragment2$1$1(ColumnDetailFragment2$1 listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    // Runs once the user is authenticated. It toggles the id list and the button first so the page
    // reacts at once, then schedules the server call.
    this.listener.fragment.authPending = false;
    if (this.listener.fragment.attendedList.ids.contains((int)this.listener.fragment.columnInfo.columnId))
      this.listener.fragment.attendedList.ids.remove(Integer.valueOf((int)this.listener.fragment.columnInfo.columnId));
    else
      this.listener.fragment.attendedList.ids.add(Integer.valueOf((int)this.listener.fragment.columnInfo.columnId));
    this.listener.fragment.subscribeButton.setSelectedable(!this.listener.fragment.subscribeButton.getSelectedState());
    // Cancelling the pending call means quick repeated taps send one request carrying the final
    // button state. The first tap after resume or a successful change goes out at once; later ones
    // wait 600 ms.
    this.listener.fragment.handler.removeCallbacks(this.listener.fragment.attendRunnable);
    if (this.listener.fragment.justResumed)
      this.listener.fragment.handler.postDelayed(this.listener.fragment.attendRunnable, 0L);
    else
      this.listener.fragment.handler.postDelayed(this.listener.fragment.attendRunnable, 600L);
    this.listener.fragment.justResumed = false;
  }
}
