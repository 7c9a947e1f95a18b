package com.motorola.cn.appcable.util.pblist.exception;

/**
 * MissingTopObjectException is encountered while decoding the archive -
 * archive has no top object.
 */

public class MissingTopObjectException extends NSArchiverException {
    /**
     * The message is the sole detail passed up to callers, since no cause is kept.
     */
    public MissingTopObjectException(String errorMessage) {
        super(errorMessage);
    }
}
