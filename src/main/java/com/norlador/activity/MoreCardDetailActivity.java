/*
 * No service is called here: onCreate opens the database at DBManager's path, reads the row of
 * user_card_info whose serialNo matches the intent extra, copies its nine columns into a
 * UserCardInfoBean in select order and hands it to the showCard of GaikuoxiangqingActivity. When
 * no row matches, the layout keeps its inflated contents and only the header text is set.
 */
package com.norlador.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norlador.database.DBManager;
import com.norlador.entity.UserCardInfoBean;
import com.norlador.hangzhougarden.R;

/** Shows the owned card with the serial number "serialNo", as cached in user_card_info. */
public class MoreCardDetailActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gaikuoxiangqing);
		((TextView) findViewById(R.id.textView1)).setText("我的卡券");
		findViewById(R.id.back).setOnClickListener(this);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
		// The indexes 0 to 8 below follow this select list, so a change to one must change the
		// other; the serial number is bound as a query argument, not pasted into the SQL.
		Cursor cursor = database.rawQuery("select title,logo_url,color,description,begin_timestamp,end_timestamp,notice,default_detail,serialNo"
				+ " from user_card_info where serialNo = ?", new String[] { getIntent().getStringExtra("serialNo") });
		// Only the first matching row is shown.
		if (cursor.moveToNext()) {
			UserCardInfoBean card = new UserCardInfoBean();
			card.setTitle(cursor.getString(0));
			card.setLogo_url(cursor.getString(1));
			card.setColor(cursor.getString(2));
			card.setDescription(cursor.getString(3));
			card.setBegin_timestamp(cursor.getString(4));
			card.setEnd_timestamp(cursor.getString(5));
			card.setNotice(cursor.getString(6));
			card.setDefault_detail(cursor.getString(7));
			card.setSerialNo(cursor.getString(8));
			GaikuoxiangqingActivity.showCard(this, card);
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		database.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
