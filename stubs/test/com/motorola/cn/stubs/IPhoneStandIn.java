// Stand-in for an iPhone on the USB cable, and for the usbmuxd daemon the app runs on that cable
// (native code, libusbotg, which a test machine can't run). usbmuxd listens on 127.0.0.1 and the
// setting debug.mover.usbmuxd ("127.0.0.1:<port>") points the app at it; it lists the one iPhone,
// keeps pair records in memory and tunnels Connect to the iPhone's ports. The iPhone (a UDID, a
// product version, its own RSA key pair) speaks lockdown on 62078 (QueryType, GetValue, Pair,
// ValidatePair, StartSession, StartService, StopSession; after StartSession the session is TLS:
// the iPhone shows the DeviceCertificate of the host's pair record with its own key and takes only
// that record's HostCertificate), installation_proxy (Browse: its
// apps) and mobilebackup2 (DeviceLink: version exchange, Hello, ChangePassword, Backup). A backup
// is built from a folder of the iPhone's files, <Domain>/<relativePath> (see IPhoneBackup), and
// sent in the order BackUpManager reads it. It can be told to deny pairing, to be screen-locked,
// to be locked for backups (208), to have an encrypted backup with a password, and to keep the
// trust dialog pending for the first Pair tries. Daemon (shadow of UsbMuxManager's natives) and
// attach() put it on the phone's USB: tests name IPhoneStandIn.Daemon in @Config(shadows = ...).
package com.motorola.cn.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemProperties;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class IPhoneStandIn implements AutoCloseable {
    public static final String USBMUXD_PROP = "debug.mover.usbmuxd";
    public static final String DEFAULT_UDID = "00008101-000A1B2C3D4E001E";
    public static final int APPLE_VENDOR_ID = 0x05AC;
    public static final int PRODUCT_ID = 0x12A8;
    public static final int DEVICE_ID = 1;
    public static final int LOCATION_ID = 0x01100000;
    public static final int LOCKDOWN_PORT = 62078;
    static final String BACKUP_SERVICE = "com.apple.mobilebackup2";
    static final String INSTALLATION_SERVICE = "com.apple.mobile.installation_proxy";
    private static final int BLOCK_BYTES = 64 * 1024;
    private static final byte CODE_FILE_DATA = 0x0C;
    private static final byte CODE_SUCCESS = 0x00;
    private static final byte CODE_ERROR = 0x0B;

    /** The iPhone the daemon serves: the last one attached (or started). */
    private static volatile IPhoneStandIn current;

    public final String udid;
    /** The iPhone's files, <Domain>/<relativePath>; null: an empty backup. */
    public final File backupSource;
    public volatile String productVersion = "16.7";
    public volatile String deviceName = "iPhone";
    public volatile String productType = "iPhone14,5";
    /** Installed apps: bundle id to display name. */
    public final Map<String, String> apps = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Pair answers UserDeniedPairing ("Don't Trust"). */
    public volatile boolean denyPairing;
    /** Pair answers PasswordProtected (screen locked). */
    public volatile boolean screenLocked;
    /** Backup answers DeviceLink error 208, "Device locked". */
    public volatile boolean deviceLocked;
    /** The backup password while backups are encrypted (WillEncrypt); a right ChangePassword clears it. */
    public volatile String backupPassword;
    /** The first this-many Pair tries answer PairingDialogResponsePending. */
    public volatile int pendingTrustTries;
    /** Pair records usbmuxd keeps, by UDID, as saved (SavePairRecord). */
    public final Map<String, byte[]> pairRecords = new ConcurrentHashMap<>();
    /** HostIDs the iPhone trusts. */
    public final Set<String> pairedHosts = ConcurrentHashMap.newKeySet();
    /** The pair record each trusted host gave (its certificates make the session's TLS). */
    private final Map<String, NSDictionary> hostRecords = new ConcurrentHashMap<>();

    private final KeyPair keyPair;
    private final String buid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    private final Map<Integer, String> servicePorts = new ConcurrentHashMap<>();
    private final AtomicInteger nextServicePort = new AtomicInteger(49152);
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public IPhoneStandIn(String udid, File backupSource) {
        this.udid = udid;
        this.backupSource = backupSource;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public IPhoneStandIn(File backupSource) {
        this(DEFAULT_UDID, backupSource);
    }

    /** usbmuxd listens (once) and the setting points at it; this is the iPhone the daemon serves. */
    public synchronized IPhoneStandIn start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(this::acceptLoop, "usbmuxd-stand-in");
            accept.setDaemon(true);
            accept.start();
        }
        current = this;
        SystemProperties.set(USBMUXD_PROP, "127.0.0.1:" + server.getLocalPort());
        return this;
    }

    public synchronized int port() {
        return server.getLocalPort();
    }

    @Override
    public synchronized void close() throws IOException {
        if (current == this) {
            current = null;
        }
        if (server != null) {
            server.close();
            server = null;
            SystemProperties.set(USBMUXD_PROP, "");
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /**
     * Plugs the iPhone into the phone: an Apple USB device (permission granted) in the UsbManager's
     * device list and the ATTACHED broadcast (delivered when the main looper runs).
     */
    public UsbDevice attach(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", APPLE_VENDOR_ID, PRODUCT_ID,
                0, 0, 0, "Apple Inc.", "iPhone", "1.0", new UsbConfiguration[0], udid,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return udid;
                    }
                });
        current = this;
        Shadows.shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** The app's usbmuxd: starting it makes sure the attached iPhone's usbmuxd listens; it runs until stopped. */
    @Implements(className = "com.motorola.cn.migrate.newdevice.ioscable.UsbMuxManager")
    public static class Daemon {
        private static CountDownLatch running;

        @Implementation
        protected int startDaemon(int fd) {
            IPhoneStandIn phone = current;
            if (phone == null) {
                return -1;
            }
            CountDownLatch latch;
            synchronized (Daemon.class) {
                latch = running = new CountDownLatch(1);
            }
            try {
                phone.start();
                latch.await();
                return 0;
            } catch (IOException e) {
                return -1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        @Implementation
        protected void stopDaemon() {
            reset();
        }

        @Resetter
        public static synchronized void reset() {
            if (running != null) {
                running.countDown();
                running = null;
            }
        }
    }

    // --- usbmuxd ---

    private void acceptLoop() {
        while (true) {
            Socket socket;
            try {
                ServerSocket listening;
                synchronized (this) {
                    listening = server;
                }
                if (listening == null) {
                    return;
                }
                socket = listening.accept();
            } catch (IOException e) {
                return;
            }
            sockets.add(socket);
            Thread thread = new Thread(() -> {
                try (Socket s = socket) {
                    serveMux(s, new DataInputStream(new BufferedInputStream(s.getInputStream())),
                            s.getOutputStream());
                } catch (IOException e) {
                    // the host hung up
                } finally {
                    sockets.remove(socket);
                }
            }, "usbmuxd-stand-in-client");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serveMux(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] header = new byte[16];
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return;
            }
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int length = h.getInt();
            h.getInt(); // version
            h.getInt(); // message type (plist)
            int tag = h.getInt();
            byte[] body = new byte[length - 16];
            in.readFully(body);
            NSDictionary request = (NSDictionary) parse(body);
            NSDictionary reply = new NSDictionary();
            // Only ListDevices, ReadBUID, ReadPairRecord, SavePairRecord and Connect are answered
            // here. Any other message type gets Result 1, including Listen. The real usbmuxd
            // accepts Listen and then pushes Attached and Detached events on that connection.
            switch (String.valueOf(request.get("MessageType"))) {
                // The list always holds this one iPhone, even before attach() has run, whereas the
                // real usbmuxd lists only devices that are plugged in.
                case "ListDevices": {
                    NSDictionary properties = new NSDictionary();
                    properties.put("ConnectionType", "USB");
                    properties.put("DeviceID", DEVICE_ID);
                    properties.put("LocationID", LOCATION_ID);
                    properties.put("ProductID", PRODUCT_ID);
                    properties.put("SerialNumber", udid);
                    NSDictionary device = new NSDictionary();
                    device.put("DeviceID", DEVICE_ID);
                    device.put("MessageType", "Attached");
                    device.put("Properties", properties);
                    reply.put("DeviceList", new NSArray(device));
                    break;
                }
                case "ReadBUID":
                    reply.put("BUID", buid);
                    break;
                case "ReadPairRecord": {
                    byte[] record = pairRecords.get(String.valueOf(request.get("PairRecordID")));
                    if (record != null) {
                        reply.put("PairRecordData", new NSData(record));
                    } else {
                        result(reply, 2);
                    }
                    break;
                }
                case "SavePairRecord":
                    pairRecords.put(String.valueOf(request.get("PairRecordID")),
                            ((NSData) request.get("PairRecordData")).bytes());
                    result(reply, 0);
                    break;
                case "Connect": {
                    int deviceId = ((NSNumber) request.get("DeviceID")).intValue();
                    int networkPort = ((NSNumber) request.get("PortNumber")).intValue();
                    int port = ((networkPort & 0xff) << 8) | ((networkPort >> 8) & 0xff);
                    String service = port == LOCKDOWN_PORT ? "lockdown" : servicePorts.get(port);
                    if (deviceId != DEVICE_ID || service == null) {
                        result(reply, 3);
                        break;
                    }
                    result(reply, 0);
                    sendMux(out, tag, reply);
                    // From here the socket is a tunnel to the iPhone's port.
                    if (port == LOCKDOWN_PORT) {
                        serveLockdown(socket, in, out);
                    } else if (BACKUP_SERVICE.equals(service)) {
                        serveBackup(in, out);
                    } else {
                        serveInstallationProxy(in, out);
                    }
                    return;
                }
                default:
                    result(reply, 1);
                    break;
            }
            sendMux(out, tag, reply);
        }
    }

    private static void result(NSDictionary reply, int number) {
        reply.put("MessageType", "Result");
        reply.put("Number", number);
    }

    private static void sendMux(OutputStream out, int tag, NSDictionary message) throws IOException {
        byte[] body = message.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(16 + body.length).putInt(1).putInt(8).putInt(tag).put(body);
        out.write(packet.array());
        out.flush();
    }

    // --- lockdown ---

    private void serveLockdown(Socket socket, DataInputStream in, OutputStream out) throws IOException {
        String session = null;
        NSDictionary tlsRecord = null;
        while (true) {
            NSObject message = readPlist(in);
            if (message == null) {
                return;
            }
            NSDictionary request = (NSDictionary) message;
            String name = String.valueOf(request.get("Request"));
            NSDictionary reply = new NSDictionary();
            reply.put("Request", name);
            switch (name) {
                case "QueryType":
                    reply.put("Type", "com.apple.mobile.lockdown");
                    break;
                case "GetValue": {
                    NSObject domain = request.get("Domain");
                    NSObject key = request.get("Key");
                    NSObject value = null;
                    // Only the domainless device values and WillEncrypt in com.apple.mobile.backup
                    // are known. Every other domain or key answers MissingValue, whereas a real
                    // iPhone's lockdown holds many more values.
                    if (domain == null) {
                        NSDictionary values = deviceValues();
                        value = key == null ? values : values.get(key.toString());
                    } else if ("com.apple.mobile.backup".equals(domain.toString())
                            && key != null && "WillEncrypt".equals(key.toString())) {
                        value = new NSNumber(backupPassword != null);
                    }
                    if (domain != null) {
                        reply.put("Domain", domain);
                    }
                    if (key != null) {
                        reply.put("Key", key);
                    }
                    if (value != null) {
                        reply.put("Value", value);
                    } else {
                        reply.put("Error", "MissingValue");
                    }
                    break;
                }
                case "Pair": {
                    NSDictionary record = (NSDictionary) request.get("PairRecord");
                    if (screenLocked) {
                        reply.put("Error", "PasswordProtected");
                    } else if (takePendingTrust()) {
                        reply.put("Error", "PairingDialogResponsePending");
                    } else if (denyPairing) {
                        reply.put("Error", "UserDeniedPairing");
                    } else if (record == null || record.get("HostID") == null || !carriesDeviceKey(record)) {
                        reply.put("Error", "InvalidPairRecord");
                    } else {
                        pairedHosts.add(record.get("HostID").toString());
                        hostRecords.put(record.get("HostID").toString(), record);
                        byte[] escrowBag = new byte[32];
                        new SecureRandom().nextBytes(escrowBag);
                        reply.put("EscrowBag", new NSData(escrowBag));
                    }
                    break;
                }
                case "ValidatePair": {
                    NSDictionary record = (NSDictionary) request.get("PairRecord");
                    if (record == null || !isPaired(record.get("HostID"))) {
                        reply.put("Error", "InvalidHostID");
                    }
                    break;
                }
                case "StartSession":
                    if (isPaired(request.get("HostID"))) {
                        session = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
                        reply.put("SessionID", session);
                        reply.put("EnableSessionSSL", true);
                        tlsRecord = hostRecords.get(request.get("HostID").toString());
                    } else {
                        reply.put("Error", "InvalidHostID");
                    }
                    break;
                case "StartService": {
                    String service = String.valueOf(request.get("Service"));
                    reply.put("Service", service);
                    if (session == null) {
                        reply.put("Error", "SessionInactive");
                    } else if (BACKUP_SERVICE.equals(service) || INSTALLATION_SERVICE.equals(service)) {
                        int port = nextServicePort.getAndIncrement();
                        servicePorts.put(port, service);
                        reply.put("Port", port);
                        reply.put("EnableServiceSSL", false);
                    } else {
                        reply.put("Error", "InvalidService");
                    }
                    break;
                }
                case "StopSession":
                    session = null;
                    break;
                default:
                    reply.put("Error", "InvalidRequest");
                    break;
            }
            writePlist(out, reply);
            if (tlsRecord != null) {
                SSLSocket tls = startTls(socket, tlsRecord);
                in = new DataInputStream(new BufferedInputStream(tls.getInputStream()));
                out = tls.getOutputStream();
                tlsRecord = null;
            }
        }
    }

    /** The session's TLS, the iPhone's side: its certificate from the record, the host's asked for. */
    private SSLSocket startTls(Socket socket, NSDictionary record) throws IOException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate device = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(((NSData) record.get("DeviceCertificate")).bytes()));
            byte[] host = factory.generateCertificate(
                    new ByteArrayInputStream(((NSData) record.get("HostCertificate")).bytes())).getEncoded();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("device", keyPair.getPrivate(), new char[0], new Certificate[] {device});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, new char[0]);
            X509TrustManager hostOnly = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain.length == 0 || !Arrays.equals(chain[0].getEncoded(), host)) {
                        throw new CertificateException("not the paired host");
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("the iPhone is the server");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), new TrustManager[] {hostOnly}, null);
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(
                    socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            tls.setUseClientMode(false);
            tls.setNeedClientAuth(true);
            tls.startHandshake();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized boolean takePendingTrust() {
        if (pendingTrustTries > 0) {
            pendingTrustTries--;
            return true;
        }
        return false;
    }

    private boolean isPaired(NSObject hostId) {
        return hostId != null && pairedHosts.contains(hostId.toString());
    }

    private NSDictionary deviceValues() {
        NSDictionary values = new NSDictionary();
        values.put("UniqueDeviceID", udid);
        values.put("ProductVersion", productVersion);
        values.put("DeviceName", deviceName);
        values.put("ProductType", productType);
        values.put("DevicePublicKey", new NSData(devicePublicKeyPem().getBytes(StandardCharsets.US_ASCII)));
        return values;
    }

    /** The device's public key as the iPhone gives it: PEM of the PKCS#1 RSAPublicKey. */
    public String devicePublicKeyPem() {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        try {
            byte[] der = new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent())
                    .getEncoded();
            return "-----BEGIN RSA PUBLIC KEY-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                    + "\n-----END RSA PUBLIC KEY-----\n";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pair record's DeviceCertificate certifies this iPhone's own public key. */
    private boolean carriesDeviceKey(NSDictionary record) {
        NSObject certificate = record.get("DeviceCertificate");
        if (certificate == null) {
            return false;
        }
        byte[] pem = certificate instanceof NSData ? ((NSData) certificate).bytes()
                : certificate.toString().getBytes(StandardCharsets.US_ASCII);
        try {
            PublicKey key = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem)).getPublicKey();
            RSAPublicKey own = (RSAPublicKey) keyPair.getPublic();
            return key instanceof RSAPublicKey
                    && ((RSAPublicKey) key).getModulus().equals(own.getModulus())
                    && ((RSAPublicKey) key).getPublicExponent().equals(own.getPublicExponent());
        } catch (Exception e) {
            return false;
        }
    }

    // --- installation_proxy ---

    private void serveInstallationProxy(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            NSDictionary request = (NSDictionary) readPlist(in);
            if (request == null) {
                return;
            }
            // Browse is the only command answered; Lookup, Install, Uninstall and the rest get
            // UnknownCommand here. Browse also ignores any ClientOptions the host sends and
            // returns every app, marked as a User app, in one batch.
            if (!"Browse".equals(String.valueOf(request.get("Command")))) {
                NSDictionary error = new NSDictionary();
                error.put("Error", "UnknownCommand");
                writePlist(out, error);
                continue;
            }
            List<NSObject> list = new ArrayList<>();
            synchronized (apps) {
                for (Map.Entry<String, String> app : apps.entrySet()) {
                    NSDictionary item = new NSDictionary();
                    item.put("CFBundleIdentifier", app.getKey());
                    item.put("CFBundleDisplayName", app.getValue());
                    item.put("ApplicationType", "User");
                    list.add(item);
                }
            }
            if (!list.isEmpty()) {
                NSDictionary browsing = new NSDictionary();
                browsing.put("Status", "BrowsingApplications");
                browsing.put("CurrentList", new NSArray(list.toArray(new NSObject[0])));
                browsing.put("CurrentIndex", 0);
                browsing.put("CurrentAmount", list.size());
                browsing.put("Total", list.size());
                writePlist(out, browsing);
            }
            NSDictionary complete = new NSDictionary();
            complete.put("Status", "Complete");
            writePlist(out, complete);
        }
    }

    // --- mobilebackup2 (DeviceLink) ---

    private void serveBackup(DataInputStream in, OutputStream out) throws IOException {
        writePlist(out, dl("DLMessageVersionExchange", 300, 0));
        NSObject versions = readPlist(in);
        if (!(versions instanceof NSArray) || !versions.toXMLPropertyList().contains("DLVersionsOk")) {
            return;
        }
        writePlist(out, dl("DLMessageDeviceReady"));
        while (true) {
            NSObject message = readPlist(in);
            if (message == null) {
                return;
            }
            NSObject[] items = ((NSArray) message).getArray();
            String type = items[0].toString();
            if ("DLMessageDisconnect".equals(type)) {
                return;
            }
            if (!"DLMessageProcessMessage".equals(type)) {
                continue; // e.g. a status response nobody waits for
            }
            NSDictionary process = (NSDictionary) items[1];
            NSDictionary reply = new NSDictionary();
            switch (String.valueOf(process.get("MessageName"))) {
                // Protocol 2.1 is always answered without looking at the host's
                // SupportedProtocolVersions, from which a real iPhone picks the version.
                case "Hello":
                    reply.put("ErrorCode", 0);
                    reply.put("ProtocolVersion", "2.1");
                    reply.put("MessageName", "Response");
                    break;
                // Here ChangePassword can only clear the password. A NewPassword in the message is
                // ignored, so unlike a real iPhone this stub never turns backup encryption on and
                // never sets a different password.
                case "ChangePassword": {
                    String password = backupPassword;
                    NSObject old = process.get("OldPassword");
                    if (password == null || (old != null && password.equals(old.toString()))) {
                        backupPassword = null; // no new password: encryption is off
                        reply.put("ErrorCode", 0);
                    } else {
                        reply.put("ErrorCode", 207);
                        reply.put("ErrorDescription", "Wrong password");
                    }
                    reply.put("MessageName", "Response");
                    break;
                }
                case "Backup":
                    if (deviceLocked) {
                        reply.put("ErrorCode", 208);
                        reply.put("ErrorDescription", "Device locked");
                        break;
                    }
                    sendBackup(in, out);
                    continue;
                default:
                    reply.put("ErrorCode", 1);
                    reply.put("ErrorDescription", "Unknown message");
                    break;
            }
            writePlist(out, dl("DLMessageProcessMessage", reply));
        }
    }

    /** The Backup script, in the order BackUpManager reads and acknowledges it. */
    private void sendBackup(DataInputStream in, OutputStream out) throws IOException {
        // The host's Status.plist: its name, its data, then the host's status response (the host
        // leaves out the success code and the closing 0 a real host sends; both are taken).
        writePlist(out, dl("DLMessageDownloadFiles", new NSArray(new NSString(udid + "/Status.plist")),
                new NSDictionary(), 0.0));
        readDownloadedFiles(in);

        IPhoneBackup backup = new IPhoneBackup(this);
        // Free space, then one message the host acknowledges without reading it; both go at once.
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        writePlist(both, dl("DLMessageGetFreeDiskSpace"));
        writePlist(both, dl("DLContentsOfDirectory", udid));
        out.write(both.toByteArray());
        out.flush();
        readPlist(in); // free space
        readPlist(in); // acknowledgement

        long total = Math.max(1, backup.totalBytes());
        long sent = 0;
        for (Map.Entry<String, List<IPhoneBackup.Item>> folder : backup.hashed.entrySet()) {
            writePlist(out, dl("DLMessageCreateDirectory", folder.getKey(), new NSDictionary(),
                    percent(sent, total)));
            readPlist(in);
            writePlist(out, dl("DLMessageUploadFiles", new NSDictionary(), percent(sent, total)));
            sent += upload(out, folder.getValue());
            readPlist(in);
        }
        writePlist(out, dl("DLMessageUploadFiles", new NSDictionary(), percent(sent, total)));
        upload(out, backup.manifests);
        readPlist(in);
        // Nothing of an earlier backup to remove; the host answers with its status all the same.
        writePlist(out, dl("DLMessageRemoveItems", new NSArray(), new NSDictionary(), 100.0));
        readPlist(in);
        // Everything is in place under <UDID>/, so nothing to move; the host does not answer this.
        writePlist(out, dl("DLMessageMoveItems", new NSDictionary(), new NSDictionary(), 100.0));
    }

    private static double percent(long sent, long total) {
        return 100.0 * sent / total;
    }

    /** The DeviceLink file stream: per file its folder, its path, data blocks and success; then 0. */
    private long upload(OutputStream socketOut, List<IPhoneBackup.Item> items) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socketOut, BLOCK_BYTES + 5));
        long bytes = 0;
        byte[] block = new byte[BLOCK_BYTES];
        for (IPhoneBackup.Item item : items) {
            prefixed(out, udid);
            prefixed(out, item.path);
            try (InputStream data = item.file != null ? new FileInputStream(item.file)
                    : new ByteArrayInputStream(item.bytes)) {
                int n;
                while ((n = data.read(block)) > 0) {
                    out.writeInt(n + 1);
                    out.writeByte(CODE_FILE_DATA);
                    out.write(block, 0, n);
                    bytes += n;
                }
            }
            out.writeInt(1);
            out.writeByte(CODE_SUCCESS);
        }
        out.writeInt(0);
        out.flush();
        return bytes;
    }

    private static void prefixed(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** Files the host sends for DLMessageDownloadFiles, up to and with its status response. */
    private static NSObject readDownloadedFiles(DataInputStream in) throws IOException {
        while (true) {
            int length = in.readInt();
            if (length == 0) {
                return readPlist(in);
            }
            byte[] item = new byte[length];
            in.readFully(item);
            if (isPlist(item)) {
                return parse(item);
            }
            // otherwise a file name, a data block (0x0C), the success code (0x00) or an error (0x0B)
            if (item[0] == CODE_ERROR) {
                return readPlist(in);
            }
        }
    }

    private static boolean isPlist(byte[] bytes) {
        String start = new String(bytes, 0, Math.min(bytes.length, 6), StandardCharsets.US_ASCII);
        return start.startsWith("bplist") || start.startsWith("<?xml") || start.startsWith("<plist");
    }

    private static NSArray dl(Object... items) {
        NSObject[] objects = new NSObject[items.length];
        for (int i = 0; i < items.length; i++) {
            objects[i] = NSObject.fromJavaObject(items[i]);
        }
        return new NSArray(objects);
    }

    // --- framing: 4-byte big-endian length, then a plist ---

    /** The next message, or null when the host hung up. */
    private static NSObject readPlist(DataInputStream in) throws IOException {
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return parse(body);
    }

    private static void writePlist(OutputStream out, NSObject message) throws IOException {
        byte[] body = message.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
        out.flush();
    }

    private static NSObject parse(byte[] bytes) throws IOException {
        try {
            return PropertyListParser.parse(bytes);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Not a property list", e);
        }
    }
}
