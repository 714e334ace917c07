// Stand-in for the Weibo SDK's WeiboShareSDK (a plain replacement in stubs/, not the real SDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK: makes the IWeiboShareAPI (see IWeiboShareAPI for
 * the Intent it sends).
 */
public final class WeiboShareSDK {
	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context, appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		WeiboShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			// Always true in this stub, which registers nothing with the Weibo app, whereas the
			// SDK's registerApp registers the app key with it.
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			Intent intent = new Intent(ACTION_SHARE);
			intent.setPackage(WEIBO_PACKAGE);
			intent.putExtra("app_key", appKey);
			intent.putExtra("request", request);
			try {
				activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("errCode")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("errCode", 0);
			handler.onResponse(response);
			return true;
		}
	}
}
