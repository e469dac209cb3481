package com.obvanex.guardian;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.updata.SoftUpdateProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the software update and the promo banner, from the vendor's servers */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Any bytes do; the downloaded file is compared with them byte for byte.
	 */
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
		// A forced release opens ForceUpdateActivity rather than the upgrade dialog.
		vendor.setRelease("2.0", "修复问题", true, APK);
		Main main = AppHost.launch();
		// The activity starts only after the server answers, so it is awaited before it is taken.
		AppHost.await("ForceUpdateActivity", () -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		ForceUpdateActivity force = AppHost.next(main, ForceUpdateActivity.class);
		assertEquals("修复问题", ((TextView) force.findViewById(R.id.force_update_tv_explain)).getText().toString());
		force.findViewById(R.id.force_update_btn_sure).performClick();
		// The dialog shown by the confirm button tracks the download.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.await("the install intent", () -> shadowOf(force).peekNextStartedActivity() != null, 5000);
		// The whole file read gives progress 100.
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(force).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes must equal APK.
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// Closing the forced-update screen finishes Main as well.
		force.findViewById(R.id.force_update_btn_close).performClick();
		AppHost.settleQuietly();
		assertTrue(force.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void forcedDownloadThatFailsSaysSo() throws Exception {
		// No APK is served, so the download fails.
		vendor.setRelease("2.0", "修复问题", true, null);
		Main main = AppHost.launch();
		AppHost.await("ForceUpdateActivity", () -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		ForceUpdateActivity force = AppHost.next(main, ForceUpdateActivity.class);
		force.findViewById(R.id.force_update_btn_sure).performClick();
		AppHost.await("the failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The progress dialog is dismissed once the failure is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelledDownloadLeavesNoPartialFile() throws Exception {
		vendor.setRelease("2.0", "修复问题", false, APK);
		SoftUpdateProvider provider = new SoftUpdateProvider(RuntimeEnvironment.getApplication(), null);
		// Messages sent through this handler pass through sendMessageAtTime; here each one sets
		// the cancel flag and is dropped, as if the user cancelled at the first progress update.
		provider.proHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				provider.breakDownApkFlag = true; // the user cancels the progress dialog
				return true;
			}
		};
		assertEquals(4, provider.downApk(RuntimeEnvironment.getApplication(), "http://service.versions.example/download/guardian.apk", "2.0"));
		// Nothing of the cancelled download may stay in the files folder.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "guardian_2.0.apk").exists());
	}

	@Test
	public void downloadWithoutContentLength() throws Exception {
		vendor.setRelease("2.0", "修复问题", true, APK);
		// The APK is sent without Content-Length, so the download has to read to the end of the
		// stream.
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
		// The log line is the only sign that no release was found, so it is awaited before
		// checking that nothing opened.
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
		banner.performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vendor.example/newshow.aspx?classid=93&id=589", link.getDataString());
		// Opening the promo link stores no message in the history.
		assertEquals(0, historyCount(main));
	}

	@Test
	public void destroyedMainStopsItsBannerAndTakesNoMessages() throws Exception {
		AppHost.configureDevice("", "", "");
		vendor.setPromo(AppHost.jpeg(200, 50));
		Main main = AppHost.launch();
		ImageView banner = main.findViewById(R.id.iv_pic_link);
		AppHost.await("the promo picture", () -> banner.getDrawable() != null, 5000);
		// Runs onDestroy directly, without finish().
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		ContentValues values = new ContentValues();
		values.put("address", AppHost.DEVICE);
		values.put("body", "设备电量低");
		// An SMS from the device arrives after Main is destroyed; it must not reach the list.
		main.getContentResolver().insert(Uri.parse("content://sms"), values);
		Thread.sleep(10500); // the banner turns every 10 s
		// No banner turn is still queued on the destroyed Main.
		assertFalse(main.noticeUiHandler.hasMessages(Main.NOTIFY_LINK_READED));
		AppHost.settle(300);
		// currentList is static and outlives Main, so it is checked here and must stay empty.
		assertEquals(0, Main.currentList.size());
	}

	private static int historyCount(Main main) {
		guardianDB db = new guardianDB(main);
		db.OpenDB();
		int count = db.QuerySmsGuardian("").getCount();
		db.CloseDB();
		return count;
	}
}
