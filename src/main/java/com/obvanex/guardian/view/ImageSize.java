package com.obvanex.guardian.view;

/** 图片显示尺寸 */
public class ImageSize {
	/**
	 * Both fields are public and set directly, with no checks.
	 */
	public int width;
	public int height;
}
