package com.obvanex.guardian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 看图控件: 显示图片, 放大缩小, 左右旋转 */
public class ViewScroll extends ImageView {
	private static final float ZOOM_STEP = 1.25f;
	private Bitmap mBitmap;
	private float mScale = 1f;
	private int mDegrees = 0;

	public ViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void start(Activity activity, Bitmap bitmap) {
		mBitmap = bitmap;
		mScale = 1f;
		mDegrees = 0;
		setImageBitmap(bitmap);
		updateMatrix();
	}

	public void zoomImg(boolean in) {
		mScale = in ? mScale * ZOOM_STEP : mScale / ZOOM_STEP;
		updateMatrix();
	}

	/** 每次旋转90度 */
	public void rotate(boolean anticlockwise) {
		mDegrees = (mDegrees + (anticlockwise ? 270 : 90)) % 360;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/** 以图片中心缩放、旋转, 再移到控件中心 */
	private void updateMatrix() {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		matrix.postScale(mScale, mScale);
		matrix.postRotate(mDegrees);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}
}
