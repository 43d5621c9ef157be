/*
 * Shows a list of entries for one of four sections, chosen by the "pageTag" extra, reading rows
 * from a local SQLite table and first refreshing that table from a web service when a network is
 * available. initActivity maps the tag to a table name and a version key. initListView then either
 * queries the table at once (offline) or starts an AsyncTask that compares the stored version with
 * the server's. When the versions differ, the server list replaces the table rows and the stored
 * version; either way a 0x1233 message to myHandler leads to queryDatabase, which fills Recommends
 * and binds it to the ListView. Tapping an item opens MoreRecommendActivity with the entry's id
 * and the page tag.
 */
package com.norlador.activity;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.adapter.MainAdapter;
import com.norlador.database.DBManager;
import com.norlador.entity.RecommendBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.WebserviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击首页推荐栏后跳转到的界面
 */

public class RecommendActivity extends Activity implements View.OnClickListener {
	
	/** 获取ListView */
	private ListView mMainRecommend;
	
	/** 获取所有的Recommend的信息的集合 */
	List<RecommendBean> Recommends;
	
	/** MainAdapter */
	MainAdapter mMainAdapter;
	
	/** 上一页面传来的页面标识 */
	String pageTag;
	
	/**数据库的操作类的实例化 */
	private SQLiteDatabase database;
	
	private long exitTime = 0;
	
	/** 选中的表格的表的名字 */
	String selectTableName;
	
	/** 查询版本的时候传值的 */
	String selectVersionAndDataInfosName;

	/**新建Handler对象接收message传递过来的消息 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 0x1233 is handled; JudgmentVersion sends it from the worker thread, and this
			// Handler runs queryDatabase on the thread that created the activity, so the list is
			// built there.
			if (msg.what == 0x1233) {
				Log.v("myTag", "接收到message发送的消息");
				queryDatabase();
			} 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// requestWindowFeature has to run before setContentView, which is called inside
		// initActivity, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 获取控件 */
		initActivity();
		// Must follow initActivity, because the network and database paths both depend on
		// selectTableName and selectVersionAndDataInfosName set there.
		initListView();
	}
	
	private void initActivity(){
		setContentView(R.layout.main_more_recommend);
		/** 获取控件 */
		mMainRecommend = (ListView)findViewById(R.id.mainRecommend);
		/** 获取textView1 */
		TextView title = (TextView)findViewById(R.id.textView1);
		title.setText("西湖特色植物文化");
		/** 获取左上方的按钮 */
		Button left_button = (Button)findViewById(R.id.back);
		left_button.setOnClickListener(this);
		//================================================接收传过来的String类型的tag上================================================
		Intent intent = getIntent();
		pageTag = intent.getExtras().getString("pageTag");
		Log.v("myTag", "接收到tag为："+pageTag);
		// A tag matching none of the four branches leaves both table fields null and keeps the
		// default title text set above.
		if(pageTag.equals("recommendMorePage"))
		{
			selectTableName = "XiHuTeSheZhiWuTable";
			selectVersionAndDataInfosName = "XiHuTeSheZhiWu";
			title.setText("西湖特色植物文化");
		}
		else if(pageTag.equals("youxiangonglvePage"))
		{
			selectTableName = "YouXianGongLueTable";
			selectVersionAndDataInfosName = "YouXianGongLue";
			title.setText("游线攻略");
		}
		else if(pageTag.equals("yuanquhuodongPage"))
		{
			selectTableName = "JingQuHuoDongTable";
			selectVersionAndDataInfosName = "JingQuHuoDong";
			title.setText("园区活动");
		}
		else if(pageTag.equals("canyinxiuxianPage"))
		{
			selectTableName = "ChanYinXiuXianTable";
			selectVersionAndDataInfosName = "ChanYinXiuXian";
			title.setText("餐饮休闲");
		}
	}
	
	private void initListView()
	{
		ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// With a usable network the table is refreshed on a worker thread before display;
		// otherwise the cached rows are shown directly on the UI thread.
		if(info != null && info.isAvailable())
		{
			//判断网络版本
			GetJsonFromWeb task = new GetJsonFromWeb();// 在主函数中执行异步线程
			// Called with no arguments; doInBackground ignores its params.
			task.execute();
		}
		else
		{
			queryDatabase();
		}
	}
	
	/**
	 *判断本地版本与网络版本，
	 *当判断是否要更新数据库时候调用
	 */
	private void JudgmentVersion(){
		// Both calls run on the AsyncTask's worker thread: one opens the database, the other makes
		// a blocking web request.
		int LocalVersion = getLocalVersion();
		int WebVersion = getWebVersion();
		/** 如果本地版本和网络版本相同  数据不更新 */
		if(LocalVersion == WebVersion || WebVersion == 0){
			Log.v("myTag", "版本信息相同");
			//查询数据库
			Message msg = new Message();
			msg.what = 0x1233;
			myHandler.sendMessage(msg);
		}
		/** 如果本地版本与网络版本不同，需要更新数据库 */
		if(LocalVersion != WebVersion && WebVersion != 0){
			Log.v("myTag", "网络版本高于本地版本");
			/** 删除以前的数据 */
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"+ DBManager.DB_NAME, null);
			// The old rows are deleted once the reply has been parsed, so the table holds only the
			// freshly downloaded list, or the old one when parsing fails.
			boolean parsed = false;
			/** 从网络得到的数据 */
			String str = WebserviceUtils.getVersionAndDataInfos(selectVersionAndDataInfosName);
			if (str != null && !str.equals("")) {
				try {
					JSONObject object = new JSONObject(str);
					if (object.has("retInfos")) {
						JSONArray discountArray = object.getJSONArray("retInfos");
						Recommends = new ArrayList<RecommendBean>();
						// A key missing from an item leaves that bean field unset, and whatever
						// its getter returns is what gets stored.
						for (int i = 0; i < discountArray.length(); i++) {
							RecommendBean youjibean = new RecommendBean();
							JSONObject disObj = discountArray.getJSONObject(i);
							if(disObj.has("id")){
								youjibean.setId(disObj.getString("id"));
							}
							if(disObj.has("title")){
								youjibean.setTitle(disObj.getString("title"));
							}
							if(disObj.has("subtitle")){
								youjibean.setSubtitle(disObj.getString("subtitle"));
							}
							if (disObj.has("image")) {
								youjibean.setImage(disObj.getString("image"));
							}
							
							if (disObj.has("detailedInfo")) {
								youjibean.setDetailedInfo(disObj.getString("detailedInfo"));
							}
							Recommends.add(youjibean);
						}
						parsed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// When the reply cannot be parsed or lacks retInfos, the stored version is left
			// unchanged, so the next visit with network tries the refresh again.
			if (!parsed) {
				database.close();
				myHandler.sendEmptyMessage(0x1233);
				return;
			}
			database.execSQL("delete from " + selectTableName);
			database.close();
			/** 新生成的数据 */
			for (RecommendBean recommendBean : Recommends) {
				// Each row is inserted with its own open and close, outside any transaction.
				database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"+ DBManager.DB_NAME, null);
				database.execSQL("insert into " + selectTableName +" (id,title,subtitle,image,detailedInfo) values(?,?,?,?,?)", new Object[] { recommendBean.getId(), recommendBean.getTitle(),
					recommendBean.getSubtitle(), recommendBean.getImage(), recommendBean.getDetailedInfo()});
				database.close();
			}
			/** 更新完成，把版本也更新 */
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"+ DBManager.DB_NAME, null);
			// The version row is written only after every insert. If no row has this name, the
			// update changes nothing and the local version stays 0.
			database.execSQL("update version set version = ? where name = '"+ selectVersionAndDataInfosName + "'", new Integer[] { WebVersion });
			database.close();
			//查询数据库
			Message msg = new Message();
			msg.what = 0x1233;
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 数据库得到本地的版本信息，重新赋值给LocalVersion
	 * 为了判断是否需要更新数据库
	 */
	private int getLocalVersion() {
		int LocalVersion = 0;
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ DBManager.DB_NAME, null);
		Cursor cursor1 = database.rawQuery("select version from version where name = '"
				+ selectVersionAndDataInfosName + "'", null);
		// With no matching row LocalVersion stays 0, which equals a failed web version of 0, so
		// neither case forces an update.
		if (cursor1.moveToNext()) {
			LocalVersion = cursor1.getInt(cursor1.getColumnIndex("version"));
		}
		cursor1.close();
		database.close();
		Log.v("myTag", "LocalVersion:"+LocalVersion);
		return LocalVersion;
	}
	
	/**
	 * 网络得到服务器的版本信息，重新赋值给WebVersion
	 * 为了判断是否需要更新数据库
	 */
	private int getWebVersion(){
		int WebVersion = 0;
		String str = WebserviceUtils.getVersionAndDataInfos(selectVersionAndDataInfosName);
		if (str == null || str.equals("")) {
		}
		else
		{
			try {
				JSONObject object = new JSONObject(str);
				if (object.has("retVersion")) {
					WebVersion = object.getInt("retVersion");
				}
			} catch (JSONException e) {
				// A malformed reply leaves WebVersion at 0, which JudgmentVersion treats as "keep
				// the cache".
				e.printStackTrace();
			}
		}
		Log.v("myTag", "WebVersion:"+WebVersion);
		return WebVersion;
	}
	
	/**
	 * 查询数据库，显示图片和文字
	 */
	private void queryDatabase(){
		// A fresh list replaces any list built during parsing, so the display always reflects what
		// is actually in the table.
		Recommends =  new ArrayList<RecommendBean>();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME,null);
		Cursor dataCursor = database.rawQuery("select * from "+selectTableName+" order by id asc", null);
		while (dataCursor.moveToNext()) {
			Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
			RecommendBean recommendbean = new RecommendBean();
			// Columns are read by position, assuming the order id, title, subtitle, image,
			// detailedInfo used by the insert in JudgmentVersion.
			recommendbean.setId(dataCursor.getString(0));
			recommendbean.setTitle(dataCursor.getString(1));
			recommendbean.setSubtitle(dataCursor.getString(2));
			recommendbean.setImage(dataCursor.getString(3));
			recommendbean.setDetailedInfo(dataCursor.getString(4));
			Recommends.add(recommendbean);
		}
		dataCursor.close();
		database.close();
		// Reached only on the UI thread, either from onCreate's offline path or from myHandler, so
		// touching the ListView here is allowed.
		initListview_show();
	}
	
	/**
	 * 异步任务判断版本，更新数据库
	 */
	class GetJsonFromWeb extends AsyncTask<String, Void, List<RecommendBean>> {
		@Override
		protected List<RecommendBean> doInBackground(String... params) {
			//判断网络版本
			JudgmentVersion();
			// Nothing is returned and there is no onPostExecute; the list is shown through the
			// 0x1233 message to myHandler.
			return null;
		}
	}

	/**
	 * 显示页面内容
	 */
	private void initListview_show(){
		// The adapter receives the same list object that onItemClick indexes, so a clicked
		// position maps directly to its bean.
		mMainAdapter = new MainAdapter(RecommendActivity.this,Recommends,pageTag);
		mMainRecommend.setAdapter(mMainAdapter);
		mMainRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent= new Intent(RecommendActivity.this,MoreRecommendActivity.class);
				RecommendBean recommendBean = Recommends.get(position);
				Log.v("myTag", "发送的tag为："+recommendBean.getId());
				// The detail screen receives the entry's id as "tag" and the section's pageTag.
				intent.putExtra("tag", recommendBean.getId());
				intent.putExtra("pageTag", pageTag);
				/** 因为在游线攻略时候，界面有所不同，为了传输的title与详细页面的小标题相同 */
				if(pageTag.equals("youxiangonglvePage"))
				{
					// Only the route-guide section passes the title, so the detail page's subtitle
					// matches the list entry.
					intent.putExtra("title", recommendBean.getTitle());
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 左上方返回按钮执行的事件 对应ID:Button-back
		 */
		case R.id.back:
			// Closing the activity returns to the screen that started it.
			finish();
			break;
		default:
			break;
		}
	}
}
