package com.ftcomm.www.http;

import java.util.Map;

/**
 * A group of common params; FtRetrofit reads getParams() on every request.
 */
public interface IFtHttpCommParams {

    /**
     * Called on a pool thread for every request that FtRetrofit sends.
     */
    Map<String, Object> getParams();
}
