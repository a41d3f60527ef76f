package com.valdano.gumballvipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android launches it, with Robolectric as the host: `mvn test -Dtest=StartApp`.
 * The tests start it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return (WebView) activity.getAppView().getView();
    }

    /** The plugin that Cordova created for the service, or null where it created none yet. */
    static CordovaPlugin created(MainActivity activity, String service) throws ReflectiveOperationException {
        java.lang.reflect.Field plugins = PluginManager.class.getDeclaredField("pluginMap");
        plugins.setAccessible(true);
        return (CordovaPlugin) ((java.util.Map<?, ?>) plugins.get(activity.getAppView().getPluginManager())).get(service);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        System.out.println("Loaded page: " + shadowOf(webView(activity)).getLastLoadedUrl());
        System.out.println("Cordova created AlrezaPlugin: " + created(activity, "AlrezaPlugin"));
    }
}
