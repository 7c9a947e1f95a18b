package com.motorola.cn.appcable.extract.api;

/**
 * The backup's Manifest.db could not be opened or queried.
 */
public class DatabaseConnectionException extends Exception {
    public DatabaseConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
