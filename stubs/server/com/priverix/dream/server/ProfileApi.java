/*
 * Part of the API server stand-in (see DreamServer): the signed-in user's account page, profile and real-name verification.
 * Uploaded avatars are kept in memory and served back at pic/up/<uid>_<n>.jpg. The hosted-account calls
 * (open a member, set the real name, verify a phone) answer as such a service does, with a msg; the
 * withhold authority is billing and answers not authorised.
 */
package com.priverix.dream.server;

import org.json.JSONObject;

class ProfileApi {

	static void register(final DreamServer s) {
		s.add("api/userCenter", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = r.user;
				if (u == null) {
					return DreamServer.status(0, "请先登录");
				}
				return DreamServer.status(1, "").put("data", new JSONObject().put("customer_avatar", u.getString("avatar"))
						.put("customer_name", u.getString("alias")).put("customer_gender", u.getString("gender"))
						.put("introduction", u.getString("introduction")).put("tel", u.optString("tel"))
						.put("yesterday_shouyi", u.optString("yesterday_shouyi", "0.00"))
						.put("leiji_shouyi", u.optString("leiji_shouyi", "0.00"))
						.put("total_zichan", u.optString("total_zichan", "0.00")));
			}
		});
		s.add("api/edituserinfo_res:avatar", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String url = s.keep(r, "avatar");
				if (url == null) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "请选择头像");
				}
				r.user.put("avatar", url);
				return DreamServer.status(1, "头像修改成功").put("customer_avatar", url);
			}
		});
		s.add("api/edituserinfo_res:gender", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String gender = r.get("value");
				if (r.user == null || !gender.equals("男") && !gender.equals("女")) {
					return DreamServer.status(0, r.user == null ? "请先登录" : "性别错误");
				}
				r.user.put("gender", gender);
				return DreamServer.status(1, "性别修改成功").put("gender", gender);
			}
		});
		s.add("api/edituserinfo_res:alias", new Edit("alias", "昵称修改成功"));
		s.add("api/edituserinfo_res:introduction", new Edit("introduction", "个人简介修改成功"));
		s.add("api/personverify:check", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null || r.user.optInt("is_verify") != 1) {
					return DreamServer.status(0, "未实名认证");
				}
				return new JSONObject().put("status", 1).put("info", new JSONObject().put("name", r.user.optString("real_name")));
			}
		});
		s.add("api/create_activate_member", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = member(s, r.get("identity_id"));
				if (u == null || u.optInt("is_sina") == 1) {
					return msg(u == null ? "用户不存在" : "会员已存在");
				}
				u.put("is_sina", 1);
				return msg("SUCCESS");
			}
		});
		s.add("api/set_real_name", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = member(s, r.get("identity_id"));
				if (u == null || u.optInt("is_sina") != 1) {
					return msg("会员不存在");
				}
				if (u.optInt("is_verify") == 1) {
					return msg("已实名认证");
				}
				if (r.get("real_name").trim().isEmpty() || !r.get("cert_no").matches("\\d{17}[\\dX]|\\d{15}")) {
					return msg("姓名或证件号码错误");
				}
				u.put("real_name", r.get("real_name")).put("cert_no", r.get("cert_no")).put("is_verify", 1);
				return msg("SUCCESS");
			}
		});
		s.add("api/binding_verify", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return msg(r.get("verify_entity").matches("1\\d{10}") ? "SUCCESS" : "手机号码格式错误");
			}
		});
		s.add("api/query_withhold_authority", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				// only a test's own call on the server object may give the authority (field withhold)
				JSONObject u = member(s, r.get("identity_id"));
				return msg(u != null && u.optBoolean("withhold") ? "Y" : "N");
			}
		});
	}

	/** Saves a non-empty value under the user's field. */
	static class Edit implements DreamServer.Api {
		final String field, done;

		Edit(String field, String done) {
			this.field = field;
			this.done = done;
		}

		@Override
		public Object handle(DreamServer.Request r) throws Exception {
			if (r.user == null || r.get("value").trim().isEmpty()) {
				return DreamServer.status(0, r.user == null ? "请先登录" : "内容不能为空");
			}
			r.user.put(field, r.get("value"));
			return DreamServer.status(1, done);
		}
	}

	static JSONObject msg(String msg) throws Exception {
		return new JSONObject().put("msg", msg);
	}

	/** The user whose hosted-account identity this is. */
	static JSONObject member(DreamServer s, String identity) throws Exception {
		return DreamServer.find(s.db.getJSONArray("users"), "bIdentity_id", identity);
	}
}
