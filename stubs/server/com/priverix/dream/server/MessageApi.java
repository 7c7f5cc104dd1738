/*
 * Part of the API server stand-in (see DreamServer): fans and follows lists, the message center, feedback and the about page.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MessageApi {

	/** What the message center reads of a stored message (which also holds to, kind and read). */
	static final String[] MESSAGE = {"id", "huodongsubject", "content", "time", "url", "type", "info_type", "talent_id", "icon"};

	static void register(final DreamServer s) {
		DreamServer.Api people = new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject of = s.user(r.get("p_uid"));
				if (of == null) {
					return DreamServer.status(0, "用户不存在");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				if ("fanslist".equals(r.get("type"))) {
					for (JSONObject u : DreamServer.list(s.db.getJSONArray("users"))) {
						if (DreamServer.has(u.getJSONArray("follows"), of.getString("uid"))) {
							rows.add(u);
						}
					}
				} else {
					JSONArray follows = of.getJSONArray("follows");
					for (int i = 0; i < follows.length(); i++) {
						if (s.user(follows.getString(i)) != null) {
							rows.add(s.user(follows.getString(i)));
						}
					}
				}
				JSONArray content = new JSONArray();
				for (JSONObject u : DreamServer.list(DreamServer.page(rows, r.getInt("p", 1)))) {
					content.put(new JSONObject().put("customer_id", u.getString("uid")).put("customer_alias", u.optString("alias"))
							.put("customer_avatar", u.optString("avatar")).put("introduction", u.optString("introduction"))
							.put("is_attention", r.user != null && DreamServer.has(r.user.getJSONArray("follows"), u.getString("uid")) ? 1 : 0));
				}
				return DreamServer.status(1, "").put("content", content.length() == 0 ? JSONObject.NULL : content);
			}
		};
		s.add("api/talent:fanslist", people);
		s.add("api/talent:attentionlist", people);
		s.add("api/message:list", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return DreamServer.status(0, "请先登录");
				}
				// display=1: the user's messages (xiaoxi); otherwise the system reminders (xitong); newest first
				String kind = "1".equals(r.get("display")) ? "xiaoxi" : "xitong";
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject m : DreamServer.list(s.db.getJSONArray("messages"))) {
					if (m.getString("to").equals(r.user.getString("uid")) && kind.equals(m.optString("kind"))) {
						mine.add(m);
					}
				}
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("time").compareTo(a.optString("time"));
					}
				});
				JSONArray content = new JSONArray();
				for (JSONObject m : DreamServer.list(DreamServer.page(mine, r.getInt("p", 1)))) {
					m.put("read", true);
					content.put(new JSONObject(m, MESSAGE));
				}
				return DreamServer.status(1, "").put("content", content);
			}
		});
		s.add("api/suggestion:add", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.get("content").trim().isEmpty()) {
					return DreamServer.status(0, "提交的内容不能为空");
				}
				if (!s.db.has("suggestions")) {
					s.db.put("suggestions", new JSONArray());
				}
				s.db.getJSONArray("suggestions").put(new JSONObject().put("uid", r.user == null ? "" : r.user.getString("uid"))
						.put("content", r.get("content")));
				return DreamServer.status(1, "感谢您的反馈");
			}
		});
		s.add("api/aboutshare:about", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return new JSONObject().put("picurl", s.base + "pic/f39c12/logo.png").put("qrcode", s.base + "pic/000000/qrcode.png")
						.put("title", "梦舍").put("content", "梦舍：让每个梦想都被看见，快来一起圆梦吧！")
						.put("link", s.db.getJSONObject("version").getString("url"));
			}
		});
	}
}
