/*
 * Part of the API server stand-in (see DreamServer): the dream-funding projects, their specs (month and
 * rate), investors, combos and mentors, the dreamer's page and the pages the app opens in a WebView.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class DreamApi {

	static void register(final DreamServer s) {
		s.add("api/productList", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONArray data = new JSONArray();
				for (JSONObject p : DreamServer.list(DreamServer.page(DreamServer.list(s.db.getJSONArray("projects")), r.getInt("page", 1)))) {
					JSONObject row = new JSONObject();
					for (String k : new String[] {"aid", "subject", "interestRate", "timeRate", "nickname", "F_Price",
							"customer_avatar", "completePercent", "shop_id"}) {
						row.put(k, p.get(k));
					}
					data.put(row);
				}
				return DreamServer.status(1, "").put("data", data);
			}
		});
		s.add("api/productDetail", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = project(s, r.get("aid"));
				if (p == null) {
					return DreamServer.status(0, "项目不存在");
				}
				JSONObject specs = s.db.getJSONObject("specs");
				JSONArray months = specs.getJSONArray("months");
				int low = Integer.MAX_VALUE, high = 0;
				for (JSONObject m : DreamServer.list(months)) {
					low = Math.min(low, m.getInt("low_price"));
					high = Math.max(high, m.getInt("pow_price"));
				}
				String owner = p.getString("customer_id");
				JSONArray talents = new JSONArray();
				for (JSONObject post : DreamServer.list(s.db.getJSONArray("posts"))) {
					if (post.getString("uid").equals(owner)) {
						talents.put(new JSONObject().put("albums", post.getJSONArray("albums")));
					}
				}
				JSONArray combos = new JSONArray();
				for (JSONObject c : DreamServer.list(s.db.getJSONArray("combos"))) {
					if (c.getString("aid").equals(p.getString("aid"))) {
						combos.put(new JSONObject().put("id", c.get("id")).put("picurl", c.get("picurl"))
								.put("subject", c.get("subject")).put("url", c.get("url")));
					}
				}
				JSONArray mentors = new JSONArray();
				for (JSONObject m : DreamServer.list(s.db.getJSONArray("mentors"))) {
					if (DreamServer.has(p.optJSONArray("mentors"), m.getString("mentor_id"))) {
						mentors.put(m);
					}
				}
				JSONObject data = new JSONObject()
						.put("is_my", r.user != null && r.user.getString("uid").equals(owner) ? 1 : 0)
						.put("is_complete", p.getInt("completePercent") >= 100 ? 1 : 0)
						.put("add_num", specs.getInt("add_num")).put("lowprice", low).put("powprice", high)
						.put("customer_id", owner).put("F_Price", p.get("F_Price")).put("interestRate", p.get("interestRate"))
						.put("nickname", p.get("nickname")).put("age", p.optString("age")).put("city", p.optString("city"))
						.put("timeRate", p.get("timeRate")).put("description", p.get("description"))
						.put("videoUrl", p.opt("videoUrl") == null ? JSONObject.NULL : p.get("videoUrl"))
						.put("introduction", p.optString("introduction")).put("customer_avatar", p.get("customer_avatar"))
						.put("picurl", p.optString("picurl", p.getString("customer_avatar")))
						.put("talent_list", new JSONObject().put("talentlist", talents.length() == 0 ? JSONObject.NULL : talents))
						.put("product_package_list", combos.length() == 0 ? JSONObject.NULL : combos)
						.put("mentor_list", mentors.length() == 0 ? JSONObject.NULL : mentors)
						.put("charge_text", specs.getString("charge_text"))
						.put("guige", new JSONArray().put(new JSONObject().put("data", months))
								.put(new JSONObject().put("data", specs.getJSONArray("rates"))));
				return DreamServer.status(1, "").put("data", data);
			}
		});
		s.add("api/investList", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return DreamServer.status(1, "").put("data", DreamServer.page(investors(s, r.get("aid")), r.getInt("p", 1)));
			}
		});
		s.add("api/personDetail", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String uid = r.get("customer_id");
				JSONObject u = s.user(uid);
				if (u == null) {
					return DreamServer.status(0, "用户不存在");
				}
				boolean following = r.user != null && DreamServer.has(r.user.getJSONArray("follows"), uid);
				JSONObject info = new JSONObject().put("customer_avatar", u.getString("avatar"))
						.put("attentionNum", String.valueOf(u.getJSONArray("follows").length()))
						.put("fansNum", String.valueOf(CommunityApi.fans(s, uid)))
						.put("introduction", u.optString("introduction").isEmpty() ? JSONObject.NULL : u.getString("introduction"))
						.put("is_attention", following ? 1 : 0);
				JSONArray projects = new JSONArray();
				for (JSONObject p : DreamServer.list(s.db.getJSONArray("projects"))) {
					if (p.getString("customer_id").equals(uid)) {
						JSONObject article = new JSONObject().put("subject", p.get("subject")).put("sum", p.get("F_Price"))
								.put("status", p.getInt("completePercent") >= 100 ? "已圆梦" : "圆梦中")
								.put("time", p.get("time")).put("description", p.get("description")).put("aid", p.get("aid"));
						projects.put(new JSONObject().put("articleInfo", article)
								.put("investlist", DreamServer.page(investors(s, p.getString("aid")), 1)));
					}
				}
				return DreamServer.status(1, "").put("data", new JSONObject().put("customer_info", info)
						.put("invest_info", projects.length() == 0 ? JSONObject.NULL : projects));
			}
		});
		s.add("api/productPackage", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				List<JSONObject> combos = new ArrayList<JSONObject>();
				for (JSONObject c : DreamServer.list(s.db.getJSONArray("combos"))) {
					if (!r.fields.containsKey("wenanid") || c.getString("wenanid").equals(r.get("wenanid"))) {
						combos.add(new JSONObject().put("picurl", c.get("picurl")).put("subject", c.get("subject")).put("url", c.get("url")));
					}
				}
				JSONArray data = r.fields.containsKey("wenanid") ? new JSONArray(combos) : DreamServer.page(combos, r.getInt("p", 1));
				return DreamServer.status(1, "").put("data", data.length() == 0 ? JSONObject.NULL : data);
			}
		});
		s.add("api/aboutshare:goods", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = project(s, r.get("aid"));
				if (p == null) {
					return DreamServer.status(0, "项目不存在");
				}
				return new JSONObject().put("title", p.get("subject")).put("content", p.get("description"))
						.put("picurl", p.get("customer_avatar")).put("link", s.base + "mobile/api/productInfoDetail.php?aid=" + p.get("aid"));
			}
		});
		s.add("api/productInfoDetail", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject p = project(s, r.get("aid"));
				return p == null ? null : DreamServer.html(p.getString("subject"), p.getString("description"));
			}
		});
		s.add("h5/mentor/mentor", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject m = DreamServer.find(s.db.getJSONArray("mentors"), "mentor_id", r.get("mid"));
				return m == null ? null : DreamServer.html(m.getString("mentor_alias") + " · " + m.getString("mentor_tag"), m.getString("mentor_info"));
			}
		});
		s.add("combo", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject c = DreamServer.find(s.db.getJSONArray("combos"), "id", r.get("id"));
				return c == null ? null : DreamServer.html(c.getString("subject"), "<img src=\"" + c.getString("picurl") + "\">");
			}
		});
	}

	static JSONObject project(DreamServer s, String aid) throws Exception {
		return DreamServer.find(s.db.getJSONArray("projects"), "aid", aid);
	}

	/** A project's investments as its lists show them: rank, the investor's masked phone, sum, month. */
	static List<JSONObject> investors(DreamServer s, String aid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject i : DreamServer.list(s.db.getJSONArray("investments"))) {
			if (i.getString("aid").equals(aid)) {
				String phone = s.user(i.getString("customer_id")).getString("phone");
				String month = "";
				for (JSONObject m : DreamServer.list(s.db.getJSONObject("specs").getJSONArray("months"))) {
					if (m.getString("id").equals(i.getString("goods_attr_id"))) {
						month = m.getString("name");
					}
				}
				out.add(new JSONObject().put("id", i.getInt("id")).put("customer_id", i.getString("customer_id"))
						.put("customer_name", phone.substring(0, 3) + "****" + phone.substring(7))
						.put("sum_price", i.getDouble("sum_price")).put("goods_attr", month));
			}
		}
		return out;
	}
}
