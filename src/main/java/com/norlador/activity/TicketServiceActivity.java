/*
 * Shows ticket prices, a discount policy and a card-coupon panel, drawn from rows in a local
 * SQLite table that can be refreshed from a web service. onCreate builds the views hidden. With no
 * active network it reads the table at once. Otherwise a background task compares the stored
 * version with the remote one, rewrites the table and version row when they differ, and posts a
 * message. The main-thread handler answers that message by reading the table and showing each
 * matching row. Each step that uses the shared database field opens and closes it itself, so none
 * relies on a connection another step left open.
 */
package com.norlador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.database.DBManager;
import com.norlador.entity.TicketServiceBean;
import com.norlador.entity.TuijianCountBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;
import com.norlador.util.WebserviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketServiceActivity extends Activity implements
		OnClickListener {

	private SQLiteDatabase database;
	/**
	 * Key used both to fetch this screen's data from the web service and to find its row in the
	 * local version table.
	 */
	private String selectVersionAndDataInfosName = "MenPiaoFuWu";
	/**
	 * Local table holding showType, title and showContent rows; it is emptied and refilled on each
	 * version change.
	 */
	private String selectTableName = "MenPiaoFuWuTable";

	/**
	 * Filled either from the web reply before it is written to the table or from the table before
	 * display; the display loop reads whatever the last fill left.
	 */
	List<TicketServiceBean> ticketServiceBeanList;
	/**
	 * Holds only the single card parsed from the latest card-info row.
	 */
	List<TuijianCountBean> Tuijian;

	private TextView ticket_info, preferential_info;
	private LinearLayout kajuan_LinearLayout,		//卡卷信息布局
			kajuan_LinearLayout_1,kajuan_LinearLayout_2,kajuan_LinearLayout_Button;
	private ImageView kajuan_logo, kajuan;
	private TextView kajuan_title, kajuan_sub_title,zuozhe;
	
	private LinearLayout LQ_kajuan_LinearLayout; //领卡卷
	private Button LQ_kajuan_Button;
	
	/**
	 * Stored as the first tag on the card panel and compared with it again on click; the details
	 * screen opens only when they match.
	 */
	String position = "tag";
	/**
	 * Set by getIMEI just before the details screen is launched.
	 */
	private String IMEI;
	/**
	 * Sent as the "tag" extra; nothing in this class assigns it.
	 */
	String tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		// The no-title feature has to be requested before initActivity sets the content view, or
		// the window rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initActivity();
		initListView();
	}
	
	//获取IMEI号码
			public void getIMEI(Context context) {  
			        // Reading the device id needs the phone-state permission; the result is kept
			        // in the IMEI field rather than returned.
			        TelephonyManager telephonyManager = (TelephonyManager)  
			context.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI =  telephonyManager.getDeviceId(); 
			}


	private void initActivity() {
		setContentView(R.layout.ticket_service);
		TextView titleName = (TextView) findViewById(R.id.textView1);
		titleName.setText("门票服务");
		Button left_button = (Button) findViewById(R.id.back);
		left_button.setOnClickListener(this);
		ticket_info = (TextView) findViewById(R.id.ticket_info);
		preferential_info = (TextView) findViewById(R.id.preferential_info);
		kajuan_LinearLayout = (LinearLayout) findViewById(R.id.kajuan_LinearLayout);
		kajuan_LinearLayout_1 = (LinearLayout) findViewById(R.id.kajuan_LinearLayout_1);
		kajuan_LinearLayout_2 = (LinearLayout) findViewById(R.id.kajuan_LinearLayout_2);
		kajuan_LinearLayout_Button = (LinearLayout) findViewById(R.id.kajuan_LinearLayout_Button);
		kajuan_logo = (ImageView) findViewById(R.id.kajuan_logo);
		kajuan_title = (TextView) findViewById(R.id.kajuan_title);
		kajuan_sub_title = (TextView) findViewById(R.id.kajuan_sub_title);
		
		LQ_kajuan_LinearLayout = (LinearLayout) findViewById(R.id.LQ_kajuan_LinearLayout);
		LQ_kajuan_Button = (Button) findViewById(R.id.LQ_kajuan_Button);
		
		// Every section starts hidden and becomes visible only when initListview_show finds a
		// matching row, so a screen with no data shows just the title bar.
		ticket_info.setVisibility(View.GONE);
		preferential_info.setVisibility(View.GONE);
		kajuan_LinearLayout.setVisibility(View.GONE);
		LQ_kajuan_LinearLayout.setVisibility(View.GONE);
	}

	/**初始化ListView*/
	private void initListView() {
		// With no usable network the cached table is shown at once and no version check runs.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			// 如果网络尚未打开，则直接从数据库中查询信息
			queryDatabase();
		} else {
			// The version check does network and disk work, so it runs off the main thread; the
			// task returns null and hands control back through myHandler.
			new GetJsonFromWeb().execute();
		}
		
	}

	/** 判断本地版本与网络版本是否相同 如果相同直接刷新显示，如果不同，先更新本地数据库，再刷新显示 */
	private void JudgmentVersion() {
		// A web version of 0 means the fetch failed, the reply was empty or unparsable, or it had
		// no retVersion, and it is treated like a match. For example, local 3 with web 5 takes the
		// refresh branch, while local 3 with web 0 only posts the message.
		int LocalVersion = getLocalVersion();
		int WebVersion = getWebVersion();
		if (LocalVersion == WebVersion || WebVersion == 0) {
			Log.v("myTag", "版本信息相同");
			Message msg = new Message();
			msg.what = 0x1233;
			myHandler.sendMessage(msg);
		}
		// This test is the exact complement of the first, so one of the two branches runs and each
		// ends by posting 0x1233.
		if (LocalVersion != WebVersion && WebVersion != 0) {
			Log.v("myTag", "网络版本高于本地版本");
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
					+ "/" + DBManager.DB_NAME, null);
			boolean parsed = false; // 解析成功后才删除表中全部数据
			// The data is requested a second time here because getWebVersion keeps only the
			// version number.
			String jsonStr = WebserviceUtils
					.getVersionAndDataInfos(selectVersionAndDataInfosName);
			if (jsonStr != null && !jsonStr.equals("")) {
				try {
					JSONObject body = new JSONObject(jsonStr);
					// A reply without retInfos counts as unparsed, and the existing rows stay in
					// place.
					if (body.has("retInfos")) {
						JSONArray retInfosArray = body.getJSONArray("retInfos");
						ticketServiceBeanList = new ArrayList<TicketServiceBean>();
						for (int i = 0; i < retInfosArray.length(); i++) {
							TicketServiceBean TSBean = new TicketServiceBean();
							JSONObject TSJSON = retInfosArray.getJSONObject(i);
							if (TSJSON.has("showType")) {
								TSBean.setShowType(TSJSON
										.getString("showType"));
							}
							if (TSJSON.has("title")) {
								TSBean.setTitle(TSJSON.getString("title"));
							}
							if (TSJSON.has("showContent")) {
								TSBean.setShowContent(TSJSON
										.getString("showContent"));
							}
							ticketServiceBeanList.add(TSBean);
						}
						parsed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Deleting only after a full parse keeps the cached rows when the reply is missing,
			// empty or malformed. The version row is left unchanged too, so the next visit tries
			// again.
			if (!parsed) {
				database.close();
				myHandler.sendEmptyMessage(0x1233);
				return;
			}
			// Old rows are removed before the inserts, so the table holds only the new list and no
			// rows from earlier versions.
			database.execSQL("delete from " + selectTableName);
			database.close();
			for (TicketServiceBean tsBean : ticketServiceBeanList) {
				database = SQLiteDatabase.openOrCreateDatabase(
						DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
				// Values are bound as arguments, so quotes in titles or content do not break the
				// statement.
				database.execSQL(
						"insert into " + selectTableName
								+ " (showType,title,showContent) values(?,?,?)",
						new Object[] { tsBean.getShowType(),
								tsBean.getTitle(), tsBean.getShowContent() });
				database.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
					+ "/" + DBManager.DB_NAME, null);
			// The version is written last, after the new rows are in place.
			database.execSQL(
					"update version set version = ? where name = '"
							+ selectVersionAndDataInfosName + "'",
					new Integer[] { WebVersion });
			database.close();

			// The handler calls queryDatabase, which reloads the list from the table instead of
			// reusing the parsed list.
			Message msg = new Message();
			msg.what = 0x1233;
			myHandler.sendMessage(msg);
		}
	}

	/** 查询本地数据库中该功能对应的版本号 */
	private int getLocalVersion() {
		int LocalVersion = 0;
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ DBManager.DB_NAME, null);
		Cursor cursor = database.rawQuery(
				"select version from version where name = '"
						+ selectVersionAndDataInfosName + "'", null);
		// If there is no version row for this key, the local version stays 0.
		if (cursor.moveToNext()) {
			LocalVersion = cursor.getInt(cursor.getColumnIndex("version"));
		}
		cursor.close();
		database.close();
		Log.v("myTag", "LocalVersion:" + LocalVersion);
		return LocalVersion;
	}

	/** 网络获取网络版本号 */
	private int getWebVersion() {
		int WebVersion = 0;
		String jsonStr = WebserviceUtils
				.getVersionAndDataInfos(selectVersionAndDataInfosName);
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONObject body = new JSONObject(jsonStr);
				if (body.has("retVersion")) {
					// getInt also accepts a numeric string; a value it cannot read throws and
					// leaves 0.
					WebVersion = body.getInt("retVersion");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.v("myTag", "WebVersion:" + WebVersion);
		return WebVersion;
	}

	/**
	 * 查询数据库里面的SQL语句
	 */
	private void queryDatabase() {
		ticketServiceBeanList=new ArrayList<TicketServiceBean>();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ DBManager.DB_NAME, null);
		// Columns are read by position 0, 1 and 2, so the table's column order must be showType,
		// title, showContent.
		Cursor cursor = database.rawQuery("select * from " + selectTableName,
				null);
		while (cursor.moveToNext()) {
			Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
			TicketServiceBean tsbean = new TicketServiceBean();
			tsbean.setShowType(cursor.getString(0));
			tsbean.setTitle(cursor.getString(1));
			tsbean.setShowContent(cursor.getString(2));
			ticketServiceBeanList.add(tsbean);
		}
		cursor.close();
		database.close();
		// Rendering happens here, so callers must be on the main thread; both the offline path
		// from onCreate and myHandler are.
		initListview_show();
	}
	/**初始化ListView显示信息*/
	private void initListview_show() {
		for(int i=0;i<ticketServiceBeanList.size();i++){
			TicketServiceBean pp=ticketServiceBeanList.get(i);
				// Rows are matched on showType together with the exact Chinese title, and any
				// other pair is ignored. A later matching row overwrites the text set by an
				// earlier one.
				if (pp.getShowType().equals("1")&&pp.getTitle().equals("门票价格")){
					ticket_info.setVisibility(View.VISIBLE);
					ticket_info.setText(pp.getShowContent());
				}
				if (pp.getShowType().equals("1")&&pp.getTitle().equals("优惠政策")){
					preferential_info.setVisibility(View.VISIBLE);
					preferential_info.setText(pp.getShowContent());
				}
				//卡卷信息
				if (pp.getShowType().equals("11")&&pp.getTitle().equals("卡券信息")){
					kajuan_LinearLayout.setVisibility(View.VISIBLE);
					LQ_kajuan_LinearLayout.setVisibility(View.VISIBLE);
					TuijianCountBean tuijianbean = null;
					try {
						String ss = pp.getShowContent();
						JSONObject tuijianArray = new JSONObject(ss);
						Tuijian = new ArrayList<TuijianCountBean>();
						tuijianbean = new TuijianCountBean();
						if(tuijianArray.has("title")){
							tuijianbean.setTitle(tuijianArray.getString("title"));
						}
						if(tuijianArray.has("color")){
							tuijianbean.setColor(tuijianArray.getString("color"));
						}
						if(tuijianArray.has("cardid")){
							tuijianbean.setCardid(tuijianArray.getString("cardid"));
						}
						if(tuijianArray.has("logo_url")){
							tuijianbean.setLogo_url(tuijianArray.getString("logo_url"));
						}
						if(tuijianArray.has("sub_title")){
							tuijianbean.setSub_title(tuijianArray.getString("sub_title"));
						}
						Tuijian.add(tuijianbean);
					} catch (Exception e) {
						e.printStackTrace();
						kajuan_LinearLayout.setVisibility(View.GONE);
						LQ_kajuan_LinearLayout.setVisibility(View.GONE);
						continue;
					}
						String imageUrl=tuijianbean.getLogo_url();
						ImageLoadManager.getLoaderInstace()
						.kajuan_logo_disPlayRoundImg(imageUrl, kajuan_logo, R.drawable.loading);
						 kajuan_title.setText(tuijianbean.getTitle());
						 kajuan_sub_title.setText(tuijianbean.getSub_title());
						
						 GradientDrawable gd = (GradientDrawable) kajuan_LinearLayout_1.getBackground();
						 // The panel background must be a GradientDrawable so its fill can take
						 // the card colour, given as a string such as "#63b359".
						 gd.setColor(Color.parseColor(tuijianbean.getColor()));
						 // The position marker and the card id travel on the view as tags, which
						 // the click listener below reads back.
						 kajuan_LinearLayout.setTag(R.id.tag_first, position);
						 kajuan_LinearLayout.setTag(R.id.tag_second, tuijianbean.getCardid());
					
				}
				// These listeners are set again for every row, and only the last setting is kept.
				LQ_kajuan_Button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(TicketServiceActivity.this,MoreCardActivity.class));	
					}
				});
				// Clicking the card panel reads the card id back from its second tag.
				kajuan_LinearLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String cardid = v.getTag(R.id.tag_second).toString();
						Intent intent = new Intent();
						// 获取手机当前的网络状态，如果存在网络，则打开卡券详情，否则提示领取失败
						ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo();
						// Without a network, a failure toast is shown instead of the details
						// screen.
						if (info != null && info.isAvailable()) {
							
							System.out.println("34567-----position--position------:" + position);
							if(v.getTag(R.id.tag_first).toString().equals(position)){
								intent.setClass(TicketServiceActivity.this,GaikuoxiangqingActivity.class);
								// The IMEI is fetched at click time, so the field is filled just
								// before it goes into the intent.
								getIMEI(TicketServiceActivity.this);
								intent.putExtra("cardid", cardid); 
								intent.putExtra("imei", IMEI); 
								intent.putExtra("tag", tag);
								intent.putExtra("intentTag", "1");
								startActivity(intent);
								}
						} else {
							Toast.makeText(TicketServiceActivity.this, "领取失败，请检查网络！", Toast.LENGTH_LONG).show();
						}
					}
				});
						
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取JSON文件
	 */
	class GetJsonFromWeb extends AsyncTask<String, Void, List<TicketServiceBean>> {
		/**
		 * Runs the whole version check on the worker thread and leaves display to myHandler.
		 */
		protected List<TicketServiceBean> doInBackground(String... params) {
			JudgmentVersion();// 判断本地版本与网络版本是否相同
			return null;
		}

	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views even when the message comes from the worker thread.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1233:
				Log.v("myTag", "接收到message发送的消息");
				queryDatabase();
				break;
			}
		}
	};
	
}
