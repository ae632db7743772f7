/*
 * Reports whether the device's active network is connected or still connecting, using
 * ConnectivityManager; returns false when there is no active network at all.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

    private Context mContext;

    public boolean isNetworkAvailable(Context context) {
        this.mContext = context;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
