package cn.norvotix.sounddetection.image;

/**
 * Load mode of downloaded images
 * 
 * @see ImageLoader
 */
public enum LoadMode {
	/**
	 * Activity has not async task for image load
	 */
	NO_ASYNC_TASK, 
	
	/**
	 * Activity has async task for image load without DownloadedDrawable wrapper
	 */
	NO_DOWNLOADED_DRAWABLE, 
	
	/**
	 * Activity has async task for image load with DownloadedDrawable
	 * wrapper.
	 */
	CORRECT;
}
