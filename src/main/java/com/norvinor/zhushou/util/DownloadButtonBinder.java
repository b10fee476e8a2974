package com.norvinor.zhushou.util;

import android.content.Context;

import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.EmuGameEntity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;

/**
 * Binds an app row's download button: its text shows the download's state, and a click starts, pauses,
 * continues, installs or opens the app through AppDownloadHelper. The rows' own polls refresh the text.
 */
public class DownloadButtonBinder {
    public static void bind(AppEntity app, ProgressButtonColor button, Context context, Boolean isNet) {
        button.setmBackgroundColor(0xFF2E9BF0); // the rows' progressColor: a reused share-code row's grey goes
        button.setCurrentText(AppDownloadHelper.getDownloadStatusText(context, app));
        button.setOnClickListener(v -> {
            AppDownloadHelper.checkSdkAndDownload(context, app, isNet);
            button.setCurrentText(AppDownloadHelper.getDownloadStatusText(context, app));
        });
    }

    public static void bindEmuGame(EmuGameEntity game, ProgressButtonColor button, Context context) {
        button.setCurrentText(AppDownloadHelper.getEmuGameStatusText(context, game));
        button.setOnClickListener(v -> {
            AppDownloadHelper.startEmuGameDownload(context, game);
            button.setCurrentText(AppDownloadHelper.getEmuGameStatusText(context, game));
        });
    }
}
