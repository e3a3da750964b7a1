/*
 * Plays the video whose address comes in the "url" extra, full screen in landscape. onCreate wires
 * the controller and the three player callbacks. onStart shows a loading dialog and starts
 * playback, and onPrepared or onError dismisses that dialog. onPause saves the position and
 * onResume seeks back to it. Playback ends, through completion, an error or the back key, by
 * finishing the activity.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velradex.android.happypai.R;

public class VedioPlayActivity extends Activity implements MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener {
	public static final String TAG="VideoPlayer";
	
	private ProgressDialog pd;
	private Uri mUri;
	/**
	 * -1 means no saved position. onResume only seeks when the value is 0 or more, then resets it
	 * so the position is used once.
	 */
	private int mPositionWhenPaused=-1;
	private MediaController mMediaController;
	private VideoView mVideoView;//mVideoView成员变量是实现视频播放所要用的主要类
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio);//这儿引用视频播放的布局文件
		mVideoView = (VideoView) findViewById(R.id.videoView1);//得到视频控件
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置屏幕方向为横屏
        mUri=Uri.parse(getIntent().getStringExtra("url"));//此处获得intent中路径的Uri
        mMediaController=new MediaController(this);//播放视频的控制器
        //设置控制器和各个监听
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(this);//播放完成后的监听
        mVideoView.setOnPreparedListener(this);//准备完成的监听
        mVideoView.setOnErrorListener(this);//播放错误的监听
    }
	@Override
	protected void onStart() {
		// Dismisses a dialog left from an earlier start so repeated starts don't stack dialogs.
		if (pd != null) {
			pd.dismiss();
		}
		pd=new ProgressDialog(this);
		pd.setMessage("视频加载中...");
		pd.show();
		mVideoView.setVideoURI(mUri);//把播放源提供给VideoView
		mVideoView.start();//开始播放
		super.onStart();
	}
	@Override
	protected void onPause() {
		mPositionWhenPaused=mVideoView.getCurrentPosition();//获取看到的视频播放到哪段位置
		mVideoView.pause();//暂停播放
		Log.d(TAG, "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
		Log.d(TAG, "OnStop: getDuration  = " + mVideoView.getDuration());
		super.onPause();
	}
	@Override
	protected void onResume() {
		// onResume runs after onStart. After the activity returns from the background, the URI set
		// again in onStart is moved to the position saved in onPause.
		if(mPositionWhenPaused>=0){//判断暂停时是否记录了播放位置
			mVideoView.seekTo(mPositionWhenPaused);//从记录的位置接着播放
			mVideoView.start();
			mPositionWhenPaused=-1;
		}
		super.onResume();
	}
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "oncompletion");//完成播放
		finish();//结束播放视频界面
	}
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onerror");//播放视频的过程中产生的错误
		pd.dismiss();
		// Returning false makes MediaPlayer call the completion listener, so after an error
		// onCompletion finishes the activity.
		return false;
	}
	public void onPrepared(MediaPlayer mp) {//准备完成，关闭加载提示
		pd.dismiss();
		Log.d(TAG, "onprepared");
	}
	public void onBackPressed() {//按返回键的时候结束播放视频界面
		finish();
		super.onBackPressed();
	}
	
}
