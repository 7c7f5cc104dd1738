/*
 * Part of the API server stand-in (see DreamServer): a user's own talent page, publishing talents and their picture uploads.
 * Uploaded pictures are kept in memory and served back at pic/up/<uid>_<n>.jpg, as ProfileApi does for avatars;
 * a background upload becomes the user's back_picurl, a talent picture is named in a later type=add by its URL.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class TalentApi {

	static void register(final DreamServer s) {
		// width and height of each uploaded talent picture, by URL, for the post's pic_width/pic_height
		final Map<String, int[]> sizes = new HashMap<String, int[]>();
		// a talent picture (its size kept for the post) or the page's background (upload_img_back)
		DreamServer.Api upload = new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String url = s.keep(r, "img");
				if (url == null) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "请选择图片");
				}
				if ("upload_img_back".equals(r.get("type"))) {
					r.user.put("back_picurl", url);
					return DreamServer.status(1, "背景修改成功");
				}
				java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(r.files.get("img")));
				sizes.put(url, img == null ? new int[] {0, 0} : new int[] {img.getWidth(), img.getHeight()});
				return DreamServer.status(1, "上传成功").put("content", url);
			}
		};
		s.add("api/talent:upload_img_talent", upload);
		s.add("api/talent:upload_img_back", upload);
		s.add("api/talent:add", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String text = r.get("content").trim();
				JSONArray albums = new JSONArray();
				for (String url : r.get("img_url").split(",")) {
					if (sizes.containsKey(url)) {
						albums.put(url);
					}
				}
				if (r.user == null || text.isEmpty() && albums.length() == 0) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "发布内容不能为空");
				}
				int id = 0;
				for (JSONObject p : DreamServer.list(s.db.getJSONArray("posts"))) {
					id = Math.max(id, p.getInt("talent_id"));
				}
				int[] size = albums.length() > 0 ? sizes.get(albums.getString(0)) : new int[] {0, 0};
				s.db.getJSONArray("posts").put(new JSONObject().put("talent_id", String.valueOf(id + 1))
						.put("uid", r.user.getString("uid")).put("content", text)
						.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("albums", albums).put("pic_width", size[0]).put("pic_height", size[1])
						.put("praise", new JSONArray()).put("comments", new JSONArray()));
				return DreamServer.status(1, "发布成功");
			}
		});
	}
}
