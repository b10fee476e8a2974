package com.norvinor.zhushou.util.toast;

import android.content.Context;
import android.os.Environment;

/**
 * Where the app keeps its downloaded files.
 */
public class FileDirUtil {
    /** The external storage root, without a trailing "/". */
    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
