/*
 * Shows a small dimmed pop-up that buys a book-coin combo. The combo id, price, bonus coins and
 * bought coins come from query parameters on the launching intent's data Uri, and the price is
 * shown in two text views. Pressing recharge checks the network, posts a delayed loading dialog,
 * and calls PurchaseManager.recharge with a listener. The listener's success, failure and
 * exception callbacks dismiss that dialog and cancel the pending post, then show a toast or an
 * error dialog. Most paths end by finishing the activity, and errorDialogShowing keeps a second
 * error dialog from opening while one is up.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.ComboItem;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.AlertDialog;

import java.util.List;

import javax.inject.Inject;

public class CoinsRechargeActivity extends Activity{

	private Context context;

	@Inject PurchaseManager purchaseManager;
	@Inject
	NetworkManager networkManager;

    @InjectView(R.id.btn_recharge) Button mRechargeButton;
    @InjectView(R.id.btn_close) ImageButton mCloseButton;
    @InjectView(R.id.top_view) View mTopView;
    @InjectView(R.id.total_price) TextView mTotalPrice;
    @InjectView(R.id.real_price) TextView mRealPrice;

	/**
	 * bookCoinCount, bonusCoinCount and comboId stay 0 when their query parameter is absent.
	 */
	private int bookCoinCount;
	private int bonusCoinCount;
	private int comboId;

	private LoadingDialog loadingDialog;
	private Handler handler;
	/**
	 * Whole units after parseIntent divides the raw parameter by 100.
	 */
	private int price;
	/**
	 * Set true once an error dialog has been shown, and cleared by that dialog's dismiss or button
	 * callbacks; onFailed and onException show nothing while it is true.
	 */
	private boolean errorDialogShowing = false;

	/**
	 * Posted with a delay from onRechargeClick. It creates the loading dialog the first time and
	 * reuses it after that.
	 */
	Runnable showLoadingTask = new Runnable() {

		@Override
		public void run() {
			if(loadingDialog == null){
				loadingDialog = new LoadingDialog(CoinsRechargeActivity.this);
			}
			loadingDialog.setMessage(getString(R.string.mzuc_wait_tip));
			loadingDialog.show();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent background with a 0.5 dim behind makes the activity look like a dialog
		// over the screen beneath it.
		Window window = getWindow();
		if (window != null){
			window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.5f);
		}
		overridePendingTransition(R.anim.mz_edit_new_open_enter,R.anim.mz_edit_new_close_exit);
    	InjectUtils.injects(this,this);
		setContentView(R.layout.activity_coins_recharge);
        // Must follow setContentView, because the view injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
		context = this;
		//解析Data
		parseIntent(getIntent().getData());

		// Tapping the area outside the panel closes the screen, just like the close button.
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Both labels show the same parsed price with a leading space, so the total and the real
		// price always match.
		mTotalPrice.setText(" "+"¥" + price);
		mRealPrice.setText(" "+"¥" + price);

		// Created last. It is used only by onRechargeClick and its callbacks.
		handler = new Handler();
	}

	/**
	 * Parameters that are absent leave the field as it was. A present parameter that is not a
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	private void parseIntent(Uri uri) {
		if(uri.getQueryParameter("id") != null){
			comboId = Integer.parseInt(uri.getQueryParameter("id"));
		}

		if(uri.getQueryParameter("price") != null){
			price = Integer.parseInt(uri.getQueryParameter("price"));
			// Integer division drops the remainder. For example, price=1999 becomes 19, so the
			// labels read " ¥19" and recharge is later sent 1900.
			price = price/100;
		}

		if(uri.getQueryParameter("presentCurrencyAmount") != null){
			bonusCoinCount = Integer.parseInt(uri.getQueryParameter("presentCurrencyAmount"));
		}

		if(uri.getQueryParameter("rechargeCurrencyAmount") != null){
			bookCoinCount = Integer.parseInt(uri.getQueryParameter("rechargeCurrencyAmount"));
		}
	}

	@OnClick(R.id.btn_close)
	public void onCloseClick(){
		finish();
	}

	public void networkNotAvailable(){
		EBookUtils.confirmAction(this, new Runnable() {
            @Override
            public void run() {
            	openSystemSettings();
				finish();
            }
        }, new Runnable() {
               @Override
               public void run() {
				   finish();
               }
         }, getString(R.string.network_not_available_tip),
		R.string.setup_network_connect, R.string.cancel, null);
	}

	private void openSystemSettings(){
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@OnClick(R.id.btn_recharge)
	public void onRechargeClick(){
		// Both NONE and UNKNOWN count as offline here. The user gets a dialog offering system
		// settings, and the activity finishes whichever button is chosen.
		if(networkManager.getNetworkType() == NetworkManager.NetworkType.NONE || networkManager.getNetworkType() == NetworkManager.NetworkType.UNKNOWN){
			networkNotAvailable();
			return;
		}

		// The loading dialog appears only if no callback arrives within 500 ms. Each callback
		// clears every pending handler post, so a fast result never shows it.
		handler.postDelayed(showLoadingTask, 500);
		// price is multiplied back by 100 for the purchase call. The outcome arrives only through
		// the listener methods below.
		purchaseManager.recharge(comboId, price*100, bookCoinCount, bonusCoinCount, this, new PurchaseListener() {

			@Override
			public void onSuccess(PurchaseType type, List<Long> ids,boolean show, String status) {
				// A dialog that was never created or never shown is left alone.
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();;
				}
				handler.removeCallbacksAndMessages(null);
				CompleteToast.makeText(getApplicationContext(), R.string.charge_success, Toast.LENGTH_SHORT).show();
                finish();
			}

			@Override
			public void onFailed(int errCode, String errMsg) {

				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();;
				}
				handler.removeCallbacksAndMessages(null);

				// payment cancelled by the user
				if(errCode == 123123){
					// A ComboItem is rebuilt from the parsed fields to report the cancelled
					// deposit to StatsUtils.
					ComboItem item =  new ComboItem();
		            item.id = comboId;
		            item.bonusCoinCount = bonusCoinCount;
		            item.bookCoinCount = bookCoinCount;
		            item.price = price;
		            StatsUtils.onBookCoinDepositCancel(item, 0);
					finish();
				}

				// This one builder serves several error branches. It cannot be cancelled, and its
				// dismiss listener clears the flag and finishes the activity.
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						errorDialogShowing = false;
						finish();
					}
				});

				if(errorDialogShowing == false){
					if(errCode == 198005){
					    builder.setMessage(getString(R.string.too_freq_err_msg));
					    builder.show();
					}else if(errCode == 120025||errCode == 120032){
						builder.setMessage(getString(R.string.coin_combo_invalid_err_msg));
					    builder.show();
					}else if(errCode == 120026){
						builder.setMessage(getString(R.string.order_may_be_available_later));
					    builder.show();
					}else if(errCode == 0 || errCode == 1001){
						// With no network, the shared network dialog only clears the flag and
						// leaves this screen open. Otherwise a single-button server-exception
						// dialog finishes the activity from either callback.
						if(networkManager.getNetworkType() == NetworkManager.NetworkType.NONE){
							EBookUtils.showNetworkNotAvailable((Activity)context, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									errorDialogShowing = false;
								}
							});
						}else{
		                	EBookUtils.showSingleButtonAlertDialog(context, new Runnable() {
								@Override
								public void run() {
									errorDialogShowing = false;
									finish();
								}
							}, new Runnable() {
								@Override
								public void run() {
									errorDialogShowing = false;
					                finish();
								}
							}, getString(R.string.server_exception), null, null, false);
		                }
					}else{
						builder.setMessage(getString(R.string.server_exception));
					    builder.show();
					}
					// Set after whichever dialog a branch shows, including the two EBookUtils
					// dialogs.
					errorDialogShowing = true;
				}
			}

			@Override
			public void needConfirm(int needConfirmTag,int failCount,int failTag) {
			}

			@Override
			public void onAutoBuySuccess(long bookId,long orderId, String statusMessage) {

			}

			@Override
			public void onAutoBuyFailed(long bookId,long orderId, int errCode) {

			}

			// Shows errMsg as the dialog title. Dismissing the dialog clears the flag and finishes
			// the activity.
			@Override
			public void onException(String errMsg) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				handler.removeCallbacksAndMessages(null);
				if(errorDialogShowing == false){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							errorDialogShowing = false;
							finish();
						}
					});

					builder.setTitle(errMsg);
					builder.show();
				}

			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.mz_edit_new_open_enter, R.anim.mz_edit_new_close_exit);
	}
}
