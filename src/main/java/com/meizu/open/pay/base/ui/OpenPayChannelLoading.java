/*
 * Adapts WaitProgressDialog to IPayChannelLoading, forwarding show, isShowing, setMessage, dismiss
 * and setCancelable to the single dialog created in the constructor.
 */
package com.meizu.open.pay.base.ui;

import android.content.Context;

import com.meizu.pay_base_channel.IPayChannelLoading;

public class OpenPayChannelLoading implements IPayChannelLoading {
	
	private WaitProgressDialog dialog;
	public OpenPayChannelLoading(Context context) {
		super();
		dialog = new WaitProgressDialog(context);
	}

	@Override
	public void show() {
		dialog.show();
		
	}

	@Override
	public boolean isShowing() {
		return dialog.isShowing();
	}

	@Override
	public void setMessage(String text) {
		dialog.setMessage(text);
	}

	@Override
	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
	}

}
