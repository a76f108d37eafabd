/*
 * Starts the Capacitor bridge activity with the AirplaneMode plugin registered before
 * super.onCreate, so the bridge includes it when it is built.
 */
package br.com.norravel.ponto;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(AirplaneModePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
