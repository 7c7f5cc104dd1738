package com.priverix.dream.ui.pca.mywheelview;

/**
 * 此接口针对 wheel view的改变进行监视
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel 选择的the wheel view
	 * @param oldValue 改变前的值
	 * @param newValue 改变后的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
