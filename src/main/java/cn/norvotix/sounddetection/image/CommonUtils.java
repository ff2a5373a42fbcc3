/*
 * Static helpers: random numbers from one shared Random, an installed-app check through the
 * package manager, and PNG encoding of a bitmap into a byte array.
 */
package cn.norvotix.sounddetection.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public final class CommonUtils {
    private static final Random random = new Random();

    /**
     * A random number from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        // Throws IllegalArgumentException when bound is 0 or negative.
        return random.nextInt(bound);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Finding the package means installed; only NameNotFoundException means absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * PNG bytes of the bitmap, as the share message carries them.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
