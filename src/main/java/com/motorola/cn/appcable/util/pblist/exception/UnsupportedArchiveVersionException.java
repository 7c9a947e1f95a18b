package com.motorola.cn.appcable.util.pblist.exception;

/**
 * UnsupportedArchiveVersionException is encountered while decoding the archive
 * archive has un-supported version.
 */

public class UnsupportedArchiveVersionException extends NSArchiverException {
    /**
     * Carries only a message, so it should include the version that was rejected.
     */
    public UnsupportedArchiveVersionException(String errorMessage) {
        super(errorMessage);
    }
}
