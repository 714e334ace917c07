// Stand-in for the Weibo SDK's Utility (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's Utility: generateGUID gives a new random id.
 */
public final class Utility {
	private Utility() {
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
