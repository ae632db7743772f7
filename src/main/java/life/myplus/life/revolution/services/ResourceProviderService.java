/*
 * Keeps a list of subscriber objects that need the app's shared resources. Each newly added
 * subscriber runs the start-up sequence: the periodic service, the log file, the personal account
 * and the PulseLab store. Only the removal of the last subscriber closes the store, releases the
 * logger and shuts the service down. A static initializer makes the application folder when the
 * class loads, before any subscribe call. Both public calls lock the shared list, so checks and
 * changes to it happen one at a time.
 */
package life.myplus.life.revolution.services;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.Constants;

/**
 * Initialises and free up resources by closing them
 */
public class ResourceProviderService {

    /**
     * Subscribers are matched with equals, both in the duplicate check and in List.remove, so an
     * equal object counts as the same subscriber.
     */
    private static final List<Object> subscriptions = new ArrayList<>();
    private static final String TAG = ResourceProviderService.class.getSimpleName();

    static {

        // explicitly create application folder
        File appDir = new File(Constants.APP_DIRECTORY);
        appDir.mkdir();

        // The earlier mkdir result is ignored; this retries once and logs only if the path is
        // still not a directory afterwards.
        if (!appDir.isDirectory() && !appDir.mkdir())
            Log.e(TAG, "Unable to create application folder");

    }

    /**
     * Returns false and skips initialisation for a subscriber already in the list. Otherwise it
     * adds the subscriber and runs the full initialisation sequence, even if other subscribers
     * already exist.
     */
    public static boolean subscribe(Context context, Object subscriber) {

        synchronized (subscriptions) {

            if (isAlreadySubscribed(subscriber)) {
                Log.d(TAG, subscriber + " is already subscribed");
                return false;
            }

            subscriptions.add(subscriber);

            // do the initialization

            // Start period service
            Utils.initService();

            AppLogger.openLogFile(context);
            PersonalAccount.initializeAccount(context);
            PulseLab.initialize(context);

            UiUtils.debugMessage("All resources have now been loaded", context);
            Log.d(TAG, "After subscribe: Resource requests is " + subscriptions.size());

            return true;
        }

    }
    /**
     * Linear equals scan over the list; the caller must already hold the subscriptions lock.
     */
    private static boolean isAlreadySubscribed(Object subscriber){

        for(Object req : subscriptions)
            if(req.equals(subscriber)) return true;
        return false;

    }

    public static synchronized boolean unsubscribe(Context context, Object subscriber) {

        synchronized (subscriptions) {

            // remove returns false when no equal subscriber is present, so an unknown or repeated
            // unsubscribe changes nothing and releases nothing.
            if (!subscriptions.remove(subscriber)) {
                Log.d(TAG, subscriber + " could not be unsubscribed");
                return false;
            }

            Log.d(TAG, "After unsubscribe: Resource requests is " + subscriptions.size());

            // Cleanup runs only when the list empties. For example, with two subscribers the first
            // unsubscribe leaves size 1 and closes nothing.
            if (subscriptions.isEmpty()) {

                // do any necessary cleanup at application/component shutdown point here
                AppLogger.log(TAG, "onDestroy...");

                // close any open resources here
                PulseLab.getInstance().close();
                AppLogger.release(context);

                // shutdown service
                Utils.shutdownService();

                UiUtils.debugMessage("All resources have now been released", context);

            }

            return true;

        }
    }
}
