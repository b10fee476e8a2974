/*
 * Shows the download list in a RecyclerView, one row per DownloadEntity, and turns row taps into
 * changes to each entry's status, its DownloadDao record and its download task.
 * onBindItemViewHolder picks the row's look from the status: 0 with a task started, 1 with the
 * task cancelled, then an unzip phase, then finished or installed. It also wires the per-row
 * listeners for removing, starting and opening an entry. In selection mode some rows carry a
 * section header whose buttons act on every entry in getData() at once. Pausing pairs
 * setStatus(1), DownloadDao.update and DownloadTaskManager.cancel, and starting pairs
 * setStatus(0), the update and DownloadTaskManager.download. Click handlers read the shared data
 * list when clicked, not when bound.
 */
package com.norvinor.zhushou.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.zhushou.ui.widget.AlertDialogFragment;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;
import com.norvinor.zhushou.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseListAdapter<DownloadEntity, DownloadAdapter.ViewHolder> {

    /**
     * Used as the Context for DAO, download and broadcast calls, as the host whose support
     * fragment manager shows dialogs, and as the launcher of the detail screen.
     */
    final BaseActivity activity;

    /**
     * Turns on the section headers and their bulk buttons in onBindItemViewHolder.
     */
    private boolean selectionMode = false;

    /**
     * Takes effect only when rows are next bound; the setter does not call notifyDataSetChanged
     * itself.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public DownloadAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_download_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(final ViewHolder holder, final int position) {
        final DownloadEntity installedApp = getItem(position);
        // A null item leaves the recycled row exactly as it was last bound.
        if (null == installedApp) return;
        // 判断是否安装
        int versionCode = NetworkUtils.getInstalledVersionCode(activity, installedApp.getPackageName());
        // An entry still at -1 whose package is installed with exactly its version code is treated
        // as status 2, so it reaches the finished branches below. The change is held in memory
        // only, since no DownloadDao.update follows. The versionCode != -1 test keeps a -1 result
        // from matching.
        if (installedApp.getStatus() == -1 && versionCode != -1
                && versionCode == installedApp.getVersionCode()) {
            installedApp.setStatus(2);

        }
        ImageLoader.loadImage(activity, installedApp.getIcon(), holder.icon, R.drawable.default_icon, 5);
        holder.titleView.setText(installedApp.getTitle());
        holder.statusView.setTag(installedApp);
        holder.statusView.setTextColor(AppPreferences.getSkinColorValue());
        // Removes the entry after a confirm dialog. Finished entries get a dialog offering to keep
        // the APK, and all other entries get a plain cancel dialog that deletes both the record
        // and the APK.
        holder.closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A status-0 entry is switched to 1 and paused before any dialog opens. Its
                // status is then not 2, so it always reaches the cancel dialog below, whose
                // negative button puts it back to 0; an entry the user had paused stays paused.
                final boolean userPaused = installedApp.getStatus() == 1;
                if (installedApp.getStatus() == 0) {
                    installedApp.setStatus(1);
                    DownloadDao.update(activity, installedApp);
                    DownloadTaskManager.cancel(activity, installedApp);
                }
                // 删除下载，如果已下载，同时删除安装包
                if (installedApp.getStatus() == 2) {
                    // Reached only for entries already at status 2, because the pause step above
                    // can only produce status 1.
                    final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
                    builder.setTitle("删除下载任务");
                    builder.setMessage("是否删除该下载记录和安装包");
                    builder.setCheckBoxText("同时删除应用安装包");
                    builder.setShowCheckBox(true);
                    builder.setCheckBoxChecked(true);
                    builder.setCancelable(true);
                    // Deletes the record, drops the row at the position captured at bind time and
                    // redraws. The APK is removed only when the builder passes which == 1.
                    builder.setPositiveButton("确定", (d, which) -> {
                        d.dismiss();
                        DownloadManager.deleteDownload(activity, installedApp);
                        remove(position);
                        notifyDataSetChanged();
                        if (which == 1) {
                            DownloadManager.deleteApk(activity, installedApp);
                        }
                    });
                    // Returns without any change while the entry is still at status 2. Otherwise
                    // it resumes the entry with the same status, DAO, cancel, download order as
                    // the other resume paths.
                    builder.setNegativeButton("取消", (d, which) -> {
                        d.dismiss();
                        if (installedApp.getStatus() == 2) {
                            return;
                        }
                        installedApp.setStatus(0);
                        DownloadDao.update(activity, installedApp);
                        DownloadTaskManager.cancel(activity, installedApp);
                        DownloadTaskManager.download(activity, installedApp);
                    });
                    builder.show(activity.getSupportFragmentManager());


                } else {
                    // Confirming deletes the download record and the APK together and removes the
                    // row at the bound position.
                    DialogUtils.showDialog(activity, "删除下载任务",
                            "是否取消下载" + installedApp.getTitle(), "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 删除下载任务
                                    DownloadManager.deleteDownload(activity, installedApp);
                                    DownloadManager.deleteApk(activity, installedApp);
                                    remove(position);
                                    notifyDataSetChanged();
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // userPaused was captured before the pause step, so only
                                    // entries that this click moved from 0 to 1 are restarted
                                    // here.
                                    if (installedApp.getStatus() == 2 || userPaused) {
                                        return;
                                    }
                                    installedApp.setStatus(0);
                                    DownloadDao.update(activity, installedApp);
                                    DownloadTaskManager.cancel(activity, installedApp);
                                    DownloadTaskManager.download(activity, installedApp);


                                }
                            }, true, true);

                }
            }
        });
        // Rows are recycled, so the header is hidden first and shown again only on rows that
        // qualify below.
        holder.statusLabel.setVisibility(View.GONE);
        holder.headerLayout.setVisibility(View.GONE);
        if (selectionMode) {
            // The first row always carries a header, and its kind follows that entry's status:
            // finished (2) gets the clear-all button, anything else gets pause-all and toggle-all.
            if (position == 0) {
                holder.statusLabel.setVisibility(View.VISIBLE);
                holder.headerLayout.setVisibility(View.VISIBLE);
                if (installedApp.getStatus() == 2) {
                    holder.statusLabel.setText("已下载");
                    holder.clearAllButton.setVisibility(View.VISIBLE);
                    holder.pauseAllButton.setVisibility(View.GONE);
                    holder.toggleAllButton.setVisibility(View.GONE);
                } else {
                    holder.statusLabel.setText("下载中");
                    holder.clearAllButton.setVisibility(View.GONE);
                    holder.pauseAllButton.setVisibility(View.VISIBLE);
                    holder.toggleAllButton.setVisibility(View.VISIBLE);
                    // hasActiveDownloads is true when any entry is at status 1, so the label reads
                    // 全部开始 while something is paused and 全部暂停 otherwise. The label is recomputed
                    // on every bind.
                    if (hasActiveDownloads()) {
                        holder.toggleAllButton.setText("全部开始");
                    } else {
                        holder.toggleAllButton.setText("全部暂停");
                    }
                    holder.toggleAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When any entry is at status 1, every status-1 entry goes to 0 and is
                            // started. Otherwise every status-0 entry goes to 1 and is paused. A
                            // null or empty list changes nothing, including the label.
                            if (hasActiveDownloads()) {
                                if (null != getData() && getData().size() > 0) {
                                    for (DownloadEntity entity : getData()) {
                                        if (entity.getStatus() == 1) {
                                            // 开始
                                            entity.setStatus(0);
                                            DownloadTaskManager.download(activity, entity);
                                            DownloadDao.update(activity, entity);
                                        }
                                    }
                                    notifyDataSetChanged();
                                    // The label is set on this holder directly, since the state it
                                    // depends on has just changed and the rebind from
                                    // notifyDataSetChanged comes later.
                                    holder.toggleAllButton.setText("全部暂停");
                                }

                            } else {
                                if (null != getData() && getData().size() > 0) {
                                    for (DownloadEntity entity : getData()) {
                                        if (entity.getStatus() == 0) {
                                            // 暂停
                                            entity.setStatus(1);
                                            DownloadDao.update(activity, entity);
                                            DownloadTaskManager.cancel(activity, entity);
                                        }
                                    }
                                    notifyDataSetChanged();
                                    holder.toggleAllButton.setText("全部开始");
                                }

                            }
                        }
                    });
                    // Entries at status 0 are moved to 1 and paused before the confirm dialog
                    // appears. The list then holds every entry at 0 or 1; the negative button sets
                    // those it paused back to 0.
                    holder.pauseAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != getData() && getData().size() > 0) {
                                // list collects every entry at 0 or 1 for deletion, and stopped
                                // collects only those this click paused. For statuses [0, 1, 2],
                                // list holds the first two, stopped holds the first, and the
                                // status-2 entry is untouched.
                                final List<DownloadEntity> list = new ArrayList<DownloadEntity>();
                                final List<DownloadEntity> stopped = new ArrayList<DownloadEntity>();
                                for (DownloadEntity entity : getData()) {
                                    if (entity.getStatus() == 0) {
                                        // 暂停
                                        list.add(entity);
                                        stopped.add(entity);
                                        entity.setStatus(1);
                                        DownloadDao.update(activity, entity);
                                        DownloadTaskManager.cancel(activity, entity);
                                    } else if (entity.getStatus() == 1) {
                                        list.add(entity);
                                    }
                                }
                                // With no entry at 0 or 1, no dialog opens and nothing changes.
                                if (list.size() > 0) {
                                    DialogUtils.showDialog(activity, "取消下载任务", "是否取消所有下载任务", "确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Each entry's record and APK are deleted, and then
                                            // all of them are dropped from the adapter in one
                                            // removeItems call.
                                            for (DownloadEntity entity : list) {
                                                // 删除下载任务
                                                DownloadManager.deleteDownload(activity, entity);
                                                DownloadManager.deleteApk(activity, entity);
                                            }
                                            DownloadAdapter.this.removeItems(list);
                                            notifyDataSetChanged();

                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the entries this click paused are resumed;
                                            // entries that were already at 1 stay paused.
                                            for (DownloadEntity entity : stopped) {
                                                entity.setStatus(0);
                                                DownloadDao.update(activity, entity);
                                                DownloadTaskManager.cancel(activity, entity);
                                                DownloadTaskManager.download(activity, entity);

                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            } else {
                // A header is placed where a status-2 entry follows an entry with a different
                // status, so the list is expected to keep finished entries after the rest. For
                // statuses [0, 1, 2, 2], the headers fall on positions 0 (下载中) and 2 (已下载).
                // position is at least 1 here, so position - 1 is valid.
                if (getItem(position - 1).getStatus() != installedApp.getStatus() && installedApp.getStatus() == 2) {
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.statusLabel.setText("已下载");
                    holder.clearAllButton.setVisibility(View.VISIBLE);
                    holder.pauseAllButton.setVisibility(View.GONE);
                    holder.toggleAllButton.setVisibility(View.GONE);
                }
            }
            // Attached only in selection mode. Collects the status-2 entries at click time and
            // asks before removing their records.
            holder.clearAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<DownloadEntity> list = new ArrayList<DownloadEntity>();
                    if (null != getData() && getData().size() > 0) {
                        for (DownloadEntity entity : getData()) {
                            if (entity.getStatus() == 2) {
                                list.add(entity);
                            }
                        }
                        if (list.size() > 0) {
                            // The confirm listener deletes records and removes the rows. The
                            // listener passed after the 同时删除应用安装包 text deletes each collected
                            // entry's APK, and DialogUtils decides when it runs.
                            DialogUtils.showDialog(activity, "清除全部", "是否清除所有已下载游戏", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (DownloadEntity entity : list) {
                                        // 删除下载任务
                                        DownloadManager.deleteDownload(activity, entity);
                                    }
                                    DownloadAdapter.this.removeItems(list);
                                    notifyDataSetChanged();
                                }
                            }, "取消", null, true, true, "同时删除应用安装包", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (DownloadEntity entity : list) {
                                        DownloadManager.deleteApk(activity, entity);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        // Taps anywhere on the action area act the same as a tap on the button.
        holder.actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.actionButton.performClick();
            }
        });
        // 安装或打开
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getNetworkType is not 0, the download starts at once and broadcast action
                // 14 is sent. Control then falls through to the toggle-label update below.
                if (NetworkUtils.getNetworkType(activity) != 0) {

                    AppDownloadHelper.startDownload(activity, installedApp);
                    Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                    activity.sendBroadcast(intent);

                    notifyDataSetChanged();
                } else {
                    // When getNetworkType is 0, entries at 1 or -1 ask first, but only if
                    // isWifiRemind is set. Entries with any other status, and the case with the
                    // reminder off, start right away and return.
                    if (installedApp.getStatus() == 1 || installedApp.getStatus() == -1) {
                        if (!AppPreferences.isWifiRemind()) {
                            AppDownloadHelper.startDownload(activity, installedApp);
                            Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                            activity.sendBroadcast(intent);
                            notifyDataSetChanged();
                            return;
                        } else {
                            // Only the 继续 button starts the download. The negative button has no
                            // listener, so declining changes nothing.
                            DialogUtils.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续" + "(如不需提醒，请至 设置 处勾选配置)" + "!", "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppDownloadHelper.startDownload(activity, installedApp);
                                    Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                                    activity.sendBroadcast(intent);
                                    notifyDataSetChanged();
                                }

                            }, "取消", null);
                        }
                    } else {

                        AppDownloadHelper.startDownload(activity, installedApp);
                        Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                        activity.sendBroadcast(intent);
                        notifyDataSetChanged();
                        return;
                    }
                }
                // Reached only by the non-zero network path and by the reminder-dialog path. On
                // the dialog path the label is computed before the user answers.
                if (hasActiveDownloads()) {
                    holder.toggleAllButton.setText("全部开始");
                } else {
                    holder.toggleAllButton.setText("全部暂停");
                }
            }
        });
        // Sends broadcast action 10 before opening the detail screen, passing the entity under
        // extra_app.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BroadcastActions.getAction(activity, 10));
                activity.sendBroadcast(intent);

                Intent detailIntent = new Intent(activity, AppDetailXuanTingActivity.class);

                detailIntent.putExtra("extra_app", installedApp);
                activity.startActivity(detailIntent);
            }
        });
        // Set for every row, but the status-0, 1 and unzip branches hide versionView.
        holder.versionView.setText("版本:" + installedApp.getVersion());
        // Status 0 shows the data progress bar, a speed and the downloaded/total size.
        if (installedApp.getStatus() == 0) {
            holder.statusView.setText(getStatusText(installedApp.getStatus(), R.array.app_status));
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.dataProgress.setVisibility(View.VISIBLE);
            holder.apkProgress.setVisibility(View.GONE);
            int downloadProgress = 0;
            // size > 0 guards the division, and without it the bar keeps its recycled value. With
            // size 200 and data 50, progress is 25 and the bar shows (25, 75). With data 0 and APK
            // 30, it falls back to 15.
            if (installedApp.getSize() > 0) {
                downloadProgress = (int) (installedApp.getDataDownloadSize() * 100 / installedApp.getSize());
                if (downloadProgress == 0) {
                    downloadProgress = (int) (installedApp.getApkDownloadSize() * 100 / installedApp.getSize());
                }
                holder.dataProgress.setDualProgress(downloadProgress, 100 - downloadProgress);
            }

            long tempSize = installedApp.getDownloadSize();
            //下载为0处理
            long before = installedApp.getDownloadBeforeSize();
            // Stores the current downloaded size as the before-size for the next bind of this
            // entry.
            installedApp.setDownloadBeforeSize(tempSize);
            // A downloaded size of 0 shows the waiting text instead of a speed of 0.
            if (tempSize == 0) {
                holder.speedView.setText(R.string.waiting);
            } else {
                holder.speedView.setText(AppInfoUtil.formatSpeed((long) installedApp.getmCurrentSpeed()) + "/s");
            }
            holder.speedView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(AppInfoUtil.formatSize(tempSize)+ "/" + AppInfoUtil.formatSize(installedApp.getSize()));
            // The index into app_action_status is the status itself, 0 here.
            holder.actionButton.setCurrentText(getStatusText(installedApp.getStatus(), R.array.app_action_status));

            holder.versionView.setVisibility(View.GONE);
        } else if (installedApp.getStatus() == 1) {
            // exceptionType 1 and 2 replace the status text with an error message and label the
            // button with app_continue. Any other value uses the status-1 entries of the string
            // arrays.
            if (installedApp.getExceptionType() == 1) {
                holder.statusView.setText(R.string.error_no_sdcard);
                holder.actionButton.setCurrentText(activity.getString(R.string.app_continue));
            } else if (installedApp.getExceptionType() == 2) {
                holder.statusView.setText(R.string.error_pause);
                holder.actionButton.setCurrentText(activity.getString(R.string.app_continue));
            } else {
                holder.statusView.setText(getStatusText(installedApp.getStatus(), R.array.app_status));
                holder.actionButton.setCurrentText(getStatusText(installedApp.getStatus(), R.array.app_action_status));
            }
            if (installedApp.getStatus() == 2) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.apkProgress.setVisibility(View.VISIBLE);
                holder.dataProgress.setVisibility(View.GONE);
                if (installedApp.getSize() > 0) {
                    holder.apkProgress.setDualProgress((int) (installedApp.getDataDownloadSize() * 100 / installedApp.getSize()),
                            (int) (installedApp.getApkDownloadSize() * 100 / installedApp.getSize()));
                }
            } else {
                // Same percentage rule as the status-0 branch, including the fallback to the APK
                // size when the data percentage is 0.
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.dataProgress.setVisibility(View.VISIBLE);
                holder.apkProgress.setVisibility(View.GONE);
                int downloadProgress = 0;
                if (installedApp.getSize() > 0) {
                    downloadProgress = (int) (installedApp.getDataDownloadSize() * 100 / installedApp.getSize());
                    if (downloadProgress == 0) {
                        downloadProgress = (int) (installedApp.getApkDownloadSize() * 100 / installedApp.getSize());
                    }
                    holder.dataProgress.setDualProgress(downloadProgress, 100 - downloadProgress);
                }
            }
            // A cancelled task has no speed, so the text is cleared rather than left from the
            // row's previous bind.
            holder.speedView.setText("");

            long tempSize = installedApp.getDownloadSize();
            holder.sizeView.setText(AppInfoUtil.formatSize(tempSize)  + "/"
                    + AppInfoUtil.formatSize(installedApp.getSize()));
            holder.versionView.setVisibility(View.GONE);
        } else if (installedApp.getmUnzipSize() > 0 && installedApp.getZipStatus() != 1 && !installedApp.isCancelZip()) {
            holder.statusView.setText(R.string.zipstatus);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.dataProgress.setVisibility(View.GONE);
            holder.apkProgress.setVisibility(View.VISIBLE);

            if (installedApp.getmUnzipSize() > 0) {
                // Percent of the unzip done. For example, a zip size of 30 over 120 gives 25.
                holder.apkProgress.setProgress((int) (installedApp.getZipSize() * 100 / installedApp.getmUnzipSize()));
            }
            long tempSize = installedApp.getZipSize();

            // The speed is the growth of zipSize since the previous bind of this entry, shown with
            // /s whatever the interval between binds. For example, going from 4 MB to 6 MB shows 2
            // MB. On the first bind, or when the size shrinks, 0 is shown.
            long beforeSize = installedApp.getZipBeforeSize();
            installedApp.setZipBeforeSize(tempSize);
            if (beforeSize != 0) {
                long curSpeed = tempSize - beforeSize;
                if (curSpeed >= 0) {
                    holder.speedView.setText(AppInfoUtil.formatSpeed(curSpeed) + "/s");
                } else {
                    holder.speedView.setText(AppInfoUtil.formatSpeed(0) + "/s");
                }
            } else {
                holder.speedView.setText(AppInfoUtil.formatSpeed(0) + "/s");
            }


            holder.sizeView.setText(AppInfoUtil.formatSize(tempSize)  + "/"
                    + AppInfoUtil.formatSize(installedApp.getmUnzipSize()));
            holder.versionView.setVisibility(View.GONE);
            holder.actionButton.setCurrentText(activity.getString(R.string.app_zip_wait));


        } else {
            // A matching installed version marks the entry installed and finished in memory.
            // setCancelZip(true) keeps later binds out of the unzip branch.
            if (versionCode != -1 && versionCode == installedApp.getVersionCode()) {
                installedApp.setInstalled(true);
                installedApp.setCancelZip(true);
                installedApp.setStatus(2);
                installedApp.setZipStatus(2);
                holder.statusView.setText("");
                holder.progressLayout.setVisibility(View.GONE);
                holder.dataProgress.setVisibility(View.GONE);
                holder.apkProgress.setVisibility(View.GONE);
                holder.versionView.setVisibility(View.VISIBLE);
                holder.versionView.setText("版本:" + installedApp.getVersion());
                holder.speedView.setText(AppInfoUtil.formatSize(installedApp.getSize()));
                holder.sizeView.setText("");
                holder.actionButton.setCurrentText(activity.getString(R.string.app_open));
            } else {

                // Status text order: a zip error first, then the install_status entry at
                // installStatus when it is non-zero, otherwise empty.
                if (installedApp.isZipException()) {
                    holder.statusView.setText(R.string.error_zip_status);
                } else if (installedApp.getInstallStatus() != 0) {
                    holder.statusView.setText(getStatusText(installedApp.getInstallStatus(), R.array.install_status));
                } else {
                    holder.statusView.setText("");
                }
                holder.versionView.setVisibility(View.VISIBLE);
                holder.versionView.setText("版本:" + installedApp.getVersion());
                holder.progressLayout.setVisibility(View.GONE);
                holder.dataProgress.setVisibility(View.GONE);
                holder.apkProgress.setVisibility(View.GONE);
                holder.speedView.setText(AppInfoUtil.formatSize(installedApp.getSize()));
                holder.sizeView.setText("");
                // The button text is indexed by installStatus, not by status.
                holder.actionButton.setCurrentText(getStatusText(installedApp.getInstallStatus(), R.array.app_install_status));
            }

        }
    }

    /**
     * Returns true as soon as any entry is at status 1, and false for a null or empty list.
     */
    private boolean hasActiveDownloads() {
        if (null != getData() && getData().size() > 0) {
            for (DownloadEntity entity : getData()) {
                if (entity.getStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Indexes the string array at resId directly with status, so status must lie within that
     * array's bounds; -1 or a value past its end throws.
     */
    private String getStatusText(int status, int resId) {
        return activity.getResources().getStringArray(resId)[status];
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView statusView;
        TextView speedView;
        TextView sizeView;
        TextView versionView;
        TextView statusLabel;
        ProgressButtonColor actionButton;

        TextView toggleAllButton;

        TextView pauseAllButton;
        TextView clearAllButton;
        CustomProgressBar dataProgress;
        CustomProgressBar apkProgress;
        LinearLayout actionContainer;
        LinearLayout closeContainer;
        RelativeLayout progressLayout;
        RelativeLayout headerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.tv_status);
            speedView = itemView.findViewById(R.id.tv_speed);
            sizeView = itemView.findViewById(R.id.tv_size);
            actionButton = itemView.findViewById(R.id.btn_install);
            dataProgress = itemView.findViewById(R.id.pb_progress_data);
            apkProgress = itemView.findViewById(R.id.pb_progress_apk);
            actionContainer = itemView.findViewById(R.id.ll_action_button);
            closeContainer = itemView.findViewById(R.id.ll_close);
            versionView = itemView.findViewById(R.id.tv_version);
            progressLayout = itemView.findViewById(R.id.rl_progress);
            statusLabel = itemView.findViewById(R.id.tv_status_label);
            headerLayout = itemView.findViewById(R.id.rl_header);
            toggleAllButton = itemView.findViewById(R.id.btn_toggle_all);
            pauseAllButton = itemView.findViewById(R.id.btn_pause_all);
            clearAllButton = itemView.findViewById(R.id.btn_clear_all);
        }
    }

    public interface Callback {
    }

    public void setCallback(Callback mCallback) {

    }

}
