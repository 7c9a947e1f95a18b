/*
 * Talks to usbmuxd in plist packets to list devices, read the BUID, read and save pair records,
 * and open tunnels to device ports. Public calls build a dictionary with newRequest. Then request
 * opens a fresh connection through open, sends and reads one packet with exchange, and closes it.
 * deviceConnect instead keeps its connection open and hands it back as the tunnel. The only shared
 * state is the tag counter, raised by every exchange of the instance, and reply status is read
 * with result.
 */
package com.motorola.cn.appcable.protocol;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.motorola.cn.appcable.exception.MuxError;
import com.motorola.cn.appcable.protocol.model.Device;
import com.motorola.cn.appcable.protocol.model.UsbMuxConnection;
import com.motorola.cn.migrate.universal.DMLog;
import com.motorola.cn.migrate.universal.UniversalApp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of usbmuxd, the daemon that multiplexes connections to the iPhone over USB (the app runs
 * it natively on the OTG file descriptor, see UsbMuxManager). Every request, and every Connect,
 * uses a new connection to the daemon. Packets are a 16-byte little-endian header (length,
 * version 1, type 8 = plist, tag) and an XML plist.
 */
public class UsbMux {
    private static final String TAG = "UsbMux";
    /** "host:port" of a usbmuxd reachable over TCP; unset means the daemon's own socket. */
    public static final String USBMUXD_PROP = "debug.mover.usbmuxd";
    /**
     * Resolved under the app's files folder in open, so the daemon's Unix socket is looked up in
     * the app's internal storage.
     */
    private static final String SOCKET_PATH = "run/usbmuxd";
    private static final int HEADER_SIZE = 16;
    private static final int VERSION_PLIST = 1;
    private static final int TYPE_PLIST = 8;
    private static final String PROG_NAME = "DeviceMigration";
    private static final String CLIENT_VERSION = "usbmuxd-client-1.0";

    private final Context context;
    /**
     * Last tag sent; exchange pre-increments it, so the first packet of an instance carries 1 and
     * each later packet the next number, even across separate connections.
     */
    private int tag = 0;

    /**
     * With no context, open falls back to the application instance to find the files folder.
     */
    public UsbMux() {
        this(null);
    }

    public UsbMux(Context context) {
        this.context = context;
    }

    /** The attached devices; each Device keeps the default lockdown port. */
    public List<Device> listDevices() throws MuxError {
        NSDictionary response = request(newRequest("ListDevices"));
        List<Device> devices = new ArrayList<>();
        // A reply without a DeviceList array yields an empty list rather than an error.
        NSObject list = response.get("DeviceList");
        if (!(list instanceof NSArray)) {
            return devices;
        }
        for (NSObject entry : ((NSArray) list).getArray()) {
            NSObject props = ((NSDictionary) entry).get("Properties");
            // Entries without a Properties dictionary are skipped instead of failing the whole
            // list.
            if (!(props instanceof NSDictionary)) {
                continue;
            }
            NSDictionary properties = (NSDictionary) props;
            Device device = new Device();
            device.serialNumber = string(properties.get("SerialNumber"));
            device.connectionType = string(properties.get("ConnectionType"));
            // DeviceID is read as a number, while the other properties go through string, so
            // numeric LocationID or ProductID values come back as their text form.
            device.deviceId = ((NSNumber) properties.get("DeviceID")).intValue();
            device.locationId = string(properties.get("LocationID"));
            device.productId = string(properties.get("ProductID"));
            devices.add(device);
        }
        return devices;
    }

    /** The host's system BUID kept by usbmuxd. */
    public String readBUID() throws MuxError {
        NSDictionary response = request(newRequest("ReadBUID"));
        String buid = string(response.get("BUID"));
        // A reply without BUID, such as an error reply carrying only Number, becomes a MuxError
        // quoting that number, or -1 when it is absent.
        if (buid == null) {
            throw new MuxError("ReadBUID failed: " + result(response));
        }
        return buid;
    }

    /** The saved pair record of the device, or null when there is none. */
    public NSDictionary readPairRecord(String udid) throws MuxError {
        NSDictionary request = newRequest("ReadPairRecord");
        request.put("PairRecordID", udid);
        NSDictionary response = request(request);
        NSObject data = response.get("PairRecordData");
        // Absent or non-data PairRecordData is logged with the reply's Number and treated as no
        // record, not as an error.
        if (!(data instanceof NSData)) {
            DMLog.INSTANCE.d(TAG, "No pair record for " + udid + ": " + result(response));
            return null;
        }
        try {
            // The payload is itself a plist; if it does not parse, or parses to something other
            // than a dictionary, the failure becomes a MuxError.
            return (NSDictionary) PlistSocket.parse(((NSData) data).bytes());
        } catch (IOException | ClassCastException e) {
            throw new MuxError("Invalid pair record: " + e.getMessage());
        }
    }

    public void savePairRecord(String udid, Integer deviceId, NSDictionary record) throws MuxError {
        NSDictionary request = newRequest("SavePairRecord");
        request.put("PairRecordID", udid);
        // The record travels as the bytes of its XML form wrapped as data, the same shape
        // readPairRecord unwraps.
        request.put("PairRecordData",
                new NSData(record.toXMLPropertyList().getBytes(StandardCharsets.UTF_8)));
        request.put("DeviceID", deviceId);
        // Only Number 0 counts as success; a reply with no Number gives -1 and also throws.
        int result = result(request(request));
        if (result != 0) {
            throw new MuxError("SavePairRecord failed: " + result);
        }
    }

    /** Opens a tunnel to a TCP port of the device. */
    public PlistSocket deviceConnect(Integer deviceId, Integer port) throws MuxError {
        NSDictionary request = newRequest("Connect");
        request.put("DeviceID", deviceId);
        // Swaps the two bytes of the port so it is sent in network byte order: 8080 (0x1F90) goes
        // out as 0x901F, which is 36895.
        request.put("PortNumber", ((port & 0xff) << 8) | ((port >> 8) & 0xff));
        // Opened here rather than through request because on success this same connection becomes
        // the tunnel and must stay open.
        PlistSocket socket = open();
        try {
            int result = result(exchange(socket, request));
            if (result != 0) {
                throw new MuxError("Connect to port " + port + " failed: "
                        + (result == 3 ? "ECONNREFUSED" : "result " + result));
            }
            return socket;
        } catch (MuxError e) {
            socket.close();
            throw e;
        }
    }

    private NSDictionary newRequest(String type) {
        NSDictionary request = new NSDictionary();
        request.put("MessageType", type);
        request.put("ClientVersionString", CLIENT_VERSION);
        request.put("ProgName", PROG_NAME);
        return request;
    }

    /**
     * For one-off requests the finally closes the connection whether exchange returns or throws.
     */
    private NSDictionary request(NSDictionary request) throws MuxError {
        PlistSocket socket = open();
        try {
            return exchange(socket, request);
        } finally {
            socket.close();
        }
    }

    private NSDictionary exchange(PlistSocket socket, NSDictionary request) throws MuxError {
        // The message type is kept only to label errors.
        String type = string(request.get("MessageType"));
        try {
            byte[] body = request.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
            ByteBuffer packet = ByteBuffer.allocate(HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
            // Header fields in order are total length including the 16 header bytes, version,
            // message type and tag; a 300-byte body gives a length of 316.
            packet.putInt(HEADER_SIZE + body.length).putInt(VERSION_PLIST).putInt(TYPE_PLIST).putInt(++tag);
            packet.put(body);
            socket.usbMuxSock.outputStream.write(packet.array());
            socket.usbMuxSock.outputStream.flush();

            byte[] header = new byte[HEADER_SIZE];
            // Reads exactly 16 header bytes; only the first int, the total length, is used, so the
            // reply's type and tag are not compared with the request.
            PlistSocket.readFully(socket.usbMuxSock.inputStream, header, 0);
            int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // A length below 16 would give a negative payload size; exactly 16 gives an empty
            // payload.
            if (length < HEADER_SIZE) {
                throw new MuxError(type + ": invalid reply length " + length);
            }
            byte[] payload = new byte[length - HEADER_SIZE];
            PlistSocket.readFully(socket.usbMuxSock.inputStream, payload, 0);
            NSObject reply = PlistSocket.parse(payload);
            if (!(reply instanceof NSDictionary)) {
                throw new MuxError(type + ": unexpected reply");
            }
            return (NSDictionary) reply;
        } catch (IOException e) {
            throw new MuxError(type + " failed: " + e.getMessage());
        }
    }

    /** A new connection to usbmuxd. */
    private PlistSocket open() throws MuxError {
        UsbMuxConnection connection = new UsbMuxConnection();
        Closeable transport;
        // Read on every call, so a change to the property takes effect on the next connection.
        String endpoint = SystemProperties.get(USBMUXD_PROP);
        try {
            if (!TextUtils.isEmpty(endpoint)) {
                int colon = endpoint.lastIndexOf(':');
                Socket socket = new Socket(endpoint.substring(0, colon),
                        Integer.parseInt(endpoint.substring(colon + 1)));
                // Disables Nagle so each small request packet is sent at once.
                socket.setTcpNoDelay(true);
                connection.inputStream = socket.getInputStream();
                connection.outputStream = socket.getOutputStream();
                transport = socket;
            } else {
                Context ctx = context != null ? context : UniversalApp.Companion.getINSTANCE();
                File path = new File(ctx.getFilesDir(), SOCKET_PATH);
                LocalSocket socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(path.getAbsolutePath(),
                            LocalSocketAddress.Namespace.FILESYSTEM));
                } catch (IOException e) {
                    // Closes the unconnected socket before rethrowing so a failed connect leaves
                    // no socket behind.
                    socket.close();
                    throw e;
                }
                connection.inputStream = socket.getInputStream();
                connection.outputStream = socket.getOutputStream();
                transport = socket;
            }
        } catch (IOException | RuntimeException e) {
            throw new MuxError("usbmuxd connect failed: " + e.getMessage());
        }
        return new PlistSocket(connection, transport);
    }

    private static int result(NSDictionary response) {
        NSObject number = response.get("Number");
        return number instanceof NSNumber ? ((NSNumber) number).intValue() : -1;
    }

    private static String string(NSObject value) {
        // Null stays null, which readBUID relies on to detect a missing BUID.
        return value == null ? null : value.toString();
    }
}
