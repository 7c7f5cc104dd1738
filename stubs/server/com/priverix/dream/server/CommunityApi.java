/*
 * Part of the API server stand-in (see DreamServer): the community's posts (talent.php).
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CommunityApi {

	static void register(final DreamServer s) {
		s.add("api/talent", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String type = r.get("type");
				if ("community".equals(type)) {
					return community(s, r);
				}
				return DreamServer.status(0, "未知操作");
			}
		});
		s.add("api/talent:addattention", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return DreamServer.status(0, "请先登录");
				}
				JSONArray follows = r.user.getJSONArray("follows");
				for (int i = 0; i < follows.length(); i++) {
					if (follows.getString(i).equals(r.get("p_uid"))) {
						follows.remove(i);
						return DreamServer.status(1, "取消关注成功");
					}
				}
				follows.put(r.get("p_uid"));
				return DreamServer.status(1, "关注成功");
			}
		});
	}

	/** How many users follow this one. */
	static int fans(DreamServer s, String uid) throws Exception {
		int n = 0;
		for (JSONObject u : DreamServer.list(s.db.getJSONArray("users"))) {
			if (u.getJSONArray("follows").toString().contains("\"" + uid + "\"")) {
				n++;
			}
		}
		return n;
	}

	/** The feeds: hot (most liked first), new (newest first), attention (the followed users' posts, newest first). */
	static JSONObject community(DreamServer s, DreamServer.Request r) throws Exception {
		String order = r.get("order");
		List<JSONObject> posts = DreamServer.list(s.db.getJSONArray("posts"));
		if ("attention".equals(order)) {
			if (r.user == null) {
				return DreamServer.status(0, "请先登录");
			}
			JSONArray follows = r.user.optJSONArray("follows");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject p : posts) {
				if (follows != null && follows.toString().contains("\"" + p.getString("uid") + "\"")) {
					mine.add(p);
				}
			}
			posts = mine;
		}
		Collections.sort(posts, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("time").compareTo(a.optString("time"));
			}
		});
		if ("hot".equals(order)) {
			Collections.sort(posts, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optJSONArray("praise").length() - a.optJSONArray("praise").length();
				}
			});
		}
		JSONArray content = new JSONArray();
		for (JSONObject p : DreamServer.list(DreamServer.page(posts, r.getInt("p", 1)))) {
			content.put(card(p, r));
		}
		return DreamServer.status(1, "").put("content", content);
	}

	/** A post as the feeds show it. */
	static JSONObject card(JSONObject p, DreamServer.Request r) throws Exception {
		JSONArray albums = p.getJSONArray("albums");
		String me = r.user == null ? "" : r.user.getString("uid");
		return new JSONObject().put("talent_id", p.getString("talent_id")).put("uid", p.getString("uid"))
				.put("content", p.getString("content")).put("time", p.getString("time"))
				.put("commentnum", String.valueOf(p.getJSONArray("comments").length()))
				.put("praisenum", String.valueOf(p.getJSONArray("praise").length()))
				.put("is_praise", p.getJSONArray("praise").toString().contains("\"" + me + "\"") && !me.isEmpty() ? 1 : 0)
				.put("picurl", albums.length() > 0 ? albums.getString(0) : "")
				.put("pic_width", p.optInt("pic_width")).put("pic_height", p.optInt("pic_height"));
	}
}
