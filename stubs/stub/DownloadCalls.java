// Stand-in for the backend's download files and its download count and daily task calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves each file of download.json ("files": path → text repeated to size bytes, or a zip of its "zip" entries
 * (name → text); sent at rate bytes a second) with Content-Length and byte ranges, keeps the start of each range
 * asked for in "ranges", and counts the download-end, dead-link and daily-download calls in "counts". The daily
 * download task is granted once a day per user ("dailyDowns": user → day). md5 gives the apps' MD5 of their files.
 */
public class DownloadCalls {
    public static void register() throws Exception {
        JSONObject files = StubServer.data("download").getJSONObject("files");
        for (String path : files.keySet()) {
            StubServer.on(path, null, (params, exchange) -> file(files.getJSONObject(path), exchange));
        }
        StubServer.on("/v99/Method/Count.aspx", "DownEnd", DownloadCalls::count);
        StubServer.on("/v99/Method/Count.aspx", "BrokenLink", DownloadCalls::count);
        StubServer.on("/v99/User/MyTask.aspx", "DailyDown", (params, exchange) -> {
            count(params, exchange);
            return StubServer.daily(StubServer.data("download").getJSONObject("dailyDowns"), params, "下载");
        });
    }

    /** The MD5 (upper case) of the bytes that the link's path serves, as the backend sends it with an app; null for none. */
    public static String md5(String fileLink) throws Exception {
        JSONObject file = StubServer.data("download").getJSONObject("files").getJSONObject(URI.create(fileLink).getPath());
        return file == null ? null
                : String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes(file))));
    }

    private static byte[] bytes(JSONObject file) throws Exception {
        if (file.containsKey("zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, Object> entry : file.getJSONObject("zip").entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(315532800000L); // a fixed time: the same bytes, so the same MD5, each time
                    out.putNextEntry(zipEntry);
                    out.write(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
                }
            }
            return zip.toByteArray();
        }
        byte[] text = file.getString("text").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[file.getIntValue("size")];
        for (int i = 0; i < bytes.length; i++) bytes[i] = text[i % text.length];
        return bytes;
    }

    private static Object count(Map<String, String> params, HttpExchange exchange) throws Exception {
        JSONObject counts = StubServer.data("download").getJSONObject("counts");
        synchronized (counts) {
            counts.put(params.get("Act"), counts.getIntValue(params.get("Act")) + 1);
        }
        return StubServer.answer(0, "");
    }

    private static Object file(JSONObject file, HttpExchange exchange) throws Exception {
        byte[] body = bytes(file);
        long size = body.length;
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
        try (OutputStream out = exchange.getResponseBody()) {
            for (long at = from; at <= to; ) {
                int n = (int) Math.min(4096, to - at + 1);
                out.write(body, (int) at, n);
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
