/*
 * Feeds Location nodes to the wheel, showing each node's name; getItemID returns the id that
 * matches the chosen index. Out-of-range indexes give a null name and an empty id.
 */
package com.priverix.dream.ui.pca;

import com.priverix.dream.ui.pca.mywheelview.WheelAdapter;

import java.util.List;

public class LocationAdapter implements WheelAdapter {
	private List<Location> locations;

	public LocationAdapter(List<Location> locations) {
		this.locations = locations;
	}

	/**
	 * There is no bounds check here, unlike getItem; a bad index throws from the list.
	 */
	public Location getLocation(int index) {
		return locations.get(index);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount())
			return locations.get(index).name;
		return null;
	}

	@Override
	public int getItemsCount() {
		return locations.size();
	}

	@Override
	public int getMaximumLength() {
		return 5;
	}

	public String getItemID(int index) {
		if (index >= 0 && index < getItemsCount())
			return locations.get(index).id;
		return "";
	}
}
