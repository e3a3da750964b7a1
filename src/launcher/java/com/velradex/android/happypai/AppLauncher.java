/*
 * Drives the whole app under Robolectric against a local StandInServer, playing both the Android
 * system and the user. run starts the server and StartingActivity, then loops. After each settle
 * it does one of these: starts the next explicitly addressed activity, logs an implicit intent,
 * prints a newly shown dialog, clicks the next -Dclick text, waits behind a showing
 * ProgressDialog, or stops. The show overloads, print and collect report what is on screen. Only
 * the activity variant also writes a numbered PNG, using the screens counter shared by all
 * captures.
 */
package com.velradex.android.happypai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.velradex.android.happypai.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/**
 * The start, not a test: runs the stand-in server and the app from its launcher activity in
 * Robolectric, starts each activity the app asks for as Android would (and MainActivity's current
 * tab, as TabHost would), prints each screen's texts and writes a PNG of it under target/screens/.
 * When the app waits for the user, it clicks the view whose text is the next of -Dclick (default 开始).
 * -Doffer.version=2.0 -Doffer.apk=FILE makes the server offer an upgrade.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * Incremented before formatting, so the first capture is named 01-….
	 */
	private int screens;

	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer();
		// offer.apk has to be given whenever offer.version is, since it is passed straight to new
		// File.
		if (System.getProperty("offer.version") != null) {
			server.setUpdate(System.getProperty("offer.version"), new File(System.getProperty("offer.apk")));
		}
		System.out.println("server: " + server.start());
		// Gives ANDROID_ID a fixed value before any activity starts, so every run reads the same
		// device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Reports external storage as mounted, so app code that checks the storage state goes on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity current = Robolectric.buildActivity(StartingActivity.class).setup().get();
		show(current);
		// The list is split on commas and consumed in order: -Dclick=开始,确定 gives two clicks, and
		// no property gives one click on 开始.
		String[] clicks = System.getProperty("click", "开始").split(",");
		int clicked = 0;
		// The last dialog already printed. It stops the same dialog being printed on every step
		// and is searched first for clicks.
		Dialog shownDialog = null;
		// Thirty steps at most, so a screen that keeps changing cannot loop forever.
		for (int step = 0; step < 30; step++) {
			settle();
			// getNextStartedActivity consumes the intent, so each started activity is handled
			// once. A new activity also wins over dialogs and clicks.
			Intent next = shadowOf(current).getNextStartedActivity();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (next != null && next.getComponent() != null) {
				current = start(next);
				showWithTab(current);
			} else if (next != null) {
				System.out.println("== handed to Android: " + next);
			} else if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
				shownDialog = show(dialog);
			} else if (clicked < clicks.length && (shownDialog != null && shownDialog.isShowing() && click(shownDialog.getWindow().getDecorView(), clicks[clicked])
					|| click(current.getWindow().getDecorView(), clicks[clicked]))) {
				System.out.println("== clicked " + clicks[clicked++]);
				// After the click, a new dialog is printed. If the click started no activity, the
				// screen is reprinted because it may have changed in place. peek leaves any
				// started intent for the next step.
				settle();
				dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
					shownDialog = show(dialog);
				} else if (shadowOf(current).peekNextStartedActivity() == null) {
					showWithTab(current);
				}
			} else if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				// the app works behind its progress dialog: wait for it
			} else {
				// Nothing new happened, so the run ends: no activity, no new dialog, no matching
				// click and no progress dialog.
				break;
			}
		}
		server.stop();
	}

	/**
	 * Loads the component class by name and runs Robolectric's setup lifecycle on it. asSubclass
	 * throws if the class is not an Activity.
	 */
	private static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * MainActivity's tab contents are given as intents that are not started here. The current
	 * tab's intent is built and shown as its own screen right after MainActivity.
	 */
	private void showWithTab(Activity activity) throws Exception {
		show(activity);
		if (activity instanceof MainActivity) {
			TabHost tabs = activity.findViewById(R.id.tabhost);
			show(start(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()));
		}
	}

	/**
	 * Idles the main looper 20 times, 50 ms apart, about a second in all. Results that background
	 * threads post back to the main thread get to run before the screen is read.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Depth-first. The first shown TextView, Buttons included, whose whole text equals text is
	 * clicked, and the search stops there.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the dialog so the caller can record it as the one already printed.
	 */
	private static Dialog show(Dialog dialog) {
		System.out.println("== dialog");
		print(dialog.getWindow().getDecorView());
		return dialog;
	}

	private static void print(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println(String.join(" | ", texts));
	}

	/**
	 * A view that is not VISIBLE is skipped with its whole subtree. Empty texts are dropped, and
	 * the rest are kept in tree order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The decor view is measured and laid out at exactly 480×800 before drawing. The bitmap is
	 * filled white first, so undrawn areas are not transparent. The third capture of MainActivity,
	 * for example, is saved as 03-MainActivity.png.
	 */
	private void show(Activity activity) throws Exception {
		settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   " + file);
	}
}
