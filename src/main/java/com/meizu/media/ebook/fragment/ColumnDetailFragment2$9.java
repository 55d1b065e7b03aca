package com.meizu.media.ebook.fragment;

import android.content.DialogInterface;

class ColumnDetailFragment2$9
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$9(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Only closes the dialog; the subscription stays unchanged.
    dialog.dismiss();
  }
}
