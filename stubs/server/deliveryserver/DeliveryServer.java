/*
 * Stand-in for the delivery server, which cannot be had here. A small HTTP server on 127.0.0.1,
 * written from the app's calls (see APIConstants): it serves the driver's order lists, moves
 * orders through their stages, lists the cancel reasons and the navbar settings, and makes an
 * order's bill. It works on the data file it is started with (token, navbar_settings,
 * cancel_reasons, orders) and keeps the orders in memory while it runs.
 *
 * Run alone (see the README): DeliveryServer.java DATA.json [PORT]; the app's base URL is then
 * http://127.0.0.1:PORT/api/ (the api.domain setting).
 */
package deliveryserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DeliveryServer {

    private static final String ORDERS = "/api/drivers/orders/";
    private static final String INVOICE = "/api/users/orders/invoice/";
    /** The list each stage's GET serves: the order statuses that it covers. */
    private static final Map<String, List<String>> STAGES = Map.of(
            "approved", List.of("approved"),
            "driver_accepted", List.of("driver_accepted"),
            "processing", List.of("processing"),
            "done", List.of("done"),
            "cancelled", List.of("cancelled_by_user", "cancelled_by_driver", "cancelled_by_admin"));
    /** Each move's POST: the status that the order must have, the one it gets, the message. */
    private static final Map<String, String[]> MOVES = Map.of(
            "accept_order", new String[]{"approved", "driver_accepted", "Order accepted"},
            "process_order", new String[]{"driver_accepted", "processing", "Order on the way"},
            "done_order", new String[]{"processing", "done", "Order delivered"});
    private static final List<String> CANCELLABLE = List.of("approved", "driver_accepted", "processing");
    private static final String[] RATINGS = {"driver_rate_respond", "driver_rate_accessibility",
            "driver_rate_attitude", "driver_rate_payment"};

    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;

    public DeliveryServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DeliveryServer server = new DeliveryServer(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.load(Path.of(args[0]));
        System.out.println("Delivery server stand-in at " + server.baseUrl());
    }

    /** Takes the data file, in place of what was loaded before. */
    public synchronized void load(Path file) throws IOException {
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        log.clear();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The requests served since the data was loaded, as "METHOD path body". */
    public List<String> requests() {
        return new ArrayList<>(log);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/api/navbar_settings")) {
            send(exchange, 200, "application/json", answer(true, "", data.get("navbar_settings")));
        } else if (!data.get("token").getAsString().equals(token)) {
            send(exchange, 200, "application/json", answer(false, "Unauthenticated.", null));
        } else if (path.startsWith(INVOICE)) {
            JsonObject order = find("orders", "slug", path.substring(INVOICE.length()));
            if (order == null) {
                send(exchange, 404, "application/json", answer(false, "Order not found", null));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", bill(order));
            }
        } else if (path.startsWith(ORDERS) && exchange.getRequestMethod().equals("GET")) {
            send(exchange, 200, "application/json", list(path.substring(ORDERS.length())));
        } else if (path.startsWith(ORDERS) && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "application/json", move(path.substring(ORDERS.length()),
                    JsonParser.parseString(body).getAsJsonObject()));
        } else {
            send(exchange, 404, "application/json", answer(false, "Not found", null));
        }
    }

    private JsonObject list(String stage) {
        if (stage.equals("cancel_reasons")) {
            return answer(true, "", data.get("cancel_reasons"));
        }
        if (!STAGES.containsKey(stage)) {
            return answer(false, "Not found", null);
        }
        JsonArray orders = new JsonArray();
        for (JsonElement order : data.getAsJsonArray("orders")) {
            if (STAGES.get(stage).contains(status(order.getAsJsonObject()))) {
                orders.add(order);
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", orders);
        return answer(true, "", page);
    }

    private JsonObject move(String action, JsonObject request) {
        JsonObject order = request.has("order_id") ? find("orders", "id", request.get("order_id").getAsString()) : null;
        if (order == null) {
            return answer(false, "Order not found", null);
        }
        if (action.equals("cancel_order")) {
            JsonObject reason = find("cancel_reasons", "id", request.get("cancel_reason_id").getAsString());
            if (reason == null) {
                return answer(false, "Choose a cancel reason", null);
            }
            if (!CANCELLABLE.contains(status(order))) {
                return answer(false, "This order can no longer be cancelled", null);
            }
            order.addProperty("status", "cancelled_by_driver");
            order.add("cancel_reason", reason);
            return answer(true, "Order cancelled", order);
        }
        String[] move = MOVES.get(action);
        if (move == null) {
            return answer(false, "Not found", null);
        }
        if (!status(order).equals(move[0])) {
            return answer(false, "This order is not " + move[0].replace('_', ' '), null);
        }
        if (action.equals("done_order")) {
            for (String rating : RATINGS) {
                order.add(rating, request.get(rating));
            }
        }
        order.addProperty("status", move[1]);
        return answer(true, move[2], order);
    }

    private String bill(JsonObject order) {
        StringBuilder html = new StringBuilder("<html><body><h1>Order #" + order.get("id").getAsInt()
                + "</h1><table><tr><th>Product</th><th>Quantity</th><th>Price</th><th>Total</th></tr>");
        for (JsonElement element : order.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            int quantity = product.get("quantity").getAsInt();
            double price = product.get("price").getAsDouble();
            html.append("<tr><td>").append(product.get("name").getAsString()).append("</td><td>")
                    .append(quantity).append("</td><td>").append(price).append("</td><td>")
                    .append(quantity * price).append("</td></tr>");
        }
        html.append("</table>");
        String[][] totals = {{"Products", "price"}, {"Delivery", "delivery_price"},
                {"Discount", "discount"}, {"Total", "total_price"}};
        for (String[] total : totals) {
            html.append("<p>").append(total[0]).append(": ").append(order.get(total[1]).getAsString())
                    .append(" SAR</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The element of the data's list whose key has the value, or null. */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String status(JsonObject order) {
        return order.get("status").getAsString();
    }

    private static JsonObject answer(boolean status, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, String type, Object body) throws IOException {
        byte[] bytes = (body instanceof String ? (String) body : new Gson().toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
