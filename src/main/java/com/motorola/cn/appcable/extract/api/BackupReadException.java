package com.motorola.cn.appcable.extract.api;

/**
 * The backup folder cannot be read: a missing or broken Manifest.plist, an encrypted backup, or
 * file metadata that cannot be decoded.
 */
public class BackupReadException extends Exception {
    public BackupReadException(String message) {
        super(message);
    }

    public BackupReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
