/*
 * Base for adapter-backed view groups that adds only item-click dispatch. Subclasses supply the
 * adapter through getAdapter and setAdapter, and call performItemClick with the clicked view, its
 * position and its id.
 */
package com.priverix.dream.ui.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose item views come from an Adapter. Item positions are adapter positions:
 * {@code getAdapter().getItem(position)} is the item of the view that was clicked.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Called when an item view of the list is clicked.
	 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Passes a click on the item view at {@code position} to the listener, if there is one.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// The click sound plays only when a listener will handle the click, and the return
			// value tells the caller whether one did.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}
}
