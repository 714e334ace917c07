/*
 * OSGi bundle activator for the plugin: start stores the host package name in the static packStr,
 * and isFullScreen is a static flag that HSPluginActivity sets from its launch flag.
 */
package com.pelvarex.tvhelper;

import android.util.Log;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SimpleBundle implements BundleActivator {

	public static String packStr = null;
	
	public static boolean isFullScreen = true;
	
	@Override
	public void start(BundleContext context) throws Exception {
		Log.d("lilei", "插件已启动");
		packStr = context.getBundleContext().getPackageName();
		Log.d("lilei", "宿主包名：" + packStr);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Log.d("lilei", "插件已停止");
	}

}
