/*
 * Takes the network provider's last known location and reverse geocodes it with a Chinese locale.
 * The first address's admin area and locality are saved as "region" and "city" in "HappyPai". No
 * location or no address leaves the preferences as they were. Any exception, from permissions or
 * the geocoder, is logged and dropped.
 */
package com.velradex.android.happypai.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * 基站定位：网络位置经 Geocoder 得到省份和城市，存入 "HappyPai" 的 region 和 city。
 */
public class CellLaction {
	private Context context;

	public CellLaction(Context context) {
		this.context = context;
	}

	public void excute() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only a cached fix is used and none is requested, so this is null when nothing is
			// cached.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				return;
			}
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				SharedPreferences.Editor ed = context.getSharedPreferences("HappyPai", Context.MODE_PRIVATE).edit();
				ed.putString("region", list.get(0).getAdminArea());
				ed.putString("city", list.get(0).getLocality());
				ed.commit();
			}
		} catch (Exception e) {
			Log.d("CellLaction", "定位失败", e);
		}
	}
}
