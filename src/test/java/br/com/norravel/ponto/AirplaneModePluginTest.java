/*
 * Robolectric tests that launch MainActivity with its Capacitor bridge and call the AirplaneMode
 * plugin through the same JavaScript interface a web page uses. Each test sets device state first,
 * through device or direct Settings writes. Then answers posts a bridge message and pumps the main
 * looper until the reply script carrying that call's callback id appears, and checks the enabled
 * value in it. The start method registers a WebView package before building the activity.
 */
package br.com.norravel.ponto;

import static android.provider.Settings.Secure.LOCATION_MODE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AirplaneModePluginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Resolved from the package manager, and the first test checks that it targets MainActivity.
     */
    private final Intent launch = context.getPackageManager().getLaunchIntentForPackage("br.com.norravel.ponto");
    private MainActivity activity;

    @Before
    public void start() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Airplane mode one way, location the other. */
    private void device(boolean airplaneOn) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplaneOn ? 1 : 0);
        // Location is always set opposite to airplane mode, so one call fixes both switches:
        // airplane on means location off.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(!airplaneOn);
    }

    /** Calls the plugin as JavaScript does. */
    private void answers(String method, boolean enabled) throws InterruptedException {
        WebView webView = activity.getBridge().getWebView();
        // The id joins the method and the expected value, as in isEnabledtrue, so the two calls in
        // one test differ and the poll cannot match the earlier reply.
        String id = "\"callbackId\":\"" + method + enabled + "\"";
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
            "{" + id + ",\"pluginId\":\"AirplaneMode\",\"methodName\":\"" + method + "\",\"options\":{}}");
        String js = "";
        // The plugin runs on Capacitor's thread, which posts the answer to the main looper.
        for (int i = 0; i < 200 && !js.contains(id); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
        }
        assertTrue(js, js.startsWith("window.Capacitor.fromNative({\"save\":false," + id)
            && js.endsWith("\"success\":true,\"data\":{\"enabled\":" + enabled + "}})"));
    }

    @Test
    public void launcherStartsMainActivityWithThePlugin() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(activity.getBridge().getPlugin("AirplaneMode"));
        assertEquals("https://localhost", activity.getBridge().getAppUrl());
    }

    @Test
    public void isEnabledReadsAirplaneMode() throws Exception {
        device(true);
        answers("isEnabled", true);
        device(false);
        answers("isEnabled", false);
    }

    @Test
    public void isLocationEnabledReadsTheLocationSwitch() throws Exception {
        device(true);
        answers("isLocationEnabled", false);
        device(false);
        answers("isLocationEnabled", true);
    }

    @Test
    public void isLocationEnabledBeforeApi28ReadsLocationMode() throws Exception {
        // Forcing SDK_INT to O_MR1 (27) makes the check run as on API 27, where the answer follows
        // LOCATION_MODE rather than the location switch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        // A mode other than OFF, here sensors only, is expected to count as enabled.
        Settings.Secure.putInt(context.getContentResolver(), LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        answers("isLocationEnabled", true);
        Settings.Secure.putInt(context.getContentResolver(), LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        answers("isLocationEnabled", false);
    }
}
