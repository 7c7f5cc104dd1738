package com.priverix.dream.ui.playmedia.model;

/**
 * 一个视频的一种清晰度：名称(如 720P)和地址
 */
public class VideoUrl {
	private String formatName;
	private String formatUrl;

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	public String getFormatUrl() {
		return formatUrl;
	}

	public void setFormatUrl(String formatUrl) {
		this.formatUrl = formatUrl;
	}
}
