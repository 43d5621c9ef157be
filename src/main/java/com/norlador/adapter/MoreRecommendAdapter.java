/*
 * Renders a list of RecommendMoreBean rows, each shown as a title, plain text, image, dialable
 * phone text, tour-route button or card block, chosen by the row's type string. getView inflates
 * recommend_more_item only when no recycled view is passed, keeps its widgets in a ListItemView
 * stored as the view's tag, hides every block and clears the phone styling, then shows only what
 * the row's type needs. Phone rows open mDialog to pick a number to dial. Route rows start the
 * guide map with the route data split into an array. Card rows parse JSON content, and their
 * clicks start the card detail screen with the card id, the device id and the constructor's tag.
 */
package com.norlador.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.activity.GaikuoxiangqingActivity;
import com.norlador.activity.MoreCardActivity;
import com.norlador.activity.TourGuideMapActiity;
import com.norlador.entity.RecommendMoreBean;
import com.norlador.entity.TuijianCountBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//更多推荐的适配器
public class MoreRecommendAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	/**
	 * The caller's list is kept by reference, so getCount and getView see its contents as they are
	 * at each call.
	 */
	private List<RecommendMoreBean> mRecommendMoreBeans;
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Filled only by getIMEI, which the card click handlers call right before copying it into the
	 * intent.
	 */
	private String IMEI;// 手机串码
	/**
	 * These fields are overwritten by each getView call. Click handlers therefore capture final
	 * local copies such as phoneNumbers and hideContent, since by the time a click arrives the
	 * fields may hold a later row's values.
	 */
	RecommendMoreBean pp;
	String count = "";// 存放电话号码的字符串
	List<TuijianCountBean> Tuijian ;
	TuijianCountBean tuijianCountBean;
	/**
	 * Passed on unchanged as the "tag" extra when a card opens its detail screen.
	 */
	String tag;// 界面传值
	String mAndroidHideContent = null; // 逗号分隔的游览数据

	public MoreRecommendAdapter(Context context,
			List<RecommendMoreBean> recommendmore,String tag) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.mRecommendMoreBeans = recommendmore;
		this.tag = tag;
	}

	// 获取手机串码的方法
	public void getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context// //获得设备id(手机串码)
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
	}

	/**
	 * Holds one inflated row's widgets so a recycled view skips findViewById. mTextColors keeps
	 * the layout's original text colours so a reused phone row can be turned back from blue.
	 */
	class ListItemView {
		private ImageView mImage,kajuan,kajuan_logo;
		private TextView mTitle, mText, mTextButton,kajuan_title ,kajuan_sub_title,zuozhe;
		private LinearLayout kajuan_LinearLayout_Button,kajuan_LinearLayout,kajuan_LinearLayout_1,kajuan_LinearLayout_2,LQ_kajuan_LinearLayout;
		private Button LQ_kajuan_Button, kajuan_Button;
		private ColorStateList mTextColors;
	}

	@Override
	public int getCount() {
		return mRecommendMoreBeans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;
		// Only a fresh view is inflated and looked up; a recycled view brings its holder back
		// through getTag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.recommend_more_item,
					null);
			listItemView.mImage = (ImageView) convertView
					.findViewById(R.id.recommendmoreImage);
			listItemView.mText = (TextView) convertView
					.findViewById(R.id.recommendmoreText);
			// Captured before any row turns the text blue, so the reset at the start of each bind
			// restores the layout's own colours.
			listItemView.mTextColors = listItemView.mText.getTextColors();
			listItemView.mTitle = (TextView) convertView
					.findViewById(R.id.recommendmoreText_title);
			listItemView.mTextButton = (TextView) convertView
					.findViewById(R.id.recommendmoreText_button);
			//卡卷
						listItemView.kajuan_LinearLayout = (LinearLayout) convertView.findViewById(R.id.kajuan_LinearLayout);
						listItemView.kajuan_LinearLayout_1 = (LinearLayout) convertView.findViewById(R.id.kajuan_LinearLayout_1);
						listItemView.kajuan_LinearLayout_2 = (LinearLayout) convertView.findViewById(R.id.kajuan_LinearLayout_2);
						listItemView.kajuan_LinearLayout_Button = (LinearLayout) convertView.findViewById(R.id.kajuan_LinearLayout_Button);
						listItemView.kajuan_logo = (ImageView) convertView.findViewById(R.id.kajuan_logo);
						listItemView.kajuan_title = (TextView) convertView.findViewById(R.id.kajuan_title);
						listItemView.kajuan_sub_title = (TextView) convertView.findViewById(R.id.kajuan_sub_title);
						listItemView.LQ_kajuan_LinearLayout = (LinearLayout) convertView.findViewById(R.id.LQ_kajuan_LinearLayout);
						listItemView.LQ_kajuan_Button = (Button) convertView.findViewById(R.id.LQ_kajuan_Button);
						listItemView.kajuan_Button = (Button) convertView.findViewById(R.id.kajuan_Button);
			convertView.setTag(listItemView);
			
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Everything starts hidden because a recycled view may still show the previous row's type.
		// Each type branch below makes only its own views visible, and a type that matches no
		// branch leaves the row empty.
		listItemView.mImage.setVisibility(View.GONE);
		listItemView.mText.setVisibility(View.GONE);
		listItemView.mTextButton.setVisibility(View.GONE);
		listItemView.mTitle.setVisibility(View.GONE);
		listItemView.kajuan_LinearLayout.setVisibility(View.GONE);
		listItemView.LQ_kajuan_LinearLayout.setVisibility(View.GONE);
		// A phone row's colour and dial listener go too.
		listItemView.mText.setTextColor(listItemView.mTextColors);
		listItemView.mText.setOnClickListener(null);
		listItemView.mText.setClickable(false);

		// The type is compared with equals on the returned string, so if getType returns null the
		// call throws here.
		pp = mRecommendMoreBeans.get(position);
		if (pp.getType().equals("0")) {// Type=0表示标题
			listItemView.mTitle.setVisibility(View.VISIBLE);
			listItemView.mTitle.setText(pp.getContent());
		}

		if (pp.getType().equals("1")) {// Type=1表示文字
			listItemView.mText.setVisibility(View.VISIBLE);
			listItemView.mText.setText(pp.getContent());
		}

		if (pp.getType().equals("2")) {// Type=2表示图片
			listItemView.mImage.setVisibility(View.VISIBLE);
			ImageLoadManager.getLoaderInstace().disPlayRoundImg(pp.getContent(),
					listItemView.mImage, R.drawable.loading);
		}

		if (pp.getType().equals("3")) {// Type=3表示电话
			listItemView.mText.setVisibility(View.VISIBLE);
			// Content may hold several numbers separated by commas; for example "n1,n2" becomes
			// two dialog entries.
			count = pp.getContent();
			final String phoneNumbers = count;
			listItemView.mText.setText(pp.getContent());
			listItemView.mText.setTextColor(Color.BLUE);
			listItemView.mText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {// 点击号码进入拨打电话窗口
					mDialog(phoneNumbers.split(","));
				}
			});
		}

		if (pp.getType().equals("14")) {// Type=14表示游览路线
			listItemView.mTextButton.setVisibility(View.VISIBLE);
			listItemView.mTextButton.setText(pp.getContent());
			mAndroidHideContent = pp.getAndroidHideContent();
			final String hideContent = mAndroidHideContent;
			listItemView.mTextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {// 点击进入导览地图
					System.out.println("34555"+hideContent);
					// Each comma-separated piece becomes one element of the TourDatas string-array
					// extra, sent with pageTag set to "youxiangonglvPage".
					String[] TourDatas = hideContent.split(",");
					// 进入下一个界面
					Intent intent = new Intent(context,
							TourGuideMapActiity.class);
					intent.putExtra("pageTag", "youxiangonglvPage");
					intent.putExtra("TourDatas", TourDatas);
					context.startActivity(intent);
				}
			});
		}
		//卡卷
				if (pp.getType().equals("11")) {
					listItemView.kajuan_LinearLayout.setVisibility(View.VISIBLE);
					listItemView.LQ_kajuan_LinearLayout.setVisibility(View.VISIBLE);
				String ss = pp.getContent();
				TuijianCountBean tuijianbean;
				try {
					// The content must be a JSON object. Keys that are absent leave the matching
					// bean field unset. Any parse failure ends getView here, and the row shows no
					// card.
					JSONObject showContentArray = new JSONObject(ss);
					// A new one-element list is built on each bind; only the local tuijianbean
					// feeds the views below.
					Tuijian = new ArrayList<TuijianCountBean>();
					tuijianbean = new TuijianCountBean();
					if (showContentArray.has("title")) {
						tuijianbean.setTitle(showContentArray.getString("title"));
					}
					if (showContentArray.has("color")) {
						tuijianbean.setColor(showContentArray.getString("color"));
					}
					if (showContentArray.has("cardid")) {
						tuijianbean.setCardid(showContentArray
								.getString("cardid"));
					}
					if (showContentArray.has("logo_url")) {
						tuijianbean.setLogo_url(showContentArray
								.getString("logo_url"));
					}
					if (showContentArray.has("sub_title")) {
						tuijianbean.setSub_title(showContentArray
								.getString("sub_title"));
					}
					Tuijian.add(tuijianbean);
					System.out.println("2345 ===================" + Tuijian);
				} catch (Exception e) {
					System.out.println("2345  showType抛出异常");
					e.printStackTrace();
					listItemView.kajuan_LinearLayout.setVisibility(View.GONE);
					listItemView.LQ_kajuan_LinearLayout.setVisibility(View.GONE);
					return convertView;
				}

				// 图标的显示
				// 取得卡卷的参数
				String imageUrl = tuijianbean.getLogo_url();
				ImageLoadManager.getLoaderInstace().kajuan_logo_disPlayRoundImg(imageUrl,
						listItemView.kajuan_logo, R.drawable.loading);
				// 文字加载
				listItemView.kajuan_title.setText(tuijianbean.getTitle());
				listItemView.kajuan_sub_title.setText(tuijianbean.getSub_title());
				//背景颜色加载
				GradientDrawable gd = (GradientDrawable)listItemView.kajuan_LinearLayout_1.getBackground();
			    gd.setColor(Color.parseColor(tuijianbean.getColor()));
				// Position and card id are stored as view tags so that the click listeners read
				// the bound row's values back from the clicked view.
				listItemView.kajuan_LinearLayout.setTag(R.id.tag_first, position);
				listItemView.kajuan_LinearLayout.setTag(R.id.tag_second, tuijianbean.getCardid());
				listItemView.kajuan_Button.setTag(R.id.tag_first, position);
				listItemView.kajuan_Button.setTag(R.id.tag_second, tuijianbean.getCardid());
				}

				// These listeners are attached on every bind, whatever the row type, and replace
				// the previous row's listeners on a recycled view. They only react where the card
				// layouts are visible.
				listItemView.LQ_kajuan_Button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								MoreCardActivity.class));
					}
				});
				listItemView.kajuan_Button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String cardid = v.getTag(R.id.tag_second)
								.toString();
						Intent intent = new Intent();
						ConnectivityManager cwjManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo(); // 获取网络状态的信息
						// Without an available active network, only a toast is shown and no screen
						// starts.
						if (info != null && info.isAvailable()) { // 判断是否连接网络
							// 获取卡卷详细信息
							System.out.println("34567-----position--position------:" + position);
							// Continues only when the position tag on the view matches the
							// position this listener captured. For example, tag 3 and position 3
							// both become "3", because the Integer tag is compared through its
							// string form.
							if (v.getTag(R.id.tag_first).toString()
									.equals(String.valueOf(position))) {
								intent.setClass(context,
										GaikuoxiangqingActivity.class);
								// Refreshes IMEI just before it is copied into the extras.
								getIMEI(context);// 获取手机ID编号
								intent.putExtra("cardid", cardid);
								intent.putExtra("imei", IMEI);
								intent.putExtra("tag", tag);
								intent.putExtra("intentTag", "1");
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, "领取失败，请检查网络！",
									Toast.LENGTH_LONG).show();
						}
					}

				});
				// Same flow as kajuan_Button, so tapping anywhere on the card also opens the
				// detail screen.
				listItemView.kajuan_LinearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String cardid = v.getTag(R.id.tag_second)
								.toString();
						Intent intent = new Intent();
						ConnectivityManager cwjManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo(); // 获取网络状态的信息
						if (info != null && info.isAvailable()) { // 判断是否连接网络
							// 获取卡卷详细信息
							System.out.println("34567-----position--position------:" + position);
							if (v.getTag(R.id.tag_first).toString()
									.equals(String.valueOf(position))) {
								intent.setClass(context,
										GaikuoxiangqingActivity.class);
								getIMEI(context);// 获取手机ID编号
								intent.putExtra("cardid", cardid);
								intent.putExtra("imei", IMEI);
								intent.putExtra("tag", tag);
								intent.putExtra("intentTag", "1");
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(context, "领取失败，请检查网络！",
									Toast.LENGTH_LONG).show();
						}
					}

				});
			

		return convertView;
	}

	// 点击号码出现的拨打电话的窗口
	private void mDialog(final String[] items) {
		new AlertDialog.Builder(context).setTitle("拨打电话").setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Case 0 and every other case build the same intent from the chosen entry;
						// for example, which 2 dials items[2].
						switch (which) {
						case 0://拨打第一个号码
							Intent intent0 = new Intent(Intent.ACTION_DIAL);
							Uri data0 = Uri.parse("tel:" + items[0]);
							intent0.setData(data0);
							context.startActivity(intent0);
							break;
						case 1://拨打第二个号码
						default://拨打第三个及以后的号码
							Intent intent1 = new Intent(Intent.ACTION_DIAL);
							Uri data1 = Uri.parse("tel:" + items[which]);
							intent1.setData(data1);
							context.startActivity(intent1);
							break;
						}
					}
				}).show();

	}
}
