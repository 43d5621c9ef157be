/*
 * Shows a list of user card beans, and each row has a logo image fetched by URL, a title and a
 * subtitle. getView reuses a recycled row when it gets one, or else inflates the card item layout
 * and keeps its three child views in a ListItemView stored as the view's tag. It then binds the
 * bean at that position, and the logo goes through the shared ImageLoadManager instance.
 */
package com.norlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlador.entity.UserCardInfoBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;

import java.util.List;

public class MoreCardListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;//视图容器
	private Context context;
	/**
	 * Kept by reference and not copied, so getCount and getView read the caller's list directly,
	 * and position must stay below its size.
	 */
	private List<UserCardInfoBean> userCardInfoBeans;

	private ListItemView listItemView = null;//自定义控件集合

	public MoreCardListViewAdapter(Context context,  List<UserCardInfoBean> userCardInfoBeans) {
		this.context = context;
		listContainer  = LayoutInflater.from(context);//创建视图容器并设置上下文
		this.userCardInfoBeans = userCardInfoBeans;
	}

	@Override
	public int getCount() {
		return userCardInfoBeans.size();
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
			convertView = listContainer.inflate(R.layout.more_card_item, null);
			// 获取控件对象
			listItemView.more_kajuan_logo = (ImageView) convertView.findViewById(R.id.more_kajuan_logo);
			listItemView.more_kajuan_title = (TextView) convertView.findViewById(R.id.more_kajuan_title);
			listItemView.more_kajuan_sub_title = (TextView) convertView.findViewById(R.id.more_kajuan_sub_title);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// The holder comes from the tag set when this view was first inflated, so no
			// findViewById call is made for recycled rows.
			listItemView = (ListItemView) convertView.getTag();
		}
		//设置文字和图片
		UserCardInfoBean userCardInfoBean = userCardInfoBeans.get(position);
		String logo_url = userCardInfoBean.getLogo_url();
		// Uses kajuan_logo_disPlayRoundImg rather than disPlayRoundImg, which MainAdapter uses for
		// its images, and passes the loading drawable resource.
		ImageLoadManager.getLoaderInstace().kajuan_logo_disPlayRoundImg(logo_url, listItemView.more_kajuan_logo, R.drawable.loading);
		listItemView.more_kajuan_title.setText(userCardInfoBean.getTitle());
		listItemView.more_kajuan_sub_title.setText(userCardInfoBean.getSub_title());
		
		return convertView;
	}

	/**
	 * Holds the logo, title and subtitle views of one row and is stored as the row view's tag.
	 */
	class ListItemView {
		private ImageView more_kajuan_logo;
		private TextView more_kajuan_title;
		private TextView more_kajuan_sub_title;
	}

}
