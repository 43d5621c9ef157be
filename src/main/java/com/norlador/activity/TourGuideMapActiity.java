/*
 * Shows a scrollable image map with markers for scenic spots and plays an audio guide for the
 * selected spot. onCreate reads the "pageTag" extra to choose a mode: either place every spot from
 * FileUtils.initData under one icon, or place only the spots named in the "TourDatas" extra under
 * numbered icons. Each spot's X/Y is converted by a CalculateBeautySportPoint calculator and
 * scaled into a GeoPoint. Tapping a marker opens a pop view run by NaviPopWindowManager, which
 * stores the spot in cur_sport; its audio button loads that spot's asset into fileDescriptor and
 * calls play(). The goOrPause state is shared by play(), pause(), every button handler and the
 * back key, while a Timer copies the player position into the seek bar.
 */
package com.norlador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.entity.MarkerPoint;
import com.norlador.hangzhougarden.R;
import com.norlador.map.GeoPoint;
import com.norlador.map.ImageNavigateMapManager;
import com.norlador.map.MapUtilityTools;
import com.norlador.map.OverlayItem;
import com.norlador.map.onTapOverlayListener;
import com.norlador.util.CalculateBeautySportPoint;
import com.norlador.util.FileUtils;
import com.norlador.util.MapCalculateBase;
import com.norlador.util.myMapPoint;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves both as the overlay tap listener (onTapOn/onTapOff) and as the click listener for the
 * back and play buttons, which onClick tells apart by view id.
 */
public class TourGuideMapActiity extends Activity implements
		onTapOverlayListener, OnClickListener {
	// 是否在有效范围里
	private boolean inArea;
	// 是否正在定位自己的位置。
	private boolean isLocateMyPositon;
	// 自己所在的位置
	private GeoPoint curMyPositon;

	private ImageNavigateMapManager m_Mapmanager;
	private NaviPopWindowManager m_popViewManager;

	// 左上角返回button
	private Button leftbtn;

	// 从哪个页面跳转到这个界面
	String pageTag;

	/**
	 * Every spot loaded by FileUtils.initData; the markers are built from this list, and their
	 * MarkerPoints come back as tap data.
	 */
	List<MarkerPoint> points;

	// 当前选中的景点
	private MarkerPoint cur_sport;

	/**
	 * The activity's own player, replaced by each play() call and null until the first one.
	 */
	public MediaPlayer mediaplayer;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private volatile Boolean isStop = false;
	private volatile Boolean isThreadStop = false;
	private Button bt_play;
	private SeekBar seekbar;
	// 播放状态：0未播放 1播放中 2暂停
	private int goOrPause = 0;
	/**
	 * Set by the seek bar listener while the user drags; the timer task reads it on the Timer
	 * thread and skips its update.
	 */
	private boolean isChanging = false;
	private TourGuideMapActiity context;

	/**
	 * Asset descriptor for the selected spot's audio; while it is null, play() falls back to the
	 * bundled raw resource.
	 */
	private AssetFileDescriptor fileDescriptor;

	/**
	 * Toggles playback rather than only pausing: state 2 resumes and shows the pause icon, state 1
	 * pauses only if the player really is playing, and state 0 does nothing.
	 */
	private void pause() {

		if (goOrPause == 2) {
			mediaplayer.start();
			goOrPause = 1;
			bt_play.setBackgroundResource(R.drawable.zanting);
		} else if (goOrPause == 1) {
			if (mediaplayer != null && mediaplayer.isPlaying()) {
				mediaplayer.pause();
				goOrPause = 2;
				bt_play.setBackgroundResource(R.drawable.bofang);
			}

		}

	}

	/**
	 * Releases the previous player first, so every call builds a fresh one; callers set goOrPause
	 * to 1 before calling it.
	 */
	private void play() {
		if (mediaplayer != null) {
			mediaplayer.release();
		}
		// 播放 用准备的方法
		if (fileDescriptor == null) {
			// MediaPlayer.create returns an already prepared player, so start() can follow
			// directly without prepare().
			mediaplayer = MediaPlayer.create(TourGuideMapActiity.this,
					R.raw.baicaoyaun);
			timerSche();
			mediaplayer.start();
			// The range is the duration in milliseconds, the same unit getCurrentPosition gives
			// the timer, so a progress value maps directly onto seekTo.
			seekbar.setMax(mediaplayer.getDuration());
			seekbar.setEnabled(true);
			bt_play.setBackgroundResource(R.drawable.zanting);
			// Completion sets state 2, so the next tap goes through pause(), whose start() plays
			// the finished track again.
			mediaplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					bt_play.setEnabled(true);
					goOrPause = 2;
					bt_play.setBackgroundResource(R.drawable.bofang);
				}
			});
		} else {
			try {
				mediaplayer = new MediaPlayer();
				mediaplayer.reset();
				// The start offset and length are needed because a descriptor from openFd can
				// point into the packed application file, where the asset shares a file with other
				// data.
				mediaplayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
			} catch (IllegalArgumentException e1) {
				Log.v("myTag", "播放异常");
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				Log.v("myTag", "播放异常");
				e1.printStackTrace();
			} catch (IOException e1) {
				Log.v("myTag", "播放异常");
				e1.printStackTrace();
			}
			try {

				isStop = false;
				timerSche();
				
				// A player built from a data source must be prepared before start(); this is a
				// blocking prepare.
				mediaplayer.prepare();
				mediaplayer.start();
				seekbar.setMax(mediaplayer.getDuration());
				seekbar.setEnabled(true);
				bt_play.setBackgroundResource(R.drawable.zanting);
				mediaplayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						bt_play.setEnabled(true);
						goOrPause = 2;
						bt_play.setBackgroundResource(R.drawable.bofang);
					}
				});
				// Returning false leaves the error unhandled, so MediaPlayer then also calls the
				// completion listener above.
				mediaplayer.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						bt_play.setEnabled(true);
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, the timer stops and the state drops back to 0, so the next play tap
				// calls play() again instead of pause().
				mTimer.cancel();
				goOrPause = 0;
				Toast.makeText(this, "播放失败", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Starts a timer that copies the player position into the seek bar every 10 ms, with no
	 * initial delay. Ticks are skipped while the user drags the bar, so the drag is not
	 * overwritten. Each call cancels the previous Timer and creates a new one.
	 */
	private void timerSche() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				if (isChanging == true) {
					return;
				}
				seekbar.setProgress(mediaplayer.getCurrentPosition());
			}
		};
		mTimer.schedule(mTimerTask, 0, 10);
	}

	// 进入这个页面的方式不同有不同的操作。
	// 从导游地图进入：daoyoudituPage
	// 从游线攻略进入：youxiangonglvPage
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		// The launching intent must carry extras with a "pageTag" string.
		pageTag = intent.getExtras().getString("pageTag");

		isLocateMyPositon = false;
		// (-1, -1) stands for no known position yet.
		curMyPositon = new GeoPoint(-1, -1);
		inArea = false;

		// Map corners, top-left then bottom-right, in degrees times 1E6; they go to the map
		// manager together with the image name.
		GeoPoint ltPoint = new GeoPoint(114428420, 30551470);
		GeoPoint rbPoint = new GeoPoint(114431270, 30549320);

		m_Mapmanager = new ImageNavigateMapManager(this, "man_map.jpg",
				ltPoint, rbPoint);

		// The content view is set only after requestWindowFeature, which Android requires.
		// player_init and every findViewById call below depend on this layout.
		setContentView(R.layout.map_navigate_activity);

		// Must run before NaviPopWindowManager is built, because that class attaches its listener
		// to seekbar.
		player_init();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.beautyspot_map_navigate);
		m_Mapmanager.buildNavigateMap(linearLayout);

		LinearLayout rl = (LinearLayout) this.findViewById(R.id.sightmap_titlebar);
		TextView title = (TextView) rl.findViewById(R.id.textView1);
		title.setText("导览地图");
		leftbtn = (Button) rl.findViewById(R.id.back);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(this);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) leftbtn
				.getLayoutParams();
		// A fixed size of 110 pixels, not scaled by density, unlike the overlay sizes below.
		linearParams.width = 110;
		linearParams.height = 110;
		leftbtn.setLayoutParams(linearParams);

		points = FileUtils.initData(this);

		// Any other pageTag value places no markers.
		if (pageTag.equals("youxiangonglvPage")) {

			// The i-th title in TourDatas takes the i-th icon, so a tour is expected to have at
			// most ten stops.
			int position_item[] = new int[10];
			position_item[0] = R.drawable.pos_1;
			position_item[1] = R.drawable.pos_2;
			position_item[2] = R.drawable.pos_3;
			position_item[3] = R.drawable.pos_4;
			position_item[4] = R.drawable.pos_5;
			position_item[5] = R.drawable.pos_6;
			position_item[6] = R.drawable.pos_7;
			position_item[7] = R.drawable.pos_8;
			position_item[8] = R.drawable.pos_9;
			position_item[9] = R.drawable.pos_10;

			String[] TourDatas = intent.getExtras()
					.getStringArray("TourDatas");
			// The outer loop follows tour order to pick the numbered icon. A title with no
			// matching spot adds nothing, and duplicate titles add one marker per match.
			for (int i = 0; i < TourDatas.length; i++) {
				for (MarkerPoint point : points) {
					if (point.getTitle().equals(TourDatas[i])) {
						// 图标
						Drawable marker = this.getResources().getDrawable(
								position_item[i]);
						// 点的地理位置
						MapCalculateBase pCalculator = new CalculateBeautySportPoint()
								.initPoint();
						myMapPoint pTemp = new myMapPoint();
						pTemp.X = point.getX();
						pTemp.Y = point.getY();
						pCalculator.calculateCoordinate(pTemp);
						// The calculator writes degrees into X_Longitude/Y_Latitude; multiplying
						// by 1E6 and casting gives whole units, so 30.5 becomes 30500000, with
						// finer digits truncated.
						GeoPoint location = new GeoPoint(
								(int) (pTemp.X_Longitude * 1E6),
								(int) (pTemp.Y_Latitude * 1E6));

						OverlayItem item = new OverlayItem(marker, location,
								point.getTitle(), point);
						m_Mapmanager.addOverlayItem(item);
					}
				}
			}

		} else if (pageTag.equals("daoyoudituPage")) {
			// All spots share this one icon in this mode.
			Drawable marker = this.getResources().getDrawable(
					R.drawable.sight_jd);
			for (MarkerPoint point : points) {
				MapCalculateBase pCalculator = new CalculateBeautySportPoint()
						.initPoint();
				myMapPoint pTemp = new myMapPoint();
				Log.d("$$$$$$$-XXXXXXXXX222222222-$$$$$$$$4",
						String.valueOf(point.getX()));
				Log.d("#######-YYYYYYYYY222222222-#########",
						String.valueOf(point.getY()));
				pTemp.X = point.getX();
				pTemp.Y = point.getY();
				pCalculator.calculateCoordinate(pTemp);
				GeoPoint location = new GeoPoint(
						(int) (pTemp.X_Longitude * 1E6),
						(int) (pTemp.Y_Latitude * 1E6));

				OverlayItem item = new OverlayItem(marker, location,
						point.getTitle(), point);
				m_Mapmanager.addOverlayItem(item);
			}
		}

		// The overlay sizes are in dp and converted to pixels; at density 2.0, 24x33 becomes
		// 48x66.
		float density = getResources().getDisplayMetrics().density;

		m_Mapmanager.setOverlaySize(Math.round(24 * density),
				Math.round(33 * density));
		m_Mapmanager
				.setOverlayOriginType(3);

		m_Mapmanager.setTapOverlayListener(this);
		// 创建气泡弹出窗管理器
		m_popViewManager = new NaviPopWindowManager(this);
		m_Mapmanager.setPopView(m_popViewManager.getPopView());
		// Starts at zoom 2 with a cap of 3, centred on a point that lies inside the corner box
		// given above.
		m_Mapmanager.setMaxZoomLevel(3);
		m_Mapmanager.setZoomLevel(2);
		m_Mapmanager.setCenter(new GeoPoint(114430419, 30550395));
		// 自己定位的覆盖物
		Drawable myposition = this.getResources().getDrawable(
				R.drawable.title_bar_ditu_unselected);
		m_Mapmanager
				.setMyPositionOverlaySize(0, Math.round(40 * density),
						Math.round(40 * density));
		m_Mapmanager
				.setMyPositionTextStyle(20 * density, Color.RED);
		// The position overlay has no location yet, so it starts with a null GeoPoint and an empty
		// title.
		m_Mapmanager.setMyPositionOverlay(new OverlayItem(myposition, null, "",
				null));

	}

	@Override
	public void onTapOn(Context context, View popView, Object overlayData) {
		// overlayData is the MarkerPoint attached to each OverlayItem in onCreate. The map is then
		// re-centred on it by repeating the same coordinate conversion.
		m_popViewManager.openWindow((MarkerPoint) overlayData);
		CalculateBeautySportPoint calculate = new CalculateBeautySportPoint();
		MapCalculateBase pCalculator = calculate.initPoint();
		myMapPoint pTemp = new myMapPoint();
		MarkerPoint cc = (MarkerPoint) overlayData;
		pTemp.X = cc.getX();
		pTemp.Y = cc.getY();
		pCalculator.calculateCoordinate(pTemp);
		m_Mapmanager.setCenter(new GeoPoint((int) (pTemp.X_Longitude * 1E6),
				(int) (pTemp.Y_Latitude * 1E6)));

	}

	@Override
	public void onTapOff(Context context, View popView) {
		// Closing also clears cur_sport, so the audio and info buttons have no spot until another
		// marker is tapped.
		m_popViewManager.closeWindow();
	}

	/**
	 * Choosing yes opens the system location settings through MapUtilityTools; choosing no only
	 * dismisses the dialog.
	 */
	private void show_setGPS_Prompt_Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("没有可用的定位服务").setMessage("是否打开GPS定位?");
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 转到手机设置界面，用户设置GPS
						MapUtilityTools
								.switchToSystemLocationSetWindow(TourGuideMapActiity.this);

					}
				}).setNegativeButton("否",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();
	}

	public void onBackPressed() {

		System.gc();
		// Back leads to MainActivity by starting it explicitly, then this activity finishes.
		Intent it = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(it);
		this.finish();
		super.onBackPressed();
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// State 0 means play() has not created a player, so there is nothing to pause.
			if (goOrPause == 0) {

			} else if (goOrPause == 1 || goOrPause == 2) {
				mediaplayer.pause();

			}
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_play:
			// The first tap in state 0 builds a player through play(); later taps toggle it
			// through pause().
			if (goOrPause == 0) {
				goOrPause = 1;
				play();

			} else if (goOrPause == 1 || goOrPause == 2) {
				pause();
			}
			break;
		// Pauses any audio and finishes, but unlike onBackPressed it does not start MainActivity.
		case R.id.back:
			if (goOrPause == 0) {
			} else if (goOrPause == 1 || goOrPause == 2) {
				mediaplayer.pause();
			}
			this.finish();
			break;
		}

	}

	// 初始化音频播放的相关控件
	private void player_init() {
		bt_play = (Button) findViewById(R.id.bt_play);
		bt_play.setOnClickListener(this);

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// Stays disabled until play() has a duration to use as its maximum.
		seekbar.setEnabled(false);

	}

	// 弹出窗口的管理器
	public class NaviPopWindowManager 
	{
		/**
		 * As an inner class, it reads and writes the activity's seekbar, mediaplayer, goOrPause,
		 * cur_sport and fileDescriptor directly.
		 */
		private TourGuideMapActiity context;
		private View popView;
		private TextView textView2;
		private ImageView imageView;
		private Button syBtn;
		private boolean isPlaying;
		/**
		 * A second player, separate from the activity's mediaplayer; playMusic, closeWindow and
		 * Release act only on this one.
		 */
		MediaPlayer mediaPlayer;

		public NaviPopWindowManager(TourGuideMapActiity context) {
			this.context = context;

			LayoutInflater inflater = context.getLayoutInflater();
			popView = inflater.inflate(R.layout.popview, null);

			initPopWinddow();
		}

		private void initPopWinddow() {
			// Dragging toggles isChanging, so the timer stops overwriting the thumb. Only user
			// changes call seekTo, so the timer's own setProgress calls do not feed back into the
			// player.
			seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					isChanging = false;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					isChanging = true;
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						System.out.println("yyyyyyyyyyyyyyyy");
						mediaplayer.seekTo(progress);
						System.out.println("xxxxxxxxxxx");
					}
				}
			});

			popView.setVisibility(View.INVISIBLE);
			isPlaying = false;
			mediaPlayer = new MediaPlayer();

			textView2 = (TextView) popView.findViewById(R.id.sight_tv);
			imageView = (ImageView) popView.findViewById(R.id.sight_info);
			// No spot is selected until openWindow runs.
			cur_sport = null;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pauses the audio and marks state 2 before opening the detail screen, so a
					// tap after returning resumes. Only the title, count, photo and info are
					// copied into the extra.
					if (cur_sport != null) {
						if (goOrPause == 0) {
						} else if (goOrPause == 1 || goOrPause == 2) {
							mediaplayer.pause();
							goOrPause = 2;
							bt_play.setBackgroundResource(R.drawable.bofang);
						}
						Intent intent = new Intent(context,
								NewBeautySpotAlbumDetailActivity.class);
						MarkerPoint sport_point = new MarkerPoint();
						sport_point.setTitle(cur_sport.getTitle());
						sport_point.setCount(cur_sport.getCount());
						sport_point.setPhoto(cur_sport.getPhoto());
						sport_point.setInfo(cur_sport.getInfo());
						intent.putExtra("cur_beautySpot", sport_point);
						context.startActivity(intent);
					}
				}
			});
			syBtn = (Button) popView.findViewById(R.id.sight_sy);
			syBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets any current player, stops its timer and forces the state back to 0.
					// That way the branch below always calls play() and starts the selected spot's
					// audio from the beginning.
					if (mediaplayer != null) {
						mediaplayer.reset();
						if (goOrPause == 0) {
						} else if (goOrPause == 1 || goOrPause == 2) {
							mTimer.cancel();
							goOrPause = 0;
						}
					}
					if (cur_sport == null) {
						Toast.makeText(getApplicationContext(), "请先点击景点，选择需要播放的音频", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// The old descriptor is closed before the new one is opened. If
							// opening fails, the handler returns with the state already reset to
							// 0.
							if (fileDescriptor != null) {
								fileDescriptor.close();
							}
							fileDescriptor = context.getAssets().openFd(
									cur_sport.getAudio());
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "播放失败", Toast.LENGTH_LONG).show();
							return;
						}
						Log.v("myTag", "音频文件名称：" + cur_sport.getAudio());
						if (goOrPause == 0) {
							goOrPause = 1;
							play();
	
						} else if (goOrPause == 1 || goOrPause == 2) {
							pause();
						}

					}

				}
			});
		}

		/**
		 * Resets and prepares the pop manager's player from fileDescriptor, then starts it; on
		 * completion it clears isPlaying and restores the start icon. Failures are only logged.
		 */
		private void playMusic(AssetFileDescriptor path) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(
						fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();

				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						isPlaying = false;
						syBtn.setBackgroundResource(R.drawable.sy_begain);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("NaviPopWindowManager", "" + e.getMessage());
			}

		}

		public void openWindow(MarkerPoint p) {
			// Closing first clears any earlier selection and pauses the pop manager's player
			// before p becomes cur_sport.
			closeWindow();
			if (p != null) {
				cur_sport = p;
				textView2.setText(p.getTitle());

				// The info icon appears only for non-empty info, and the audio button only for a
				// non-empty audio path.
				if (cur_sport.getInfo().equals(null)
						|| cur_sport.getInfo().equals("")) {
					imageView.setVisibility(View.INVISIBLE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
				if (cur_sport.getAudio().equals(null)
						|| cur_sport.getAudio().equals("")) {
					syBtn.setVisibility(View.GONE);
				} else {
					syBtn.setVisibility(View.VISIBLE);
				}

				popView.setVisibility(View.VISIBLE);// 设置可见 
				// Unspecified measure specs let the pop view take its natural size from its
				// content.
				popView.measure(MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0,
								MeasureSpec.UNSPECIFIED)); 
			}
		}

		public void closeWindow() {
			// Acts only while a spot is selected, so a second call does nothing.
			if (cur_sport != null) {
				popView.setVisibility(View.INVISIBLE);
				if (isPlaying) {
					isPlaying = false;
					mediaPlayer.pause();
					syBtn.setBackgroundResource(R.drawable.sy_begain);
				}
				cur_sport = null;// 点击空白的地方，销毁这个对象。

			}
		}

		public View getPopView() {
			return this.popView;
		}

		/**
		 * Called from onDestroy; after this, mediaPlayer cannot be used again.
		 */
		public void Release() {
			closeWindow();
			mediaPlayer.release();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		if (isLocateMyPositon) {
			// Asks the GPS provider for updates at least 3000 ms and 1 m apart; onPause removes
			// them.
			this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, this.locListener);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isLocateMyPositon) {
			this.lm.removeUpdates(this.locListener);
		}

	}

	@Override
	protected void onDestroy() {
		// Tears down in order: the pop manager, location updates, the map manager, the timer, then
		// the player.
		if (this.m_popViewManager != null) {
			this.m_popViewManager.Release();
		}
		if (isLocateMyPositon) {
			this.lm.removeUpdates(this.locListener);
		}
		this.m_Mapmanager.release();
		// The timer is cancelled before the player is released, so no further ticks are scheduled
		// against a released player.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mediaplayer != null) {
			mediaplayer.release();
		}
		super.onDestroy();

		System.gc();
	}

	private LocationListener locListener;
	private LocationManager lm;

}
