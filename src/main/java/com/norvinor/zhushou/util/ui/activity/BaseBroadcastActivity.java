package com.norvinor.zhushou.util.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.norvinor.zhushou.util.broadcast.BroadcastActions;
import com.norvinor.zhushou.util.handler.MessageListener;
import com.norvinor.zhushou.util.handler.WeakHandler;

/**
 * Base of every screen: a handler that delivers to handleMessage, and the system's app install,
 * update and removal broadcasts handed to the hooks below while the screen exists.
 */
public class BaseBroadcastActivity extends AppCompatActivity implements MessageListener {

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast 8: the installed list was reloaded.
            if (BroadcastActions.getAction(context, 8).equals(intent.getAction())) {
                onDataUpdated();
                return;
            }
            if (intent.getData() == null) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            String action = intent.getAction();
            // AppApplication's receiver has loaded the installed list once for this event.
            // An update sends removed and added (both replacing) before replaced: only replaced
            // counts for it.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                refreshInstalledList();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                onPackageRemoved(packageName);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                onDataUpdated();
            } else {
                return;
            }
            onAppListChanged(packageName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        registerReceiver(packageReceiver, new IntentFilter(BroadcastActions.getAction(this, 8)));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    protected WeakHandler<MessageListener> createHandler() {
        return new WeakHandler<MessageListener>(this);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * An app was installed.
     */
    protected void refreshInstalledList() {
    }

    /**
     * An app was uninstalled.
     */
    protected void onPackageRemoved(String packageName) {
    }

    /**
     * An installed app was updated, or the installed list was reloaded (broadcast 8).
     */
    protected void onDataUpdated() {
    }

    /**
     * Any of the three above, after its own hook.
     */
    protected void onAppListChanged(String packageName) {
    }
}
