/*
 * Stand-in for the app's own server (it can't be had): the JDK's HTTP server on 127.0.0.1 with a
 * free port, its state in memory, seeded from stubserver/seed.json. Every answer is
 * {code, message, data}, code 1 being success; a handler returns the data or throws Refusal.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    /** The endpoint classes of every area: add yours here, one line each. */
    private static List<Area> areas() {
        return List.of(
                new SignInArea(),
                new KF5Area(),
                new InformationArea(),
                new HomeArea(),
                new PunchArea(),
                new PasswordArea(),
                new UploadArea(),
                new LotteryArea());
    }

    /** An area's endpoints; register adds each with get or post. */
    public interface Area {
        void register(ApiServer server);
    }

    public interface Handler {
        Object handle(Request request);
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> wholeAnswers = new HashSet<>();
    private JSONObject data;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        for (Area area : areas()) {
            area.register(this);
        }
        reset();
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    /** http://127.0.0.1:PORT, the base for ApiConfig.init. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/seed.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole state: one JSON object, each area under its own keys. */
    public JSONObject data() {
        return data;
    }

    public void get(String path, Handler handler) {
        handlers.put("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        handlers.put("POST " + path, handler);
    }

    /** A POST whose handler returns the whole answer: a service with answers of its own form (KF5). */
    public void postWhole(String path, Handler handler) {
        post(path, handler);
        wholeAnswers.add("POST " + path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.get(method + " " + path);
        int status = 200;
        JSONObject answer = new JSONObject(true);
        if (handler == null) {
            status = 404;
            answer.put("code", 404);
            answer.put("message", "no such endpoint: " + method + " " + path);
        } else {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                try {
                    Object result = handler.handle(new Request(this, params));
                    if (wholeAnswers.contains(method + " " + path)) {
                        answer = (JSONObject) result;
                    } else {
                        answer.put("code", 1);
                        answer.put("message", "ok");
                        answer.put("data", result);
                    }
                } catch (Refusal refusal) {
                    answer.put("code", refusal.code);
                    answer.put("message", refusal.getMessage());
                }
            }
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
