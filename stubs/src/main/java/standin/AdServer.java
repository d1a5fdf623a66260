// Stand-in for the maker's ad server (adserver.example in the code): a JDK HTTP server on 127.0.0.1 with an
// ephemeral port, started by a test or the start example.
// - It holds ad spaces, each with an image or a video creative (putSpace), and answers the ad request, a POST
//   of {"ads":[{"id","type",...}]} to getUrl() + AD_PATH, with an ad for each requested space it holds
//   ({"result":"0","bid","ads"}), or {"result":"1","msg"} when it holds none of them.
// - It serves the creatives under /creative/: a generated placeholder PNG for ".png" and a few placeholder
//   bytes for ".mp4" (tests tell Robolectric's media shadows about the video).
// - It records the tracking events POSTed to /track/conduct (getEvents).
// Other servers of the same maker add their routes with route(path, handler).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {
    public static final String AD_PATH = "/ad";
    public static final int VIDEO_DURATION_MS = 15000;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> spaces = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger bids = new AtomicInteger();
    private final byte[] png;
    private volatile int adStatus = 200;
    private volatile int creativeStatus = 200;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        png = placeholderPng();
        route(AD_PATH, this::ads);
        route("/creative/", this::creative);
        route("/track/conduct", exchange -> {
            events.add(readJson(exchange));
            reply(exchange, 200, "{\"result\":\"0\"}");
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** kind is "image" or "video". */
    public void putSpace(String id, String kind) {
        spaces.put(id, kind);
    }

    /** An HTTP status other than 200 makes the ad request fail with it. */
    public void setAdStatus(int status) {
        adStatus = status;
    }

    /** An HTTP status other than 200 makes the creative downloads fail with it. */
    public void setCreativeStatus(int status) {
        creativeStatus = status;
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void ads(HttpExchange exchange) throws IOException {
        JSONObject request = readJson(exchange);
        if (adStatus != 200) {
            reply(exchange, adStatus, "{\"msg\":\"ad server error\"}");
            return;
        }
        try {
            JSONArray requested = request.optJSONArray("ads");
            JSONArray ads = new JSONArray();
            for (int i = 0; requested != null && i < requested.length(); i++) {
                JSONObject space = requested.getJSONObject(i);
                String kind = spaces.get(space.optString("id"));
                if (kind != null) {
                    ads.put(ad(space.getString("id"), space.optString("type"), kind));
                }
            }
            JSONObject answer = ads.length() == 0
                    ? new JSONObject().put("result", "1").put("msg", "No ad for the requested spaces.")
                    : new JSONObject().put("result", "0").put("bid", "bid-" + bids.incrementAndGet()).put("ads", ads);
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{\"msg\":\"" + e.getMessage() + "\"}");
        }
    }

    private JSONObject ad(String id, String type, String kind) throws JSONException {
        String base = getUrl() + "/creative/" + id;
        JSONObject ad = new JSONObject().put("id", id).put("type", type).put("adid", "offer-" + id)
                .put("title", "Install").put("name", "Ad " + id).put("score", "4.5")
                .put("icon", base + "-icon.png").put("link", getUrl() + "/landing/" + id);
        if ("video".equals(kind)) {
            ad.put("video", new JSONObject().put("url", base + ".mp4").put("dur", String.valueOf(VIDEO_DURATION_MS / 1000))
                    .put("w", "480").put("h", "320"));
            ad.put("img_slides", new JSONArray().put(base + "-slide.png"));
        } else {
            ad.put("img", new JSONObject().put("url", base + ".png").put("w", "320").put("h", "480"));
        }
        return ad;
    }

    private void creative(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.endsWith(".png") ? png
                : path.endsWith(".mp4") ? "placeholder video".getBytes(StandardCharsets.UTF_8) : null;
        int status = body == null ? 404 : creativeStatus;
        if (status != 200) {
            body = "no creative".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request body as JSON; an empty object when it is not JSON. */
    public static JSONObject readJson(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        try {
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 32x48 image of one solid colour. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, new Color(0x3F, 0x51, 0xB5).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
