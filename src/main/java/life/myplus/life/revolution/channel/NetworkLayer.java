/*
 * Keeps the set of Bluetooth peers this device is linked to and moves pulses between them. Server
 * and client connections from ServerManager and ClientManager are handed to ConnectionResolver.
 * Once both ends have exchanged their first roles, it keeps one connection per peer and closes the
 * other. accept() then marks the peer connected and queues a probe pass over stored pending
 * pulses. Outgoing pulses arrive as local broadcasts and are sent straight to a connected
 * destination or flooded to every peer, while PulseListenerImpl persists, relays, acknowledges and
 * answers probes for incoming ones. The connectedAddresses set is also the lock for every change
 * to the peer set and for every send, and lost or broken links are shut down and resubmitted for
 * connection.
 */
package life.myplus.life.revolution.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

import life.myplus.life.Main22Activity;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.ThreadQueue;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.data.BroadcastPulse;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.Pulse;
import life.myplus.life.revolution.data.PulseFactory;
import life.myplus.life.revolution.data.dao.BasicDetails;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.misc.BasicConnectionListener;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.misc.Handshake;
import life.myplus.life.revolution.misc.PulseListener;

public class NetworkLayer {
    private static final String TAG = NetworkLayer.class.getSimpleName();
    /**
     * Addresses of peers with an accepted connection. Its monitor guards every add, remove and
     * iteration, and the resolver takes it after a per-peer ConnectionDetails lock; being a
     * TreeSet, iteration runs in address order.
     */
    private final Set<String> connectedAddresses = Collections.synchronizedSet(new TreeSet<String>());
    private final BasicConnectionListener basicConnectionListener = new BasicConnectionListenerImpl();
    private final ClientManager.ClientConnectionListener clientConnectionListener = new ClientConnectionListenerImpl();
    private final ServerManager.ServerConnectionListener serverConnectionListener = new ServerConnectionListenerImpl();
    private final Context appContext;
    private final ServerManager serverManager;
    private final ClientManager clientManager;
    /**
     * Daemon timer for delayed reconnect attempts after a failed connect. It is cancelled in
     * shutdown(), after which scheduling throws, which scheduleTask catches.
     */
    private final Timer clientConnectionTimer = new Timer("ClientConnectionTimer", true);
    private final ConnectionResolver connectionResolver = new ConnectionResolver();
    private final PulseListener pulseListener = new PulseListenerImpl();
    private final BroadcastReceiver broadcastReceiver = new RelevantBroadcastsReceiver();
    /**
     * The probe pass for each newly accepted peer is handed to this queue, so accept() does not
     * page through the database while holding the connection locks; shutdown() quits it.
     */
    private final ThreadQueue messageRetrievalQueue = new ThreadQueue("PullMessages");
    /**
     * Set under the connectedAddresses lock in shutdown(); once true, accept() refuses every new
     * connection and returns false.
     */
    private boolean isShutdown = false;
    /**
     * Constant XORed into address hash codes by hashAddress to form the display label.
     */
    private final static int PLUSLIFE_HASH = 42078663;

    /**
     * Only registers for the two pulse-creation broadcasts; no socket is opened until
     * createServerSocketAndStartListening or submitForRemoteConnection is called.
     */
    public NetworkLayer(Context context) {
        this.appContext = context;
        this.serverManager = new ServerManager();
        this.clientManager = new ClientManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_OUTPULSE_CREATED");
        filter.addAction("NEW_BROADCAST_CREATED");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Server connections are reported through the same listeners and resolver as client ones, so
     * both roles end in ConnectionResolver.
     */
    public void createServerSocketAndStartListening() {
        this.serverManager.createConnectionAndListenForRequests(basicConnectionListener, serverConnectionListener, pulseListener, connectionResolver);
    }

    /**
     * Queues an outgoing connection attempt; it is also the reconnect path used after a lost link,
     * a broken pipe or a failed connect.
     */
    public void submitForRemoteConnection(final BluetoothDevice device) {
        this.clientManager.enqueue(device, basicConnectionListener, clientConnectionListener, pulseListener, connectionResolver);
    }

    /**
     * Called by ConnectionResolver.decideConnection while it holds the peer's details lock and the
     * connectedAddresses lock. Returns false only after shutdown, and the caller then closes the
     * connection. Otherwise the peer is added, the UI is told, and a probe pass for its pending
     * pulses is queued; adding an address already present raises an app exception.
     */
    private boolean accept(String peerAddress, boolean localIsServer) {
        // NOTE: Lock held here!!
        synchronized (this.connectedAddresses) {
            if (!this.isShutdown) {
                Utils.assertTrue(!this.isConnected(peerAddress), "We expected that we are not already connected to " + peerAddress);     // nodes avoid connecting to same address more than once
                if (!this.connectedAddresses.add(peerAddress)) {                        // this shouldn't ever be false
                    Utils.throwAppException((localIsServer ? "Server" : "Client") + " connection to " + peerAddress + " was not accepted! Investigate this.");
                }
                this.basicConnectionListener.onConnected(peerAddress, localIsServer);     // acknowledge standard connection
                AppLogger.log(TAG, "Accepted connection to operate as " + (localIsServer ? "SERVER" : "CLIENT") + " to " + peerAddress);
                // The pass runs later on the queue, so by then the peer may have gone;
                // retrieveAndSendPendingPulses rechecks that before sending.
                this.messageRetrievalQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        NetworkLayer.this.retrieveAndSendPendingPulses(peerAddress);
                    }
                });
                Intent intent = new Intent("NUM_NODES_UPDATED");
                // The static count is written before the broadcast so receivers of
                // NUM_NODES_UPDATED read the new size.
                Main22Activity.numNodes = this.connectedAddresses.size();
                LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
                return true;
            } else {
                AppLogger.log(TAG, "Can't accept connections when already shutdown");
                return false;
            }
        }
    }

    /**
     * Returns false without sending anything when the peer disconnected before the queued pass
     * ran. Point-to-point outpulses and relayed pulses are probed before broadcasts.
     */
    private boolean retrieveAndSendPendingPulses(String peerAddress) {
        if (!this.isConnected(peerAddress))
            return false;
        this.retrieveAndSendPendingP2pPulses(peerAddress);
        this.retrieveAndSendPendingBroadcastPulses(peerAddress);
        return true;
    }

    /**
     * Pages through two queries five rows at a time: pulses this device wrote and pulses it holds
     * for relaying. The row id returned by doCleverProbe is the cursor for the next page, and a
     * page shorter than five ends the loop. With 12 pending rows, pages of 5, 5 and 2 are read;
     * with exactly 10, a third call returns an empty page and the loop stops.
     */
    private void retrieveAndSendPendingP2pPulses(String peerAddress) {
        long lastRowId = 0;
        Collection<Bundle> pendingPulses;
        do {
            pendingPulses = PulseLab.getInstance().retrieveSectionOfPendingOutpulses(lastRowId, 5);
            AppLogger.log(TAG, "About to probe " + peerAddress + " about " + pendingPulses.size() + " undelivered outpulses");
            lastRowId = doCleverProbe(peerAddress, pendingPulses, lastRowId, "row_id", "pulse_id", "dest_addr");
        } while (pendingPulses.size() == 5);

        // Reset because the relayed-pulse query is paged on its own, independently of the outpulse
        // cursor.
        lastRowId = 0;
        do {
            pendingPulses = PulseLab.getInstance().retrievePortionOfPendingRelayedPulses(peerAddress, lastRowId, 5);
            AppLogger.log(TAG, "About to probe " + peerAddress + " about " + pendingPulses.size() + " undelivered relayed-pulses");
            lastRowId = doCleverProbe(peerAddress, pendingPulses, lastRowId, "row_id", "pulse_id", "dest_addr");
        } while (pendingPulses.size() == 5);
    }

    /**
     * Broadcast rows have no destination column, so null is passed for it and doCleverProbe treats
     * each row as addressed to BroadcastPulse.BROADCAST_ADDRESS; the loop ends on the first page
     * shorter than five.
     */
    private void retrieveAndSendPendingBroadcastPulses(String peerAddress) {
        long lastRowId = 0;
        Collection<Bundle> pendingPulses;
        do {
            pendingPulses = PulseLab.getInstance().retrieveSectionOfUnroutedOutboundBroadcasts(lastRowId, 5);
            AppLogger.log(TAG, "About to probe " + peerAddress + " about " + pendingPulses.size() + " unrouted outbound broadcasts");
            lastRowId = doCleverProbe(peerAddress, pendingPulses, lastRowId, "row_id", "broadcast_id_fk", null);
        } while (pendingPulses.size() == 5);
    }

    /**
     * For each row, sends the peer a lightweight probe carrying only the pulse id. Returns the row
     * id of the last row, or the given lastRowId unchanged when the page is empty. A row is
     * skipped when its destination is some other peer that is itself connected, since that peer is
     * probed about it in its own pass.
     */
    private long doCleverProbe(String peerAddress, Collection<Bundle> pulseBundles, long lastRowId, String rowIdAttr, String pulseIdAttr, String destAddrAttr) throws RuntimeException {
        // Diagnostic pass only: it logs the same send-or-skip rule as the loop below without
        // sending anything.
        for (Bundle pulseBundle : pulseBundles) {
            String destAddr = destAddrAttr == null ? BroadcastPulse.BROADCAST_ADDRESS : pulseBundle.getString(destAddrAttr);
            boolean destIsPeerAddr = destAddr.equals(peerAddress);
            boolean destIsConnected = isConnected(destAddr);
            AppLogger.log(TAG, pulseBundle.getString(pulseIdAttr) + " " + peerAddress + " " + destIsPeerAddr + " " + destIsConnected);
            if (!destIsPeerAddr && destIsConnected)
                AppLogger.log(TAG, "Would skip sending " + pulseBundle.getString(pulseIdAttr) + " via " + peerAddress);
            else
                AppLogger.log(TAG, "Would send " + pulseBundle.getString(pulseIdAttr) + " via " + peerAddress);
        }

        for (Bundle pulseBundle : pulseBundles) {
            long currRowId = pulseBundle.getLong(rowIdAttr);
            // Row ids must not decrease within or across pages, since the returned value is the
            // paging cursor; a smaller id raises an app exception.
            if (currRowId < lastRowId)
                Utils.throwAppException(new RuntimeException("Weird!: " + currRowId + " " + lastRowId));
            String destAddr = destAddrAttr == null ? BroadcastPulse.BROADCAST_ADDRESS : pulseBundle.getString(destAddrAttr);
            boolean destIsPeerAddr = destAddr.equals(peerAddress);
            boolean destIsConnected = isConnected(destAddr);
            // Example: probing peer A about a row for B. If B is connected the row is skipped; if
            // not, A is probed so it can carry the pulse on. A row addressed to A itself is always
            // probed.
            if (destIsPeerAddr || !destIsConnected) {
                this.send(PulseFactory.constructProbe(pulseBundle.getString(pulseIdAttr)), peerAddress);
            } else
                AppLogger.log(TAG, "Doing nothing [" + pulseBundle.getString(pulseIdAttr) + "]: " + destIsPeerAddr + " " + destIsConnected);
            // The cursor advances for skipped rows as well as probed ones.
            lastRowId = currRowId;
        }
        return lastRowId;
    }

    /**
     * The check alone is atomic, but the peer can drop right after it; send(Pulse, String)
     * therefore repeats it under the lock before writing.
     */
    private boolean isConnected(String remoteAddress) {
        return this.connectedAddresses.contains(remoteAddress);
    }

    /**
     * Full removal of one peer: closes both its connections, forgets its handshake state and drops
     * it from the set.
     */
    private void shutdown(String remoteAddress) {
        this.shutdown(remoteAddress, true);
    }

    /**
     * Does nothing for an address not in the set, so a second call for the same peer is a no-op.
     * removeInstance is false only from shutdown(), which removes entries through its own
     * iterator; removing from the set here during that loop would break the iteration.
     */
    private void shutdown(String remoteAddress, boolean removeInstance) {
        synchronized (this.connectedAddresses) {
            if (this.connectedAddresses.contains(remoteAddress)) {
                this.connectionResolver.shutdown(remoteAddress);
                if (removeInstance) {
                    this.connectedAddresses.remove(remoteAddress);
                    AppLogger.log(TAG, "Removed connection with address " + remoteAddress);
                    Intent intent = new Intent("NUM_NODES_UPDATED");
                    Main22Activity.numNodes = this.connectedAddresses.size();
                    LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Stops both managers and the retrieval queue, unregisters the receiver and marks the layer
     * shut down before clearing peers. All of this runs under the lock, so no accept can slip in
     * between. Each peer's resolver state is reset and the peer is removed through the iterator,
     * and the timer is cancelled last. The final count broadcast runs after the lock is released
     * and reports zero, because accept() refuses everything from then on.
     */
    public void shutdown() {
        synchronized (this.connectedAddresses) {
            this.serverManager.shutdownNow();
            this.clientManager.shutdownNow();
            this.messageRetrievalQueue.quit();
            AppLogger.log(TAG, "Shutting down NetworkLayer...");
            LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(broadcastReceiver);
            this.isShutdown = true;
            Iterator<String> iterator = this.connectedAddresses.iterator();
            while (iterator.hasNext()) {
                String address = iterator.next();
                // removeInstance is false so the set is not changed behind the iterator;
                // iterator.remove below does it.
                shutdown(address, false);
                AppLogger.log(TAG, "Removing connection with address " + address);
                iterator.remove();
            }
            this.clientConnectionTimer.cancel();
        }

        AppLogger.log(TAG, "Finished NetworkLayer.shutdown()");
        Intent intent = new Intent("NUM_NODES_UPDATED");
        Main22Activity.numNodes = this.connectedAddresses.size();
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
    }

    /**
     * Routes a pulse straight to its destination when that peer is connected, otherwise to every
     * connected peer. When transient_ is true, only a probe with the pulse id goes out, but the
     * routing still follows the original pulse's destination.
     */
    private void send(Pulse pulse, boolean transient_) {
        Pulse pulseToSend;
        if (transient_)
            pulseToSend = PulseFactory.constructProbe(pulse.getId()); //lightweight
        else
            pulseToSend = pulse;

        // Held across the whole loop so the set cannot change during iteration; the nested send
        // takes the same lock again, which Java allows for the owning thread.
        synchronized (this.connectedAddresses) {
            if (this.isConnected(pulse.getDestinationAddress())) {
                this.send(pulseToSend, pulse.getDestinationAddress());
            } else {
                for (String address : this.connectedAddresses)
                    this.send(pulseToSend, address);
            }
        }
    }

    /**
     * Rechecks connection under the lock, because connectionResolver.send asserts that details
     * exist for the address.
     */
    private void send(Pulse pulse, String remoteAddress) {
        synchronized (this.connectedAddresses) {
            AppLogger.log(TAG, "\n" + "Sending pulse via " + remoteAddress + ": " + "\n" + pulse);
            if (this.isConnected(remoteAddress)) {
                this.connectionResolver.send(pulse, remoteAddress);
            } else {
                AppLogger.log(TAG, pulse.getId() + " cannot be sent because " + remoteAddress + " is not in our set of connected devices.");
            }
        }
    }

    /**
     * Used for lost links and broken pipes. The peer is removed first so the new attempt's
     * resolve() is not rejected as a duplicate of a connection that is already dead.
     */
    private void shutdownAndReconnect(String remoteAddress) {
        this.shutdown(remoteAddress);
        AppLogger.log(TAG, "Re-attempting connection to " + remoteAddress);
        this.submitForRemoteConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(remoteAddress));
    }

    /**
     * Builds the label shown in CONNECT_STATUS broadcasts instead of the raw address:
     * String.hashCode XORed with PLUSLIFE_HASH, in hex, followed by ".life". The same address
     * always yields the same label.
     */
    private static String hashAddress(String remoteAddress) {
        return Integer.toHexString(remoteAddress.hashCode() ^ PLUSLIFE_HASH) + ".life";
    }

    /**
     * Role of a connection as seen from this device; NONE means not yet known.
     */
    private enum ConnType {
        NONE,
        CLIENT,
        SERVER
    }

    /**
     * Both actions lead to a non-transient send, so full pulses go to the destination or are
     * flooded.
     */
    private class RelevantBroadcastsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "NEW_OUTPULSE_CREATED":
                    // The extra must hold a Parcelable Pulse under the key "pulse".
                    Pulse pulse = intent.getParcelableExtra("pulse");
                    NetworkLayer.this.send(pulse, false);
                    break;
                case "NEW_BROADCAST_CREATED":
                    // For broadcasts, the extra is a serialized BroadcastPulseDao that is
                    // converted before sending.
                    BroadcastPulseDao broadcastPulseDao = (BroadcastPulseDao) intent.getSerializableExtra("pulse");
                    NetworkLayer.this.send(BroadcastPulse.fromBroadcastPulseDao(broadcastPulseDao), false);
                    break;
            }
        }
    }

    private class PulseListenerImpl implements PulseListener {
        /**
         * Handles a chat message. The result of persistInpulseOrRelayed, held in noDup, picks the
         * path. A new pulse addressed to this device is announced locally and answered with a
         * delivery report, and a new pulse for someone else is relayed. Otherwise the sender gets
         * a present reply for the id.
         */
        private void pulseReceived(ChatPulse pulse, String remoteAddress) {
            long nowMillis = System.currentTimeMillis();
            switch (pulse.getType()) {
                case MESSAGE:
                    boolean noDup = PulseLab.getInstance().persistInpulseOrRelayed(pulse, remoteAddress, nowMillis);
                    if (noDup) {
                        // Messages addressed to our own Bluetooth MAC end here rather than being
                        // relayed.
                        if (pulse.getDestinationAddress().equals(PersonalAccount.getInstance().getBluetoothMacAddress())) {
                            Intent intent = new Intent("NEW_INPULSE");
                            intent.putExtra("pulse", pulse);
                            intent.putExtra("advertiser", remoteAddress);
                            intent.putExtra("receiptTime", nowMillis);
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                            // Default text for anything that is not MESSAGE_TEXT; only text
                            // payloads are decoded, as a String in the platform charset.
                            String recvdMessage = "[+Image]";
                            if (pulse.getMessageType() == ChatPulse.MESSAGE_TEXT) {
                                recvdMessage = pulse.getSourceAddress() + ": " + new String(pulse.getMessage());
                            }
                            UiUtils.debugMessage(recvdMessage, appContext);
                            AppLogger.log(TAG, "\n\nMessage received: " + recvdMessage + "<" + PulseLab.deviceName(remoteAddress) + ">" + "\n\n");
                            // The delivery report goes through send(Pulse, boolean), so it goes
                            // directly if its destination is connected and otherwise floods every
                            // peer, the sender included.
                            Pulse pulseToSend = PulseFactory.constructDelivered(pulse.getId(), pulse.getDestinationAddress(), nowMillis);
                            send(pulseToSend, false);
                        } else {
                            // Relay rule: a direct hop when the destination is connected,
                            // otherwise a flood to all peers except the one it came from and its
                            // original source, so it does not bounce straight back.
                            synchronized (NetworkLayer.this.connectedAddresses) {
                                if (isConnected(pulse.getDestinationAddress())) {
                                    send(pulse, pulse.getDestinationAddress());
                                } else
                                    for (String address : NetworkLayer.this.connectedAddresses)
                                        if (!address.equals(remoteAddress) && !address.equals(pulse.getSourceAddress()))
                                            NetworkLayer.this.send(pulse, address);
                            }
                        }
                    } else {
                        // The repeat path answers only the sender, with a present reply for the
                        // pulse id.
                        Pulse pulseToSend = PulseFactory.constructPresent(pulse.getId());
                        NetworkLayer.this.send(pulseToSend, remoteAddress);
                    }
                    break;
            }
        }

        /**
         * New broadcasts are stored, shown as a debug message and forwarded to every peer except
         * the sender and the source; when persistInboundBroadcast reports a repeat, nothing is
         * sent.
         */
        private void pulseReceived(BroadcastPulse pulse, String remoteAddress) {
            long nowMillis = System.currentTimeMillis();
            switch (pulse.getType()) {
                case MESSAGE:
                    boolean noDup = PulseLab.getInstance().persistInboundBroadcast(pulse, remoteAddress, nowMillis);
                    if (noDup) {
                        UiUtils.debugMessage("[*broadcast*]", appContext);
                        AppLogger.log(TAG, "\n\nBroadcast received: " + "[*broadcast*]" + "<" + PulseLab.deviceName(remoteAddress) + ">" + "\n\n");
                        synchronized (NetworkLayer.this.connectedAddresses) {
                            for (String address : NetworkLayer.this.connectedAddresses)
                                if (!address.equals(remoteAddress) && !address.equals(pulse.getSourceAddress()))
                                    send(pulse, address);
                        }
                    }
                    break;
            }
        }

        /**
         * Entry point for every incoming pulse. MESSAGE is split by class, DELIVERED records and
         * forwards the report, and PROBE is answered from local storage. ABSENT makes this device
         * send the stored pulse in full, and other types take no action here.
         */
        @Override
        public void pulseReceived(Pulse pulse, String remoteAddress) {
            long nowMillis;
            AppLogger.log(TAG, "\n" + remoteAddress + "~~" + "pulse received:" + "\n" + pulse);
            switch (pulse.getType()) {
                case MESSAGE:
                    if (pulse instanceof ChatPulse) {
                        pulseReceived((ChatPulse) pulse, remoteAddress);
                    } else if (pulse instanceof BroadcastPulse) {
                        pulseReceived((BroadcastPulse) pulse, remoteAddress);
                    } else
                        Utils.throwAppException(new RuntimeException("Unrecognized pulse instance: " + pulse));
                    break;
                case DELIVERED:
                    // Delivery reports exist only for point-to-point pulses, so one for a
                    // broadcast id raises an app exception.
                    if (PulseLab.isBroadcastPulse(pulse.getId()))
                        Utils.throwAppException(new RuntimeException("Broadcast pulses should never return delivery report"));
                    nowMillis = System.currentTimeMillis();
                    // Only a report that markAsDelivered flags as first is shown or forwarded;
                    // later copies stop here, which ends the flood.
                    boolean isDeliveredFirstTime = PulseLab.getInstance().markAsDelivered(pulse, nowMillis, remoteAddress);
                    if (isDeliveredFirstTime) {
                        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(pulse.getDestinationAddress())) {
                            UiUtils.debugMessage("Delivered--> ", appContext);
                        } else {
                            // Reports meant for another device are flooded on, skipping the sender
                            // and the report's source.
                            synchronized (NetworkLayer.this.connectedAddresses) {
                                for (String address : NetworkLayer.this.connectedAddresses)
                                    if (!address.equals(remoteAddress) && !address.equals(pulse.getSourceAddress()))
                                        send(pulse, address);
                            }
                        }
                    }
                    break;
                case PROBE:
                    // A probe carries only a pulse id; the reply tells the prober what this device
                    // holds for it.
                    if (PulseLab.isBroadcastPulse(pulse.getId())) {
                        // Broadcasts are answered present or absent only; they never get a
                        // delivery report.
                        if (PulseLab.getInstance().containsBroadcast(pulse.getId()))
                            NetworkLayer.this.send(PulseFactory.constructPresent(pulse.getId()), remoteAddress);
                        else
                            NetworkLayer.this.send(PulseFactory.constructAbsent(pulse.getId()), remoteAddress);
                    } else {
                        // Four outcomes for chat pulses. A null record gives no reply, and an
                        // unknown pulse gives absent. A known, delivered pulse gives a delivery
                        // report with the stored delivery time, and a known, undelivered one gives
                        // present.
                        BasicDetails thinPulse = PulseLab.getInstance().inquireInpulseOrRelayed(pulse.getId());
                        if (thinPulse != null) {
                            if (thinPulse.isKnownPulse()) {
                                if (thinPulse.isDeliveredPulse()) {
                                    // No delivery report is sent back to the pulse's own source.
                                    if (!remoteAddress.equals(thinPulse.getSourceAddress())) {
                                        Pulse pulseToSend = PulseFactory.constructDelivered(pulse.getId(), thinPulse.getSourceAddress(), thinPulse.getDeliveryTime());
                                        NetworkLayer.this.send(pulseToSend, remoteAddress);
                                    }
                                } else {
                                    Pulse pulseToSend = PulseFactory.constructPresent(pulse.getId());
                                    NetworkLayer.this.send(pulseToSend, remoteAddress);
                                }
                            } else {
                                Pulse pulseToSend = PulseFactory.constructAbsent(pulse.getId());
                                NetworkLayer.this.send(pulseToSend, remoteAddress);
                            }
                        }
                    }
                    break;
                case ABSENT:
                    // The peer lacks the pulse, so the full stored pulse is sent to it; nothing is
                    // sent if retrievePulse finds nothing.
                    Pulse pulseFound = PulseLab.getInstance().retrievePulse(pulse.getId());
                    if (pulseFound != null)
                        NetworkLayer.this.send(pulseFound, remoteAddress);
                    break;
            }
        }

        /**
         * Only pulses this device wrote are recorded as routed, together with the peer they left
         * through and the send time; relayed ones are not recorded.
         */
        private void pulseSent(ChatPulse pulse, String remoteAddress) {
            switch (pulse.getType()) {
                case MESSAGE:
                    if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(pulse.getSourceAddress())) {
                        long nowMillis = System.currentTimeMillis();
                        PulseLab.getInstance().notifyOutpulseRouted(pulse.getId(), remoteAddress, nowMillis);
                    }
                    break;
            }
        }

        /**
         * Same rule for broadcasts: only locally sourced ones are marked routed.
         */
        private void pulseSent(BroadcastPulse pulse, String remoteAddress) {
            switch (pulse.getType()) {
                case MESSAGE:
                    if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(pulse.getSourceAddress()))
                        PulseLab.getInstance().notifyBroadcastRouted(pulse.getId(), System.currentTimeMillis(), remoteAddress);
                    break;
            }
        }

        /**
         * Pulses of other classes are ignored, and the inner switches act only on MESSAGE.
         */
        @Override
        public void pulseSent(Pulse pulse, String remoteAddress) {
            if (pulse instanceof ChatPulse)
                pulseSent((ChatPulse) pulse, remoteAddress);
            else if (pulse instanceof BroadcastPulse)
                pulseSent((BroadcastPulse) pulse, remoteAddress);
        }

        /**
         * Only the exact message "Broken pipe" tears the peer down and reconnects; other errors
         * are only logged and shown. The address argument is passed on to shutdownAndReconnect as
         * given.
         */
        @Override
        public void pulseSendError(Pulse pulse, String remoteAddressHash, String error) {
            if ("Broken pipe".equals(error)) {
                UiUtils.debugMessage("Detected broken pipe to " + PulseLab.deviceName(remoteAddressHash), appContext);
                shutdownAndReconnect(remoteAddressHash);
            } else {
                AppLogger.log(TAG, "Some error asides broken pipe when sending pulse: " + error);
                UiUtils.debugMessage("Some error asides broken pipe when sending pulse: " + error, appContext);
            }
            AppLogger.log(TAG, "Error sending pulse " + pulse.getId() + " through " + remoteAddressHash + "\nerror: " + error);
        }
    }

    /**
     * Turns connection events into CONNECT_STATUS broadcasts that show the hashed label rather
     * than the raw address.
     */
    private class BasicConnectionListenerImpl implements BasicConnectionListener {
        /**
         * Called from accept() while the connection locks are held; it only posts UI messages.
         */
        @Override
        public void onConnected(String remoteAddress, boolean localIsServer) {
            UiUtils.debugMessage("Now connected to " + PulseLab.deviceName(remoteAddress) + " as " + (localIsServer ? "Server" : "Client"), appContext);
            AppLogger.log(TAG, "We're now connected to " + remoteAddress + " as " + (localIsServer ? "Server" : "Client"));

            Intent intent = new Intent("CONNECT_STATUS");
            intent.putExtra("status", "Connected to " + hashAddress(remoteAddress) + "" + " as " + (!localIsServer ? "Client" : "Server"));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        /**
         * Every lost link, expected or not, ends in shutdownAndReconnect; isUnExpected only
         * decides whether the loss is logged and shown.
         */
        @Override
        public void onConnectionLost(String peerAddress, String errorMessage, boolean isUnExpected) {
            Intent intent = new Intent("CONNECT_STATUS");
            intent.putExtra("status", "Re-connecting to " + hashAddress(peerAddress));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

            if (isUnExpected) {
                AppLogger.log(TAG, "We lost connection to " + peerAddress + "; error: " + errorMessage);
                UiUtils.debugMessage("We lost connection to " + PulseLab.deviceName(peerAddress), appContext);
            }

            shutdownAndReconnect(peerAddress);
        }

        @Override
        public void onConnectionClosedSuccess(String peerAddress) {
            AppLogger.log(TAG, "Connection to " + peerAddress + " has been successfully closed");

            Intent intent = new Intent("CONNECT_STATUS");
            intent.putExtra("status", "Closed connection to " + hashAddress(peerAddress));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        /**
         * Same status text as a successful close, so the UI reports the connection closed even
         * when closing failed.
         */
        @Override
        public void onConnectionClosedFailure(String peerAddress, String error) {
            AppLogger.log(TAG, "Some error occurred while closing connection to " + peerAddress + " error: " + error);

            Intent intent = new Intent("CONNECT_STATUS");
            intent.putExtra("status", "Closed connection to " + hashAddress(peerAddress));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * Settles the case where two devices connect to each other in both directions. Each peer has a
     * ConnectionDetails holding up to one client and one server connection and the first role seen
     * on each side. Once both first roles are known, both ends apply the same comparison and agree
     * on which connection survives.
     */
    private class ConnectionResolver implements Handshake {
        private final String TAG = ConnectionResolver.class.getSimpleName();
        /**
         * Entries are created only through retrieveOrCreateConnectionDetails and removed only by
         * shutdown(String).
         */
        private final Map<String, ConnectionDetails> detailsByAddress = Collections.synchronizedMap(new TreeMap<String, ConnectionDetails>());

        private class ConnectionDetails {
            /**
             * Role of the first local connection to reach resolve(); set once and kept until
             * reset().
             */
            private ConnType firstLocalToEnter = ConnType.NONE;
            /**
             * Role the remote reports in its status message; NONE until a status arrives.
             */
            private ConnType firstRemoteToEnter = ConnType.NONE;
            /**
             * Which stored connection was accepted; send() writes through it.
             */
            private ConnType chosenConnection = ConnType.NONE;
            private Connection client;
            private Connection server;

            /**
             * Replacing a connection first closes the old one in that slot, so at most one client
             * and one server are open per peer.
             */
            private void setClient(Connection client) {
                shutdownClientIfExists();
                this.client = client;
            }

            private void setServer(Connection server) {
                shutdownServerIfExists();
                this.server = server;
            }

            private void shutdownClientIfExists() {
                if (this.client != null) {
                    AppLogger.log(ConnectionResolver.this.TAG, "Closing local client connection to " + this.client.getRemoteAddress());
                    this.client.close();
                    this.client = null;
                }
            }

            private void shutdownServerIfExists() {
                if (this.server != null) {
                    AppLogger.log(ConnectionResolver.this.TAG, "Closing local server connection to " + this.server.getRemoteAddress());
                    this.server.close();
                    this.server = null;
                }
            }

            /**
             * Closes both slots and clears all three roles, so the next handshake with this peer
             * starts fresh. Callers must hold the connectedAddresses lock, which the assertion
             * checks after the work is done.
             */
            private void reset() {
                this.shutdownClientIfExists();
                this.shutdownServerIfExists();

                this.chosenConnection = ConnType.NONE;
                this.firstRemoteToEnter = ConnType.NONE;
                this.firstLocalToEnter = ConnType.NONE;

                Utils.assertTrue(Thread.holdsLock(connectedAddresses), "Needs to hold lock on connectedAddresses to set connection");
            }
        }

        /**
         * Called from NetworkLayer.shutdown(String, boolean) under the connectedAddresses lock,
         * only for peers in the set, which are expected to have details.
         */
        private void shutdown(String remoteAddress) {
            AppLogger.log(TAG, "In ConnectionResolver.shutdown(" + remoteAddress + ")");
            ConnectionDetails details = detailsByAddress.get(remoteAddress);
            Utils.assertTrue(details != null, "Asked to shutdown connection to an address that we don't have!");
            AppLogger.log(TAG, "Forgetting " + remoteAddress);
            details.reset();
            detailsByAddress.remove(remoteAddress);
            AppLogger.log(TAG, "Memory of connection to " + remoteAddress + " has been reset.");
        }

        // ties between roles are broken by comparing the local and remote MAC addresses
        private boolean isFitForServerConnection(ConnType remote, ConnType local, String remoteAddress) {
            // Returns true when this device should keep its server connection. With local SERVER
            // first, that holds if the remote came first as CLIENT or our MAC sorts after the
            // remote's by String.compareTo. Otherwise it needs both a remote CLIENT and our MAC
            // sorting after. Example: both first as SERVER, our MAC AA:.. and theirs BB:..:
            // compareTo is negative, so we keep the client connection, while the peer, comparing
            // BB:.. with AA:.., keeps its server one.
            if (local == ConnType.SERVER) {
                if (remote != ConnType.CLIENT && PersonalAccount.getInstance().getBluetoothMacAddress().
                        compareTo(remoteAddress) <= 0)
                    return false;
            } else {
                if (remote != ConnType.CLIENT || PersonalAccount.getInstance().getBluetoothMacAddress().
                        compareTo(remoteAddress) <= 0)
                    return false;
            }
            return true;
        }

        /**
         * remoteEnteredAsClient is the flag the remote sent, true when its first local role was CLIENT.
         * The role is decided only once both our first role and the remote's first role are known.
         * Otherwise the call just records the remote's role and waits.
         */
        @Override
        public void remoteStatusReceived(Connection connection, boolean remoteEnteredAsClient) {
            //if remote is the client, then local must be the server.
            ConnectionDetails details = retrieveOrCreateConnectionDetails(connection.getRemoteAddress());
            // Lock order is details, then connectedAddresses, the same as resolve(), so the two
            // handshake paths for one peer run one at a time.
            synchronized (details) {
                synchronized (connectedAddresses) {
                    AppLogger.log(TAG, "remoteStatusReceived() from " + connection.getRemoteAddress() + "; " + connection.localDeviceIsServer() + "; " + remoteEnteredAsClient);

                    // Overwritten by each status received, whichever connection carried it.
                    details.firstRemoteToEnter = remoteEnteredAsClient ? ConnType.CLIENT : ConnType.SERVER;
                    if (!isConnected(connection.getRemoteAddress())) {
                        // The status can arrive before this connection's own resolve(), which then decides
                        if (connection != details.server && connection != details.client) {
                            // The status came over a connection that resolve() has not stored yet;
                            // that resolve() call will see firstRemoteToEnter and decide.
                            AppLogger.log(TAG, "No enough info to decide role of connection to " + connection.getRemoteAddress());
                        } else {
                            // The client side sends its status from resolve(). The server side
                            // answers after hearing from the client, here or in resolve(), so each
                            // end learns the other's first role.
                            if (connection.localDeviceIsServer())
                                connection.sendStatus((details.firstLocalToEnter == ConnType.CLIENT));

                            // Both first roles are now known, so the role can be decided.
                            decideConnection(details, connection);
                        }
                    } else {
                        // A connection to a peer that is already connected: the slot that was not
                        // chosen is closed, leaving the chosen one open.
                        AppLogger.log(TAG, "We already have a connection to \"" + connection.getRemoteAddress() + "\". Rejecting duplicate...");

                        if (details.chosenConnection == ConnType.CLIENT) {
                            Utils.assertTrue(details.chosenConnection == ConnType.CLIENT, "We expected that the chosen connection of of client type");
                            details.shutdownServerIfExists(); // reject connection
                        } else {
                            Utils.assertTrue(details.chosenConnection == ConnType.SERVER, "We expected that the chosen connection is of server type.");
                            details.shutdownClientIfExists(); // reject connection
                        }

                        Utils.assertTrue(details.chosenConnection != ConnType.NONE, "But networkLayer already has a connection to " + connection.getRemoteAddress() + " " + isConnected(connection.getRemoteAddress()));
                    }
                }
            }
        }

        /**
         * Keeps one connection and closes the other. If the server role wins, the client slot is
         * closed, and the call accepts only when the given connection is the server one; the
         * client case mirrors this. When the given connection is the losing one, only the close
         * happens, and acceptance waits for a later call with the winner.
         */
        private void decideConnection(ConnectionDetails details, Connection connection) { // this method is called synchronized on the details instance
            AppLogger.log(TAG, "Deciding our " + (connection.localDeviceIsServer() ? "server" : "client") + " connection to " + connection.getRemoteAddress());
            AppLogger.log(TAG, "firstRemoteToEnter is " + details.firstRemoteToEnter + " while firstLocalToEnter is " + details.firstLocalToEnter);

            if (isFitForServerConnection(details.firstRemoteToEnter, details.firstLocalToEnter, connection.getRemoteAddress())) {
                AppLogger.log(TAG, "The connection to " + connection.getRemoteAddress() + " is actually fit for a SERVER connection");
                details.shutdownClientIfExists(); // reject client connection

                if (connection.localDeviceIsServer()) { // if this local connection is a server connection
                    // accept() returns false once the layer is shut down, and the connection is
                    // then closed rather than left open.
                    if (accept(connection.getRemoteAddress(), connection.localDeviceIsServer())) {
                        onAccepted(details, connection, ConnType.SERVER);
                    } else
                        connection.close();
                }
            } else {
                AppLogger.log(TAG, "The connection to " + connection.getRemoteAddress() + " is actually fit for a CLIENT connection");
                details.shutdownServerIfExists(); // reject server connection

                if (!connection.localDeviceIsServer()) {
                    if (accept(connection.getRemoteAddress(), connection.localDeviceIsServer())) {
                        onAccepted(details, connection, ConnType.CLIENT);
                    } else
                        connection.close();
                }
            }
        }

        /**
         * Marks the connection accepted and records the winning role that ConnectionResolver.send
         * uses.
         */
        private void onAccepted(ConnectionDetails details, Connection connection, ConnType type) {
            connection.setAccepted();
            details.chosenConnection = type;
            Utils.assertTrue(Thread.holdsLock(connectedAddresses), "Needs to hold lock on connectedAddresses to set connection");
        }

        /**
         * Locking on detailsByAddress makes the get and put one atomic step. Without it, two threads could
         * each create details for the same address and lock different instances.
         */
        private ConnectionDetails retrieveOrCreateConnectionDetails(String remoteAddress) {
            synchronized (detailsByAddress) {
                ConnectionDetails details = detailsByAddress.get(remoteAddress);
                if (details == null) {
                    details = new ConnectionDetails();
                    detailsByAddress.put(remoteAddress, details);
                }
                return details;
            }
        }

        /**
         * Called once a client or server connection to a peer is up. It records the first local
         * role, sends our status when appropriate, stores the connection and decides if the
         * remote's first role is already known. A connection to an already connected peer is
         * closed at once.
         */
        @Override
        public void resolve(Connection connection) {
            ConnectionDetails details = retrieveOrCreateConnectionDetails(connection.getRemoteAddress());
            synchronized (details) {
                synchronized (connectedAddresses) {
                    AppLogger.log(TAG, "Resolving our " + (connection.localDeviceIsServer() ? "server" : "client") + " connection to " + connection.getRemoteAddress());

                    // Only the first connection to arrive sets the local role, and a later one in
                    // the other direction keeps it, so every status this device sends reports the
                    // same first role.
                    details.firstLocalToEnter = (details.firstLocalToEnter == ConnType.NONE) ? (connection.localDeviceIsServer() ? ConnType.SERVER : ConnType.CLIENT) : details.firstLocalToEnter;
                    // A server answers here when the client's status came in before this resolve.
                    if (!connection.localDeviceIsServer() || details.firstRemoteToEnter != ConnType.NONE) {
                        boolean isLocalClient;
                        if (details.firstLocalToEnter == ConnType.CLIENT) isLocalClient = true;
                        else isLocalClient = false;

                        // Example: we first connected as a client, then the peer's client
                        // connection reached our server. When the server connection sends, it too
                        // sends true, because firstLocalToEnter is CLIENT.
                        connection.sendStatus(isLocalClient);
                    }

                    // The connection is stored before deciding, because remoteStatusReceived
                    // decides only for a connection it finds in a slot.
                    if (!isConnected(connection.getRemoteAddress())) {
                        if (connection.localDeviceIsServer()) {
                            details.setServer(connection);
                        } else
                            details.setClient(connection);

                        if (details.firstRemoteToEnter == ConnType.NONE) {
                            AppLogger.log(TAG, "No enough info to decide role of connection to " + connection.getRemoteAddress());
                        } else {
                            decideConnection(details, connection);
                        }
                    } else {
                        AppLogger.log(TAG, "We already have a connection to \"" + connection.getRemoteAddress() + "\". Rejecting duplicate...");
                        connection.close();
                        Utils.assertTrue(details.chosenConnection != ConnType.NONE, "But networkLayer already has a connection to " + connection.getRemoteAddress() + " " + isConnected(connection.getRemoteAddress()));
                    }
                }
            }
        }

        /**
         * The only caller is NetworkLayer.send(Pulse, String), which holds the connectedAddresses
         * lock and has confirmed the peer is connected.
         */
        private void send(Pulse pulse, String remoteAddress) {
            ConnectionDetails details = detailsByAddress.get(remoteAddress);
            Utils.assertTrue(details != null, "This should never happen since this will imply that the NetworkLayer has this address as connected while we no longer have it. The ConnectionDetails can only be removed when shutdown is called, and shutdown can only be called from NetworkLayer since this class is private to it.");
            Utils.assertTrue(details.chosenConnection != ConnType.NONE, "NetworkLayer still has this address connected, so how come the connection reference doesn't exist here??");
            // Any chosen role other than CLIENT writes through the server slot.
            if (details.chosenConnection == ConnType.CLIENT)
                details.client.send(pulse);
            else
                details.server.send(pulse);
        }
    }

    private class ServerConnectionListenerImpl implements ServerManager.ServerConnectionListener {
        /**
         * Counts failed server socket creations. Failures 1 to 14 are only logged, the 15th shows
         * the long message and resets the count, and the 30th shows it again.
         */
        private int numFailedAttempts;

        @Override
        public void onCreateServerSocketError(String errorMessage) {
            if (++this.numFailedAttempts == 15) {
                this.numFailedAttempts = 0;
                UiUtils.showLongMessage("Unable to start bluetooth server", appContext);
            }

            AppLogger.log(TAG, "onCreateServerSocketError: " + errorMessage);
        }

        @Override
        public void onStartedListeningForConnection() {
            AppLogger.log(TAG, "Server now listening for connections...");
        }

        @Override
        public void onListenFailed(String errorMessage) {
            AppLogger.log(TAG, "Error occurred while listening for connections: " + errorMessage);
        }

        @Override
        public void onStoppedListeningForConnection() {
            AppLogger.log(TAG, "Server has stopped listening for connections");
        }
    }

    private class ClientConnectionListenerImpl implements ClientManager.ClientConnectionListener {
        /**
         * Timer.schedule throws IllegalStateException once shutdown() has cancelled the timer; the
         * exception is logged instead of propagating out of the listener.
         */
        private void scheduleTask(TimerTask task, long delay) {
            try {
                clientConnectionTimer.schedule(task, delay);
            } catch (IllegalStateException e) {
                AppLogger.logStackTrace(new RuntimeException("Timer has already been cancelled", e));
            }
        }

        @Override
        public void onCreateSocketError(String remoteAddress, String errorMessage) {
            AppLogger.log(TAG, "Error creating socket connection to " + remoteAddress + "; error: " + errorMessage);
        }

        /**
         * Connection progress is shown with the hashed label, not the raw address.
         */
        @Override
        public void onConnecting(String remoteAddress) {
            Intent intent = new Intent("CONNECT_STATUS");
            intent.putExtra("status", "Connecting to " + hashAddress(remoteAddress));
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        /**
         * Retries after a delay of 1000 ms plus Constants.random.nextInt(2000), for example 1000 +
         * 437 = 1437 ms, so repeated attempts are spread out. No retry is scheduled if the peer is
         * already connected.
         */
        @Override
        public void onConnectFailed(final String remoteAddress, String errorMessage) {
            AppLogger.log(TAG, "Failed to connect to " + remoteAddress + "; error: " + errorMessage);
            int delay = Constants.random.nextInt(2000) + 1000;
            if (!isConnected(remoteAddress))
                scheduleTask(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread; the device is looked up again by address from
                        // the default adapter.
                        submitForRemoteConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(remoteAddress));
                    }
                }, delay);
            else
                AppLogger.log(TAG, "Not submitting since we already have an active connection to " + remoteAddress);
        }
    }
}
