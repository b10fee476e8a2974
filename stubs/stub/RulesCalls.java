// Stand-in for the backend's board-rules and picture calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the board-rules calls (part of StubServer): UploadImage.ashx stores the pictures of a
 * multipart upload in {@link #UPLOADS} and answers their links, Post.aspx EditExplain stores a board's
 * rules in rules.json when the user is one of its moderators, MarketHandle.aspx DelPics deletes
 * stored pictures by their links.
 */
public class RulesCalls {
    public static final File UPLOADS = new File("target/stub-uploads");
    private static final String LINK = "https://file.appstore.example/upload/";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static int count;

    public static void register() {
        StubServer.on("/UploadImage.ashx", null, (params, exchange) -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data")) return StubServer.answer(1, "没有上传文件");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 keeps one char a byte, so the file bytes come back unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            List<String> links = new ArrayList<>();
            for (String part : body.split(Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = FILENAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
                if (!name.find() || !part.endsWith("\r\n")) continue;
                String ext = name.group(1).contains(".") ? name.group(1).substring(name.group(1).lastIndexOf('.')) : "";
                File file = new File(UPLOADS, System.currentTimeMillis() + "_" + nextCount() + ext);
                UPLOADS.mkdirs();
                Files.write(file.toPath(), part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                links.add(LINK + file.getName());
            }
            if (links.isEmpty()) return StubServer.answer(1, "没有上传文件");
            JSONObject answer = StubServer.answer(0, null);
            answer.put("FileLink", String.join("|", links));
            return answer;
        });
        StubServer.on("/v99/Method/Post.aspx", "EditExplain", (params, exchange) -> {
            JSONObject session = StubServer.data("rules").getJSONObject("sessions").getJSONObject(params.get("SessionId"));
            if (session == null) return StubServer.answer(1, "版块不存在");
            if (!session.getJSONArray("Moderators").contains(params.get("UserId"))) {
                return StubServer.answer(1, "没有修改版规的权限");
            }
            session.put("Explain", params.get("Explain"));
            return StubServer.answer(0, null);
        });
        StubServer.on("/MarketHandle.aspx", "DelPics", (params, exchange) -> {
            for (String link : params.getOrDefault("picLinks", "").split("\\|")) {
                if (!link.isEmpty()) new File(UPLOADS, link.substring(link.lastIndexOf('/') + 1)).delete();
            }
            return StubServer.answer(0, null);
        });
    }

    private static synchronized int nextCount() {
        return count++;
    }
}
