package com.calrono.www.http;

import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.IFtResponseFilter;

/**
 * Place of the response decryption of /order and /order/bid. The tree holds no key
 * (ApplicationContext.AES_KEY is never set, the RSA key is a placeholder), so no body is decoded:
 * every response is handed on as it came.
 */
public class FtResponseDecryptFilter implements IFtResponseFilter {

    @Override
    public FtResponse doFilter(FtRequest request, FtResponse response) {
        return response;
    }
}
