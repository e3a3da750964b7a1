/*
 * Tests the upgrade path of StartingActivity. With SERVER offering version 2.0 and an APK file,
 * start shows an upgrade dialog; accepting downloads the file to external storage as
 * temp_happypai_updata.apk, and its archive info is compared with the installed package. A
 * matching signature hands the file to the installer and finishes; another signature or a failed
 * download goes on to the help guide, and the mismatched file is deleted. Cancelling continues as
 * a normal first start.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.velradex.android.happypai.activity.HelpActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpgradeTest extends AppTestBase {
	private static final String PKG = "com.velradex.android.happypai";
	private final byte[] apk = "new version of the app".getBytes();
	private StartingActivity a;
	private PackageManager pm;

	@Before
	public void offerUpgrade() throws Exception {
		File file = File.createTempFile("happypai", ".apk");
		Files.write(file.toPath(), apk);
		// Each test gets a fresh start with the offer in place; noUpgrade withdraws it so other
		// tests see no dialog.
		SERVER.setUpdate("2.0", file);
		// Marks external storage mounted so the download can be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		pm = a.getPackageManager();
		// Gives the installed package signature 01ab, the value the downloaded archive is compared
		// with.
		shadowOf(pm).getInternalMutablePackageInfo(PKG).signatures = new Signature[] { new Signature("01ab") };
	}

	@After
	public void noUpgrade() {
		SERVER.setUpdate(null, null);
	}

	private Intent upgradeSignedBy(String packageName, String signature) throws Exception {
		File target = new File(Environment.getExternalStorageDirectory(), "temp_happypai_updata.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { new Signature(signature) };
		// Archive info is registered for the download path before the download, so the check after
		// it finds the chosen package and signature.
		shadowOf(pm).setPackageArchiveInfo(target.getAbsolutePath(), archive);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The download completes asynchronously, so this polls up to 100 times every 100 ms, about
		// 10 seconds, until an activity is started, then idles for anything posted.
		for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
		}
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void matchingApkIsDownloadedAndHandedToInstaller() throws Exception {
		Intent install = upgradeSignedBy(PKG, "01ab");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void apkOfOtherSignerOrPackageIsDeleted() throws Exception {
		assertEquals(HelpActivity.class.getName(), upgradeSignedBy(PKG, "02cd").getComponent().getClassName());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "temp_happypai_updata.apk").exists());
	}

	@Test
	public void failedDownloadGoesOn() throws Exception {
		// Offering a file that does not exist makes the download fail.
		SERVER.setUpdate("2.0", new File(a.getCacheDir(), "gone.apk"));
		assertEquals(HelpActivity.class.getName(), upgradeSignedBy(PKG, "01ab").getComponent().getClassName());
	}

	@Test
	public void cancelGoesOnAsNormalStart() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		started(a, HelpActivity.class);
		// Cancelling still leads to the temp account that a first start applies for.
		assertTrue(a.getSharedPreferences("HappyPai", 0).getString("tempuser", "").startsWith("temp"));
	}
}
