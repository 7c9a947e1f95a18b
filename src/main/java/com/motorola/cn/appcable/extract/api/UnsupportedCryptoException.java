/*
 * Checked exception wrapping the cause when needed cryptography is unavailable.
 */
package com.motorola.cn.appcable.extract.api;

public class UnsupportedCryptoException extends Exception {
    public UnsupportedCryptoException(final Throwable e) {
        super("This system does not support necessary cryptography", e);
    }
}
