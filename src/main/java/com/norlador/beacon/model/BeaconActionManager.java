/*
 * Loads the configured beacon actions, sight markers and scan filters from VSightDataManager, then
 * connects to the BeaconManager service when the device supports beacons. After connecting it
 * registers the filters and a monitoring listener, and starts scanning. Entering the range of a
 * beacon that matches a configured action runs that action. The action either opens a notice
 * screen when the app is in the foreground, or posts a notification that opens a sight detail
 * screen. One BA_Manager is shared through a static field, which the first outer constructor
 * creates and initializes under a lock.
 */
package com.norlador.beacon.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.norlador.activity.BeaconNoticeActivity;
import com.norlador.activity.NewBeautySpotAlbumDetailActivity;
import com.norlador.beacon.support.BeaconManager;
import com.norlador.beacon.support.IBeacon;
import com.norlador.entity.MarkerPoint;

import java.util.Map;

public class BeaconActionManager {
	
	/**
	 * Guards the creation of mg so that concurrent constructors build and initialize only one
	 * BA_Manager.
	 */
	private static Object service_obj_lock=new Object();
	private static BA_Manager mg=null;
	
	/**
	 * Every instance shares the static mg, so only the first context passed here is kept and later
	 * contexts are ignored.
	 */
	public BeaconActionManager(Context ct){
		synchronized(service_obj_lock)
	    {
			if(mg==null){
				mg = new BA_Manager(ct);
				mg.initBeacon();
			}
	    }
	}
	
	/**
	 * Returns the shared manager, which is non-null once any constructor has run.
	 */
	public BA_Manager getManagerInstance(){
		return mg;
	}
	/**
	 * Sends the user to the launcher home screen through the standard MAIN/HOME intent.
	 */
	public static void backToHome(Context context) {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    context.startActivity(intent);
	}
	
	
	public class BA_Manager{
		
		private BeaconManager m_beaconManager = null;
		/**
		 * Scan filters, each holding a uuid and optional major and minor strings.
		 */
		private BeaconFiler[] m_filer;
		/**
		 * Configured actions, each tied to one beacon and holding the last_pop_time used for
		 * throttling.
		 */
		private BeaconAction[] m_beacons;
		private Context m_tx =null;
		private Map<String,MarkerPoint> m_sights;
		private VSightDataManager dataManager;
		private boolean isSupportedBeacon;
		
		public BA_Manager(Context tx){
			m_tx = tx;
			dataManager = new VSightDataManager(m_tx);
		}

		private void initBeacon()
		{
			
			// The data must be loaded before the getters below can return the actions, sights and
			// filters.
			dataManager.LoadData();
			m_beacons = dataManager.getBeaconActions();
			m_sights = dataManager.getSights();
			if(m_beacons!=null && m_beacons.length>0)
			{
				for(int i=0;i<m_beacons.length;i++)
				{
					// Restores the stored last execution time so that can_pop_by_this_time
					// throttling carries across restarts; a time of zero or less keeps the
					// action's own value.
					long t = dataManager.getActionLastDoTime(m_beacons[i].beacon_id);
					if(t>0)
					{
						m_beacons[i].last_pop_time = t;
					}
				}
			}
			
			m_filer = dataManager.getBeaconFilers();
			
			// A negative result leaves m_beaconManager null and skips all scanning; zero still
			// counts as supported here.
			int iRet = BeaconManager.checkAvailability(m_tx);
			if(iRet <0){ 	
				isSupportedBeacon = false;
			}
			else {
				isSupportedBeacon = true;
				m_beaconManager = new BeaconManager(m_tx);
								
				// Filters and listeners are added only inside this callback, after the service has
				// connected.
				m_beaconManager.Connect(new BeaconManager.OnBeaconServiceConnectedListener() {
					public void onConnected()
					{
						if(m_filer!=null && m_filer.length>0)
						{
							for(int i=0;i<m_filer.length;i++)
							{
								// Picks the narrowest filter the strings allow: uuid+major+minor
								// when both are non-empty, uuid+major when only major is set,
								// otherwise uuid alone; with major "10" and minor "" this is
								// uuid+10. Long.parseLong throws on non-numeric text.
								if(m_filer[i].major!=null && !m_filer[i].major.equals("") &&
								   m_filer[i].minor!=null && !m_filer[i].minor.equals(""))
									m_beaconManager.addBeaconFiler(m_filer[i].uuid,Long.parseLong(m_filer[i].major),Long.parseLong(m_filer[i].minor) ,true,false);
								else
									if(m_filer[i].major!=null && !m_filer[i].major.equals(""))
									{
										m_beaconManager.addBeaconFiler(m_filer[i].uuid,Long.parseLong(m_filer[i].major),true,false);
									}
									else
									{
										m_beaconManager.addBeaconFiler(m_filer[i].uuid,true,false);
									}
								
							}
						}
						
						m_beaconManager.registMonitorDataChangedListener(new BeaconManager.onBeaconMonitorDataChangedListener(){
							// Both event kinds are logged, but only an event with isGot true can
							// trigger an action.
							public void onBeaconMonitorDataChanged(IBeacon beacon, boolean isGot) {
								System.out.println(">>>Beacon Manager recieved Moniter changed msg => "+isGot);
								System.out.println(">>>Beacon Manager recieved Beacon info -> "+beacon.getBluetoothAddress()+","+beacon.getProximityUuid()
										+","+beacon.getMajor()+","+beacon.getMinor()+","+String.format("%.2fm", beacon.getAccuracy())+","+beacon.getRssi()+"DB");
								
								boolean finded = false;
								int idx=-1;
								
								if(m_beacons!=null && m_beacons.length>0)
								{
									// Linear search in which the first action matching uuid, major
									// and minor wins if several match.
									for(int i=0;i<m_beacons.length;i++)
									{
										if(m_beacons[i].isThisBeacon(beacon.getProximityUuid(), beacon.getMajor(),beacon.getMinor()))
										{
											finded = true;
											idx = i;
											break;
										}
									}
								}
								
								if(finded){
									if(isGot){
										System.out.println(">>>>>beacon finded where monited ");
										doBeaconActionWhenInArea(m_beacons[idx]);
									}
								}
							}
						});
						
						// Ranging updates are received but ignored.
						m_beaconManager.registRingDataChangedListener(new BeaconManager.onBeaconRingDataChangedListener() {
							public void onBeaconRingDataChanged(IBeacon beacon)
							{
							}
						});
						
						// Scanning starts last, so filters and the monitor listener are in place
						// before any event arrives.
						if(m_beaconManager!=null){
							m_beaconManager.startLookBeacons();
						}
					}
				});
			}
		}
		
		/**
		 * Returns null for a name with no sight.
		 */
		public MarkerPoint getSightByName(String name) {
			MarkerPoint cur_sport = m_sights.get(name);
			return cur_sport;
		}
		
		/**
		 * Shows the dialog only when checkAvailability returns 0. The dialog is built on the
		 * caller's context tx, but the Bluetooth settings screen is started from m_tx in a new
		 * task.
		 */
		public void askBloothIsOpen(Context tx){
		
			int iRet = BeaconManager.checkAvailability(m_tx);
			if(iRet==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(tx);
				
						builder.setCancelable(false);
						builder.setTitle("提示");
						builder.setPositiveButton("设   置", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								m_tx.startActivity(intent);
								dialog.dismiss();
							}
						});
						
						builder.setNegativeButton("取   消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.setMessage("请打开蓝牙，允许‘杭州植物园’应用连接到配件。");
				AlertDialog openBlueToothDialog = builder.create();
				openBlueToothDialog.show();
			}
		}

		/**
		 * Does nothing when the throttle refuses the action. Each action string is tested
		 * separately, and action.parameter is both passed as an extra and used as the key into
		 * m_sights.
		 */
		private void doBeaconActionWhenInArea(BeaconAction action)  //一旦进入区域，执行任务
		{
			System.out.println(">>>>>>>>"+action.beacon_id);
			if(!action.can_pop_by_this_time()) //判断是否可以执行处理
			{
				System.out.println(">>>>>> over time ,can't do action!!");
				return;
			}else
			{
				if(action.action.equalsIgnoreCase("intro-info")){
					// In the foreground, the notice activity receives the parameter, the action
					// name and the beacon id.
					if(m_beaconManager.isCurAppRunInForeGroundModel()){	//当前程序在前台运行，唤醒NoticeActivity
						Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
						m_intent.putExtra("parameter", action.parameter);
						m_intent.putExtra("action", "intro-info");
						m_intent.putExtra("beacon_id", action.beacon_id);
						m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						m_tx.startActivity(m_intent);
					}
					else{
						System.out.println(">>>>> do intro-info action  bzk");
						String v = "欢迎进入杭州植物园"+action.parameter+",详情请点击";
						
						Intent m_intent = new Intent(m_tx,NewBeautySpotAlbumDetailActivity.class);
						MarkerPoint cur_sport = m_sights.get(action.parameter);
						
						// Only title, count, photo and info are copied into the MarkerPoint sent
						// as the intent extra.
						MarkerPoint sport_point = new MarkerPoint();
						sport_point.setTitle(cur_sport.getTitle());
						sport_point.setCount(cur_sport.getCount());
						sport_point.setPhoto(cur_sport.getPhoto());
						sport_point.setInfo(cur_sport.getInfo());
						m_intent.putExtra("cur_beautySpot", sport_point);
						
						m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						//程序在后台时以通知栏消息提示
						m_beaconManager.sendNotifyMessage("杭州植物园景点通知",v,m_intent);
						action.setPoped();
					}
				}
				
				// Checked separately from intro-info, and it acts only while the app is in the
				// foreground.
				if(action.action.equalsIgnoreCase("info_nanmen")){//南门
					if(m_beaconManager.isCurAppRunInForeGroundModel()){
						Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
						m_intent.putExtra("parameter", action.parameter);
						m_intent.putExtra("action", "info_nanmen");
						m_intent.putExtra("beacon_id", action.beacon_id);
						m_tx.startActivity(m_intent);
					}
				}
				
			}
		}
		
		/**
		 * Returns true only when the intent carries a "user_route" string, which is handed to the
		 * data manager; without it the data is left untouched.
		 */
		public boolean transNavigateParameter(Intent intent) {
			boolean flag = false;
			String s_user_route = intent.getStringExtra("user_route");
			if(s_user_route != null){
				dataManager.setMenuRouteData(s_user_route);//加载指定菜单导航路线
				flag = true;
			}
			return flag;
		}
		
		
		/**
		 * Needs a non-null beacon_id and returns the first action with an equal id, or null when
		 * none matches.
		 */
		public BeaconAction getActionById(String beacon_id){
			if(m_beacons!=null && m_beacons.length>0)
			{
				for(int i=0;i<m_beacons.length;i++)
				{
					if(beacon_id.equals(m_beacons[i].beacon_id))
						return m_beacons[i];
				}
			}
			
			return null;
		}

		public VSightDataManager getDataManager() {
			return dataManager;
		}
		
	}
}
