/*
 * Shows a scenic area guide: a description that starts collapsed at two lines and expands or
 * collapses on tap, links to a flower guide screen and a dial dialog, and a scrolling weather
 * line. At the end of onCreate a WeatherTask shows a progress dialog, fetches a JSON string
 * through WebserviceUtils.getWeather on a background thread, and parses it with jsonToObject into
 * Weather objects. On the UI thread it then dismisses the dialog and hands the list to initView,
 * which writes the first entry into the marquee. Cancelling the dialog cancels the task and closes
 * the activity.
 */
package com.norlador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.entity.Weather;
import com.norlador.hangzhougarden.R;
import com.norlador.util.MarqueeTextView;
import com.norlador.util.WebserviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OverviewOfScenicSpotsActivity extends Activity implements
		View.OnClickListener {

	private Button mBack;
	MarqueeTextView weather_roll_texTextView;
	TextView descriptionView;
	TextView shanghuayuelizhinan_textview;
	View expandView;
	int maxDescripLine = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_overview_of_scenic_spots_actiity);

		((TextView) findViewById(R.id.textView1)).setText("景区指南");
		weather_roll_texTextView = (MarqueeTextView) findViewById(R.id.weather_roll_text);

		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		descriptionView = (TextView) findViewById(R.id.description_view);
		shanghuayuelizhinan_textview = (TextView) findViewById(R.id.shanghuayuelizhinan_textview);
		expandView = findViewById(R.id.expand_view);
		descriptionView.setText(getText(R.string.jingqujianjie));

		// Starts collapsed at exactly two lines' height, the same height the collapse branch
		// animates back to.
		descriptionView.setHeight(descriptionView.getLineHeight() * 2);

		// getLineCount is only valid after layout, so the check is posted to run once the view is
		// laid out; the arrow shows only when the text needs more than two lines.
		descriptionView.post(new Runnable() {
			@Override
			public void run() {
				expandView.setVisibility(descriptionView.getLineCount() > 2 ? View.VISIBLE
						: View.GONE);
			}
		});
		shanghuayuelizhinan_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OverviewOfScenicSpotsActivity.this,
						FlowersExperienceGuideActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.description_layout_3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog();
					}
				});
		
		findViewById(R.id.description_layout).setOnClickListener(
				new View.OnClickListener() {
					// Starts false, so the first tap expands; it flips on every tap and lives in
					// this one listener instance.
					boolean isExpand;

					@Override
					public void onClick(View v) {
						isExpand = !isExpand;
						// Stopping any running height animation first makes startValue the
						// current, possibly mid-animation, height.
						descriptionView.clearAnimation();
						final int startValue = descriptionView.getHeight();
						final int i;
						int durationMillis = 350;
						Animation animation;
						if (isExpand) {
							// i is the height change: full text height minus current height.
							// Example: line height 40, 6 lines, collapsed at 80 gives i = 240 - 80
							// = 160.
							i = descriptionView.getLineHeight()
									* descriptionView.getLineCount()
									- startValue;
							// The arrow turns half a turn about its centre, and fill-after holds
							// it at the end angle once the animation stops.
							animation = new RotateAnimation(0, 180,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(durationMillis);
							animation.setFillAfter(true);
							expandView.startAnimation(animation);
						} else {
							// Collapsing targets two lines; from the 240 above, i = 80 - 240 =
							// -160.
							i = descriptionView.getLineHeight() * 2
									- startValue;
							animation = new RotateAnimation(180, 0,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(durationMillis);
							animation.setFillAfter(true);
							expandView.startAnimation(animation);
						}
						// animate the text height between its collapsed and expanded size
						animation = new Animation() {
							@Override
							protected void applyTransformation(
									float interpolatedTime, Transformation t) {
								// interpolatedTime goes from 0 to 1, so the height moves from
								// startValue to startValue + i, the target size.
								descriptionView
										.setHeight((int) (startValue + i
												* interpolatedTime));
							}
						};
						animation.setDuration(durationMillis);
						descriptionView.startAnimation(animation);
					}
				});

		task = new WeatherTask();
		// The argument is the place name passed to getWeather; the task starts after the views it
		// updates have been found.
		task.execute("杭州植物园");
	}

	
	/**
	 * Choosing the single list item opens the dialer with the number filled in; ACTION_DIAL leaves
	 * the user to place the call.
	 */
	private void mDialog(){
		final String[] items = {"000-00000000"};  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("拨打电话");  
        
        builder.setItems(items, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                switch (which) {
				case 0:
					     Intent intent = new Intent(Intent.ACTION_DIAL);  
			                Uri data = Uri.parse("tel:000-00000000");  
			                intent.setData(data);  
			                startActivity(intent); 
					break;
				default:
					break;
				}
            }  
        });  
        
        builder.show();  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void initView(List<Weather> result) {
		// null comes from an empty or unparseable response, a retCode other than "1", or a missing
		// retList; an empty list comes from an empty retList.
		if (result == null || result.size() < 1) {
			Toast.makeText(OverviewOfScenicSpotsActivity.this, "天气预报数据查询错误,连接服务器错误!",
					Toast.LENGTH_SHORT).show();
			weather_roll_texTextView.setText("天气预报数据查询错误,请检查网络！");
		} else {
			// Only the first entry is shown, and a field absent from the JSON was stored as null
			// and prints as "null".
			weather_roll_texTextView.setText("天气：" + result.get(0).getsWeather()
					+ " 风速：" + result.get(0).getsWind() + " 温度："
					+ result.get(0).getsTemp() + " 当前温度："
					+ result.get(0).getsCurTemp());
		}

	}

	public Date getCurrentDay() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	/**
	 * 把字符串转换成日期类型yyyyMMdd
	 * 
	 * @param myDate
	 * @return Date
	 */
	public Date changeDayFormat(String myDate) {
		Date date = null;
		try {
			SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMdd");
			// An unparseable string is swallowed and null is returned.
			date = dateformat1.parse(myDate);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * 把日期类型转换成字符串M月d日
	 * 
	 * @param myday
	 * @return String
	 */
	public String getMyDayFormat(Date myday) {
		String date = "";
		try {
			SimpleDateFormat dateformat1 = new SimpleDateFormat("M月d日");
			// A null date makes format throw, which is caught and yields an empty string.
			date = dateformat1.format(myday);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * 把日期类型转换成周
	 * 
	 * @param myday
	 * @return String
	 */
	public String getMyWeekFormat(Date myday) {
		String date = "";
		try {
			SimpleDateFormat dateformat1 = new SimpleDateFormat("E");
			date = dateformat1.format(myday);
			// Only a one-character result is read as a digit 1 to 7, with 1 mapped to Sunday;
			// longer names are returned as formatted and any other single character becomes empty.
			if (date.length() <= 1) {
				if ("1".equals(date)) {
					date = "星期天";
				} else if ("2".equals(date)) {
					date = "星期一";
				} else if ("3".equals(date)) {
					date = "星期二";
				} else if ("4".equals(date)) {
					date = "星期三";
				} else if ("5".equals(date)) {
					date = "星期四";
				} else if ("6".equals(date)) {
					date = "星期五";
				} else if ("7".equals(date)) {
					date = "星期六";
				} else {
					date = "";
				}
			}
		} catch (Exception e) {
			date = "";
		}
		return date;
	}

	private Date addDay(Date start, int div) {
		Date date = null;
		try {
			Calendar cd = Calendar.getInstance();
			cd.setTime(start);
			// Calendar.add carries across month and year boundaries and a negative div moves
			// backwards; a null start throws inside the try and null is returned.
			cd.add(Calendar.DATE, div);
			date = cd.getTime();
		} catch (Exception e) {
		}
		return date;
	}

	public List jsonToObject(String json) {
		List<Weather> listWea = null;
		// Empty or null input yields null rather than an empty list, which initView treats as an
		// error.
		if (json == null || json.equals("")) {
			return listWea;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(json);
			// The cast requires a top-level JSON object; anything else throws ClassCastException,
			// caught below, and null is returned.
			JSONObject retObj = (JSONObject) jsonParser.nextValue();
			String ret = retObj.getString("retCode");
			// getString throws if retExplain is absent, so that key must be present for parsing to
			// go on even though its value is discarded.
			retObj.getString("retExplain");
			if (ret == null || (!ret.equals("1"))) {
				return listWea;
			}
			if (retObj.has("retList")) {
				listWea = new ArrayList<Weather>();
				JSONArray array = retObj.getJSONArray("retList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);

					Weather weather = new Weather();
					// Each field is optional: an absent key becomes null instead of throwing.
					weather.setsDay(jsonObject.has("sDay") ? jsonObject
							.getString("sDay") : null);
					weather.setsTemp(jsonObject.has("sTemp") ? jsonObject
							.getString("sTemp") : null);
					weather.setsCurAdvice(jsonObject.has("sCurAdvice") ? jsonObject
							.getString("sCurAdvice") : null);
					weather.setsCurHumidity(jsonObject.has("sCurHumidity") ? jsonObject
							.getString("sCurHumidity") : null);
					weather.setsImgs(jsonObject.has("sImgs") ? jsonObject
							.getString("sImgs") : null);
					weather.setsWeek(jsonObject.has("sWeek") ? jsonObject
							.getString("sWeek") : null);
					weather.setsWind(jsonObject.has("sWind") ? jsonObject
							.getString("sWind") : null);
					weather.setsCurTemp(jsonObject.has("sCurTemp") ? jsonObject
							.getString("sCurTemp") : null);
					weather.setsWeather(jsonObject.has("sWeather") ? jsonObject
							.getString("sWeather") : null);
					listWea.add(weather);
				}
			}
		} catch (Exception e) {
			// An exception after retList starts being read returns the entries parsed so far; one
			// before that returns null.
			e.printStackTrace();
		}

		return listWea;
	}

	WeatherTask task;

	class WeatherTask extends AsyncTask<String, Void, List<Weather>> {
		ProgressDialog pd;

		@Override
		protected List<Weather> doInBackground(String... params) {
			// Runs off the UI thread, and parsing with jsonToObject happens here too.
			String json = WebserviceUtils.getWeather(params[0]);
			return jsonToObject(json);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(OverviewOfScenicSpotsActivity.this,
					"进度信息", "正在查询", true);
			// Cancelable, so back dismisses the dialog and triggers the cancel listener.
			pd.setCancelable(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Uses the outer task field, which onCreate sets before execute, so it refers
					// to this running task; cancel(true) may interrupt the fetch and then
					// onPostExecute does not run.
					task.cancel(true);
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(List<Weather> result) {
			super.onPostExecute(result);
			// Runs on the UI thread once the background work has finished without being cancelled.
			pd.dismiss();
			initView(result);
		}
	}
}
