/*
 * Exercises the annotation-driven HTTP client and the download thread against a com.sun HttpServer
 * on 127.0.0.1. The server is started on a free port before each test and stopped after it. It
 * records each request as a Seen in a queue. It answers 500 with "boom" for URIs containing
 * "fail", "PNGDATA" for URIs ending in .png, and a small JSON body otherwise. Results reach the
 * test through the shared lambda callback, which pushes its four arguments into results, or
 * through a Handler on its own HandlerThread, which copies each Message into messages. Tests block
 * on these bounded queues with timeouts instead of sleeping.
 */
package com.ftcomm.www.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpGet;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.HttpTransData;
import com.ftcomm.www.http.annotation.RemoveParams;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** FtRetrofit and FtHttpDownloadThread against a loopback server this test starts. */
@RunWith(RobolectricTestRunner.class)
public class FtRetrofitTest {

    interface Api {
        /**
         * In order, ids, count and ads go into the JSON body under their key names, and geo and
         * time are removed from the common params. spaceIds comes back as the response's ext, and
         * tag becomes the Message what.
         */
        @HttpPost("/order")
        @RemoveParams({"geo", "time"})
        void order(@HttpKeyName("ids") JSONArray ids, @HttpKeyName("count") int count,
                   @HttpKeyName("ads") @HttpTransData JSONArray ads, @HttpTransData() String spaceIds,
                   @HttpHandleTag int tag);

        /**
         * A GET whose params go into the query string, with the device group removed before
         * sending.
         */
        @HttpGet("/sub_orders")
        @RemoveParams("device")
        void subOrders(@HttpKeyName("user_id") String userId, @HttpCallback("") IFtHttpCallBack callBack);

        /**
         * An empty path posts to the base URL itself, which the failure test relies on when it
         * passes base + "/fail".
         */
        @HttpPost("")
        void post(@HttpHandleTag() int tag, @HttpCallback() IFtHttpCallBack callBack);
    }

    /** One request as the server saw it. */
    static class Seen {
        String method;
        String uri;
        /**
         * Values of the sign and app_id request headers, or null when the header is absent.
         */
        String sign;
        String appId;
        String body;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Bounded to ten entries; add throws IllegalStateException once a test lets more than ten pile
     * up.
     */
    private final BlockingQueue<Seen> seen = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(10);
    private final BlockingQueue<Message> messages = new ArrayBlockingQueue<>(10);
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Shared by all tests: code, request, response and message are stored in that order, which the
     * tests read as result[0] to result[3].
     */
    private final IFtHttpCallBack callBack = (code, request, response, message) ->
            results.add(new Object[]{code, request, response, message});

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built below from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI().toString();
            s.sign = exchange.getRequestHeaders().getFirst("sign");
            s.appId = exchange.getRequestHeaders().getFirst("app_id");
            s.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            seen.add(s);
            // "fail" anywhere in the URI, including a file name such as fail.png, takes precedence
            // over the .png rule.
            boolean fail = s.uri.contains("fail");
            byte[] reply = (fail ? "boom" : s.uri.endsWith(".png") ? "PNGDATA" : "{\"result\":\"0\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact reply size, so clients can read the body to its
            // end.
            exchange.sendResponseHeaders(fail ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        handlerThread = new HandlerThread("responses");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
        handlerThread.quit();
    }

    /**
     * Reads in 4 KB chunks until read returns -1; an empty body gives an empty array.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static IFtHttpCommParams params(Map<String, Object> map) {
        // The lambda returns the live map rather than a snapshot, so later edits reach the next
        // request, as the POST test checks with model m2.
        return () -> map;
    }

    @Test
    public void postSendsCommonParamsAndKeyNamesAndHandsTheFilteredResponseToTheHandler() throws Exception {
        Map<String, Object> device = new HashMap<>();
        device.put("model", "m1");
        Map<String, Object> top = new HashMap<>();
        top.put("app_id", "a1");
        top.put("time", 5);
        Map<String, Object> geo = new HashMap<>();
        geo.put("country", "US");
        Object[] aspect = new Object[1];
        // The connection starts with a /old base that setBaseUrl replaces after creatService, and
        // the request still goes to /order. This shows the base URL is read when a call is made,
        // not when the service is created.
        FtRetrofit retrofit = FtRetrofit.getConnection(base + "/old")
                .addHttpHeader("app_id", "key1")
                .addCommonparams("device", params(device))
                .addCommonparams("geo", params(geo))
                .addCommonparams(params(top))
                .addResponseFilter((request, response) -> {
                    // The filter rewrites the body before the handler and the aspect see it, so
                    // both get the "filtered " prefix.
                    response.setBody("filtered " + response.getBody());
                    return response;
                })
                .setmResponseHandler(handler)
                .setmAspectResponse((code, request, response, message) -> aspect[0] = response.getBody());
        Api api = retrofit.creatService(Api.class);
        retrofit.setBaseUrl(base);

        JSONArray ads = new JSONArray().put(new JSONObject().put("id", "s1"));
        api.order(new JSONArray().put("x"), 3, ads, "[\"s1\"]", 2001);

        Seen s = seen.poll(5, TimeUnit.SECONDS);
        assertEquals("POST", s.method);
        assertEquals("/order", s.uri);
        // The header comes from addHttpHeader and is separate from the app_id param, whose value
        // a1 goes into the body.
        assertEquals("key1", s.appId);
        JSONObject body = new JSONObject(s.body);
        assertEquals("m1", body.getJSONObject("device").getString("model"));
        assertEquals("a1", body.getString("app_id"));
        assertFalse(body.has("geo"));
        assertFalse(body.has("time"));
        assertEquals("x", body.getJSONArray("ids").getString(0));
        assertEquals(3, body.getInt("count"));
        assertEquals("s1", body.getJSONArray("ads").getJSONObject(0).getString("id"));
        // The five keys are device, app_id, ids, count and ads; spaceIds and tag stay out of the
        // body.
        assertEquals(5, body.length());

        Message msg = messages.poll(5, TimeUnit.SECONDS);
        assertEquals(2001, msg.what);
        FtResponse response = (FtResponse) msg.obj;
        assertEquals(200, response.getCode());
        assertEquals("filtered {\"result\":\"0\"}", response.getBody());
        // The String marked only @HttpTransData comes back unchanged as ext, while the JSONArray
        // that also has a key name went into the body.
        assertEquals("[\"s1\"]", response.getExt());
        assertEquals(response.getBody(), aspect[0]);

        // The common params are read again on the next request.
        device.put("model", "m2");
        // Null ads and spaceIds are accepted here; only the device value is checked on this second
        // call.
        api.order(new JSONArray(), 0, null, null, 2000);
        assertEquals("m2", new JSONObject(seen.poll(5, TimeUnit.SECONDS).body).getJSONObject("device").getString("model"));
    }

    @Test
    public void getSendsTheParamsAsQueryAndTheSignHeaderAndCallsBack() throws Exception {
        Map<String, Object> device = new HashMap<>();
        device.put("model", "m1");
        Map<String, Object> top = new HashMap<>();
        top.put("system", "android");
        FtRetrofit retrofit = FtRetrofit.getConnection(base)
                .addCommonparams("device", params(device))
                .addCommonparams(params(top))
                .setHeaderSign(new ISignWay() {
                    @Override
                    public String getSignName() {
                        return "sign";
                    }

                    @Override
                    public String getSign(JSONObject params) {
                        // With user_id "u 1" the expected header "u 1|2" means the signed params
                        // held just two keys, user_id and system, so device was removed before
                        // signing.
                        return params.optString("user_id") + "|" + params.length();
                    }
                });
        // The callback is passed through the @HttpCallback parameter, so the result arrives in
        // results; no handler is set on this connection.
        retrofit.creatService(Api.class, true, "forsdk", null).subOrders("u 1", callBack);

        Seen s = seen.poll(5, TimeUnit.SECONDS);
        assertEquals("GET", s.method);
        assertTrue(s.uri, s.uri.startsWith("/sub_orders?"));
        // The space in "u 1" is form-encoded as "+".
        assertTrue(s.uri, s.uri.contains("user_id=u+1"));
        assertTrue(s.uri, s.uri.contains("system=android"));
        assertFalse(s.uri, s.uri.contains("device"));
        assertEquals("u 1|2", s.sign);
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(200, result[0]);
        // result[1] is the request, and its string form includes the path.
        assertTrue(result[1].toString().contains("/sub_orders"));
        assertEquals("{\"result\":\"0\"}", ((FtResponse) result[2]).getBody());
    }

    @Test
    public void failuresReportTheHttpStatusOrMinus101ToCallbackAndHandler() throws Exception {
        // The server fails this URI with 500 "boom". The callback gets that status and body, and
        // the handler still receives a Message whose what is 7, taken from @HttpHandleTag.
        FtRetrofit.getConnection(base + "/fail").setmResponseHandler(handler).creatService(Api.class).post(7, callBack);
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(500, result[0]);
        assertEquals("boom", ((FtResponse) result[2]).getBody());
        assertEquals(7, messages.poll(5, TimeUnit.SECONDS).what);

        int port;
        // Binds a free loopback port and closes the socket at once, so nothing should be listening
        // on it and the connection fails, taking the -101 path.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // A 2 s connect timeout keeps the failure short, while the poll below waits up to 10 s.
        FtRetrofit.getConnection("http://127.0.0.1:" + port).setConnectTimeoutMills(2000)
                .setmResponseHandler(handler).creatService(Api.class).post(8, callBack);
        result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(-101, result[0]);
        assertNotNull(result[1]);
        // On -101 the response body is JSON whose code field repeats -101.
        assertEquals(-101, new JSONObject(((FtResponse) result[2]).getBody()).getInt("code"));
        Message msg = messages.poll(5, TimeUnit.SECONDS);
        assertEquals(8, msg.what);
        assertEquals(-101, ((FtResponse) msg.obj).getCode());
    }

    @Test
    public void downloadSavesTheFileUnderItsCacheNameOrReportsTheStatus() throws Exception {
        String dir = new File(folder.getRoot(), "images").getPath();
        String url = base + "/a/icon.png";
        String name = CacheFileUtil.getCacheFileNameFromUrl(url);
        // The download runs on the pool, so the test waits on results. The file name is the URL's
        // cache name, a hash ending in .png.
        FtThreadPoolUtils.execute(new FtHttpDownloadThread(url, dir, name, callBack));
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(200, result[0]);
        assertTrue(CacheFileUtil.fileIsExists(dir, name));
        // On success the fourth callback argument is the saved file's absolute path.
        assertEquals(CacheFileUtil.getCacheFile(dir, name).getAbsolutePath(), result[3]);
        assertEquals("PNGDATA", new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));

        // run is called directly, so this download completes on the test thread before the poll.
        new FtHttpDownloadThread(base + "/fail.png", dir, "x.png", callBack).run();
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(500, result[0]);
        // On a 500 the body text mentions the status, and no file is left under the given name.
        assertTrue(((FtResponse) result[2]).getBody().contains("500"));
        assertFalse(CacheFileUtil.fileIsExists(dir, "x.png"));
    }
}
