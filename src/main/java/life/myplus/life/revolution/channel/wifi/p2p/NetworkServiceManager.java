/*
 * Broadcast receiver that advertises this device's presence over Wi-Fi P2P DNS-SD and reports
 * nearby friends. The first broadcast with a nonzero state sets up the P2P manager and channel.
 * When P2P is enabled, it advertises a TXT record and registers a TXT listener. It then schedules
 * repeated service discovery. Incoming records are checked by name, version and timestamp, passed
 * to a registered UI handler, and turned into notifications for known friends, who are then
 * tracked. Peer-list broadcasts compare the tracked friends with the friends still present and
 * announce the ones that have gone. Most state is static and shared by all receiver instances; the
 * timestamp map is per instance.
 */
package life.myplus.life.revolution.channel.wifi.p2p;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import life.myplus.life.R;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.services.ResourceProviderService;

public class NetworkServiceManager extends BroadcastReceiver {

  private static final String TAG = NetworkServiceManager.class.getSimpleName();

  /**
   * Message codes sent to uiUpdatesHandler. A TXT_RECORD_AVAILABLE message carries
   * Object[]{device, status code, time}. QUERY_PRESENCE is sent on enable when a handler is
   * registered, instead of advertising NEARBY directly.
   */
  public static final int TXT_RECORD_AVAILABLE = 21;
  public static final int QUERY_PRESENCE = 22;

  private static final String STATUS = "status";
  /**
   * Runs the periodic discovery task. It is replaced by a new executor after shutdown, because a
   * shut-down executor cannot take new tasks.
   */
  private static ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
  private static final String WHEN = "when";
  private static final int TXT_RECORD_VERSION_NUMBER = 1;
  private static final String VERSION_KEY = "_v";
  private static final String SERVICE_INSTANCE = "+LiFE";
  private static final String SERVICE_REG_TYPE = "_pluslife._tcp";
  /**
   * Scratch map, refilled for each registration and cleared once the service info has been built
   * from it.
   */
  private static final Map<String, String> record = new HashMap<>();
  /**
   * The last local service handed to addLocalService. updateOurNetworkService removes it before a
   * new one is added.
   */
  private static WifiP2pDnsSdServiceInfo serviceInfo;
  private static WifiP2pManager wifiP2pManager;
  private static WifiP2pManager.Channel wifiP2pChannel;
  /**
   * Last state handled on enable or disable. It lets repeated broadcasts of the same state be
   * dropped.
   */
  private static int lastKnownState = 0;
  /**
   * The presence being advertised. If the manager is not ready yet, it holds the presence to
   * advertise once it is.
   */
  private static Presence presence;
  private static boolean initialized = false;
  private static Handler uiUpdatesHandler;
  /**
   * Time of the last matching record received while no friend was tracked. Zero means never, so
   * the next such record notifies.
   */
  private static long lastTimeWeSawAPluslifeUser = 0L;
  private static Context lastAppContext;
  private static final WifiP2pDnsSdServiceRequest BONJOUR_SERVICE_REQUEST =
      WifiP2pDnsSdServiceRequest.newInstance(NetworkServiceManager.SERVICE_INSTANCE.toLowerCase(), SERVICE_REG_TYPE);
  /**
   * Sorted addresses of friends announced through TXT records. The peers-changed walk depends on
   * its natural String order.
   */
  private static final TrackedFriends trackedFriends = new TrackedFriends();

  /**
   * Last accepted WHEN value for each device address. Records whose time is not newer are dropped.
   */
  private Map<String, Long> timeMap = new HashMap<>();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Saved for notify and the unsubscribe call, which run outside this method's context.
    lastAppContext = context.getApplicationContext();
    Log.d(TAG, "Received " + intent.getAction());
    switch (intent.getAction()) {
      case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
        // Zero is the default when the extra is missing and matches no P2P state, so it is
        // ignored.
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0);
        if (state == 0) {
          Log.d(TAG, "Can't process error state. Returning...");
          return;
        }
        Log.d(TAG, "service is " + executorService);
        // The duplicate check applies only after initialization, so the first valid broadcast is
        // always processed.
        if (!initialized) {
          initialized = true;
          wifiP2pManager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
          wifiP2pChannel = wifiP2pManager.initialize(context.getApplicationContext(), context.getApplicationContext().getMainLooper(), null);
          if (presence != null) {
            // The presence kept while no manager was there is not advertised yet
            Presence pending = presence;
            presence = null;
            updatePresence(pending);
          }
        } else {
          if (lastKnownState == state) {
            Log.d(TAG, "Ignoring duplicate state " + state);
            return;
          }
        }
        switch (state) {
          case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
            Log.d(TAG, "Enabled state");
            ResourceProviderService.subscribe(lastAppContext.getApplicationContext(),
                                              NetworkServiceManager.class);
            if (uiUpdatesHandler == null) {
              // Without a handler, NEARBY is advertised directly. Otherwise the handler is asked,
              // and presumably it answers through updatePresence.
              updatePresence(Presence.NEARBY);
            } else {
              uiUpdatesHandler.obtainMessage(QUERY_PRESENCE).sendToTarget();
            }

            // Listeners and the service request are registered before the first discovery runs, at
            // delay 0.
            registerInterestInNetworkServiceBroadcasts();
            executorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                  Log.d(TAG, "Executing...");
                  wifiP2pManager.discoverServices(wifiP2pChannel, new WifiP2pManager.ActionListener() {
                      @Override
                      public void onSuccess() {
                        Log.d(TAG, "discoverServices was successful");
                      }

                      @Override
                      public void onFailure(int reasonCode) {
                        AppLogger.log(TAG,
                                      "discoverServices failed: "
                                      + meaningOf(reasonCode)
                                      + " ("
                                      + reasonCode
                                      + ")");
                      }
                    });
                }
              },
              0, Constants.random.nextInt(21) + 10, TimeUnit.SECONDS);
            lastKnownState = state;
            break;

          case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
            Log.d(TAG, "Shutting down...");
            // Shutting down cancels the periodic discovery task. The shared state is then reset so
            // that a later enable starts fresh.
            executorService.shutdown();
            presence = null;
            lastTimeWeSawAPluslifeUser = 0;
            ResourceProviderService.unsubscribe(lastAppContext.getApplicationContext(), NetworkServiceManager.class);
            trackedFriends.clear();
            executorService = Executors.newSingleThreadScheduledExecutor();
            lastKnownState = state;
        }
        return;

      case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
        Log.d(TAG, "Received PEERS_CHANGED_ACTION");
        Parcelable parcelableExtra = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
        if (parcelableExtra == null) {
          return;
        }
        WifiP2pDeviceList deviceList = (WifiP2pDeviceList) parcelableExtra;
        Collection<WifiP2pDevice> devices = deviceList.getDeviceList();
        List<String> nearbyFriends = new ArrayList<>();
        for (WifiP2pDevice device : devices) {
          // Keep only devices of our known friends
          if (NetworkServiceManager.isFriend(device.deviceAddress)) {
            nearbyFriends.add(device.deviceAddress);
          }
        }
        // Sorting puts the nearby addresses in the same String order as the TreeSet, which the
        // merge walk below requires.
        Collections.sort(nearbyFriends);
        ListIterator<String> currentFriendsIterator = nearbyFriends.listIterator();
        // Iterates over a copy, so removing from trackedFriends during the walk does not disturb
        // the iteration.
        ListIterator<String> trackedFriendsIterator = new ArrayList<>(trackedFriends).listIterator();

        // Walk both sorted collections side by side, each pass moving past the smaller address
        // only; tracked friends that are no longer among the nearby ones are reported as disappeared
        while (currentFriendsIterator.hasNext()
               || trackedFriendsIterator.hasNext()) {
          String trackedFriendAddress;
          String currentFriendAddress;
          // Trace, with nearby [a,c] and tracked [b,c]. First, a<b steps tracked back. Then c>b
          // removes b and steps nearby back. Finally c==c advances both.
          if (trackedFriendsIterator.hasNext()) {
            trackedFriendAddress = trackedFriendsIterator.next();
            if (currentFriendsIterator.hasNext()) {
              currentFriendAddress = currentFriendsIterator.next();
              if (currentFriendAddress.compareTo(trackedFriendAddress) < 0) {
                // This one has not disappeared, we still need to wait for the next one
                trackedFriendsIterator.previous();
              } else {
                if (currentFriendAddress.compareTo(trackedFriendAddress) > 0) {
                  trackedFriends.remove(trackedFriendAddress);
                  currentFriendsIterator.previous();
                  // An address no longer stored as a friend (the friend was added again under a
                  // new one) gives no name and is dropped without a notice.
                  String friendName = friendNameFromMacAddr(trackedFriendAddress, false);
                  if (friendName != null) {
                    AppLogger.log(TAG, friendName + " has disappeared");
                    notify(friendName + " has disappeared");
                  }
                } else {
                  // Equal addresses: the friend is still present, and both iterators have already
                  // moved past it.
                  continue;
                }
              }
            } else {
              // Nearby friends are exhausted, so each remaining tracked address has disappeared.
              trackedFriends.remove(trackedFriendAddress);
              String friendName = friendNameFromMacAddr(trackedFriendAddress, false);
              if (friendName != null) {
                AppLogger.log(TAG, friendName + " has disappeared");
                notify(friendName + " has disappeared");
              }
            }
          } else {
            // Nearby friends beyond the tracked ones are only skipped; tracking starts when their
            // TXT record arrives.
            if (currentFriendsIterator.hasNext()) {
              currentFriendAddress = currentFriendsIterator.next();
            } else {
              Utils.assertTrue(false, "But our loop guard forbids this from happening!");
            }
          }
        }
    }
  }

  private static boolean isFriend(String deviceAddress) {
    return PulseLab.getInstance().retrieveFriendByMacAddress(deviceAddress) != null;
  }

  /**
   * Synchronized so that concurrent callers compare and set the presence in turn. Null and
   * unchanged presences are ignored. Before the manager exists, the value is only stored and is
   * advertised during initialization. Otherwise the field is set at once, while the service swap
   * completes asynchronously.
   */
  public synchronized static void updatePresence(Presence newPresence) {
    if (newPresence == null) {
      AppLogger.log(TAG, "Presence is null. Doing nothing");
      return;
    }
    // Same as our current presence? That is a no-op
    if (presence == newPresence) {
      AppLogger.log(TAG, "Same as our current presence: " + newPresence + "; Doing nothing");
      return;
    }
    final Presence oldPresence = presence;

    if (wifiP2pManager == null) {
      // P2p Manager is not ready yet. Let's set that later
      presence = newPresence;
      AppLogger.log(TAG, "Presence will be set when P2pManager is ready.");
      return;
    }

    long dateSeen = System.currentTimeMillis();
    updateOurNetworkService(oldPresence, newPresence, dateSeen);
    presence = newPresence;
  }

  /**
   * Builds the TXT record and registers it; for example, READY at time t gives {_v:"1", when:"t",
   * status:"rd"}. serviceInfo is assigned before the add completes, so the next update removes it
   * whatever the add's outcome.
   */
  private synchronized static void registerOurNetworkService(Presence newPresence, long dateSeen) {
    // Create a string map containing information about your service.
    record.put(VERSION_KEY, Integer.toString(TXT_RECORD_VERSION_NUMBER));
    record.put(WHEN, String.valueOf(dateSeen));
    record.put(STATUS, newPresence.shortCode);

    // Service information.  Pass it an instance name, service type
    // _protocol._transportlayer , and the map containing
    // information other devices will want once they connect to this one.
    serviceInfo =
        WifiP2pDnsSdServiceInfo.newInstance(SERVICE_INSTANCE, SERVICE_REG_TYPE, record);

    // Add the local service, sending the service info, network channel,
    // and listener that will be used to indicate success or failure of
    // the request.
    record.clear();
    wifiP2pManager
        .addLocalService(wifiP2pChannel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              Log.d(TAG, "Registration as " + newPresence + " succeeded at " + dateSeen);
            }

            @Override
            public void onFailure(int reasonCode) {
              AppLogger.log(TAG, "Registration as " + newPresence + " failed");
            }
          });
  }

  /**
   * Registration runs in the removal's success callback, so a new service is added only once the
   * old one is gone. If removal fails, nothing new is registered.
   */
  private static void updateOurNetworkService(final Presence oldPresence, final Presence newPresence, final long dateSeen) {
    // Any previously registered service is removed before the new one is added
    if (serviceInfo != null) {
      wifiP2pManager
          .removeLocalService(wifiP2pChannel, serviceInfo, new WifiP2pManager.ActionListener() {
              @Override
              public void onSuccess() {
                Log.d(TAG, "Our service " + oldPresence + " has been successfully unregistered from the network");
                registerOurNetworkService(newPresence, dateSeen);
              }

              @Override
              public void onFailure(int reasonCode) {
                AppLogger.log(TAG,
                              "Failed to unregister our service " + oldPresence + " from the network: "
                              + meaningOf(reasonCode) + " (" + reasonCode + ")");
              }
            });
    } else {
      registerOurNetworkService(newPresence, dateSeen);
    }
  }

  private void registerInterestInNetworkServiceBroadcasts() {
    // Only the TXT-record listener is set, with a null service listener. Records arrive here as
    // the periodic discoverServices calls run.
    wifiP2pManager.setDnsSdResponseListeners(wifiP2pChannel, null, new WifiP2pManager.DnsSdTxtRecordListener() {
        @Override
        /* Callback includes:
           * fullDomain: full domain name: e.g "printer._ipp._tcp.local."
           * record: TXT record data as a map of key/value pairs.
           * device: The device running the advertised service.
         */
        public void onDnsSdTxtRecordAvailable(
              String fullDomain, Map<String, String> record, WifiP2pDevice device) {
          // Matches the instance name case-insensitively at the start of the full domain. Records
          // that fail here skip the finally block below.
          if (!fullDomain.toLowerCase().startsWith(SERVICE_INSTANCE.toLowerCase())) {
            return;
          }
          try {
            int version;
            try {
              // A missing _v gives parseInt(null), which throws NumberFormatException, so the
              // record is dropped.
              version = Integer.parseInt(record.get(VERSION_KEY));
              if (version > TXT_RECORD_VERSION_NUMBER) {
                Log.d(TAG, "Received version bigger than what we cannot handle: "
                             + version + " > " + TXT_RECORD_VERSION_NUMBER);
                return;
              }
            } catch (NumberFormatException e) {
              Log.d(TAG, "Unable to interpret version as number: " + record.get(VERSION_KEY));
              return;
            }

            // Versions below 1 pass the check above but match no case, so nothing is done.
            switch (version) {
              case 1:
                long time;
                Presence peerPresence;
                try {
                  // A missing WHEN makes parseLong throw NumberFormatException, an
                  // IllegalArgumentException, and an unknown status code makes forCode throw one
                  // too.
                  time = Long.parseLong(record.get(WHEN));
                  peerPresence = Presence.forCode(record.get(STATUS));
                } catch (IllegalArgumentException e) {
                  Log.d(TAG, "Unable to interpret record from " + device.deviceAddress + ": " + e.getMessage());
                  return;
                }
                // Ignore updates that are not newer than the last one seen from this device
                AppLogger.log(TAG, "time: " + time);
                Long oldTime = timeMap.get(device.deviceAddress);
                // Only strictly newer times are accepted: with a stored 1000, a record at 1000 is
                // skipped and one at 1001 is kept.
                if (oldTime == null || time > oldTime) {
                  timeMap.put(device.deviceAddress, time);
                } else {
                  AppLogger.log(TAG, "Skipping update " + record.get(STATUS) + "(" + time + ") from " + device.deviceAddress);
                  return;
                }
                AppLogger.log(TAG, "~~~New notification of updated presence of a device~~~");
                AppLogger.log(TAG, fullDomain);
                AppLogger.log(TAG, device.deviceName + " " + device.deviceAddress);
                AppLogger.log(TAG, "oBt: " + record.get("oBt"));
                AppLogger.log(TAG, "presence: " + record.get(STATUS));
                if (uiUpdatesHandler != null) {
                  // The handler receives the raw status code, not the parsed Presence.
                  uiUpdatesHandler.obtainMessage(TXT_RECORD_AVAILABLE,
                                                 new Object[] {
                                                   device,
                                                   record.get(STATUS),
                                                   time
                                                 }).sendToTarget();
                }
                String friendName = friendNameFromMacAddr(device.deviceAddress, false);
                if (friendName != null) {
                  // We know this friend, let's notify
                  NetworkServiceManager.this.notify(friendName + " is " + peerPresence);

                  // Only devices stored as friends are tracked, and so only they can later be
                  // reported as gone.
                  trackedFriends.add(device.deviceAddress);
                }
                break;
            }
          } finally {
            // Runs for every matching record, even rejected ones. While no friend is tracked, it
            // notifies when more than 5 minutes have passed since the last such record. For
            // example, records at 0 and 4 minutes give one notice, because each record resets the
            // timer.
            if (trackedFriends.isEmpty()) {
              long currentTime = System.currentTimeMillis();
              if (currentTime - lastTimeWeSawAPluslifeUser
                    > TimeUnit.MINUTES.toMillis(5)) {
                NetworkServiceManager.this.notify(SERVICE_INSTANCE + " users are nearby");
              }
              lastTimeWeSawAPluslifeUser = currentTime;
            }
          }
        }
      });

    // The request matches the lowercase instance name and service type, and it allows the TXT
    // records above to be delivered.
    wifiP2pManager.addServiceRequest(wifiP2pChannel, BONJOUR_SERVICE_REQUEST, new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
          AppLogger.log(TAG, "Request to be notified about bonjour services was successful");
        }

        @Override
        public void onFailure(int reasonCode) {
          AppLogger.log(TAG, "Request to be notified about bonjour services failed: "
                               + meaningOf(reasonCode) + " (" + reasonCode + ")");
        }
      });
  }

  /**
   * Every notification uses id 9203, so each one replaces the one before. It relies on
   * lastAppContext, which onReceive sets first.
   */
  private void notify(String text) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(lastAppContext);

    builder.setContentTitle(NetworkServiceManager.SERVICE_INSTANCE)
           .setTicker(text)
           .setContentText(text)
           .setWhen(System.currentTimeMillis())
           .setVibrate(new long[] { 100L, 300L })
           .setDefaults(Notification.DEFAULT_SOUND)
           .setSmallIcon(R.drawable.logo_white)
           .setAutoCancel(true)
    ;

    NotificationManagerCompat manager = NotificationManagerCompat.from(lastAppContext);
    manager.notify(9203, builder.build());
  }

  public static void registerHandler(Handler handler) {
    uiUpdatesHandler = handler;
  }

  /**
   * Clears the handler only if it is the one passed in, so a stale unregister cannot remove a
   * newer handler.
   */
  public static void unregisterHandler(Handler handler) {
    if (uiUpdatesHandler == handler) {
      uiUpdatesHandler = null;
    }
  }

  /**
   * Turns WifiP2pManager failure codes into text for logs; any other code is reported with its
   * number.
   */
  public static String meaningOf(int errorCode) {
    switch (errorCode) {
      case WifiP2pManager.BUSY:
        return "Busy";
      case WifiP2pManager.ERROR:
        return "Internal error";
      case WifiP2pManager.P2P_UNSUPPORTED:
        return "P2P is not supported";
      default:
        return "Unknown failureCode: " + errorCode;
    }
  }

  /**
   * Should only be called if the caller wants to throw an exception.
   */
  private static String friendNameFromMacAddr(String macAddress) {
    return friendNameFromMacAddr(macAddress, true);
  }

  /**
   * Looks the friend up by MAC address. An unknown address gives null, or, when throwException is
   * true, is handed to Utils.throwAppException.
   */
  private static String friendNameFromMacAddr(String macAddress, boolean throwException) {
    Friend friend = PulseLab.getInstance().retrieveFriendByMacAddress(macAddress);
    String friendName = friend == null ? null : friend.getName();
    if (friend == null && throwException) {
      Utils.throwAppException(new IllegalArgumentException(
                                macAddress
                                + " is not our friend's mac address"));
    }
    return friendName;
  }

  /**
   * A TreeSet whose main operations are synchronized
   */
  private static class TrackedFriends extends TreeSet<String> {
    public synchronized boolean add(String s) {
      return super.add(s);
    }

    public synchronized boolean addAll(Collection<? extends String> c) {
      return super.addAll(c);
    }

    public synchronized boolean remove(Object object) {
      return super.remove(object);
    }

    public synchronized boolean removeAll(Collection<?> collection) {
      return super.removeAll(collection);
    }

    public synchronized void clear() {
      super.clear();
    }

    public synchronized int size() {
      return super.size();
    }

    public synchronized Iterator<String> iterator() {
      return super.iterator();
    }
  }

  /**
   * Each constant's shortCode is the value advertised under the status key, and forCode reads it
   * back.
   */
  public static enum Presence {
    NEARBY("nb"),
    READY("rd"),
    GROUP_MEMBER("gm"),
    GROUP_OWNER("go");

    String shortCode;

    Presence(String shortCode) {
      this.shortCode = shortCode;
    }

    /**
     * Linear search over the constants. A null or unknown code matches none and throws
     * IllegalArgumentException, which the TXT listener catches.
     */
    public static Presence forCode(String statusCode) {
      for (Presence presence : values()) {
        if (presence.shortCode.equals(statusCode)) {
          return presence;
        }
      }
      throw new IllegalArgumentException("Unknown shortCode: " + statusCode);
    }
  }
}
