// Stand-in for the Weibo SDK's BaseRequest (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import java.io.Serializable;

/**
 * Stand-in for the Weibo SDK's BaseRequest: a share request to the Weibo app, named by its
 * transaction. It travels in an Intent as a Serializable extra (see IWeiboShareAPI).
 */
public abstract class BaseRequest implements Serializable {
	public String transaction;
}
