/*
 * On any broadcast, logs, builds the data-load service intent with DataLoaderManager, starts that
 * service and then takes a wake lock through DataLoaderService.
 */
package com.rennobex.mc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennobex.mc.service.DataLoaderManager;
import com.rennobex.mc.service.DataLoaderService;

/**
 * The Class DataDownloadReceiver. Starts the data load service.
 */
public class DataDownloadReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("McD", "Data download reveicer");
        Intent downloadIntent = DataLoaderManager.setLoadSomeDataIntent(context);

        // The service is started before the wake lock is set, and both calls use the receiving
        // context.
        context.startService(downloadIntent);

        // Set the wakelock
        DataLoaderService.setWakeLock(context);
    }
}
