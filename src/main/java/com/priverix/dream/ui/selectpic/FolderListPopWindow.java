/*
 * A full-width popup that lists image folders. Each row shows the folder's name, its image count
 * and a 100x100 center-cropped Picasso thumbnail of its first image. Tapping a row passes that
 * folder to the listener set through setOnImageDirSelected, and a touch outside the popup
 * dismisses it. The adapter reads the list given at construction directly, by index.
 */
package com.priverix.dream.ui.selectpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 图片文件夹列表弹窗
 * 
 */
public class FolderListPopWindow extends PopupWindow {
	private View contentView;
	private ListView lv_folder;
	LayoutInflater inflater;
	SelectPicActivity context;
	List<ImageFolder> list;
	private OnFolderSelectListener listener;

	@SuppressLint("InflateParams")
	public FolderListPopWindow(SelectPicActivity context, List<ImageFolder> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_dir_pop, null);

		// 设置弹窗的View
		this.setContentView(contentView);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// PopupWindow relies on a background drawable being set for its outside-touch handling,
		// which is why an empty BitmapDrawable is set here.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// 点击外部时关闭
		this.setTouchInterceptor(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE events arrive because outside touches are enabled. Returning true
				// consumes them, and every other event falls through to the content view.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		lv_folder = (ListView) contentView.findViewById(R.id.lv_folder);

		lv_folder.setAdapter(new MyAdapter());
	}

	/**
	 * The row click handler calls this listener directly, so set it before the user can tap a row.
	 */
	public void setOnImageDirSelected(OnFolderSelectListener listener) {
		this.listener = listener;
	}

	public interface OnFolderSelectListener {
		public void selected(ImageFolder folder);
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// folder is final so that the click listener below captures this row's own folder. The
			// listener is replaced on every bind, so a recycled row reports the folder it now
			// shows.
			final ImageFolder folder = list.get(position); // 当前文件对象
			ViewHolder viewHolder = null;
			// A new row inflates the layout once and caches its three views in the tag; a recycled
			// row reuses them from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dir_pop, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_folderImage = (ImageView) convertView.findViewById(R.id.iv_folderImage);
				viewHolder.tv_folderName = (TextView) convertView.findViewById(R.id.tv_folderName);
				viewHolder.tv_itemCount = (TextView) convertView.findViewById(R.id.tv_itemCount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 文件名称和存量
			viewHolder.tv_folderName.setText(folder.getName());
			// The count is followed by a fixed unit character.
			viewHolder.tv_itemCount.setText(folder.getCount() + "张");

			// 文件主图
			File imageFile = new File(folder.getFirstImagePath());
			Picasso.with(context).load(imageFile).placeholder(R.drawable.icon_pic_loading).error(R.drawable.icon_pic_error).resize(100, 100).centerCrop()
					.into(viewHolder.iv_folderImage);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (folder != null)
						listener.selected(folder);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			private ImageView iv_folderImage;
			private TextView tv_folderName;
			private TextView tv_itemCount;
		}
	}

}
