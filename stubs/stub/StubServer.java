// Stand-in for the app's backend servers (they cannot be had here): a small HTTP server on 127.0.0.1.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend servers: an HTTP server on 127.0.0.1 that answers the app's calls
 * from the data files stubs/stub/NAME.json. Each area's calls live in a class stub.*Calls with a
 * static register() that adds them with {@link #on}; startDefault() finds and registers them all.
 */
public class StubServer {
    /** One call: a String or byte[] is sent as it is, any other value as JSON, null as 404. */
    public interface Answer {
        Object answer(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    private static final Map<String, Answer> ANSWERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> DATA = new HashMap<>();
    private static HttpServer server;

    /** Answers the path (e.g. "/v99/Method/Get.aspx") for one value of its Act parameter, or any when act is null. */
    public static void on(String path, String act, Answer answer) {
        ANSWERS.put(path + "#" + act, answer);
    }

    /** The data file stubs/stub/NAME.json, read once and then kept (and changed) in memory. */
    public static synchronized JSONObject data(String name) throws Exception {
        JSONObject data = DATA.get(name);
        if (data == null) {
            File file = new File(System.getProperty("stub.dir", "stubs/stub"), name + ".json");
            data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            DATA.put(name, data);
        }
        return data;
    }

    /** The answer's frame: {"Code", "Message"}; Code 0 is success. */
    public static JSONObject answer(int code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("Code", code);
        answer.put("Message", message);
        return answer;
    }

    /** A daily task: code 0 the first time a signed-in user asks on a day (the days are kept per user), 2 after that. */
    public static JSONObject daily(JSONObject days, Map<String, String> params, String task) {
        String userId = params.get("UserId");
        if (userId == null || userId.isEmpty()) return answer(1, "请先登录");
        String today = LocalDate.now().toString();
        synchronized (days) {
            if (today.equals(days.getString(userId))) return answer(2, "今日" + task + "任务已完成");
            days.put(userId, today);
        }
        return answer(0, task + "任务完成");
    }

    /** Page "Page" (from 1) of the items, pageSize a page: Code 0, PageIndex, PageSize, Data. */
    public static JSONObject page(List<?> items, Map<String, String> params, int pageSize) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("Page", "1")));
        int from = Math.min(items.size(), (page - 1) * pageSize);
        JSONObject answer = answer(0, "");
        answer.put("PageIndex", page);
        answer.put("PageSize", pageSize);
        answer.put("Data", items.subList(from, Math.min(items.size(), from + pageSize)));
        return answer;
    }

    /** Starts the server once (port: property stub.port, else a free one) and points the app's backend setting at it. */
    public static synchronized String startDefault() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                        Integer.getInteger("stub.port", 0)), 0);
                server.createContext("/", StubServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                File dir = new File(StubServer.class.getResource("StubServer.class").toURI()).getParentFile();
                for (String name : dir.list()) {
                    if (name.endsWith("Calls.class")) {
                        Class.forName("stub." + name.substring(0, name.length() - 6)).getMethod("register").invoke(null);
                    }
                }
            }
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("zhushou.backend", url);
            return url;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            Answer answer = ANSWERS.get(path + "#" + params.getOrDefault("Act", params.get("act")));
            if (answer == null) answer = ANSWERS.get(path + "#null");
            Object result = answer == null ? null : answer.answer(params, exchange);
            if (exchange.getResponseCode() != -1) return; // the answer sent its own response (a file)
            byte[] bytes = result instanceof byte[] ? (byte[]) result : result instanceof String
                    ? ((String) result).getBytes(StandardCharsets.UTF_8)
                    : result == null ? new byte[0] : JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            if (!(result instanceof byte[])) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(result == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
