// Stand-in for the backend's market search and daily search task, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend (part of StubServer), with its data in search.json: Search_Market.aspx
 * answers the modules whose app title holds the Key (any case), PAGE_SIZE a page, as "UI", each app with the
 * MD5 of its file (DownloadCalls.md5);
 * DailySearchGame records a user's search task once a day in "searches".
 */
public class SearchCalls {
    static final int PAGE_SIZE = 4;

    public static void register() {
        StubServer.on("/Search_Market.aspx", null, (params, exchange) -> {
            String key = params.getOrDefault("Key", "").toLowerCase();
            JSONArray modules = StubServer.data("search").getJSONArray("modules");
            List<Object> found = new ArrayList<>();
            for (int i = 0; i < modules.size(); i++) {
                JSONObject app = modules.getJSONObject(i).getJSONObject("App");
                app.putIfAbsent("MD5", DownloadCalls.md5(app.getString("FileLink")));
                if (app.getString("Title").toLowerCase().contains(key)) found.add(modules.get(i));
            }
            JSONObject answer = StubServer.page(found, params, PAGE_SIZE);
            answer.put("UI", answer.remove("Data"));
            return answer;
        });
        StubServer.on("/v99/User/MyTask.aspx", "DailySearchGame",
                (params, exchange) -> StubServer.daily(StubServer.data("search").getJSONObject("searches"), params, "搜索"));
    }
}
