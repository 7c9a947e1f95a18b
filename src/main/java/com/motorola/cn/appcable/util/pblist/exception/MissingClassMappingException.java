package com.motorola.cn.appcable.util.pblist.exception;

/**
 * MissingClassMappingException is encountered while encoding the object graph,
 * if a class is found that has no class mapping provided.
 */

public class MissingClassMappingException extends NSArchiverException {
    /**
     * The message alone reports the problem, so it should name the class that had no mapping.
     */
    public MissingClassMappingException(String errorMessage) {
        super(errorMessage);
    }
}
