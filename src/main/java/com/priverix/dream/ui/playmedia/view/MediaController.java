package com.priverix.dream.ui.playmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvidor.dream.R;

/**
 * 播放器底部的控制条：播放/暂停、进度、时间、全屏/退出全屏
 */
public class MediaController extends FrameLayout implements View.OnClickListener {

	/**
	 * EXPAND 全屏, SHRINK 小屏
	 */
	public enum PageType {
		EXPAND, SHRINK
	}

	/**
	 * 控制条上的操作，由播放器处理
	 */
	public interface MediaControlImpl {
		void onPlayTurn();

		void onPageTurn();

		void onProgressTurn(int progress);
	}

	private ImageView iv_play;
	private ImageView iv_expand;
	private TextView tv_time;
	private SeekBar sb_progress;
	private MediaControlImpl mMediaControl;
	private boolean isTracking = false;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_media_controller, this);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_expand = (ImageView) findViewById(R.id.iv_expand);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		sb_progress.setMax(100);
		iv_play.setOnClickListener(this);
		iv_expand.setOnClickListener(this);
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTracking = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTracking = false;
				if (mMediaControl != null) {
					mMediaControl.onProgressTurn(seekBar.getProgress());
				}
			}
		});
		setPageType(PageType.SHRINK);
		setPlayState(false);
	}

	public void setMediaControl(MediaControlImpl mediaControl) {
		mMediaControl = mediaControl;
	}

	/**
	 * 播放中显示暂停图标，否则显示播放图标
	 */
	public void setPlayState(boolean playing) {
		iv_play.setImageResource(playing ? R.drawable.icon_video_pause : R.drawable.icon_video_play);
	}

	/**
	 * 全屏时显示“退出全屏”图标，小屏时显示“全屏”图标
	 */
	public void setPageType(PageType pageType) {
		iv_expand.setImageResource(pageType == PageType.EXPAND ? R.drawable.icon_video_shrink
				: R.drawable.icon_video_expand);
	}

	/**
	 * @param position 当前位置(毫秒)
	 * @param duration 总时长(毫秒)
	 */
	public void setProgress(int position, int duration) {
		if (!isTracking) {
			sb_progress.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
		}
		tv_time.setText(formatTime(position) + "/" + formatTime(duration));
	}

	private static String formatTime(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		if (mMediaControl == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_play:
			mMediaControl.onPlayTurn();
			break;
		case R.id.iv_expand:
			mMediaControl.onPageTurn();
			break;
		default:
			break;
		}
	}
}
