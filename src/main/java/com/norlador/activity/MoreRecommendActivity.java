/*
 * Shows the detail of one item chosen on another screen. onCreate reads the tag, pageTag and title
 * extras and maps pageTag to one of four local tables. findYoujiInfo then loads that row's
 * detailedInfo text into str, and RecommendMore parses str into RecommendMoreBean entries in
 * mRecommend, which the adapter shows together with tag. findYoujiInfo must run first because
 * RecommendMore reads only the shared str field.
 */
package com.norlador.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.adapter.MoreRecommendAdapter;
import com.norlador.database.DBManager;
import com.norlador.entity.RecommendMoreBean;
import com.norlador.hangzhougarden.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreRecommendActivity extends Activity implements View.OnClickListener
{
	private ListView mRecommendMoreListView;
	List<RecommendMoreBean> mRecommend;
	MoreRecommendAdapter mMoreRecommendAdapter;
	//从相关联的页面传参数
	String tag;//详情页的id
	String pageTag;//记录区别页面
	String name;
	//根据上面那个参数，然后拼接此变量的值，查询的表明，根据不同的表名而得到数据库中不同的数据，即id相同，但是，不同表中所存在的数据是不一样的
	String selectTableName;
	
	private SQLiteDatabase database;  //定义SQLiteDatabase对象名
	String str = "";//查询数据库表数据的原始结果
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
         super.onCreate(savedInstanceState);
 	   
         System.gc();//系统的回收机制，优化程序
 		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
 		this.setContentView(R.layout.recommend_more);
 		
 		mRecommendMoreListView = (ListView)findViewById(R.id.recommendmore_list);
 		
 		TextView title = (TextView) findViewById(R.id.textView1);
 	
 		Button left_button = (Button) findViewById(R.id.back);
 		left_button.setOnClickListener(this);
 		Intent intent = getIntent();
 		// getExtras() must be non-null and carry tag and pageTag; pageTag is used with equals
 		// below, so it must be present.
 		tag = intent.getExtras().getString("tag");
 		Log.v("myTag", "接收到tag为：" + tag);
 		pageTag = intent.getExtras().getString("pageTag");
 		name = intent.getExtras().getString("title");
 		Log.v("myTag", "接收到tag为：" + pageTag);
 		
 		// pageTag picks both the table and the heading; only youxiangonglvePage uses the title
 		// extra, the other three show fixed text, and any other value leaves selectTableName null.
 		if(pageTag.equals("recommendMorePage"))
		{
 			selectTableName = "XiHuTeSheZhiWuTable";
 			title.setText("西湖特色植物文化详情");
		}else if(pageTag.equals("youxiangonglvePage"))
		{
			selectTableName = "YouXianGongLueTable";
			title.setText(name);
		}else if(pageTag.equals("yuanquhuodongPage"))
		{
			selectTableName = "JingQuHuoDongTable";
			title.setText("园区活动详情");
		}else if(pageTag.equals("canyinxiuxianPage"))
		{
			selectTableName = "ChanYinXiuXianTable";
			title.setText("餐饮休闲详情");
		}
		try {
			findYoujiInfo();
		} catch (JSONException e)
		{
			Log.v("myTag","查询数据库异常");
			e.printStackTrace();
		}
 		RecommendMore();
 		// The adapter gets the field mRecommend, not RecommendMore's return value, so after a
 		// failure inside the loop it holds the entries added before the error, and it is null when
 		// str was empty.
 		mMoreRecommendAdapter = new MoreRecommendAdapter(this, mRecommend,tag);
 		mRecommendMoreListView.setAdapter(mMoreRecommendAdapter);
 		

}

	
	
	
	//根据tag得到本地数据库对应表中的详情数据
		public String findYoujiInfo() throws JSONException
		{
			
				String url = DBManager.DB_PATH + "/" + DBManager.DB_NAME;// 获得手机的
				database = SQLiteDatabase.openOrCreateDatabase(url, null);// 打开数据
				// The table name is joined into the SQL text while the id is bound as a parameter;
				// if several rows match, the loop keeps the last one, and with none str keeps its
				// initial empty value.
				Cursor cursor = database.rawQuery("select detailedInfo from " +selectTableName+ " where id = ? ",new String[] { String.valueOf(tag) });
				while (cursor.moveToNext()) {
					 str = cursor.getString(0);
				}
				
				cursor.close();
				database.close();
				return str;
				
		}
	
	
	//  数据库数据解析处理   对应表中某个id 的详情数据
		public List<RecommendMoreBean> RecommendMore()
		{
			if (str != null && !str.equals("")) {

				try {
					// str must hold a JSON array of objects; each may carry type, content and
					// AndroidHideContent, and a missing key leaves that bean field unset.
					JSONArray discountArray = new JSONArray(str);
					// The list is created only after the array parses, so unparsable text leaves
					// mRecommend null.
					mRecommend = new ArrayList<RecommendMoreBean>();

					for (int i = 0; i < discountArray.length(); i++) {

						RecommendMoreBean recommendMorebean = new RecommendMoreBean();
						// 从JSONArray中提出一个JSONObject对象
						JSONObject disObj = discountArray.getJSONObject(i);
						
						if (disObj.has("type")) {
							recommendMorebean.setType(disObj.getString("type"));
						}
						if (disObj.has("content")) {
							recommendMorebean.setContent(disObj.getString("content"));
						}
						if (disObj.has("AndroidHideContent"))
						{
							recommendMorebean.setAndroidHideContent(disObj.getString("AndroidHideContent"));
						}

						mRecommend.add(recommendMorebean);

					}
					return mRecommend;

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}
			return mRecommend;

		}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the back button is wired to this listener, in onCreate.
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
		
	}
	
	

}
