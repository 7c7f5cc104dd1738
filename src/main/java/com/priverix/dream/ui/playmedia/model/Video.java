package com.priverix.dream.ui.playmedia.model;

import java.util.ArrayList;

/**
 * 一个视频：名称和它的各种清晰度地址
 */
public class Video {
	private String videoName;
	private ArrayList<VideoUrl> videoUrl;

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public ArrayList<VideoUrl> getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
		this.videoUrl = videoUrl;
	}
}
