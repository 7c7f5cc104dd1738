/*
 * Builds one talent post from a JSON object, taking the poster's avatar and alias from the caller
 * rather than the post. Each album entry is stored raw in list and, after Utils.dealPicurl
 * processing, in the static albums list. Because every constructor call replaces albums with a new
 * empty list, after a batch is parsed it holds only the last post's album URLs.
 */
package com.priverix.dream.ui.community;

import com.priverix.dream.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailInfo {
	/**
	 * Static and shared by all instances; each new CommunityDetailInfo replaces it.
	 */
	public static ArrayList<String>	albums;
	/**
	 * Pixel sizes stay 0 when the post has no pic_height or pic_width keys.
	 */
	public int						pic_height;
	public int						pic_width;
	public String					praisenum;
	public String					commentnum;
	public int						is_praise;
	public String					content;
	public String					talent_id;
	public List<DynamicInfo>		list;
	public String					time;
	public String					picurl;
	public String					alias, uid;

	public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public CommunityDetailInfo() {
		list = new ArrayList<DynamicInfo>();
		albums = new ArrayList<String>();
	}

	/**
	 * Throws JSONException if any of praisenum, content, commentnum, time, is_praise, talent_id or
	 * albums is missing.
	 */
	public static CommunityDetailInfo get(JSONObject json, String picurl, String alias) throws JSONException {
		CommunityDetailInfo info = new CommunityDetailInfo();
		info.praisenum = json.getString("praisenum");
		info.content = json.getString("content");
		info.commentnum = json.getString("commentnum");
		info.time = json.getString("time");
		info.is_praise = json.getInt("is_praise");
		info.talent_id = json.getString("talent_id");
		if (json.has("pic_height")) {
			info.pic_height = json.getInt("pic_height");
		}
		if (json.has("pic_width")) {
			info.pic_width = json.getInt("pic_width");
		}
		// picurl is the avatar supplied by the caller, not a post image.
		info.picurl = picurl;
		info.alias = alias;
		JSONArray array = json.getJSONArray("albums");
		for (int i = 0; i < array.length(); i++) {
			DynamicInfo albumInfo = new DynamicInfo();
			// The raw album string is kept here, while albums below gets the dealPicurl form.
			albumInfo.background = array.getString(i);
			info.list.add(albumInfo);
			albums.add(Utils.dealPicurl(array.getString(i)));
			Utils.E("picurl-----" + Utils.dealPicurl(array.getString(i)));
		}

		return info;

	}
}
