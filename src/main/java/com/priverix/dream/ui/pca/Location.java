/*
 * A node of a place tree: an id, a display name and its child places.
 */
package com.priverix.dream.ui.pca;

import java.util.List;

public class Location {
	public String id;
	public String name;
	public List<Location> list;
}
