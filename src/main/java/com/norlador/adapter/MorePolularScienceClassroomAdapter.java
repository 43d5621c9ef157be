/*
 * Renders a list of content blocks, where each bean is either a text paragraph or an image, chosen
 * by its type string. getView reuses or inflates a row that has one ImageView and one TextView,
 * hides both, and then shows only the one that matches the bean. Type "1" shows the content as
 * text, and type "2" treats the content as a path on a fixed server address and loads that image.
 * Any other type leaves the row with both views hidden.
 */
package com.norlador.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlador.entity.RecommendMoreBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;

import java.util.List;

/**
 * @Description: “科普课堂”界面“更多”按钮的适配器
 */
public class MorePolularScienceClassroomAdapter extends BaseAdapter {
	private LayoutInflater listContainer;//视图容器
	private Context context;
	
	private List<RecommendMoreBean> mRecommendMoreBeans;//图文数据集合
	String tag;
	
	public MorePolularScienceClassroomAdapter(Context context, List<RecommendMoreBean> recommendmore, String tag) {
		this.context = context;
		listContainer  = LayoutInflater.from(context);//创建视图容器并设置上下文
		mRecommendMoreBeans = recommendmore;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return mRecommendMoreBeans.size();//返回集合长度
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is a local variable here, so it only refers to the row being bound in this
		// call.
		ListItemView listItemView;//自定义控件集合
		//自定义视图
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取布局文件的视图
			convertView = listContainer.inflate(R.layout.recommend_more_item, null);
			// 获取控件对象
			listItemView.mImage = (ImageView) convertView.findViewById(R.id.recommendmoreImage);
			listItemView.mText = (TextView) convertView.findViewById(R.id.recommendmoreText);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		//设置文字和图片
		listItemView.mImage.setVisibility(View.GONE);
		listItemView.mText.setVisibility(View.GONE);
		String img_url = "";//图片URL
		RecommendMoreBean pp = mRecommendMoreBeans.get(position);
		// getType must not be null, or equals throws. The two checks cannot both match, so at most
		// one view becomes visible.
		if (pp.getType().equals("1")) {
			listItemView.mText.setVisibility(View.VISIBLE);
			listItemView.mText.setText("        "+pp.getContent());
		}
		if (pp.getType().equals("2")) {
			listItemView.mImage.setVisibility(View.VISIBLE);
			// For type "2" the content is a path, and it is appended to the fixed server prefix to
			// form the image URL.
			img_url = "http://img.backend.example:8083/BackManager"+pp.getContent();
			ImageLoadManager.getLoaderInstace().disPlayRoundImg(img_url, listItemView.mImage, R.drawable.loading);
		}
		
		return convertView;
	}

	class ListItemView {
		private TextView mText;
		private ImageView mImage;
		
	}

}
