package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client. Starting it takes Android's last known
 * position, looks up its address with Geocoder and tells the registered listeners at once; an
 * unknown address, or no position at all, is reported with a null address.
 */
public class LocationClient {
	private final Context context;
	final Geocoder geocoder; // one per client
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null)
			this.option = option;
	}

	/** Registers a listener. */
	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/** Starts: reports the last known position to the listeners; with none, 0, 0 and a null address. */
	public void start() {
		Location loc = lastKnown();
		BDLocation result = loc == null ? new BDLocation(null, 0D, 0D)
				: new BDLocation(option.needAddress ? addressOf(loc) : null, loc.getLatitude(), loc.getLongitude());
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(result);
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String p : providers) {
			try {
				Location loc = lm.getLastKnownLocation(p);
				if (loc != null)
					return loc;
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider missing on this device
			}
		}
		return null;
	}

	// first address Geocoder finds, null when none
	private String addressOf(Location loc) {
		if (!Geocoder.isPresent())
			return null;
		try {
			List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (list == null || list.isEmpty())
				return null;
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
				append(sb, a.getAddressLine(i));
			if (sb.length() == 0) {
				append(sb, a.getAdminArea());
				append(sb, a.getLocality());
				append(sb, a.getSubLocality());
				append(sb, a.getThoroughfare());
				append(sb, a.getSubThoroughfare());
			}
			return sb.length() == 0 ? null : sb.toString();
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static void append(StringBuilder sb, String part) {
		if (part == null || part.length() == 0)
			return;
		if (sb.length() > 0)
			sb.append(' ');
		sb.append(part);
	}
}
