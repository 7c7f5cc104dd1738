/*
 * Part of the API server stand-in (see DreamServer): dream money, bank cards, trade records, income, recharge and withdraw.
 * Binding a card through the app is recorded in the app's own card list (bank_list), after the SMS code sent to the
 * card's phone (printed to the log, purpose "bindcard") is confirmed; the hosted account's cards (PayApi's "cards")
 * stay as the billing stand-in keeps them. Repay, deposit and withdraw record an unpaid order and move no money.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class MoneyApi {

	static void register(final DreamServer s) {
		s.add("api/repaymentPlan", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return DreamServer.status(0, "请先登录");
				}
				JSONObject m = r.user.optJSONObject("dream_money");
				JSONArray bills = m == null ? null : m.getJSONArray("bills");
				double should = 0, already = 0;
				for (JSONObject b : DreamServer.list(bills)) {
					if (b.getInt("status") == 1) {
						already += b.getDouble("sum");
					} else {
						should += b.getDouble("sum") + b.optDouble("overdue", 0);
					}
				}
				return DreamServer.status(1, "").put("data", new JSONObject()
						.put("all_money", m == null ? "0.00" : m.getString("all_money")).put("count", m == null ? 0 : m.getInt("count"))
						.put("fee", m == null ? "0" : m.getString("fee")).put("should_repayment", money(should))
						.put("already_repayment", money(already))
						.put("list", bills == null || bills.length() == 0 ? JSONObject.NULL : bills));
			}
		});
		s.add("api/create_trade", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return DreamServer.status(0, "请先登录");
				}
				double due = 0;
				JSONObject m = r.user.optJSONObject("dream_money");
				for (JSONObject b : DreamServer.list(m == null ? null : m.getJSONArray("bills"))) {
					due += b.getInt("status") == 0 ? b.getDouble("sum") : 0;
				}
				String no = order(s, r.user.getString("bIdentity_id"), "圆梦金还款", money(due));
				return DreamServer.status(1, "还款订单已创建").put("out_trade_no", no);
			}
		});
		s.add("api/user_tixian", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return new JSONObject().put("is_success", 0);
				}
				JSONObject out = new JSONObject().put("is_success", 1);
				JSONArray cards = r.user.optJSONArray("bank_list");
				if (cards != null && cards.length() > 0) {
					out.put("bank_list", cards);
				}
				return out;
			}
		});
		s.add("api/bank:1", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return new JSONObject().put("content", s.db.getJSONArray("banks"));
			}
		});
		s.add("api/bank:2", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject bank = DreamServer.find(s.db.getJSONArray("banks"), "id", r.get("bank_id"));
				JSONObject binding = DreamServer.find(s.db.optJSONArray("bindings"), "card_id", r.get("sina_id"));
				if (r.user == null || bank == null || binding == null || !binding.getString("card").equals(r.get("card"))
						|| !binding.getString("identity_id").equals(r.user.getString("bIdentity_id"))) {
					return DreamServer.status(0, "银行卡信息有误");
				}
				if (r.user.optJSONArray("bank_list") == null) {
					r.user.put("bank_list", new JSONArray());
				}
				r.user.getJSONArray("bank_list").put(new JSONObject().put("bank_name", bank.getString("name"))
						.put("card", r.get("card")).put("picurl", bank.getString("picurl")).put("bank_username", r.get("name"))
						.put("card_id", r.get("sina_id")));
				return DreamServer.status(1, "绑定成功");
			}
		});
		s.add("api/binding_bank_card", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("identity_id"));
				if (u == null || u.optInt("is_sina") != 1) {
					return ProfileApi.msg("会员不存在");
				}
				if (DreamServer.find(s.db.getJSONArray("banks"), "bankcode", r.get("bank_code")) == null) {
					return ProfileApi.msg("不支持该银行");
				}
				if (!r.get("bank_account_no").matches("\\d{12,19}") || !r.get("phone_no").matches("1\\d{10}")) {
					return ProfileApi.msg("银行卡号或手机号码错误");
				}
				if (s.db.optJSONArray("bindings") == null) {
					s.db.put("bindings", new JSONArray());
				}
				String ticket = UUID.randomUUID().toString().substring(0, 8);
				s.db.getJSONArray("bindings").put(new JSONObject().put("ticket", ticket).put("identity_id", r.get("identity_id"))
						.put("card", r.get("bank_account_no")).put("phone", r.get("phone_no"))
						.put("province", r.get("province")).put("city", r.get("city")));
				AccountApi.sendCode(s, "bindcard", r.get("phone_no"));
				return ProfileApi.msg("SUCCESS").put("ticket", ticket);
			}
		});
		s.add("api/binding_bank_card_advance", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject binding = DreamServer.find(s.db.optJSONArray("bindings"), "ticket", r.get("ticket"));
				if (binding == null || !binding.getString("identity_id").equals(r.get("identity_id"))) {
					return ProfileApi.msg("绑卡请求不存在");
				}
				if (!AccountApi.checkCode(s, "bindcard", binding.getString("phone"), r.get("valid_code"))) {
					return ProfileApi.msg("验证码错误");
				}
				binding.put("card_id", "C" + binding.getString("ticket"));
				return ProfileApi.msg("SUCCESS").put("card_id", binding.getString("card_id"));
			}
		});
		s.add("api/getcitylist:1", new Places(s, null, null, "provinceID", "province"));
		s.add("api/getcitylist:2", new Places(s, "provinceId", "citylist", "cityID", "city"));
		s.add("api/getcitylist:3", new Places(s, "cityId", "arealist", "areaID", "area"));
		s.add("api/getcitylist:5", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return DreamServer.status(1, "").put("content", s.db.getJSONArray("regions"));
			}
		});
		s.add("api/orderLog", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (r.user == null) {
					return DreamServer.status(0, "请先登录");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (String kind : new String[] {"orders", "trades"}) {
					List<JSONObject> all = DreamServer.list(s.db.optJSONArray(kind));
					for (int i = all.size() - 1; i >= 0; i--) {
						JSONObject o = all.get(i);
						if (o.getString("payer_id").equals(r.user.getString("bIdentity_id"))) {
							boolean paid = "paid".equals(o.getString("status"));
							JSONObject p = o.has("subject") ? null : DreamApi.project(s, o.getString("goods_id"));
							rows.add(new JSONObject().put("subject", p == null ? o.getString("subject") : "投资「" + p.getString("subject") + "」")
									.put("order_sum", o.getDouble("all_price")).put("time", o.optString("time"))
									.put("is_pay", paid ? "交易成功" : "待支付")
									.put("url", paid ? s.base + "mobile/orderdetail.php?no=" + o.getString("out_trade_no") : ""));
						}
					}
				}
				return DreamServer.status(1, "").put("data", DreamServer.page(rows, r.getInt("p", 1)));
			}
		});
		s.add("orderdetail", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject o = DreamServer.find(s.db.optJSONArray("trades"), "out_trade_no", r.get("no"));
				return o == null ? null : DreamServer.html("交易详情", o.getString("subject") + "，金额 " + o.getString("all_price")
						+ " 元，交易时间 " + o.getString("time") + "，交易成功。");
			}
		});
		s.add("api/my_income_list", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = r.user;
				if (u == null) {
					return new JSONObject().put("is_success", 0);
				}
				if ("5".equals(r.get("see_type"))) {
					return new JSONObject().put("is_success", 1).put("total_money", u.optString("total_zichan", "0"))
							.put("profit", u.optString("leiji_shouyi", "0")).put("principal", u.optString("principal", "0"))
							.put("can_reflect", u.optString("balance", "0")).put("tixian", u.optString("tixian", "0"));
				}
				// yesterday (time_type=1): the last day's records by hour; else the total by day
				boolean yesterday = "1".equals(r.get("time_type"));
				List<JSONObject> incomes = DreamServer.list(u.optJSONArray("incomes"));
				String last = incomes.isEmpty() ? "" : incomes.get(incomes.size() - 1).getString("log_time");
				JSONArray list = new JSONArray();
				double max = 0, min = Double.MAX_VALUE;
				for (JSONObject in : incomes) {
					JSONObject row = list.length() == 0 ? null : list.getJSONObject(list.length() - 1);
					if (yesterday && in.getString("log_time").equals(last)) {
						list.put(row = new JSONObject().put("hour", in.getString("hour")).put("income", in.getDouble("income")));
					} else if (!yesterday && row != null && row.getString("date").equals(in.getString("log_time"))) {
						row.put("income", row.getDouble("income") + in.getDouble("income"));
					} else if (!yesterday) {
						list.put(row = new JSONObject().put("date", in.getString("log_time")).put("income", in.getDouble("income")));
					}
				}
				for (JSONObject row : DreamServer.list(list)) {
					max = Math.max(max, row.getDouble("income"));
					min = Math.min(min, row.getDouble("income"));
				}
				return new JSONObject().put("is_success", 1).put("income", new JSONObject()
						.put("list", list.length() == 0 ? JSONObject.NULL : list)
						.put("all_income", u.optString(yesterday ? "yesterday_shouyi" : "leiji_shouyi", "0.00"))
						.put("total_money", u.optString("total_zichan", "0.00")).put("max", max).put("min", list.length() == 0 ? 0 : min));
			}
		});
		s.add("api/create_hosting_deposit", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("identity_id"));
				double amount = amount(r);
				if (u == null || amount <= 0) {
					return ProfileApi.msg(u == null ? "会员不存在" : "金额错误");
				}
				String no = order(s, r.get("identity_id"), "充值", money(amount));
				return DreamServer.html("网银充值", "订单 " + no + "，充值 " + money(amount) + " 元，手续费 " + r.get("user_fee")
						+ " 元，请在银行页面完成支付。");
			}
		});
		s.add("api/create_hosting_withdraw", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONObject u = ProfileApi.member(s, r.get("identity_id"));
				double amount = amount(r);
				if (u == null || amount <= 0 || !u.optBoolean("pay_password")
						|| DreamServer.find(u.optJSONArray("cards"), "card_id", r.get("card_id")) == null) {
					return ProfileApi.msg(u == null ? "会员不存在" : "提现信息有误");
				}
				if (amount > Double.parseDouble(u.optString("balance", "0"))) {
					return ProfileApi.msg("可用余额不足");
				}
				String no = order(s, r.get("identity_id"), "提现", money(amount));
				return DreamServer.html("提现", "订单 " + no + "，提现 " + money(amount) + " 元到银行卡，请在托管页面输入支付密码确认。");
			}
		});
		s.add("api/handle_withhold_authority", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				if (ProfileApi.member(s, r.get("identity_id")) == null) {
					return ProfileApi.msg("会员不存在");
				}
				return DreamServer.html("授权代扣", "请在托管页面完成代扣授权（结算服务，本地不可授权）。");
			}
		});
	}

	/** One level of the seed's regions: all provinces, or the children of the one whose id the field names. */
	static class Places implements DreamServer.Api {
		final DreamServer s;
		final String parent, children, id, name;

		Places(DreamServer s, String parent, String children, String id, String name) {
			this.s = s;
			this.parent = parent;
			this.children = children;
			this.id = id;
			this.name = name;
		}

		@Override
		public Object handle(DreamServer.Request r) throws Exception {
			List<JSONObject> level = DreamServer.list(s.db.getJSONArray("regions"));
			if (children != null) {
				JSONObject of = null;
				for (JSONObject p : level) {
					of = p.getString("provinceID").equals(r.get(parent)) ? p : of;
					for (JSONObject c : DreamServer.list(p.getJSONArray("citylist"))) {
						of = c.getString("cityID").equals(r.get(parent)) ? c : of;
					}
				}
				level = DreamServer.list(of == null ? null : of.getJSONArray(children));
			}
			JSONArray content = new JSONArray();
			for (JSONObject p : level) {
				content.put(new JSONObject().put(id, p.getString(id)).put(name, p.getString(name)));
			}
			return DreamServer.status(1, "").put("content", content);
		}
	}

	/** Records an unpaid order of this hosted-account member; returns its number. */
	static String order(DreamServer s, String payer, String subject, String amount) throws Exception {
		if (s.db.optJSONArray("orders") == null) {
			s.db.put("orders", new JSONArray());
		}
		JSONArray orders = s.db.getJSONArray("orders");
		String no = "T" + (1001 + orders.length());
		orders.put(new JSONObject().put("out_trade_no", no).put("payer_id", payer).put("subject", subject)
				.put("all_price", amount).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("status", "unpaid"));
		return no;
	}

	static double amount(DreamServer.Request r) {
		try {
			return Double.parseDouble(r.get("amount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(java.util.Locale.US, "%.2f", v);
	}
}
