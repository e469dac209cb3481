package com.obvanex.guardian;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the software update and the promo banner, from the vendor's servers */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final byte[] APK = "PK guardian 2.0".getBytes();
	private VendorServer vendor;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		vendor = new VendorServer();
	}

	@After
	public void tearDown() {
		vendor.stop();
	}

	@Test
	public void forcedReleaseDownloadsAndAsksToInstall() throws Exception {
		vendor.setRelease("2.0", "修复问题", true, APK);
		Main main = AppHost.launch();
		AppHost.await("ForceUpdateActivity", () -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		ForceUpdateActivity force = AppHost.next(main, ForceUpdateActivity.class);
		assertEquals("修复问题", ((TextView) force.findViewById(R.id.force_update_tv_explain)).getText().toString());
		force.findViewById(R.id.force_update_btn_sure).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.await("the install intent", () -> shadowOf(force).peekNextStartedActivity() != null, 5000);
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(force).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		force.findViewById(R.id.force_update_btn_close).performClick();
		AppHost.settleQuietly();
		assertTrue(force.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void downloadWithoutContentLength() throws Exception {
		vendor.setRelease("2.0", "修复问题", true, APK);
		vendor.apkChunked = true;
		Main main = AppHost.launch();
		AppHost.await("ForceUpdateActivity", () -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		ForceUpdateActivity force = AppHost.next(main, ForceUpdateActivity.class);
		force.findViewById(R.id.force_update_btn_sure).performClick();
		AppHost.await("the install intent", () -> shadowOf(force).peekNextStartedActivity() != null, 5000);
		assertArrayEquals(APK, Files.readAllBytes(new File(shadowOf(force).getNextStartedActivity().getData().getPath()).toPath()));
	}

	@Test
	public void optionalReleaseOffersUpgradeDialog() throws Exception {
		vendor.setRelease("2.0", "新功能", false, APK);
		AppHost.launch();
		AppHost.await("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Software upgrade", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void noReleaseLeavesMain() throws Exception {
		vendor.setRelease(null, null, false, null);
		Main main = AppHost.launch();
		AppHost.await("the answer that there is none", () -> !ShadowLog.getLogsForTag("MainActivity").isEmpty(), 5000);
		assertEquals("find static_SoftUpdata_NoFound case 37.", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promoPictureShownInBanner() throws Exception {
		vendor.setPromo(AppHost.jpeg(200, 50));
		Main main = AppHost.launch();
		ImageView banner = main.findViewById(R.id.iv_pic_link);
		AppHost.await("the promo picture", () -> banner.getDrawable() != null, 5000);
		assertEquals(200, banner.getDrawable().getIntrinsicWidth());
	}
}
