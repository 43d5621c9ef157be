/*
 * Shows a full-screen notice for a beacon action whose beacon_id, action and parameter come in the
 * launching Intent, and lets the user open or cancel it. For an "intro-info" action, Open looks up
 * the sight named by the parameter through BeaconActionManager and hands a copy of it to
 * NewBeautySpotAlbumDetailActivity, then marks the beacon's action as popped. Cancel marks the
 * same action canceled. Both buttons finish the activity, and the Back key is kept from dismissing
 * it.
 */
package com.norlador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlador.beacon.model.BeaconAction;
import com.norlador.beacon.model.BeaconActionManager;
import com.norlador.entity.MarkerPoint;
import com.norlador.hangzhougarden.R;

public class BeaconNoticeActivity extends Activity
{
	
	/**
	 * Key used by both click handlers to fetch the matching BeaconAction, so it must name a beacon
	 * the manager knows.
	 */
	private String beacon_id;
	/**
	 * For "intro-info" this is the sight name, both spliced into the notice text and used for the
	 * sight lookup.
	 */
	private String paramerter;
	private String action;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.acitivty_beacon_notice);
		
		beacon_id = getIntent ().getStringExtra ("beacon_id");
		action = getIntent ().getStringExtra ("action");
		paramerter = getIntent ().getStringExtra ("parameter");
		                                                  
		TextView content = (TextView)findViewById (R.id.notice_content);
		// These are two separate ifs, and the match ignores case; any other action value leaves
		// the layout's own text in place.
		if (action.equalsIgnoreCase ("intro-info"))
		{
			content.setText ("欢迎进入杭州植物园" + paramerter + "，详情请点击");
		}
		if (action.equalsIgnoreCase ("info_nanmen"))
		{
			content.setText ("欢迎进入杭州植物园,详情请点击");
		}
		
		Button OpenButton = (Button)findViewById (R.id.command_open);
		OpenButton.setOnClickListener (new View.OnClickListener ()
			{
				
				@Override
				public void onClick (View v)
				{
					// Only "intro-info" has an open behaviour; any other action, "info_nanmen"
					// included, just closes the notice and sets no popped or canceled flag.
					if (action.equalsIgnoreCase ("intro-info"))
					{
						System.out.println (">>>>> do intro-info action");
						BeaconActionManager ba = new BeaconActionManager (BeaconNoticeActivity.this);
						Intent m_intent = new Intent (BeaconNoticeActivity.this, NewBeautySpotAlbumDetailActivity.class);
						m_intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						MarkerPoint cur_sport = ba.getManagerInstance ().getSightByName (paramerter);
						// Only title, count, photo and info are copied into a fresh MarkerPoint,
						// so other fields of the looked-up sight do not reach the detail screen.
						MarkerPoint sport_point = new MarkerPoint ();
						sport_point.setTitle (cur_sport.getTitle ());
						sport_point.setCount (cur_sport.getCount ());
						sport_point.setPhoto (cur_sport.getPhoto ());
						sport_point.setInfo (cur_sport.getInfo ());
						m_intent.putExtra ("cur_beautySpot", sport_point);
						startActivity (m_intent);
						
						BeaconActionManager mgr = new BeaconActionManager (BeaconNoticeActivity.this);
						BeaconAction beaconAction = mgr.getManagerInstance ().getActionById (beacon_id);
						System.out.println (">>>> action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
						
						// The action is marked popped only after the detail screen has been
						// started, and then this notice closes.
						beaconAction.setPoped ();
						finish ();
					}
					else
					{
						
						finish ();
					}
				}
			});
		Button CancelButton = (Button)findViewById (R.id.command_cancel);
		CancelButton.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					System.out.println (">>>>> cancel a action");
					BeaconActionManager mgr = new BeaconActionManager (BeaconNoticeActivity.this);
					BeaconAction beaconAction = mgr.getManagerInstance ().getActionById (beacon_id);
					System.out.println (">>>> !action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
					beaconAction.setCanceled ();
					finish ();
					
				}
			});
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Returning false on the down event skips the activity's default back handling, so Back
		// does not close the notice; the user has to answer with one of the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction () == KeyEvent.ACTION_DOWN)
		{
			return false;
		}
		else
		{
			return super.onKeyDown (keyCode, event);
		}
		
	}
}
