package com.kingsoft.kxb.daemonservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for the daemon-service library's base service. Once started it runs c() on the
 * main looper every b() ms, until the service is destroyed.
 */
public abstract class AbstractDaemonService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running)
				return;
			c();
			// c() may have stopped the service
			if (running)
				handler.postDelayed(this, b());
		}
	};

	/** The concrete service class. */
	public abstract Class a();

	/** Interval between runs, in ms. */
	public abstract int b();

	/** The periodic work. */
	public abstract void c();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			handler.postDelayed(tick, b());
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
