package com.motorola.cn.appcable.util.pblist.exception;

/**
 * CircularReferenceException is encountered when object graph specifies a
 * circular reference between two objects, and the encoder do not support loops.
 */

public class CircularReferenceException extends NSArchiverException {
    /**
     * Only a message is carried; there is no cause, so callers wrap nothing and rely on the text
     * alone.
     */
    public CircularReferenceException(String errorMessage) {
        super(errorMessage);
    }
}
