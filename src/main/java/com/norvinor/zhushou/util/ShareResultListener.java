/*
 * Reacts to the outcome of a social share through the UMShareListener callbacks, showing a toast
 * for success, failure or cancel. When a share succeeds and a user id is stored, onResult checks
 * the last recorded daily-share time in AppPreferences and calls requestDailyShare at most once
 * per calendar day. requestDailyShare posts the DailyShare action for that user. Only when the
 * server answers with code 0 does its callback write the new timestamp, so a failed request leaves
 * the old value and a later share retries. The same Context serves the request and every toast.
 */
package com.norvinor.zhushou.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvinor.zhushou.http.ResponseCallback;

import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.data.entity.MissionEntity;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShareResultListener implements UMShareListener {

    private Context context;

    public ShareResultListener(Context context) {
        this.context = context;
    }

    /**
     * Async POST whose result is parsed into a MissionEntity by convertResponse. onSuccess writes
     * "yyyy-MM-dd HH:mm:ss", which onResult later parses to decide whether today's share is
     * already recorded.
     */
    private void requestDailyShare() {
        final String url = "https://api.service.example/v99/User/MyTask.aspx";
        PostRequest<MissionEntity> request = RequestFactory.create(url, context);
        request.params("Act", "DailyShare");
        request.params("UserId", AppPreferences.getUserIdLegacy());
        request.execute(new ResponseCallback<MissionEntity>() {
            @Override
            public MissionEntity convertResponse(okhttp3.Response response) throws Throwable {
                MissionEntity mission = new MissionEntity();
                // A missing response body passes null to parseResult instead of throwing.
                mission.parseResult(response.body() != null ? response.body().string() : null);
                return mission;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                MissionEntity body = response.body();
                if (body.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    AppPreferences.setDailyShare(sdf.format(date));
                }
            }
        });
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // The favourite target is matched by enum name. This branch returns early, so the general
        // success branch below never runs for it, and its toast is the only one that names the
        // platform.
        if (platform.name().equals("WEIXIN_FAVORITE")) {
            Toast.makeText(context,
                    platform + " 分享成功，感谢您支持星河乐园", Toast.LENGTH_SHORT).show();
            // Daily-share tracking runs only for a signed-in user, that is, one with a non-empty
            // stored user id.
            if (!StringUtils.isEmpty(AppPreferences.getUserIdLegacy())) {
                String dailyShare = AppPreferences.getDailyShare();
                // Nothing stored yet means no daily share has been recorded, so the request is
                // sent straight away.
                if (StringUtils.isEmpty(dailyShare)) {
                    requestDailyShare();
                } else {
                    // DateFormat.parse reads only a leading match, so the trailing seconds written
                    // by requestDailyShare are ignored rather than rejected.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    Date oldTime;
                    try {
                        oldTime = format.parse(dailyShare);
                        Date nowTime = new Date(System.currentTimeMillis());
                        Calendar oldCal = Calendar.getInstance();
                        Calendar nowCal = Calendar.getInstance();
                        oldCal.setTime(oldTime);
                        nowCal.setTime(nowTime);
                        int oldYear = oldCal.get(Calendar.YEAR);
                        int oldMonth = oldCal.get(Calendar.MONTH);
                        int oldDay = oldCal.get(Calendar.DATE);
                        int nowYear = nowCal.get(Calendar.YEAR);
                        int nowMonth = nowCal.get(Calendar.MONTH);
                        int nowDay = nowCal.get(Calendar.DATE);
                        // Compares calendar year, month and day in the default time zone, so a
                        // share at 23:59 and another at 00:01 the next day each trigger a request,
                        // while two shares on the same day trigger one.
                        if (oldYear != nowYear || oldMonth != nowMonth || oldDay != nowDay) {
                            requestDailyShare();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        // The platforms listed here get neither the success toast nor daily-share tracking; SMS is
        // not in this list, unlike in onError.
        if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.EMAIL
                && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE
                && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET
                && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.INSTAGRAM
                && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE
                && platform != SHARE_MEDIA.EVERNOTE) {
            Toast.makeText(context,
                    "分享成功，感谢您支持星河乐园", Toast.LENGTH_SHORT).show();
            if (!StringUtils.isEmpty(AppPreferences.getUserIdLegacy())) {
                String dailyShare = AppPreferences.getDailyShare();
                if (StringUtils.isEmpty(dailyShare)) {
                    requestDailyShare();
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    Date oldTime;
                    try {
                        oldTime = format.parse(dailyShare);
                        Date nowTime = new Date(System.currentTimeMillis());
                        Calendar oldCal = Calendar.getInstance();
                        Calendar nowCal = Calendar.getInstance();
                        oldCal.setTime(oldTime);
                        nowCal.setTime(nowTime);
                        int oldYear = oldCal.get(Calendar.YEAR);
                        int oldMonth = oldCal.get(Calendar.MONTH);
                        int oldDay = oldCal.get(Calendar.DATE);
                        int nowYear = nowCal.get(Calendar.YEAR);
                        int nowMonth = nowCal.get(Calendar.MONTH);
                        int nowDay = nowCal.get(Calendar.DATE);
                        if (oldYear != nowYear || oldMonth != nowMonth || oldDay != nowDay) {
                            requestDailyShare();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // Same exclusions as onResult plus SMS; the failure toast shows the label from
        // ShareMediaUtil.getName.
        if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR
                && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR
                && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST
                && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS
                && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
            String name = ShareMediaUtil.getName(platform);
            Toast.makeText(context,
                    name + " 未分享成功", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // The favourite target gets its own cancel message; every other platform shares one
        // message.
        if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            Toast.makeText(context, "您已经取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "您已经取消分享", Toast.LENGTH_SHORT).show();
        }
    }

}
