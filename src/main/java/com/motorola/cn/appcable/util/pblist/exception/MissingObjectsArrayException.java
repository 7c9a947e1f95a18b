package com.motorola.cn.appcable.util.pblist.exception;

/**
 * MissingObjectsArrayException is encountered while decoding the archive -
 * archive has no objects array.
 */

public class MissingObjectsArrayException extends NSArchiverException {
    /**
     * Only a message is stored, with no cause, like its siblings in this family.
     */
    public MissingObjectsArrayException(String errorMessage) {
        super(errorMessage);
    }
}
