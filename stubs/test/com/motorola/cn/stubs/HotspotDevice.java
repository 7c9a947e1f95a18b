// Stand-in for the phone's Wi-Fi hotspot (Robolectric's tethering starts nothing and its Wi-Fi has
// no hotspot configuration): the phone has a saved hotspot configuration (an open network until
// one is set), starting tethering brings the hotspot up with the configuration last set and
// stopping takes it down, each announced as the system does (the sticky WIFI_AP_STATE_CHANGED with
// the state and the one before it). The hotspot is put on WifiDirectDevice's air by its name and
// passphrase, so other phones join it there (WifiDirectDevice.join) and reach its owner.
// Tests and the start commands that need it name it (and SoftAp) in @Config(shadows = ...).
package com.motorola.cn.stubs;

import android.content.Intent;
import android.net.TetheringManager;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.concurrent.Executor;

@Implements(TetheringManager.class)
public class HotspotDevice {
    private static int state = WifiManager.WIFI_AP_STATE_DISABLED;

    /** The Wi-Fi side: the hotspot's state and its saved configuration. */
    @Implements(WifiManager.class)
    public static class SoftAp extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return state;
        }

        @Implementation
        @Override
        protected Object getSoftApConfiguration() {
            Object saved = super.getSoftApConfiguration();
            return saved != null ? saved : new SoftApConfiguration.Builder().setSsid("AndroidAP").build();
        }
    }

    /**
     * The request's type is ignored and the callback is never called; Android reports
     * onTetheringStarted or onTetheringFailed through it on the executor.
     */
    @Implementation
    protected void startTethering(TetheringManager.TetheringRequest request, Executor executor,
            TetheringManager.StartTetheringCallback callback) {
        if (state != WifiManager.WIFI_AP_STATE_DISABLED) return;
        announce(WifiManager.WIFI_AP_STATE_ENABLING);
        SoftApConfiguration config = (SoftApConfiguration) RuntimeEnvironment.getApplication()
                .getSystemService(WifiManager.class).getSoftApConfiguration();
        WifiDirectDevice.putOnAir(config.getWifiSsid().toString().replace("\"", ""), config.getPassphrase());
        announce(WifiManager.WIFI_AP_STATE_ENABLED);
    }

    /**
     * Any type takes the hotspot down; Android stops only the tethering of the type given.
     */
    @Implementation
    protected void stopTethering(int type) {
        if (state != WifiManager.WIFI_AP_STATE_ENABLED) return;
        announce(WifiManager.WIFI_AP_STATE_DISABLING);
        announce(WifiManager.WIFI_AP_STATE_DISABLED);
    }

    private static void announce(int next) {
        int previous = state;
        state = next;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, next)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, previous));
    }

    @Resetter
    public static void reset() {
        state = WifiManager.WIFI_AP_STATE_DISABLED;
    }
}
