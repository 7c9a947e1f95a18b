/*
 * Callbacks from BackUpService: paired after the service starts, onError with a code and message.
 */
package com.motorola.cn.appcable.servers;

public interface OnBackUpListener {
    void paired();

    void onError(int code, String error);
}
