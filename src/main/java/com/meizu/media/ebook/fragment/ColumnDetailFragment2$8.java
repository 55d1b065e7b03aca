package com.meizu.media.ebook.fragment;

import android.content.DialogInterface;

class ColumnDetailFragment2$8
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$8(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Cancel only closes the dialog; no request is sent.
    dialog.dismiss();
  }
}
