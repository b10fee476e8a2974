// Stand-in for the backend's favourites and user-subject calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's favourites calls (part of StubServer), over fav.json: a user's favourite
 * apps (fType 0) or subjects (fType 1) by UserId or toUserId, filtered by Key, a page at a time;
 * CancelFollow removes favourites; AlbumList's OtherUserAlbum gives the subjects a user published.
 * Pages are {"code", "message", "pageIndex", "pageSize", "apps" or "subjects"}; another user's empty
 * page is code 404.
 */
public class FavCalls {
    public static void register() {
        StubServer.on("/v99/User/Favorite.aspx", null, (params, exchange) -> {
            String other = params.get("toUserId");
            JSONObject follows = follows(other != null ? other : params.getOrDefault("UserId", ""));
            if (follows == null) return list(1, "请先登录");
            boolean subjects = "1".equals(params.get("fType"));
            String key = params.getOrDefault("Key", "");
            List<Object> items = new ArrayList<>();
            for (Object id : follows.getJSONArray(subjects ? "subjects" : "apps")) {
                JSONObject item = find(subjects ? "subjects" : "apps", subjects ? "albumId" : "appId", ((Number) id).longValue());
                if (item != null && item.getString("title").contains(key)) items.add(item);
            }
            JSONObject page = page(items, params, subjects ? "subjects" : "apps");
            return other != null && page.getJSONArray(subjects ? "subjects" : "apps").isEmpty() ? list(404, "没有更多数据") : page;
        });
        StubServer.on("/v99/Method/Post.aspx", "CancelFollow", (params, exchange) -> {
            JSONObject follows = follows(params.getOrDefault("UserId", ""));
            if (follows == null) return StubServer.answer(1, "请先登录");
            JSONArray ids = follows.getJSONArray("1".equals(params.get("fType")) ? "subjects" : "apps");
            for (String id : params.getOrDefault("AppId", "").split("\\|")) {
                if (!id.isEmpty()) ids.remove((Object) Integer.valueOf(id));
            }
            return StubServer.answer(0, "已取消收藏");
        });
        StubServer.on("/v99/Info/AlbumList.aspx", "OtherUserAlbum", (params, exchange) -> {
            List<Object> items = new ArrayList<>();
            for (Object subject : StubServer.data("fav").getJSONArray("subjects")) {
                if (((JSONObject) subject).getString("author").equals(params.get("toUserId"))) items.add(subject);
            }
            return page(items, params, "subjects");
        });
    }

    private static JSONObject follows(String userId) throws Exception {
        return StubServer.data("fav").getJSONObject("follows").getJSONObject(userId);
    }

    private static JSONObject find(String list, String idKey, long id) throws Exception {
        for (Object item : StubServer.data("fav").getJSONArray(list)) {
            if (((JSONObject) item).getLongValue(idKey) == id) return (JSONObject) item;
        }
        return null;
    }

    private static JSONObject list(int code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static JSONObject page(List<Object> items, Map<String, String> params, String key) throws Exception {
        JSONObject page = StubServer.page(items, params, StubServer.data("fav").getIntValue("pageSize"));
        JSONObject answer = list(0, "");
        answer.put("pageIndex", page.get("PageIndex"));
        answer.put("pageSize", page.get("PageSize"));
        answer.put(key, page.get("Data"));
        return answer;
    }
}
