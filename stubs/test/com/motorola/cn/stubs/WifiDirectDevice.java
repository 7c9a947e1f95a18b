// Stand-in for the phone's Wi-Fi Direct hardware (Robolectric's WifiP2pManager forms no group):
// P2P is on and this device has a name (the system's sticky broadcasts), and creating a group makes
// this device the owner of a group with a name and passphrase, announced as a connection change.
// Tests that need it name it in @Config(shadows = ...).
package com.motorola.cn.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class WifiDirectDevice extends ShadowWifiP2pManager {
    public static final String DEVICE_NAME = "Robolectric phone";

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(Context context, Looper looper,
            WifiP2pManager.ChannelListener listener) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = DEVICE_NAME;
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
        return super.initialize(context, looper, listener);
    }

    @Implementation
    @Override
    protected void createGroup(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        formGroup(c, "DIRECT-" + Integer.toHexString(c.hashCode() & 0xff) + "-Mover", "p2p" + System.nanoTime());
        super.createGroup(c, listener);
        announce();
    }

    @Implementation
    @Override
    protected void createGroup(WifiP2pManager.Channel c, WifiP2pConfig config,
            WifiP2pManager.ActionListener listener) {
        formGroup(c, config.getNetworkName(), config.getPassphrase());
        super.createGroup(c, config, listener);
        announce();
    }

    private void formGroup(WifiP2pManager.Channel c, String name, String passphrase) {
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName(name);
        group.setPassphrase(passphrase);
        group.setIsGroupOwner(true);
        setGroupInfo(c, group);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        setConnectionInfo(c, info);
    }

    private void announce() {
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
    }
}
