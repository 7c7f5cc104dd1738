/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: the app's handle on the WeChat
 * client. Only sendReq, which the app's WX helper uses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** true when the request was handed to WeChat */
	boolean sendReq(BaseReq req);
}
