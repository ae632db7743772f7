/*
 * Background intent worker that logs the "url" string extra of each handled intent.
 */
package life.myplus.life.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class MessageIntent extends IntentService {
    public MessageIntent() {
        super("MessageIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("url",intent.getStringExtra("url"));
    }
}
