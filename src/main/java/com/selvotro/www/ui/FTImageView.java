/*
 * Shows an image fetched from a URL, either read from a file cache or downloaded on a background
 * thread, and decoded at a reduced sample size so that it fits the view. It can also clip the
 * image to rounded corners. setImageURL stores the URL and chooses the cache path or the network
 * path. Both paths end by posting a message to the handler, which sets the bitmap only if its URL
 * still matches imageUrl and then calls the listener. Set the public isUseCache flag before
 * setImageURL and rounded before drawing; onLayout records width and height for the clip path in
 * onDraw.
 */
package com.selvotro.www.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvotro.www.logical.SELVOTROLogical;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.http.CacheFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("AppCompatCustomView")
public class FTImageView extends ImageView {
    private static final String TAG = "FTImageView";

    /**
     * The URL most recently requested; the handler compares each finished load against it so that
     * stale results are dropped.
     */
    private String imageUrl;
    /**
     * Optional; every callback is null-checked and runs on the handler's thread.
     */
    private ImageURLLoadListener imageURLLoadListener;

    /**
     * Message codes shared by the loaders and the handler: START is posted when a download begins,
     * SUCCESS carries the bitmap in obj and the URL in the data bundle, NETWORK_ERROR covers any
     * exception on the download thread, and SERVER_ERROR covers any status other than 200.
     */
    public static final int GET_DATA_START = 1;
    public static final int GET_DATA_SUCCESS = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int SERVER_ERROR = 4;
    /**
     * Read by setImageURL and again inside the download thread; when true, lookups try the image
     * cache first and downloads are also written to it.
     */
    public boolean isUseCache = false;
    /**
     * When true, onDraw clips the canvas to a rectangle with 15-pixel rounded corners.
     */
    public boolean rounded = false;

    public FTImageView(Context context)
    {
        super(context);
    }

    public FTImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FTImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Below API 18 clipPath in onDraw is not supported on a hardware layer, so this view falls
        // back to software drawing; the two-argument constructor, used by layouts, comes here too.
        if(android.os.Build.VERSION.SDK_INT < 18){
            //低版本使用软件绘制
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setImageURLLoadListener(ImageURLLoadListener imageURLLoadListener){
        this.imageURLLoadListener = imageURLLoadListener;
    }

    //设置图片地址，根据是否使用缓存选择加载方式
    public void setImageURL(String url){
        // Each worker thread loads the URL it was started with, so a second call does not change
        // what an earlier one loads or the name it caches under.
        imageUrl = url;
        if(isUseCache){
            useCacheImage();
        }else{
            useNetWorkImage();
        }
    }

    /**
     * Copies imageUrl into a final local so the thread keeps its own URL, then downloads on a new
     * thread; only status 200 counts as success, so other 2xx codes also go to SERVER_ERROR.
     */
    public void useNetWorkImage(){
        //创建子线程
        final String url = imageUrl;
        new Thread(){
            @Override
            public void run() {
                try {
                    // Posted before connecting, so the listener's onStart comes before onFinish or
                    // onError for this load.
                    handler.sendEmptyMessage(FTImageView.GET_DATA_START);
                    //获取图片所对应的URL，并将该URL封装成URL对象
                    URL image_url = new URL(url);
                    //开启URL连接
                    HttpURLConnection conn = (HttpURLConnection) image_url.openConnection();
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    //设置连接超时
                    conn.setConnectTimeout(10000);
                    //得到请求状态
                    int responsecode = conn.getResponseCode();
                    //对请求状态值进行判断,200服务器正常返回
                    if (responsecode == 200) {
                        //获取连接的输入流
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = null;
                        // isUseCache is read again here, on the worker thread, at the moment the
                        // response arrives.
                        if(isUseCache){
                            //使用缓存的时候，InputStream is被读取之后，就没有了。
                            //所以需要先将InputStream读到一个字节数组中，然后对这个字节数组进行缓存。

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try
                            {
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = is.read(buffer)) > -1)
                                {
                                    baos.write(buffer, 0, len);
                                }
                                baos.flush();
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                                // The rethrow lands in the outer catch, so nothing is decoded or
                                // cached and NETWORK_ERROR is posted.
                                throw e;
                            }

                            // Each toByteArray call returns its own copy, giving two independent
                            // streams: decoding consumes one and the cache writer consumes the
                            // other.
                            ByteArrayInputStream inputStreamForMark = new ByteArrayInputStream(baos.toByteArray());
                            ByteArrayInputStream inputStreamForCache = new ByteArrayInputStream(baos.toByteArray());

                            // The message is posted only after cacheFile returns; if cacheFile
                            // throws, the decoded bitmap is dropped and NETWORK_ERROR is sent
                            // instead.
                            bitmap = getCompressBitmap(inputStreamForMark);
                            // Cached under the name derived from the URL, the name useCacheImage
                            // looks up.
                            CacheFileUtil.cacheFile(SELVOTROLogical.IMAGE_DIR_PATH,CacheFileUtil.getCacheFileNameFromUrl(url), inputStreamForCache);
                        }else{
                            bitmap = getCompressBitmap(is);
                        }
                        //将数据通知主线程
                        Message msg = Message.obtain();
                        msg.obj = bitmap;
                        msg.what = FTImageView.GET_DATA_SUCCESS;//数据加载成功
                        msg.getData().putString("imageUrl", url);
                        handler.sendMessage(msg);
                        //关闭输入流
                        is.close();
                    } else {
                        handler.sendEmptyMessage(FTImageView.SERVER_ERROR);//服务器返回错误状态码
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in this thread, including a malformed URL, an I/O error or an
                    // exception while decoding, is reported the same way.
                    handler.sendEmptyMessage(FTImageView.NETWORK_ERROR);//网络异常
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread: it reads and decodes the cached file synchronously, then posts
     * the result through the handler so the bitmap is applied exactly as a download would be. A
     * missing or empty file falls back to a download, which also writes the cache while isUseCache
     * is true.
     */
    public void useCacheImage(){
        File imageFile = CacheFileUtil.getCacheFile(SELVOTROLogical.IMAGE_DIR_PATH,CacheFileUtil.getCacheFileNameFromUrl(imageUrl));
        if(imageFile != null && imageFile.length() > 0){
            try{
                Bitmap bitmap = getCompressBitmap(new FileInputStream(imageFile));
                //将数据通知主线程
                Message msg = Message.obtain();
                msg.obj = bitmap;
                msg.what = FTImageView.GET_DATA_SUCCESS;//数据加载成功
                msg.getData().putString("imageUrl", imageUrl);
                handler.sendMessage(msg);
                LogUtil.i(TAG,"使用缓存图片");
            } catch (FileNotFoundException e){
                // If the file cannot be opened, the error is only logged; no message is posted, so
                // the listener gets no callback.
                e.printStackTrace();
            }
        }else{
            //缓存图片不存在可能是，首次下载，或是缓存已经被清掉
            useNetWorkImage();
            LogUtil.i(TAG,"使用网络图片");
        }
    }

    /**
     * Buffers the whole stream in memory, then decodes twice from copies of the bytes: first a
     * bounds-only pass that fills outWidth and outHeight, then a real decode with the sample size
     * worked out from them. A read error is only logged, and whatever bytes were read are still
     * decoded; the result is null if they do not form an image.
     */
    public Bitmap getCompressBitmap(InputStream inputStream){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len=0;
            while( (len=inputStream.read(buffer)) > -1 ) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream inputStreamForMark = new ByteArrayInputStream(baos.toByteArray());
        InputStream inputStreamForDisplay = new ByteArrayInputStream(baos.toByteArray());


        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only the size fields of opt are
        // filled.
        BitmapFactory.decodeStream(inputStreamForMark,null,opt);
        opt.inSampleSize = getInSampleSize(opt);
        // The flag must be cleared, otherwise the second decode would also return no bitmap.
        opt.inJustDecodeBounds = false;

        return BitmapFactory.decodeStream(inputStreamForDisplay, null, opt);
    }

    /**
     * Takes the larger of the width and height ratios between image and view, so the sampled image
     * fits in both directions; an image that already fits gets 1. Example: a 4000x3000 image in a
     * 1080x1920 view gives 4000/1080 = 3 and 3000/1920 = 1, so the result is 3. If the bounds pass
     * failed, outWidth is -1, the test fails and 1 is returned.
     */
    public int getInSampleSize( BitmapFactory.Options options){
        int realWidth = realImageViewWith();
        int realHeight = realImageViewHeight();

        int inSampleSize = 1;
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        //因为图片高和宽是不一定的，一种情况可能是宽高比都不固定
        //有可能只有宽比较大，有可能只有高比较大，有可能宽高都比较大，像素点实际要求是宽高都要比屏幕的宽高还要小，图片才能完全显示
        if (originWidth > realWidth || originHeight > realHeight) {
            // Both operands are ints, so the quotient is already truncated before Math.round; for
            // example 2500/1080 gives 2.
            int widthRadio = Math.round(originWidth / realWidth);
            int heightRadio = Math.round(originHeight / realHeight);
            inSampleSize = widthRadio > heightRadio ? widthRadio:heightRadio;
        }
        return inSampleSize;
    }

    /**
     * Falls back in this order: the laid-out width, then a positive layout-params width
     * (MATCH_PARENT and WRAP_CONTENT are negative and skipped), then the screen width, and last
     * getMaxWidth on API 16 and up, which is reached only if the screen width is not positive.
     * Before layout, a MATCH_PARENT view therefore uses the full screen width.
     */
    public int realImageViewWith() {
        //判断真实宽
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // getLayoutParams is null until the view is attached or given params; then the layout
        // width is skipped.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int width = this.getWidth(); // Get ImageView's real width
        if (width <= 0 && layoutParams != null) {
            width = layoutParams.width;
        }

        if (width <= 0) {
            width = dm.widthPixels;
        }

        if (width <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            width = getMaxWidth();
        }

        return width;
    }

    /**
     * Uses the same fallback chain as realImageViewWith, applied to the view's height and the
     * screen height.
     */
    public int realImageViewHeight() {
        //判断高
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        int realHeight = this.getHeight(); // Get ImageView's real height
        if (realHeight <= 0 && layoutParams != null) {
            realHeight = layoutParams.height;
        }

        if (realHeight <= 0) {
            realHeight = dm.heightPixels;
        }

        if (realHeight <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            realHeight = getMaxHeight();
        }

        return realHeight;
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view; setImageBitmap and every listener callback run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DATA_START:
                    if(imageURLLoadListener != null){
                        imageURLLoadListener.onStart();
                    }
                    break;
                case GET_DATA_SUCCESS:
                    Bitmap showImageBitmap = (Bitmap) msg.obj;
                    // A load started for a URL that a later setImageURL replaced is not shown.
                    if (TextUtils.equals(imageUrl, msg.getData().getString("imageUrl"))) {
                        setImageBitmap(showImageBitmap);
                    }
                    if(imageURLLoadListener != null){
                        // onFinish is called even when the bitmap was not shown because its URL is
                        // stale, and the bitmap may be null if decoding failed.
                        imageURLLoadListener.onFinish(showImageBitmap);
                    }
                    break;
                case NETWORK_ERROR:
                    LogUtil.i(TAG,"网络连接失败");
                    //网络错误
                    if(imageURLLoadListener != null){
                        imageURLLoadListener.onError();
                    }
                    break;
                case SERVER_ERROR:
                    LogUtil.i(TAG,"服务器发生错误");
                    //服务器错误
                    if(imageURLLoadListener != null){
                        imageURLLoadListener.onError();
                    }
                    break;
            }
        }
    };

    /**
     * The last laid-out size, which onDraw reads to build the clip path; both stay 0 until the
     * first layout.
     */
    float width,height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(rounded){
            // The radius is in pixels and is not scaled for screen density.
            float radius = 15;
            // A view no larger than the radius in either direction is drawn without clipping.
            if(width > radius && height > radius){
                float x = 0;
                float y = 0;
                float w = width;
                float h = height;
                //按圆角路径裁剪画布
                Path mPath = new Path() ;
                // The path runs clockwise from the top edge, and each corner is a quadratic curve
                // whose control point is the corner itself; for a 100x50 view the top edge runs
                // from (15,0) to (85,0) and then curves to (100,15).
                mPath.moveTo(x + radius, y);
                mPath.lineTo(x + w - radius, y);
                mPath.quadTo(x+w, y, x+w, y+radius);
                mPath.lineTo(x+w,y+h-radius);
                mPath.quadTo(x+w,y+h,x+w-radius,y+h);
                mPath.lineTo(x+radius,y+h);
                mPath.quadTo(x,y+h,x,y+h-radius);
                mPath.lineTo(x,y+radius);
                mPath.quadTo(x,y,x+radius,y);
                // The clip is set before super.onDraw so that the image is drawn only inside the
                // rounded shape.
                canvas.clipPath(mPath);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Callbacks run on the handler's thread; onError is used for both network and server failures
     * and does not tell them apart.
     */
    public interface ImageURLLoadListener
    {
        void onStart();
        void onFinish(Bitmap bitmap);
        void onError();
    }
}
