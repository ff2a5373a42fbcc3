package android.support.v4.b;

import android.util.LruCache;

/**
 * Stand-in for the support library's LRU cache (short names): a(key) gets, a(key, value) puts,
 * b(value) is an entry's size. Hands on to android.util.LruCache.
 */
public class f {
	private final LruCache<Object, Object> cache;

	public f(int maxSize) {
		cache = new LruCache<Object, Object>(maxSize) {
			@Override
			protected int sizeOf(Object key, Object value) {
				return b(value);
			}
		};
	}

	/** The cached value, or null. */
	public final Object a(Object key) {
		return cache.get(key);
	}

	/** Caches the value; returns the one it replaced, or null. */
	public final Object a(Object key, Object value) {
		return cache.put(key, value);
	}

	/** Size of an entry; 1 unless overridden. */
	protected int b(Object value) {
		return 1;
	}
}
