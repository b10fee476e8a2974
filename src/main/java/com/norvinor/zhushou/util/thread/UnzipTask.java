/*
 * Runs a single worker loop that unpacks downloaded zip packages into shared storage, one at a
 * time. enqueue adds a BRTask keyed by its data URL and wakes the worker. doInBackground takes
 * tasks through take, checks free space and calls unzipTask, which clears the package's OBB
 * folder, then writes top-level APK entries to the task's APK path and entries inside folders
 * under the storage root. Each task's download entity carries the shared state: the cancel flag,
 * the running unzipped size and the final zip status saved through DownloadDao, with results sent
 * out as broadcasts.
 */
package com.norvinor.zhushou.util.thread;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.util.network.downloads.BRTask;
import com.norvinor.zhushou.util.toast.FileDirUtil;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.queue.KeyedTaskQueue;
import com.norvinor.zhushou.util.file.ApkFileUtil;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * enqueue, take, addTask and isEmpty all synchronize on this instance, which is also the monitor
 * that take waits on.
 */
public class UnzipTask extends AsyncTask
{
    /**
     * Keyed by data URL, which lets enqueue detect a task already queued under the same URL.
     */
    private final KeyedTaskQueue<String, BRTask> taskQueue = new KeyedTaskQueue<>();
    private final Context context;

    public UnzipTask(Context context)
    {
        this.context = context;
    }

    /**
     * Called only from the synchronized enqueue, so the lock is already held when this runs.
     */
    private synchronized void addTask(BRTask task) {
        taskQueue.offer(task.getDataUrl(), task);
    }

    private void unzipTask(BRTask task) throws IOException {
        // 使用GBK编码以正确读取中文文件名
        ZipFile zipFile = new ZipFile(task.getTargetFilePath(context), "GBK");
        Enumeration<ZipEntry> entries = zipFile.getEntries();
        String packageName = task.getDownloadEntity().getPackageName();

        // Files already in the package's OBB folder are deleted before any entry is written, but
        // the folders themselves stay because keepDirectories is true.
        File obbDir = new File(FileDirUtil.getStorageRoot(context) + "/Android/obb/" + packageName + "/");
        if(obbDir.exists()){
            deleteRecursive(obbDir,true);
        }
        // Cancellation is checked before each entry. A flag set in the middle of a file also
        // breaks the copy loops below, leaving that file partly written.
        while(entries.hasMoreElements()&&!task.getDownloadEntity().isCancelZip()){
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            String entryPath = FileDirUtil.getStorageRoot(context) + "/" + entryName;
            // Each entry name is joined to the storage root and compared by canonical path. A name
            // such as ../x resolves above the root, so that entry is skipped.
            if(!isInsideDir(new File(FileDirUtil.getStorageRoot(context) + "/"), new File(entryPath))){
                continue;
            }
            if(entry.isDirectory()){
                File dir = new File(entryPath);
                if(!dir.exists()){
                    dir.mkdirs();
                }

            }else{
                // The parent folder is the path up to the last slash. The root prefix always
                // supplies at least one slash.
                int lastIndex = entryPath.lastIndexOf("/");
                String parentPath = entryPath.substring(0,lastIndex);
                File parentDir = new File(parentPath);
                if(!parentDir.exists()){
                    parentDir.mkdirs();
                }

                // 返回当前文件的长度
               long currentLength = 0;
                // Only a top-level APK is written to the task's APK path; one in a subfolder is at
                // entryPath.
                if(entryName.toLowerCase().endsWith(".apk") && !entryName.contains("/")){
                    File file = new File(task.getFilePath(context));
                    currentLength = ApkFileUtil.getFileSize(file);
                }else if (entryName.toLowerCase().endsWith(".obb")){
                    File file = new File(entryPath);
                    currentLength = ApkFileUtil.getFileSize(file);
                }else{
                    File file = new File(entryPath);
                    currentLength = ApkFileUtil.getFileSize(file);
                }
                // 检测当前文件是否存在且解压完成
                if(currentLength == entry.getSize()){
                   // A file whose size already matches the entry is not rewritten, but its size
                   // still counts toward the unzipped total. A resumed run therefore reaches the
                   // same total as a full one.
                   task.getDownloadEntity().addZipSize(entry.getSize());
                   continue;
                }

                // Entries inside a folder are written under the storage root by their own name.
                // Top-level entries take the branch below, where only an .apk is written.
                if(entryName.contains("/")){
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(FileDirUtil.getStorageRoot(context) + "/" + entryName));
                    try {
                        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                        // Copies in 1024-byte reads and adds each read count to the entity's
                        // unzipped size, so progress advances once per buffer.
                        byte[] buffer = new byte[1024];
                        int count = bis.read(buffer);
                        while(count !=-1){
                            bos.write(buffer, 0, count);
                            task.getDownloadEntity().addZipSize(count);
                            count = bis.read(buffer);
                            if(task.getDownloadEntity().isCancelZip()){
                                break;
                            }
                        }
                        new File(FileDirUtil.getStorageRoot(context) + "/" + entryName);
                    } finally {
                        // The finally block closes the output even when a read throws. The
                        // exception still reaches doInBackground.
                        bos.close();
                    }
                }else{
                    // Top-level entries other than .apk are not written. The name must be longer
                    // than the four-character suffix, so an entry named only .apk is skipped.
                    if(entryName.length()>4&&".apk".equalsIgnoreCase(entryName.substring(entryName.length()-4,entryName.length()))){
                        String apkFilePath = task.getFilePath(context);
                        // The APK path's parent folder may not exist yet, so it is created before
                        // the stream is opened.
                        new File(apkFilePath).getParentFile().mkdirs();
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(apkFilePath));
                        try {
                            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                            byte[] buffer = new byte[1024];
                            int count = bis.read(buffer);
                            while(count !=-1){
                                bos.write(buffer, 0, count);
                                task.getDownloadEntity().addZipSize(count);
                                count = bis.read(buffer);
                                if(task.getDownloadEntity().isCancelZip()){
                                    break;
                                }
                            }
                        } finally {
                            bos.close();
                        }
                    }

                }

            }
        }

        zipFile.close();
    }


    /**
     * Runs until the thread is interrupted. A null task means take woke without work, so the
     * loop polls again.
     */
    @Override
    protected void doInBackground() {
        while(!Thread.interrupted()){
            BRTask task = take();
            if(task==null){
                continue;
            }
            // 检测可用剩余空间是否大于解压文件尺寸
            if(task.getDownloadEntity().getmUnzipSize() > 0 && NetworkUtils.getAvailableSize(context) < task.getDownloadEntity().getmUnzipSize()){
                // 取消该任务的解压
                task.getDownloadEntity().setCancelZip(true);
                // 发出广播
                Intent intent = new Intent(BroadcastActions.getAction(context, 6));
                // Both failure broadcasts use action index 6 with a message string as the extra.
                // Only the string resource differs from the exception path below.
                intent.putExtra("extra_object", context.getString(2131886816));
                context.sendBroadcast(intent);

            }else {
                try {
                    unzipTask(task);
                    // A task cancelled mid-unzip is not marked done, saved or broadcast. Files it
                    // finished match their entry sizes and are skipped when it runs again.
                    if(task.getDownloadEntity().isCancelZip()){
                        continue;
                    }
                    // 更新任务解压状态为完成
                    task.getDownloadEntity().setZipStatus(1);
                    // The entity is saved first, then broadcast with the entity itself as the
                    // extra.
                    DownloadDao.update(context, task.getDownloadEntity());
                    Intent intent = new Intent(BroadcastActions.getAction(context, 5));
                    intent.putExtra("extra_object", task.getDownloadEntity());
                    context.sendBroadcast(intent);
                }catch (Exception e){
                    Intent intent = new Intent(BroadcastActions.getAction(context, 6));
                    intent.putExtra("extra_object", context.getString(2131886815));
                    context.sendBroadcast(intent);
                    task.getDownloadEntity().setCancelZip(true);
                    task.getDownloadEntity().setZipException(true);
                    e.printStackTrace();
                }

            }

        }

    }

    private synchronized boolean isEmpty(){
        return taskQueue.size()<=0;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. Adding the separator to the prefix
     * keeps a sibling such as /root2 from matching /root.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * 递归删除目录及文件
     * @param fileOrDirectory
     * @param keepDirectories 为true时只删除文件，目录保留；为false时目录以及文件都删除
     */
    private void deleteRecursive(File fileOrDirectory,boolean keepDirectories){
        // Depth-first, so when keepDirectories is false each folder is emptied before its own
        // delete is tried.
        if(fileOrDirectory.isDirectory()){
            File[] files = fileOrDirectory.listFiles();
            for(int i=0; i< files.length; i++){
                deleteRecursive(files[i],keepDirectories);
            }
            if(!keepDirectories){
                fileOrDirectory.delete();
            }
        }else{
            if(fileOrDirectory.exists()){
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Whether the task is new or already queued, waiting workers are woken while the queue has
     * entries. For a duplicate URL, the task queued first is kept.
     */
    public synchronized void enqueue(BRTask task) {
        if (taskQueue.contains(task.getDataUrl())) {
            if(!isEmpty()){
                notifyAll();
            }
            return;
        }
        addTask(task);
        if(!isEmpty()){
            notifyAll();
        }
    }

    /**
     * 取出下一个待解压的任务，队列为空时等待。
     * 返回结果：
     *      下一个任务，队列为空时为null。
     */
    private synchronized BRTask take() {
        // When the queue is empty, the worker waits on this instance's monitor until enqueue calls
        // notifyAll. It returns null without polling again, so doInBackground's loop comes back to
        // poll.
        BRTask task = taskQueue.poll();
        if (task == null) {
            try {
                wait();
            }catch (InterruptedException ex) {
                ex.printStackTrace();
                // Kept set, so the worker's loop sees the interrupt and stops.
                Thread.currentThread().interrupt();
            }
        }
        return task;
    }
}
