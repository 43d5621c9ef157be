/*
 * Shows a full-screen page with no title bar. Its header shows a fixed Chinese title, one drawable
 * is loaded into a MatrixImageView, and the back button closes the page.
 */
package com.norlador.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlador.hangzhougarden.R;
import com.norlador.util.MatrixImageView;

public class FlowersExperienceGuideActivity extends Activity implements
		View.OnClickListener {
	
	private Button mBack;
	
	private MatrixImageView  route_map_imgMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// requestWindowFeature has to run before setContentView, because Android throws an
		// AndroidRuntimeException once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flowers_experience_guide);
		
		TextView headersContext = (TextView) findViewById(R.id.textView1);
		headersContext.setText("赏花月历指南");
		
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		route_map_imgMap = (MatrixImageView) findViewById(R.id.route_map_imgMap);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.tree);
		route_map_imgMap.setImageBitmap(bm);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so no view wired here reaches the
		// default branch.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
