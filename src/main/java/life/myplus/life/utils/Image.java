package life.myplus.life.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture from a content Uri, scaled down to about the size it is shown at, scales a bitmap
 * to fit a size, and turns a bitmap into JPEG bytes.
 */
public class Image {
    private static final String TAG = Image.class.getSimpleName();

    private final Context context;
    private final Uri uri;

    public Image(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Decodes the picture with the largest power-of-two sample size that keeps both sides at least
     * reqWidth by reqHeight. Returns null when the Uri cannot be read.
     */
    public Bitmap decodeSampledBitmapFromUrl(int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int inSampleSize = 1;
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /** The bitmap scaled down, keeping its shape, so that neither side exceeds maxSide; never enlarged. */
    public static Bitmap fitWithin(Bitmap bitmap, int maxSide) {
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
