/*
 * Shows one plant's text and image taken from the launching intent, and plays a fixed raw audio
 * clip with a play/pause button and a progress bar. The goOrPause field is the playback state
 * shared by the click handler, pause() and the completion listener: 0 before the first play, 1
 * playing, 2 paused or finished. The first click goes through play(), which starts the player and
 * the progress timer, and later clicks go through pause(), which toggles. onDestroy stops the
 * timer and releases the player.
 */
package com.norlador.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlador.hangzhougarden.R;

import java.util.Timer;
import java.util.TimerTask;

public class CharacteristicPlantMoreActivity extends Activity implements View.OnClickListener {
	private Button bt_play;
	private SeekBar seekbar;
    public MediaPlayer mediaplayer;
    private volatile Boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_characteristic_plant_more_activity);
		((TextView) findViewById(R.id.textView1)).setText("特色植物");
		((TextView) findViewById(R.id.plantMoreText)).setText(getIntent().getStringExtra("plant"));
		((ImageView) findViewById(R.id.plantMoreImage)).setImageResource(getIntent().getIntExtra("plantImage", R.drawable.loading));
		findViewById(R.id.back).setOnClickListener(this);
		// Only looks up views, so it can run before the player is created; the seek bar stays
		// disabled until playback starts.
		player_init();
		mediaplayer = MediaPlayer.create(this, R.raw.baicaoyaun);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is released so its task stops reading the
		// position of a released player.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mediaplayer != null) {
			mediaplayer.release();
		}
		super.onDestroy();
	}
	
	/*
	 * 控件初始化
	 * */
	
	private void player_init() {
		bt_play = (Button) findViewById(R.id.bt_play);
		bt_play.setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setEnabled(false);
    }
	/*
	 * 返回键监听
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaplayer == null) {
                finish();
            } else {
                // Pausing before finish() stops the sound at once; the player is released later in
                // onDestroy.
                mediaplayer.pause();
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);

    }

	/*
	 * 按钮点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_play:
			if (goOrPause == 0) {
				play();
				goOrPause = 1;
			} else if (goOrPause == 2 || goOrPause == 1) {
				pause();
			}
			break;
		case R.id.back:
			if (mediaplayer == null) {
				finish();
			} else {
				mediaplayer.pause();
				finish();
			}
			break;
		}
	}
    private int goOrPause = 0;
	/*
	 * 按钮互斥方法
	 * */
	private void pause() {
		if (goOrPause == 2) { // 1 播放；2 暂停
			mediaplayer.start();
			goOrPause = 1;
			bt_play.setBackgroundResource(R.drawable.zanting);
		} else if (goOrPause == 1) {
			// Playback that has ended is in state 2, so only a player that is not playing yet shows the toast.
			if (null != mediaplayer && mediaplayer.isPlaying()) {
				mediaplayer.pause();
				goOrPause = 2;
				bt_play.setBackgroundResource(R.drawable.bofang);
			} else {
				Toast.makeText(this, "请先播放音频",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/*
	 * 开始播放
	 * */
	private void play() {
		try {
			isStop = false;
			timerSche();
			mediaplayer.start();
			// Max and progress are both in milliseconds, so for a 60000 ms clip position 30000
			// puts the thumb at the bar's midpoint.
			seekbar.setMax(mediaplayer.getDuration());
			seekbar.setEnabled(true);
			bt_play.setBackgroundResource(R.drawable.zanting);// 播放换按钮
			mediaplayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							bt_play.setEnabled(true);
							// State 2 sends the next click into pause(), whose start() then plays
							// the finished clip again.
							goOrPause = 2;
							bt_play.setBackgroundResource(R.drawable.bofang);
						}
					});
			// 音频播出错监听事件
			mediaplayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							bt_play.setEnabled(true);// 错误时，播出按钮可以点击
							// Returning false leaves the error unhandled, so the player also
							// reports completion to the listener above.
							return false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败",
					Toast.LENGTH_LONG).show();
		}
	}
	private TimerTask mTimerTask;
	private Timer mTimer;
	/*
	 * 定时更新进度条，只定义了一次。
	 * */
	private boolean isChanging=false;//互斥变量，防止定时器与SeekBar拖动时进度冲突
	private void timerSche(){
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(isChanging==true) {
					return;
				}else{
					seekbar.setProgress(mediaplayer.getCurrentPosition());
				}
				
			}
		};
		// Runs with no delay and then every 10 ms on the timer's own thread, copying the player
		// position into the seek bar.
		mTimer.schedule(mTimerTask, 0, 10);
	}
}
