// Stand-in for the backend's app lookup call, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in for the backend's app lookup (part of StubServer): getAppId finds an app by package name in net.json. */
public class NetCalls {
    public static void register() {
        StubServer.on("/v99/Method/Get.aspx", "getAppId", (params, exchange) -> {
            JSONArray apps = StubServer.data("net").getJSONArray("apps");
            for (int i = 0; i < apps.size(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.getString("PackageName").equals(params.get("PackageName"))) {
                    return StubServer.answer(0, app.getString("AppId"));
                }
            }
            return StubServer.answer(1, "未收录该应用");
        });
    }
}
