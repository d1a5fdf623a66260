/*
 * Shows a rewarded video ad in a non-cancelable dialog, then switches to a swipeable image landing
 * page when the video ends or fails. showDialog builds the dialog and calls showVideoView, which
 * wires the player, sound, play/pause and close controls; playback callbacks then drive the close
 * countdown, the impression report, the reward and the landing page. The reward is granted at most
 * once, guarded by the shared isRewarded flag, either by a runnable that polls the playback
 * position every 500 ms or on completion. pause stores the playback position that the prepare and
 * first-frame handlers seek back to. Dismissing the dialog releases the player, stops polling,
 * finishes the host activity and reports closure.
 */
package com.selvotro.www.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvotro.www.R;
import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.utils.BitmapUtils;
import com.selvotro.www.utils.CustomCountDownTimer;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.CacheFileUtil;
import com.ftcomm.www.utils.DisplayUtil;
import com.ftcomm.www.utils.FtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RewardedAdVideo extends ADUI implements ImagePagerAdatper.ItemEventListener {
    private AlertDialog dialog = null;
    private View contentView;
    private FrameLayout landingpage;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private FTVideoView videoview;
    private MediaPlayer mediaPlayer;
    private CountDownProgressBar countDownProgressBar;
    private RelativeLayout rl_videocontent;
    private EffectInVisiableHandler mtimeHandler;
    private CustomCountDownTimer timer;

    /**
     * Width divided by height of the first slide image; stays 0 until that image has been decoded,
     * and a 0 here stops showLandingPage before it creates the adapter.
     */
    private double itemRadio;
    /**
     * Playback position in milliseconds saved by pause, or the full duration after completion; a
     * nonzero value makes the prepare and first-frame handlers seek there instead of starting
     * fresh and reporting display.
     */
    private int mSeekPosition = 0;
    /**
     * Recomputed by showLandingPage as item width over pager width; in portrait it is first set to
     * 0.75 to size the item.
     */
    private float pagerRadio = 0.4f;

    /**
     * Seconds of playback that earn the reward; 0 disables the polling runnable, leaving
     * completion as the only way to reward.
     */
    private int rewardedSeconds;
    /**
     * Seconds before the close button appears; 0 hides the countdown bar at the first frame with
     * no wait.
     */
    private int closeSeconds;
    /**
     * Loads the first slide only so its cached file can be measured for itemRadio.
     */
    private FTImageView ftiv_getWH;

    private ImageView btn_close;
    private LinearLayout ll_buttom;
    private RelativeLayout rl_head;

    public RewardedAdVideo(Activity activity) {
        super(activity);
    }

    @Override
    public void show() {
        // Without an ad no dialog is built, so isShowing stays false and the other methods find
        // nothing to act on.
        if(ad==null){ return;}
        showDialog();
    }

    @Override
    public void dismiss() {
        // Dismissing fires the listener set in showDialog, which releases the player, stops reward
        // polling, finishes the activity and calls ad.onClosed; dialog is nulled in every case so
        // later isShowing and updatePopupPos calls see no dialog.
        if (isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @Override
    public void pause() {
        // Acts only while the video container, not the landing page, is on screen.
        if(rl_videocontent!=null && rl_videocontent.getVisibility() == View.VISIBLE){
            try {
                if (videoview != null) {
                    mSeekPosition = videoview.getCurrentPosition();
                    LogUtil.print("RewardedAdVideo mSeekPosition>>>>>>>>>>>>>>>>>" + mSeekPosition);
                    videoview.pause();
                }

            } catch (Exception e) {
                // Recovery after an IllegalStateException: resets the player at most twice and
                // stops as soon as a positive position can be read again, which then replaces the
                // saved position.
                try {
                    if (e instanceof IllegalStateException) {
                        boolean isLoop = true;//是否继续调用方法
                        int n=0;//循环的次数
                        while (n < 2 && isLoop) {
                            if(isLoop){
                                mediaPlayer.reset();//重置播放器
                                mSeekPosition = videoview.getCurrentPosition();
                                if (mSeekPosition > 0) {//播放恢复正常
                                    isLoop = false;
                                }
                            }
                            n++;
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The countdown is paused with the video; the reward runnable keeps running but only
            // checks progress while the video is playing.
            if (timer != null) {
                timer.pause();
            }
        }
    }

    @Override
    public void resume() {
        if(rl_videocontent!=null && rl_videocontent.getVisibility() == View.VISIBLE) {
            if (videoview == null) {
                return;
            }
            // Resumes the countdown before restarting the video; an IllegalStateException from
            // start is swallowed, leaving the view in its previous state.
            if (timer != null) {
                timer.resume();
            }
            try {
                videoview.start();
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void updatePopupPos(int mOrientation) {
        if(dialog==null){return;}
        final Window window = dialog.getWindow();
        window.setDimAmount(0f);//dialog之外的区域是否变暗
        window.setBackgroundDrawableResource(R.color.translucent_background);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen fills the window; otherwise landscape or undefined swaps w and h, so with w
        // 720 and h 1280 a landscape window is 1280 wide and 720 tall, while portrait keeps 720 by
        // 1280.
        if (isFullScreen) {
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE || mOrientation == Configuration.ORIENTATION_UNDEFINED) {
                lp.width = h;
                lp.height = w;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = w;
                lp.height = h;
            }
        }
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        window.setWindowAnimations(R.style.dialogAnimVideo);
        DisplayUtil.setDialogFullScreen(dialog);
        window.setAttributes(lp);
        // The landing page is sized from the laid-out positions of the header and bottom bar, so
        // it is rebuilt in a post that runs after the resized window has been laid out.
        if(landingpage.getVisibility() == View.VISIBLE){
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.print("重新显示landingpage");
                    showLandingPage(mOrientation);
                }
            });
        }

    }

    private void showDialog() {

        // An ad id missing from either map yields 0, which turns off reward polling or the close
        // countdown respectively.
        rewardedSeconds = SELVOTROLogical.adRewardTimes.get(ad.getId())==null?0:SELVOTROLogical.adRewardTimes.get(ad.getId());
        closeSeconds = SELVOTROLogical.adCloseTimes.get(ad.getId())==null?0:SELVOTROLogical.adCloseTimes.get(ad.getId());

        LinearLayout parent = new LinearLayout(mActivity);
        // Inflating against a throwaway parent without attaching keeps the root's XML layout
        // params while leaving the view free for the dialog to host.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.interstitial_video, parent, false);
        landingpage = contentView.findViewById(R.id.fl_landingpage);
        rl_videocontent = contentView.findViewById(R.id.rl_videocontent);
        rl_head = contentView.findViewById(R.id.rl_head);
        ll_buttom = contentView.findViewById(R.id.ll_buttom);
        ftiv_getWH = contentView.findViewById(R.id.ftiv_getWH);
        ftiv_getWH.isUseCache = true;
        // Only the first slide is used to measure the image aspect ratio. itemRadio stays 0 until
        // that image has loaded; a landing page shown before then is sized once it has.
        if (ad.getImg_slides()!=null && !ad.getImg_slides().isEmpty()) {
            ftiv_getWH.setImageURL(ad.getImg_slides().get(0));
            ftiv_getWH.setImageURLLoadListener(new FTImageView.ImageURLLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(Bitmap mBitmap) {
                    // A bounds-only decode reads the width and height of the cached slide file
                    // without allocating pixels; a 1200 by 800 image gives itemRadio 1.5.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    //获取这个图片的宽和高
                    BitmapFactory.decodeFile(CacheFileUtil.getCacheFile(SELVOTROLogical.IMAGE_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(ad.getImg_slides().get(0))).getAbsolutePath(), options);
                    itemRadio = ((float)options.outWidth / options.outHeight);
                    // If the landing page appeared while itemRadio was still 0, it is rebuilt now
                    // so the adapter can be created.
                    if (landingpage.getVisibility() == View.VISIBLE) {
                        showLandingPage(mActivity.getResources().getConfiguration().orientation);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        dialog = new AlertDialog.Builder(mActivity)
                .setView(contentView)
                .create();
        // Not cancelable, so Back and outside touches do not close it; only the close button or
        // dismiss do.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stop and release may throw IllegalStateException in a bad player state; the
                // finally block clears the field regardless, so the sound switch and later
                // callbacks see no player.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                } catch (IllegalStateException e) {
                } finally {
                    mediaPlayer = null;
                }
                // Removing the callbacks ends the self-reposting reward poll, which would
                // otherwise keep running after the dialog is gone.
                handler.removeCallbacks(runnable);

                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                }
                ad.onClosed(mActivity);
            }
        });

        // The video view is wired and started before the dialog is shown; window sizing is applied
        // only after show.
        showVideoView();
        dialog.show();
        updatePopupPos(mActivity.getResources().getConfiguration().orientation);
    }


    @Override
    public void onItemLoaded(int width, int height) {

    }


    /**
     * Copies an asset of the same name into the cache directory and returns whether the cached
     * copy is in place; any IOException yields false.
     */
    private boolean copyAssetAndWrite(String fileName) {
        try {
            File cacheDir = mActivity.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File outFile = new File(cacheDir, fileName);
            if (!outFile.exists()) {
                if (!outFile.createNewFile()) {
                    return false;
                }
            } else {
                // An existing file longer than 10 bytes counts as a finished earlier copy and is
                // returned as is; a newly created or shorter file is rewritten from the asset.
                if (outFile.length() > 10) {//表示已经写入一次
                    return true;
                }
            }
            InputStream is = mActivity.getAssets().open(fileName);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取本地视频缩略图。
     */
    public static Bitmap getVideoThumb(String path) throws Exception {
        // Opening the stream happens before the try, so a missing file throws without anything to
        // release; after that the stream and retriever are released even when setDataSource or
        // frame extraction throws.
        LogUtil.print("getVideoThumb path = "+path);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        File file = new File(path);
        FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
        try {
            LogUtil.print("getVideoThumb inputStream.getFD = "+inputStream.getFD());
            media.setDataSource(inputStream.getFD());
            return media.getFrameAtTime();
        } finally {
            inputStream.close();
            media.release();
        }
    }

    /**
     * 让 view 图标重新展示一段时间。
     */
    public void resetTime(View view) {
        // Shows the view now and hides it 3 seconds later through EffectInVisiableHandler; a null
        // view only schedules a message that the handler ignores.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (null == mtimeHandler) {
            mtimeHandler = new EffectInVisiableHandler();
        }
        // Dropping any pending hide message restarts the 3 second window, so repeated touches keep
        // the button visible until 3 seconds after the last one.
        mtimeHandler.removeMessages(1);
        Message msg = mtimeHandler.obtainMessage(1);
        msg.obj = view;
        mtimeHandler.sendMessageDelayed(msg,
                3 * 1000);
    }

    /**
     * 展示图片view
     * */
    private void showLandingPage(int mOrientation) {
        // Stopping playback first keeps the video from running behind the landing page; the close
        // button is shown and the countdown hidden even when there are no slides.
        if (videoview != null) {
            try {
                videoview.stopPlayback();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (btn_close != null) {
            btn_close.setVisibility(View.VISIBLE);
        }
        if (countDownProgressBar != null) {
            countDownProgressBar.setVisibility(View.GONE);
        }
        // With no slides the method returns here, leaving the video container visible with the
        // close button available.
        if (ad.getImg_slides()==null || ad.getImg_slides().isEmpty()) {
            return;
        }

        // These edges are only meaningful after layout, which is why callers reach this method
        // after the dialog is shown or through a post.
        int rl_headBottom = rl_head.getBottom();
        int ll_buttomTop = ll_buttom.getTop();

        int rl_headLeft = rl_head.getLeft();
        int rl_headRight = rl_head.getRight();
        viewPager = landingpage.findViewById(R.id.viewpager);
        LinearLayout ll_viewPagerContainer = landingpage.findViewById(R.id.ll_viewPagerContainer);
        // Touches on the container are forwarded to the pager so that swipes in its side margins
        // still turn pages.
        ll_viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // Available width is the header width less 20 dp; available height is the gap between the
        // header's bottom and the bottom bar's top.
        float vpMaxWidtth = Math.abs(rl_headLeft - rl_headRight) - FtUtil.dp2px(mActivity, 20);
        float vpMaxHeight = Math.abs(rl_headBottom - ll_buttomTop);
        float itemWidth = 0;
        ViewGroup.MarginLayoutParams vpLP = (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();

        // Landscape sizes items from the height: with a gap of 600 px and itemRadio 1.5, itemWidth
        // is 900. Portrait takes 75% of the width: a 1000 px maximum gives 750.
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE || mOrientation == Configuration.ORIENTATION_UNDEFINED){
            itemWidth = (float) (vpMaxHeight * itemRadio);
            viewPager.setPageMargin(FtUtil.dp2px(mActivity, 10));
        }else if (mOrientation == Configuration.ORIENTATION_PORTRAIT){
            pagerRadio = 0.75f;
            itemWidth = vpMaxWidtth * pagerRadio;
        }
        // The left margin centres the first item and the pager extends to the right edge so the
        // next page peeks in: 1000 px and 750 px give a margin of 125 and a pager 875 wide, so
        // pagerRadio is about 0.857.
        vpLP.leftMargin = (int) ((vpMaxWidtth - itemWidth) / 2);
        float vpWidth = vpMaxWidtth - vpLP.leftMargin;
        pagerRadio = itemWidth / vpWidth;
        viewPager.setLayoutParams(vpLP);
        rl_videocontent.setVisibility(View.GONE);
        landingpage.setVisibility(View.VISIBLE);
        // Layout and visibility are already switched, but with itemRadio 0 no adapter can be
        // sized; the image-load callback calls this method again once the ratio is known.
        if (itemRadio == 0) {
            return;
        }

        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // The item height comes from itemWidth divided by itemRadio, which the slide image has set
        // by now.
        adapter = new ImagePagerAdatper(mActivity, ad.getImg_slides(), itemWidth, (float)(itemWidth/itemRadio), vpWidth, this);
        viewPager.setAdapter(adapter);

        // Keeps up to six pages on each side of the current one alive, so neighbours visible
        // beside the centred item stay rendered.
        viewPager.setOffscreenPageLimit(6);

        // 设置ViewPage切换侧边动画
        viewPager.setPageTransformer(false, new FTViewPager.FTTransformer());

    }

    /**
     * Only logs the selected page index.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.print(String.format("显示第 %s 页", position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Hides the view carried by a message whose what is 1; a null view is ignored.
     */
    private class EffectInVisiableHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                View btn_effectInVisiable = (View) msg.obj;
                if (btn_effectInVisiable == null) {
                    return;
                }
                btn_effectInVisiable.setVisibility(View.GONE);
            }
        }
    }

    private void showVideoView() {
        landingpage.setVisibility(View.GONE);
        rl_videocontent.setVisibility(View.VISIBLE);
        videoview = rl_videocontent.findViewById(R.id.vv_videoview);

        final Button btn_play = contentView.findViewById(R.id.btn_play);
        btn_play.setVisibility(View.GONE);
        // One bottom bar is shown per orientation, and bottom_action_main is rebound to whichever
        // is visible so every later lookup finds the visible bar's widgets.
        LinearLayout bottom_action_main = contentView.findViewById(R.id.ic_buttom_landscape);
        LinearLayout bottom_action_split = contentView.findViewById(R.id.ic_buttom_portrait);
        if (isLandScape()) {
            bottom_action_main.setVisibility(View.VISIBLE);
            bottom_action_split.setVisibility(View.GONE);
        } else {
            bottom_action_main.setVisibility(View.GONE);
            bottom_action_split.setVisibility(View.VISIBLE);
            bottom_action_main = bottom_action_split;
        }

        final RelativeLayout rl_videocontent = contentView.findViewById(R.id.rl_videocontent);
        Button downloadButton = bottom_action_main.findViewById(R.id.btn_download);
        LogUtil.print("ad_title == "+ad.getTitle());
        downloadButton.setText(ad.getTitle());
        // A null or non-numeric score makes parseFloat throw after the icon and name are set, so
        // only the rating bar and score text are left unset.
        try {
            FTImageView iv_icon = bottom_action_main.findViewById(R.id.iv_appicon);
            iv_icon.isUseCache = true;
            TextView tv_appname = bottom_action_main.findViewById(R.id.tv_appname);

            RatingBar rb_rating = bottom_action_main.findViewById(R.id.rb_rating);
            TextView tv_pingfen = bottom_action_main.findViewById(R.id.tv_pingfen);
            iv_icon.setImageURL(ad.getIcon());
            tv_appname.setText(ad.getName());
            rb_rating.setSelectedNumber(Float.parseFloat(ad.getScore()));
            tv_pingfen.setText(""+Float.parseFloat(ad.getScore()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The countdown bar stays visible until the first rendered frame decides whether a close
        // delay applies.
        countDownProgressBar = contentView.findViewById(R.id.cpb_countdown);
        countDownProgressBar.setVisibility(View.VISIBLE);

        btn_close = contentView.findViewById(R.id.iv_close);
        btn_close.setVisibility(View.GONE);
        final TextView tv_countdown = contentView.findViewById(R.id.tv_countdown);
        tv_countdown.setVisibility(View.GONE);
        FTCheckRadioButton sound_switch = contentView.findViewById(R.id.sound_switch);
        // Mutes or restores both channels; before onPrepared stores the player the switch has no
        // effect.
        sound_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.print("sound_switch = "+isChecked);
                if (mediaPlayer == null) {
                    return;
                }
                if (isChecked) {
                    mediaPlayer.setVolume(1, 1);
                } else {
                    mediaPlayer.setVolume(0, 0);
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClick(mActivity);
            }
        });
        // Goes through dialog dismissal so the dismiss listener performs the full cleanup.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Updates the play button icon to the current state and shows it for 3 seconds; returning
        // false leaves the touch event unconsumed.
        videoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.print("videoview.setOnTouchListener");
                if (videoview.isPlaying()) {
                    btn_play.setBackgroundResource(R.drawable.video_pause);
                } else {
                    btn_play.setBackgroundResource(R.drawable.video_play);
                }
                resetTime(btn_play);
                return false;
            }
        });

        // Toggles playback: pausing also stops the reward poll and the countdown, and starting
        // reposts the poll when a reward time is set; the button is hidden after either.
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    if (videoview != null) {
                        videoview.pause();
                        handler.removeCallbacks(runnable);
                    }
                    if (timer != null) {
                        timer.pause();
                    }
                    btn_play.setBackgroundResource(R.drawable.video_play);
                } else {
                    if (videoview != null) {
                        videoview.start();
                        if(rewardedSeconds > 0){
                            handler.postDelayed(runnable, 0);//奖励时间
                        }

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
        // The video container is sized to w by h.
        ViewGroup.LayoutParams layoutParams = rl_videocontent.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        rl_videocontent.setLayoutParams(layoutParams);


        Bitmap bitmap = null;
        try {
            // The background is a blurred frame of the cached video file with radius 90; any
            // failure, including a missing cache file, falls back to a grey background.
            Bitmap videoThumbBitmap = getVideoThumb(CacheFileUtil.getCacheFile(SELVOTROLogical.VIDEO_DIR_PATH, CacheFileUtil.getCacheFileNameFromUrl(ad.getVideo().getUrl())).getAbsolutePath());
            bitmap = BitmapUtils.fastblur(mActivity, videoThumbBitmap, 90); // 将bitmap设置成背景图片;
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
            public void onPrepared(final MediaPlayer mp) {
                LogUtil.print("onPrepared");
                // Ignored once the landing page has replaced the video, for example after an
                // error.
                if (rl_videocontent != null && rl_videocontent.getVisibility()==View.VISIBLE) {
                    mediaPlayer = mp;
                    mediaPlayer.setVolume(1, 1);

                    if (!mediaPlayer.isPlaying()) {
                        // Resuming from a saved position seeks and returns early, so the countdown
                        // timer and info listener are not replaced on this path.
                        if (mSeekPosition != 0) {
                            mediaPlayer.seekTo(mSeekPosition);
                            mediaPlayer.start();
                            return;
                        }
                        mediaPlayer.start();
                    }
                    tv_countdown.setVisibility(View.GONE);


                    // Counts down the video's duration in whole seconds for the countdown text,
                    // which is kept hidden here.
                    timer = new CustomCountDownTimer(videoview.getDuration(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_countdown.setText((millisUntilFinished / 1000) + "s");
                        }

                        @Override
                        public void onFinish() {
                            tv_countdown.setText(0 + "s");
                            this.cancel();
                        }
                    };
                    timer.start();

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int whatInfo, int extra) {
                            switch (whatInfo) {
                                // At the first rendered frame the view's background is cleared,
                                // the close countdown starts if closeSeconds is positive, and
                                // playback either seeks to the saved position or reports display
                                // to the ad; display is reported only when no saved position
                                // exists.
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://首帧开始渲染
                                    videoview.setBackgroundColor(Color.TRANSPARENT);
                                    if (closeSeconds > 0) {
                                        countDownProgressBar.setDuration(closeSeconds * 1000, new CountDownProgressBar.OnFinishListener() {
                                            @Override
                                            public void onFinish() {
                                                btn_close.setVisibility(View.VISIBLE);
                                                countDownProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        countDownProgressBar.setVisibility(View.GONE);
                                    }

                                    if (mSeekPosition != 0) {
                                        mp.seekTo(mSeekPosition);
                                        mp.start();
                                    }else{
                                        ad.onDisplay(mActivity);
                                    }
                                    break;
                            }
                            // Returns true for every info code, including those not handled above.
                            return true;
                        }
                    });


                }
            }
        });

        // On any playback error the reward poll is stopped and the landing page replaces the
        // video; returning true marks the error as handled.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.print("onError");
                videoview.stopPlayback();
                handler.removeCallbacks(runnable);
                showLandingPage(mActivity.getResources().getConfiguration().orientation);
                return true;
            }
        });


        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.print("onCompletion mediaPlayer.getDuration() = "+mp.getDuration());
                // Recording the duration as the saved position makes any later preparation seek to
                // the end rather than restart.
                mSeekPosition = mp.getDuration();
                handler.removeCallbacks(runnable);
                countDownProgressBar.setVisibility(View.GONE);
                btn_close.setVisibility(View.VISIBLE);

                showLandingPage(mActivity.getResources().getConfiguration().orientation);

                // Completion rewards the user if the poll has not already, including when
                // rewardedSeconds is 0 or was never reached.
                if(!isRewarded){
                    LogUtil.print("onUserEarnedReward onCompletion >>> 用户获取激励");
                    ad.onUserEarnedReward(mActivity);
                    isRewarded = true;
                }
            }
        });

        videoview.requestFocus();
        videoview.start();

        // Starts the reward poll immediately; it then reposts itself every 500 ms.
        if(rewardedSeconds > 0){
            handler.postDelayed(runnable, 0);//奖励时间
        }
    }

    private final int MOBILE_QUERY = 1;
    // 消息发送者
    private Handler handler = new Handler();
    /**
     * Shared by the poll and the completion handler so the reward callback fires at most once.
     */
    boolean isRewarded = false;
    // 播放时长达到奖励时间后发放奖励
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Positions are truncated to whole seconds, so with rewardedSeconds 15 a position of
            // 14999 ms gives 14 and the reward waits until 15000 ms; the runnable reposts itself
            // every time, whether or not the video is playing or the reward was given, until its
            // callbacks are removed.
            if (videoview!=null && videoview.isPlaying()) {
                int currentPosition = videoview.getCurrentPosition();
                int curposSecond = currentPosition / 1000;
                    if ( !isRewarded && curposSecond >= rewardedSeconds) {
                        ad.onUserEarnedReward(mActivity);
                        isRewarded = true;
                    }
            }
            // 延迟500ms
            handler.postDelayed(runnable, 500);
        }

    };

}
