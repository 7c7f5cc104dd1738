/*
 * Part of the API server stand-in (see DreamServer): the payment and escrow endpoints, a billing
 * stand-in. It answers unpaid and not set, returns the hosted page as HTML where the app shows one,
 * and moves no money. Only a test's own call on the server object may mark a pay password as set or
 * a card as bound.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayApi {

	static void register(final DreamServer s) {
		s.add("api/query_charge", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = AccountApi.byPhone(s, r.get("identity_id"));
				return new JSONObject().put("available_balance", u == null ? "0.00" : u.optString("balance", "0.00"));
			}
		});
		s.add("api/query_is_set_pay_password", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("identity_id"));
				return ProfileApi.msg(u != null && u.optBoolean("pay_password") ? "Y" : "N");
			}
		});
		s.add("api/set_pay_password", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (ProfileApi.member(s, r.get("identity_id")) == null) {
					return ProfileApi.msg("会员不存在");
				}
				return ProfileApi.msg("请在托管页面设置支付密码").put("url", s.base + "mobile/paypassword.php?identity_id=" + r.get("identity_id"));
			}
		});
		s.add("paypassword", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return DreamServer.html("设置支付密码", "托管账户的支付密码页面（结算服务，本地不可设置）");
			}
		});
		s.add("api/query_bank_card", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("identity_id"));
				JSONArray cards = u == null ? null : u.optJSONArray("cards");
				JSONObject out = ProfileApi.msg("SUCCESS");
				if (cards != null && cards.length() > 0) {
					StringBuilder list = new StringBuilder();
					for (JSONObject c : DreamServer.list(cards)) {
						list.append(list.length() == 0 ? "" : "|").append(c.getString("card_id")).append("^")
								.append(c.getString("bank_code")).append("^").append(c.getString("card_no"));
					}
					out.put("card_list", list.toString());
				}
				return out;
			}
		});
		s.add("api/create_hosting_collect_trade", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("payer_id"));
				double price;
				try {
					price = Double.parseDouble(r.get("all_price"));
				} catch (NumberFormatException e) {
					price = 0;
				}
				if (u == null || price <= 0 || DreamApi.project(s, r.get("goods_id")) == null || r.get("goods_attr_id").isEmpty()) {
					return ProfileApi.msg("订单信息有误");
				}
				JSONArray orders = s.db.optJSONArray("orders");
				if (orders == null) {
					s.db.put("orders", orders = new JSONArray());
				}
				String no = "T" + (1001 + orders.length());
				orders.put(new JSONObject().put("out_trade_no", no).put("payer_id", r.get("payer_id"))
						.put("goods_id", r.get("goods_id")).put("goods_attr_id", r.get("goods_attr_id"))
						.put("all_price", r.get("all_price")).put("status", "unpaid"));
				return DreamServer.html("网银支付", "订单 " + no + "，应付 " + r.get("all_price") + " 元，请在银行页面完成支付。");
			}
		});
	}

	/** Marks this user's pay password as set (only a test may do this). */
	public static void setPayPassword(DreamServer s, String uid) throws Exception {
		s.user(uid).put("pay_password", true);
	}

	/** Binds a card to this user (only a test may do this); returns the card. */
	public static JSONObject bindCard(DreamServer s, String uid) throws Exception {
		JSONObject u = s.user(uid);
		if (u.optJSONArray("cards") == null) {
			u.put("cards", new JSONArray());
		}
		JSONObject card = new JSONObject().put("card_id", String.valueOf(u.getJSONArray("cards").length() + 1))
				.put("bank_code", "ICBC").put("card_no", "6222****" + uid.substring(uid.length() - 4));
		u.getJSONArray("cards").put(card);
		return card;
	}

	/** Sets the available balance of this user's hosted account (only a test may do this). */
	public static void setBalance(DreamServer s, String uid, String balance) throws Exception {
		s.user(uid).put("balance", balance);
	}
}
