/*
 * Binds a list of plant beans to list rows, and each row shows two round images with captions, one
 * on the left and one on the right. getView inflates the row layout only when no recycled view is
 * given, keeps the child views in a ListItemView stored as the row's tag, and then refills the
 * images and text for the current position. Each image stores its row position as its tag. Its
 * click handler reads that tag back to find the bean and starts CharacteristicPlantMoreActivity
 * with the plant name, the image resource, a 1-based index and a row number.
 */
package com.norlador.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlador.activity.CharacteristicPlantMoreActivity;
import com.norlador.entity.CharacteristicPlantBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.RoundImageView;

import java.util.List;

/**
 * @Description: 首页第二个页面（特色植物）适配器
 */
public class CharacteristicPlantAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater listContainer;//视图容器
	private Context context;
	
	private List<CharacteristicPlantBean> mCharacteristicPlantBeans;
	int image0Index;
	/**
	 * Points to the holder of the row most recently bound in getView and is replaced on each call,
	 * so it only refers to the current row while getView runs.
	 */
	private ListItemView listItemView = null;//自定义控件集合
	
	public CharacteristicPlantAdapter(Context context, List<CharacteristicPlantBean> characteristicPlantBeans) {
		this.context = context;
		listContainer  = LayoutInflater.from(context);//创建视图容器并设置上下文
		// The caller's list is kept by reference, so later changes to it appear once the list view
		// asks the adapter again.
		mCharacteristicPlantBeans = characteristicPlantBeans;
	}

	@Override
	public int getCount() {
		return mCharacteristicPlantBeans.size();//返回集合长度
	}

	@Override
	public Object getItem(int arg0) {
		Log.v("myTag", "GETTTEM"+arg0);
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取mCharacteristicPlantBeans对象
		final CharacteristicPlantBean characteristicPlantBean = mCharacteristicPlantBeans.get(position);
		//自定义视图
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取布局文件的视图
			convertView = listContainer.inflate(R.layout.second_characteristic_plant_item, null);
			// 获取控件对象
			listItemView.mImage0 = (RoundImageView) convertView.findViewById(R.id.image0);
			listItemView.mText0 = (TextView) convertView.findViewById(R.id.text0);
			listItemView.mImage1 = (RoundImageView) convertView.findViewById(R.id.image1);
			listItemView.mImage1.setOnClickListener(this);
			listItemView.mText1 = (TextView) convertView.findViewById(R.id.text1);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		//设置文字和图片
		flag  = position;
		listItemView.mImage0.setImageResource(characteristicPlantBean.getmImage0());
		
		// The position is stored on the view, and the handler reads it back at click time, so a
		// recycled image reports the position it was last bound to, e.g. a view rebound from
		// position 0 to position 3 reports 3.
		listItemView.mImage0.setTag(position);
		listItemView.mImage0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取文本内容
				int ii = Integer.parseInt(v.getTag().toString());//获取当前图片的位置
				String plant = mCharacteristicPlantBeans.get(ii).getmText0();
				int plantImage = mCharacteristicPlantBeans.get(ii).getmImage0();
				// The index extra is 1-based, so clicking the left image at position 0 sends tag
				// 1.
				int index = ii + 1;
				Intent intent = new Intent(context, CharacteristicPlantMoreActivity.class);
				intent.putExtra("tag", index);
				// Row 1 marks the left plant. The right plant sends row 2.
				intent.putExtra("row", 1);
				intent.putExtra("plant", plant);
				intent.putExtra("plantImage", plantImage);
				context.startActivity(intent);
			}
		});
		listItemView.mText0.setText(characteristicPlantBean.getmText0());
		listItemView.mImage1.setImageResource(characteristicPlantBean.getmImage1());
		listItemView.mImage1.setTag(position);
		
		
		// setOnClickListener replaces the adapter-level listener set when the row was inflated, so
		// clicks on this image run this handler.
		listItemView.mImage1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取文本内容
				int ii = Integer.parseInt(v.getTag().toString());//获取当前图片的位置
				
				String plant = mCharacteristicPlantBeans.get(ii).getmText1();
				
				int index = ii + 1;     //row = 2, tag = position + 1
				Intent intent = new Intent(context, CharacteristicPlantMoreActivity.class);
				intent.putExtra("tag", index);
				intent.putExtra("row", 2);
				intent.putExtra("plant", plant);
				// The right image sends getmImage1 and the left image sends getmImage0, so the
				// same position gives a different plant for each side.
				intent.putExtra("plantImage", mCharacteristicPlantBeans.get(ii).getmImage1());
				context.startActivity(intent);
			}
		});
		
		listItemView.mText1.setText(characteristicPlantBean.getmText1());
		
		return convertView;
	}

	/**
	 * Set to each position as getView binds it, so it holds the last bound position, and onClick
	 * only logs it.
	 */
	private int flag;

	/**
	 * Only logs the id of the clicked image and starts no activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image0:
			Log.v("myTag", "点击图片1   "+image0Index);
			break;
		case R.id.image1:
			Log.v("myTag", "点击图片2   "+flag);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Holds the four child views of one row and is kept as the row view's tag, so recycled rows
	 * skip findViewById.
	 */
	class ListItemView {
		private TextView mText0;
		private RoundImageView mImage0;
		private TextView mText1;
		private RoundImageView mImage1;
	}

}
