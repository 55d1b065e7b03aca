package com.meizu.media.ebook.fragment;

import android.view.View;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.model.NetworkManager$NetworkType;

class ColumnDetailFragment2$1
  implements View.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$1(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    EBookActivity activity = (EBookActivity)this.fragment.getActivity();
    // An UNKNOWN network type is treated like no network.
    if ((activity.getNetworkManager().getNetworkType() == NetworkManager$NetworkType.NONE) || (activity.getNetworkManager().getNetworkType() == NetworkManager$NetworkType.UNKNOWN))
    {
      this.fragment.showNoNetDialog();
      return;
    }
    // Applies only when this column is the user's single subscription; unsubscribing from it is
    // refused.
    if ((this.fragment.attendedList.ids.size() == 1) && (this.fragment.attendedList.ids.contains((int)this.fragment.columnInfo.columnId)) && (this.fragment.authenticated))
    {
      this.fragment.showLastOneDialog();
      return;
    }
    // Taps during the button animation are ignored.
    if ((this.fragment.subscribeButton.getAnimation1() != null) && (this.fragment.subscribeButton.getAnimation1().isRunning()))
      return;
    // Set before the request so onLoginStateChanged can tell that a login came from this tap.
    this.fragment.authPending = true;
    activity.requestAutheticatedAction(new ColumnDetailFragment2$1$1(this));
  }
}
