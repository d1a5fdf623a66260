/*
 * Displays an image fetched from an HTTP address: setImageURL stores the address and either reads
 * a copy kept in the app's cache folder or starts a worker thread that downloads it. Both paths
 * decode through getCompressBitmap, which samples the image down to the view's size, and post the
 * result to handler, which shows it only if it still matches the latest address. When isUseCache
 * is set, downloads are also written to the cache folder, which is pruned to its newest few files
 * first. The static cache folder path is assigned in the constructor, so a view must exist before
 * the static cache methods run. onDraw can clip the image to rounded corners.
 */
package com.calrono.www.testmodule;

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

/**
 * 功能： 自定义的ImageView 拥有是否使用本地缓存加载图片的功能
 * 细节：HttpUrlConnextion + Handler + Bitmap
 */
public class FTImageView extends ImageView {
    private static final String TAG = "FTImageView";
    /**
     * Latest address passed to setImageURL; handler compares each finished load's address against
     * it.
     */
    private String imagePath;
    /**
     * Read when setImageURL chooses between cache and network, and read again by the worker after
     * a 200 response to decide whether to write the file, so set it before calling setImageURL.
     */
    public boolean isUseCache = false;
    public boolean rounded = false;
    /**
     * Copied from the view size in onLayout; both stay 0 until the first layout, so no corners are
     * clipped before then.
     */
    float width, height;

    /**
     * Null until the first view is constructed; cacheFile and getCacheFile build paths from it.
     */
    static String CACHEDIRPATH; /** 缓存文件路径*/

    private static int afterClearListSize = 5; /** 清除cache文件最后剩余文件数*/
    /**
     * Pruning starts once the folder holds maxFileSize files or more, that is at 10.
     */
    private static int maxFileSize = 10; /** 最大监测文件个数，监测到达上限则删除*/

    /***************************图片加载状态监听********************************/
    private ImageURLLoadListener imageURLLoadListener;
    /**
     * Message codes sent to handler; only GET_DATA_SUCCESS carries a bitmap in obj and an address
     * in its data bundle.
     */
    public static final int GET_DATA_START = 1;
    public static final int GET_DATA_SUCCESS = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int SERVER_ERROR = 4;
    /**
     * 使用Handler的机制处理UI操作
     */
    private Handler handler = new Handler(){
        // Built with no Looper argument, this handler belongs to the thread that constructed the
        // view, so setImageBitmap and every listener call run there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_START:
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onStart();
                    }
                    break;
                case GET_DATA_SUCCESS:
                    // May be null when BitmapFactory could not decode the bytes.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A load started for an address that a later setImageURL replaced is not shown.
                    if (TextUtils.equals(imagePath, msg.getData().getString("imagePath"))) {
                        FTImageView.this.setImageBitmap(bitmap);
                    }

                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onFinish();
                    }
                    break;
                // Error messages carry no address, so the listener hears errors from superseded
                // loads too.
                case NETWORK_ERROR:
                    Log.i(TAG, "网络连接失败");
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onError();
                    }
                    break;
                case SERVER_ERROR:
                    Log.i(TAG, "服务器发生错误");
                    if (imageURLLoadListener != null) {
                        imageURLLoadListener.onError();
                    }
                    break;
            }
        }
    };

    /**
     * 图片加载状态监听接口<br>
     * 图片加载状态监听接口
     */
    public interface ImageURLLoadListener {
        /**
         * 图片加载开始时执行
         */
        public void onStart();
        /**
         * 图片加载完成时执行
         */
        public void onFinish();
        /**
         * 图片加载错误时执行
         */
        public void onError();
    }

    /***************************生命周期********************************/
    public FTImageView(Context context) {
        this(context, null);
    }

    public FTImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FTImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cache folder path is static and shared by every instance. The other constructors
        // come through this one, so every view assigns it.
        CACHEDIRPATH = getContext().getCacheDir().getAbsolutePath() +"/ftaddemocache";

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 旧版本使用软件绘制，使clipPath裁剪生效
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 图片加载状态监听方法
     * @param imageURLLoadListener 图片加载监听器
     */
    public void setImageURLLoadListener(ImageURLLoadListener imageURLLoadListener) {
        this.imageURLLoadListener = imageURLLoadListener;
    }
    /**
     * 给ImageView设置网络加载图片<br>
     * 根据URL网络地址加载展示图片<br>
     * 根据设置的属性是否选择使用本地图片缓存<br>
     * 本地缓存地址/包名/cache/ftaddemocache/xxx
     * @param imagePath 图片URL网络地址
     */
    public void setImageURL(String imagePath) {
        // The address is stored before loading starts, so the handler's check always compares
        // results against the newest request.
        this.imagePath = imagePath;
        if (this.isUseCache) {
            useCacheImage();
        } else {
            useNetWorkImage();
        }
    }

    /**
     * 采用网络图片资源
     */
    public void useNetWorkImage() {
        // The network request runs off the calling thread. All results are posted back through
        // handler, so the bitmap and the listener calls are handled on the handler's thread.
        // The worker keeps the address it was started for, whatever a later setImageURL sets.
        final String imagePath = this.imagePath;
        new Thread(){
            @Override
            public void run() {
                try {
                    // onStart is only signalled on this network path; a cache hit goes straight to
                    // GET_DATA_SUCCESS.
                    handler.sendEmptyMessage(GET_DATA_START); //获取资源文件开始
                    URL url = new URL(imagePath);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(10000);
                    int responseCode = con.getResponseCode();
                    // Any status other than 200 is reported as SERVER_ERROR without reading the
                    // body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = con.getInputStream();
                        Bitmap bitmap = null;
                        //将缓存数据保存为文件 → 显示bitmap
                        if (FTImageView.this.isUseCache) {

                            // The whole body is held in memory so the same bytes can be decoded
                            // and written to the cache.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            try {
                                /* 拷贝InputStream */
                                int len = -1;
                                byte[] buffer = new byte[1024];// 缓冲区(分段读取)
                                while ((len = inputStream.read(buffer)) > -1) {
                                    baos.write(buffer, 0, len);
                                }
                                baos.flush();
                            } catch (IOException e) {
                                // A body cut short is a failed load, not an image to show and cache.
                                throw e;
                            }
                            // Each stream keeps its own read position; decoding consumes
                            // inputStream1, so the cache write needs a fresh copy.
                            ByteArrayInputStream inputStream1 = new ByteArrayInputStream(baos.toByteArray());
                            ByteArrayInputStream inputStream2 = new ByteArrayInputStream(baos.toByteArray());
                            bitmap  = getCompressBitmap(inputStream1);
                            // Caching runs after decoding; if it fails it is only logged and the
                            // bitmap is still posted.
                            cacheFile(imagePath, inputStream2);
                        } else {
                            //直接显示
                            bitmap  = getCompressBitmap(inputStream);
                        }
                        Message message = Message.obtain();
                        message.obj = bitmap;
                        message.what =GET_DATA_SUCCESS;
                        // The address this worker started with travels with the bitmap, so the
                        // handler can drop a stale result.
                        message.getData().putString("imagePath", imagePath);
                        handler.sendMessage(message);
                        inputStream.close();
                    } else {
                        FTImageView.this.handler.sendEmptyMessage(SERVER_ERROR); //服务器异常
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception lands here, including a bad address, a failed connection and
                    // a read error rethrown above.
                    FTImageView.this.handler.sendEmptyMessage(NETWORK_ERROR); //网络异常
                }
            }
        }.start();
    }

    /**
     * 采用缓存图片资源 检查是否存在
     */
    public void useCacheImage() {
        // getCacheFile never returns null; a missing file has length 0, so missing and empty files
        // both fall through to the network.
        File cacheFile = getCacheFile(imagePath);
        if (cacheFile != null && cacheFile.length() > 0) {
            /** 使用本地缓存图片*/
            try {
               // The cache file is read and decoded on the calling thread; only the display is
               // deferred through handler.
               FileInputStream fileInputStream = new FileInputStream(cacheFile);
               Bitmap bitmap  = getCompressBitmap(fileInputStream);
               fileInputStream.close();
                Message message = Message.obtain();
                message.obj = bitmap;
                message.what =GET_DATA_SUCCESS;
                message.getData().putString("imagePath", imagePath);
                handler.sendMessage(message);
                Log.i(TAG, "使用缓存图片");
            } catch (IOException e) {
                // A read failure is only logged: no listener call is made and nothing is shown.
                e.printStackTrace();
            }
        } else {
            /** 使用网络图片*/
            useNetWorkImage();
            Log.i(TAG, "使用网络图片");
        }
    }


    /**
     * 将InputStream根据View参数进行Bitmap压缩
     * @param inputStream 图片资料流
     */
    public Bitmap getCompressBitmap(InputStream inputStream) throws IOException {
        // The stream is copied into memory because BitmapFactory reads it twice, once for bounds
        // and once for pixels, and each read consumes its stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            /* 拷贝InputStream */
            int len = -1;
            byte[] buffer = new byte[1024];// 缓冲区(分段读取)
            while ((len = inputStream.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } catch (IOException e) {
            // A stream cut short is not decoded as if it were the whole image.
            throw e;
        }
        ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(baos.toByteArray());
        ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(baos.toByteArray());
        //设置采样大小之前bitmap的赋值
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first pass returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(byteArrayInputStream1, null, options);
        options.inSampleSize = getInSampleSize(options);
        options.inJustDecodeBounds = false;
        // Returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeStream(byteArrayInputStream2, null, options);
    }

    /**
     * 用于计算IamgeView应用时图片采样大小<br>
     * 用于计算采样比例，inSampleSize选项用于计算采样大小<br>
     * 对于inSapleSize大小的计算主要与他ImageView展示图片View大小有关系<br>
     * @param options BitmapFactory内部Option对象（BitmapFactory.Options内部类）
     * @return inSampleSize Bitmap采样比率
     */
    public int getInSampleSize(BitmapFactory.Options options) {
        // Both sizes come from the fallback chains below, so they are positive whenever the view,
        // its layout params or the screen report a positive size.
        int imageViewRealWidth = this.realImageViewWith();
        int imageViewRealHeight = this.realImageViewHeight();

        int inSampleSize = 1;
        int imageWidth = options.outWidth;//网络图片实际宽度
        Log.i("网络图片实际的宽度", String.valueOf(imageWidth));
        int imageHeight = options.outHeight;//网络图片实际的高度
        Log.i("网络图片实际的高度", String.valueOf(imageHeight));
        // Sampling only happens when the image is larger than the view on at least one side;
        // otherwise inSampleSize stays 1.
        if (imageWidth > imageViewRealWidth || imageHeight > imageViewRealHeight) {
            //求实际宽度与View之间长宽缩放比值
            int widthBeilv = Math.round(imageWidth
                    / imageViewRealWidth);
            int heightBeilv = Math.round(imageHeight
                    / imageViewRealHeight);
            //选择长宽缩放比大的缩放比inSampleSize赋值
            inSampleSize = widthBeilv > heightBeilv ? widthBeilv : heightBeilv;
        }
        Log.i("压缩比率", String.valueOf(inSampleSize));
        return inSampleSize;
    }

    /**
     * 获取ImageView实际宽度像素<br>
     */
    public int realImageViewWith() {
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = getLayoutParams();
        int res = this.getWidth();
        // Fallback order is the measured width, then the layout width, then the screen width.
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the screen width,
        // and so does a view that has not been laid out yet or has no layout params (no parent).
        if (res <= 0 && lp != null) {
            res = lp.width;
        }
        if (res <= 0) {
            res = dm.widthPixels;
        }
        // Reached only if the screen width is also reported as 0 or less.
        if (res <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            res = this.getMaxWidth();
        }
        Log.i("ImageView实际的宽度", String.valueOf(res));
        return res;
    }
    /**
     * 获取ImageView实际高度像素<br>
     */
    public int realImageViewHeight() {
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Same fallback order as realImageViewWith: measured height, layout height, screen height,
        // then max height.
        int res = this.getHeight();
        if (res <= 0 && lp != null) {
            res = lp.height;
        }
        if (res <= 0) {
            res = dm.heightPixels;
        }
        if (res <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            res = this.getMaxHeight();
        }
        Log.i("ImageView实际的高度", String.valueOf(res));
        return res;
    }

    /***************************圆角********************************/
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Kept for onDraw, which builds the clip path from these sizes.
        width = this.getWidth();
        height = this.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 创建Path用于裁剪圆角
         */
        if (rounded && width > 15 && height > 15) {
            /** 四个圆角的半径*/
            float rTop = 15;
            float rBottom = 15;
            float rLeft = 15;
            float rRight = 15;

            // The path runs clockwise from the top edge; each corner is a quadratic curve whose
            // control point is the corner itself, inset 15 pixels along both edges.
            Path path = new Path();
            path.moveTo(rTop, 0);
            path.lineTo(width - rTop, 0);
            path.quadTo(width, 0, width, rTop);

            path.lineTo(width, height - rRight);
            path.quadTo(width, height, width - rRight, height);

            path.lineTo(rBottom, height);
            path.quadTo(0, height, 0, height - rBottom);

            path.lineTo(0, rLeft);
            path.quadTo(0, 0, rLeft, 0);

            canvas.clipPath(path);
        }


        // The clip must be applied before super.onDraw so the image is drawn inside the rounded
        // path.
        super.onDraw(canvas);
    }



    /***************************缓存处理********************************/

    /**
     * 根据图片网络地址获取本地缓存File文件<br>
     * @return image cache file
     */
    public File getCacheFile(String imagePath) {
        // Lives in the shared cache folder and is named only from the address, so two views
        // loading the same address share one file.
        return new File(FTImageView.CACHEDIRPATH, getCacheFileNameFromPath(imagePath));
    }

    /**
     * 根据图片网络地址获取本地缓存路径下缓存File文件名<br>
     *
     * @param path 图片URL网络地址
     * @return 图片本地缓存文件名
     */
    public static String getCacheFileNameFromPath(String path) {
        StringBuilder builder = new StringBuilder();
        // Removes slashes and then colons, so "a:b/c/d.png" splits into "a:b", "c", "d.png" and
        // becomes "abcd.png".
        String[] split = path.split("\\/");
        for (String substr :split) {
            builder.append(substr);
        }
        String fileName = builder.toString().replace(":", "");
        Log.i("getURLPathFileName", "文件名：" + fileName);
        return fileName;
    }

    /**
     * 缓存InputStream源文件<br>
     * 建立文件to/包名/cache/ftaddemocache/xxx，将数据写入
     * @param inputStream 图片逐行写入流数据
     * @return the String of cache file path
     */
    public static String cacheFile(String imagePath,InputStream inputStream) {
        try {
            File cacheDir = new File(CACHEDIRPATH);
            if(!cacheDir.exists()){
                // mkdir creates only the last folder level; its parent is the app cache folder
                // from getCacheDir.
                cacheDir.mkdir();
            }
            Log.i(TAG, "cache dir：" + cacheDir.getAbsolutePath());
            Log.i(TAG, "cache dir 文件数：" + cacheDir.list().length);
            //检查文件是否满
            clearADCache(cacheDir);
            File outFile = new File(cacheDir, getCacheFileNameFromPath(imagePath));
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies until read returns -1; on an IOException the partly written file stays and
            // null is returned.
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.close();
            if (inputStream != null) {
                inputStream.close();
            }
            Log.i(TAG, "缓存成功");
            // The return value is the absolute path of the written file; the caller here ignores
            // it.
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "缓存失败");
        }
        return null;
    }

    /**
     * 监测缓存文件夹是否已经超出最大允许文件个数<br>
     * 超过最大文件量时：缓存文件不能超过maxFileSize个<br>
     * 超出删除: 删除cache文件夹原文件最大到最早 → afterClear至maxFileSize部分<br>
     */
    public static void clearADCache(File cacheDirFile) {
        if (cacheDirFile.isDirectory() && cacheDirFile.exists()) {
            // With 10 files, files.length - 5 + 1 = 6 are deleted, leaving 4; the new file written
            // by cacheFile then brings the folder back to 5.
            if (cacheDirFile.list().length > maxFileSize - 1) {//如果ad cache文件夹已存在文件且个数大于上限，则清除之
                File[] files = orderByDate(cacheDirFile.getAbsolutePath());
                // orderByDate sorts oldest first, so the oldest files are deleted.
                for (int i = 0 ; i < (files.length - afterClearListSize + 1) ; i++) {
                    files[i].delete();
                }
            }
        }
    }

    public static File[] orderByDate(String dirPath) {
        File f = new File(dirPath);
        File[] files = f.listFiles(); // 按修改时间升序排列
        // Sorts in ascending modification time, oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Comparing by the sign of the long difference avoids the overflow that casting
                // the difference to int could cause.
                long diff = file1.lastModified() - file2.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            public boolean equals(Object obj) {
                return true;
            }
        });
        // Logs each file name with its modification time, in sorted order.
        for (int i = 0; i < files.length; i++) {
            Log.i(TAG, files[i].getName() + " || " + new Date(files[i].lastModified()));
        }
        return files;
    }
}
