/*
 * Turns a list of recommendation beans into rows, each with an image loaded from a URL, a title
 * and a subtitle. getView inflates the item layout only when no recycled view is given, keeps the
 * child views in a ListItemView stored as the view's tag, and then binds the bean at the requested
 * position. The page tag passed to the constructor decides whether the title bar of each row is
 * hidden.
 */
package com.norlador.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlador.entity.RecommendBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;

import java.util.List;

/**
 * @Description:  ListView适配器,   MainActivity中主页界面使用
 */
public class MainAdapter extends BaseAdapter {
	private LayoutInflater listContainer;//视图容器
	private Context context;
	/**
	 * Page identifier: the value "recommendMorePage" hides the title layout in every row.
	 */
	private String tagString;
	private List<RecommendBean> mRecommendBeans;//图文数据集合
	
	private ListItemView listItemView = null;//自定义控件集合
	
	public MainAdapter( Context context, List<RecommendBean> RecommendBeans, String recommendPage) {
		this.context = context;
		listContainer  = LayoutInflater.from(context);//创建视图容器并设置上下文
		mRecommendBeans = RecommendBeans;
		tagString = recommendPage;
	}

	@Override
	public int getCount() {
		// Logs the list size each time the list view asks for the count.
		Log.v("myTag", "集合长度："+mRecommendBeans.size());
		return mRecommendBeans.size();//返回集合长度
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取布局文件的视图
			convertView = listContainer.inflate(R.layout.home_page_item, null);
			// 获取控件对象
			listItemView.recommendImage = (ImageView) convertView.findViewById(R.id.recommendImage);
			listItemView.title_LinearLayout = (LinearLayout) convertView.findViewById(R.id.title_LinearLayout);
			// Checked only when a row is first inflated, and recycled rows keep that visibility
			// because the tag never changes. A null page tag makes this call throw on the first
			// inflate.
			if (tagString.equals("recommendMorePage")) {
				listItemView.title_LinearLayout.setVisibility(View.GONE);
			}
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		//设置文字和图片
		// 获取mRecommendBeans对象
		RecommendBean recommendBean = mRecommendBeans.get(position);
		String img_url = "";//图片URL
		img_url = recommendBean.getImage();
		// The image is requested on every bind, recycled rows included, so a reused view gets the
		// new row's URL. The loading drawable resource is passed along with it.
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(img_url, listItemView.recommendImage, R.drawable.loading);
		listItemView.title.setText(recommendBean.getTitle());
		listItemView.subtitle.setText(recommendBean.getSubtitle());
		
		return convertView;
	}

	class ListItemView {
		private LinearLayout title_LinearLayout;
		private ImageView recommendImage;
		private TextView title;
		private TextView subtitle;
	}

}
