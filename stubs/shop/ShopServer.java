// Stand-in for the shop site's API, which can't be had here: a small HTTP server on this machine
// (the JDK's com.sun.net.httpserver) answering POST /api/ajax from the users and orders its starter
// gives it. The app reaches it through the JVM's http.proxyHost / http.proxyPort.
package shop;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    private final HttpServer server;
    private final Map<String, String> users;
    private final List<Map<String, String>> orders;
    /** how many requests it has answered */
    public volatile int requests;

    /**
     * users: password by phone; orders: each order's fields, its buyer's phone as "userid",
     * "paystate" "0" while it awaits payment.
     */
    public ShopServer(int port, Map<String, String> users, List<Map<String, String>> orders) throws IOException {
        this.users = users;
        this.orders = orders;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/ajax", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Map<String, Object> answer = new HashMap<>();
        String error = checkLogin(form.getOrDefault("tel", ""), form.get("pws"));
        if ("login".equals(form.get("do")) || error != null) {
            answer.put("msg", error);
        } else if ("settle".equals(form.get("do"))) {
            for (Map<String, String> order : orders) {
                if (form.get("tel").equals(order.get("userid")) && "0".equals(order.get("paystate"))) {
                    answer.put("lst", order);
                    break;
                }
            }
            answer.put("msg", answer.containsKey("lst") ? null : "没有待付款的订单");
        } else {
            answer.put("msg", "未知操作");
        }
        answer.put("rst", answer.get("msg") == null ? "success" : "error");
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** null when the phone and password match a user, else the message */
    private String checkLogin(String tel, String pws) {
        if (!users.containsKey(tel)) {
            return tel.isEmpty() ? "请先登录" : "用户不存在";
        }
        return users.get(tel).equals(pws) ? null : "密码错误";
    }
}
