/*
 * Exposes two device checks to the Capacitor web layer under the plugin name "AirplaneMode". Each
 * method reads a system setting and resolves the call with an object holding one boolean,
 * "enabled". Neither method rejects the call: isEnabled reports false when the setting cannot be
 * read, while isLocationEnabled reports true on an exception.
 */
package br.com.norravel.ponto;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "AirplaneMode")
public class AirplaneModePlugin extends Plugin {

    @PluginMethod
    public void isEnabled(PluginCall call) {
        boolean enabled = false;
        try {
            // The setting is stored as an integer, so any nonzero value counts as on, and the
            // default of 0 applies when the setting is absent.
            enabled = Settings.Global.getInt(
                getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception ignored) {}

        JSObject ret = new JSObject();
        ret.put("enabled", enabled);
        call.resolve(ret);
    }

    @PluginMethod
    public void isLocationEnabled(PluginCall call) {
        boolean enabled = false;
        try {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // LocationManager.isLocationEnabled exists only from API 28 (P), so older releases
                // read the secure LOCATION_MODE setting instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    enabled = lm.isLocationEnabled();
                } else {
                    int mode = Settings.Secure.getInt(
                        getContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF
                    );
                    enabled = mode != Settings.Secure.LOCATION_MODE_OFF;
                }
            }
        } catch (Exception ignored) {
            // Se der erro, deixa true
            enabled = true;
        }

        JSObject ret = new JSObject();
        ret.put("enabled", enabled);
        call.resolve(ret);
    }
}
