package com.motorola.cn.appcable;

import com.dd.plist.NSObject;

/**
 * Hands the cable errors on to whoever is listening (BackUpService sets both listeners):
 * lockdown error replies ({@code {Error: PasswordProtected | PairingDialogResponsePending |
 * UserDeniedPairing}}) and DeviceLink error replies ({@code [DLMessageProcessMessage,
 * {ErrorCode, ErrorDescription}]}) go to the error listener as the device sent them; a lost or
 * refused connection goes to the connection listener.
 */
public class ErrorObserverManager {

    public interface OnErrorListener {
        void onError(NSObject response);
    }

    public interface OnConnErrListener {
        void onConnErr(Exception exception);
    }

    private static final ErrorObserverManager INSTANCE = new ErrorObserverManager();

    private volatile OnErrorListener onErrorListener;
    private volatile OnConnErrListener onConnErrListener;

    public static ErrorObserverManager getInstance() {
        return INSTANCE;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnConnErrListener(OnConnErrListener listener) {
        onConnErrListener = listener;
    }

    public void notifyError(NSObject response) {
        OnErrorListener listener = onErrorListener;
        if (listener != null) {
            listener.onError(response);
        }
    }

    public void notifyConnErr(Exception exception) {
        OnConnErrListener listener = onConnErrListener;
        if (listener != null) {
            listener.onConnErr(exception);
        }
    }
}
