package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the mediation server's routes, added to the ad server stand-in: POST /order
 * answers the ad space config (all spaces it holds on init, else the ids asked), /order/bid
 * picks a winner among the tokens sent, /track records the events. Every request body is kept
 * so a test can read what the SDK sent.
 */
public class OrderRoutes {
    private final Map<String, JSONObject> adSpaces = new ConcurrentHashMap<>();
    private final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private final List<JSONObject> bids = new CopyOnWriteArrayList<>();
    private final List<JSONObject> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    public OrderRoutes(AdServer server) {
        server.route("/order", this::order);
        server.route("/order/bid", this::bid);
        server.route("/track", this::track);
    }

    /**
     * Adds or replaces an ad space config (JSON with at least "id").
     */
    public void putAdSpace(JSONObject adSpace) {
        adSpaces.put(adSpace.optString("id"), adSpace);
    }

    /**
     * While failing, /order answers HTTP 500 with an error result.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public List<JSONObject> getOrders() {
        return orders;
    }

    public List<JSONObject> getBids() {
        return bids;
    }

    public List<JSONObject> getTracks() {
        return tracks;
    }

    private void order(HttpExchange exchange) throws IOException {
        JSONObject request = readJson(exchange);
        orders.add(request);
        try {
            if (failing) {
                send(exchange, 500, new JSONObject().put("result", "1").put("msg", "server error"));
                return;
            }
            JSONArray ads = new JSONArray();
            JSONArray asked = request.optJSONArray("ads");
            if (asked == null) {
                for (JSONObject space : adSpaces.values()) {
                    ads.put(space);
                }
            } else {
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject space = adSpaces.get(asked.getJSONObject(i).optString("id"));
                    if (space != null) {
                        ads.put(space);
                    }
                }
            }
            send(exchange, 200, new JSONObject().put("result", "0").put("id", UUID.randomUUID().toString())
                    .put("ver", "1").put("ads", ads));
        } catch (Exception e) {
            send(exchange, 400, new JSONObject());
        }
    }

    /**
     * The first token sent wins; its payload is the token itself, which the network's stand-in
     * then fills.
     */
    private void bid(HttpExchange exchange) throws IOException {
        JSONObject request = readJson(exchange);
        bids.add(request);
        try {
            JSONArray tokens = request.optJSONArray("tokens");
            JSONArray result = new JSONArray();
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                JSONObject token = tokens.getJSONObject(i);
                result.put(new JSONObject().put("id", token.optString("id")).put("platform", token.optString("id"))
                        .put("is_win", i == 0 ? "1" : "0").put("bid_payload", token.optString("token"))
                        .put("ecpm", "1"));
            }
            send(exchange, 200, new JSONObject().put("id", UUID.randomUUID().toString()).put("result", "0")
                    .put("msg", "ok").put("ad", new JSONObject().put("notification_data", "").put("bids", result)));
        } catch (Exception e) {
            send(exchange, 400, new JSONObject());
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        tracks.add(readJson(exchange));
        try {
            send(exchange, 200, new JSONObject().put("result", "0"));
        } catch (Exception e) {
            send(exchange, 400, new JSONObject());
        }
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException {
        return AdServer.readJson(exchange);
    }

    private static void send(HttpExchange exchange, int code, JSONObject body) throws IOException {
        AdServer.reply(exchange, code, body.toString());
    }
}
