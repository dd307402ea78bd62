/*
 * Runs one of two background jobs, chosen by the integer verb in each Intent. One job schedules an
 * alarm that broadcasts to DataDownloadReceiver at the next weekday 09:00; the other refreshes
 * stored data through eight EntitesController update calls. As an IntentService, it handles queued
 * Intents one at a time off the main thread. A single static partial wake lock, taken through
 * setWakeLock and released in onDestroy, is shared by every instance.
 */
package com.rennobex.mc.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.receiver.DataDownloadReceiver;

import java.util.Calendar;

public class DataLoaderService extends IntentService {
    private static final String TAG = DataLoaderService.class.getSimpleName();
    /**
     * DataLoaderManager builds Intents with these keys and values. 0 is not a verb, so a key that
     * holds a non-int value reads as 0 and ends in the "Illegal verb" exception.
     */
    static final String EXTRA_VERB  = "VERB";
    static final int    SET_NEXT_LOADING  = 1;
    static final int    GET_SOME_DATA  = 2;
    /**
     * The download fires at this hour of the day, on a 24-hour clock.
     */
    private static final int DOWNLOAD_HOUR = 9;
    /**
     * The lock is static so that the lock taken before the service starts is the same one that
     * onDestroy releases.
     */
    static private PowerManager.WakeLock sWakeLock;

    public static void setWakeLock(Context context) {
        PowerManager       pm;
        pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (sWakeLock == null) {
            //Create a new wake lock...
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DataLoaderService");
        }
        //Ensure that the device does not go back into standby mode
        if (!sWakeLock.isHeld()){
            // Wake locks are reference-counted by default. Acquiring only when the lock is not
            // held keeps the count at one, so the single release in onDestroy frees it.
            sWakeLock.acquire();
        }
    }

    public DataLoaderService() {
        super("DataLoaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // obtain the verb from an intent
        Bundle extras = intent.getExtras();
        // Check if Bundle contains data
        if (extras == null || !extras.containsKey(EXTRA_VERB)) {
            throw new IllegalArgumentException("You did not pass extras or data with the Intent.");
        }
        int verb = extras.getInt(EXTRA_VERB, 0);
        switch (verb) {
            case SET_NEXT_LOADING:
                setNextLoading();
                break;
            case GET_SOME_DATA:
                getSomeData();
                break;
            default:
                throw new IllegalArgumentException("Illegal verb " + verb);
        }
    }

    private void setNextLoading() {
        Intent alarmIntent = new Intent(this, DataDownloadReceiver.class);
        // Request code 0 with the same Intent yields the same PendingIntent on every call, and
        // FLAG_UPDATE_CURRENT refreshes its extras. Setting an alarm with an equal PendingIntent
        // replaces the earlier alarm, so at most one download stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; if the device is asleep, the broadcast arrives
        // when it next wakes.
        alarmManager.set(AlarmManager.RTC, nextLoadingTime(Calendar.getInstance()), pendingIntent);
    }

    /**
     * The next weekday DOWNLOAD_HOUR:00 after the given time.
     */
    static long nextLoadingTime(Calendar calendar) {
        // The current time is read before the calendar changes. The passed calendar itself is
        // moved to the result.
        long currentTime = calendar.getTimeInMillis();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, DOWNLOAD_HOUR);

        // Move to the next download time in the future, skipping weekends.
        while (currentTime >= calendar.getTimeInMillis()
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Traces: on Friday at 10:00, Friday 09:00 is already past, so the calendar steps to
            // Saturday and then two more days to Monday 09:00. On Sunday at 08:00, Sunday 09:00 is
            // in the future but on a weekend, so the result is Monday 09:00. At exactly Monday
            // 09:00:00.000 the target counts as past, so the result is Tuesday 09:00.
            calendar.add(Calendar.DATE, 1);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SATURDAY) {
                calendar.add(Calendar.DATE, 2);
            }
        }
        return calendar.getTimeInMillis();
    }

    private void getSomeData() {
        // The refresh calls run in this fixed order on the service's worker thread.
        EntitesController.updateAllMenuCategories(this);
        EntitesController.updateAllMenuItems(this);
        EntitesController.updateAllCounty(this);
        EntitesController.updateAllGenerics(this);
        EntitesController.updateAllNavItems(this);
        EntitesController.updateAllRestaurants(this);
        EntitesController.updateAllRestaurantVouchers(this);
        EntitesController.updateAllSmoothie(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sWakeLock is null if setWakeLock was never called. The isHeld check avoids the exception
        // that releasing an already-freed reference-counted lock would throw.
        if (sWakeLock!=null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
