package com.norvinor.zhushou.prefs;

import android.content.Context;

import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.util.FileLinkUtil;

import java.io.File;

/** The emulator games kept on the device. */
public class GameDownloadHelper {
    public static final GameDownloadHelper instance = new GameDownloadHelper();

    /** Deletes a game that has no download link: its unpacked files, its archive and its record. */
    public void deleteGame(Context context, DownloadEntity game) {
        deleteAll(new File(FileLinkUtil.getZipPath(game)));
        deleteAll(new File(FileLinkUtil.getEmuFileName(game.getCN(), game.getRomName(), game.getFileLink())));
        DownloadDao.delete(context, game);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
