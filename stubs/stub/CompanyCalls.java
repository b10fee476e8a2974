// Stand-in for the backend's company-page calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend's company-page calls (part of StubServer), over company.json: a company's
 * comment pages (CpReply), its game pages with the company and its comment count (CpDetail.aspx),
 * and reply reports (ReportReply).
 */
public class CompanyCalls {
    public static void register() {
        StubServer.on("/v99/Method/Get.aspx", "CpReply", (params, exchange) ->
                StubServer.page(of("replies", params.get("cpId")), params, 10));
        StubServer.on("/v99/Info/CpDetail.aspx", null, (params, exchange) -> {
            List<Object> games = of("games", params.get("cpId"));
            for (Object game : games) ((JSONObject) game).putIfAbsent("MD5", DownloadCalls.md5(((JSONObject) game).getString("fileLink")));
            JSONObject answer = StubServer.page(games, params, 10);
            JSONArray info = new JSONArray();
            for (Object company : of("companies", params.get("cpId"))) {
                JSONObject cp = (JSONObject) ((JSONObject) company).clone();
                cp.put("ReplyCount", of("replies", params.get("cpId")).size());
                info.add(cp);
            }
            answer.put("CpInfo", info);
            return answer;
        });
        StubServer.on("/v99/Method/Post.aspx", "ReportReply", (params, exchange) -> {
            for (Object reply : StubServer.data("company").getJSONArray("replies")) {
                if (((JSONObject) reply).getString("ReplyId").equals(params.get("ReplyId"))) {
                    JSONObject report = new JSONObject();
                    report.put("ReplyId", ((JSONObject) reply).getLongValue("ReplyId"));
                    report.put("UserId", params.get("UserId"));
                    StubServer.data("company").getJSONArray("replyReports").add(report);
                    return StubServer.answer(0, "举报成功，等待处理");
                }
            }
            return StubServer.answer(1, "评论不存在");
        });
    }

    /** The entries of the list whose company id (CpId) is the given one. */
    private static List<Object> of(String list, String cpId) throws Exception {
        List<Object> found = new ArrayList<>();
        for (Object item : StubServer.data("company").getJSONArray(list)) {
            if (((JSONObject) item).getString("CpId").equals(cpId)) found.add(item);
        }
        return found;
    }
}
