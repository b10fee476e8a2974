// Stand-in for the backend's emulator app files, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Serves each emulator APK of emu.json ("files": path → its bytes as text); "emuTypes" is the emulator list
 * (console types with their emulators and each APK's MD5) that Get.aspx EmuType answers at the app's start, and the
 * app keeps in its emu_type setting.
 */
public class EmuCalls {
    public static void register() throws Exception {
        JSONObject files = StubServer.data("emu").getJSONObject("files");
        for (String path : files.keySet()) {
            StubServer.on(path, null, (params, exchange) -> files.getString(path).getBytes(StandardCharsets.UTF_8));
        }
        StubServer.on("/v99/Method/Get.aspx", "EmuType",
                (params, exchange) -> StubServer.answer(0, "").fluentPut("Data", StubServer.data("emu").getJSONArray("emuTypes")));
    }
}
