/*
 * Plays a video from a URI, using a local cached copy when caching is on and the file exists.
 * Otherwise it streams the URI while a background thread downloads the same file into the cache.
 * setVideoURI stores the URI and picks the path, so isUseCache must be set before calling it. In
 * fill mode, onMeasure uses the size given to setVideoSize in place of the measured size.
 */
package com.selvotro.www.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.CacheFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自定义视频显示控件，
 * 1.默认全屏显示
 * 2.支持边缓存的视频显示
 */
public class FTVideoView extends VideoView {
	private static String TAG = "FTVideoView";
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Display modes for DISPLAYTYPE: fill mode applies the setVideoSize size in onMeasure, and any
	 * other value leaves measuring to VideoView.
	 */
	public static int VIDEO_FILL_VIEW = 1;//缺省情况拉伸铺满布局
	public static int VIDEO_AUTO_ADAPT_VIEW = 2;

	private int DISPLAYTYPE = VIDEO_FILL_VIEW;

	public int getDISPLAYTYPE() {
		return DISPLAYTYPE;
	}

	public void setDISPLAYTYPE(int displayType) {
		DISPLAYTYPE = displayType;
	}

	public FTVideoView(Context context) {
		super(context);
	}
	
	public FTVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FTVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Uri videoUrl;
	public boolean isUseCache = false;
	@Override
	public void setVideoURI(Uri uri){
		videoUrl = uri;
		if(isUseCache){
			useCacheVideo();
		}else{
			useNetWorkVideo();
		}
	}

	public int getVideoWidth(){
		return mVideoWidth;
	}

	public int getVideoHeight(){
		return mVideoHeight;
	}

	/**
	 * Takes the height first, then the width; a value of 0 or less leaves that dimension to the
	 * measure spec.
	 */
	public void setVideoSize(int heigh,int width){
		this.mVideoHeight = heigh;
		this.mVideoWidth = width;
	}

	/**
	 * Playback starts from the remote URI at once; when caching is on, a second connection
	 * downloads the whole file in parallel under the derived cache name, so the video is fetched
	 * twice on first play. Download failures are only logged.
	 */
	private void useNetWorkVideo(){

		//原始视频路径进行播发
		super.setVideoURI(videoUrl);
		if(isUseCache){
			new Thread(){
				@Override
				public void run() {
					try {
						//获取视频所对应的URL，并将该URL封装成URL对象
						URL url = new URL(videoUrl.toString());
						//开启URL连接
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						//设置请求方式
						conn.setRequestMethod("GET");
						//设置连接超时
						conn.setConnectTimeout(10000);
						//得到请求状态
						int responsecode = conn.getResponseCode();
						//对请求状态值进行判断,200服务器正常返回
						if (responsecode == 200) {
							InputStream is = conn.getInputStream();
							CacheFileUtil.cacheFile(SELVOTROLogical.VIDEO_DIR_PATH,CacheFileUtil.getCacheFileNameFromUrl(videoUrl.toString()),is);
							Log.i(TAG, "cache video success.");
						}else{
							Log.i(TAG, "cache video fail. http error,code:"+responsecode);
						}
					} catch (Exception e) {
						Log.i(TAG, "cache video fail. Exception:"+e.getMessage());
					}
				}
			}.start();
		}else{
			Log.i(TAG, "no need cache video.");
		}
	}

	/**
	 * Calls super.setVideoURI directly so that this class's override does not route back here; an
	 * empty cached file counts as missing.
	 */
	private void useCacheVideo(){
		// The lookup here uses the derived file name, the same name the
		// download writes.
		File videoFile = CacheFileUtil.getCacheFile(SELVOTROLogical.VIDEO_DIR_PATH,CacheFileUtil.getCacheFileNameFromUrl(videoUrl.toString()));
		if(videoFile != null && videoFile.length() > 0){
			String videoPath = videoFile.getAbsolutePath();
			Log.i(TAG,"使用缓存视频,filePath:"+videoPath);
			//父类的方法，本地缓存视频路径进行播发
			super.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
		}else{
			//缓存视频不存在可能是，首次下载，或是缓存已经被清掉
			useNetWorkVideo();
			Log.i(TAG,"使用网络视频");
		}
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		if(DISPLAYTYPE == VIDEO_FILL_VIEW){
			// getDefaultSize returns the spec size for EXACTLY and AT_MOST and the current size
			// only for UNSPECIFIED; a positive video size then replaces each dimension.
			int width = getDefaultSize(getWidth(), wMeasureSpec);
			int height = getDefaultSize(getHeight(), hMeasureSpec);
			if (mVideoWidth > 0) {
				width = mVideoWidth;
			}
			if (mVideoHeight > 0) {
				height = mVideoHeight;
			}
			setMeasuredDimension(width, height);
		}else{
			super.onMeasure(wMeasureSpec,hMeasureSpec);
		}
    }

	public String getURLPathFileName(String urlPath){
		StringBuilder sb = new StringBuilder();
		String[] fileNamesArr = urlPath.split("\\/");
		for(String str:fileNamesArr){
			sb.append(str);
		}
		String fileName = sb.toString();
		fileName = fileName.replace(":","");
		LogUtil.i("getURLPathFileName","文件名："+fileName);
		return fileName;
	}

	/**
	 * Reads to the end of the stream and returns all the bytes; the stream itself is not closed
	 * here.
	 */
	private byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}
}
