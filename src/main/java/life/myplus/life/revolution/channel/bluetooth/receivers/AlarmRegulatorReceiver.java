package life.myplus.life.revolution.channel.bluetooth.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import life.myplus.life.revolution.AppLogger;

/**
 * Keeps the hour-mark alarm set. Each ALARM_REGULATOR broadcast, first from a main activity and
 * then from {@link ServiceTriggerReceiver} after every alarm, sets one alarm at the next hour mark
 * that fires ServiceTriggerReceiver, which starts a periodic session of HourMarkService.
 */
public class AlarmRegulatorReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM_REGULATOR = "life.myplus.life.revolution.service.ALARM_REGULATOR";

    private static final String TAG = AlarmRegulatorReceiver.class.getSimpleName();

    /**
     * The alarm's PendingIntent. With FLAG_NO_CREATE it is null while no alarm has been set.
     * FLAG_IMMUTABLE is always added so that a lookup matches the PendingIntent that was set.
     */
    public static PendingIntent getPendingIntent(Context context, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        Intent intent = new Intent(context, ServiceTriggerReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean fromMainActivity = intent.getBooleanExtra("FROM_MAIN_ACTIVITY", false);
        AppLogger.log(TAG, fromMainActivity ? "Setting the first hour-mark alarm" : "Rescheduling the hour-mark alarm");

        Calendar nextHourMark = Calendar.getInstance();
        nextHourMark.set(Calendar.MINUTE, 0);
        nextHourMark.set(Calendar.SECOND, 0);
        nextHourMark.set(Calendar.MILLISECOND, 0);
        nextHourMark.add(Calendar.HOUR_OF_DAY, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextHourMark.getTimeInMillis(), pendingIntent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextHourMark.getTimeInMillis(), pendingIntent);
        AppLogger.log(TAG, "Next hour-mark alarm at " + AppLogger.dateFormat.format(nextHourMark.getTime()));
    }
}
