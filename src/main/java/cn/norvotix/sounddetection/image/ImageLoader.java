/*
 * Shows images in ImageViews by URL. displayImage checks a two-level memory cache first, then
 * either downloads inline or starts a DownloadTask, depending on loadMode. Strong references live
 * in an access-ordered recent cache; its evicted entries move into a static map of soft
 * references. Every displayImage call reschedules a ten-second timeout that empties both caches.
 * In CORRECT mode each view gets a DownloadedDrawable naming its task, so stale downloads can be
 * cancelled and only the newest task sets the image.
 */
package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ImageLoader
 * Load, store(cache) and display all activity's images
 *
 * @see LoadMode
 * @see DownloadedDrawable
 */
public final class ImageLoader {
    /**
     * Static, so every ImageLoader instance shares it. It is a concurrent map and is read without
     * holding the recentCache lock.
     */
    private static final ConcurrentHashMap softCache = new ConcurrentHashMap(5);
    private Bitmap placeholder;
    private HashMap recentCache;
    private Handler handler;
    LoadMode loadMode;
    private Runnable timeoutRunnable;

    /**
     * Made on the UI thread, whose looper runs the timeout. The recent cache keeps the ten last
     * used bitmaps and hands older ones to the soft cache; the timeout empties both.
     */
    public ImageLoader() {
        // This 1x1 bitmap is shown for empty URLs and while loading in CORRECT mode. It is also
        // returned for failed downloads.
        placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Passing true as the third argument gives access order, so the eldest entry is the least
        // recently used one. For example, the eleventh distinct put moves the oldest bitmap into
        // softCache and leaves ten entries.
        recentCache = new LinkedHashMap(10, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                if (size() > 10) {
                    softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
                    return true;
                }
                return false;
            }
        };
        handler = new Handler();
        loadMode = LoadMode.CORRECT;
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // recentCache is a plain LinkedHashMap, so every access, including this clear,
                // locks on it.
                synchronized (recentCache) {
                    recentCache.clear();
                }
                softCache.clear();
            }
        };
    }

    /**
     * Returns null unless the view's drawable is a DownloadedDrawable. In this class only CORRECT
     * mode sets one.
     */
    static DownloadTask getTaskFromView(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * cancel a running download for another url;
     * returns true when the image still has to be loaded
     */
    private static boolean cancelPotentialDownload(String url, ImageView target) {
        // Example: if the view's task is loading "a" and url is "a", the method returns false and
        // no second download starts. For "b", it cancels the old task and returns true. A task
        // whose url is still null is also cancelled.
        boolean flag = true;
        DownloadTask downloadTask = getTaskFromView(target);
        if (downloadTask != null) {
            String taskUrl = downloadTask.url;
            if (taskUrl != null && taskUrl.equals(url)) {
                flag = false;
            } else {
                downloadTask.cancel(true);
            }
        }
        return flag;
    }

    /**
     * cache bitmap
     */
    void cacheBitmap(String url, Bitmap bitmap) {
        // Null bitmaps are not cached. The placeholder that downloadBitmap returns on failure is
        // cached under its URL like any other bitmap.
        if (bitmap != null) {
            synchronized (recentCache) {
                recentCache.put(url, bitmap);
            }
        }
    }

    private Bitmap getCachedBitmap(String url) {
        Bitmap localBitmap;
        synchronized (recentCache) {
            localBitmap = (Bitmap) recentCache.get(url);
            if (localBitmap != null) {
                // Re-inserting the hit places it at the newest end, so it is evicted last.
                recentCache.remove(url);
                recentCache.put(url, localBitmap);
                return localBitmap;
            }
        }
        // Hits in the soft cache are returned as they are and are not moved back into recentCache.
        SoftReference reference = (SoftReference) softCache.get(url);
        if (reference != null) {
            localBitmap = (Bitmap) reference.get();
            if (localBitmap != null) {
                return localBitmap;
            }
            // The referent was cleared, so the dead entry is dropped.
            softCache.remove(url);
        }
        return null;
    }

    /**
     * download image from the internet
     */
    final Bitmap downloadBitmap(String url) {
        Bitmap bitmap;
        HttpClient client;
        // NO_ASYNC_TASK uses DefaultHttpClient; the other modes create a new AndroidHttpClient for
        // each call, which the finally block closes.
        if (loadMode == LoadMode.NO_ASYNC_TASK)
            client = new DefaultHttpClient();
        else
            client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 yields the placeholder instead of null.
            if (statusCode != HttpStatus.SC_OK) {
                return placeholder;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    bitmap = BitmapFactory.decodeStream(new WrappedInputStream(inputStream));
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
                return bitmap;
            } else {
                return placeholder;
            }
        } catch (IOException e) {
            getRequest.abort();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            getRequest.abort();
        } catch (Exception e) {
            e.printStackTrace();
            getRequest.abort();
        } finally {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
        }
        return placeholder;
    }

    public final void displayImage(String url, ImageView imageView) {
        // Removing the callback before posting keeps one pending timeout. The caches are therefore
        // cleared ten seconds after the last call.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000L);

        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            try {
                // An empty URL shows the placeholder and returns without cancelling a task already
                // attached to the view.
                if (url == null || url.length() == 0) {
                    imageView.setImageBitmap(placeholder);
                    return;
                }
                if (cancelPotentialDownload(url, imageView)) {
                    switch (loadMode) {
                        case NO_ASYNC_TASK:
                            // This download runs on the calling thread and blocks it until it
                            // finishes.
                            Bitmap downloaded = downloadBitmap(url);
                            cacheBitmap(url, downloaded);
                            imageView.setImageBitmap(downloaded);
                            break;
                        case NO_DOWNLOADED_DRAWABLE:
                            DownloadTask downloadTask = new DownloadTask(this, imageView);
                            // No DownloadedDrawable is set in this mode, so the view keeps its
                            // previous image and later calls cannot find or cancel this task.
                            downloadTask.execute(new String[]{url});
                            break;
                        case CORRECT:
                            DownloadTask task = new DownloadTask(this, imageView);
                            // The drawable is set before execute, so the finished task can
                            // recognise itself through getTaskFromView.
                            imageView.setImageDrawable(new DownloadedDrawable(task, placeholder));
                            task.execute(new String[]{url});
                            break;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            // Even on a cache hit, a pending task for another URL is cancelled, so it cannot later
            // overwrite this image.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }
}
