/*
 * Plays a video interstitial ad inside a non-cancelable AlertDialog built from the
 * interstitial_video layout. show() builds the dialog, wires the video view, app info bar, sound
 * switch, play button and close button, then shows the dialog and sizes its window. When the
 * player is prepared it starts playback, keeps the MediaPlayer for volume and release, starts a
 * countdown over the video's duration, and once rendering begins runs a five-second progress bar
 * after which the close icon appears. pause() and resume() save and restore the playback position
 * and timer state. Dismissing releases the player, finishes the activity and reports onClosed.
 */
package com.selvotro.www.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvotro.www.R;
import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.utils.BitmapUtils;
import com.selvotro.www.utils.CustomCountDownTimer;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.CacheFileUtil;
import com.ftcomm.www.utils.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InterstitialAdVideo extends ADUI implements ImagePagerAdatper.ItemEventListener {
	private AlertDialog dialog = null;
	private RelativeLayout rl_videocontent;
	private FTVideoView videoview;
	/**
	 * Created lazily by resetTime and used to hide the play button some time after the last touch.
	 */
	private EffectInVisiableHandler mtimeHandler;
	private View contentView;
	/**
	 * Created in onPrepared only when playback did not resume from a saved position; pause(),
	 * resume() and the play button pause and resume it.
	 */
	private CustomCountDownTimer timer;
	/**
	 * Taken from the video view's player in onPrepared and released and nulled on dismiss; while
	 * it is null the sound switch only logs.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Position saved by pause(), or the full duration after completion; a nonzero value makes the
	 * next preparation seek there and skip the timer setup and onDisplay.
	 */
	private int mSeekPosition = 0;
	private final int MOBILE_QUERY = 1;
	
	public InterstitialAdVideo(Activity act) {
		super(act);
	}
	@Override
	public void show() {
		// Without an ad nothing is built and dialog stays null, so isShowing() reports false.
		if(ad == null) return;
		showDialog();
	}
	
	@Override
	public void dismiss() {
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
	public void pause() {
		try {
			if (videoview != null) {
				// The position is read before pausing so a later preparation can seek back to it.
				mSeekPosition = videoview.getCurrentPosition();
				LogUtil.print("RewardedAdVideo mSeekPosition>>>>>>>>>>>>>>>>>" + mSeekPosition);
				videoview.pause();
			}
		} catch (Exception e) {
			try {
				// If reading the position throws IllegalStateException, the player is reset and
				// the position read again, at most twice, stopping once a positive position comes
				// back.
				if(e instanceof IllegalStateException){
					boolean isLoop = true;
					for(int i=0;i<2;i++){
						if(isLoop){
							mediaPlayer.reset();
							mSeekPosition = videoview.getCurrentPosition();
							if(mSeekPosition > 0) isLoop = false;
						}
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// The timer is paused even when pausing the video failed, so the countdown does not run on
		// while the ad is hidden.
		if(timer != null) {
			timer.pause();
		}
	}
	@Override
	public void resume() {
		if (videoview != null) {
			if(timer != null){
				timer.resume();
			}
			// An IllegalStateException from start() is swallowed; the timer has already been
			// resumed by then.
			try {
				videoview.start();
			} catch (IllegalStateException e) {
			}
		}

	}
	@Override
	public void updatePopupPos(int orientation) {
		if (dialog == null) {
			return;
		}
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setDimAmount(0);
		dialogWindow.setBackgroundDrawableResource(R.color.translucent_background);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Same sizing as the image ad: landscape and undefined swap w and h, so with w=600 and
		// h=900 a landscape window is 900 by 600.
		if(isFullScreen){
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度
		}else{
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_UNDEFINED:
				lp.width = h; // 宽度
				lp.height = w; // 高度
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				lp.width = w; // 宽度
				lp.height = h; // 高度
				break;
			}
		}


		dialogWindow.setGravity(Gravity.CENTER); 
		dialogWindow.setWindowAnimations(R.style.dialogAnimVideo);

		DisplayUtil.setDialogFullScreen(dialog);
		dialogWindow.setAttributes(lp);
	}
	
	private void showDialog(){
		// The unattached LinearLayout parent lets inflate apply the layout root's layout params
		// without adding the view to any parent.
		LinearLayout rootView = new LinearLayout(mActivity);
		contentView = LayoutInflater.from(mActivity).inflate(R.layout.interstitial_video, rootView, false);
		rl_videocontent = contentView.findViewById(R.id.rl_videocontent);
		
		dialog = new AlertDialog.Builder(mActivity).setView(contentView)
				.create();
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// stop() may throw IllegalStateException depending on the player state; release
				// still runs in finally, and nulling the field makes later volume toggles a no-op.
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
				
				if(mActivity != null && !mActivity.isFinishing()){
					mActivity.finish();
				}
				ad.onClosed(mActivity);
			}
		});
		showVideoView();
		// Views and listeners are wired before show(), and the window is sized right after it
		// using the current orientation.
		dialog.show();
		updatePopupPos(mActivity.getResources().getConfiguration().orientation);
	}
	
	/**
	 * Copies the asset of the same name into the app cache directory in 1 KB chunks. A cached file
	 * longer than 10 bytes counts as already written and returns true without copying; a file that
	 * cannot be created or any IOException returns false.
	 */
	private boolean copyAssetAndWrite(String fileName){
		  try {
		    File cacheDir= mActivity.getCacheDir();
		    if (!cacheDir.exists()){
		       cacheDir.mkdirs();
		    }
		    File outFile =new File(cacheDir, fileName);
		    if (!outFile.exists()){
		      if (!outFile.createNewFile()){
		    	  return false;
		    	}
		    }else{
		    	if(outFile.length()>10){//表示已经写入一次
		    		return true;
		    	}
		    }
		    InputStream is = mActivity.getAssets().open(fileName);
		    FileOutputStream fos = new FileOutputStream(outFile);
		    byte[] buffer = new byte[1024];
		    int byteCount=0;
		    while((byteCount=is.read(buffer))!=-1){
		        fos.write(buffer,0,byteCount);
		        }
		    fos.flush();
		    is.close();
		    fos.close();
		    return true;
		  } catch (IOException e) {
		    e.printStackTrace();
		    return false;
		  }
		 }
	
	/**
	 * Reads a representative frame of the file at path; the retriever is released in finally even
	 * when setDataSource throws.
	 */
	public static Bitmap getVideoThumb(String path) throws IOException {
		LogUtil.print("getVideoThumb path = " + path);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(new File(path).getAbsolutePath());
			return mediaMetadataRetriever.getFrameAtTime();
		} finally {
			mediaMetadataRetriever.release();
		}
	}

	/**
	 * Message 1 carries the view to hide; a null view is ignored.
	 */
	private class EffectInVisiableHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				View view = (View) msg.obj;
				if(view == null) return;
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the view and restarts a 3000 ms hide timer; any pending message 1 is removed first, so
	 * repeated touches keep the view visible until 3 s after the last one.
	 */
	public void resetTime(View view) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
		if (mtimeHandler == null) {
			mtimeHandler = new EffectInVisiableHandler();
		}
		mtimeHandler.removeMessages(1);
		Message msg = mtimeHandler.obtainMessage(1);
		msg.obj = view;
		mtimeHandler.sendMessageDelayed(msg, 3000);
	}

	private void showVideoView(){
		rl_videocontent.setVisibility(View.VISIBLE);
		videoview = rl_videocontent.findViewById(R.id.vv_videoview);

		final Button btn_play = contentView.findViewById(R.id.btn_play);
		// The play button starts hidden and appears only on touch, through resetTime.
		btn_play.setVisibility(View.GONE);
		LinearLayout ic_buttom_landscape = contentView.findViewById(R.id.ic_buttom_landscape);
		LinearLayout ic_buttom_portrait = contentView.findViewById(R.id.ic_buttom_portrait);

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
		final ImageView btn_close = contentView.findViewById(R.id.iv_close);
		final RelativeLayout rl_videocontent = contentView.findViewById(R.id.rl_videocontent);

		final Button downloadButton = ic_buttom.findViewById(R.id.btn_download);
		downloadButton.setText(ad.getTitle());
		// Any failure here, such as an unparseable score, is caught so the video still plays with
		// the app info partly filled.
		try {
			FTImageView iv_appicon = ic_buttom.findViewById(R.id.iv_appicon);
			iv_appicon.isUseCache = true;
			TextView tv_appname = ic_buttom.findViewById(R.id.tv_appname);
			RatingBar rb_rating = ic_buttom.findViewById(R.id.rb_rating);
			TextView tv_pingfen = ic_buttom.findViewById(R.id.tv_pingfen);

			iv_appicon.setImageURL(ad.getIcon());
			tv_appname.setText(ad.getName());
			rb_rating.setSelectedNumber(Float.parseFloat(ad.getScore()));
			tv_pingfen.setText(Float.parseFloat(ad.getScore())+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The close icon stays hidden until the five-second progress bar started at first render
		// finishes.
		final CountDownProgressBar countDownProgressBar = contentView.findViewById(R.id.cpb_countdown);
		countDownProgressBar.setVisibility(View.VISIBLE);
		btn_close.setVisibility(View.GONE);
		final TextView tv_countdown = contentView.findViewById(R.id.tv_countdown);
		tv_countdown.setVisibility(View.GONE);
		FTCheckRadioButton sound_switch = contentView.findViewById(R.id.sound_switch);
		// Checked means full volume on both channels and unchecked mutes; before onPrepared there
		// is no player and a toggle is only logged.
		sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogUtil.print("sound_switch = "+isChecked);
				if (mediaPlayer == null)
					return;
				if (isChecked) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				} else {
					mediaPlayer.setVolume(0.0f, 0.0f);
				}
			}
		});
		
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
		
		
		videoview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.print("videoview.setOnTouchListener");
				// The icon shows pause while playing and play otherwise; returning false leaves
				// the touch to the video view itself.
				if (videoview.isPlaying()) {
					btn_play.setBackgroundResource(R.drawable.video_pause);
				} else {
					btn_play.setBackgroundResource(R.drawable.video_play);
				}
				resetTime(btn_play);
				return false;
			}
		});
		
		btn_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap pauses or starts both the video and the countdown together, then hides
				// the button again.
				if(videoview.isPlaying()){
					if(videoview != null){
						videoview.pause();
					}
					if (timer != null) {
						timer.pause();
					}
					btn_play.setBackgroundResource(R.drawable.video_play);
				}else{
					if(videoview != null){
						videoview.start();
					}
					if (timer != null) {
						timer.resume();
					}
					btn_play.setBackgroundResource(R.drawable.video_pause);
				}
				
				btn_play.setVisibility(View.GONE);
			}
		});
		
		videoview.setVideoSize(getH(), getW());
		ViewGroup.LayoutParams imageParam = rl_videocontent.getLayoutParams();
		imageParam.width = w;
		imageParam.height = h;
		rl_videocontent.setLayoutParams(imageParam);
		
		try {
			// The blurred backdrop comes from the copy cached under VIDEO_DIR_PATH with a name
			// derived from the video URL; if that file or frame cannot be read, a flat grey
			// background is used instead.
			Bitmap bitmap = getVideoThumb(CacheFileUtil.getCacheFile(SELVOTROLogical.VIDEO_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(ad.getVideo().getUrl())).getAbsolutePath());
			bitmap = BitmapUtils.fastblur(mActivity, bitmap, 90);
			contentView.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
		} catch (Exception e) {
			e.printStackTrace();
			contentView.setBackgroundColor(Color.parseColor("#9E9E9E"));
		}
		videoview.isUseCache = true;
		videoview.setVideoURI(Uri.parse(ad.getVideo().getUrl()));
		videoview.setDISPLAYTYPE(FTVideoView.VIDEO_FILL_VIEW);
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil.print("onPrepared");
				if (rl_videocontent != null) {
					// The prepared callback acts only while the video container is visible.
					if(rl_videocontent.getVisibility() == View.VISIBLE){
						mediaPlayer = mp;
						mediaPlayer.setVolume(1.0f, 1.0f);
						if(!mediaPlayer.isPlaying()){
			    			// Resuming from a saved position seeks and starts, then returns, so no
			    			// second timer or info listener is created and onDisplay is not
			    			// reported again.
			    			if (mSeekPosition != 0) {
			                    mediaPlayer.seekTo(mSeekPosition);
			                    mediaPlayer.start();
			                    // resuming from a saved position skips the timer and info setup
			                    return;
			    			} else {
			    				mediaPlayer.start();
			    			}
						}
			              tv_countdown.setVisibility(View.GONE);
			              // Counts down the full video duration in 1 s ticks, writing whole
			              // seconds left; for example 14500 ms left shows "14s", and "0s" at
			              // finish.
			              timer = new CustomCountDownTimer(videoview.getDuration(), 1000) {
			   				@Override
			   				public void onTick(long millisUntilFinished) {
			   					tv_countdown.setText((millisUntilFinished/1000) + "s");
			   				}
			   				@Override
			   				public void onFinish() {
			   					tv_countdown.setText("0s");
			   					cancel();
			   				}
			   			}.start();

			      		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			    			@Override
			    			public boolean onInfo(MediaPlayer mp, int what, int extra) {
			    				// On the first rendered frame the view's background is cleared and
			    				// the 5000 ms close countdown starts; onDisplay is reported only
			    				// when there is no saved position. Returning true marks every info
			    				// event as handled.
			    				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			    					videoview.setBackgroundColor(Color.TRANSPARENT);
			    					countDownProgressBar.setDuration(5000, new CountDownProgressBar.OnFinishListener() {
										@Override
										public void onFinish() {
											btn_close.setVisibility(View.VISIBLE);
											countDownProgressBar.setVisibility(View.GONE);
										}
									});
			    					
			    					if (mSeekPosition != 0) {
			    	                    mp.seekTo(mSeekPosition);
			    	                    mp.start();
			    	                } else {
			    	                	ad.onDisplay(mActivity);
			    	                }
			    				}
			    				return true;
			    			}
			    		});
						
					}
				}
			}
		});
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.print("onError");
				// dismiss() closes the dialog, whose dismiss listener releases the player,
				// finishes the activity and reports onClosed.
				videoview.stopPlayback();
				dismiss();
				return true;
			}
		});
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil.print("onCompletion mediaPlayer.getDuration() = "+mp.getDuration());
				// Storing the duration as the position makes a later preparation seek to the end
				// instead of starting from zero; the dialog stays open until the user closes it.
				mSeekPosition = mp.getDuration();
				try {
					if (mp != null && mp.isPlaying()) {
						mp.stop();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		videoview.requestFocus();
		// Playback starts right away; the prepared listener starts the player again only if it is
		// not already playing.
		videoview.start();
	}

	@Override
	public void onItemLoaded(int width, int height) {
		
	}
}
