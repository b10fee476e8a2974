// Stand-in for the backend's topic calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's topic calls (part of StubServer), over topic.json: a topic, its comment
 * pages and report list; liking, closing replies, reporting and deleting comments change the data.
 */
public class TopicCalls {
    private static final String GET = "/v99/Method/Get.aspx", POST = "/v99/Method/Post.aspx";

    public static void register() {
        StubServer.on(GET, "TopicDetail", (params, exchange) -> {
            JSONObject topic = topic(params);
            if (topic == null) return StubServer.answer(1, "帖子不存在或已被删除");
            JSONObject answer = StubServer.answer(0, "");
            answer.putAll(topic);
            answer.put("CommentCount", comments(topic.getLongValue("TopicId")).size());
            return answer;
        });
        StubServer.on(GET, "TopicComment", (params, exchange) ->
                StubServer.page(comments(Long.parseLong(params.get("TopicId"))), params, 10));
        StubServer.on(GET, "TopicReportInfo", (params, exchange) -> {
            List<Object> reports = new ArrayList<>();
            for (Object report : data().getJSONArray("reports")) {
                if (((JSONObject) report).getString("TopicId").equals(params.get("TopicId"))) reports.add(report);
            }
            return StubServer.page(reports, params, 50);
        });
        StubServer.on(POST, "TopicLike", (params, exchange) -> {
            JSONObject topic = topic(params);
            if (topic == null) return StubServer.answer(1, "帖子不存在或已被删除");
            JSONArray likes = data().getJSONObject("likes").getJSONArray(params.get("TopicId"));
            if (likes == null) data().getJSONObject("likes").put(params.get("TopicId"), likes = new JSONArray());
            Long user = userId(params);
            if ("1".equals(params.get("Change"))) {
                if (user == null) return StubServer.answer(1, "请先登录");
                int at = indexOf(likes, user);
                if (at >= 0) likes.remove(at);
                else likes.add(user);
            }
            JSONObject state = new JSONObject();
            state.put("Liked", user != null && indexOf(likes, user) >= 0);
            state.put("LikeCount", likes.size());
            JSONObject answer = StubServer.answer(0, "");
            answer.put("Data", state);
            return answer;
        });
        StubServer.on(POST, "TopicTalk", (params, exchange) -> {
            JSONObject topic = topic(params);
            if (topic == null) return StubServer.answer(1, "帖子不存在或已被删除");
            Long user = userId(params);
            if (user == null || user != topic.getLongValue("UserId") && !moderator(topic, user)) return StubServer.answer(1, "没有权限");
            boolean close = "1".equals(params.get("Close"));
            topic.put("TalkClosed", close);
            return StubServer.answer(0, close ? "已关闭回复" : "已开启回复");
        });
        StubServer.on(POST, "ReportComment", (params, exchange) -> {
            if (comment(params) == null) return StubServer.answer(1, "评论不存在");
            if (userId(params) == null) return StubServer.answer(1, "请先登录");
            JSONObject report = new JSONObject();
            report.put("CommentId", Long.parseLong(params.get("CommentId")));
            report.put("UserId", userId(params));
            data().getJSONArray("commentReports").add(report);
            return StubServer.answer(0, "举报成功，等待版主处理");
        });
        StubServer.on(POST, "DelComment", (params, exchange) -> {
            JSONObject comment = comment(params);
            if (comment == null) return StubServer.answer(1, "评论不存在");
            Long user = userId(params);
            JSONObject topic = topic(Long.toString(comment.getLongValue("TopicId")));
            boolean allowed = user != null && ("1".equals(params.get("Moderator")) ? moderator(topic, user)
                    : user == comment.getLongValue("UserId") && comment.getIntValue("ReplyCount") <= 0
                    && System.currentTimeMillis() - comment.getLongValue("PostDate") <= 6 * 3600_000L);
            if (!allowed) return StubServer.answer(1, "无法删除该评论");
            data().getJSONArray("comments").remove(comment);
            return StubServer.answer(0, "删除成功");
        });
    }

    private static JSONObject data() throws Exception {
        return StubServer.data("topic");
    }

    private static Long userId(Map<String, String> params) {
        String user = params.get("UserId");
        return user == null || user.isEmpty() ? null : Long.parseLong(user);
    }

    private static JSONObject topic(Map<String, String> params) throws Exception {
        return topic(params.get("TopicId"));
    }

    private static JSONObject topic(String id) throws Exception {
        for (Object topic : data().getJSONArray("topics")) {
            if (((JSONObject) topic).getString("TopicId").equals(id)) return (JSONObject) topic;
        }
        return null;
    }

    private static List<Object> comments(long topicId) throws Exception {
        List<Object> comments = new ArrayList<>();
        for (Object comment : data().getJSONArray("comments")) {
            if (((JSONObject) comment).getLongValue("TopicId") == topicId) comments.add(comment);
        }
        return comments;
    }

    private static JSONObject comment(Map<String, String> params) throws Exception {
        for (Object comment : data().getJSONArray("comments")) {
            if (((JSONObject) comment).getString("CommentId").equals(params.get("CommentId"))) return (JSONObject) comment;
        }
        return null;
    }

    private static boolean moderator(JSONObject topic, long user) throws Exception {
        JSONArray moderators = data().getJSONObject("moderators").getJSONArray(topic.getString("SessionId"));
        return moderators != null && indexOf(moderators, user) >= 0;
    }

    private static int indexOf(JSONArray ids, long id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.getLongValue(i) == id) return i;
        }
        return -1;
    }
}
