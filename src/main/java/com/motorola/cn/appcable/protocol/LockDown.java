package com.motorola.cn.appcable.protocol;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.motorola.cn.appcable.CableConstant;
import com.motorola.cn.appcable.ErrorObserverManager;
import com.motorola.cn.appcable.exception.MuxError;
import com.motorola.cn.appcable.protocol.model.Device;
import com.motorola.cn.migrate.universal.DMLog;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Client of lockdownd, the iPhone's service broker (port 62078): pairs with the phone (the user
 * has to tap "Trust"), opens a session and starts services, and then speaks the DeviceLink
 * protocol of the mobilebackup2 service on {@link #svc}.
 */
public class LockDown {
    private static final String TAG = "LockDown";
    private static final String LABEL = "DeviceMigration";
    private static final String LOCKDOWN_TYPE = "com.apple.mobile.lockdown";
    private static final String DL_PROCESS_MESSAGE = "DLMessageProcessMessage";
    private static final String PASSWORD_PROTECTED = "PasswordProtected";
    private static final String EMPTY_PARAMETER = "___EmptyParameterString___";
    private static final String ROOT_NAME = "Root";
    private static final long PAIRING_RETRY_MS = 1000;
    private static final long CERT_VALIDITY_MS = 10L * 365 * 24 * 60 * 60 * 1000;

    public Device device;
    public String uniqueDeviceID;
    public boolean isEncrypted;
    /** The socket of the last started service. */
    public PlistSocket svc;

    private final UsbMux usbMux;
    private final PlistSocket lockdownSock;
    private NSDictionary pairRecord;
    private String sessionId;
    private String productVersion;
    private volatile boolean isWaitingIos = true;

    public LockDown(Context context) throws Exception {
        usbMux = new UsbMux(context);
        List<Device> devices = usbMux.listDevices();
        if (devices.isEmpty()) {
            throw new MuxError("No iOS device attached");
        }
        device = devices.get(0);
        lockdownSock = device.connect();
        NSDictionary type = request(newRequest("QueryType"));
        if (!LOCKDOWN_TYPE.equals(string(type.get("Type")))) {
            lockdownSock.close();
            throw new IOException("Not lockdownd: " + type.get("Type"));
        }
        uniqueDeviceID = string(getValue(null, "UniqueDeviceID"));
        productVersion = string(getValue(null, "ProductVersion"));
        DMLog.INSTANCE.d(TAG, "Device " + uniqueDeviceID + " iOS " + productVersion);
    }

    /**
     * Starts a service on the device and connects {@link #svc} to it. Pairs and opens the session
     * first when needed. Returns false when the user denied pairing, the phone is locked, or the
     * wait for "Trust" was stopped (the device's error reply went to {@link ErrorObserverManager});
     * other refusals and lost connections throw (connection errors are reported as well).
     */
    public boolean startService(String service) throws Exception {
        try {
            if (sessionId == null && !startSession()) {
                return false;
            }
            NSDictionary request = newRequest("StartService");
            request.put("Service", service);
            NSDictionary response = request(request);
            if (response.containsKey("Error")) {
                DMLog.INSTANCE.e(TAG, "StartService " + service + ": " + response.get("Error"));
                ErrorObserverManager.getInstance().notifyError(response);
                if (PASSWORD_PROTECTED.equals(string(response.get("Error")))) {
                    return false;
                }
                throw new IOException("StartService " + service + " failed: " + response.get("Error"));
            }
            int port = ((NSNumber) response.get("Port")).intValue();
            if (svc != null) {
                svc.close();
            }
            svc = usbMux.deviceConnect(device.deviceId, port);
            if (isTrue(response.get("EnableServiceSSL"))) {
                svc.startTls(pairRecord);
            }
            DMLog.INSTANCE.d(TAG, "Service started: " + service + " on port " + port);
            return true;
        } catch (MuxError | IOException e) {
            DMLog.INSTANCE.e(TAG, "startService " + service + ": " + e.getMessage());
            ErrorObserverManager.getInstance().notifyConnErr(e);
            throw e;
        }
    }

    /** Stops waiting for the user to trust this phone. */
    public void setIsWaitingIos(boolean isWaitingIos) {
        this.isWaitingIos = isWaitingIos;
    }

    public String getProductVersion() {
        return productVersion;
    }

    // ---- mobilebackup2 (DeviceLink) ----

    /** Version exchange; returns DLMessageDeviceReady, or null when the device answers otherwise. */
    public NSObject backUp() throws IOException {
        NSObject exchange = svc.recvArrayPacket();
        if (!isDlMessage(exchange, "DLMessageVersionExchange")) {
            DMLog.INSTANCE.e(TAG, "No version exchange: " + describe(exchange));
            return null;
        }
        svc.sendData(new NSArray(new NSString("DLMessageVersionExchange"),
                new NSString("DLVersionsOk"), new NSNumber(300)));
        NSObject ready = svc.recvArrayPacket();
        if (!isDlMessage(ready, "DLMessageDeviceReady")) {
            DMLog.INSTANCE.e(TAG, "Device not ready: " + describe(ready));
            return null;
        }
        return ready;
    }

    public void sayHello() throws IOException {
        NSDictionary hello = new NSDictionary();
        hello.put("MessageName", "Hello");
        hello.put("SupportedProtocolVersions", new NSArray(new NSNumber(2.0), new NSNumber(2.1)));
        sendProcessMessage(hello);
        NSObject reply = svc.recvArrayPacket();
        DMLog.INSTANCE.d(TAG, "Hello reply: " + describe(reply));
    }

    /**
     * Switches backup encryption off with the backup password. Returns the device's reply
     * ({@code [DLMessageProcessMessage, {ErrorCode}]}, 207 = wrong password), or null on failure.
     */
    public NSObject encryptionOff(String pwd) {
        try {
            NSDictionary message = new NSDictionary();
            message.put("MessageName", "ChangePassword");
            message.put("OldPassword", pwd);
            message.put("TargetIdentifier", uniqueDeviceID);
            sendProcessMessage(message);
            NSObject reply = svc.recvArrayPacket();
            // Requests the device makes on the way are answered until its result arrives
            while (reply instanceof NSArray && !isDlMessage(reply, DL_PROCESS_MESSAGE)) {
                if (isDlMessage(reply, "DLMessageGetFreeDiskSpace")) {
                    get_free_disk_space(new File(CableConstant.getFilePath()).getFreeSpace());
                } else {
                    statusResponse();
                }
                reply = svc.recvArrayPacket();
            }
            if (reply != null && !PlistSocket.isDlError(reply)) {
                isEncrypted = false;
            }
            return reply;
        } catch (IOException e) {
            DMLog.INSTANCE.e(TAG, "encryptionOff: " + e.getMessage());
            return null;
        }
    }

    /** Asks for a backup; returns the device's first DeviceLink message, null on an error reply. */
    public NSObject starBackUp() throws IOException {
        NSDictionary message = new NSDictionary();
        message.put("MessageName", "Backup");
        message.put("TargetIdentifier", uniqueDeviceID);
        sendProcessMessage(message);
        NSObject reply = svc.recvArrayPacket();
        if (!(reply instanceof NSArray) || PlistSocket.isDlError(reply)) {
            DMLog.INSTANCE.e(TAG, "Backup refused: " + describe(reply));
            return null;
        }
        return reply;
    }

    /** Acknowledges the last DeviceLink request. */
    public void statusResponse() {
        try {
            sendStatus(new NSDictionary());
        } catch (IOException e) {
            DMLog.INSTANCE.e(TAG, "statusResponse: " + e.getMessage());
        }
    }

    public void get_free_disk_space(long freeSpace) throws IOException {
        sendStatus(new NSNumber(freeSpace));
    }

    /** Writes bytes to the service as they are, without a length prefix. */
    public void sendData(byte[] data) throws IOException {
        OutputStream out = svc.usbMuxSock.outputStream;
        out.write(data);
        out.flush();
    }

    private void sendStatus(NSObject parameter) throws IOException {
        svc.sendData(new NSArray(new NSString("DLMessageStatusResponse"), new NSNumber(0),
                new NSString(EMPTY_PARAMETER), parameter));
    }

    private void sendProcessMessage(NSDictionary message) throws IOException {
        svc.sendData(new NSArray(new NSString(DL_PROCESS_MESSAGE), message));
    }

    // ---- lockdown ----

    /** Pairs (or checks the saved pairing), opens the session and reads the backup settings. */
    private boolean startSession() throws Exception {
        pairRecord = usbMux.readPairRecord(uniqueDeviceID);
        if (pairRecord != null && !validatePair()) {
            pairRecord = null;
        }
        if (pairRecord == null && !pair()) {
            return false;
        }
        NSDictionary request = newRequest("StartSession");
        request.put("HostID", pairRecord.get("HostID"));
        request.put("SystemBUID", pairRecord.get("SystemBUID"));
        NSDictionary response = request(request);
        if (response.containsKey("Error")) {
            ErrorObserverManager.getInstance().notifyError(response);
            throw new IOException("StartSession failed: " + response.get("Error"));
        }
        sessionId = string(response.get("SessionID"));
        if (isTrue(response.get("EnableSessionSSL"))) {
            lockdownSock.startTls(pairRecord);
        }
        isEncrypted = isTrue(getValue("com.apple.mobile.backup", "WillEncrypt"));
        DMLog.INSTANCE.d(TAG, "Session " + sessionId + ", encrypted backup: " + isEncrypted);
        return true;
    }

    private boolean validatePair() throws IOException {
        NSDictionary request = newRequest("ValidatePair");
        request.put("PairRecord", publicPairRecord(pairRecord));
        request.put("ProtocolVersion", "2");
        NSDictionary response = request(request);
        if (response.containsKey("Error")) {
            DMLog.INSTANCE.w(TAG, "Saved pairing not valid: " + response.get("Error"));
            return false;
        }
        return true;
    }

    /**
     * Pairs with the device. While the user has not answered the "Trust" dialog, or the screen is
     * locked, the request is repeated every second until it succeeds or the wait is stopped; each
     * error reply goes to {@link ErrorObserverManager}.
     */
    private boolean pair() throws Exception {
        NSObject publicKey = getValue(null, "DevicePublicKey");
        if (!(publicKey instanceof NSData)) {
            throw new IOException("No DevicePublicKey");
        }
        NSDictionary record = createPairRecord(((NSData) publicKey).bytes(), usbMux.readBUID());
        NSDictionary options = new NSDictionary();
        options.put("ExtendedPairingErrors", true);
        NSDictionary request = newRequest("Pair");
        request.put("PairRecord", publicPairRecord(record));
        request.put("PairingOptions", options);
        request.put("ProtocolVersion", "2");
        while (true) {
            NSDictionary response = request(request);
            String error = string(response.get("Error"));
            if (error == null) {
                if (response.containsKey("EscrowBag")) {
                    record.put("EscrowBag", response.get("EscrowBag"));
                }
                usbMux.savePairRecord(uniqueDeviceID, device.deviceId, record);
                pairRecord = record;
                DMLog.INSTANCE.d(TAG, "Paired");
                return true;
            }
            DMLog.INSTANCE.w(TAG, "Pair: " + error);
            ErrorObserverManager.getInstance().notifyError(response);
            if ("UserDeniedPairing".equals(error)) {
                return false;
            }
            if (!"PairingDialogResponsePending".equals(error) && !PASSWORD_PROTECTED.equals(error)) {
                throw new IOException("Pair failed: " + error);
            }
            if (!isWaitingIos) {
                return false;
            }
            Thread.sleep(PAIRING_RETRY_MS);
            if (!isWaitingIos) {
                return false;
            }
        }
    }

    private NSObject getValue(String domain, String key) throws IOException {
        NSDictionary request = newRequest("GetValue");
        if (domain != null) {
            request.put("Domain", domain);
        }
        if (key != null) {
            request.put("Key", key);
        }
        NSDictionary response = request(request);
        if (response.containsKey("Error")) {
            DMLog.INSTANCE.w(TAG, "GetValue " + key + ": " + response.get("Error"));
            return null;
        }
        return response.get("Value");
    }

    private NSDictionary newRequest(String name) {
        NSDictionary request = new NSDictionary();
        request.put("Label", LABEL);
        request.put("Request", name);
        return request;
    }

    private NSDictionary request(NSDictionary request) throws IOException {
        lockdownSock.sendData(request);
        NSObject response = lockdownSock.recvPlist();
        if (!(response instanceof NSDictionary)) {
            throw new IOException("Unexpected lockdown reply to " + request.get("Request"));
        }
        return (NSDictionary) response;
    }

    /** What the device gets of the pair record: no private keys. */
    private static NSDictionary publicPairRecord(NSDictionary record) {
        NSDictionary shared = new NSDictionary();
        for (String key : new String[]{"DeviceCertificate", "HostCertificate", "RootCertificate",
                "HostID", "SystemBUID"}) {
            shared.put(key, record.get(key));
        }
        return shared;
    }

    /**
     * A new pair record: a root CA, a host certificate and a certificate for the device's public
     * key, both signed by the root; certificates and keys are PEM.
     */
    private static NSDictionary createPairRecord(byte[] devicePublicKeyPem, String systemBuid)
            throws Exception {
        SubjectPublicKeyInfo deviceKey;
        try (PEMParser parser = new PEMParser(new InputStreamReader(
                new ByteArrayInputStream(devicePublicKeyPem), StandardCharsets.US_ASCII))) {
            deviceKey = (SubjectPublicKeyInfo) parser.readObject();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair rootKeys = generator.generateKeyPair();
        KeyPair hostKeys = generator.generateKeyPair();
        PrivateKey signer = rootKeys.getPrivate();

        NSDictionary record = new NSDictionary();
        record.put("DeviceCertificate", pem(certificate(signer, "Device", deviceKey, false)));
        record.put("HostCertificate", pem(certificate(signer, "Host",
                SubjectPublicKeyInfo.getInstance(hostKeys.getPublic().getEncoded()), false)));
        record.put("HostPrivateKey", pem(hostKeys.getPrivate()));
        record.put("RootCertificate", pem(certificate(signer, ROOT_NAME,
                SubjectPublicKeyInfo.getInstance(rootKeys.getPublic().getEncoded()), true)));
        record.put("RootPrivateKey", pem(rootKeys.getPrivate()));
        record.put("HostID", UUID.randomUUID().toString().toUpperCase(Locale.ROOT));
        record.put("SystemBUID", systemBuid);
        return record;
    }

    private static Object certificate(PrivateKey signer, String subject,
            SubjectPublicKeyInfo subjectKey, boolean ca) throws Exception {
        Date notBefore = new Date();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                new X500Name("CN=" + ROOT_NAME), BigInteger.ZERO, notBefore,
                new Date(notBefore.getTime() + CERT_VALIDITY_MS), new X500Name("CN=" + subject), subjectKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca) {
            builder.addExtension(Extension.keyUsage, true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        }
        builder.addExtension(Extension.subjectKeyIdentifier, false,
                new JcaX509ExtensionUtils().createSubjectKeyIdentifier(subjectKey));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer));
    }

    private static NSData pem(Object object) throws IOException {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        }
        return new NSData(text.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean isDlMessage(NSObject message, String name) {
        return message instanceof NSArray && ((NSArray) message).count() > 0
                && name.equals(((NSArray) message).objectAtIndex(0).toString());
    }

    private static boolean isTrue(NSObject value) {
        return value instanceof NSNumber && ((NSNumber) value).boolValue();
    }

    private static String string(NSObject value) {
        return value == null ? null : value.toString();
    }

    private static String describe(NSObject message) {
        return message == null ? "null" : message.toXMLPropertyList();
    }
}
