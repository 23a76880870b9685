/*
 * After boot, schedules AlarmBroadcastReceiver on a repeating RTC_WAKEUP alarm that fires now and
 * then every 10 hours, cancelling any earlier alarm with request code 1 first.
 */
package com.pa.modelreleaseapp.notifications_service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
        AlarmManager alarmMgr = (AlarmManager)pContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(pContext, AlarmBroadcastReceiver.class);
        alarmMgr.cancel(PendingIntent.getBroadcast(pContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(pContext, 1, intent, 0);

        // 10 * 3600 * 1000 = 36,000,000 ms, which fits in an int.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10 * 3600 * 1000, alarmIntent);
    }

}
