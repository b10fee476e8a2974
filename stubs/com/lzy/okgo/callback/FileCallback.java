// Stand-in for okgo's callback.FileCallback (com.lzy.okgo), not served here: saves the answer as a file.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Saves the answer as a file in destDir, named destFileName or, when that is empty, after the
 * URL's last segment; downloadProgress hears each whole percent.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destDir;
    private final String destFileName;

    public FileCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        List<String> segments = response.request().url().pathSegments();
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, destFileName == null || destFileName.isEmpty()
                ? segments.get(segments.size() - 1) : destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        int percent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    final Progress progress = new Progress();
                    progress.fraction = (float) done / total;
                    OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
                }
            }
        }
        return file;
    }
}
