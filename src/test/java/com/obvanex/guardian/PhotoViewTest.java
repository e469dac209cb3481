package com.obvanex.guardian;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.ListView;

import com.obvanex.guardian.db.TRSms;
import com.obvanex.guardian.db.guardianDB;
import com.obvanex.guardian.view.ViewScroll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the photo viewer opened from a picture in the list */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

	@Before
	public void setUp() throws Exception {
		// One picture row, 120 by 80 pixels and of type 2, is stored before Main starts, so the
		// list opens with it.
		AppHost.boot();
		AppHost.configureDevice("", "", "");
		byte[] jpeg = AppHost.jpeg(120, 80);
		TRSms picture = new TRSms();
		picture.setMMSDate(String.valueOf(System.currentTimeMillis()));
		picture.setMMSGuardianBody("图像");
		picture.setMMSGuardianPhone(AppHost.DEVICE);
		picture.setMMSGuardianType(2);
		picture.setMMSState(1);
		picture.setMMSBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		guardianDB db = new guardianDB(RuntimeEnvironment.getApplication());
		db.OpenDB();
		db.AddSmsGuardian(picture);
		db.CloseDB();
	}

	@Test
	public void zoomTurnAndSaveUnderDcim() throws Exception {
		PhotoView photo = open();
		ViewScroll view = photo.findViewById(R.id.iv_photo);
		photo.findViewById(R.id.btn_zoom_in).performClick();
		// Zooming in scales by 1.25: 120 * 1.25 = 150.
		assertEquals(150f, shown(view).width(), 0.01f);
		photo.findViewById(R.id.btn_retate_clockwise).performClick();
		// Turned a quarter, the 80-pixel side lies across: 80 * 1.25 = 100.
		assertEquals(100f, shown(view).width(), 0.01f);
		photo.findViewById(R.id.btn_zoom_out).performClick();
		photo.findViewById(R.id.btn_retate_anticlockwise).performClick();
		// Zooming out and turning back give the stored size again, 120 wide.
		assertEquals(120f, shown(view).width(), 0.01f);

		photo.findViewById(R.id.toolbar_save).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/guardian").listFiles();
		assertEquals(1, saved.length);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
		// The saved file has the picture's own width of 120.
		assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
	}

	@Test
	public void saveWithoutSdCardRefused() throws Exception {
		PhotoView photo = open();
		// Storage is removed only after the viewer opened, so the refusal comes from the save
		// itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photo.findViewById(R.id.toolbar_save).performClick();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveFailureReported() throws Exception {
		PhotoView photo = open();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		new File(dcim, "guardian").createNewFile(); // a file where the folder should be
		photo.findViewById(R.id.toolbar_save).performClick();
		assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast());
	}

	private static PhotoView open() throws Exception {
		Main main = AppHost.launch();
		AppHost.await("the picture in the list", () -> !Main.currentList.isEmpty(), 5000);
		ListView list = main.getListView();
		shadowOf(list).populateItems();
		// Clicking the first and only row opens the viewer for the stored picture.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return AppHost.next(main, PhotoView.class);
	}

	private static RectF shown(ViewScroll view) {
		// The stored picture's size, mapped through the view's matrix, gives its size on screen.
		RectF rect = new RectF(0, 0, 120, 80);
		view.getImageMatrix().mapRect(rect);
		return rect;
	}
}
