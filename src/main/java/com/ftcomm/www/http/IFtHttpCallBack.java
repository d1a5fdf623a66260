package com.ftcomm.www.http;

/**
 * Receives the result of a request: code 200 on success, else the HTTP status, or -101 when the
 * request could not reach its server. For a download the message is the saved file's path.
 */
public interface IFtHttpCallBack {

    /**
     * Called on the thread that ran the request, a pool thread or the download thread, never on
     * the main thread.
     */
    void onResponse(int code, FtRequest request, FtResponse response, String message);
}
