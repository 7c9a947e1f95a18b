package com.motorola.cn.appcable.util.pblist.exception;

/**
 * MissingTopObjectUIDException is encountered while decoding the archive -
 * archive has no top object UID.
 */

public class MissingTopObjectUIDException extends NSArchiverException {
    /**
     * Takes only a message and no cause, consistent with the other archiver exceptions.
     */
    public MissingTopObjectUIDException(String errorMessage) {
        super(errorMessage);
    }
}
