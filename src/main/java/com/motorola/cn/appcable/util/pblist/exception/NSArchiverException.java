package com.motorola.cn.appcable.util.pblist.exception;

/**
 * This exception is the base class of NSArchiver exception family - exceptions
 * that occur when archiving or unarchiving objects using NSArchiver.
 */

public class NSArchiverException extends Exception {
    /**
     * Checked base type, so callers can catch every archiver failure with one clause.
     */
    public NSArchiverException(String errorMessage) {
        super(errorMessage);
    }
}
