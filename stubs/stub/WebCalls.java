// Stand-in for the backend's daily-share task and H5 gift calls, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the backend (part of StubServer), with its data in web.json: DailyShare records a
 * user's share once a day, PlayH5Game answers a gift's H5 game URL to a user with a bound mobile,
 * and /page.html is the browser's local page.
 */
public class WebCalls {
    public static void register() {
        StubServer.on("/v99/User/MyTask.aspx", "DailyShare",
                (params, exchange) -> StubServer.daily(StubServer.data("web").getJSONObject("shares"), params, "分享"));
        StubServer.on("/v99/User/Gift.aspx", "PlayH5Game", (params, exchange) -> {
            JSONObject data = StubServer.data("web");
            JSONObject user = find(data.getJSONArray("users"), "UserId", params.get("UserId"));
            if (user == null) return StubServer.answer(1, "请先登录");
            if (user.getString("Mobile").isEmpty()) return StubServer.answer(130, "领取礼包前请先绑定手机号");
            JSONObject game = find(data.getJSONArray("h5games"), "H5GameId", params.get("H5GameId"));
            if (game == null || !game.getString("AppId").equals(params.get("AppId"))) {
                return StubServer.answer(1, "游戏不存在");
            }
            return StubServer.answer(0, game.getString("Url"));
        });
        StubServer.on("/page.html", null, (params, exchange) ->
                Files.readAllBytes(Paths.get(System.getProperty("stub.dir", "stubs/stub"), "page.html")));
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }
}
