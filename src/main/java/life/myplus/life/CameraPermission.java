/*
 * Reports which of four runtime permissions (camera, external storage writing, fine location,
 * coarse location) this app still lacks, and checks whether a given set of permissions is fully
 * granted. Both static methods only query ContextCompat or ActivityCompat and never show a request
 * dialog themselves.
 */
package life.myplus.life;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CameraPermission {

    /**
     * Each of the four permissions is checked on its own, and only the ones not granted are added,
     * in a fixed order. An empty list therefore means all four are granted, and the list can be
     * handed straight to a permission request.
     */
    public static List<String> checkAndRequestPermissions(Context context) {
        int camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int wtite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationfine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int locationcoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (wtite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (locationfine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationcoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return listPermissionsNeeded;
    }

    /**
     * Returns false at the first permission that is not granted. A null context or null array
     * skips the loop and yields true, as does an empty varargs call.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
