/*
 * A started service that watches connectivity broadcasts and posts GameDataRefreshMessageBus only
 * when the state changes from offline to online. onCreate records the starting state before
 * registering, so a first broadcast that reports the same connected state posts nothing. onDestroy
 * unregisters the receiver, and binding is not supported.
 */
package com.dallevex.biuu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.dallevex.biuu.bean.GameDataRefreshMessageBus;
import com.dallevex.biuu.common.NetworkUtils;

import hermeseventbus.EventBusHelper;

/**
 * Runs while MainActivity runs and watches connectivity: when the connection comes back it posts
 * GameDataRefreshMessageBus.
 */
public class NetStateChangeService extends Service {
    private boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = NetworkUtils.isNetworkAvailable(context);
            if (now && !connected) {
                EventBusHelper.post(new GameDataRefreshMessageBus());
            }
            // The state is stored after the check, so the next broadcast is compared against this
            // one.
            connected = now;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connected = NetworkUtils.isNetworkAvailable(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
