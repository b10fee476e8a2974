package com.norvinor.zhushou.util.network.downloads;

import android.content.Context;

import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.thread.DownloadDispatcher;

/**
 * Static facade over a single DownloadDispatcher, which is created on the first submit that has
 * a context.
 */
public class DownloadTaskManager {
	private static DownloadDispatcher dispatcher;
	private static DownloadTaskManager instance;

	private DownloadTaskManager(Context context) {
		// Assigns the static field, so the dispatcher lives as long as the singleton.
		dispatcher = new DownloadDispatcher(context);
	}

	private static synchronized void ensureInstance(Context context) {
		if (instance == null) {
			instance = new DownloadTaskManager(context);
		}
	}

	public static synchronized void download(Context context, DownloadEntity downloadEntity) {
		if (context == null) {
			return;
		}
		submitTask(context, downloadEntity);
	}

	public static synchronized void submitTask(Context context, DownloadEntity downloadEntity) {
		if (context == null) {
			return;
		}
		BRTask brTask = new BRTask(downloadEntity);
		ensureInstance(context);
		// BRTask fills only one of these two URLs, so each entity starts one download.
		if (!StringUtils.isEmpty(brTask.getDataUrl())) {
			dispatcher.startDownload(brTask.getDataUrl(), brTask);
		}
		if (!StringUtils.isEmpty(brTask.getTag())) {
			dispatcher.startDownload(brTask.getTag(), brTask);
		}
	}

	/**
	 * Not synchronized. Before the first submit there is no dispatcher, and cancelling does nothing.
	 */
	public static void cancel(Context context, DownloadEntity downloadEntity) {
		if (context == null || downloadEntity == null || instance == null || dispatcher == null) {
			return;
		}
		dispatcher.deleteDownload(context, downloadEntity);
	}
}
