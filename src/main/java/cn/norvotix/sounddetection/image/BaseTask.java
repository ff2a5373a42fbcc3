package cn.norvotix.sounddetection.image;

import android.os.AsyncTask;

/**
 * The AsyncTask that every task of the app extends: untyped parameters, progress and result.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
}
