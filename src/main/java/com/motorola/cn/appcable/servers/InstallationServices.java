/*
 * Lists the bundle identifiers of user-installed apps through the installation proxy service.
 * startService opens the service via LockDown and sends one Browse request. It then reads framed
 * replies straight from the service socket's input stream. Each reply is a 4-byte length from
 * getSize, followed by that many plist bytes from recvall. CFBundleIdentifier values from every
 * CurrentList batch are added to one list.
 */
package com.motorola.cn.appcable.servers;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.motorola.cn.appcable.protocol.LockDown;
import com.motorola.cn.migrate.universal.DMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class InstallationServices {

    LockDown lockDown;
    private final static String INSTALLATION_SERVICE_NAME = "com.apple.mobile.installation_proxy";
    private final String TAG = "InstallationServices";

    public InstallationServices(LockDown lockDown) {
        this.lockDown = lockDown;
    }

    public List<String> startService() throws Exception {
        lockDown.startService(INSTALLATION_SERVICE_NAME);
        NSDictionary request = new NSDictionary();
        NSDictionary clientOpts = new NSDictionary();
        request.put("ClientOptions", clientOpts);
        clientOpts.put("ApplicationType", new NSString("User"));
        clientOpts.put("ReturnAttributes", new NSArray(new NSString("CFBundleIdentifier"), new NSString("ApplicationSINF"), new NSString("iTunesMetadata")));
        request.put("Command", new NSString("Browse"));
        DMLog.INSTANCE.d(TAG, "Installation service-CMD: Browse");

        lockDown.svc.sendData(request);

        List<String> mApks = new ArrayList<>();

        // The loop ends only when a reply has no CurrentList. A stream that closes first makes
        // getSize throw, so no partial list is returned.
        while (true) {
            byte[] response_size = recvall(getSize());
            NSDictionary response = (NSDictionary) PropertyListParser.parse(response_size);
            NSArray list = (NSArray) response.get("CurrentList");

            if (list == null)
                break;

            NSDictionary item;
            for (int i = 0; i < list.count(); i++) {
                item = (NSDictionary) list.objectAtIndex(i);
                String apkName = item.get("CFBundleIdentifier").toString();
                mApks.add(apkName);
            }
        }
        return mApks;
    }

    /**
     * Reads up to size bytes in chunks of at most 8192. For example, size 20000 is read as 8192,
     * 8192 and 3616 bytes. If the stream ends early the shorter data is returned, and size 0
     * returns an empty array.
     */
    public byte[] recvall(int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid data size: " + size);
        }
        int len = 0;
        // Capping the buffer keeps large announced sizes from being allocated at once. The output
        // stream still grows to hold all the data.
        byte[] data = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream dataBack = new ByteArrayOutputStream(data.length);

        while (len < size) {
            int left = Math.min(size - len, data.length);
            // A read may return fewer bytes than requested, so len advances by the actual count.
            int dataLength = lockDown.svc.usbMuxSock.inputStream.read(data, 0, left);
            if (dataLength == -1) {
                DMLog.INSTANCE.d(TAG, "Data download finished!");
                break;
            }
            dataBack.write(data, 0, dataLength);
            len += dataLength;
        }
        return dataBack.toByteArray();
    }

    /**
     * Loops because a single read may deliver fewer than four bytes. A negative value is possible
     * and is rejected later by recvall.
     */
    private int getSize() throws IOException {
        byte[] size = new byte[4];
        int got = 0;
        while (got < size.length) {
            int n = lockDown.svc.usbMuxSock.inputStream.read(size, got, size.length - got);
            if (n == -1) {
                throw new IOException("Stream closed while reading size");
            }
            got += n;
        }
        // ByteBuffer defaults to big-endian, so the bytes 00 00 01 00 give 256.
        ByteBuffer buffer = ByteBuffer.wrap(size);
        return buffer.getInt();
    }

}
