/*
 * Turns per-thread progress from a multi-threaded transfer into the download entity's saved state
 * and detects completion. DownloadSizeCallback creates it with the start size and the MD5 flag.
 * Through the outer reference it reads the task, context, URL and unzip flag. When all bytes have
 * arrived, it removes the URL from TaskManager and calls DownloadDispatcher.onDownloadFinished.
 */
package com.norvinor.zhushou.util.thread;

import com.norvinor.zhushou.downloader.ProgressCallback;
import com.norvinor.zhushou.downloader.TaskManager;
import com.norvinor.zhushou.data.database.DownloadDao;

import java.util.List;

class DownloadProgressCallback extends ProgressCallback {

    final boolean verify;

    final DownloadSizeCallback outer;

    /**
     * 构造进度回调.
     *
     * @param startSize 起始大小
     * @param verify    完成后是否校验MD5
     */
    DownloadProgressCallback(DownloadSizeCallback outer, long startSize, boolean verify) {
        super(startSize);
        this.verify = verify;
        this.outer = outer;
    }

    /**
     * Adds up each thread's completed bytes and speed and joins the byte counts with commas; for
     * example, [100, 250] gives 350 and "100,250". DownloadSizeCallback later splits that string
     * into resume offsets. curSpeed must have at least as many entries as completedSize.
     */
    @Override
    protected void onProgress(List<Long> completedSize, long fileSize, float lenProgress, List<Float> curSpeed) {

        if (completedSize == null || completedSize.size() <= 0) {
            return;
        }
        long curSize = 0;

        float curSpe = 0.0f;

        StringBuilder sizeValue = new StringBuilder();

        StringBuilder speedValue = new StringBuilder();

        for (int i = 0; i < completedSize.size(); i++) {
            curSize += completedSize.get(i);
            curSpe += curSpeed.get(i);
            speedValue.append(curSpeed.get(i));
            speedValue.append(",");
            sizeValue.append(completedSize.get(i));
            if (i < completedSize.size() - 1) {
                sizeValue.append(",");
            }
        }

        if (outer.isUnzip) {
            outer.task.getDownloadEntity().setDataDownloadSize(curSize);
            outer.task.getDownloadEntity().setmCurrentSpeed(curSpe);
            outer.task.getDownloadEntity().setThreadDownloadSize(sizeValue.toString());
            DownloadDao.update(outer.context, outer.task.getDownloadEntity());
            // Completion needs both a full progress fraction and a byte total that reaches the
            // file size.
            if (lenProgress >= 1.0f && curSize >= fileSize) {
                TaskManager.getInstance(outer.context).remove(outer.url);
                outer.dispatcher.onDownloadFinished(outer.context, outer.task, verify);
            }
        } else {
            outer.task.getDownloadEntity().setApkDownloadSize(curSize);
            outer.task.getDownloadEntity().setmCurrentSpeed(curSpe);
            outer.task.getDownloadEntity().setThreadDownloadSize(sizeValue.toString());
            DownloadDao.update(outer.context, outer.task.getDownloadEntity());
            if (lenProgress >= 1.0f && curSize >= fileSize) {
                TaskManager.getInstance(outer.context).remove(outer.url);
                outer.dispatcher.onDownloadFinished(outer.context, outer.task, verify);
            }
        }

    }

    @Override
    public void onUpdate(long completedSize, long fileSize, float lenProgress, float curSpeed) {

    }

}
