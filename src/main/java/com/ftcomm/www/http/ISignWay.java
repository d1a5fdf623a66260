package com.ftcomm.www.http;

import org.json.JSONObject;

/**
 * Signs a request: FtRetrofit sends getSign(params) in the header named getSignName().
 */
public interface ISignWay {

    String getSignName();

    /**
     * Receives the final params (common ones, removals, arguments), on a pool thread.
     */
    String getSign(JSONObject params);
}
