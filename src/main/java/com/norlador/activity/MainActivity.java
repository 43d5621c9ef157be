/*
 * Builds the home screen: a looping image pager that scrolls by itself, eight tiles and a 'more'
 * link that open other activities, and a recommendation list read from a local SQLite file. With
 * an active network, an AsyncTask compares the file's stored version with the one the web service
 * reports. When they differ, it replaces the XiHuTeSheZhiWuTable rows with the service's items and
 * records the new version. The background thread then posts message 0x1234 to myHandler, which
 * reloads the rows on the main thread and binds them to the list. Without a network the rows are
 * read at once.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.adapter.ImagePagerAdapter;
import com.norlador.adapter.MainAdapter;
import com.norlador.beacon.model.BeaconActionManager;
import com.norlador.database.DBManager;
import com.norlador.entity.RecommendBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.AutoScrollViewPager;
import com.norlador.util.MarqueeTextView;
import com.norlador.util.WebserviceUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout mJingquzhinan,mDaoyouditu,mYouxiangonglve,mYuanquhuodong;
	private LinearLayout mZhiwutuijian,mMenpiaofuwu,mCanyinxiuxian,mShangyezuping;
	private ListView mMainRecommend;
	private TextView mRecommendmore;
	
	MarqueeTextView roll_TextView;
	private AutoScrollViewPager viewPager;
	private ArrayList<Integer> imageIdList;
	
	MainAdapter mMainAdapter;
	List<RecommendBean> Recommends;
	
	/**
	 * Every method that touches the file reassigns this field: each opens its own connection
	 * through it and closes that connection before returning.
	 */
	private SQLiteDatabase database;
    public DBManager dbHelper;
    
	private BeaconActionManager m_baManager;
	 
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
	 * the first press always fall outside the 2000 ms window.
	 */
	private long exitTime = 0;
	public static final String ACTIVITY_TAG = "myTag";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.gc();
		
		// DBManager is opened and closed once before anything else here opens
		// DBManager.DB_PATH/DBManager.DB_NAME directly, so whatever openDatabase does happens
		// before any query below.
		dbHelper = new DBManager(this);			  
	    dbHelper.openDatabase();
	    dbHelper.closeDatabase();
	    
	    // initActivity must run first because it sets the content view and looks up
	    // mMainRecommend. initListView's offline path uses that view at once through
	    // queryDatabase.
	    initActivity();
	   
	    initListView();
	    
	    //register崩溃管理器
		PgyCrashManager.register(this );
		//检查更新接口
		PgyUpdateManager.register(this );
	    
	    //创建Beacon管理器
	    m_baManager = new BeaconActionManager(this);
	    //检测蓝牙是否打开
	    m_baManager.getManagerInstance().askBloothIsOpen(this);
	    
	}
	
	private void initActivity() {
		
		setContentView(R.layout.home_page);
		
		mMainRecommend = (ListView) findViewById(R.id.mainRecommend);
		
		roll_TextView = (MarqueeTextView) findViewById(R.id.roll_TextView);
		
		viewPager = (AutoScrollViewPager) findViewById(R.id.pager);
		
		imageIdList = new ArrayList<Integer>();
		imageIdList.add(R.drawable.navi_1);
		imageIdList.add(R.drawable.navi_2);
		imageIdList.add(R.drawable.navi_3);
		imageIdList.add(R.drawable.navi_4);
		imageIdList.add(R.drawable.navi_5);
	        
		// The pager starts near Integer.MAX_VALUE / 2 with this looping adapter, which leaves room
		// to swipe backwards from the first image.
		viewPager.setAdapter(new ImagePagerAdapter(this, imageIdList).setInfiniteLoop(true));
		viewPager.setOnPageChangeListener(null);
		// 开始自动翻页
		viewPager.setInterval(5000);
		// The start index below is rounded down to a multiple of the image count.
		// Integer.MAX_VALUE / 2 is 1073741823, which mod 5 is 3, so the pager starts at
		// 1073741820, which has the same remainder as item 0.
		viewPager.startAutoScroll();
		// 设置翻页的偏移
		viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % imageIdList.size()));
		
		mJingquzhinan = (LinearLayout) findViewById(R.id.jingquzhinan);
		mJingquzhinan.setOnClickListener(this);
		mDaoyouditu = (LinearLayout) findViewById(R.id.daoyouditu);
		mDaoyouditu.setOnClickListener(this);
		mYouxiangonglve = (LinearLayout) findViewById(R.id.youxiangonglve);
		mYouxiangonglve.setOnClickListener(this);
		mYuanquhuodong = (LinearLayout) findViewById(R.id.yuanquhuodong);
		mYuanquhuodong.setOnClickListener(this);
		mZhiwutuijian = (LinearLayout) findViewById(R.id.zhiwutuijian);
		mZhiwutuijian.setOnClickListener(this);
		mMenpiaofuwu = (LinearLayout) findViewById(R.id.menpiaofuwu);
		mMenpiaofuwu.setOnClickListener(this);
		mCanyinxiuxian = (LinearLayout) findViewById(R.id.canyinxiuxian);
		mCanyinxiuxian.setOnClickListener(this);
		mShangyezuping = (LinearLayout) findViewById(R.id.shangyezuping);
		mShangyezuping.setOnClickListener(this);
		
		
		
		mRecommendmore  = (TextView) findViewById(R.id.recommendMore);
		mRecommendmore.setOnClickListener(this);
		
	}
	
    /*
     * 按返回键是否销毁该Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms leave the app. For example, a press at 10000 ms shows
        // the toast and stores 10000; a second press at 11500 ms gives 1500, which is not above
        // 2000, so the activity finishes and the process exits. Returning true consumes the key,
        // so the first press never reaches the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.doubleclick_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onClick(View v) {
		// The tiles that open RecommendActivity differ only in the pageTag extra they pass. Ids
		// with no case do nothing.
		switch (v.getId()) {
		case R.id.jingquzhinan:
			Intent gongdagaikuangIntent=new Intent(MainActivity.this, OverviewOfScenicSpotsActivity.class);
			startActivity(gongdagaikuangIntent);
			break;
		case R.id.daoyouditu:
			Intent cangshuIntent=new Intent(MainActivity.this, TourGuideMapActiity.class);
			cangshuIntent.putExtra("pageTag", "daoyoudituPage");
			startActivity(cangshuIntent);
			break;
		case R.id.youxiangonglve:
			Intent youxiangIntent=new Intent(MainActivity.this, RecommendActivity.class);
			youxiangIntent.putExtra("pageTag", "youxiangonglvePage");
			startActivity(youxiangIntent);
			break;
		case R.id.yuanquhuodong:
			Intent yuanquhuodongIntent=new Intent(MainActivity.this, RecommendActivity.class);
			yuanquhuodongIntent.putExtra("pageTag", "yuanquhuodongPage");
			startActivity(yuanquhuodongIntent);
			break;
		case R.id.zhiwutuijian:
			Intent tejiazhiwuIntent=new Intent(MainActivity.this, CharacteristicPlantActivity.class);
			startActivity(tejiazhiwuIntent);
			break;
		case R.id.menpiaofuwu:
			Intent menpiaofuwuIntent=new Intent(MainActivity.this, TicketServiceActivity.class);
			startActivity(menpiaofuwuIntent);
			break;
		case R.id.canyinxiuxian:
			Intent canyinxiuxianIntent=new Intent(MainActivity.this, RecommendActivity.class);
			canyinxiuxianIntent.putExtra("pageTag", "canyinxiuxianPage");
			startActivity(canyinxiuxianIntent);
			break;
		case R.id.shangyezuping:
			Intent shangyezupingIntent=new Intent(MainActivity.this, CommercialRentalActivity.class);
			startActivity(shangyezupingIntent);
			break;
		case R.id.recommendMore:
			Intent recommendMoreIntent=new Intent(MainActivity.this, RecommendActivity.class);
			recommendMoreIntent.putExtra("pageTag", "recommendMorePage");
			startActivity(recommendMoreIntent);
			break;
		}
		
	}
	
	
	/**
	 * getActiveNetworkInfo returns null when no network is connected. Both null and not-available
	 * therefore send the list to the local database instead of the web service.
	 */
	private void initListView(){
		
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
		//是否有网络
		if (info != null&&info.isAvailable()) { 
			//有网络:请求服务器
			GetJsonFromWeb mGetJsonFromWeb=new GetJsonFromWeb();
			mGetJsonFromWeb.execute();
		} else {
			//无网络:查询本地数据库
			queryDatabase();
		}
		
	}
	
	/**
	 * All work happens in doInBackground, and the result is always null. The list is updated only
	 * through myHandler, because views must be touched on the main thread.
	 */
	class GetJsonFromWeb extends AsyncTask<String,Void,List<RecommendBean>> {
		
		@Override
		protected List<RecommendBean> doInBackground(String... params) {
			JudgmentVersionAndDataInfos();
			return null;
		}
	}
	
	/**
	 * The two conditions are complements, so exactly one branch runs. A web version of 0 means it
	 * could not be read and counts as up to date: local 3 with web 0 reads the local rows, while
	 * local 3 with web 4 refreshes the table and stores 4.
	 */
	private void JudgmentVersionAndDataInfos() {
		
		int LocalVersion = getLocalVersion();
		int WebVersion = getWebVersion();
		
		//版本信息相同，查询数据库
		if (LocalVersion==WebVersion||WebVersion==0){
			Log.v(ACTIVITY_TAG, "版本信息相同");
			Message msg = new Message();
			msg.what = 0x1234;
			myHandler.sendMessage(msg);
		}
		
		//版本信息不同，网络请求数据
		if (LocalVersion!=WebVersion&&WebVersion!=0){
			Log.v(ACTIVITY_TAG, "网络版本高于本地版本");
			//打开或创建数据库
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+ "/"+ DBManager.DB_NAME, null);
			//删除原数据
			String sql1 = "delete from XiHuTeSheZhiWuTable";
			// Old rows are removed only once the new reply has been parsed.
			boolean parsed = false;
			
			//网络请求数据
			String CulturalRelicsJsonReturn = WebserviceUtils.getXiHuTeSheZhiWuVersion();
			
			//解析数据
			Recommends = new ArrayList<>();
			// A null or empty reply skips parsing and leaves parsed false.
			if(CulturalRelicsJsonReturn!=null&&!CulturalRelicsJsonReturn.equals("")){
				JSONObject jsonobject;
				//解析服务器数据
				try {
					// An exception stops parsing before parsed is set, so the table and its version
					// stay as they are. Keys missing from an item leave that field
					// unset.
					jsonobject = new JSONObject(CulturalRelicsJsonReturn);
					// A reply without retInfos also leaves parsed false. An empty retInfos array
					// does set parsed, so the table is emptied and the new version is still
					// stored.
					if(jsonobject.has("retInfos")){
						JSONArray disInfo = jsonobject.getJSONArray("retInfos");
						for (int i = 0; i < disInfo.length(); i++) {
							RecommendBean youjibean = new RecommendBean();
							JSONObject disObj = disInfo.getJSONObject(i);
							if(disObj.has("id")){
								youjibean.setId(disObj.getString("id"));
							}
							if(disObj.has("title")){
								youjibean.setTitle(disObj.getString("title"));
							}
							if(disObj.has("subtitle")){
								youjibean.setSubtitle(disObj.getString("subtitle"));
							}
							if(disObj.has("image")){
								youjibean.setImage(disObj.getString("image"));
							}
							if(disObj.has("detailedInfo")){
								youjibean.setDetailedInfo(disObj.getString("detailedInfo"));
							}
							
							Recommends.add(youjibean);
						}
						parsed = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			// Without a parsed reply, the connection opened above is closed and the handler
			// reloads the existing rows, as when the versions match.
			if (!parsed) {
				database.close();
				myHandler.sendEmptyMessage(0x1234);
				return;
			}
			// The delete runs only after parsing succeeded and before the inserts, so afterwards
			// the table holds just the new items.
			database.execSQL(sql1);
			database.close();
			//将解析的数据存入数据库
			for(RecommendBean temp : Recommends){	
				database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+ "/"+ DBManager.DB_NAME, null);
				//插入数据
				String sql = "insert into XiHuTeSheZhiWuTable (id,title,subtitle,image,detailedInfo)" +
						" values(?,?,?,?,?)";
				database.execSQL(sql,new Object[]{temp.getId(),temp.getTitle(),temp.getSubtitle(),temp.getImage(),temp.getDetailedInfo()});
				database.close();
			}
			
			//执行完任务后更改版本信息，版本标记为 已更新 WebVersion
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+ "/"+ DBManager.DB_NAME, null);
			String sql = "update version set version = ? where name = 'XiHuTeSheZhiWu'";
			// The version is written only after every row is inserted. The next version check
			// therefore sees WebVersion only once the new rows are in place.
			database.execSQL(sql, new Integer[] { WebVersion });
			database.close();
			
	        //在JudgmentVersionAndDataInfos执行完任务后利用Handler发送一个message，接收到之后，去执行更改UI的操作
			Message msg = new Message();
			msg.what = 0x1234;
			myHandler.sendMessage(msg);
        }
			
	}
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and queryDatabase may set the list adapter. The background task
	 * reaches the UI only through it.
	 */
	final Handler myHandler = new Handler() {  
	    @Override
	    public void handleMessage(Message msg) {   
	         if (msg.what == 0x1234) { 
	        	 Log.v(ACTIVITY_TAG, "接收到message发送的消息");
	        	 //查询数据
	        	 queryDatabase();
	         }   
	    }         
	};

	/**
	 * Returns the version stored for XiHuTeSheZhiWu, or 0 when the table has no such row. Only the
	 * first matching row is read.
	 */
	private int getLocalVersion() {
		
		int LocalVersion = 0;
		//打开或创建数据库
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
				+ "/" + DBManager.DB_NAME, null);
		//查询本地版本信息
		String sql2 = "select version from version where name = 'XiHuTeSheZhiWu'";
		Cursor cursor2 = database.rawQuery(sql2, null);
		//获得本地版本信息
		if (cursor2.moveToNext()) {
			LocalVersion = cursor2.getInt(cursor2.getColumnIndex("version"));
		}
		
		cursor2.close();
		database.close();
		
		Log.v(ACTIVITY_TAG, "LocalVersion:" + LocalVersion);
		
		return LocalVersion;
	}
	
	/**
	 * Returns 0 for a null or empty reply, JSON that cannot be parsed, or a missing retVersion
	 * key; JudgmentVersionAndDataInfos treats 0 as no update. The refresh branch calls the same
	 * WebserviceUtils method again and reads retInfos from that reply.
	 */
	private int getWebVersion() {
		
		int WebVersion = 0;
		//请求网络版本信息
		String DatabaseVersionJsonReturn = WebserviceUtils.getXiHuTeSheZhiWuVersion();
		//.从网络上请求的版本信息
		if(DatabaseVersionJsonReturn!=null&&!DatabaseVersionJsonReturn.equals("")){
			try {
				JSONObject jsonobject = new JSONObject(DatabaseVersionJsonReturn);
				if(jsonobject.has("retVersion")){
					WebVersion = jsonobject.getInt("retVersion");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.v(ACTIVITY_TAG, "WebVersion:"+WebVersion);
		
		return WebVersion;
	}
	
	/**
	 * Rebuilds Recommends from scratch and reads columns by position, so the table's columns must
	 * stay in the insert's order: id, title, subtitle, image, detailedInfo. It ends by rebinding
	 * the list, so it must run on the main thread.
	 */
	private void queryDatabase() {
		
		Recommends = new ArrayList<>();
		//打开或创建数据库
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
				+ "/" + DBManager.DB_NAME, null);
		//查询数据
		String sql = "select * from XiHuTeSheZhiWuTable order by id asc";
		Cursor cursor2 = database.rawQuery(sql,null);
		while(cursor2.moveToNext()){
			Log.v(ACTIVITY_TAG,"执行一次向集合中添加刚查询出的数据");
			//将数据添加到集合中去
			RecommendBean recommendbean = new RecommendBean();
			recommendbean.setId(cursor2.getString(0));
			recommendbean.setTitle(cursor2.getString(1));
			recommendbean.setSubtitle(cursor2.getString(2));
			recommendbean.setImage(cursor2.getString(3));
			recommendbean.setDetailedInfo(cursor2.getString(4));

			Recommends.add(recommendbean);
		}
		cursor2.close();
		database.close();
		
		initListview();
	}
	
	/**
	 * A new adapter is built on each call. The click listener reads the Recommends field at click
	 * time, and position indexes that list, which is the one just given to the adapter.
	 */
	private void initListview() {
		
		mMainAdapter = new MainAdapter(this, Recommends, "recommendMorePage");
		mMainRecommend.setAdapter(mMainAdapter);
		
        fixListViewHeight(mMainRecommend);
        mMainRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
            	Intent intent = new Intent(MainActivity.this,MoreRecommendActivity.class);
            	//获得该项中的所有数据
            	RecommendBean recommendbean = Recommends.get(position);
            	Log.v(ACTIVITY_TAG, "发送的tag为："+recommendbean.getId());
            	//将数据的id传递到下一个activity
            	intent.putExtra("tag",recommendbean.getId());
            	intent.putExtra("pageTag","recommendMorePage");
            	startActivity(intent);
            }
         });
		
	}
	
	
	public void fixListViewHeight(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }   
        int totalHeight = 0;
        //布局多个图片，请把下面数字改为相应的集合长度，例如list.size()
        int numShow = 1;
        // Only the first numShow rows, where the list has that many, are measured. measure(0, 0)
        // passes UNSPECIFIED, which gives each row its natural height.
        for (int i = 0,len = Math.min(numShow, listAdapter.getCount()); i < len; i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Divider heights are added for every row, not just the measured ones. With 3 rows of 120
        // px each and 2 px dividers, the height is 120 + 2 × 2 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    } 
	
}
