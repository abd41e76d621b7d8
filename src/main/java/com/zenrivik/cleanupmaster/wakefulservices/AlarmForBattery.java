/*
 * Schedules and cancels the repeating wake-up that starts AppServiceBattery.
 */
package com.zenrivik.cleanupmaster.wakefulservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmForBattery {
    /**
     * Both methods build the same service intent with this request code. That is what makes
     * cancelAlarm's PendingIntent match the one setAlarm registered; changing either side breaks
     * cancellation.
     */
    public static final int BATTERY_CODE = 55372;

    public AlarmForBattery() {
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AppServiceBattery.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, BATTERY_CODE, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AppServiceBattery.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, BATTERY_CODE, intent, 0);
        // The first run comes 60 seconds after the call and then every 180 seconds, counted in
        // elapsed time since boot and waking the device if it is asleep. Calling setAlarm again
        // with the same PendingIntent replaces the earlier schedule.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 60 * 1000,
                180 * 1000,
                pendingIntent);
    }
}
