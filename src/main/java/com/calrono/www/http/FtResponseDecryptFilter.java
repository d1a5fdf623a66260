package com.calrono.www.http;

import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.IFtResponseFilter;

/**
 * Response filter of /order and /order/bid, where a body would be decrypted. No key is set
 * (ApplicationContext.AES_KEY stays null), so no body is decoded: every response is handed on as
 * it came.
 */
public class FtResponseDecryptFilter implements IFtResponseFilter {

    /**
     * Returns the same object it was given and never reads the request.
     */
    @Override
    public FtResponse doFilter(FtRequest request, FtResponse response) {
        return response;
    }
}
