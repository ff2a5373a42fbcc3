/*
 * Downloads one image URL for an ImageView through its ImageLoader, then caches the bitmap and
 * shows it. In CORRECT mode the image is shown only if the view's drawable still names this task.
 */
package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * A download task for a activity's image
 * By using async task
 *
 * @see ImageLoader
 */
final class DownloadTask extends BaseTask {
    final ImageLoader loader;
    /**
     * The view is held weakly, so a pending task does not keep the view reachable; get() may
     * return null by the time the result arrives.
     */
    private final WeakReference imageViewRef;
    String url;

    public DownloadTask(ImageLoader imageLoader, ImageView imageView) {
        super();
        loader = imageLoader;
        imageViewRef = new WeakReference(imageView);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first parameter is the URL. It is stored so that cancelPotentialDownload can compare
        // it with a new request for the same view.
        url = ((String[]) params)[0];
        return loader.downloadBitmap(url);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // A cancelled result becomes null, which cacheBitmap ignores and setImageBitmap shows as
        // an empty image.
        if (isCancelled())
            bitmap = null;
        loader.cacheBitmap(url, bitmap);
        if (imageViewRef != null) {
            ImageView imageView = (ImageView) imageViewRef.get();
            // In CORRECT mode a reused view that has since started a newer task keeps its image.
            // The other modes apply whatever result arrives.
            if (imageView != null
                    && (this == ImageLoader.getTaskFromView(imageView)
                    || loader.loadMode != LoadMode.CORRECT)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
