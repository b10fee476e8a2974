/*
 * A video player view built on JzvdStd that also shows and steers one app's download while the
 * video plays. init reads the app entity from the hosting PlayerActivity, binds the download
 * button, wires the fullscreen toggle and starts a WeakHandler loop. Each message 1 runs
 * refreshDownloadStatus and schedules the next one a second later, until onDetachedFromWindow
 * clears the handler. Before playing on mobile data, showWifiDialog fetches the video's content
 * length once to show the expected traffic. setUp loads a blurred cover into the background image.
 * The constructors and init cast the Context, so the host must be a PlayerActivity.
 */
package com.norvinor.zhushou.ui.widget.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jzvd.JZUserActionStd;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.database.DownloadDao;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.data.entity.DownloadEntity;
import com.norvinor.zhushou.prefs.AppInfoUtil;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.prefs.DownloadManager;
import com.norvinor.zhushou.ui.activity.PlayerActivity;
import com.norvinor.zhushou.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.zhushou.util.AppDownloadHelper;
import com.norvinor.zhushou.util.DownloadButtonBinder;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;
import com.norvinor.zhushou.util.ImageLoader;
import com.norvinor.zhushou.util.StringUtils;
import com.norvinor.zhushou.util.network.downloads.DownloadTaskManager;
import com.norvinor.zhushou.util.toast.DialogUtils;
import com.norvinor.zhushou.util.toast.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class CustomPlayer extends JzvdStd implements MessageListener {

    /**
     * The base constructor calls init, which assigns this before the constructor body runs. It has
     * no initialiser, so that value is kept.
     */
    private PlayerActivity mContext;
    private AlertDialog wifiDialog;
    private AppEntity appEntity;
    private ProgressButtonColor downloadButton;
    private ImageView fullscreen;
    /**
     * Starts true, so the first click calls cancelFullScreen and shows the enter-fullscreen icon.
     * Each click then flips it.
     */
    private boolean isFullScreen = true;
    private ImageView ivBackground;
    private WeakHandler<MessageListener> mHandler;
    /**
     * Cleared by the first startVideo, so only later starts in fullscreen take the custom start
     * path.
     */
    private boolean isFirst = true;
    /**
     * The formatted content length, cached after the first successful request so later Wi-Fi
     * dialogs skip the network call.
     */
    private String size;
    /**
     * True from onStart until onFinish of the length request, so repeated showWifiDialog calls
     * don't send a second request.
     */
    private boolean isRequesting = false;
    /**
     * Set by init (called from the base constructor, so no initialiser here), and each poll compares against it.
     */
    private int currentNetWork;


    public CustomPlayer(Context context) {
        super(context);
        // This is normally already set by init, so the cast here only runs if init left it null.
        if (mContext == null) {
            mContext = (PlayerActivity) context;
        }
    }

    public CustomPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mContext == null) {
            mContext = (PlayerActivity) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_controller_std;
    }

    @Override
    public void init(Context context) {
        // super.init must run first so the views of getLayoutId's layout exist for the
        // findViewById calls below.
        super.init(context);
        mContext = (PlayerActivity) context;
        appEntity = mContext.appEntity;
        // This is the baseline for refreshDownloadStatus, so the first poll only counts a change
        // if the type differs from this one.
        currentNetWork = NetworkUtils.getNetworkType(context);
        downloadButton = findViewById(R.id.download_button);
        DownloadButtonBinder.bind(appEntity, downloadButton, mContext, true);
        findViewById(com.leto.game.fcm.R.id.title).setOnClickListener(this);
        fullscreen = findViewById(R.id.fullscreen);
        fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen) {
                    mContext.cancelFullScreen();
                    fullscreen.setImageResource(R.drawable.full_scree_control);
                } else {
                    mContext.setFullScreen();
                    fullscreen.setImageResource(R.drawable.full_scree_control_cancel);
                }
                isFullScreen = !isFullScreen;
            }
        });
        ivBackground = findViewById(R.id.iv_background);
        mHandler = new WeakHandler<>(this);
        // Starts the one-second poll. handleMessage keeps it going.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View v) {
        // The base handles its own views first. Then back and title both close the activity.
        super.onClick(v);
        int id = v.getId();
        if (id == com.leto.game.fcm.R.id.back || id == com.leto.game.fcm.R.id.title) {
            mContext.finish();
        }
    }

    @Override
    public void onAutoCompletion() {
        // In fullscreen only onStateAutoComplete runs, not the base completion handling. The saved
        // progress is cleared in both cases.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        Jzvd.clearSavedProgress(mContext, jzDataSource.getCurrentUrl().toString());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the one-second download poll that init started.
        mHandler.removeCallbacksAndMessages(null);
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (ivBackground != null){
            ivBackground=null;
        }
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        // The orientation follows the video's shape. A 720×1280 video has width < height and goes
        // portrait; a square or wide video goes landscape.
        if (cn.jzvd.JZMediaManager.instance().currentVideoWidth < cn.jzvd.JZMediaManager.instance().currentVideoHeight) {
            //竖屏
            cn.jzvd.JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            //横屏
            cn.jzvd.JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    @Override
    public void showWifiDialog() {
        // The "不再提醒" button set this preference off, so playback starts at once and the tip counts
        // as shown.
        if (!AppPreferences.isPlayWifi()) {
            onEvent(JZUserActionStd.ON_CLICK_START_WIFIDIALOG);
            startVideo();
            Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
            return;
        }
        if (size!=null){
            dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量",size));
        }else {
            if (isRequesting) {
                return;
            }
            // The length request goes to the video URL itself. convertResponse turns the response
            // into the body's content length, and onSuccess formats it into size.
            RequestFactory.create(jzDataSource.getCurrentUrl().toString(), mContext).execute(new JsonCallback<Long>(mContext) {

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Long> response) {
                    long totalSize=response.body();
                    size= AppInfoUtil.formatSize(totalSize);
                    dialog(String.format("您当前正在使用移动网络，继续播放将消耗%s流量",size));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // This runs after success or error, so a failed request can be retried by the
                    // next call.
                    isRequesting =false;
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Long> response) {
                    // Without a length the dialog still appears, just without an amount.
                    dialog("您当前正在使用移动网络，继续播放将消耗流量");
                }

                @Override
                public void onStart(Request<Long, ? extends Request> request) {
                    super.onStart(request);
                    isRequesting =true;
                }

                @Override
                public Long convertResponse(Response response) throws Throwable {
                    return response.body().contentLength();
                }
            });
        }
    }

    /**
     * Builds the three-button mobile-data prompt. Continue starts the video and marks the tip
     * shown. Cancel only dismisses. "不再提醒" turns the preference off so later calls skip the
     * prompt. The dialog is kept in wifiDialog so a detach can dismiss it.
     */
    private void dialog(String message){
        wifiDialog = DialogUtils.showNeutralDialog(mContext, "温馨提示", message, getResources().getString(R.string.jz_continue_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onEvent(JZUserActionStd.ON_CLICK_START_THUMB);
                startVideo();
                WIFI_TIP_DIALOG_SHOWED = true;
            }
        }, getResources().getString(R.string.cancel_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    dialog.dismiss();
                }
            }
        }, "不再提醒", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPreferences.setPlayWifi(false);
            }
        });
    }

    @Override
    public void startVideo() {
        // The first call always goes through super.startVideo. Later starts while in fullscreen do
        // the steps by hand: rebuild and add the texture view, take transient audio focus, keep
        // the screen on, hand the data source and list position to the shared JZMediaManager, then
        // enter preparing.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN && !isFirst) {
            initTextureView();
            addTextureView();
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(Jzvd.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            cn.jzvd.JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            cn.jzvd.JZMediaManager.setDataSource(jzDataSource);
            cn.jzvd.JZMediaManager.instance().positionInList = positionInList;
            onStatePreparing();
        } else {
            super.startVideo();
        }
        // This is cleared after either path, so only the very first start is treated as first.
        isFirst = false;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshDownloadStatus();
                // Pending 1s are removed before rescheduling, so at most one loop runs at a 1000
                // ms period.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    @Override
    public void setUp(cn.jzvd.JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);
        // The cover depends on appEntity set by init. Without a cover the background stays as it
        // is.
        if (mContext != null && appEntity != null && !TextUtils.isEmpty(appEntity.getCover())) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                    .load(ImageLoader.getImageUrl(appEntity.getCover()));

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.app_moren);

            RequestOptions requestOptions1= RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25, 20));
            // The blurred cover is decoded at 250×250 and shown on ivBackground once ready.
            requestBuilder.apply(requestOptions1).into(new SimpleTarget<Drawable>(250,250) {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    ivBackground.setImageDrawable(drawable);
                }
            });

        }
    }


    /**
     * Each poll first works out a network change code from the new network type and
     * currentNetWork. It then sets the button from the stored download record, or turns it into a
     * link button. It may then show a data-usage prompt, and it stores the new type last.
     */
    private void refreshDownloadStatus() {
        boolean statusChanged = false;
        int newNetwork = NetworkUtils.getNetworkType(mContext);
        // 1: no network, 2: switched to network 0, 3: switched to network 1
        int change = 0;
        // Type -1 gives code 1 on every poll while offline, not only on the switch. Types 0 and 1
        // only count when they differ from the previous poll.
        if (newNetwork == -1) {
            change = 1;
        }
        if (newNetwork == 0 && currentNetWork != newNetwork) {
            change = 2;
        }
        if (newNetwork == 1 && currentNetWork != newNetwork) {
            change = 3;
        }
        if (downloadButton != null && appEntity != null) {
            DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
            String fileLink = "";
            // A file link is used only when it is non-empty and contains neither "#" nor "http".
            // Otherwise fileLink stays empty and the download-record path runs.
            if (!StringUtils.isEmpty(appEntity.getFileLink()) && !appEntity.getFileLink().contains("#") && !appEntity.getFileLink().contains("http")) {
                fileLink = appEntity.getFileLink();
            }

            if (StringUtils.isEmpty(fileLink)) {
                if (downloadEntity != null) {
                    // Status 2 maps to button state 3 with the status text.
                    if (downloadEntity.getStatus() == 2) {
                        downloadButton.setState(3);
                        downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                    } else {
                        // A status-0 download met by any change is marked 1, cancelled and saved.
                        // Only change 3, a switch to type 1, restarts it as status 0. So going
                        // offline or to type 0 leaves it stopped at status 1.
                        if (downloadEntity.getStatus() == 0 && change != 0) {
                            statusChanged = true;
                            downloadEntity.setStatus(1);
                            DownloadTaskManager.cancel(mContext, downloadEntity);
                            DownloadDao.update(mContext, downloadEntity);
                            if (change == 3) {
                                downloadEntity.setStatus(0);
                                DownloadTaskManager.download(mContext, downloadEntity);
                                DownloadDao.update(mContext, downloadEntity);
                            }
                        }
                        long downloadedBytes = downloadEntity.getDownloadSize();
                        // The current byte count is snapshotted on every poll, whatever the
                        // status.
                        downloadEntity.setDownloadBeforeSize(downloadedBytes);

                        if (downloadEntity.getStatus() == 1) {
                            downloadButton.setState(2);
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                        } else if (downloadEntity.getStatus() == 0) {
                            downloadButton.setState(1);
                            float percent = 0;
                            if (downloadedBytes > 0) {
                                // Example: 5,000,000 of 20,000,000 bytes gives 25. The
                                // downloadedBytes > 0 guard leaves 0 when nothing is downloaded
                                // yet.
                                percent = downloadedBytes * 100f / downloadEntity.getSize();
                            }
                            downloadButton.setProgress("", (long) percent);//下载进度
                        } else {
                            downloadButton.setState(0);
                            downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                        }
                    }
                } else {
                    downloadButton.setState(0);
                    downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                }
            } else {
                downloadButton.setCurrentText("下载");
                String finalFileLink = fileLink;
                // The listener and grey colour are set again on every poll while the link path
                // applies.
                downloadButton.setOnClickListener(v -> DialogUtils.openLink(mContext, finalFileLink));
                downloadButton.setmBackgroundColor(Color.GRAY);
            }
        }
        // The prompt needs all of these: the previous type was 1, the new state is offline or type
        // 0, a status-0 download was stopped in this poll, and the reminder preference is on.
        // Continue reloads the record, sets status 0, cancels and restarts the task, saves it and
        // re-snapshots the size.
        if ((change == 1 || change == 2)
                && currentNetWork == 1 && statusChanged) {
            if (AppPreferences.isWifiRemind()) {
                DialogUtils.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", (dialog, which) -> {
                    if (downloadButton != null && appEntity != null) {
                        DownloadEntity downloadEntity = DownloadManager.findDownload(appEntity.getAppId(), appEntity.getVersionCode());
                        if (downloadEntity != null && downloadEntity.getStatus() != 2) {
                            downloadEntity.setStatus(0);
                            DownloadTaskManager.cancel(mContext, downloadEntity);
                            DownloadTaskManager.download(mContext, downloadEntity);
                            DownloadDao.update(mContext, downloadEntity);
                            downloadEntity.setDownloadBeforeSize(downloadEntity.getDownloadSize());
                        }
                        downloadButton.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, appEntity));
                    }
                }, "取消", null);
            }
        }
        // Stored last so the next poll compares against this one.
        currentNetWork = newNetwork;
    }
}
