/*
 * Shows an image interstitial ad in a non-cancelable AlertDialog built from the interstitial_img
 * layout, filled with the ad's title, icon, name and score. The dialog is created at once but only
 * shown when the main ad image finishes loading. That load callback also blurs the loaded bitmap
 * into the content background and then sizes the window through updatePopupPos. A failed image
 * load finishes the host activity without showing anything. Dismissing the dialog finishes the
 * activity if it is still running and reports onClosed to the ad, while showing it reports
 * onDisplay.
 */
package com.selvotro.www.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvotro.www.R;
import com.selvotro.www.utils.BitmapUtils;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.utils.DisplayUtil;

public class InterstitialAdImg extends ADUI {
	/**
	 * Null until show() builds it and null again after dismiss(); the image callback reads null as
	 * "torn down before the image arrived".
	 */
	private AlertDialog dialog = null;
	public InterstitialAdImg(Activity act) {
		super(act);
	}
	@Override
	public void show() {
		final View contentView = LayoutInflater.from(mActivity).inflate(R.layout.interstitial_img, null);
		LinearLayout ic_buttom_landscape = contentView.findViewById(R.id.ic_buttom_landscape);
		LinearLayout ic_buttom_portrait = contentView.findViewById(R.id.ic_buttom_portrait);

		// Only one of the two bottom bars is visible per orientation, and ic_buttom keeps that one
		// so the download button and app info are looked up in the bar the user actually sees.
		LinearLayout ic_buttom = ic_buttom_portrait;
		if(isLandScape()){
			ic_buttom_landscape.setVisibility(View.VISIBLE);
			ic_buttom_portrait.setVisibility(View.GONE);
			ic_buttom = ic_buttom_landscape;
		} else {
			ic_buttom_landscape.setVisibility(View.GONE);
			ic_buttom_portrait.setVisibility(View.VISIBLE);
			ic_buttom = ic_buttom_portrait;
		}
		
		dialog = new AlertDialog.Builder(mActivity).setView(contentView)
				.create();
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The guard keeps an activity that is already finishing from being finished a
				// second time.
				if(mActivity != null && !mActivity.isFinishing()){
					mActivity.finish();
				}
				ad.onClosed(mActivity);
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ad.onDisplay(mActivity);
			}
		});

		final ImageView btn_close = contentView.findViewById(R.id.iv_close);
		CountDownProgressBar countDownProgressBar = contentView.findViewById(R.id.cpb_countdown);
		// The countdown bar, countdown text and sound switch share this layout with the video ad
		// and are hidden for a still image.
		countDownProgressBar.setVisibility(View.GONE);
		TextView tv_countdown = contentView.findViewById(R.id.tv_countdown);
		FTCheckRadioButton sound_switch = contentView.findViewById(R.id.sound_switch);

		tv_countdown.setVisibility(View.GONE);
		sound_switch.setVisibility(View.GONE);
		
		final Button downloadButton = ic_buttom.findViewById(R.id.btn_download);
		downloadButton.setText(ad.getTitle());
		// Any failure here, such as a score that Float.parseFloat cannot read, is caught so the ad
		// still shows with the app info partly filled.
		try {
			FTImageView iv_appicon = ic_buttom.findViewById(R.id.iv_appicon);
			iv_appicon.isUseCache = true;
			TextView tv_appname = ic_buttom.findViewById(R.id.tv_appname);
			RatingBar rb_rating = ic_buttom.findViewById(R.id.rb_rating);
			TextView tv_pingfen = ic_buttom.findViewById(R.id.tv_pingfen);

			iv_appicon.setImageURL(ad.getIcon());
			tv_appname.setText(ad.getName());
			rb_rating.setSelectedNumber(Float.parseFloat(ad.getScore()));
			// The label shows the parsed float, so a score of "4" appears as "4.0".
			tv_pingfen.setText(Float.parseFloat(ad.getScore())+"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		final FTImageView iv_adimg = contentView.findViewById(R.id.iv_adimg);
		ViewGroup.LayoutParams imageParam = iv_adimg.getLayoutParams();
		// The image is sized w by h, while updatePopupPos swaps the two for a landscape window.
		imageParam.width = w;
		imageParam.height = h;
		iv_adimg.setLayoutParams(imageParam);
		iv_adimg.rounded = false;
		iv_adimg.isUseCache = true;
		iv_adimg.setImageURLLoadListener(new FTImageView.ImageURLLoadListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish(Bitmap bitmap) {
				LogUtil.print("img onfinish");
				try {
					// Blur radius 90 turns the ad image into a soft backdrop; if blurring fails
					// the background is left as it was and the dialog still shows.
					bitmap = BitmapUtils.fastblur(mActivity, bitmap, 90);
					contentView.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// dialog is null when dismiss() ran before the image loaded, so the activity is
				// closed instead of showing a discarded dialog.
				if(dialog == null){
					mActivity.finish();
				}else{
					dialog.show();
					// Sizing uses the orientation current when the image arrives, not when show()
					// was called.
					int orientation = mActivity.getResources().getConfiguration().orientation;
					updatePopupPos(orientation);
				}
			}
			
			@Override
			public void onError() {
				mActivity.finish();
			}
		});
		iv_adimg.setImageURL(ad.getImg().getUrl());

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.onClick(mActivity);
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
	}
	@Override
	public void dismiss() {
		// Dismissing a showing dialog fires its dismiss listener, so finishing and onClosed happen
		// here too; a dialog never shown is just dropped.
		if(isShowing()){
			dialog.dismiss();
		}
		dialog = null;
	}
	@Override
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}


	@Override
	public void updatePopupPos(int orientation) {
		// Before show() or after dismiss() there is no window to size, so nothing happens.
		if (dialog == null) {
			return;
		}
		Window dialogWindow = dialog.getWindow();
		// No dimming and no decor padding let the blurred content fill the dialog window edge to
		// edge.
		dialogWindow.setDimAmount(0);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setBackgroundDrawableResource(R.color.translucent_background);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Full screen ignores orientation; otherwise landscape and undefined use h as width and w
		// as height, so with w=600 and h=900 a landscape window is 900 wide and 600 high, and any
		// other orientation value leaves lp as read.
		if(isFullScreen){
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度
		}else{
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_UNDEFINED:
				lp.width = h; // 宽度
				lp.height = w; // 高度
				LogUtil.print("SCREEN_ORIENTATION_LANDSCAPE");
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				lp.width = w; // 宽度
				lp.height = h; // 高度
				LogUtil.print("SCREEN_ORIENTATION_PORTRAIT");
				break;
			}
		}


		dialogWindow.setGravity(Gravity.CENTER); 
		dialogWindow.setWindowAnimations(R.style.dialogAnim);

		DisplayUtil.setDialogFullScreen(dialog);
		// The edited attributes are written back last, after the gravity, animation and
		// full-screen calls.
		dialogWindow.setAttributes(lp);

	}
	@Override
	public void pause() {
		
	}
	@Override
	public void resume() {
		
	}
}
