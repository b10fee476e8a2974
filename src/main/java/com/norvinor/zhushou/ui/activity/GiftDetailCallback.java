/*
 * Handles the JSON reply of a gift-detail request for GiftDetailActivity. convertResponse turns
 * the raw OkHttp body into a BaseEntity, and onSuccess branches on its code: code 0 opens the H5
 * game screen, and code 130 offers a phone-binding dialog.
 */
package com.norvinor.zhushou.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.norvinor.zhushou.http.JsonCallback;
import com.norvinor.zhushou.util.network.http.BaseEntity;
import com.norvinor.zhushou.util.toast.DialogUtils;

import okhttp3.Response;

class GiftDetailCallback extends JsonCallback<BaseEntity> {
    /**
     * Outer activity whose activity and giftEntity fields supply the context and game details used
     * by both branches.
     */
    final GiftDetailActivity activity;

    GiftDetailCallback(GiftDetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
        BaseEntity baseEntity = response.body();
        // The reply's message text is passed as the first string argument, followed by the app id,
        // H5 game id, name and icon of the gift's game.
        if (baseEntity.getCode() == 0) {
            //游戏是h5游戏
            H5GameActivity.Companion.start(activity.activity, baseEntity.getMessage(), activity.giftEntity.getmAppId(), activity.giftEntity.getH5GameId(),
                    activity.giftEntity.getName(), activity.giftEntity.getIcon());
        }
        // Any code other than 0 or 130 falls through with no visible effect.
        if (baseEntity.getCode() == 130) {
            DialogUtils.showDialog(activity.activity, "绑定提示",
                    baseEntity.getMessage(), "立即绑定", (dialog, which) -> {
                        Intent intent = new Intent(activity.activity, BindMobileActivity.class);
                        intent.putExtra("extra_ismobile", false);
                        activity.startActivity(intent);
                    }, "先不绑定", null, true, true);
        }
    }

    @Override
    public BaseEntity convertResponse(Response response) throws Throwable {
        BaseEntity result = new BaseEntity();
        // Reads the whole body as a string, and an OkHttp body can be consumed only once.
        result.parseResult(response.body().string());
        return result;
    }
}
