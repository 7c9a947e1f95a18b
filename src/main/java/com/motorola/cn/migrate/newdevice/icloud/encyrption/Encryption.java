/*
 * Final subclass of ICloudEncryption that adds nothing beyond passing the account name up.
 */
package com.motorola.cn.migrate.newdevice.icloud.encyrption;

public final class Encryption extends ICloudEncryption {
	public Encryption(String userAccount) {
		super(userAccount);
	}
}
