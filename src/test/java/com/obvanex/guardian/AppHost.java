package com.obvanex.guardian;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obvanex.guardian.db.TRUser;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.service.CoreService;
import com.obvanex.guardian.sms.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.Handset;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part that Robolectric skips: starts the app from MainActivity as Android would. */
public final class AppHost {
	public static final String DEVICE = "13800000000";
	public static final String PHONE1 = "13900000001";
	public static final String PHONE2 = "13900000002";

	private AppHost() {
	}

	/** the handset, and the app's process-wide state as a fresh start finds it */
	public static void boot() throws Exception {
		// Static fields outlive each test in the same process, so the wait flag is cleared before
		// anything starts.
		Main.bThreadwait = false;
		Thread.sleep(1100); // a wait loop of the test before (Main.RunThread) sees it and ends
		Handset.install();
		// Empties the SmsManager instance's listener lists and maps so nothing registered in an
		// earlier test still receives messages. A renamed field makes getDeclaredField throw
		// NoSuchFieldException.
		for (String name : new String[] { "receiverSmsListeners", "smsDBListeners", "addSmsMap", "deleteSmsMap" }) {
			Field field = SmsManager.class.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(SmsManager.getInstance());
			// Anything that is not a List is cast to Map. Any other type fails with
			// ClassCastException.
			if (value instanceof List) {
				((List<?>) value).clear();
			} else {
				((Map<?, ?>) value).clear();
			}
		}
	}

	/** the launcher starts MainActivity; the service it starts is created; after 3 s the splash opens Main */
	public static Main launch(Intent launcherIntent) {
		Activity splash = Robolectric.buildActivity(MainActivity.class, launcherIntent).setup().get();
		Intent service = shadowOf(splash).getNextStartedService();
		// Fails if the splash starts no service, or starts some other service first.
		if (service == null || !service.getComponent().getClassName().equals(CoreService.class.getName())) {
			throw new AssertionError("expected CoreService to be started, got " + service);
		}
		// Robolectric only records startService. The service is built here and its onStartCommand
		// is run with startId 1.
		Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
		// Moves the main looper's clock on 3 s, so the splash's delayed start of Main runs without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash, Main.class);
	}

	public static Main launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** menu "action_exit", confirmed: Main ends and the app is inactive */
	public static void exit(Main main) {
		shadowOf(main).clickMenuItem(R.id.action_exit);
		// Takes the latest dialog, so the exit confirmation must be the last one shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleQuietly();
	}

	/** a device saved and chosen before, as the set-up screens leave it */
	public static void configureDevice(String helpInformation, String help1, String help2) {
		storeUser(DEVICE, "家", PHONE1, "", 1, helpInformation, help1, help2);
		// Uses the same keys in "bravesoft" as the set-up screens. commit() writes synchronously,
		// so a launch right after reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("bravesoft", 0).edit().putString("server", DEVICE)
				.putString("client1", PHONE1).putString("client2", "").putString("GuardianName", "家")
				.putString("helpInformation", helpInformation).putString("helpNum1", help1)
				.putString("helpNum2", help2).commit();
	}

	/** a row of T_GuardianUser, as SetUserInfoActivity saves it */
	public static void storeUser(String number, String name, String phone1, String phone2, int isSetting,
			String helpInformation, String help1, String help2) {
		TRUser user = new TRUser();
		user.ServerNum = number;
		user.GuardianName = name;
		user.Phone1 = phone1;
		user.Phone2 = phone2;
		user.isSetting = isSetting;
		// Every row stored here has permissions 1.
		user.permissions = 1;
		user.helpInformation = helpInformation;
		user.helpNum1 = help1;
		user.helpNum2 = help2;
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		db.AddGuardianUser(user);
		db.CloseDB();
	}

	/** lets the app's own threads hand their results to the main thread, and runs them */
	public static void settle(long millis) throws InterruptedException {
		// Idles the main looper about every 20 ms until millis have passed, then once more for
		// work posted during the last sleep. With millis 0 it still idles twice.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** settles until the condition holds, failing after timeoutMs */
	public static void await(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the clock, so a condition that already holds never
			// fails, even with timeoutMs 0.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			settle(50);
		}
	}

	/**
	 * Runs only what is already due on the main looper. It does not wait for the app's other
	 * threads.
	 */
	public static void settleQuietly() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** builds the activity that this one started last, as Android would */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent, so each started activity can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** hands the child's result back to the activity that started it for a result */
	public static void returnResult(Activity parent, Activity child) {
		// The child's own start intent identifies the request, so the parent gets back the request
		// code it used.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** a real JPEG picture of this size */
	public static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// TYPE_INT_RGB, because the ImageIO JPEG writer takes no alpha channel. A new image is all
		// black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
