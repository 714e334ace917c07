/*
 * Sits in Cordova's package so it can read CordovaActivity's protected appView. call() wraps the
 * real CordovaWebView in a dynamic proxy that records sendPluginResult and passes every other
 * method through. It gives the plug-in a CallbackContext over that proxy and returns the recording
 * list, which keeps growing as the plug-in answers later, for example after an outside app
 * replies.
 */
package org.apache.cordova;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Test access to the Cordova WebView that a CordovaActivity keeps in a protected field, and a way
 * to call a plug-in action as the page does: the plug-in comes from the activity's PluginManager
 * (registered from res/xml/config.xml) and gets a real CallbackContext, whose results are kept.
 */
public final class AppViews {
    private AppViews() {
    }

    public static CordovaWebView of(CordovaActivity activity) {
        return activity.appView;
    }

    /** Runs service.action(args) and answers every PluginResult sent back to the page. */
    public static List<PluginResult> call(CordovaActivity activity, String service, String action,
            JSONArray args) throws JSONException {
        final CordovaWebView real = activity.appView;
        final List<PluginResult> results = new ArrayList<>();
        // A java.lang.reflect.Proxy can stand in for CordovaWebView only because it is an
        // interface.
        CordovaWebView recording = (CordovaWebView) Proxy.newProxyInstance(
                CordovaWebView.class.getClassLoader(), new Class<?>[] {CordovaWebView.class},
                (proxy, method, methodArgs) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        results.add((PluginResult) methodArgs[0]);
                        // Recorded results never reach the page.
                        return null;
                    }
                    return method.invoke(real, methodArgs);
                });
        // The callback id is the service and action joined, for example "HSPluginshare".
        CallbackContext callback = new CallbackContext(service + action, recording);
        // As PluginManager.exec does: an action the plug-in refuses answers INVALID_ACTION.
        if (!real.getPluginManager().getPlugin(service).execute(action, args, callback)) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        // This may still be empty when the plug-in answers asynchronously; later results are added
        // to this same list.
        return results;
    }
}
