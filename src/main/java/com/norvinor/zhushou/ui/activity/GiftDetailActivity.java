/*
 * Shows a game's gift and lets the user play its H5 game. onCreate builds a GiftEntity from the
 * four extras and shows its name. The play button posts a PlayH5Game request with the user id, the
 * app id and the H5 game id, and GiftDetailCallback gets the answer together with this activity.
 */
package com.norvinor.zhushou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.GiftEntity;
import com.norvinor.zhushou.http.RequestFactory;
import com.norvinor.zhushou.prefs.AppPreferences;
import com.norvinor.zhushou.util.network.http.BaseEntity;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/**
 * A game's gift (extras: app id, H5 game id, name, icon). The play button asks the backend for the
 * gift's H5 game; GiftDetailCallback handles the answer.
 */
public class GiftDetailActivity extends BaseActivity {
    public static final String EXTRA_APP_ID = "extra_app_id";
    public static final String EXTRA_H5_GAME_ID = "extra_h5_game_id";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_ICON = "extra_icon";
    GiftEntity giftEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);
        Intent intent = getIntent();
        // Missing id extras read as 0 and missing text extras as null, so a bare intent still
        // builds an entity.
        giftEntity = new GiftEntity(intent.getLongExtra(EXTRA_APP_ID, 0), intent.getLongExtra(EXTRA_H5_GAME_ID, 0),
                intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ICON));
        ((TextView) findViewById(R.id.tv_gift_name)).setText(giftEntity.getName());
        findViewById(R.id.btn_gift_play).setOnClickListener(v -> requestGift());
    }

    private void requestGift() {
        // getUserId is read at click time, so the request carries whichever user is signed in when
        // the button is pressed.
        RequestFactory.<BaseEntity>post("https://api.service.example/v99/User/Gift.aspx", activity)
                .params("Act", "PlayH5Game")
                .params("UserId", AppPreferences.getUserId())
                .params("AppId", giftEntity.getmAppId())
                .params("H5GameId", giftEntity.getH5GameId())
                .execute(new GiftDetailCallback(this, this));
    }
}
