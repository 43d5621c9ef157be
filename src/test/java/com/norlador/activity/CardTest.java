/*
 * Runs Robolectric tests of the ticket page, card claiming, the card wallet and the owned-card
 * page against the AppHost rule's server and the local database. Pages are built with Robolectric,
 * and the main looper is idled so their background replies land before anything is asserted.
 * Several tests stop the server or drop the network to check that cached rows are used instead.
 */
package com.norlador.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.database.DBManager;
import com.norlador.hangzhougarden.R;
import com.norlador.host.AppHost;
import com.norlador.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/**
	 * Provides the server the pages talk to, the device IMEI they send, and a server whose stop()
	 * makes the service calls fail.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// Every test starts by running MainActivity through its full setup, so the pages built
		// later come up after it.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Puts the signing key back even when a test that changed it fails part way, so later
		// tests are not signed with the wrong key.
		MoreCardActivity.md5_key = "YOUR_MD5_KEY";
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the claim page for one card, passing the IMEI the claim needs, and idles so the claim
	 * reply has been shown before it returns.
	 */
	static GaikuoxiangqingActivity claim(String cardid) {
		GaikuoxiangqingActivity card = Robolectric.buildActivity(GaikuoxiangqingActivity.class, new Intent()
				.putExtra("cardid", cardid).putExtra("imei", AppHost.IMEI).putExtra("tag", "1").putExtra("intentTag", "1")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return card;
	}

	/**
	 * A fresh wallet page each call, idled so its card query has finished before the list is read.
	 */
	static ListView wallet() {
		MoreCardActivity wallet = Robolectric.buildActivity(MoreCardActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) wallet.findViewById(R.id.mord_card_list);
	}

	@Test
	public void ticketsShowTheServedRowsAndTheCardWhoseTapOpensTheClaim() {
		TicketServiceActivity tickets = Robolectric.buildActivity(TicketServiceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成人票 10 元；灵峰探梅期间 15 元", text(tickets, R.id.ticket_info));
		assertEquals("70 岁以上老人、1.2 米以下儿童免票；学生半价", text(tickets, R.id.preferential_info));
		assertEquals("赏梅优惠券", text(tickets, R.id.kajuan_title));
		assertEquals("门票九折", text(tickets, R.id.kajuan_sub_title));
		GradientDrawable bg = (GradientDrawable) tickets.findViewById(R.id.kajuan_LinearLayout_1).getBackground();
		assertEquals(Color.parseColor("#C62828"), bg.getColor().getDefaultColor());

		tickets.findViewById(R.id.kajuan_LinearLayout).performClick();
		Intent claim = shadowOf(tickets).getNextStartedActivity();
		assertEquals(GaikuoxiangqingActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("c1", claim.getStringExtra("cardid"));
		assertEquals(AppHost.IMEI, claim.getStringExtra("imei"));
		tickets.findViewById(R.id.LQ_kajuan_Button).performClick();
		assertEquals(MoreCardActivity.class.getName(), shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClaimedCardShowsAndThenStandsInTheWalletAndItsOwnedCardPage() {
		// Before any claim the wallet is empty and shows a toast saying no card is available.
		ListView empty = wallet();
		assertEquals(0, empty.getAdapter().getCount());
		assertEquals("没有可用的卡券", ShadowToast.getTextOfLatestToast());

		// The claim page shows the card's title, description, validity and serial number from the
		// claim reply.
		GaikuoxiangqingActivity card = claim("c2");
		assertEquals("茶室代金券", text(card, R.id.title));
		assertEquals("消费满50元减10元", text(card, R.id.description));
		assertEquals("有效期：2026-12-01 至 2027-06-30", text(card, R.id.youxiaoqi));
		assertEquals("卡券号：SN00000001", text(card, R.id.erweima_tv));

		// The claimed card now appears as the wallet's only row, and tapping it opens the
		// owned-card page keyed by its serial number.
		ListView list = wallet();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("茶室代金券", ((TextView) row.findViewById(R.id.more_kajuan_title)).getText());
		shadowOf(list).performItemClick(0);
		Intent owned = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("SN00000001", owned.getStringExtra("serialNo"));
		// The owned-card page is built from the intent the wallet started and shows the card's
		// title, usage note and serial number.
		MoreCardDetailActivity detail = Robolectric.buildActivity(MoreCardDetailActivity.class, owned).setup().get();
		assertEquals("茶室代金券", text(detail, R.id.title));
		assertEquals("结账时出示卡券号", text(detail, R.id.tongzhi));
		assertEquals("卡券号：SN00000001", text(detail, R.id.erweima_tv));

		// offline the wallet lists the cached cards
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list = wallet();
		assertEquals(1, list.getAdapter().getCount());
		// Without a network, the subtitle still comes from the cached row.
		assertEquals("满50减10", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.more_kajuan_sub_title)).getText());
	}

	@Test
	public void aClaimWithAWrongMarkIsRefusedAndShownAsRefused() {
		// A key the server does not share makes the claim's signature wrong, and the claim page
		// shows the refusal message.
		MoreCardActivity.md5_key = "NOT_THE_SHARED_KEY";
		GaikuoxiangqingActivity card = claim("c1");
		assertEquals("领取失败：签名错误", text(card, R.id.erweima_tv));
		// The right key is put back before the wallet is opened, so its query succeeds and the
		// empty list shows the refused card was never stored.
		MoreCardActivity.md5_key = "YOUR_MD5_KEY";
		assertEquals(0, wallet().getAdapter().getCount());
	}

	@Test
	public void ticketsKeepTheCachedRowsWhenTheServiceFailsAndHideACardTheyCannotRead() {
		// The first page build, while the server is up, fills the cache that the later builds fall
		// back on.
		Robolectric.buildActivity(TicketServiceActivity.class).setup();
		host.server.stop();
		TicketServiceActivity tickets = Robolectric.buildActivity(TicketServiceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成人票 10 元；灵峰探梅期间 15 元", text(tickets, R.id.ticket_info));
		// With the service down, the cached ticket text and the card section still show.
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.kajuan_LinearLayout).getVisibility());

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
		// Replaces the cached type-11 row's content with text that is not a card, to see how the
		// page handles a card it cannot read.
		db.execSQL("update MenPiaoFuWuTable set showContent = ? where showType = '11'", new Object[] { "卡券" });
		db.close();
		tickets = Robolectric.buildActivity(TicketServiceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成人票 10 元；灵峰探梅期间 15 元", text(tickets, R.id.ticket_info));
		// The unreadable card hides only the card section; the ticket text still shows.
		assertEquals(View.GONE, tickets.findViewById(R.id.kajuan_LinearLayout).getVisibility());
	}

	@Test
	public void aFailedWalletQueryListsTheCachedCardsThoseWithoutTextIncluded() {
		claim("c2");
		assertEquals(1, wallet().getAdapter().getCount());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
		// Inserts a cached card row that has only an id and no text.
		db.execSQL("insert into user_card_info (card_id) values (?)", new Object[] { "c9" });
		db.close();
		host.server.stop();
		ListView list = wallet();
		assertEquals(2, list.getAdapter().getCount());
		// Both cached cards are listed once the query fails; the text-less row sits at position 0
		// with an empty title and does not break the list.
		assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.more_kajuan_title)).getText().toString());
	}

	@Test
	public void md5GivesTheHexDigest() {
		// Two known digests of fixed input, in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
	}
}
