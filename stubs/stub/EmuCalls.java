// Stand-in for the backend's emulator app files, part of the stub server (StubServer).
package stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Serves each emulator APK of emu.json ("files": path → its bytes as text); "emuTypes" is the emulator list
 * (console types with their emulators and each APK's MD5) that the app keeps in its emu_type setting.
 */
public class EmuCalls {
    public static void register() throws Exception {
        JSONObject files = StubServer.data("emu").getJSONObject("files");
        for (String path : files.keySet()) {
            StubServer.on(path, null, (params, exchange) -> files.getString(path).getBytes(StandardCharsets.UTF_8));
        }
    }
}
