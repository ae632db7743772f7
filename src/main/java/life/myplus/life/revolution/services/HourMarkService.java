/*
 * Runs timed service sessions and hands the controller back to the app between them. Each accepted
 * start command stops earlier controller work and starts the session's operations. It then sets
 * periodicServiceMonitor and spawns a thread that sleeps SERVICE_DURATION before calling cleanup,
 * which stops the operations, clears the flag, wakes waiters, releases the wake lock and stops the
 * service. Clients bind to get ServiceProxy; its tasks run on a single-thread executor and wait on
 * the same monitor until a session ends, then start the app's operations. periodicServiceMonitor
 * is both the running flag and the lock and condition, and it is changed only inside synchronized
 * blocks.
 */
package life.myplus.life.revolution.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.bluetooth.receivers.ServiceTriggerReceiver;
import life.myplus.life.revolution.design.Controller;

/*
 * Runs periodic service sessions of fixed duration and lets the app take its turn with the
 * controller once a session has ended.
 */
public class HourMarkService extends Service {

    private static final String TAG = HourMarkService.class.getSimpleName();

    /**
     * Session length in milliseconds, as passed to Thread.sleep: 60000 ms is 60 seconds.
     */
    private final int SERVICE_DURATION = 60000;

    /**
     * True while a session runs. Its own monitor guards the flag, and proxy tasks wait on it;
     * cleanup clears it and calls notifyAll.
     */
    private final AtomicBoolean periodicServiceMonitor = new AtomicBoolean();

    /**
     * Captured during class initialization, so it is the thread that first loaded this class.
     * onCreate checks that it runs on that same thread.
     */
    public final static Thread serviceThread = Thread.currentThread();

    /**
     * Per-instance counters: watcher counts onCreate calls, startCalls counts onStartCommand calls
     * and redeliveredAttempts counts redelivered starts.
     */
    private int watcher;
    private int startCalls;
    private int redeliveredAttempts;

    private Controller controller;

    private final ServiceProxy serviceProxy = new ServiceProxy();

    private final BluetoothServiceParams bluetoothServiceParams = new BluetoothServiceParams();

    /**
     * Runs proxy wait tasks one at a time in submission order; it is shut down in onDestroy.
     */
    private final ExecutorService periodicServiceExecutor = Executors.newSingleThreadExecutor();

    /**
     * Waits out the running session, then ends it. Set under periodicServiceMonitor with the flag.
     */
    private Thread sessionSleeper;

    private final class P2pServiceParams extends ServiceParams{

        P2pServiceParams() {
            super();
            serviceProxy = new Binder() {};
        }
    }

    private final class BluetoothServiceParams extends ServiceParams {

        /**
         * Hides the inherited serviceProxy with a narrower type. The connection callbacks write
         * this field, not the base one of the same name.
         */
        protected BluetoothService.BluetoothServiceProxy serviceProxy;
    }

       @Override
    public void onCreate() {
        // watcher starts at 0 on a new instance, so the first call makes it 1 and any second
        // onCreate on the same instance throws.
        watcher++;
        if (watcher != 1) {
            RuntimeException e = new RuntimeException("onCreate is not always called on newly created object instance! " + watcher);
            AppLogger.log(TAG, "watcher(" + watcher + ") != 1", e);
            throw e;
        }
        super.onCreate();
        Log.d(TAG, "onCreate");
           // Paired with unsubscribe in onDestroy.
           ResourceProviderService.subscribe(getApplicationContext(), this);

        bluetoothServiceParams.serviceConnection = new ServiceConnection() {

           @Override
           public void onServiceConnected(ComponentName name, IBinder service) {
               UiUtils.debugMessage("HourMarkService connected", HourMarkService.this);
               bluetoothServiceParams.serviceProxy = (BluetoothService.BluetoothServiceProxy) service;
           }

           @Override
           public void onServiceDisconnected(ComponentName name) {
               UiUtils.debugMessage("HourMarkService disconnected", HourMarkService.this);
               // After a disconnect the proxy is null until the system reconnects.
               bluetoothServiceParams.serviceProxy = null;
           }
       };

        // BIND_AUTO_CREATE creates BluetoothService if needed, which enables the adapter in its
        // own onCreate. The bind result is passed to the Controller below.
        boolean bluetoothServiceStarted = bindService(new Intent(HourMarkService.this, BluetoothService.class), bluetoothServiceParams.serviceConnection, Context.BIND_AUTO_CREATE);
        if (bluetoothServiceStarted) {
            UiUtils.debugMessage("Successfully subscribed for bluetooth transmissions", HourMarkService.this);
        } else {
            UiUtils.debugMessage("Unable to subscribe for bluetooth transmissions", HourMarkService.this);
            AppLogger.log(TAG, "Unable to subscribe for bluetooth transmissions");
        }

        // Built here so it exists before any onStartCommand, which uses it at once.
        controller = new Controller(getApplicationContext(), bluetoothServiceStarted);

           if(serviceThread != Thread.currentThread()){
               Utils.throwAppException(new RuntimeException("Different things"));
           }
    }

    /**
     * @param intent the intent used to bind to this service
     * @return the proxy through which the app controls its servicing
     */
    @Override
    public IBinder onBind(Intent intent) {
        UiUtils.debugMessage("binded to hour-mark service", this);
        return serviceProxy;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        UiUtils.debugMessage("unbinded hour-mark service", this);
        // Returning false means onRebind is not requested when clients bind again.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        UiUtils.debugMessage("Called Service.onRebind", this);
        AppLogger.log(TAG, "Called Service.onRebind");
        super.onRebind(intent);
    }

    /**
     * Starts a periodic service session unless one is already running.
     * <p/>
     * {@link android.content.Context#startService(Intent)}
     *
     * @param intent an intent to start the service
     * @param flags redelivery indicator
     * @param startId to stop the service
     * @return {@link Service#START_NOT_STICKY} for a rejected duplicate start, otherwise {@link Service#START_REDELIVER_INTENT}
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        startCalls++;
        AppLogger.log(TAG, "startCalls: " + startCalls);
        AppLogger.log(TAG, "params: " + (intent != null) + " " + flags + " " + startId);

        // Every start on this instance must have been a redelivery. For example, a fresh instance
        // whose first start is redelivered has 1 == 1, but a normal start followed by a redelivery
        // gives 2 != 1 and raises an app exception.
        if ((flags & Service.START_FLAG_REDELIVERY) != 0) {
            redeliveredAttempts++;
            AppLogger.log(TAG, "Redeliverying intent: " + (intent != null) + " " + flags + " " + startId);
            if (redeliveredAttempts != startCalls) {
                Utils.throwAppException(new RuntimeException(startCalls + " != " + redeliveredAttempts));
            }
        }

        // The whole accept-or-reject decision holds the monitor, so stopServicingForApp,
        // terminateHourMarkService and waiting tasks see a consistent flag.
        synchronized (periodicServiceMonitor) {

            if (periodicServiceMonitor.get()) {

                UiUtils.debugMessage("Rejected the startCommand <" + startId + ">", HourMarkService.this);
                AppLogger.log(TAG, "Ignoring duplicate service. But releasing wake lock anyway...");

                // A rejected start gets no session thread, so its wake lock is released here.
                ServiceTriggerReceiver.completeWakefulIntent(intent);

                return Service.START_NOT_STICKY;

            } else {

                // Stops any earlier work, such as the app's own operations, before the session
                // starts its own.
                if (controller.stopOperations()) {
                    UiUtils.debugMessage("There was previous work", HourMarkService.this);
                    AppLogger.log(TAG, "There was previous work");
                } else {
                    UiUtils.debugMessage("There was no previous work", HourMarkService.this);
                    AppLogger.log(TAG, "There was no previous work");
                }

                // The session starts its operations with 120000, where the app's turn uses
                // Integer.MAX_VALUE.
                final boolean wasSuccessful = controller.startOperations(120000);

                AppLogger.log(TAG, "startOperations: " + wasSuccessful);

                if (!wasSuccessful) {
                    Utils.throwAppException(new RuntimeException("Operations failed to start!"));
                }

                // Set before the wait task is queued, so that task blocks until this session's
                // cleanup clears the flag.
                periodicServiceMonitor.set(true);

                AppLogger.log(TAG, "App will wait till service session completes.");
                // The queued task acts only if appIsInterested is true. The app's operations
                // resume after the session only if it called startServicingForApp and has not
                // since called stopServicingForApp.
                serviceProxy.waitTillPeriodicServiceSessionEnds();

                sessionSleeper = new Thread("SleepTillPeriodicServiceFinishes") {

                    @Override
                    public void run() {

                        try {
                            // An interrupt from terminateHourMarkService cuts the sleep short. The
                            // interrupt flag is restored, and the thread still falls through to
                            // the stop broadcast and cleanup, so an early end runs the same
                            // teardown as a full one.
                            LocalBroadcastManager.getInstance(HourMarkService.this).sendBroadcast(new Intent("PERIODIC_SERVICE_STARTED"));
                            Thread.sleep(SERVICE_DURATION);
                        } catch (InterruptedException e) {
                            AppLogger.logStackTrace(e);
                            Thread.currentThread().interrupt();
                        }

                        LocalBroadcastManager.getInstance(HourMarkService.this).sendBroadcast(new Intent("PERIODIC_SERVICE_STOPPED"));

                        cleanup(intent);
                    }
                };
                sessionSleeper.start();

                AppLogger.log(TAG, "Returning from onStartCommand");
                // If the process dies before stopSelf, the system redelivers this intent, which is
                // the case counted by the redelivery check above.
                return Service.START_REDELIVER_INTENT;
            }
        }
    }

    /**
     * 1. stop the work the controller is doing for the service <br>
     * 2. signal the threads waiting for the session to finish <br>
     * 3. release the wake lock held for the intent <br>
     * 4. stop the service
     * @param intent the intent responsible for triggering the stopping of the service
     */
    private void cleanup(Intent intent) {
        //stop all activities
        if (controller.stopOperations()) {
            AppLogger.log(TAG, "Stopped externally");
            UiUtils.debugMessage("Stopped externally", HourMarkService.this);
        }
        // The flag is cleared and waiters are woken only after the controller is stopped, so a
        // woken task starting the app's operations comes after the session's stop.
        synchronized (periodicServiceMonitor) {
            periodicServiceMonitor.set(false);
            periodicServiceMonitor.notifyAll();
        }
        AppLogger.log(TAG, "Releasing wake lock");
        // terminateHourMarkService passes null when no session runs, so no wake lock is released on
        // that path.
        if (intent != null) {
            ServiceTriggerReceiver.completeWakefulIntent(intent);
        } else {
            AppLogger.log(TAG, "Error: intent is null", new RuntimeException());
        }
        AppLogger.log(TAG, "Invoking stopSelf()");
        // stopSelf without a startId stops the service whatever starts came before.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log(TAG, "Destroying service...");

        // The connection is set in onCreate; unbinding releases this service's binding to
        // BluetoothService.
        if (bluetoothServiceParams.serviceConnection != null) {
            unbindService(bluetoothServiceParams.serviceConnection);
        }
        ResourceProviderService.unsubscribe(getApplicationContext(), this);
        // shutdown lets queued tasks run but accepts no new ones.
        periodicServiceExecutor.shutdown();
    }

    public final class ServiceProxy extends Binder {

        /**
         * Volatile because binder callers write it while the executor thread reads it. The wait
         * loop also reads it under the monitor.
         */
        private volatile boolean appIsInterested;

        public void startServicingForApp() {
            // Set before the task is queued, so the task sees the interest when it runs.
            appIsInterested = true;
            waitTillPeriodicServiceSessionEnds();
        }

        private void waitTillPeriodicServiceSessionEnds() {
            periodicServiceExecutor.execute(new Runnable() {
                @Override
                public void run() {
                        // The task holds the monitor, and wait() releases it while blocked. After
                        // each wake, including an interrupt, which is only logged, the loop checks
                        // both conditions again.
                        synchronized (periodicServiceMonitor) {
                            Thread.currentThread().setName("Peri...Service");
                            if (appIsInterested) {
                                // For example, with the app interested and a session running, the
                                // task waits. Cleanup clears the flag and notifies, so the loop
                                // exits and the app's operations start. If instead
                                // stopServicingForApp clears interest, the loop exits to the 'no
                                // longer interested' branch.
                                while (appIsInterested && periodicServiceMonitor.get()) {
                                    UiUtils.debugMessage("App is chilling for period service..", HourMarkService.this);
                                    try {
                                        periodicServiceMonitor.wait();
                                    } catch (InterruptedException e) {
                                        AppLogger.logStackTrace(e);
                                    }
                                }
                                AppLogger.log(TAG, "App is interested: " + appIsInterested);
                                AppLogger.log(TAG, "Periodic service is ongoing: " + periodicServiceMonitor.get());

                                if (appIsInterested) {
                                    AppLogger.log(TAG, "App is taking turn...");
                                    boolean wasSuccessful = controller.startOperations(Integer.MAX_VALUE);
                                    AppLogger.log(TAG, "Start App service " + (wasSuccessful ? "succeeded" : "failed"));
                                    UiUtils.debugMessage("Start App service " + (wasSuccessful ? "succeeded" : "failed"), HourMarkService.this);
                                } else {
                                    UiUtils.debugMessage("App is no longer interested", HourMarkService.this);
                                    AppLogger.log(TAG, "App is no longer interested");
                                }

                            }
                        }
                    }
            });
        }

        /**
         * Returns true only when no session is running, and in that case it stops the controller's
         * work itself. During a session the session thread owns the stop, so this call only
         * withdraws interest. notifyAll wakes a waiting task so it exits without starting
         * operations.
         */
        public boolean stopServicingForApp() {
            boolean noPreviousWork = false;
            synchronized (periodicServiceMonitor) {
                if (!periodicServiceMonitor.get()) { //if the background service is not engaged
                    noPreviousWork = true;
                    if (controller.stopOperations()) {
                        UiUtils.debugMessage("Previous work has been stopped", HourMarkService.this);
                        AppLogger.log(TAG, "Previous work has been stopped");
                    } else {
                        UiUtils.debugMessage("There was no previous work to stop", HourMarkService.this);
                        AppLogger.log(TAG, "There was no previous work to stop");
                    }
                }
                appIsInterested = false;
                periodicServiceMonitor.notifyAll();
            }
            return noPreviousWork;
        }

        public void terminateHourMarkService(){
            synchronized (periodicServiceMonitor) {
                // A running session is ended by its own thread, at once and only once, which also
                // releases its wake lock
                if (periodicServiceMonitor.get()) {
                    sessionSleeper.interrupt();
                    return;
                }
            }
            // Reached only when no session runs. cleanup takes the monitor itself, stops any
            // operations, wakes waiters and stops the service.
            cleanup(null);
        }
    }

    /**
     * Pairs a service connection with the binder it yields.
     */
    private abstract class ServiceParams {
        protected ServiceConnection serviceConnection;
        protected Binder serviceProxy;
    }
}
