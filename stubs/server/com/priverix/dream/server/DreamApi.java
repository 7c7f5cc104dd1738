/*
 * Part of the API server stand-in (see DreamServer): the dream-funding projects.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONObject;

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
	}
}
