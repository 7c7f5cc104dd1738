/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. No WeChat client exists
 * here: createWXAPI gives an IWXAPI that records every request sent to it (RecordingWXAPI) and
 * accepts it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new RecordingWXAPI();
	}

	/** The IWXAPI stand-in: keeps the requests sent, for tests. */
	public static class RecordingWXAPI implements IWXAPI {
		private final List<BaseReq> sent = new ArrayList<BaseReq>();

		@Override
		public boolean sendReq(BaseReq req) {
			sent.add(req);
			// Always true; the WeChat SDK gives false when the request cannot be sent.
			return true;
		}

		public List<BaseReq> getSentReqs() {
			return new ArrayList<BaseReq>(sent);
		}
	}
}
