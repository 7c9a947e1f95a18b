package com.motorola.cn.appcable.util.pblist.exception;

/**
 * MissingClassUIDException is encountered while decoding the archive
 * DecodedClass has no corresponding NSCoding class UID.
 */

public class MissingClassUIDException extends NSArchiverException {
    /**
     * Takes only a message and has no cause argument, matching the rest of this exception family.
     */
    public MissingClassUIDException(String errorMessage) {
        super(errorMessage);
    }
}
