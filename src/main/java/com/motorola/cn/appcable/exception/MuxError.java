package com.motorola.cn.appcable.exception;

/**
 * A usbmuxd request failed: the daemon could not be reached, answered with an error result, or
 * the device port refused the connection.
 */
public class MuxError extends Exception {
    public MuxError(String message) {
        super(message);
    }
}
