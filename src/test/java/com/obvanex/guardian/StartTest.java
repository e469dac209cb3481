package com.obvanex.guardian;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	@Test
	public void launcherOpensMainWithItsButtons() {
		Main main = AppHost.launch();
		assertNotNull(main.findViewById(R.id.btn_bufang));
		assertEquals("(未设置)", ((TextView) main.findViewById(R.id.iv_mobile)).getText().toString());
	}
}
