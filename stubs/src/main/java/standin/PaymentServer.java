// Stand-in for the payment server (payment.sdkhost.example in the SDK): a JDK HttpServer on
// 127.0.0.1 with an ephemeral port, keeping its orders in memory and answering from them. The SDK
// reaches it through FTPHttpAgency.setTmp_httpUrl(url()). Error codes it gives: 100001 request
// lacks a field, 100002 unknown order, 100003 order already checked.
//   POST /payment/order                creates an order, {"result":"0","id":..}
//   POST /payment/check                checks orders by ids[], order_ids[], tokens[]
//   GET  /payment/sub_orders           the user's checked subscription orders
//   POST /payment/account_sub_orders   the checked subscription orders of the Google order_ids[]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer {

    private static final long MONTH_SECONDS = 30L * 24 * 3600;

    private final HttpServer server;
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int nextId = 1;

    private PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/payment/", exchange -> {
            try {
                answer(exchange, route(exchange.getRequestURI().getPath(), request(exchange)));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public static PaymentServer start() throws IOException {
        PaymentServer s = new PaymentServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String route(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "/payment/order":
                return order(in).toString();
            case "/payment/check":
                return check(in).toString();
            case "/payment/sub_orders":
                return subOrders(in, null).toString();
            case "/payment/account_sub_orders":
                return subOrders(in, in.optJSONArray("order_ids")).toString();
            default:
                return null;
        }
    }

    private JSONObject order(JSONObject in) throws JSONException {
        if (in.optString("product_id").isEmpty() || in.optString("product_type").isEmpty()) {
            return new JSONObject().put("result", "1").put("error_code", "100001");
        }
        String id = String.valueOf(nextId++);
        orders.put(id, new JSONObject(in.toString()).put("id", id));
        return new JSONObject().put("result", "0").put("id", id);
    }

    private JSONObject check(JSONObject in) throws JSONException {
        JSONArray ids = in.optJSONArray("ids");
        JSONArray orderIds = in.optJSONArray("order_ids");
        JSONArray tokens = in.optJSONArray("tokens");
        if (ids == null || orderIds == null || tokens == null
                || ids.length() != orderIds.length() || ids.length() != tokens.length()) {
            return new JSONObject().put("status", false).put("error_code", "100001");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject order = orders.get(ids.optString(i));
            JSONObject item = new JSONObject().put("id", ids.optString(i));
            if (order == null) {
                item.put("result", "-1").put("error_code", "100002");
            } else if (order.has("order_id")) {
                item.put("result", "1").put("error_code", "100003");
            } else if (orderIds.optString(i).isEmpty() || tokens.optString(i).isEmpty()) {
                item.put("result", "1").put("error_code", "100001");
            } else {
                boolean subs = "2".equals(order.optString("product_type"));
                order.put("order_id", orderIds.optString(i)).put("token", tokens.optString(i))
                        .put("expiry_time", subs ? String.valueOf(System.currentTimeMillis() / 1000 + MONTH_SECONDS) : "");
                item.put("result", "0").put("error_code", "0").put("is_test_order", "1")
                        .put("expiry_time", order.getString("expiry_time")).put("is_trial_period", "0");
            }
            data.put(item);
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    /** Checked subscriptions of in's user_id, or of the given Google order ids when there are any. */
    private JSONObject subOrders(JSONObject in, JSONArray googleOrderIds) throws JSONException {
        String user = in.optString("user_id", null);
        if (googleOrderIds == null && user == null) {
            return new JSONObject().put("status", false).put("error_code", "100001");
        }
        Set<String> wanted = new HashSet<>();
        for (int i = 0; googleOrderIds != null && i < googleOrderIds.length(); i++) {
            wanted.add(googleOrderIds.optString(i));
        }
        JSONArray data = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (!"2".equals(order.optString("product_type")) || !order.has("order_id")) {
                continue;
            }
            boolean mine = googleOrderIds == null ? user.equals(order.optString("user_id"))
                    : wanted.contains(order.getString("order_id"));
            if (mine) {
                data.put(new JSONObject().put("id", order.getString("id")).put("product_id", order.optString("product_id"))
                        .put("order_id", order.getString("order_id")).put("expiry_time", order.getString("expiry_time")));
            }
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    private static JSONObject request(HttpExchange exchange) throws IOException, JSONException {
        if ("GET".equals(exchange.getRequestMethod())) {
            JSONObject query = new JSONObject();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return query;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String text = body.toString("UTF-8");
        return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
