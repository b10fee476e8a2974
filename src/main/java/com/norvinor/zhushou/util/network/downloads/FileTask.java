/*
 * Holds the base state of a file download: kind, status, progress, display style, tag and file
 * name. It is serializable, so tasks can be carried in intents and messages. Subclasses set mTag
 * and mFileName, and getFilePath joins the file name to a folder chosen by kind under the storage
 * root.
 */
package com.norvinor.zhushou.util.network.downloads;

import android.content.Context;

import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.toast.FileDirUtil;

import java.io.Serializable;

public class FileTask implements Serializable {
	private static final long serialVersionUID = 1L;
	public enum FileType {
		IMAGE, AUDIO, APP, EMU_GAME
	}

	public enum FileTaskStatus {
		NONE, WAITING, DOWNLOADING, SUCCESS, FAIL
	}

	public enum ShowType {
		NONE, TEXT, BAR
	}

	/**
	 * Defaults to requiring a token; subclasses read it through isNeedToken.
	 */
	private boolean mNeedToken = true;

	private ShowType mShowType = ShowType.NONE;
	private FileTaskStatus mFileTaskStatus = FileTaskStatus.NONE;
	private FileType mFileType = FileType.IMAGE;
	private int mProgress;
	protected String mTag;
	protected String mFileName;

	protected FileTask() {
	}

	/**
	 * IMAGE and AUDIO share one folder; getFilePath never reaches the EMU_GAME branch, because it
	 * returns mFileName directly for that kind.
	 */
	private String getSaveDir() {
		switch (mFileType) {
		case IMAGE:
        case AUDIO:
            return "/Android/data/com.norvinor.market/images/";
        case APP:
            return "/Android/data/com.norvinor.market/apps/";
        case EMU_GAME:
        default:
            return "/Android/data/com.norvinor.market/";
		}
	}

	/**
	 * 设置是否需要验证，默认是需要
	 */
    public void setNeedToken(boolean value) {
        mNeedToken = value;
    }

	protected FileType getFileType() {
		return mFileType;
	}

	public int getProgress() {
		return mProgress;
	}

	public ShowType getShowType() {
		return mShowType;
	}

	public String getTag() {
		return mTag;
	}

	protected boolean isNeedToken() {
		return mNeedToken;
	}

	public void setShowType(ShowType showType) {
		mShowType = showType;
	}

	public FileTaskStatus getFileTaskStatus() {
		return mFileTaskStatus;
	}

	public void setFileTaskStatus(FileTaskStatus status) {
		mFileTaskStatus = status;
	}

	public void setFileType(FileType fileType) {
		mFileType = fileType;
	}

	/**
	 * Progress also drives status: 150 becomes 100 with SUCCESS, while 40, 0 or a negative value
	 * is stored as is with DOWNLOADING, overwriting any earlier WAITING or FAIL.
	 */
	public void setProgress(int progress) {
		if (progress >= 100) {
			mFileTaskStatus = FileTaskStatus.SUCCESS;
			progress = 100;
		}
		else {
			mFileTaskStatus = FileTaskStatus.DOWNLOADING;
		}

		mProgress = progress;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public String getFilePath(Context context) {
		String path;
		// For emulator games mFileName already holds the whole path; other kinds give storage
		// root, then the type folder, then the name, for example root +
		// "/Android/data/com.norvinor.market/apps/" + name for APP.
		if (mFileType == FileType.EMU_GAME) {
			path = mFileName;
		}
		else {
			path = FileDirUtil.getStorageRoot(context) + getSaveDir() + mFileName;
		}
		ApkFileUtil.logPath(path);
		return path;
	}

}
