/*
 * Stand-in for the JPush client SDK's cn.jpush.android.api.TagAliasCallback: the answer to
 * JPushInterface.setAliasAndTags (code 0 = set, 6002 = timed out, others = failure).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
