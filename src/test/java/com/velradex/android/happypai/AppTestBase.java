package com.velradex.android.happypai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

/** Runs each test against the one stand-in server; AsyncTasks run in line, the device has an id, the main looper runs on idle(). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StandInServer SERVER = start();

	private static StandInServer start() {
		try {
			StandInServer server = new StandInServer();
			server.start();
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void setUpDevice() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that from asked for next, started as Android would. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
