package life.myplus.life.revolution;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import life.myplus.life.R;

/**
 * Collection of utility methods related to UI interactions from the activity.
 */
public class UiUtils {
    /**
     * Bound to the main Looper, whichever thread first initialises this class. Toasts posted from
     * any thread are shown there.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showMessage(final String msg, final Context context) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongMessage(final String msg, final Context context) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows nothing. It only throws a RuntimeException when the context is null.
     */
    public static void debugMessage(String debug, Context context) {
        if(context == null) {
            Utils.throwAppException("Context is null");
        }
    }

    /*
    * This method converts dp unit to equivalent pixels
    *
    */
    public static float fromDipToPixels(int padding, Resources resources) {
        // For example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, padding, resources.getDisplayMetrics());

    }

    /*
    * Opens the photo in a dialog.
    *
    */
    public static void loadPhoto(Context context, byte[] data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_image, null);

        ImageView image = root.findViewById(R.id.imageView2);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        image.setImageBitmap(bitmap);

        // Get the properties of the screen
        WindowManager manager = (android.view.WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);

        builder.setView(root);
        AlertDialog dialog = builder.create();

        // Scale the image to the maximum dimensions of the screen
        int maxWidth = metrics.widthPixels * 5 / 6;
        int maxHeight = metrics.heightPixels * 2 / 3;

        int actualHeight = bitmap.getHeight() * maxWidth / bitmap.getWidth();
        int actualWidth;
        if (actualHeight <= maxHeight) {
            actualWidth = maxWidth;
        } else {
            actualWidth = bitmap.getWidth() * maxHeight / bitmap.getHeight();
            actualHeight = maxHeight;
        }

        // Copy the layout parameters of the dialog window
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        // Set the modified parameters such that the dialog is the computed
        // dimensions
        params.width = actualWidth;
        params.height = actualHeight;
        // The size is applied after show() so the window layout done during show() does not
        // override it.
        dialog.show();

        // Apply the layout parameters on to the dialog window
        dialog.getWindow().setAttributes(params);

    }
}
