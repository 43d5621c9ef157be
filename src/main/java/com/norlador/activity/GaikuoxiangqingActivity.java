/*
 * onCreate reads the card id and user id from the intent and starts ReceiveTask, which makes both
 * signed service calls off the main thread and hands a single JSON object to onPostExecute on it.
 * That object is the reserve answer when both calls report iRet 1, the answer that refused
 * otherwise, or null when either call throws. showCard only writes into the gaikuoxiangqing
 * layout, so MoreCardDetailActivity reuses it for cards read from the local cache.
 */
package com.norlador.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlador.entity.UserCardInfoBean;
import com.norlador.hangzhougarden.R;
import com.norlador.util.ImageLoadManager;
import com.norlador.util.MD5;
import com.norlador.util.WebserviceUtils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Claims the card "cardid" for the user "imei": Card_Receive reserves it and returns the card
 * with its serial number, Card_confirm_Receive then confirms the claim. Each call is signed as
 * MoreCardActivity signs its query, with a fresh random number. Shows the claimed card, or what
 * the service answered when it refused.
 */
public class GaikuoxiangqingActivity extends Activity implements View.OnClickListener {

	private String cardid;
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gaikuoxiangqing);
		((TextView) findViewById(R.id.textView1)).setText("卡券详情");
		findViewById(R.id.back).setOnClickListener(this);
		cardid = getIntent().getStringExtra("cardid");
		imei = getIntent().getStringExtra("imei");
		// Started only after setContentView, because onPostExecute writes into the views of this
		// layout.
		new ReceiveTask().execute();
	}

	/**
	 * 32 hex digits: a random UUID without its four dashes, so every signed call carries its own
	 * nonce.
	 */
	static String randomNo() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	class ReceiveTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String uuid = randomNo();
				JSONObject received = new JSONObject(WebserviceUtils.Card_Receive("receiveWeiXinCard",
						MD5.getMD5(imei + cardid + uuid + MoreCardActivity.md5_key), uuid, cardid, imei));
				// optInt gives 0 when iRet is missing, so a missing code counts as a refusal too;
				// the refusal is handed on as it is and no confirm call is made.
				if (received.optInt("iRet") != 1) {
					return received;
				}
				// The confirm call names the card by this serial number; getJSONObject and
				// getString throw when it is absent, and that path ends in null.
				String serialNo = received.getJSONObject("UserCardInfo").getString("serialNo");
				// A new nonce for the second call, so no two signed calls share one.
				uuid = randomNo();
				JSONObject confirmed = new JSONObject(WebserviceUtils.Card_confirm_Receive("confirmReceiveWeiXinCard",
						MD5.getMD5(serialNo + uuid + MoreCardActivity.md5_key), uuid, serialNo));
				// On success the reserve answer is returned, because it carries UserCardInfo; the
				// confirm answer is only checked for iRet.
				return confirmed.optInt("iRet") == 1 ? received : confirmed;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Fields missing from UserCardInfo become empty strings through optString, so the card
			// still shows, with blanks.
			if (result != null && result.optInt("iRet") == 1) {
				JSONObject c = result.optJSONObject("UserCardInfo");
				UserCardInfoBean card = new UserCardInfoBean();
				card.setTitle(c.optString("title"));
				card.setLogo_url(c.optString("logo_url"));
				card.setColor(c.optString("color"));
				card.setDescription(c.optString("description"));
				card.setBegin_timestamp(c.optString("begin_timestamp"));
				card.setEnd_timestamp(c.optString("end_timestamp"));
				card.setNotice(c.optString("notice"));
				card.setDefault_detail(c.optString("default_detail"));
				card.setSerialNo(c.optString("serialNo"));
				showCard(GaikuoxiangqingActivity.this, card);
			} else {
				((TextView) findViewById(R.id.erweima_tv)).setText("领取失败："
						+ (result == null ? "服务无应答" : result.optString("retExplain", result.optString("iRet"))));
			}
		}
	}

	/** Fills the gaikuoxiangqing layout with the card. */
	static void showCard(Activity activity, UserCardInfoBean card) {
		((TextView) activity.findViewById(R.id.title)).setText(card.getTitle());
		ImageLoadManager.getLoaderInstace().kajuan_logo_disPlayRoundImg(card.getLogo_url(),
				(ImageView) activity.findViewById(R.id.logo), R.drawable.loading);
		// Color.parseColor throws on text that is not a colour, so only values starting with '#'
		// are applied; an empty colour from optString leaves the layout's own background colour.
		if (card.getColor() != null && card.getColor().startsWith("#")) {
			// The cast needs the layout to give this view a GradientDrawable background; mutate()
			// gives this view its own copy, so the new colour does not reach other views that
			// share the drawable.
			GradientDrawable gd = (GradientDrawable) activity.findViewById(R.id.LinearLayout_Second).getBackground().mutate();
			gd.setColor(Color.parseColor(card.getColor()));
		}
		((TextView) activity.findViewById(R.id.description)).setText(card.getDescription());
		((TextView) activity.findViewById(R.id.youxiaoqi)).setText("有效期：" + card.getBegin_timestamp() + " 至 " + card.getEnd_timestamp());
		((TextView) activity.findViewById(R.id.tongzhi)).setText(card.getNotice());
		((TextView) activity.findViewById(R.id.xiangqing)).setText(card.getDefault_detail());
		((TextView) activity.findViewById(R.id.erweima_tv)).setText("卡券号：" + card.getSerialNo());
	}

	@Override
	public void onClick(View v) {
		// The back button only closes the screen; a claim already running still finishes in the
		// background.
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
