/*
 * Streams audio from the URL given in the "url" extra and shows how far playback has got. A
 * background thread sets the data source and prepares the MediaPlayer, then sends message 0 or 1
 * to a Handler on the main thread. Message 1 starts playback and starts a runnable that refreshes
 * the time labels and progress bar every second. The start and pause buttons act on the same
 * player, and onDestroy releases it.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.utils.Common;

import java.io.IOException;

public class AudioPlayActivity extends Activity {

	private TextView tvTime;
	private TextView tvTimePlayed;
	/**
	 * The Handler is created in onCreate on the main thread, so handleMessage runs there even when
	 * the preparing thread sends the message.
	 */
	private Handler handler;
	private Runnable progressRunnable;
	private Runnable rCreate;
	private MediaPlayer mPlayer;
	private ProgressBar progBar;
	private Runnable rShow;
	private static final String TAG="AudioPlayActivity";
	private String urlstr;
	private ProgressBar loading;
	private TextView tvloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTimePlayed = (TextView) findViewById(R.id.tvTimePlayed);
		progBar = (ProgressBar) findViewById(R.id.progressBar1);
		 loading = (ProgressBar)findViewById(R.id.progressBar2);
		 tvloading=(TextView)findViewById(R.id.tvloading);
		urlstr = getIntent().getStringExtra("url");
		mPlayer = new MediaPlayer();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//创建失败
				case 0:
					Common.showToast(AudioPlayActivity.this, "无法打开网络音乐，请检查");
					loading.setVisibility(View.GONE);
					 tvloading.setVisibility(View.GONE);
					AudioPlayActivity.this.finish();
					break;
				//初始化完毕
				case 1:
					// onDestroy sets the player to null, so a message 1 that arrives after the
					// activity is gone does nothing.
					if (mPlayer == null) {
						break;
					}
					mPlayer.start();
					handler.post(progressRunnable);
					loading.setVisibility(View.GONE);
					tvloading.setVisibility(View.GONE);
					break;

				}
			}
		};

		// The runnable reposts itself every 1000 ms. The bar's maximum is reset to the duration on
		// each tick, so its progress is the position in milliseconds out of the total.
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				int current = mPlayer.getCurrentPosition();
				int total = mPlayer.getDuration();
				tvTimePlayed.setText(ShowTime(current));
				tvTime.setText(ShowTime(total));
				progBar.setMax(total);
				progBar.setProgress(current);
				handler.postDelayed(this, 1000);
			}
		};

		// prepare() blocks until the stream is ready, so it runs off the main thread. Only an
		// IOException leads to message 0, which shows a toast and closes the screen.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mPlayer.setDataSource(urlstr);
					mPlayer.prepare();
				} catch (IOException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
					return;
				}catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.start();
			}
		});
		Button btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Takes milliseconds and formats whole minutes and seconds, with minutes wrapping at 60. For
	 * example, 3725000 ms becomes 3725 s, which is 62 min 5 s, and the wrap gives "02:05".
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "destory");
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			// Stops the one-second progress loop so it no longer touches the released player.
			handler.removeCallbacks(progressRunnable);
		}
	}
}
