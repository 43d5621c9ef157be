/*
 * Shows a static commercial-rental information page with a back button and a tappable phone
 * number. Tapping the number opens a dialog listing one number, and choosing it opens the dialer
 * prefilled through ACTION_DIAL, which leaves placing the call to the user. Back finishes the
 * activity.
 */
package com.norlador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlador.hangzhougarden.R;

public class CommercialRentalActivity extends Activity implements View.OnClickListener{
	private Button mBack;
	private TextView shangyezuping_Tel; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// Remove Title Bar
		
	    setContentView(R.layout.commercial_rental);
	    
	    TextView mTextView = (TextView) findViewById(R.id.textView1);
		mTextView.setText("商业租赁");
		
		mBack = (Button)findViewById(R.id.back);										// 返回按钮点击
		mBack.setOnClickListener(this); 
		
		//点击时 弹出拨打电话菜单
		shangyezuping_Tel = (TextView)findViewById(R.id.shangyezuping_tel);
		shangyezuping_Tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog();
			}
		});
	    
	}
	//弹出拨打电话菜单
	private void mDialog() {
		// The number shown in the dialog and the one in the tel: URI below are separate literals,
		// so changing it means editing both.
		String[] items = {"0000-5550100"};
		new AlertDialog.Builder(this)
		.setTitle("拨打电话")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// arg1 is the index of the tapped item; the list has a single entry, so index 0 is
				// the only case.
				switch (arg1) {
				case 0:
					// 实现拨打电话功能	
					Intent intent0 = new Intent(Intent.ACTION_DIAL);  
					Uri data0 = Uri.parse("tel:0000-5550100"); 
			         intent0.setData(data0);
			         startActivity(intent0);
					break;
				default:
					break;
				}
				}
			}
		).show();
	}

	@Override
	public void onClick(View v) {//  返回按钮，返回上一页面
		// Any other view reaching this listener does nothing, since there is no default branch.
		switch(v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		}
	}
}
