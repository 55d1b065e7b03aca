package com.meizu.media.ebook.fragment;

import android.content.DialogInterface;
import android.content.Intent;

class ColumnDetailFragment2$7
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$7(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Opens the system settings screen so the user can turn on a network, then closes the dialog.
    Intent intent = new Intent("android.settings.SETTINGS");
    intent.addFlags(268435456);
    this.fragment.startActivity(intent);
    dialog.dismiss();
  }
}
