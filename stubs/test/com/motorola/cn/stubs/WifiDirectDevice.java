// Stand-in for the phone's Wi-Fi Direct hardware (Robolectric's WifiP2pManager forms no group):
// P2P is on and this device has a name (the system's sticky broadcasts), and creating a group makes
// this device the owner of a group with a name and passphrase, announced as a connection change.
// The radio between two phones is a file (AIR): the group owner writes its name and group there,
// a phone discovering peers finds it there, and connecting to it joins its group, whose owner is
// at the address the setting debug.mover.peer gives (this machine's loopback when unset). The air
// also holds each network's name and passphrase (the group's, and HotspotDevice's hotspot): a phone
// without Wi-Fi Direct joins one by name and passphrase through its network request (Join), as a
// legacy client joins a group, and its DHCP server is that owner.
// Tests and the start commands that need it name it (and P2pSupport, Join) in @Config(shadows = ...).
package com.motorola.cn.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Properties;

@Implements(WifiP2pManager.class)
public class WifiDirectDevice extends ShadowWifiP2pManager {
    public static final String DEVICE_NAME = "Robolectric phone";
    public static final String PEER_ADDRESS_PROP = "debug.mover.peer";
    public static final File AIR = new File(System.getProperty("java.io.tmpdir"), "wifi-direct-air.properties");
    private static final String PEER_MAC = "02:00:00:00:00:01";

    /** The phone's Wi-Fi supports Wi-Fi Direct (unless a run sets supported to false). */
    @Implements(WifiManager.class)
    public static class P2pSupport extends ShadowWifiManager {
        public static boolean supported = true;

        @Implementation
        protected boolean isP2pSupported() {
            return supported;
        }
    }

    /** A request for a Wi-Fi network by name and passphrase: answered with it if it is on the air. */
    @Implements(ConnectivityManager.class)
    public static class Join extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            WifiNetworkSpecifier wanted = (WifiNetworkSpecifier) request.getNetworkSpecifier();
            String passphrase = wanted.wifiConfiguration.preSharedKey; // quoted, as a WPA2 passphrase is
            InetAddress owner = join(wanted.ssidPatternMatcher.getPath(), passphrase.substring(1, passphrase.length() - 1));
            Network network = ShadowNetwork.newInstance(100);
            if (owner != null) {
                LinkProperties link = new LinkProperties();
                link.setDhcpServerAddress((Inet4Address) owner);
                setLinkProperties(network, link);
            }
            InetAddress joined = owner;
            // The callback is answered straight from the air file with no user-approval dialog,
            // which the platform shows for a request by WifiNetworkSpecifier before connecting.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (joined != null) callback.onAvailable(network); else callback.onUnavailable();
            });
        }
    }

    /** Joins the network of that name on the air: its owner's address, or null (not there, wrong passphrase). */
    public static InetAddress join(String ssid, String passphrase) {
        return passphrase.equals(air().getProperty("net." + ssid)) ? owner() : null;
    }

    /** Where a joining phone finds the owner: the setting debug.mover.peer, or this machine's loopback. */
    private static InetAddress owner() {
        String owner = SystemProperties.get(PEER_ADDRESS_PROP);
        try {
            return InetAddress.getByName(owner.isEmpty() ? "127.0.0.1" : owner);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a network (its name and passphrase) on the air, beside what is there. */
    static void putOnAir(String ssid, String passphrase) {
        Properties air = air();
        air.setProperty("net." + ssid, passphrase);
        store(air);
    }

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

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSuccess();
            // Only the peers-changed broadcast is sent; the platform also sends
            // WIFI_P2P_DISCOVERY_CHANGED_ACTION when discovery starts and stops, and discovery
            // here never ends.
            if (AIR.exists()) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
        Properties air = air();
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        // The owner written to the air is listed even when this same phone wrote it, or when the
        // file is left from an earlier run, whereas a real phone never finds itself and finds a
        // group only while it exists.
        if (air.getProperty("deviceName") != null) {
            WifiP2pDevice owner = new WifiP2pDevice();
            owner.deviceName = air.getProperty("deviceName");
            owner.deviceAddress = PEER_MAC;
            owner.status = WifiP2pDevice.AVAILABLE;
            peers.update(owner);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(peers));
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config,
            WifiP2pManager.ActionListener listener) {
        super.connect(c, config, listener);
        Properties air = air();
        // Only config.deviceAddress is read; groupOwnerIntent and WPS settings are ignored and
        // this side always joins as a client, where the platform negotiates which side owns the
        // group.
        if (!PEER_MAC.equals(config.deviceAddress) || air.getProperty("networkName") == null) return;
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName(air.getProperty("networkName"));
        group.setIsGroupOwner(false);
        setGroupInfo(c, group);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = owner();
        setConnectionInfo(c, info);
        announce();
    }

    private static Properties air() {
        Properties air = new Properties();
        try (FileInputStream in = new FileInputStream(AIR)) {
            air.load(in);
        } catch (IOException e) {
            // Nobody has formed a group.
        }
        return air;
    }

    private void formGroup(WifiP2pManager.Channel c, String name, String passphrase) {
        Properties air = new Properties();
        air.setProperty("deviceName", DEVICE_NAME);
        air.setProperty("networkName", name);
        air.setProperty("net." + name, passphrase);
        store(air);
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

    private static void store(Properties air) {
        try (FileOutputStream out = new FileOutputStream(AIR)) {
            air.store(out, "Wi-Fi Direct group owner and networks");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void announce() {
        // The broadcast carries only EXTRA_NETWORK_INFO; the platform's connection-changed
        // broadcast also carries EXTRA_WIFI_P2P_INFO and EXTRA_WIFI_P2P_GROUP, which receivers
        // here find null.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
    }
}
