/*
 * Shows one scenic spot passed in the launching Intent: its title in the top bar, a text
 * description read from an asset file, and a swipeable album of asset photos. onCreate reads the
 * spot from the extras under "cur_beautySpot", sizes the ViewPager from the screen height, and
 * installs MyAdapter and MyListener. The adapter and the activity share beautyspot_images_list,
 * which has one slot per photo and holds an ImageView only for pages the pager has currently
 * built.
 */
package com.norlador.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlador.entity.MarkerPoint;
import com.norlador.hangzhougarden.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NewBeautySpotAlbumDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * One slot per photo, sized from the spot's count; a slot is null until instantiateItem fills
	 * it and null again after destroyItem clears it.
	 */
	private ArrayList<ImageView> beautyspot_images_list;
	private MarkerPoint curBeautySpot;
	/**
	 * Index of the page last selected; set by MyListener and starts at 0.
	 */
	private int cur_image;
	private int total_images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_beautyspot_album_detail);
		
		Bundle bundle=this.getIntent().getExtras();
		curBeautySpot = (MarkerPoint) bundle.getSerializable("cur_beautySpot");
		
		cur_image = 0;
		// getCount returns a string, so parseInt throws NumberFormatException if it is not an
		// integer; its value fixes the adapter's page count.
		total_images = Integer.parseInt(curBeautySpot.getCount());
		setTitle(curBeautySpot.getTitle());
		
		
		LinearLayout rl = (LinearLayout) findViewById(R.id.top_bar);
		Button backBtn = (Button) rl.findViewById(R.id.back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView beautySpot_info = (TextView) findViewById(R.id.beautyspot_detail_info);
		String info = "";
		try {  
			// getInfo names an asset path; if opening or reading fails, the exception is printed
			// and info stays empty.
			BufferedReader info_file=new BufferedReader(new InputStreamReader(getAssets().open(curBeautySpot.getInfo())));
			StringBuffer strBuffer=new StringBuffer();
			String line=null;
			while((line=info_file.readLine())!=null){
				// readLine strips line terminators, so lines are joined with no breaks; breaks
				// come only from the literal escape sequences replaced below.
				strBuffer.append(line);  
			}
			info = strBuffer.toString();
			info_file.close();
		}catch (IOException e) {  
			e.printStackTrace();
		}  
		// The asset text holds backslash-t and backslash-n written as two characters each; these
		// replaces turn them into real tab and newline characters.
		info = info.replace("\\t", "\t");
		info = info.replace("\\n", "\n");
		beautySpot_info.setText(info);
		
		
		// scale the album height relative to a 480x800 reference screen
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Example: a 1280-pixel-high display gives 1280 / 800 * 1.5 = 2.4, so the album height is
		// (int)(168 * 2.4 + 0.5) = (int)403.7 = 403; adding 0.5 before truncating rounds to
		// nearest.
		double height_scale = height / 800.0 * 1.5;
		int album_image_height = (int) ((128.0 + 40.0) * height_scale + 0.5);
		beautyspot_images_list = new ArrayList<ImageView>();
		// Pre-filling with nulls lets the adapter call set(position, ...) for any page; getCount
		// returns this size.
		for (int i = 0; i < total_images; i++) {
			beautyspot_images_list.add(null);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.beautyspot_detail_viewPager);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// The cast requires the pager's parent to be a LinearLayout, or it throws
		// ClassCastException.
		layoutParams.height = album_image_height;
		viewPager.setLayoutParams(layoutParams);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());

	}

	public void setTitle(String titleName) {
		LinearLayout rl = (LinearLayout) findViewById(R.id.top_bar);
		TextView tv = (TextView) rl.findViewById(R.id.textView1);
		tv.setText(titleName);
	}

	class MyAdapter extends PagerAdapter {

		public int getCount() {
			return beautyspot_images_list.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the ImageView itself, so identity
			// comparison suffices.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(beautyspot_images_list.get(position));
			// Clearing the slot drops the list's reference so the page's bitmap can be collected.
			beautyspot_images_list.set(position, null);

			System.gc();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView mimageView = new ImageView(NewBeautySpotAlbumDetailActivity.this);
			try {
				// Photo assets are named photo base + "_" + 1-based page index + ".jpg", so page 0
				// loads "<base>_1.jpg"; if opening or decoding fails the error is swallowed and a
				// blank ImageView is shown.
				InputStream in = getAssets().open(curBeautySpot.getPhoto() + "_" + (position + 1) + ".jpg");
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				mimageView.setImageBitmap(bm);
			} catch (Exception e) {

			}
			mimageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			beautyspot_images_list.set(position, mimageView);

			((ViewPager) container).addView(mimageView);
			return mimageView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// The pager gets no adapter state to save, and restoreState ignores what it is given.
			return null;
		}
	}

	// ViewPager是google SDk中自带的一个附加包的一个类，可以用来实现屏幕间的切换。
	// 新建一个类，继承自ViewPager.OnPageChangerListener实现页面变化时的监听器。

	class MyListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// Records the page; the title is reset to the spot's own title, not one per photo.
			cur_image = arg0;

			setTitle(curBeautySpot.getTitle());
		}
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

}
