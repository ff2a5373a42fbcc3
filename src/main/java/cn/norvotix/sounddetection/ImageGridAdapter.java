/*
 * A grid adapter for image paths that keeps thumbnails in a byte-bounded LRU cache. getView binds
 * only cached bitmaps and tags each ImageView with its path. Missing thumbnails are loaded by
 * ThumbnailLoadTasks for the visible range when scrolling goes idle, and on the first onScroll
 * while the intro shows. Each task later finds its cell through the tag. When scrolling resumes,
 * all pending tasks are cancelled.
 */
package cn.norvotix.sounddetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import cn.norvotix.sounddetection.image.AppConfig;

final class ImageGridAdapter extends ArrayAdapter implements AbsListView.OnScrollListener {
	private LruCache<String, Bitmap> cache;
	GridView gridView;
	final BaseActivity activity;
	private int firstVisible;
	/**
	 * Holds ThumbnailLoadTasks that have started; each task removes itself in its onPostExecute.
	 */
	Set pendingTasks;
	private int visibleCount;

	public ImageGridAdapter(BaseActivity activity1, Context context, ArrayList arraylist, GridView gridview) {
		super(context, 0, arraylist);
		activity = activity1;
		gridView = gridview;
		pendingTasks = new HashSet();
		// An eighth of the maximum heap in bytes, the same unit BitmapLruCache.sizeOf uses; a 256
		// MB heap gives 32 MB.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
		cache = new BitmapLruCache(this, cacheSize);
		gridView.setOnScrollListener(this);
		// Lets the first onScroll with visible items trigger a load and hide the intro.
		activity.introVisible = true;
	}

	private Bitmap getCachedBitmap(String key) {
		return cache.get(key);
	}

	private void loadVisibleImages(int firstVisibleIndex, int visibleCount) {
		int index;
		String imagePath;
		Bitmap cachedBitmap;
		ImageView imageView;
		try {
			// Indexes AppConfig.imageList rather than the adapter's items. An index out of range
			// throws, and the catch skips the rest of the range.
			for (index = firstVisibleIndex; index < firstVisibleIndex +
					visibleCount; index++) {
				imagePath = (String) AppConfig.imageList.get(index);
				cachedBitmap = getCachedBitmap(imagePath);
				if (cachedBitmap == null) {
					// Tasks are not checked by path, so repeated idle states can start another
					// task for a path that is already loading.
					ThumbnailLoadTask task = new ThumbnailLoadTask(this);
					pendingTasks.add(task);
					task.execute(new String[]{imagePath});
				} else {
					// Finds the cell only while it is still bound to this path.
					imageView = (ImageView) gridView.findViewWithTag(imagePath);
					if (imageView != null && cachedBitmap != null)
						imageView.setImageBitmap(cachedBitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * The first bitmap stored for a key is kept, and later ones are ignored.
	 */
	public final void cacheBitmap(String key, Bitmap bitmap) {
		if (getCachedBitmap(key) == null)
			cache.put(key, bitmap);
		return;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		String s = (String) getItem(i);
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.image_item_lite, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.ItemImage);
		// The tag lets loaders and loadVisibleImages find this cell by path after it has been
		// recycled.
		imageview.setTag(s);
		Bitmap bitmap = getCachedBitmap(s);
		if (bitmap != null)
			imageview.setImageBitmap(bitmap);
		else {
			// a reused cell drops the picture of the item it showed before
			imageview.setImageBitmap(null);
			imageview.setBackgroundResource(android.R.color.background_light);
		}
		return view;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		// Loads and hides the intro only while introVisible is set and at least one item is
		// visible.
		if (activity.introVisible && visibleItemCount > 0) {
			loadVisibleImages(firstVisibleItem, visibleItemCount);
			IActivity.hideIntro(activity);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Uses the range recorded by the most recent onScroll.
			loadVisibleImages(firstVisible, visibleCount);
			break;
		default:
			if (pendingTasks != null) {
				Iterator itor = pendingTasks.iterator();
				while (itor.hasNext()) {
					ThumbnailLoadTask task = (ThumbnailLoadTask) itor.next();
					// cancel(false) does not interrupt a decode that is already running.
					task.cancel(false);
				}
			}
			break;
		}
	}
}
