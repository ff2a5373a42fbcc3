/*
 * Placeholder drawable that weakly records the DownloadTask started for its ImageView. getTask
 * returns null once that task has been collected.
 */
package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * @see ImageLoader
 */
final class DownloadedDrawable extends BitmapDrawable {
    private final WeakReference taskRef;

    public DownloadedDrawable(DownloadTask task, Bitmap bitmap) {
        super(bitmap);
        taskRef = new WeakReference(task);
    }

    public final DownloadTask getTask() {
        return (DownloadTask) taskRef.get();
    }
}
