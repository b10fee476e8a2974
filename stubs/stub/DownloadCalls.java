// Stand-in for the backend's download files and its download count and daily task calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serves each file of download.json ("files": path → text repeated to size bytes, sent at rate bytes a second)
 * with Content-Length and byte ranges, keeps the start of each range asked for in "ranges", and counts the
 * download-end, dead-link and daily-download calls in "counts".
 */
public class DownloadCalls {
    public static void register() throws Exception {
        JSONObject files = StubServer.data("download").getJSONObject("files");
        for (String path : files.keySet()) {
            StubServer.on(path, null, (params, exchange) -> file(files.getJSONObject(path), exchange));
        }
        StubServer.on("/v99/Method/Count.aspx", "DownEnd", DownloadCalls::count);
        StubServer.on("/v99/Method/Count.aspx", "BrokenLink", DownloadCalls::count);
        StubServer.on("/v99/User/MyTask.aspx", "DailyDown", DownloadCalls::count);
    }

    private static Object count(Map<String, String> params, HttpExchange exchange) throws Exception {
        JSONObject counts = StubServer.data("download").getJSONObject("counts");
        synchronized (counts) {
            counts.put(params.get("Act"), counts.getIntValue(params.get("Act")) + 1);
        }
        return StubServer.answer(0, "");
    }

    private static Object file(JSONObject file, HttpExchange exchange) throws Exception {
        byte[] text = file.getString("text").getBytes(StandardCharsets.UTF_8);
        long size = file.getLongValue("size");
        long from = 0;
        long to = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) to = Math.min(to, Long.parseLong(parts[1]));
            StubServer.data("download").getJSONArray("ranges").add(from);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        long rate = file.getLongValue("rate");
        byte[] chunk = new byte[4096];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at <= to; ) {
                int n = (int) Math.min(chunk.length, to - at + 1);
                for (int i = 0; i < n; i++) chunk[i] = text[(int) ((at + i) % text.length)];
                out.write(chunk, 0, n);
                out.flush();
                at += n;
                if (rate > 0) Thread.sleep(n * 1000L / rate);
            }
        } catch (java.io.IOException gone) {
            // the client stopped reading: a size probe or a paused download
        }
        return null;
    }
}
