package life.myplus.life.revolution.channel.bluetooth.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.services.HourMarkService;

/**
 * Fired by the hour-mark alarm: starts a periodic session of HourMarkService under a wake lock,
 * which HourMarkService releases with completeWakefulIntent when the session ends, and asks
 * {@link AlarmRegulatorReceiver} for the next alarm.
 */
public class ServiceTriggerReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = ServiceTriggerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log(TAG, "Hour mark reached, starting a periodic session");
        try {
            startWakefulService(context, new Intent(context, HourMarkService.class));
        } catch (IllegalStateException e) {
            // Background start refused (API 26+ while the app has no foreground component)
            AppLogger.log(TAG, "Unable to start the periodic session", e);
        }

        Intent regulator = new Intent(AlarmRegulatorReceiver.ACTION_ALARM_REGULATOR);
        regulator.setPackage(context.getPackageName());
        context.sendBroadcast(regulator);
    }
}
