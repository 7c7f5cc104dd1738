package com.priverix.dream.ui.selectpic;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹：目录、名称和其中的图片路径
 */
public class ImageFolder {
	/** 文件夹路径，"所有图片"为"" */
	private String dir;
	private String name;
	private List<String> images = new ArrayList<String>();

	public ImageFolder(String dir, String name) {
		this.dir = dir;
		this.name = name;
	}

	public String getDir() {
		return dir;
	}

	public String getName() {
		return name;
	}

	public List<String> getImages() {
		return images;
	}

	public int getCount() {
		return images.size();
	}

	/** 第一张图片，作为文件夹封面 */
	public String getFirstImagePath() {
		return images.isEmpty() ? "" : images.get(0);
	}
}
