/*
 * Turns a DownloadEntity into a download task. The constructor picks the task's kind and local
 * file name from the entity's CN value and resolves the link to an absolute URL. It stores that
 * URL either as the data URL or as the tag, and DownloadTaskManager then submits whichever of
 * getDataUrl and getTag is non-empty.
 */
package com.norvinor.zhushou.util.network.downloads;

import android.content.Context;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.FileLinkUtil;
import com.norvinor.zhushou.util.file.ApkFileUtil;

import java.io.Serializable;

public class BRTask extends FileTask implements Serializable {
	public BRTask(DownloadEntity downloadEntity) {
		setFileType(FileType.APP);
		mDownloadEntity = downloadEntity;
		// A negative CN marks an emulator game: its name is built from CN, ROM name and link, and
		// getFilePath then uses that name as the full path.
		if (mDownloadEntity.getCN() < 0) {
			mFileName = FileLinkUtil.getEmuFileName(mDownloadEntity.getCN(), mDownloadEntity.getRomName(), mDownloadEntity.getFileLink());
			setFileType(FileType.EMU_GAME);
		}
		else {
			mFileName = FileLinkUtil.getFileName(downloadEntity.getFileLink());
		}
		String file = downloadEntity.getFileLink();
		// relative links are resolved against the app host
		if (!file.contains("http:") && !file.contains("https:")) {
			file = AppPreferences.getAppHost() + file;
		}
		// With a positive unzip size the URL goes to mDataUrl and mTag stays null; otherwise
		// mDataUrl keeps its empty default, so only one of the two carries the URL.
		if (downloadEntity.getmUnzipSize() > 0) {
			mDataUrl = file;
		}
		else {
			mTag = file;
		}
	}

	/**
	 * Mirrors the constructor's CN split, but for non-game links it asks FileLinkUtil for a local
	 * path instead of a bare name.
	 */
	public String getTargetFilePath(Context context) {
		String path;
		if (mDownloadEntity.getCN() < 0) {
			path = FileLinkUtil.getEmuFileName(mDownloadEntity.getCN(), mDownloadEntity.getRomName(), mDownloadEntity.getFileLink());
		}
		else {
			path = FileLinkUtil.getLocalFilePath(mDownloadEntity.getFileLink());
		}
		ApkFileUtil.logPath(path);
		return path;
	}

	private static final long serialVersionUID = 1L;
	private String mDataUrl = "";

	public String getDataUrl() {
		return mDataUrl;
	}

	private DownloadEntity mDownloadEntity;

	public DownloadEntity getDownloadEntity() {
		return mDownloadEntity;
	}
}
