/*
 * Full-screen viewer for a picture held by Main. The intent extra "path" carries a decimal index
 * that is passed to Main.getMsgDataBitmap, and the resulting bitmap is handed to ViewScroll, which
 * the toolbar buttons drive for zooming and rotating. Save writes the bitmap to a time-named .jpg
 * file under DCIM/guardian on the SD card path.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanex.guardian.utils.FileUtils;
import com.obvanex.guardian.utils.ImageUtil;
import com.obvanex.guardian.utils.Utility;
import com.obvanex.guardian.view.ViewScroll;

import java.io.File;

public class PhotoView extends Activity implements View.OnClickListener {
	private final static String TAG = "PhotoView";
	private Bitmap bitmapImage;
	private Bitmap bitmapMaxImage;
	private ViewScroll viewScroll;
	private ImageButton zoomIn;
	private ImageButton zoomOut;
	private ImageButton rotateLeft;
	private ImageButton rotateRight;
	private ImageButton back;
	private ImageButton save;
	
	private String account="";
	
	private String bigPath = "";
	private String netPath = "";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_view_photo);
		
		//初始化界面
		viewScroll = (ViewScroll)findViewById(R.id.iv_photo);
		zoomIn = (ImageButton)findViewById(R.id.btn_zoom_in);
		zoomOut = (ImageButton)findViewById(R.id.btn_zoom_out);
		rotateLeft = (ImageButton)findViewById(R.id.btn_retate_anticlockwise);
		rotateRight = (ImageButton)findViewById(R.id.btn_retate_clockwise);
		back = (ImageButton)findViewById(R.id.toolbar_back);
		save = (ImageButton)findViewById(R.id.toolbar_save);
		
		zoomIn.setOnClickListener(this);
		zoomOut.setOnClickListener(this);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);

		//取得图片素材
		String imgPath = getIntent().getStringExtra("path");
		Log.i(TAG, "imgPath=" + imgPath);
		// Precondition: the extra is decimal text such as "3"; parseInt throws on null or
		// non-numeric text.
		int npos=Integer.parseInt(imgPath);
		bitmapImage = Main.getMsgDataBitmap(npos);
		if(bitmapImage!=null){
			viewScroll.start(this, bitmapImage);
		}else{
			// When no bitmap exists at that index, the activity closes at once instead of showing
			// an empty view.
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom_in:
			// zoomImg(true) enlarges and zoomImg(false) shrinks; for rotate, true is anticlockwise
			// and false is clockwise, matching the button ids.
			viewScroll.zoomImg(true);
			break;
		case R.id.btn_zoom_out:
			System.out.println("缩小");
			viewScroll.zoomImg(false);
			break;
		case R.id.btn_retate_anticlockwise:
			viewScroll.rotate(true);
			break;
		case R.id.btn_retate_clockwise:
			viewScroll.rotate(false);
			break;
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.toolbar_save:
			saveImg();
			break;
		default:
			break;
		}
	}

	//保存图片
	private void saveImg(){
		// The name is the current time formatted by Utility.savePhotoName, with ".jpg" appended
		// whatever the bitmap's real format.
		String fileName = Utility.savePhotoName.format(System.currentTimeMillis())+".jpg";
		if(!FileUtils.isExistSdCard()){
			Toast.makeText(PhotoView.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
		}else{
			//暂不考虑格式，保存时我们默认保成jpg格式
			new FileUtils();
			String path=FileUtils.getSDPATH()+File.separator+"DCIM"+File.separator+"guardian";
			// createMediaFile is called only when the folder is missing; the path is not passed to
			// it.
			if(!FileUtils.isFileExist(path)){
				FileUtils.createMediaFile();
			}
			try{
				ImageUtil.saveBmp(bitmapImage,path+File.separator+fileName);
				// Reached only after saveBmp returns without an exception, so the button stays
				// enabled after a failure and the user can retry.
				save.setEnabled(false);
				Toast.makeText(PhotoView.this, "文件保存路径:\n"+path+File.separator+fileName, Toast.LENGTH_LONG).show();
			}catch(Exception e){
				Toast.makeText(PhotoView.this, "文件保存失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped; no recycle call is made here.
		if (bitmapImage != null) {
			bitmapImage = null;
		}
	}

}
