package com.priverix.dream.ui.selectpic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.base.BaseActivity;
import com.priverix.dream.common.util.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片：按文件夹浏览手机里的图片，最多选 max 张，选好的路径以 "list" 和 "imglist" 返回。
 * type 为 1 时在"所有图片"的第一格提供拍照入口。
 */
public class SelectPicActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;

	private GridView gv_pic;
	private TextView tv_right;
	private TextView tv_folder;
	private View rl_bottom;

	private GridAdapter adapter;
	private FolderListPopWindow popWindow;

	/** 最多可选张数 */
	private int max;
	private int type;

	private List<ImageFolder> folders = new ArrayList<ImageFolder>();
	/** 当前文件夹的图片，""为拍照入口 */
	private List<String> pathList = new ArrayList<String>();
	private ArrayList<String> selectedList = new ArrayList<String>();
	/** 拍照保存的路径 */
	private String cameraPath;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		max = getIntent().getIntExtra("max", 9);
		type = getIntent().getIntExtra("type", 0);
		initView();
		initEvent();
		loadImages();
	}

	@Override
	protected void initView() {
		gv_pic = (GridView) findViewById(R.id.gv_pic);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_folder = (TextView) findViewById(R.id.tv_folder);
		rl_bottom = findViewById(R.id.rl_bottom);
	}

	@Override
	protected void initEvent() {
		setTitle("选择图片");
		updateCount();
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pathList.get(position);
				if ("".equals(path)) {
					takePhoto();
				} else if (selectedList.contains(path)) {
					removeView(path);
				} else {
					addView(path);
				}
			}
		});
		tv_folder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow == null || folders.isEmpty())
					return;
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				} else {
					popWindow.showAtLocation(rl_bottom, Gravity.BOTTOM | Gravity.LEFT, 0, rl_bottom.getHeight());
				}
			}
		});
	}

	/**
	 * 后台查询手机图片，按文件夹分组后显示
	 */
	private void loadImages() {
		showLoadingDialog("请稍候...");
		new Thread() {
			@Override
			public void run() {
				final List<ImageFolder> list = queryImages();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing())
							return;
						dismissLoadingDialog();
						folders.clear();
						folders.addAll(list);
						if (folders.isEmpty())
							showCustomToast("没有找到图片");
						popWindow = new FolderListPopWindow(SelectPicActivity.this, folders);
						popWindow.setOnImageDirSelected(new FolderListPopWindow.OnFolderSelectListener() {
							@Override
							public void selected(ImageFolder folder) {
								showFolder(folder);
								popWindow.dismiss();
							}
						});
						showFolder(folders.isEmpty() ? null : folders.get(0));
					}
				});
			}
		}.start();
	}

	/**
	 * 第一项是"所有图片"，其后每个目录一项，图片按修改时间从新到旧
	 */
	private List<ImageFolder> queryImages() {
		List<ImageFolder> list = new ArrayList<ImageFolder>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null)
			return list;
		ImageFolder all = new ImageFolder("", "所有图片");
		Map<String, ImageFolder> map = new LinkedHashMap<String, ImageFolder>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path == null || path.equals(""))
				continue;
			all.getImages().add(path);
			File parent = new File(path).getParentFile();
			if (parent == null)
				continue;
			String dir = parent.getAbsolutePath();
			ImageFolder folder = map.get(dir);
			if (folder == null) {
				folder = new ImageFolder(dir, parent.getName());
				map.put(dir, folder);
			}
			folder.getImages().add(path);
		}
		cursor.close();
		if (all.getCount() > 0) {
			list.add(all);
			list.addAll(map.values());
		}
		return list;
	}

	private void showFolder(ImageFolder folder) {
		pathList = new ArrayList<String>();
		if (type == 1 && (folder == null || "".equals(folder.getDir())))
			pathList.add("");
		if (folder != null) {
			pathList.addAll(folder.getImages());
			tv_folder.setText(folder.getName());
		}
		adapter = new GridAdapter(this, folder == null ? "" : folder.getDir(), pathList, selectedList);
		gv_pic.setAdapter(adapter);
	}

	/**
	 * 选中一张图片，已满 max 张时不选
	 */
	public void addView(String path) {
		if (selectedList.size() >= max) {
			showCustomToast("最多只能选择" + max + "张图片");
		} else if (!selectedList.contains(path)) {
			selectedList.add(path);
		}
		updateCount();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 取消选中
	 */
	public void removeView(String path) {
		selectedList.remove(path);
		updateCount();
		adapter.notifyDataSetChanged();
	}

	private void updateCount() {
		tv_right.setText("完成(" + selectedList.size() + "/" + max + ")");
	}

	private void takePhoto() {
		if (selectedList.size() >= max) {
			showCustomToast("最多只能选择" + max + "张图片");
			return;
		}
		if (!PhotoUtil.isSdcardExisting()) {
			showCustomToast("请插入SD卡");
			return;
		}
		File dirs = new File(Environment.getExternalStorageDirectory() + "/梦舍");
		if (!dirs.exists())
			dirs.mkdirs();
		File file = new File(dirs, System.currentTimeMillis() + ".jpg");
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 完成
	 */
	public void right(View view) {
		if (selectedList.isEmpty())
			showCustomToast("请选择图片");
		else
			returnResult();
	}

	private void returnResult() {
		ArrayList<String> list = new ArrayList<String>(selectedList);
		Intent data = new Intent();
		data.putStringArrayListExtra("list", list);
		data.putStringArrayListExtra("imglist", list);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null) {
			// 拍好的照片直接加入并返回
			selectedList.add(cameraPath);
			returnResult();
		}
	}

	@Override
	protected void onDestroy() {
		if (popWindow != null && popWindow.isShowing())
			popWindow.dismiss();
		dismissLoadingDialog();
		super.onDestroy();
	}
}
