/*
 * Turns calls of annotated interface methods into HTTP requests sent with HttpURLConnection. The
 * headers, common params, filters, handler and sign set through the chained setters are read at
 * call time on a pool thread, so every service made from this instance shares them. Only the base
 * URL is captured at the moment the proxy method is invoked. A call builds JSON params from the
 * common params, the @RemoveParams list and the @HttpKeyName arguments, in that order. It then
 * signs and sends them and delivers the response to its receivers in a fixed order.
 */
package com.ftcomm.www.http;

import android.app.Activity;
import android.os.Handler;

import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.HttpTransData;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection to one server. creatService gives a proxy of a service interface: each call of one
 * of its methods sends one request on FtThreadPoolUtils and hands the FtResponse to the response
 * filters, the aspect, the @HttpCallback argument and the response handler (what = @HttpHandleTag).
 */
public class FtRetrofit {

    /** The code of a request that could not reach its server. */
    public static final int CODE_REQUEST_FAILED = -101;

    /**
     * Volatile because setBaseUrl may run on one thread while proxies read the URL on others at
     * each invocation.
     */
    private volatile String baseUrl;
    private int connectTimeoutMills = 10 * 1000;
    private boolean md5;
    private String md5Key;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Runs parallel to commParams: entry i is the key for group i, or null to merge that group
     * into the top level.
     */
    private final List<String> commParamsKeys = new ArrayList<>();
    private final List<IFtHttpCommParams> commParams = new ArrayList<>();
    private final List<IFtResponseFilter> responseFilters = new ArrayList<>();
    private Handler mResponseHandler;
    private IFtHttpCallBack mAspectResponse;
    private ISignWay headerSign;

    private FtRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static FtRetrofit getConnection(String baseUrl) {
        return new FtRetrofit(baseUrl);
    }

    public FtRetrofit setConnectTimeoutMills(int connectTimeoutMills) {
        this.connectTimeoutMills = connectTimeoutMills;
        return this;
    }

    /** Kept, not applied: no caller turns the MD5 signature on. */
    public FtRetrofit setMD5(boolean md5) {
        this.md5 = md5;
        return this;
    }

    public FtRetrofit setMd5Key(String md5Key) {
        this.md5Key = md5Key;
        return this;
    }

    public FtRetrofit addHttpHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The params are sent nested under key. */
    public FtRetrofit addCommonparams(String key, IFtHttpCommParams params) {
        commParamsKeys.add(key);
        commParams.add(params);
        return this;
    }

    /** The params are merged into the top level. */
    public FtRetrofit addCommonparams(IFtHttpCommParams params) {
        return addCommonparams(null, params);
    }

    public FtRetrofit addResponseFilter(IFtResponseFilter filter) {
        responseFilters.add(filter);
        return this;
    }

    public FtRetrofit setmResponseHandler(Handler handler) {
        this.mResponseHandler = handler;
        return this;
    }

    public FtRetrofit setmAspectResponse(IFtHttpCallBack aspectResponse) {
        this.mAspectResponse = aspectResponse;
        return this;
    }

    public FtRetrofit setHeaderSign(ISignWay signWay) {
        this.headerSign = signWay;
        return this;
    }

    /** Later requests of the services already made go to the new URL. */
    public FtRetrofit setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getHttpUrl() {
        return baseUrl;
    }

    /**
     * Delegates to the one-argument form; flag, name and activity have no effect here.
     */
    public <T> T creatService(Class<T> service, boolean flag, String name, Activity activity) {
        return creatService(service);
    }

    @SuppressWarnings("unchecked")
    public <T> T creatService(final Class<T> service) {
        // Every non-Object method returns null at once, and a primitive return type would make the
        // proxy throw on unboxing, so results come only through the callbacks and the handler.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) {
                        // equals, hashCode and toString are answered here so they never start a
                        // request; toString shows the interface name and the base URL.
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return service.getName() + "@" + baseUrl;
                            }
                        }
                        // The URL is read on the calling thread, so a setBaseUrl after the call
                        // does not change a request that is already queued.
                        final String url = baseUrl;
                        FtThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Proxy passes null args for a method with no parameters; that is
                                // replaced by an empty array.
                                call(url, method, args == null ? new Object[0] : args);
                            }
                        });
                        return null;
                    }
                });
    }

    private void call(String url, Method method, Object[] args) {
        IFtHttpCallBack callback = null;
        Integer handleTag = null;
        String ext = null;
        FtRequest request = null;
        FtResponse response;
        String message;
        try {
            Map<String, Object> keyArgs = new LinkedHashMap<>();
            Annotation[][] annotations = method.getParameterAnnotations();
            // Annotations are matched by parameter index, and an argument with none of the four
            // annotations is ignored. A later @HttpKeyName with the same key replaces the earlier
            // value.
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof HttpKeyName) {
                        keyArgs.put(((HttpKeyName) annotation).value(), args[i]);
                    } else if (annotation instanceof HttpCallback) {
                        callback = (IFtHttpCallBack) args[i];
                    } else if (annotation instanceof HttpHandleTag) {
                        // Unboxed through Number, so any numeric argument type works; a null
                        // argument throws here and the call ends in the -101 path.
                        handleTag = ((Number) args[i]).intValue();
                    } else if (annotation instanceof HttpTransData) {
                        ext = args[i] == null ? null : args[i].toString();
                    }
                }
            }
            // Order matters: common params go in first, @RemoveParams then deletes keys from them,
            // and method arguments are added last. So an argument always wins over a common param
            // with the same key and is never removed.
            JSONObject params = new JSONObject();
            for (int i = 0; i < commParams.size(); i++) {
                Map<String, Object> group = commParams.get(i).getParams();
                if (commParamsKeys.get(i) != null) {
                    // For example, key "device" with group {os=android} gives
                    // {"device":{"os":"android"}}, while a null key with the same group gives
                    // {"os":"android"}.
                    params.put(commParamsKeys.get(i), new JSONObject(group));
                } else {
                    for (Map.Entry<String, Object> entry : group.entrySet()) {
                        params.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                    }
                }
            }
            RemoveParams removeParams = method.getAnnotation(RemoveParams.class);
            if (removeParams != null) {
                for (String name : removeParams.value()) {
                    params.remove(name);
                }
            }
            for (Map.Entry<String, Object> entry : keyArgs.entrySet()) {
                params.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }

            Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
            if (headerSign != null) {
                // The sign is computed over the final params, after removals and arguments, and is
                // put into a per-request copy of the headers so the shared map stays unchanged.
                requestHeaders.put(headerSign.getSignName(), headerSign.getSign(params));
            }
            HttpGet get = method.getAnnotation(HttpGet.class);
            HttpPost post = method.getAnnotation(HttpPost.class);
            // @HttpGet takes precedence when both annotations are present; with neither, the
            // request is a POST to the bare base URL.
            if (get != null) {
                // For GET the params travel in the query string; the params text is kept on the
                // request for the callbacks only and is not sent as a body.
                request = new FtRequest("GET", url + get.value() + query(params), requestHeaders, params.toString());
            } else {
                request = new FtRequest("POST", url + (post == null ? "" : post.value()), requestHeaders, params.toString());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            try {
                connection.setConnectTimeout(connectTimeoutMills);
                connection.setRequestMethod(request.getMethod());
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if ("POST".equals(request.getMethod())) {
                    connection.setDoOutput(true);
                    // Set after the shared headers, so it replaces any Content-Type given with
                    // addHttpHeader.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.getParams().getBytes("UTF-8"));
                    }
                }
                int code = connection.getResponseCode();
                // A status of 400 or above reads the error stream, which may be null; read turns
                // null into an empty body.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response = new FtResponse(code, read(in), ext);
                message = connection.getResponseMessage();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            message = e.toString();
            // A JSON body, as the response handlers parse every body before they look at the code.
            response = new FtResponse(CODE_REQUEST_FAILED,
                    "{\"code\":" + CODE_REQUEST_FAILED + ",\"msg\":" + JSONObject.quote(message) + "}", ext);
            // When the failure came before the request was built, for example while reading
            // arguments or building params, a request with a null method, the base URL and the
            // shared headers is made so every receiver still gets one.
            if (request == null) {
                request = new FtRequest(null, url, headers, null);
            }
        }

        // Filters run in the order added, each receiving the previous one's result, and the
        // filtered response is what the aspect, callback and handler all see.
        for (IFtResponseFilter filter : responseFilters) {
            response = filter.doFilter(request, response);
        }
        if (mAspectResponse != null) {
            mAspectResponse.onResponse(response.getCode(), request, response, message);
        }
        if (callback != null) {
            callback.onResponse(response.getCode(), request, response, message);
        }
        // A handler message is sent only when the method has an @HttpHandleTag argument and a
        // handler is set; msg.obj is the response.
        if (handleTag != null && mResponseHandler != null) {
            mResponseHandler.sendMessage(mResponseHandler.obtainMessage(handleTag, response));
        }
    }

    /**
     * Builds ?k=v&k2=v2 from the params, URL-encoding each key and value and skipping JSON nulls.
     * Nested objects are sent as their JSON text, and empty params give an empty string.
     */
    private static String query(JSONObject params) throws Exception {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (params.isNull(key)) {
                continue;
            }
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        // The stream is closed here in every case, and the body is decoded as UTF-8 whatever
        // charset the server declares.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
