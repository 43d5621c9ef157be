/*
 * Shows the user's cards in a list, fetched from a web service when a network is up and read from
 * the local user_card_info table otherwise. onCreate calls web(), which either starts
 * queryUserCard_Async or calls queryUserCard() directly. The task signs the request and parses the
 * JSON reply into UserCardInfoBean objects off the UI thread, then hands the list through its
 * Handler to the UI thread, which shows it and replaces the table contents with it. The list, the
 * iRet status and the open database are activity fields shared by the task, the Handler and the
 * offline path. Tapping a row opens MoreCardDetailActivity with that card's serialNo.
 */
package com.norlador.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.adapter.MoreCardListViewAdapter;
import com.norlador.database.DBManager;
import com.norlador.entity.UserCardInfoBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.MD5;
import com.norlador.util.WebserviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCardActivity extends Activity implements View.OnClickListener {
	/**
	 * Backs the list view and is replaced whole by each load path; row clicks index into this
	 * field by position, so it must be the same list the adapter holds.
	 */
	List<UserCardInfoBean> userCardInfoBeans;
	/**
	 * Opened separately by queryUserCard and by onPostExecute; the Handler writes through the one
	 * opened in onPostExecute and closes it.
	 */
	private SQLiteDatabase database; // 定义SQLiteDatabase对象名
	private ListView mord_card_list;
	public MoreCardListViewAdapter moreCardListViewAdapter;// 自定义适配器
	/**
	 * Sent to the service and also mixed into the request mark, so both uses see the same value.
	 */
	public String TYPE = "1";// 调用接口需要传递的标记
	public String IMEI;// 手机标识码
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute; it keeps its
	 * previous value (0 at start) when the reply is null or empty, which sends onPostExecute to
	 * the cached list.
	 */
	public int iRet; // 联网请求返回的状态，1为成功
	/**
	 * Holds 32 hex digits made by getUUID; it is sent with the request and hashed into its mark.
	 */
	public String uuid;
	public static String decryptKey = "YOUR_DECRYPT_KEY";// 解密key
	/**
	 * Appended last to IMEI + TYPE + uuid in the string that doInBackground hashes with MD5 into
	 * the request mark.
	 */
	public static String md5_key = "YOUR_MD5_KEY";// 输入密钥key输入到加密方法中

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	
	{
		super.onCreate(savedInstanceState);

		 System.gc();// 系统的回收机制，优化程序
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.mord_card);

			TextView title = (TextView) findViewById(R.id.textView1);
			title.setText("卡券包");
			
			Button left_button = (Button) findViewById(R.id.back);
			left_button.setOnClickListener(this);
		
			mord_card_list = (ListView) findViewById(R.id.mord_card_list);
		
		 // Loading starts here, once per creation; the list has no adapter until one of web()'s
		 // paths sets it.
		 web();
	}
	
	/**
	 * 随机产生32位的UUID
	 */
	public void getUUID() {
		// A UUID's text form is 36 characters; removing its four hyphens leaves 32 hex digits,
		// e.g. 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
		UUID uuid2 = UUID.randomUUID();
		uuid = uuid2.toString().trim();
		uuid = uuid.replaceAll("-", "");
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 */
	public void getIMEI(Context context)
	{
		// getDeviceId needs the phone-state permission; a null result would appear as the text
		// "null" inside the mark string, since Java string concatenation renders null that way.
		TelephonyManager tm =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		IMEI= tm.getDeviceId();
	}
	
 
	/**
	 * 处理userCardInfoBeans中的数据并添加到数据库中————————关键
	 */
	@SuppressLint("ShowToast")
	public void addUserCardInfoBeanInfo(List<UserCardInfoBean> userCardInfoBeans) 
	{
		// Needs database already open, as onPostExecute leaves it; callers clear the table first,
		// so afterwards the table holds exactly this list, and an empty list inserts nothing.
		System.out.println("5678--------向数据库user_card_info表中添加从网络上获取的信\ufffd?---------");
		System.out
				.println("5678---------userCardInfoBeans.size()--------------:"
						+ userCardInfoBeans.size());
		for (int i = 0; i < userCardInfoBeans.size(); i++)

		{
			System.out.println("5678--------向数据库user_card_info表中添加条数---------:"
					+ i);
			// Placeholders bind the 20 values in the column order listed; the bean's id goes into
			// the card_id column.
			database.execSQL(
					"INSERT INTO user_card_info (appId,begin_timestamp,brand_name,code,color,default_detail,description,end_timestamp,getMan,getSource,getTime,card_id,logo_url,notice,scenicSpotId,serialNo,service_phone,state,sub_title,title) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { userCardInfoBeans.get(i).getAppId(),
							userCardInfoBeans.get(i).getBegin_timestamp(),
							userCardInfoBeans.get(i).getBrand_name(),
							userCardInfoBeans.get(i).getCode(),
							userCardInfoBeans.get(i).getColor(),
							userCardInfoBeans.get(i).getDefault_detail(),
							userCardInfoBeans.get(i).getDescription(),
							userCardInfoBeans.get(i).getEnd_timestamp(),
							userCardInfoBeans.get(i).getGetMan(),
							userCardInfoBeans.get(i).getGetSource(),
							userCardInfoBeans.get(i).getGetTime(),
							userCardInfoBeans.get(i).getId(),
							userCardInfoBeans.get(i).getLogo_url(),
							userCardInfoBeans.get(i).getNotice(),
							userCardInfoBeans.get(i).getScenicSpotId(),
							userCardInfoBeans.get(i).getSerialNo(),
							userCardInfoBeans.get(i).getService_phone(),
							userCardInfoBeans.get(i).getState(),
							userCardInfoBeans.get(i).getSub_title(),
							userCardInfoBeans.get(i).getTitle() });
					
		}
	}

	/**
	 * 每次添加数据库表中数据之前清除数据表中数据
	 */
	public void deleteTableData()
	{
		System.out.println("5678--------清除user_card_info表中数据---------");
	    // Removes every row but keeps the table; the Handler calls this right before
	    // addUserCardInfoBeanInfo so old cards do not mix with the new reply.
	    database.execSQL("DELETE FROM user_card_info");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the top_back and back ids close the screen; onCreate wires only back to this
		// listener.
		case R.id.top_back:
			finish();
			break;
		

		case R.id.back:
			finish();
			break;
		

		default:
			break;
		}
		
	}

	public void web() {
		System.out.println("5678---------判断是否联网-------------");

		ConnectivityManager cwjManager;
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isAvailable.
		if (info != null && info.isAvailable())
		{
			// uuid and IMEI are set here, before execute, because doInBackground reads both fields
			// to build the request and its mark.
			getUUID();
			getIMEI(this);
			System.out.println("5678---------启动queryuAsync线程-------------");

			// The task is built on the UI thread, so its handler field binds to the main looper
			// and handleMessage runs there.
			queryUserCard_Async queryuAsync = new queryUserCard_Async();
			queryuAsync.execute();
		} else {
			// Offline, the last saved cards are shown; nothing is fetched or saved.
			queryUserCard(); 

		}

	}

	public void queryUserCard()
	{
		System.out.println("1234执行findYoujiInfo()方法");
		// Only logo_url, title, sub_title and serialNo are read, so the other bean fields stay
		// unset in this path.
		userCardInfoBeans = new ArrayList<UserCardInfoBean>();
		String url = DBManager.DB_PATH + "/"
				+ DBManager.DB_NAME;
		database = SQLiteDatabase.openOrCreateDatabase(url, null);
		// rowid desc puts the most recently inserted rows first, so cards appear in reverse of the
		// order the Handler inserted them.
		Cursor cursor = database.rawQuery(
				"select logo_url,title,sub_title,serialNo from user_card_info order by rowid desc",
				null);
		while (cursor.moveToNext()) {
			System.out.println("1234执行\ufffd?次查询方\ufffd?");
			UserCardInfoBean userCardInfoBean = new UserCardInfoBean();
			userCardInfoBean.setLogo_url(cursor.getString(0));
			userCardInfoBean.setTitle(cursor.getString(1));
			userCardInfoBean.setSub_title(cursor.getString(2));
			userCardInfoBean.setSerialNo(cursor.getString(3));
			userCardInfoBeans.add(userCardInfoBean);
		}
		cursor.close();
		// Cursor and database are closed before the adapter is built, since the beans already hold
		// the strings read from the cursor.
		database.close();
		moreCardListViewAdapter = new MoreCardListViewAdapter(MoreCardActivity.this, userCardInfoBeans);
		mord_card_list.setAdapter(moreCardListViewAdapter);

		mord_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
									View view, int pos, long id) {

				Intent intent = new Intent(MoreCardActivity.this,
						MoreCardDetailActivity.class);

				// pos indexes the field, which here is the list just given to the adapter.
				intent.putExtra("serialNo",
						userCardInfoBeans.get(pos).getSerialNo());
				startActivity(intent);
			}
		});

	}

	/**
	 * 查看用户当前拥有的卡券的异步任务
	 */
	class queryUserCard_Async extends
			AsyncTask<String, Void, List<UserCardInfoBean>>
	{

		@Override
		protected List<UserCardInfoBean> doInBackground(String... params) {
			// The mark is the MD5 of IMEI, TYPE, uuid and md5_key joined in that order; e.g. IMEI
			// "A", TYPE "1", uuid "B" and key "K" hash the string "A1BK".
			System.out.println("5678------执行察看用户当前拥有的卡\ufffd?----------");

			// MsgMark=MD5.getMD5(Imei+Type+guid+md5);
			String mark = MD5.getMD5(IMEI+ TYPE + uuid+ md5_key);
			System.out.println("5678--1--察看用户当前拥有的卡券mark-----:"+ mark);
			System.out.println("5678--1--察看用户当前拥有的卡券uuid-----:"+ uuid);
			System.out.println("5678--1--察看用户当前拥有的卡券IMEI-----:"+ IMEI);

			String UserCard_rusult = WebserviceUtils
					.Query_User_Card("queryUserWeiXinCard", mark,uuid, TYPE, IMEI);

			System.out.println("5678--------察看用户当前拥有的卡券的JSON -------:"+ UserCard_rusult);

			// A null or empty reply skips parsing: the field is returned as it stands and iRet
			// keeps its old value, so onPostExecute falls back to the cache.
			if (UserCard_rusult != null && !UserCard_rusult.equals("")) {

				try {

					JSONObject jsonObject = new JSONObject(UserCard_rusult);
					// The list is replaced before iRet is checked, so any reply that parses yields
					// a fresh list, empty unless iRet is 1 and UserCardInfos is present.
					userCardInfoBeans = new ArrayList<UserCardInfoBean>();
					// getInt throws when iRet is absent, which lands in the catch and returns
					// null.
					iRet = jsonObject.getInt("iRet");

					if (iRet == 1) // 成功返回数据
					{

						if (jsonObject.has("UserCardInfos"))
						{
							// UserCardInfos数组
							JSONArray discountArray = jsonObject.getJSONArray("UserCardInfos");
					
							for (int i = 0; i < discountArray.length(); i++)
							{
									UserCardInfoBean userCardInfoBean = new UserCardInfoBean();
									// 从JSONArray中提出一个JSONObject对象
									JSONObject disObj = discountArray.getJSONObject(i);
									// Each key is copied only when present; an absent key leaves
									// its setter uncalled, so that bean field stays at its default
									// and is inserted as such.
									if (disObj.has("appId"))
									{
									
										userCardInfoBean.setAppId(disObj.getString("appId"));
									}
									if (disObj.has("begin_timestamp"))
									{
										userCardInfoBean.setBegin_timestamp(disObj.getString("begin_timestamp"));
									}
									if (disObj.has("brand_name"))
									{
										userCardInfoBean.setBrand_name(disObj.getString("brand_name"));

									}
									if (disObj.has("code"))
									{
										userCardInfoBean.setCode(disObj.getString("code"));
									}
									if (disObj.has("color"))
									{
										userCardInfoBean.setColor(disObj.getString("color"));
									}
									if (disObj.has("default_detail"))
									{
										userCardInfoBean.setDefault_detail(disObj.getString("default_detail"));
									}
									if (disObj.has("description"))
									{
										userCardInfoBean.setDescription(disObj.getString("description"));
									}
									if (disObj.has("end_timestamp"))
									{
										userCardInfoBean.setEnd_timestamp(disObj.getString("end_timestamp"));
									}
									if (disObj.has("getMan"))
									{
										userCardInfoBean.setGetMan(disObj.getString("getMan"));
									}
									if (disObj.has("getSource"))
									{
										userCardInfoBean.setGetSource(disObj.getString("getSource"));
									}
									if (disObj.has("getTime"))
									{
										userCardInfoBean.setGetTime(disObj.getString("getTime"));
									}
									if (disObj.has("id"))
									{
										userCardInfoBean.setId(disObj.getString("id"));
									}
									if (disObj.has("logo_url"))
									{
										userCardInfoBean.setLogo_url(disObj.getString("logo_url"));
									}
									if (disObj.has("notice"))
									{
										userCardInfoBean.setNotice(disObj.getString("notice"));
									}
									if (disObj.has("scenicSpotId"))
									{
										userCardInfoBean.setScenicSpotId(disObj.getString("scenicSpotId"));
									}
									if (disObj.has("serialNo"))
									{
										userCardInfoBean.setSerialNo(disObj.getString("serialNo"));
									}
								
									
									if (disObj.has("service_phone"))
									{
										userCardInfoBean.setService_phone(disObj.getString("service_phone"));
									}else {
										
										// service_phone is the only key with a fallback, the text
										// "无", when it is missing.
										userCardInfoBean.setService_phone("无");
									}
									
								
									if (disObj.has("state"))
									{
										userCardInfoBean.setState(disObj.getString("state"));
									}
									
									
									
									if (disObj.has("sub_title"))
									{
										userCardInfoBean.setSub_title(disObj.getString("sub_title"));
									}
									if (disObj.has("title"))
									{
										userCardInfoBean.setTitle(disObj.getString("title"));
									}

									userCardInfoBeans.add(userCardInfoBean);

							}

						}

					}

					return userCardInfoBeans;
					

				} catch (Exception e) {
					// Any parse failure yields null, which onPostExecute treats like a refused
					// query.
					e.printStackTrace();
					return null;
				}

			}
			return userCardInfoBeans;
		}

		@SuppressLint({ "HandlerLeak", "ShowToast" })
		@Override
		protected void onPostExecute(
				final List<UserCardInfoBean> userCardInfoBean) {
			super.onPostExecute(userCardInfoBean);
			// A failed or refused query leaves the cached cards as they are and lists them.
			if (userCardInfoBean == null || iRet != 1) {
				queryUserCard();
				return;
			}

			System.out.println("5678--执行onPostExecut方法-----");
			System.out.println("5678-----发出消息-----------" + userCardInfoBean.size());
			String url = DBManager.DB_PATH + "/"
					+ DBManager.DB_NAME;
			// Opened here on the UI thread and left open; handleMessage writes through it and then
			// closes it, so each path that reaches sendMessage relies on this open connection.
			database = SQLiteDatabase.openOrCreateDatabase(url, null);
			// An empty but successful list is tagged with arg1 = 1 so handleMessage shows the "no
			// cards" toast; the table is still cleared.
			if (userCardInfoBean.size() == 0) {

				Message message = new Message();
				message.arg1 = 1;
				message.obj = userCardInfoBean;
				handler.sendMessage(message);

			} else {
				if (iRet == 1)
				{
					Message msgMessage = new Message();
					msgMessage.obj = userCardInfoBean;
					handler.sendMessage(msgMessage);
				}
			}

		}

		/**
		 * Created together with the task on the UI thread, so messages sent from onPostExecute are
		 * handled on the main looper after onPostExecute returns.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {// 通过handler实现异步刷新UI
			@Override
			public void handleMessage(Message msg) {
				// The field takes the delivered list, which the adapter, the click listener below
				// and the later save all use.
				userCardInfoBeans = (List<UserCardInfoBean>) msg.obj;
				if (msg.arg1 == 1) {
					Toast.makeText(MoreCardActivity.this, "没有可用的卡券", Toast.LENGTH_LONG)
							.show();
				}

				// The screen is updated before the table is rewritten; deleting first and then
				// inserting leaves the table holding exactly this reply, and leaves it empty for
				// an empty reply.
				moreCardListViewAdapter = new MoreCardListViewAdapter(MoreCardActivity.this, userCardInfoBeans);
				mord_card_list.setAdapter(moreCardListViewAdapter);

				mord_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int pos, long id)
					{
						Intent intent = new Intent(MoreCardActivity.this,
								MoreCardDetailActivity.class);
						
						System.out.println("5678-----单击的listView--pos-----------" + pos);
						System.out.println("5678-----userCardInfoBeans.get(pos).getSerialNo()-----------" + userCardInfoBeans.get(pos).getSerialNo());
						// pos indexes the same list just handed to the adapter.
						intent.putExtra("serialNo",userCardInfoBeans.get(pos).getSerialNo());
						startActivity(intent);
					}
				});

				// 清除数据库的user_card_info表中的数据
				deleteTableData();
				// 将联网得到的卡券数据添加到数据库的user_card_info表中
				addUserCardInfoBeanInfo(userCardInfoBeans);
				// Closes the connection opened in onPostExecute once the rows are written.
				database.close();
			}
		};

	}
}
