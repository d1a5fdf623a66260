/*
 * Runs one download on its own thread: it opens the URL and, on status 200, streams the body into
 * the cache file through CacheFileUtil.cacheFile, then reports the outcome to the callback once.
 * The code, body and message are set on every path before that single callback at the end. So a
 * failure to connect, a non-200 status and a failed write all reach the caller the same way.
 */
package com.ftcomm.www.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Downloads url to dirPath/fileName, then calls back with 200 and the saved path, or with the HTTP
 * status or -101 and a body that says what failed.
 */
public class FtHttpDownloadThread extends Thread {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final IFtHttpCallBack callBack;

    public FtHttpDownloadThread(String url, String dirPath, String fileName, IFtHttpCallBack callBack) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // Built only to describe the download to the callback; the transfer itself goes through
        // the HttpURLConnection below.
        FtRequest request = new FtRequest("GET", url, new LinkedHashMap<String, String>(), null);
        int code;
        String body;
        String message;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10 * 1000);
                code = connection.getResponseCode();
                if (code == 200 && CacheFileUtil.cacheFile(dirPath, fileName, connection.getInputStream())) {
                    body = "";
                    message = CacheFileUtil.getCacheFile(dirPath, fileName).getAbsolutePath();
                } else {
                    // A 200 whose write failed is reported as -101, so a caller that sees 200 can
                    // rely on the file having been saved.
                    if (code == 200) {
                        code = FtRetrofit.CODE_REQUEST_FAILED;
                    }
                    body = "download failed: " + code + " " + connection.getResponseMessage();
                    message = body;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            code = FtRetrofit.CODE_REQUEST_FAILED;
            body = "download failed: " + e;
            message = body;
        }
        if (callBack != null) {
            callBack.onResponse(code, request, new FtResponse(code, body, null), message);
        }
    }
}
