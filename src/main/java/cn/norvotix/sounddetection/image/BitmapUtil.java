package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reads bitmaps from files and from the network. Each returns null when nothing can be decoded.
 */
public final class BitmapUtil {

    /**
     * Decodes the file at an absolute path.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a file whose path is relative to the storage root, as FileStorage writes them.
     */
    public static Bitmap readBitmap(String path) {
        return loadBitmap(Environment.getExternalStorageDirectory() + path);
    }

    /**
     * Decodes a photo scaled down by a power of two until it is no wider than the screen.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        while (AppConfig.screenWidth > 0 && opts.outWidth / opts.inSampleSize > AppConfig.screenWidth)
            opts.inSampleSize *= 2;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Downloads and decodes an image on the calling thread.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpGet getRequest = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getRequest);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null)
                return null;
            InputStream inputStream = entity.getContent();
            try {
                return BitmapFactory.decodeStream(new WrappedInputStream(inputStream));
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            getRequest.abort();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
