/*
 * A broadcast receiver whose onReceive takes no action on the intents it receives.
 */
package life.myplus.life.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
