/*
 * Posts one auto-cancelling notification on the "life.myplus.life" channel that starts
 * Main22Activity in a fresh task when tapped. On Android 8.0 and later, a channel with this id
 * must exist for the notification to appear.
 */
package life.myplus.life.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import life.myplus.life.Main22Activity;

public class NotificationHandler {
    public String CHANNEL_ID = "life.myplus.life";
    NotificationCompat.Builder mBuilder;

    public NotificationHandler() {

    }

    public void createNotification(Context context, NotificationManagerCompat notificationManager,
                                   int icon, String postTitle, String textBody) {

        Intent intent = new Intent(context, Main22Activity.class);
        // Together these flags clear any existing task for the activity before Main22Activity
        // starts as its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, 0);

        mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(postTitle)
                .setContentText(textBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The fixed id 1 means each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, mBuilder.build());

    }

}
