/*
 * Displays a fixed, hard-coded catalogue of featured plants in a ListView under a title bar with a
 * back button. onCreate inflates the layout, sets the header text and wires the back button to
 * onClick, then calls setAdapter to build the data and initAdapter to bind it. That order matters,
 * because initAdapter passes mCharacteristicPlantBean to CharacteristicPlantAdapter and that list
 * is still null until setAdapter has run. Each CharacteristicPlantBean carries two plants, each as
 * a drawable resource id plus a caption, and 25 such beans are built, 50 plants in all. Nothing is
 * read from storage or the network; every entry is written out in setAdapter.
 */
package com.norlador.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.adapter.CharacteristicPlantAdapter;
import com.norlador.entity.CharacteristicPlantBean;
import com.norlador.hangzhougarden.R;

import java.util.ArrayList;
import java.util.List;

public class CharacteristicPlantActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created in initAdapter over mCharacteristicPlantBean and attached to the ListView there.
	 */
	private CharacteristicPlantAdapter mCharacteristicPlantAdapter;
	private ListView mCharacteristicPlantBeanList;
	/**
	 * Scratch reference reused while filling the list; each block assigns a new instance before
	 * calling the setters, which keeps the pairs already added from being overwritten.
	 */
	CharacteristicPlantBean mCharacteristicPlantBeanbean;
	/**
	 * Holds the beans in insertion order, and that order is what the adapter receives; it stays
	 * null until setAdapter runs.
	 */
	List<CharacteristicPlantBean> mCharacteristicPlantBean;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title Bar

		// Must come after requestWindowFeature, because window features have to be requested
		// before the content view is set.
		setContentView(R.layout.second_characteristic_plant_activity);

		// The header title is set in code rather than in the layout, using the same textView1 and
		// back ids that the rental screen uses.
		TextView mTextView = (TextView) findViewById(R.id.textView1);
		mTextView.setText("特色植物");

		Button left_button = (Button) findViewById(R.id.back);
		// The activity itself is the listener, and onClick below picks the action by view id.
		left_button.setOnClickListener(this);

		mCharacteristicPlantBeanList = (ListView) findViewById(R.id.characteristicPlantBeanList);
		// Builds the data first so that the adapter created next is given a filled list.
		setAdapter();
		initAdapter();
	}

	
	
	/**
	 * Despite its name this only builds data and touches no adapter or view; each call replaces
	 * mCharacteristicPlantBean with a fresh list of the same 25 beans, and a new list only shows
	 * once initAdapter runs again.
	 */
	public void setAdapter() {
		mCharacteristicPlantBean = new ArrayList<CharacteristicPlantBean>();
		// Slot 0 takes setmImage0 and setmText0, slot 1 takes setmImage1 and setmText1; each
		// caption joins a short tagline and the plant's name with a double dash.
		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_niangjiangcao);
		mCharacteristicPlantBeanbean.setmText0("初夏美食——酢浆草园");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_hehua);
		mCharacteristicPlantBeanbean.setmText1("千年沉梦——荷花");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		// Every later block follows the same shape: new bean, four setters, add. Dropping the
		// new-instance line would make every entry point at one shared bean.
		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_shuilian);
		mCharacteristicPlantBeanbean.setmText0("植物界中睡美人——睡莲");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_zailihua);
		mCharacteristicPlantBeanbean.setmText1("夏日紫衣——再力花");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_zimoli);
		mCharacteristicPlantBeanbean.setmText0("夜来香——紫茉莉");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_ziwei);
		mCharacteristicPlantBeanbean.setmText1("帝星之花——紫薇");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_bianhua);
		mCharacteristicPlantBeanbean.setmText0("神秘之花——彼岸花");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_mufurong);
		mCharacteristicPlantBeanbean.setmText1("贵族之花——木芙蓉");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_maidong);
		mCharacteristicPlantBeanbean.setmText0("白露紫花——麦冬");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_banli);
		mCharacteristicPlantBeanbean.setmText1("人间美味——板栗");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		// Captions are plain string literals paired by hand with their drawables, so when a plant
		// changes, both the image id and the text on its slot need editing together.
		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_baqia);
		mCharacteristicPlantBeanbean.setmText0("果子红了——菝葜");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_wuhuanzi);
		mCharacteristicPlantBeanbean.setmText1("肥皂原料——无患子");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_zhizihua);
		mCharacteristicPlantBeanbean.setmText0("初夏芬芳——栀子花");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_zizhu);
		mCharacteristicPlantBeanbean.setmText1("紫色精灵——紫珠");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_jiexiang);
		mCharacteristicPlantBeanbean.setmText0("爱情梦想之花——结香");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_lamei);
		mCharacteristicPlantBeanbean.setmText1("暗香浮城——蜡梅");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_pipahua);
		mCharacteristicPlantBeanbean.setmText0("玄冬之花——枇杷花");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_chamei);
		mCharacteristicPlantBeanbean.setmText1("冬日暖阳——茶梅");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_tiegenhaitang);
		mCharacteristicPlantBeanbean.setmText0("春色风流——海棠");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_yulan);
		mCharacteristicPlantBeanbean.setmText1("洁白如玉——玉兰");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_xiangzhang);
		mCharacteristicPlantBeanbean.setmText0("古老的市树——香樟");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_jicai);
		mCharacteristicPlantBeanbean.setmText1("春日野菜——荠菜");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_yuanwei);
		mCharacteristicPlantBeanbean.setmText0("高贵之花——鸢尾");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_luanshu);
		mCharacteristicPlantBeanbean.setmText1("迎秋使者——栾树");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_qiancao);
		mCharacteristicPlantBeanbean.setmText0("印染之红——茜草");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_shizi);
		mCharacteristicPlantBeanbean.setmText1("果如红火——柿子");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_shangzhashu);
		// The typographic quote marks inside this caption are ordinary characters in the literal
		// and need no escaping.
		mCharacteristicPlantBeanbean.setmText0("“冰糖葫芦”——山楂");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_yinxing);
		mCharacteristicPlantBeanbean.setmText1("植物活化石——银杏");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_wujiu);
		mCharacteristicPlantBeanbean.setmText0("江南风物——乌桕");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_rendong);
		mCharacteristicPlantBeanbean.setmText1("滕木兄弟——金银忍冬");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_kujianshu);
		mCharacteristicPlantBeanbean.setmText0("修身之树——苦楝树");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_jinyingzi);
		mCharacteristicPlantBeanbean.setmText1("冬日蜜果——金樱子");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_meigui);
		mCharacteristicPlantBeanbean.setmText0("法国的情调——玫瑰");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_shuishan);
		mCharacteristicPlantBeanbean.setmText1("古老的传说——水杉");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_dujuan);
		mCharacteristicPlantBeanbean.setmText0("爱神之花——杜鹃");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_gongtong);
		mCharacteristicPlantBeanbean.setmText1("鸽子花开——珙桐");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_meirenjiao);
		mCharacteristicPlantBeanbean.setmText0("甜蜜的花蕊——美人蕉");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_lihua);
		mCharacteristicPlantBeanbean.setmText1("白花纷飞——梨花");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_xuancao);
		mCharacteristicPlantBeanbean.setmText0("忘忧之草——萱草");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_taohua);
		mCharacteristicPlantBeanbean.setmText1("理想之花——桃花");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_muhe);
		mCharacteristicPlantBeanbean.setmText0("防火卫士——木荷");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_yangmei);
		mCharacteristicPlantBeanbean.setmText1("夏日佳果——杨梅");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_qiyeshu);
		mCharacteristicPlantBeanbean.setmText0("佛教之树——七叶树");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_houhuanxi);
		mCharacteristicPlantBeanbean.setmText1("猴年说树——猴欢喜");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_cheqiancao);
		mCharacteristicPlantBeanbean.setmText0("中药良材——车前草");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_popona);
		mCharacteristicPlantBeanbean.setmText1("蓝星点点——婆婆纳");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);
		
		// Pairs are grouped only by their position in this sequence; moving a block changes where
		// both of its plants appear.
		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_duruo);
		mCharacteristicPlantBeanbean.setmText0("信任之花——杜若");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_xuanlingmu);
		mCharacteristicPlantBeanbean.setmText1("行道树之王——悬铃木");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		// Last of the 25 blocks. A new pair goes in as one more block of the same shape before the
		// method ends, filling both slots so the bean is complete.
		mCharacteristicPlantBeanbean = new CharacteristicPlantBean();
		mCharacteristicPlantBeanbean.setmImage0(R.drawable.small_youtong);
		mCharacteristicPlantBeanbean.setmText0("五月飞雪——油桐");
		mCharacteristicPlantBeanbean.setmImage1(R.drawable.small_baxianhua);
		mCharacteristicPlantBeanbean.setmText1("夏日的礼物——八仙花");
		mCharacteristicPlantBean.add(mCharacteristicPlantBeanbean);

		
	}
	/**
	 * Assumes setAdapter has already filled mCharacteristicPlantBean; the activity is passed as
	 * the adapter's context.
	 */
	public void initAdapter(){
		mCharacteristicPlantAdapter = new CharacteristicPlantAdapter(this,
				mCharacteristicPlantBean);
		mCharacteristicPlantBeanList.setAdapter(mCharacteristicPlantAdapter);
		
		mCharacteristicPlantBeanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {// 返回按钮，返回上一页面
		// Only the back button is registered with this listener, so in practice only the first
		// case runs.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
