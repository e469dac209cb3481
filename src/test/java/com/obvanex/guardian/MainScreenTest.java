package com.obvanex.guardian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obvanex.guardian.utils.SessionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the start, listening in, about, exit and the crash handler */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	@Test
	public void launcherOpensMainWithItsButtons() {
		Main main = AppHost.launch();
		for (int id : new int[] { R.id.btn_setUserinfo, R.id.btn_bufang, R.id.btn_chefang, R.id.btn_open, R.id.btn_close,
				R.id.btn_query, R.id.btn_getNo1, R.id.btn_getNo2, R.id.btn_listen }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// Shown when no device has been set.
		assertEquals("(未设置)", text(main, R.id.iv_mobile));
	}

	@Test
	public void splashLeftBeforeThreeSecondsOpensNothingAndUnbinds() {
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Finished before the 3 s are up. The delayed start of Main must open nothing once the
		// splash is destroyed.
		splash.get().finish();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		// The splash is itself the ServiceConnection and must unbind when destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(splash.get()));
	}

	@Test
	public void listenCallsTheDeviceOrRefusesWithoutNumber() {
		Main main = AppHost.launch();
		main.findViewById(R.id.btn_listen).performClick();
		assertEquals("guardian 号码不能为空", ShadowToast.getTextOfLatestToast());
		// Written after launch, so Main is launched again to read it.
		AppHost.configureDevice("", "", "");
		main = AppHost.launch();
		assertEquals("家", text(main, R.id.iv_mobile));
		main.findViewById(R.id.btn_listen).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://" + AppHost.DEVICE, call.getDataString());
	}

	@Test
	public void aboutShowsVersionAndCallsTheCompany() {
		Main main = AppHost.launch();
		shadowOf(main).clickMenuItem(R.id.action_about);
		aboutActivity about = AppHost.next(main, aboutActivity.class);
		assertEquals("V1.0.1", text(about, R.id.version_code));
		about.findViewById(R.id.iv_company_call).performClick();
		assertEquals("tel://" + about.getString(R.string.company_call), shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitAsksFirstThenEndsMain() {
		Main main = AppHost.launch();
		// Back asks the same question as the exit menu. Answering no keeps Main running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.action_exit);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// After exit the app is inactive. DeviceMessageTest depends on this for its notification
		// tests.
		assertFalse(SessionUtil.getActive());
	}

	@Test
	public void crashLoggedWithStackThenHandedOn() {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before launch, so the app's handler can replace it and must pass crashes on to
		// it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			AppHost.launch();
			IllegalStateException crash = new IllegalStateException("设备崩溃");
			// After launch the default handler is the app's. It must log the crash, then call this
			// test's handler.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get(0));
			String logged = ShadowLog.getLogsForTag("CrashHandler").get(0).msg;
			// The log holds both the message and the stack trace lines.
			assertTrue(logged, logged.contains("设备崩溃") && logged.contains("at com.obvanex.guardian.MainScreenTest"));
		} finally {
			// Restored so later tests in this JVM keep the handler they started with.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("您确定要退出吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		AppHost.settleQuietly();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
