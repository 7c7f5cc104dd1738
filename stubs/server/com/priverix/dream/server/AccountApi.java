/*
 * Part of the API server stand-in (see DreamServer): users sign in, register, find their password
 * and edit their profile. SMS codes are not sent anywhere: the server keeps the code it made and
 * prints it to its log.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

class AccountApi {

	static void register(final DreamServer s) {
		s.add("api/login", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = byPhone(s, r.get("username"));
				if (u == null || !u.getString("password").equalsIgnoreCase(r.get("password"))) {
					return DreamServer.status(0, "用户名或密码错误");
				}
				String token = UUID.randomUUID().toString();
				s.tokens.put(token, u.getString("uid"));
				return DreamServer.status(1, "登录成功").put("token", token).put("user_id", u.getString("uid"))
						.put("avatar", u.getString("avatar")).put("username", u.getString("username"))
						.put("alias", u.getString("alias")).put("is_verify", u.getInt("is_verify"))
						.put("is_sina", u.getInt("is_sina")).put("bIdentity_id", u.getString("bIdentity_id"));
			}
		});
		s.add("api/register", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String phone = r.get("phone_num");
				if (byPhone(s, phone) != null) {
					return DreamServer.status(0, "该手机号已注册");
				}
				if ("1".equals(r.get("step"))) {
					return sendCode(s, "register", phone);
				}
				if (!checkCode(s, "register", phone, r.get("code"))) {
					return DreamServer.status(0, "验证码错误");
				}
				JSONArray users = s.db.getJSONArray("users");
				String uid = String.valueOf(10001 + users.length());
				users.put(new JSONObject().put("uid", uid).put("phone", phone).put("password", r.get("password"))
						.put("alias", "梦友" + phone.substring(7)).put("username", phone).put("tel", "")
						.put("avatar", s.base + "pic/b0b0b0/u" + uid + ".png").put("introduction", "").put("gender", "")
						.put("is_sina", 0).put("is_verify", 0).put("bIdentity_id", uid).put("follows", new JSONArray())
						.put("back_picurl", s.base + "pic/d0d0d0/b" + uid + ".png"));
				return DreamServer.status(1, "注册成功");
			}
		});
		s.add("api/findpassword", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String phone = r.get("phone_num");
				JSONObject u = byPhone(s, phone);
				if (u == null) {
					return DreamServer.status(0, "该手机号尚未注册");
				}
				if ("1".equals(r.get("step"))) {
					return sendCode(s, "findpassword", phone);
				}
				if (!checkCode(s, "findpassword", phone, r.get("code"))) {
					return DreamServer.status(0, "验证码错误");
				}
				u.put("password", r.get("password"));
				return DreamServer.status(1, "密码修改成功");
			}
		});
		s.add("api/edituserinfo_res", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String type = r.get("type");
				JSONObject u = r.user;
				if (u == null && "tel".equals(type)) {
					// right after registering, the new user is not signed in yet: the phone names them
					u = byPhone(s, r.get("value"));
				}
				if (u == null) {
					return DreamServer.status(0, "请先登录");
				}
				if ("tel".equals(type)) {
					u.put("tel", r.get("value"));
					return DreamServer.status(1, "绑定成功");
				}
				return DreamServer.status(0, "未知操作");
			}
		});
	}

	static JSONObject sendCode(DreamServer s, String purpose, String phone) throws Exception {
		String code = String.format("%04d", new Random().nextInt(10000));
		s.codes.put(purpose + phone, code);
		System.out.println("[server] SMS " + purpose + " code for " + phone + ": " + code);
		return DreamServer.status(1, "验证码已发送");
	}

	static boolean checkCode(DreamServer s, String purpose, String phone, String code) {
		return !code.isEmpty() && code.equals(s.codes.get(purpose + phone));
	}

	static JSONObject byPhone(DreamServer s, String phone) throws Exception {
		return DreamServer.find(s.db.getJSONArray("users"), "phone", phone);
	}
}
