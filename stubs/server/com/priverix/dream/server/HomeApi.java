/*
 * Part of the API server stand-in (see DreamServer): the start ads, the home page blocks, the
 * unread counts, the version check and the APK it points to, the share texts, the plain HTML pages
 * (activity, terms by subject) and the placeholder pictures.
 */
package com.priverix.dream.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeApi {

	/** pic/RRGGBB/name.png gives a solid picture of that colour; any other pic/ path one coloured by its name. */
	static final DreamServer.Api PICTURE = new DreamServer.Api() {
		@Override
		public Object handle(DreamServer.Request r) {
			String[] parts = r.path.split("/");
			int rgb;
			try {
				rgb = Integer.parseInt(parts[1], 16);
			} catch (RuntimeException e) {
				rgb = r.path.hashCode() & 0x7f7f7f;
			}
			return DreamServer.png(rgb, 64);
		}
	};

	static void register(final DreamServer s) throws JSONException {
		s.add("api/mallad", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				JSONArray cont = s.db.getJSONObject("ads").optJSONArray(r.get("type"));
				return DreamServer.status(cont == null ? 0 : 1, "").put("cont", cont == null ? new JSONArray() : cont);
			}
		});
		s.add("api/newindex_08", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return DreamServer.status(1, "").put("content", s.db.getJSONArray("home"));
			}
		});
		s.add("api/tips", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				int xiaoxi = 0, xitong = 0;
				JSONArray msgs = s.db.optJSONArray("messages");
				for (int i = 0; r.user != null && msgs != null && i < msgs.length(); i++) {
					JSONObject m = msgs.getJSONObject(i);
					if (m.getString("to").equals(r.user.getString("uid")) && !m.optBoolean("read")) {
						if ("xitong".equals(m.optString("kind"))) {
							xitong++;
						} else {
							xiaoxi++;
						}
					}
				}
				return DreamServer.status(1, "").put("content", new JSONObject().put("xiaoxi", xiaoxi).put("xitong", xitong));
			}
		});
		s.add("Appversion", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return new JSONObject(s.db.getJSONObject("version").toString());
			}
		});
		// the new version's package: a small file (the install is handed to the system)
		s.add(s.db.getJSONObject("version").getString("url").substring(s.base.length()), new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) {
				return apk();
			}
		});
		DreamServer.Api share = new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return new JSONObject(s.db.getJSONObject("share").getJSONObject(r.get("type")).toString());
			}
		};
		s.add("api/aboutshare:index", share);
		s.add("api/aboutshare:application", share);
		s.add("api/aboutshare:taocan", share);
		s.add("act", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				return DreamServer.html("梦舍活动", s.db.getJSONObject("pages").getString("act"));
			}
		});
		s.add("tiaokuan", new DreamServer.Api() {
			@Override
			public Object handle(DreamServer.Request r) throws Exception {
				String text = s.db.getJSONObject("pages").optString(r.get("subject"), null);
				return text == null ? null : DreamServer.html(r.get("subject"), text);
			}
		});
	}

	/** The downloadable package: 8 KB, the same bytes every time. */
	static byte[] apk() {
		byte[] b = new byte[8192];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31);
		}
		return b;
	}
}
