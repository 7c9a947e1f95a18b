/*
 * Delivers a backup password supplied by the user back to BackUpManager.
 */
package com.motorola.cn.appcable.backup;

public interface EncryptionPasswordCallback {
    void onPwdGet(String pwd);
}
