// Stand-in for the backend's update check, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the backend's update check (part of StubServer): AppUpdate takes the installed apps ("Apps":
 * [{PackageName, VersionCode, Version}]) and answers the apps of update.json's catalogue whose latest version code
 * is higher, with the installed version as oldVersion and the MD5 of its file, which download.json serves (DownloadCalls).
 */
public class UpdateCalls {
    public static void register() throws Exception {
        JSONArray catalogue = StubServer.data("update").getJSONArray("apps");
        StubServer.on("/v99/Method/Get.aspx", "AppUpdate", (params, exchange) -> {
            JSONArray updates = new JSONArray();
            for (Object posted : JSON.parseArray(params.get("Apps"))) {
                JSONObject installed = (JSONObject) posted;
                for (int i = 0; i < catalogue.size(); i++) {
                    JSONObject app = catalogue.getJSONObject(i);
                    if (app.getString("packageName").equals(installed.getString("PackageName"))
                            && app.getIntValue("versionCode") > installed.getIntValue("VersionCode")) {
                        updates.add(((JSONObject) app.clone()).fluentPut("oldVersion", installed.getString("Version"))
                                .fluentPut("MD5", DownloadCalls.md5(app.getString("fileLink"))));
                    }
                }
            }
            return StubServer.answer(0, "").fluentPut("Data", updates);
        });
    }
}
