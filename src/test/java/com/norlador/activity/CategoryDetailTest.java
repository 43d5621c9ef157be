/*
 * Runs Robolectric tests of the recommendation list pages, their section-by-section detail pages
 * and the adapters behind them, against the AppHost rule's server. The helpers open a list or
 * detail page by page tag and bind rows with no recycled view. The tests check syncing, offline
 * and malformed-reply fallbacks, phone and card sections, and that a recycled row keeps nothing
 * from the row it showed before.
 */
package com.norlador.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.adapter.MorePolularScienceClassroomAdapter;
import com.norlador.adapter.MoreRecommendAdapter;
import com.norlador.adapter.PolularScienceClassroomAdapter;
import com.norlador.entity.RecommendBean;
import com.norlador.entity.RecommendMoreBean;
import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryDetailTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * MainActivity is set up before the list page, and the looper is idled so the list's sync
	 * reply has been applied to the returned ListView.
	 */
	static ListView openList(String pageTag) {
		Robolectric.buildActivity(MainActivity.class).setup();
		RecommendActivity list = Robolectric.buildActivity(RecommendActivity.class,
				new Intent().putExtra("pageTag", pageTag)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) list.findViewById(R.id.mainRecommend);
	}

	/**
	 * Builds a detail page for one item id without idling, so its rows come from what is already
	 * stored; the title extra is a placeholder the page may override.
	 */
	static MoreRecommendActivity openDetail(String pageTag, String id) {
		return Robolectric.buildActivity(MoreRecommendActivity.class,
				new Intent().putExtra("pageTag", pageTag).putExtra("tag", id).putExtra("title", "t")).setup().get();
	}

	/** The detail's row views, bound as the list shows them. */
	static View row(MoreRecommendActivity detail, int i) {
		// Passing a null convert view makes the adapter build a new row each time, so no earlier
		// row can leak into the assertions.
		ListView list = (ListView) detail.findViewById(R.id.recommendmore_list);
		return list.getAdapter().getView(i, null, list);
	}

	static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void routeListSyncsFromTheServiceAndItsRouteButtonOpensTheMapWithTheStops() {
		// The route list shows its heading and the two synced routes; tapping the first opens its
		// detail with the item's id and title.
		ListView list = openList("youxiangonglvePage");
		assertEquals("游线攻略", ((TextView) ((View) list.getParent()).findViewById(R.id.textView1)).getText());
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MoreRecommendActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("tag"));
		assertEquals("半日游线", open.getStringExtra("title"));

		MoreRecommendActivity detail = Robolectric.buildActivity(MoreRecommendActivity.class, open).setup().get();
		assertEquals("半日游线", ((TextView) detail.findViewById(R.id.textView1)).getText());
		// On the detail page, the route section is the third row and is the only one tested for a
		// visible route button.
		View route = row(detail, 2);
		assertEquals(View.VISIBLE, route.findViewById(R.id.recommendmoreText_button).getVisibility());
		route.findViewById(R.id.recommendmoreText_button).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TourGuideMapActiity.class.getName(), map.getComponent().getClassName());
		// The map is opened with the page tag spelled as it stands here and with the route's three
		// stops in order.
		assertEquals("youxiangonglvPage", map.getStringExtra("pageTag"));
		assertArrayEquals(new String[] { "百草园", "玉泉", "灵峰探梅" }, map.getStringArrayExtra("TourDatas"));
	}

	@Test
	public void detailShowsTitleImageTextAndPhoneSectionsAndAPhoneTapDials() {
		openList("recommendMorePage");
		// For item 1 the rows are title, image, text and phone in that order; the image row hides
		// its text view.
		MoreRecommendActivity detail = openDetail("recommendMorePage", "1");
		assertEquals("西湖特色植物文化详情", ((TextView) detail.findViewById(R.id.textView1)).getText());
		assertEquals("西湖荷花", text(row(detail, 0), R.id.recommendmoreText_title).getText());
		assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.recommendmoreImage).getVisibility());
		assertEquals(View.GONE, text(row(detail, 1), R.id.recommendmoreText).getVisibility());
		assertEquals("每年六月至八月，山水园荷花盛开。", text(row(detail, 2), R.id.recommendmoreText).getText());

		TextView phone = text(row(detail, 3), R.id.recommendmoreText);
		// A phone row is drawn in blue and clickable.
		assertEquals(Color.BLUE, phone.getCurrentTextColor());
		phone.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The row's content holds two numbers, so the chooser lists two entries, and picking the
		// second dials that number.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-0000002", dial.getDataString());
	}

	@Test
	public void cardSectionShowsTheCardAndATapClaimsItOnlyWithANetwork() {
		openList("recommendMorePage");
		MoreRecommendActivity detail = openDetail("recommendMorePage", "2");
		// For item 2, the third row is a card section showing the served card's title, subtitle
		// and colour.
		View card = row(detail, 2);
		assertEquals(View.VISIBLE, card.findViewById(R.id.kajuan_LinearLayout).getVisibility());
		assertEquals("赏梅优惠券", text(card, R.id.kajuan_title).getText());
		assertEquals("门票九折", text(card, R.id.kajuan_sub_title).getText());
		GradientDrawable bg = (GradientDrawable) card.findViewById(R.id.kajuan_LinearLayout_1).getBackground();
		assertEquals(Color.parseColor("#C62828"), bg.getColor().getDefaultColor());

		card.findViewById(R.id.kajuan_Button).performClick();
		Intent claim = shadowOf(detail).getNextStartedActivity();
		assertEquals(GaikuoxiangqingActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("c1", claim.getStringExtra("cardid"));
		assertEquals(AppHost.IMEI, claim.getStringExtra("imei"));
		// The claim carries the card id, the IMEI and the detail's own item id as its tag.
		assertEquals("2", claim.getStringExtra("tag"));

		card.findViewById(R.id.LQ_kajuan_Button).performClick();
		assertEquals(MoreCardActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// With no active network, tapping the card opens nothing and only shows the network error
		// toast.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		card.findViewById(R.id.kajuan_LinearLayout).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("领取失败，请检查网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineListShowsTheBundledRows() {
		// Dropping the network before the list opens means the list can only show the one bundled
		// row.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView list = openList("canyinxiuxianPage");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("玉泉茶室", text(list.getAdapter().getView(0, null, list), R.id.title).getText());
	}

	@Test
	public void aReplyWithoutItsListKeepsTheCachedRows() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The service now answers this page's file with a version and no list, so the list must
		// keep the rows it already has.
		host.serveOnly("ChanYinXiuXian.json", "{\"retVersion\":9}");
		ListView list = openList("canyinxiuxianPage");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("玉泉茶室", text(list.getAdapter().getView(0, null, list), R.id.title).getText());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnSectionAndABrokenCardRowStaysARow() {
		// One row of each kind: a phone row with two numbers, a plain text row, and a card row
		// whose content is not a card.
		RecommendMoreBean phone = new RecommendMoreBean(), plain = new RecommendMoreBean(), card = new RecommendMoreBean();
		phone.setType("3");
		phone.setContent("0571-1,0571-2");
		plain.setType("1");
		plain.setContent("开放时间：全天");
		card.setType("11");
		card.setContent("不是卡券");
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		MoreRecommendAdapter adapter = new MoreRecommendAdapter(Robolectric.setupActivity(android.app.Activity.class), Arrays.asList(phone, plain, card), "1");
		View row = adapter.getView(0, null, list);
		int plainColor = text(adapter.getView(1, null, list), R.id.recommendmoreText).getCurrentTextColor();
		// The phone row is reused as the convert view for the plain row, so the plain text colour
		// must match a freshly built row and a tap must open no chooser.
		row = adapter.getView(1, row, list);
		assertEquals(plainColor, text(row, R.id.recommendmoreText).getCurrentTextColor());
		text(row, R.id.recommendmoreText).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Reusing the row for the unreadable card hides the card section but still returns a row
		// instead of failing.
		row = adapter.getView(2, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.kajuan_LinearLayout).getVisibility());
	}

	@Test
	public void popularScienceAdaptersShowTheirRowsInAListView() {
		RecommendBean item = new RecommendBean();
		item.setTitle("植物课堂");
		item.setSubtitle("认识玉兰");
		item.setImage("/a.png");
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// The classroom list adapter binds an item's title and subtitle into its row.
		list.setAdapter(new PolularScienceClassroomAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(item)));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("植物课堂", text(row, R.id.title).getText());
		assertEquals("认识玉兰", text(row, R.id.subtitle).getText());

		RecommendMoreBean section = new RecommendMoreBean();
		section.setType("1");
		section.setContent("玉兰早春开花。");
		list.setAdapter(new MorePolularScienceClassroomAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(section), "1"));
		row = list.getAdapter().getView(0, null, list);
		// A text section is shown with an eight-space indent, and every other part of the row
		// stays hidden.
		assertEquals("        玉兰早春开花。", text(row, R.id.recommendmoreText).getText());
		assertEquals(View.GONE, row.findViewById(R.id.recommendmoreImage).getVisibility());
		for (int part : new int[] { R.id.recommendmoreText_title, R.id.recommendmoreText_button,
				R.id.kajuan_LinearLayout, R.id.LQ_kajuan_LinearLayout }) {
			assertEquals(View.GONE, row.findViewById(part).getVisibility());
		}
	}
}
