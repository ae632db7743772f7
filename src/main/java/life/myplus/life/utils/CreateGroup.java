/*
 * Advertises this device over Wi-Fi Direct as a DNS-SD service of type "GROUPS" under the instance
 * name given to Start, so peers that discover that type can find it. Nothing is advertised until
 * Start runs. Start stores the name, initializes a P2P channel and then registers the local
 * service on that channel.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CreateGroup {
    Context context;
    public static final String SERVICE_TYPE = "GROUPS";
    private WifiP2pManager p2p;
    CreateGroup that = this;
    private WifiP2pManager.Channel channel;
    String instanceName;


    public CreateGroup(Context context) {
        this.context = context;
    }

    /**
     * instanceName is the service instance name. Each call opens a new channel and registers another
     * local service. Registration failures are ignored.
     */
    public void Start(String instanceName){
        this.instanceName = instanceName;
        p2p = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Passing the main looper means the channel's callbacks, including the listeners below,
        // run on the main thread.
        channel = p2p.initialize(context, context.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {

            }
        });

        Map<String, String> record = new HashMap<>();
        // This single TXT record travels with the service and is visible to discovering peers.
        record.put("available", "visible");

        WifiP2pDnsSdServiceInfo serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
                instanceName, SERVICE_TYPE, record);

        // Registration is asynchronous; onSuccess only logs that the service started.
        p2p.addLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d("local service", "started");
            }

            @Override
            public void onFailure(int i) {
            }
        });
    }


}
