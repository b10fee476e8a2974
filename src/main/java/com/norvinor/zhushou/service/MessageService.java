package com.norvinor.zhushou.service;

import android.content.Context;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.toast.ApkInstallUtil;

/** Acts on finished downloads. */
public class MessageService {
    /** Opens the installer on the download's package file. */
    public static void installDownload(Context context, DownloadEntity download) {
        ApkInstallUtil.install(context, new BRTask(download).getFilePath(context));
    }
}
