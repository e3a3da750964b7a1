/*
 * Tests that CellLaction.excute turns the last network-provider location into a region and city
 * stored in the "HappyPai" preferences, with a Geocoder shadow that answers every lookup with one
 * Guangdong address. When no provider has a location the stored region is left as it was.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.*;

import com.velradex.android.happypai.net.CellLaction;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

/**
 * Registers Geo in place of Robolectric's own Geocoder shadow for this class.
 */
@Config(shadows = CellLactionTest.Geo.class)
public class CellLactionTest extends AppTestBase {
	/** A geocoder that knows one place (Robolectric's answers per instance only). */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			return List.of(a);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("HappyPai", 0);

	@Test
	public void networkLocationGivesRegionAndCity() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location("network"));
		new CellLaction(app).excute();
		assertEquals("广东省", pref.getString("region", ""));
		assertEquals("广州市", pref.getString("city", ""));
	}

	@Test
	public void noLocationLeavesThem() {
		// A seeded region shows that a run without any known location does not overwrite it.
		pref.edit().putString("region", "浙江省").commit();
		new CellLaction(app).excute();
		assertEquals("浙江省", pref.getString("region", ""));
	}
}
