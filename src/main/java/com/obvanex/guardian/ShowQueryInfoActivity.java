/*
 * Shows the result of a device status query, with every value passed in as an intent string extra:
 * two numbers, signal, light and defences. A quality label is appended to the signal value. The
 * exit button plays a click sound and closes the screen.
 */
package com.obvanex.guardian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShowQueryInfoActivity extends Activity{

	TextView iv_query_no1;
	TextView iv_query_no2;
	TextView iv_query_signal;
	TextView iv_query_light;
	TextView iv_query_defences;
	Button btn_query_exit;
	private Context context=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题栏
        
		setContentView(R.layout.query_return);
        
        iv_query_no1=(TextView)findViewById(R.id.iv_query_no1);
        iv_query_no2=(TextView)findViewById(R.id.iv_query_no2);
        iv_query_signal=(TextView)findViewById(R.id.iv_query_signal);
        iv_query_light=(TextView)findViewById(R.id.iv_query_light);
        iv_query_defences=(TextView)findViewById(R.id.iv_query_defences);
        
		Intent intent=getIntent();		
				
		String tempString=intent.getStringExtra("no_1");
		iv_query_no1.setText(tempString);
		tempString=intent.getStringExtra("no_2");
		iv_query_no2.setText(tempString);
		tempString=intent.getStringExtra("signal");
		// "signal" must be integer text. Values below 11 are labelled poor and the rest good, so
		// "10" shows "10(信号差)" and "11" shows "11(信号好)"; a missing extra makes parseInt throw.
		if(Integer.parseInt(tempString)<11){
			tempString+="(信号差)";
		}else{
			tempString+="(信号好)";
		}		
		iv_query_signal.setText(tempString);
		tempString=intent.getStringExtra("light");
		iv_query_light.setText(tempString);
		tempString=intent.getStringExtra("defences");
		iv_query_defences.setText(tempString);
		
		btn_query_exit=(Button)findViewById(R.id.btn_query_exit);
		 btn_query_exit.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
		 		// Each click creates its own MediaPlayer, which releases itself when playback
		 		// completes. The activity finishes right after start() without waiting for the
		 		// sound to end.
		 		MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.camera_click);
		 		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		 			public void onCompletion(MediaPlayer mp) {
		 				mp.release();
		 			}
		 		});
		 		mPlayer.start();
	        	ShowQueryInfoActivity.this.finish();
	         }
		 });
    }
}
