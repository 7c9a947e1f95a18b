/*
 * Callbacks BackUpManager fires at each backup stage, plus password prompts and data errors.
 */
package com.motorola.cn.appcable.backup;

public interface OnBackUpResultListener {

    void onStartBackup();

    void onBackupEncryption(EncryptionPasswordCallback callback);

    void onPasswordInvalid(EncryptionPasswordCallback callback);

    void onStartExtract();

    void onExtractFinished();

    void onBackupDataError();

}
