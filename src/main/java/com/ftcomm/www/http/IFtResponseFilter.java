package com.ftcomm.www.http;

/**
 * Runs on each response before it is handed on; it may change the body (setBody) and returns the
 * response to pass on.
 */
public interface IFtResponseFilter {

    /**
     * Called in the order added. The returned response replaces the old one for everything after
     * it.
     */
    FtResponse doFilter(FtRequest request, FtResponse response);
}
