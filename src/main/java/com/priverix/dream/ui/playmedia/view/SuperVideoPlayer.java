package com.priverix.dream.ui.playmedia.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvidor.dream.R;
import com.priverix.dream.ui.playmedia.model.Video;

import java.util.ArrayList;

/**
 * 视频播放器：用系统的 VideoView 播放地址，底部是 MediaController 控制条，右上角关闭
 */
public class SuperVideoPlayer extends RelativeLayout {

	/**
	 * 播放器通知页面的事件
	 */
	public interface VideoPlayCallbackImpl {
		/** 点击了关闭 */
		void onCloseVideo();

		/** 点击了全屏/退出全屏 */
		void onSwitchPageType();

		/** 播放完毕 */
		void onPlayFinish();
	}

	private static final int UPDATE_INTERVAL = 1000;

	private VideoView mVideoView;
	private MediaController mMediaController;
	private TextView tv_loading;
	private VideoPlayCallbackImpl mVideoPlayCallback;
	private Video mNowPlayVideo;
	private boolean isPrepared = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// 播放中每秒刷新一次进度
	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mVideoView.isPlaying()) {
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_super_video_player, this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mMediaController = (MediaController) findViewById(R.id.controller);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		mMediaController.setMediaControl(mMediaControl);
		findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onCloseVideo();
				}
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				tv_loading.setVisibility(View.GONE);
				startProgressUpdate();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopProgressUpdate();
				updateProgress();
				mMediaController.setPlayState(false);
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onPlayFinish();
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopProgressUpdate();
				mMediaController.setPlayState(false);
				tv_loading.setText("视频播放失败");
				tv_loading.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	private MediaController.MediaControlImpl mMediaControl = new MediaController.MediaControlImpl() {

		@Override
		public void onPlayTurn() {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				stopProgressUpdate();
				mMediaController.setPlayState(false);
			} else if (mNowPlayVideo != null) {
				mVideoView.start();
				mMediaController.setPlayState(true);
				if (isPrepared) {
					startProgressUpdate();
				}
			}
		}

		@Override
		public void onPageTurn() {
			if (mVideoPlayCallback != null) {
				mVideoPlayCallback.onSwitchPageType();
			}
		}

		@Override
		public void onProgressTurn(int progress) {
			if (isPrepared) {
				mVideoView.seekTo((int) ((long) mVideoView.getDuration() * progress / 100));
				updateProgress();
			}
		}
	};

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	/**
	 * 全屏或小屏，只改变控制条上的图标，尺寸由页面决定
	 */
	public void setPageType(MediaController.PageType pageType) {
		mMediaController.setPageType(pageType);
	}

	/**
	 * 载入视频并播放第一个视频的第一种清晰度
	 */
	public void loadMultipleVideo(ArrayList<Video> allVideo) {
		if (allVideo == null || allVideo.size() == 0) {
			return;
		}
		mNowPlayVideo = allVideo.get(0);
		if (mNowPlayVideo.getVideoUrl() == null || mNowPlayVideo.getVideoUrl().size() == 0) {
			return;
		}
		playVideo(mNowPlayVideo.getVideoUrl().get(0).getFormatUrl());
	}

	private void playVideo(String url) {
		stopProgressUpdate();
		isPrepared = false;
		tv_loading.setText("视频加载中...");
		tv_loading.setVisibility(View.VISIBLE);
		mMediaController.setProgress(0, 0);
		mVideoView.setVideoPath(url);
		mVideoView.start();
		mMediaController.setPlayState(true);
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		stopProgressUpdate();
		mVideoView.stopPlayback();
		isPrepared = false;
		mNowPlayVideo = null;
		tv_loading.setVisibility(View.GONE);
		mMediaController.setPlayState(false);
	}

	private void startProgressUpdate() {
		mHandler.removeCallbacks(mUpdateProgress);
		mHandler.post(mUpdateProgress);
	}

	private void stopProgressUpdate() {
		mHandler.removeCallbacks(mUpdateProgress);
	}

	private void updateProgress() {
		if (isPrepared) {
			mMediaController.setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopProgressUpdate();
		super.onDetachedFromWindow();
	}
}
