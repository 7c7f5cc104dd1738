/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request sent to the
 * WeChat client through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** the caller's id for this request */
	public String transaction;
}
