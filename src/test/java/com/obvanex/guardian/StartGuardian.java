package com.obvanex.guardian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.Mmsc;
import standin.VendorServer;

/**
 * The start (README): launches Guardian from MainActivity as the launcher would, on the handset and
 * network stand-ins, prints what the main screen shows and saves it as target/guardian-main.png.
 * Not part of the test run: mvn -B test -Dtest=StartGuardian
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGuardian {

	@Test
	public void start() throws Exception {
		AppHost.boot();
		Mmsc mmsc = new Mmsc();
		VendorServer vendor = new VendorServer();
		try {
			vendor.setPromo(AppHost.jpeg(480, 120));
			// With no release offered, no update screen or dialog covers the main screen.
			vendor.setRelease(null, null, false, null);
			// MMS fetches go to the local MMSC as proxy, as in the MMS tests.
			org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("bravesoft", 0).edit()
					.putString("mmsProxy", "127.0.0.1").putInt("mmsPort", mmsc.getPort()).commit();
			Main main = AppHost.launch();
			ImageView banner = main.findViewById(R.id.iv_pic_link);
			AppHost.await("the promo banner", () -> banner.getDrawable() != null, 10000);
			System.out.println("== Guardian main screen ==");
			System.out.println("device: " + ((TextView) main.findViewById(R.id.iv_mobile)).getText());
			print((ViewGroup) main.findViewById(R.id.layout_top));
			System.out.println("promo banner: " + (banner.getDrawable() != null ? "shown" : "none"));
			System.out.println("messages in the list: " + main.getListView().getCount());
			View screen = main.getWindow().getDecorView();
			// The decor view must already be laid out; a zero width or height makes createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// Relative to the working directory; the target folder must already exist or the
			// stream cannot be opened.
			File png = new File("target/guardian-main.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved: " + png.getAbsolutePath());
		} finally {
			// Both servers are stopped even when a step above throws.
			vendor.stop();
			mmsc.stop();
		}
	}

	/**
	 * Walks the layout depth first and prints only image buttons, by content description; other
	 * views are skipped.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				print((ViewGroup) child);
			} else if (child instanceof ImageButton) {
				System.out.println("button: " + child.getContentDescription());
			}
		}
	}
}
