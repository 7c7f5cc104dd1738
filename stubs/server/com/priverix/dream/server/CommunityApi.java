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
		s.add("api/talent:list", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String uid = r.get("p_uid").isEmpty() && r.user != null ? r.user.getString("uid") : r.get("p_uid");
				JSONObject u = s.user(uid);
				if (u == null) {
					return DreamServer.status(0, "用户不存在");
				}
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject p : DreamServer.list(s.db.getJSONArray("posts"))) {
					if (p.getString("uid").equals(uid)) {
						mine.add(0, p);
					}
				}
				JSONArray talents = new JSONArray();
				for (JSONObject p : DreamServer.list(DreamServer.page(mine, r.getInt("p", 1)))) {
					talents.put(card(p, r).put("albums", p.getJSONArray("albums")));
				}
				boolean following = r.user != null && DreamServer.has(r.user.getJSONArray("follows"), uid);
				return DreamServer.status(1, "").put("content", new JSONObject().put("is_attention", following ? 1 : 0)
						.put("back_picurl", u.getString("back_picurl")).put("customer_avatar", u.getString("avatar"))
						.put("customer_alias", u.getString("alias")).put("attentionNum", String.valueOf(u.getJSONArray("follows").length()))
						.put("fansNum", String.valueOf(fans(s, uid))).put("talentNum", String.valueOf(mine.size()))
						.put("talentlist", talents));
			}
		});
		s.add("api/talent:detail", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("talent_id"));
				if (p == null) {
					return DreamServer.status(1, "").put("content", "");
				}
				JSONObject u = s.user(p.getString("uid"));
				return DreamServer.status(1, "").put("content", card(p, r).put("albums", p.getJSONArray("albums"))
						.put("customer_id", p.getString("uid")).put("customer_avatar", u.getString("avatar"))
						.put("customer_alias", u.getString("alias")).put("praisenum", p.getJSONArray("praise").length())
						.put("commentnum", p.getJSONArray("comments").length()));
			}
		});
		s.add("api/talent:addpraise", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("talent_id"));
				if (r.user == null || p == null) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "该动态已被删除");
				}
				JSONArray praise = p.getJSONArray("praise");
				for (int i = 0; i < praise.length(); i++) {
					if (praise.getString(i).equals(r.user.getString("uid"))) {
						praise.remove(i);
						return DreamServer.status(1, "取消点赞成功");
					}
				}
				praise.put(r.user.getString("uid"));
				return DreamServer.status(1, "点赞成功");
			}
		});
		s.add("api/talent:praiselist", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("talent_id"));
				List<JSONObject> likers = new ArrayList<JSONObject>();
				for (int i = 0; p != null && i < p.getJSONArray("praise").length(); i++) {
					JSONObject u = s.user(p.getJSONArray("praise").getString(i));
					likers.add(0, new JSONObject().put("customer_id", u.getString("uid"))
							.put("customer_alias", u.getString("alias")).put("customer_avatar", u.getString("avatar")));
				}
				return DreamServer.status(1, "").put("content", DreamServer.page(likers, r.getInt("p", 1)));
			}
		});
		s.add("api/talent:addcomment", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("talent_id"));
				String text = r.get("content").trim(), to = r.get("reply_id");
				if (r.user == null || p == null) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "该动态已被删除");
				}
				if (text.isEmpty() || text.length() > 144 || !to.equals("0") && s.user(to) == null) {
					return DreamServer.status(0, "评论失败");
				}
				int id = 0;
				for (JSONObject q : DreamServer.list(s.db.getJSONArray("posts"))) {
					for (JSONObject c : DreamServer.list(q.getJSONArray("comments"))) {
						id = Math.max(id, c.getInt("comment_id"));
					}
				}
				p.getJSONArray("comments").put(new JSONObject().put("comment_id", String.valueOf(id + 1))
						.put("uid", r.user.getString("uid")).put("content", text).put("reply_uid", to));
				return DreamServer.status(1, "评论成功");
			}
		});
		s.add("api/talent:commentlist", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("talent_id"));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject c : DreamServer.list(p == null ? null : p.getJSONArray("comments"))) {
					JSONObject u = s.user(c.getString("uid")), to = s.user(c.getString("reply_uid"));
					rows.add(0, new JSONObject().put("comment_id", c.getString("comment_id")).put("talent_id", p.getString("talent_id"))
							.put("customer_id", u.getString("uid")).put("customer_alias", u.getString("alias"))
							.put("customer_avatar", u.getString("avatar")).put("content", c.getString("content"))
							.put("is_reply", to == null ? "0" : "1").put("comment_reply_uid", c.getString("reply_uid"))
							.put("comment_reply_username", to == null ? "" : to.getString("alias")));
				}
				return DreamServer.status(1, "").put("content", DreamServer.page(rows, r.getInt("p", 1)));
			}
		});
		// one's own comment (delcomment, by comment_id) or post (delTalent, by talent_id) is deleted
		DreamServer.Api delete = new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				boolean post = "delTalent".equals(r.get("type"));
				String key = post ? "talent_id" : "comment_id";
				List<JSONArray> lists = new ArrayList<JSONArray>();
				if (post) {
					lists.add(s.db.getJSONArray("posts"));
				} else {
					for (JSONObject p : DreamServer.list(s.db.getJSONArray("posts"))) {
						lists.add(p.getJSONArray("comments"));
					}
				}
				for (JSONArray a : lists) {
					for (int i = 0; i < a.length(); i++) {
						JSONObject o = a.getJSONObject(i);
						if (o.getString(key).equals(r.get(key))) {
							if (r.user == null || !o.getString("uid").equals(r.user.getString("uid"))) {
								return DreamServer.status(0, post ? "只能删除自己的动态" : "只能删除自己的评论");
							}
							a.remove(i);
							return DreamServer.status(1, "删除成功");
						}
					}
				}
				return DreamServer.status(0, post ? "该动态已被删除" : "评论不存在");
			}
		};
		s.add("api/talent:delcomment", delete);
		s.add("api/talent:delTalent", delete);
		s.add("api/accuse", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONArray reasons = s.db.getJSONArray("accuse");
				if (r.get("step").equals("1")) {
					return DreamServer.status(1, "").put("content", reasons);
				}
				if (DreamServer.find(reasons, "value", r.get("type_id")) == null) {
					return DreamServer.status(0, "请选择举报原因");
				}
				if (!s.db.has("accusations")) {
					s.db.put("accusations", new JSONArray());
				}
				s.db.getJSONArray("accusations").put(new JSONObject().put("type_id", r.get("type_id")).put("talent_id", r.get("talent_id"))
						.put("uid", r.user == null ? "" : r.user.getString("uid")));
				return DreamServer.status(1, "").put("msg", "举报成功，我们会尽快核实处理");
			}
		});
		s.add("api/aboutshare:caiyi", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = post(s, r.get("aid"));
				if (p == null) {
					return DreamServer.status(0, "该动态已被删除");
				}
				JSONObject u = s.user(p.getString("uid"));
				JSONArray albums = p.getJSONArray("albums");
				return DreamServer.status(1, "").put("title", u.getString("alias") + "的才艺").put("content", p.getString("content"))
						.put("picurl", albums.length() > 0 ? albums.getString(0) : u.getString("avatar"))
						.put("link", s.base + "mobile/talentshare.php?talent_id=" + p.getString("talent_id"));
			}
		});
	}

	/** The stored post with this id, or null. */
	static JSONObject post(DreamServer s, String talentId) throws Exception {
		return DreamServer.find(s.db.getJSONArray("posts"), "talent_id", talentId);
	}

	/** How many users follow this one. */
	static int fans(DreamServer s, String uid) throws Exception {
		int n = 0;
		for (JSONObject u : DreamServer.list(s.db.getJSONArray("users"))) {
			if (DreamServer.has(u.getJSONArray("follows"), uid)) {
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
			List<JSONObject> followed = new ArrayList<JSONObject>();
			for (JSONObject p : posts) {
				if (DreamServer.has(follows, p.getString("uid"))) {
					followed.add(p);
				}
			}
			posts = followed;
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
				.put("is_praise", DreamServer.has(p.getJSONArray("praise"), me) && !me.isEmpty() ? 1 : 0)
				.put("picurl", albums.length() > 0 ? albums.getString(0) : "")
				.put("pic_width", p.optInt("pic_width")).put("pic_height", p.optInt("pic_height"));
	}
}
