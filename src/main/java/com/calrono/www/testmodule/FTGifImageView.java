/*
 * Shows an image fetched from a URL, either as a still Bitmap reduced to the view's size or, for
 * addresses ending in .gif, as an android.graphics.Movie animated frame by frame. setImageURL
 * stores the address and then does one of two things: it starts a worker thread that downloads the
 * bytes, or it reads a file from a per-app cache directory and falls back to the network when none
 * exists. Results return as Messages to a Handler, which updates the view only if the address is
 * still current and then notifies the listener. Still images downloaded with caching on are
 * written to the cache. The oldest files are pruned before each write. The static cache path is
 * set by every constructor, so the static cache helpers need a view to have been built first.
 */
package com.calrono.www.testmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("AppCompatCustomView")
public class FTGifImageView extends ImageView {
    private static final String TAG = "FTGifImageView";

    /**
     * Message codes sent to handler. SUCCESS carries the result in obj and the request's address
     * under the "imagePath" key; the two error codes end a failed fetch.
     */
    public static final int GET_DATA_START = 1;
    public static final int GET_DATA_SUCCESS = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int SERVER_ERROR = 4;

    float width, height;

    // 网络图片的Url
    private String imagePath;

    /**
     * Read in setImageURL to choose cache or network, and again on the worker thread to decide
     * whether a downloaded still image is written to the cache.
     */
    public boolean isUseCache = false;// 是否使用缓存图片

    /**
     * 是否圆角
     */
    public boolean rounded = false;

    /********************************************图片缓存**********************************/
    //图片缓存路径
    static String CACHEDIRPATH;

    //缓存文件最大数 当大于此数的时候进行自动清除缓存
    private static int maxFileSize = 10;
    //每次清除缓存的时候剩余的缓存文件数
    private static int afterClearListSize = 5;

    @SuppressLint("NewApi")
    public FTGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Shared by all instances and overwritten on each construction; getCacheFile, cacheFile
        // and clearADCache all build their paths from it.
        CACHEDIRPATH = getContext().getCacheDir().getAbsolutePath() + "/ftaddemocache";
        setViewAttributes();
    }

    /**
     * Every constructor chains into the three-argument one, so each instance sets the cache path
     * and the layer type.
     */
    public FTGifImageView(Context context) {
        this(context, null);
    }

    public FTGifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*********************************************图片加载事件******************************/

    private ImageURLLoadListener imageURLLoadListener;

    /**
     * Called on the handler's thread. onStart fires only for network fetches, and onError is used
     * for both server and network failures.
     */
    public interface ImageURLLoadListener {
        void onStart();

        void onFinish();

        void onError();
    }

    public void setImageURLLoadListener(ImageURLLoadListener l) {
        this.imageURLLoadListener = l;
    }
/************************************************************************/

    /**
     * 加载网络图片的方法
     *
     * @param url 网络图片的路径
     */
    public void setImageURL(String url) {
        //判断是否要使用缓存图片，如果要使用缓存就另外的方法，否则使用网络
        imagePath = url;
        // A cache miss inside useCacheImage still falls back to useNetWorkImage.
        if (isUseCache) {
            useCacheImage();
        } else {
            useNetWorkImage();
        }
    }


    /**
     * 网络加载网络图片
     */
    public void useNetWorkImage() {
        // The worker keeps the address it was started for, whatever a later setImageURL sets.
        final String imagePath = this.imagePath;
        // Each call starts a new thread and earlier ones keep running; their late results are
        // filtered by the address check in handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sent before the URL is parsed, so a malformed address still produces
                    // onStart, followed by onError through NETWORK_ERROR.
                    handler.sendEmptyMessage(GET_DATA_START);
                    //创建URL
                    URL url = new URL(imagePath);
                    //通过URL获取网络资源，获得的是HttpURLConnection，该类是URLConnection的子类
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    //获取返回码查看是否成功访问网络，200表示成功
                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 ends in SERVER_ERROR, with no image and no cache
                    // write.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //通过返回的reponse，获取字节输入流，得到的是服务端输出的返回数据
                        InputStream is = conn.getInputStream();
                        //对输入流进行自定义解析封装处理，获得需要的数据
                        //对于网络获取的字节数组，需要通过ByteArrayOutputStream。应为返回的数据不能一次获取完，需要使用内存输出流缓存起来。
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        //new byte[1024]设置缓冲区的大小，防止出现内存溢出
                        byte[] buffer = new byte[1024];
                        int temp = -1;
                        try {
                            // The whole body is held in memory before decoding; read returns -1
                            // only at end of stream.
                            while ((temp = is.read(buffer)) > -1) {
                                bos.write(buffer, 0, temp);
                            }
                            //刷新缓冲区
                            bos.flush();
                        } catch (IOException e) {
                            // A body cut short is a failed load, not an image to show and cache.
                            throw e;
                        }
                        //把数据传递出去，告诉主线程更新ui
                        Message msg = Message.obtain();
                        // The GIF test looks only at the address suffix and is case-sensitive, so
                        // an address ending in .GIF, or with a query after .gif, is decoded as a
                        // still Bitmap.
                        if (imagePath.endsWith(".gif")) {
                            msg.obj = new ByteArrayInputStream(bos.toByteArray()); // 如果是 Gif 图标
                        } else {
                            // The flag's value when the download finishes, not when it started,
                            // decides whether the image is cached.
                            if (isUseCache) {
                                //对这个流进行了读取操作，使之变成了空流，所以不能再次读取操作/
                                InputStream stream = new ByteArrayInputStream(bos.toByteArray());
                                // Two independent streams over the same bytes: getCompressBitmap
                                // reads the first to its end, and cacheFile reads and closes the
                                // second.
                                InputStream cache = new ByteArrayInputStream(bos.toByteArray());
                                //通过输入流得到Bitmap还是虚拟内存的加载方式
                                Bitmap b = getCompressBitmap(stream);
                                //对图片进行缓存 读取数据后会把输入流关闭，所以要重新拷贝一份输入流
                                cacheFile(imagePath, cache);
                                stream.close();
                                cache.close();
                                msg.obj = b;
                            } else {
                                // 网络流已读空，使用已缓存的字节数据
                                msg.obj = getCompressBitmap(new ByteArrayInputStream(bos.toByteArray()));
                            }
                        }

                        msg.what = GET_DATA_SUCCESS;
                        // The address travels in the data Bundle so handler can compare it with
                        // whatever imagePath holds when the message is processed.
                        msg.getData().putString("imagePath", imagePath);
                        handler.sendMessage(msg);
                        is.close();
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (Exception e) {
                    // Every exception in the worker, from a malformed URL to a failed connection
                    // or read, is reported as NETWORK_ERROR.
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        }.start();
    }


    /**
     * 使用网络缓存图片
     */
    public void useCacheImage() {

        // Runs on the caller's thread, so the file read and decode happen there. A file that does
        // not exist reports length 0 and sends the request to the network.
        File cacheFile = getCacheFile(imagePath);
        //获取不到缓存或者缓存文件的长度为0（文件为空）,就使用网络图片。否则获取到缓存就使用缓存文件
        if (cacheFile == null || cacheFile.length() <= 0) {
            //通过网络直接加载图片
            useNetWorkImage();
            Log.i("FTImageView", "使用网络图片");
            return;
        }
        try {
            //通过文件获得File输入流 返回的数据
            FileInputStream is = new FileInputStream(cacheFile);
            Message msg = Message.obtain();
            // Uses the same case-sensitive suffix test as the network path.
            if (imagePath.endsWith(".gif")) {
                // The open file stream is handed to the handler, which closes it once Movie has
                // decoded it.
                msg.obj = is; // 如果是 Gif 图标
            } else {
                // getCompressBitmap copies the file into memory and decodes from that copy, so the
                // file stream can be closed right afterwards.
                Bitmap b = getCompressBitmap(is);
                is.close();
                msg.obj = b;
            }
            //把数据传递出去，告诉主线程更新ui
            msg.what = GET_DATA_SUCCESS;
            // A cache hit sends SUCCESS with no START before it, so the listener gets onFinish
            // without onStart.
            msg.getData().putString("imagePath", imagePath);
            handler.sendMessage(msg);
            Log.i("FTImageView", "使用缓存图片");
        } catch (IOException e) {
            // A read failure here is only logged: no message is sent, so the listener hears
            // neither onFinish nor onError.
            e.printStackTrace();
        }
    }

/***********************h虚拟内存的加载方式**********************************/

    /**
     * 通过输入流得到Bitmap
     *
     * @param is 网络流
     * @return
     */
    public Bitmap getCompressBitmap(InputStream is) {
        // The caller's stream is read to its end but not closed here; closing it stays with the
        // caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int temp = -1;

        try {
            while ((temp = is.read(buffer)) > -1) {
                bos.write(buffer, 0, temp);
            }
            bos.flush();
        } catch (IOException e) {
            // A read error is logged, and decoding continues with whatever bytes arrived; the
            // result may then be null.
            e.printStackTrace();
        }
        //这里返回的Bitmap是虚拟内存的加载方式，需要通过两次的读取输入流，因为输入流只能读取一次，读取后会空，不能再次操作输入流
        //创建一个输入流
        InputStream stream = new ByteArrayInputStream(bos.toByteArray());
        InputStream stream2 = new ByteArrayInputStream(bos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns
        // no Bitmap; getInSampleSize reads those two fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        //根据控件的大小和图片的大小计算出缩放比例
        options.inSampleSize = getInSampleSize(options);
        //再次解码图片
        options.inJustDecodeBounds = false;

        // BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 3 decodes at
        // half size. It returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeStream(stream2, null, options);


    }


    /**
     * 根据ImageView的大小得到缩放比例
     *
     * @param options
     * @return
     */
    public int getInSampleSize(BitmapFactory.Options options) {
        // Before layout, the target size falls back to layout params or the screen size, so the
        // image is then reduced to roughly screen size at most.
        int width = realImageViewWith(); //控件的真实宽度
        int height = realImageViewHeight();//控件的真实高度
        int imageWidth = options.outWidth;
        Log.i("网络图片实际的宽度", String.valueOf(imageWidth));
        int imageHeight = options.outHeight;
        Log.i("网络图片实际的高度", String.valueOf(imageHeight));
        int inSampleSize = 1;
        // Sampling is applied only when the image exceeds the target on either side; otherwise the
        // image decodes at full size.
        if (imageWidth > width || imageHeight > height) {
            // Both operands are int, so each ratio is an integer quotient. A 1000x800 image for a
            // 300x300 target gives 1000/300 = 3 and 800/300 = 2, and the larger value, 3, is used.
            int widthRatio = Math.round(imageWidth / width);
            int heightRatio = Math.round(imageHeight / height);
            inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        }
        Log.i("压缩比率", String.valueOf(inSampleSize));
        return inSampleSize;
    }

    /**
     * 获取当前ImageView控件的真实宽度
     *
     * @return
     */
    public int realImageViewWith() {
        //获取屏幕的大小  宽 高
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = this.getLayoutParams();
        int width = this.getWidth();//获取view的宽度
        // The fallbacks run in order: the laid-out width, then the layout parameter, then the
        // screen width. MATCH_PARENT and WRAP_CONTENT are negative, so they fail the <= 0 test and
        // fall through, as does a view with no layout params yet (no parent).
        if (width <= 0 && params != null)
            width = params.width;//获取代码中设置的宽度
        if (width <= 0)
            width = metrics.widthPixels;//宽度如果是充满屏幕
        // getMaxWidth is reached only if the screen width is not positive. On API levels below 16
        // the value then stays at zero or below.
        if (width <= 0)
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                width = this.getMaxWidth();

        Log.i("ImageView实际的宽度", String.valueOf(width));
        return width;
    }

    /**
     * 获取当前ImageView控件的真实高度
     *
     * @return
     */
    public int realImageViewHeight() {
        // Same fallback order as realImageViewWith for the vertical axis: laid-out height, then a
        // positive layout-param height, then screen height, then getMaxHeight.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = this.getLayoutParams();
        int height = this.getHeight();
        if (height <= 0 && params != null)
            height = params.height;
        if (height <= 0)
            height = metrics.heightPixels;
        if (height <= 0)
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                height = this.getMaxHeight();

        Log.i("ImageView实际的高度", String.valueOf(height));
        return height;
    }


    /**
     * 在主线程处理图片加载事件
     */
    private Handler handler = new Handler() {
        // The Handler is created in a field initializer with no explicit Looper, so it runs on the
        // Looper of the thread that built the view; the view updates here rely on that being the
        // UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_START:
                    /**
                     * GET_DATA_START 请求数据开始事件
                     */
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onStart();
                    }
                    break;
                case GET_DATA_SUCCESS:
                    /**
                     * GET_DATA_SUCCESS 请求数据结束事件
                     */
                    // A load started for an address that a later setImageURL replaced is not
                    // shown; its stream is still closed.
                    boolean current = TextUtils.equals(imagePath, msg.getData().getString("imagePath"));
                    // An InputStream result means GIF bytes from either path. Anything else is
                    // treated as a Bitmap, which may be null if decoding failed.
                    if (msg.obj instanceof InputStream) {
                        /**
                         * 是否是GIF图片
                         */
                        if (current) {
                            // Clearing first means a GIF that fails to decode leaves no movie left
                            // over from the previous image.
                            mMovie = null;
                            setMovieResource((InputStream) msg.obj);
                        }
                        // Closed whether or not the result is current, so a stale GIF response
                        // does not keep its stream open.
                        try {
                            ((InputStream) msg.obj).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (current) {
                        /**
                         * 正常Bitmap
                         */
                        mMovie = null;
                        // The movie was dropped just before this, so onDraw stops running the
                        // previous GIF's frame loop.
                        setImageBitmap((Bitmap) msg.obj);
                    }
                    // Called once per SUCCESS message, including stale ones.
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onFinish();
                    }

                    break;
                case NETWORK_ERROR:
                    /**
                     * NETWORK_ERROR 网络连接失败
                     */
                    Log.i(TAG, "网络连接失败");
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onError();
                    }
                    break;
                case SERVER_ERROR:
                    /**
                     * SERVER_ERROR 服务器发生错误
                     */
                    Log.i(TAG, "服务器发生错误");
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onError();
                    }
                    break;
            }
        }
    };


    /**
     * GIF设置
     */
    private static final int DEFAULT_MOVIE_DURATION = 2000;

    /**
     * Position within the current loop in milliseconds; it is recomputed on each frame and passed
     * to Movie.setTime.
     */
    private int mCurrentAnimationTime = 0;

    /**
     * Source is an InputStream.
     */

    private Movie mMovie;

    /**
     * Top-left offset, in view pixels, that centres the scaled movie; onLayout derives it from the
     * measured movie size.
     */
    private float mLeft;
    private float mTop;
    /**
     * Shrink factor set by onMeasure to fit the measure specs; it is never above 1.
     */
    private float mScale = 1.0f;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;
    /**
     * Gates invalidateView: while the view, its window or the screen is not visible, no further
     * frames are scheduled.
     */
    private boolean mVisible = true;

    /**
     * Uptime of the first drawn frame, with zero meaning not started. It is set once and not reset
     * when a new movie is loaded, so a later GIF begins at the elapsed time modulo its own
     * duration.
     */
    private long mMovieStart;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With a 300-pixel-wide view and a 200-pixel-wide scaled movie, mLeft is 50.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw picks the frame for the current time, draws it and schedules the next draw, so
        // the movie runs as a continuous redraw loop while mVisible holds.
        if (mMovie != null) {
            updateAnimationTime();
            drawMovieFrame(canvas);
            invalidateView();

        }
    }

    /**
     * Called once from the constructor, so the layer type is in place before any bitmap or movie
     * frame is drawn.
     */
    @SuppressLint("NewApi")
    public void setViewAttributes() {
        // 使用软件LAYER_TYPE_SOFTWARE 禁用硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressLint("WrongConstant")
    private void drawMovieFrame(Canvas canvas) {
        if (mMovie != null) {
            //设置显示哪一帧
            mMovie.setTime(mCurrentAnimationTime);
            canvas.save();
            canvas.scale(mScale, mScale);
            // The position is divided by mScale because the canvas is scaled: mLeft 50 at scale
            // 0.5 is drawn at 100 scaled units, which is 50 on screen.
            mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
            canvas.restore();
        }
    }

    private void updateAnimationTime() {
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                // first time
                mMovieStart = now;
            }
            int dur = mMovie.duration();
            // A movie reporting zero duration gets a fixed 2000 ms loop, so the modulo below never
            // divides by zero.
            if (dur == 0) {
                dur = DEFAULT_MOVIE_DURATION;
            }
            // Wraps elapsed time into the loop: 3700 ms elapsed with a 1500 ms movie gives frame
            // time 700.
            mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        if (mVisible) {
            // postInvalidateOnAnimation, available from API 16, times the redraw to the next
            // display frame; older versions invalidate at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops frame scheduling. Turning it back on requests a draw, which
        // restarts the loop.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The three visibility callbacks each overwrite mVisible, so whichever ran last decides.
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    /**
     * Decodes a raw resource and requests a new measure. Unlike the stream overload, it leaves the
     * view's scale untouched.
     */
    public void setMovieResource(int movieResId) {
        this.mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
        requestLayout();
    }

    public void setMovieResource(InputStream is) {
        this.mMovie = Movie.decodeStream(is);
        // Requested before the null check, so a failed decode still remeasures; onMeasure then
        // falls back to the suggested minimum size.
        requestLayout();
        // Bytes that are no GIF decode to no movie: the view then shows nothing.
        if (mMovie == null) return;

        int view_width = mMovie.width();   // 获取图片的宽
        int view_height = mMovie.height(); // 获取图片的高
        int form_width = mMovie.width();
        int form_height = mMovie.height();

        // Both sizes come from the same movie, so xzoom and yzoom are each exactly 1.0 and the
        // view's scale is set to 1. A movie with a zero side skips this step.
        if (view_width > 0 && view_height > 0) {
            float xzoom = (float) form_width / (float) view_width;
            float yzoom = (float) form_height / (float) view_height;
            // 保持原比例缩放
            if ((xzoom >= 1.0f) && (yzoom >= 1.0f)) {
                if (xzoom <= yzoom) {
                    this.setScaleX(xzoom);
                    this.setScaleY(xzoom);
                } else {
                    this.setScaleX(yzoom);
                    this.setScaleY(yzoom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = 0, measureHeight = 0;
        float scaleX = 1f, scaleY = 1f;
        if (mMovie != null) {
            measureWidth = mMovie.width();
            measureHeight = mMovie.height();
            // 图片宽度 和 当前views宽度相比较， 获取缩放比例
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (measureWidth > maximumWidth) {
                    scaleX = (float) measureWidth / (float) maximumWidth;
                } else {
                    scaleX = 1.0f;
                }
            }
            // 图片高度 和 当前views高度相比较， 获取缩放比例
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (measureHeight > maximumHeight) {
                    scaleY = (float) measureHeight / (float) maximumHeight;
                } else {
                    scaleY = 1.0f;
                }
            }
            // 按照缩放的比例进行缩放
            mScale = 1.0f / Math.max(scaleX, scaleY);
            mMeasuredMovieWidth = (int) (measureWidth * mScale);
            mMeasuredMovieHeight = (int) (measureHeight * mScale);
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            // With no movie, the view measures to its suggested minimum, replacing the size
            // super.onMeasure computed for any bitmap.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }


    /**
     * 图片缓存文件相关处理 =======================================================  start
     */


    public File getCacheFile(String urlPath) {
        // The returned file may not exist yet; callers test its length.
        return new File(CACHEDIRPATH, getCacheFileNameFromPath(urlPath));
    }

    /**
     * 获取文件名
     */
    public static String getCacheFileNameFromPath(String url) {

        StringBuilder fileName = new StringBuilder();
        String[] parts = url.split("\\/");
        for (String part : parts) {
            fileName.append(part);
        }
        String name = fileName.toString().replace(":", "");
        Log.i("getURLPathFileName", "文件名：" + name);
        return name;
    }


    /**
     * 图片缓存
     */
    public static String cacheFile(String url, InputStream is) {
        // Trims the directory first, then writes or overwrites the file for this address. Returns
        // its absolute path, or null after an IOException.
        try {
            File dir = new File(CACHEDIRPATH);

            if (!dir.exists()) {

                // mkdir creates only the last path level; its parent here is the app cache
                // directory.
                dir.mkdir();
            }

            Log.i(TAG, "cache dir：" + dir.getAbsolutePath());
            Log.i(TAG, "cache dir 文件数：" + dir.list().length);

            //清除缓存
            clearADCache(dir);

            // Uses the same name mapping as getCacheFile, so reads and writes for one address meet
            // at one file.
            File file = new File(dir, getCacheFileNameFromPath(url));

            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // Both the output and the given stream are closed, so the caller must not reuse the
            // input afterwards.
            fos.close();
            if (is != null) {
                is.close();
            }

            Log.i(TAG, "缓存成功");

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "缓存失败");
        }

        return null;
    }


    /**
     * 删除最后访问时间最早的几个文件
     */
    public static void clearADCache(File cacheDir) {

        if (cacheDir.isDirectory()) {
            if (cacheDir.exists()) {
                // Trimming starts once the directory holds maxFileSize (ten) entries, counted
                // before the new file is written.
                if (cacheDir.list().length > (maxFileSize - 1)) {
                    File[] files = orderByDate(cacheDir.getAbsolutePath());
                    // files is sorted oldest first, so this deletes the earliest-modified entries
                    // and keeps afterClearListSize - 1. With 10 files it deletes 6 and keeps 4,
                    // and the write that follows brings the count to 5.
                    for (int i = 0; i < files.length - afterClearListSize + 1; i++) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * 通过文件使用时间排序
     *
     * @param direPath
     * @return
     */
    public static File[] orderByDate(String direPath) {
        File file = new File(direPath);
        File[] fs = file.listFiles();

        // Sorts ascending by lastModified, so index 0 is the least recently written entry. Writing
        // a cached file updates its time; reading it does not.
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File pFile1, File pFile2) {
                // Returns the sign of the difference rather than casting the long difference to
                // int, which could flip the sign for large gaps.
                long diff = pFile1.lastModified() - pFile2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });

        for (int i = 0; i < fs.length; i++) {
            Log.i(TAG, fs[i].getName() + " || " + new Date(fs[i].lastModified()));
        }

        return fs;
    }


    /**
     * 图片缓存文件相关处理 =======================================================  end
     */


}
