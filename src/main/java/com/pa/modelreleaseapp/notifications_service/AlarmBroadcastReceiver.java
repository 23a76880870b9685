/*
 * Receives the repeating alarm broadcast and starts NotifierService, holding a partial wake lock
 * around the start request so the CPU stays awake while the service is being asked to start.
 */
package com.pa.modelreleaseapp.notifications_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        Intent i = new Intent(context, NotifierService.class);
        context.startService(i);

        wl.release();
    }
}
