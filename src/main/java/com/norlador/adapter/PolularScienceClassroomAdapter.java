/*
 * Shows RecommendBean rows as an image, a title and a subtitle from polularscience_page_item. A
 * layout is inflated only when no recycled view is given; otherwise the holder kept in the view's
 * tag is reused. Each image path is appended to a fixed server base and loaded as a rounded image
 * with a loading placeholder.
 */
package com.norlador.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlador.entity.RecommendBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;

import java.util.List;

public class PolularScienceClassroomAdapter extends BaseAdapter{
	
    private Context context;// 运行上下文
    private List<RecommendBean> mRecommendBeans;
    private LayoutInflater listContainer; // 视图容器

    public PolularScienceClassroomAdapter(Context context,
    		List<RecommendBean> RecommendBeans) {
    	this.context = context;
    	listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    	this.mRecommendBeans = RecommendBeans;
    }

    class ListItemView {
    	private ImageView recommendImage;
    	private TextView title, subtitle;
    }
    /**
     * Shared as a field rather than a local: getView reassigns it on every call, so it refers only
     * to the row most recently bound.
     */
    private ListItemView listItemView = null;

	@Override
	public int getCount() {
		// Logs the list size at verbose level on each call.
		Log.v("myTag", "集合长度："+mRecommendBeans.size());
		return mRecommendBeans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.polularscience_page_item, null);
			listItemView.recommendImage = (ImageView) convertView
					.findViewById(R.id.recommendImage);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		RecommendBean RecommendBean1 = mRecommendBeans.get(position);
		// No separator is inserted between the base and getImage, so a path such as "/img/a.png"
		// is joined directly after the base.
		ImageLoadManager.getLoaderInstace().disPlayRoundImg("http://backend.example:8083/BackManager"+RecommendBean1.getImage(),
				   listItemView.recommendImage, R.drawable.loading);
		listItemView.title.setText(RecommendBean1.getTitle());
		listItemView.subtitle.setText(RecommendBean1.getSubtitle());

		return convertView;
	}
}
