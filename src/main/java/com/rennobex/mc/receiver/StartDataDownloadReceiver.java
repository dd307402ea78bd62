/*
 * On any broadcast, starts the data-load service with the intent from DataLoaderManager and then
 * takes a wake lock through DataLoaderService, the same steps as DataDownloadReceiver without the
 * log line.
 */
package com.rennobex.mc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennobex.mc.service.DataLoaderManager;
import com.rennobex.mc.service.DataLoaderService;

public class StartDataDownloadReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent downloadIntent = DataLoaderManager.setLoadSomeDataIntent(context);

        context.startService(downloadIntent);

        // Set the wakelock
        DataLoaderService.setWakeLock(context);
    }
}
