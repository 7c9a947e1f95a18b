// Stand-in for the companion app com.motorola.moversupport, the host of the cable path, which is
// not on this machine: registered on the (Robolectric) application context, it starts the app's
// IosEntryActivity (explicit intent, NEW_TASK) when a USB device with Apple's vendor id 0x05AC is
// attached, and takes the two broadcasts the app sends it, recording them in order:
// ACTION_EXTRACT_STARTED (CableService: the iPhone's backup is copied and extracting has begun) and
// ACTION_CLOSE_IOSENTRYACTIVITY (CableRestoreActivity: the import is applied). The second ends the
// companion's part of the cable session: it starts the entry screen for no further attach. The app
// closes its own screens (IosEntryActivity included) when the report is left (CommonUtils.finishAll).
// Tests create it, send ACTION_USB_DEVICE_ATTACHED with EXTRA_DEVICE (or, with no iPhone plugged in,
// call openEntryScreen), and close it when done.
package com.motorola.cn.stubs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MoverSupportCompanion implements AutoCloseable {
    public static final String PACKAGE = "com.motorola.moversupport";
    public static final String ACTION_EXTRACT_STARTED = PACKAGE + ".ACTION_EXTRACT_STARTED";
    public static final String ACTION_CLOSE_IOSENTRYACTIVITY = PACKAGE + ".ACTION_CLOSE_IOSENTRYACTIVITY";
    public static final int APPLE_VENDOR_ID = 0x05AC;
    /** The serial number every device made by {@link #usbDevice} reports. */
    public static final String SERIAL = "00008030000A1B2C3D4E5F60";
    public static final String IOS_ENTRY_ACTIVITY =
            "com.motorola.cn.migrate.newdevice.ioscable.IosEntryActivity";

    private final Context app;
    /** The actions of the broadcasts the app sent to the companion, in the order they came. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The Apple devices it started the entry screen for. */
    public final List<UsbDevice> started = new CopyOnWriteArrayList<>();
    private volatile boolean sessionClosed = false;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
            if (device == null || device.getVendorId() != APPLE_VENDOR_ID || sessionClosed) {
                return;
            }
            started.add(device);
            openEntryScreen();
        }
    };

    private final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
            if (ACTION_CLOSE_IOSENTRYACTIVITY.equals(intent.getAction())) {
                sessionClosed = true;
            }
        }
    };

    public MoverSupportCompanion() {
        this(RuntimeEnvironment.getApplication());
    }

    public MoverSupportCompanion(Context context) {
        app = context.getApplicationContext();
        app.registerReceiver(usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED),
                Context.RECEIVER_EXPORTED);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EXTRACT_STARTED);
        filter.addAction(ACTION_CLOSE_IOSENTRYACTIVITY);
        app.registerReceiver(appReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * A USB device as the system reports it on attach (UsbDevice has no public constructor): e.g.
     * an iPhone is {@code usbDevice("/dev/bus/usb/001/002", APPLE_VENDOR_ID, 0x12A8)}.
     */
    public static UsbDevice usbDevice(String name, int vendorId, int productId) {
        // The device is built with no configurations, so it has no interfaces or endpoints,
        // whereas a USB device the system reports on attach always carries at least one
        // configuration.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, name),
                ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, vendorId == APPLE_VENDOR_ID ? "Apple Inc." : null),
                ClassParameter.from(String.class, vendorId == APPLE_VENDOR_ID ? "iPhone" : null),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                serialReaderParameter(),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** The hidden IUsbSerialReader the device asks for its serial number; it answers SERIAL. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ClassParameter<?> serialReaderParameter() {
        try {
            Class<?> reader = Class.forName("android.hardware.usb.IUsbSerialReader");
            // The proxy answers SERIAL to every getSerial call and ignores the package name it is
            // given, whereas the system's reader throws a SecurityException to an app without
            // permission for the device; any other method of the interface gets null.
            Object proxy = Proxy.newProxyInstance(reader.getClassLoader(), new Class<?>[] {reader},
                    (self, method, args) -> "getSerial".equals(method.getName()) ? SERIAL : null);
            return new ClassParameter(reader, proxy);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the app's entry screen as the companion does on an attach (explicit intent, NEW_TASK),
     * for a session with no iPhone on the cable (the entry screen offers iCloud and the QR code).
     */
    public void openEntryScreen() {
        Intent entry = new Intent()
                .setComponent(new ComponentName(app.getPackageName(), IOS_ENTRY_ACTIVITY))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(entry);
    }

    /** True once the app said the import is applied (ACTION_CLOSE_IOSENTRYACTIVITY). */
    public boolean isSessionClosed() {
        return sessionClosed;
    }

    @Override
    public void close() {
        app.unregisterReceiver(usbReceiver);
        app.unregisterReceiver(appReceiver);
    }
}
