package com.obvanex.guardian.data;

import android.graphics.Bitmap;

/**
 * Plain holder. The bitmap and both address strings stay null until assigned.
 */
public class obvanexLink {
	public String Link_addr;
	public String bm_addr;
	public Bitmap bm_Link;
}
