package com.norvinor.zhushou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.lzy.okgo.request.PostRequest;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.BaseBodyEntity;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.http.ResponseCallback;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.toast.NetworkUtils;

import java.util.List;

/** Installed-app events and actions. */
public class AppDataUtils {
    /** Reloads the installed apps and tells the screens (broadcast 8). */
    public static void onAppInstalled(Context context, String packageName) {
        DownloadManager.setInstalledApps(NetworkUtils.loadInstalledApps(context));
        context.sendBroadcast(new Intent(BroadcastActions.getAction(context, 8)));
    }

    /**
     * Asks the backend which installed apps have a newer version (one call with each package and
     * version code): its apps become the update list and count, and the screens are told (broadcast 8).
     */
    public static void checkUpdates(Context context) {
        JSONArray installed = new JSONArray();
        for (AppEntity app : DownloadManager.getInstalledApps()) {
            installed.add(new JSONObject().fluentPut("PackageName", app.getPackageName())
                    .fluentPut("VersionCode", app.getVersionCode()).fluentPut("Version", app.getVersion()));
        }
        PostRequest<List<AppEntity>> request = RequestFactory.post("https://service.example/v99/Method/Get.aspx", context);
        request.params("Act", "AppUpdate");
        request.params("Apps", installed.toJSONString());
        request.execute(new ResponseCallback<List<AppEntity>>() {
            @Override
            public List<AppEntity> parseResponse(JSON json, JSONObject result) {
                return JSON.parseArray(String.valueOf(json), AppEntity.class, new ParserConfig(true));
            }

            @Override
            public void onSuccess(BaseBodyEntity<List<AppEntity>> data) {
                DownloadManager.getUpdateList().clear();
                DownloadManager.getUpdateList().addAll(data.getBody());
                DownloadManager.setUpdateCount(data.getBody().size());
                context.sendBroadcast(new Intent(BroadcastActions.getAction(context, 8)));
            }
        });
    }

    /**
     * Asks the backend for the emulator types (consoles with their emulators): the list is kept, as JSON
     * text, in the emu_type setting, and the emulator util reloads its list from it.
     */
    public static void loadEmuTypes(Context context) {
        PostRequest<String> request = RequestFactory.post("https://service.example/v99/Method/Get.aspx", context);
        request.params("Act", "EmuType");
        request.execute(new ResponseCallback<String>() {
            @Override
            public String parseResponse(JSON json, JSONObject result) {
                return String.valueOf(json);
            }

            @Override
            public void onSuccess(BaseBodyEntity<String> data) {
                AppPreferences.setEmuType(data.getBody());
                EmulatorUtil.Companion.getInstance().loadEmulatorList();
            }
        });
    }

    /** Opens the system uninstaller for the package. */
    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
