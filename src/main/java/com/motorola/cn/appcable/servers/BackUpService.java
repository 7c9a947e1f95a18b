/*
 * Starts the device's backup service through LockDown and reports the outcome to an
 * OnBackUpListener. Before starting, it registers two callbacks on the shared
 * ErrorObserverManager: one turns plist error responses into numeric codes, and one turns
 * connection exceptions into codes. Success is reported through paired, and failures through
 * onError.
 */
package com.motorola.cn.appcable.servers;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.motorola.cn.appcable.ErrorObserverManager;
import com.motorola.cn.appcable.protocol.LockDown;
import com.motorola.cn.migrate.universal.DMLog;

public class BackUpService {

    private static final String SERVICE_NAME = "com.apple.mobilebackup2";
    private final String TAG = "BackUpService";

    public BackUpService(LockDown lockDown, OnBackUpListener listener) throws Exception {
        // Callbacks are registered before startService, so errors the manager reports while the
        // service starts still reach this listener.
        setErrorListener(listener);
        boolean success = lockDown.startService(SERVICE_NAME);
        // A false result produces no callback at all, neither paired nor onError.
        if (success)
            listener.paired();
    }

    private void setErrorListener(OnBackUpListener listener) {
        ErrorObserverManager.getInstance().setOnErrorListener((NSObject response) -> {
            DMLog.INSTANCE.w(TAG, "Error response entity: \n" + response.toXMLPropertyList() + "\n\n");
            // The value -1 means there is nothing to report; only the branches that assign another
            // code lead to onError.
            String errCode = String.valueOf(-1);
            String errMsg = "PasswordProtected";
            String[] errMsgArr = {"Dialog pending response", "PasswordProtected", "PairingDialogResponsePending", "Device locked"};

            // The substring checks run in order and the first match wins, so a response containing
            // both PasswordProtected and Device locked is reported as 100208.
            if (response.toXMLPropertyList().contains("PasswordProtected")) {
                errCode = String.valueOf(100208);
                errMsg = errMsgArr[1];
            } else if (response.toXMLPropertyList().contains("PairingDialogResponsePending")) {
                errCode = "0";
                errMsg = errMsgArr[2];
            } else if (response.toXMLPropertyList().contains("Device locked")) {
                errCode = String.valueOf(208);
                // This case expects an array whose second element is a dictionary holding
                // ErrorDescription; other shapes make the cast throw.
                NSArray entity = (NSArray) response;
                errMsg = String.valueOf(((NSDictionary) entity.objectAtIndex(1)).get("ErrorDescription"));
            } else if (response.toXMLPropertyList().contains("UserDeniedPairing")) {
                errCode = String.valueOf(100300);
                NSDictionary entity = (NSDictionary) response;
                errMsg = String.valueOf(entity.get("Error"));
            } else {
                errMsg = "null";
            }

            // PairingDialogResponsePending is still reported, with code 0. Unmatched responses
            // keep -1 and are only logged.
            if (!errCode.equals(String.valueOf(-1))) {
                DMLog.INSTANCE.e(TAG, "ErrCode: " + errCode + ", ErrMsg: " + errMsg);
                listener.onError(Integer.parseInt(errCode), errMsg);
            }


        });

        ErrorObserverManager.getInstance().setOnConnErrListener((onException) -> {
            String err = onException.getMessage();
            DMLog.INSTANCE.e(TAG, "On conn error: " + err);
            if (err == null) {
                return;
            }
            // Null messages and all other exception texts are ignored. Only refused or closed
            // connections produce code 10030.
            if (err.contains("ECONNREFUSED") || err.contains("connection closed")) {
                // The backup service could not be reached on the device
                listener.onError(10030, err);
            }
        });
    }

}
