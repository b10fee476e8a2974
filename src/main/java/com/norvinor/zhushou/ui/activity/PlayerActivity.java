package com.norvinor.zhushou.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.norvinor.zhushou.R;
import com.norvinor.zhushou.data.entity.AppEntity;
import com.norvinor.zhushou.ui.widget.player.CustomPlayer;

import java.io.Serializable;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

/**
 * Plays an app's trailer ("extra_url", titled "extra_title") in a CustomPlayer, which shows the app
 * ("extra_app": the AppEntity, or its JSON) with its download button. Opens in fullscreen and starts
 * playing as the start button does, so on mobile data the player asks first.
 */
public class PlayerActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_APP = "extra_app";

    /** Read by the player while the layout is inflated, so it is set before setContentView. */
    public AppEntity appEntity;
    private CustomPlayer player;

    public static void start(Context context, String url, String title, AppEntity app) {
        context.startActivity(new Intent(context, PlayerActivity.class).putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_APP, app));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable app = getIntent().getSerializableExtra(EXTRA_APP);
        appEntity = app instanceof String ? JSON.parseObject((String) app, AppEntity.class, new ParserConfig(true),
                JSON.DEFAULT_PARSER_FEATURE) : (AppEntity) app;
        setContentView(R.layout.activity_player);
        player = findViewById(R.id.videoplayer);
        setFullScreen();
        player.setUp(new JZDataSource(getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_TITLE)),
                Jzvd.SCREEN_WINDOW_FULLSCREEN);
        player.startButton.performClick();
    }

    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        player.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        player.requestLayout();
    }

    /** Leaves fullscreen: the status bar shows and the player takes a 16:9 band at the top. */
    public void cancelFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        player.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        player.requestLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
    }
}
