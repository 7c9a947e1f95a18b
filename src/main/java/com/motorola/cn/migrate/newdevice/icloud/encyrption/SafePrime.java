/*
 * Holds one enum constant that fixes the group for the key exchange: a 2048-bit modulus parsed
 * from a hexadecimal literal and a generator of 2. The constructor sets both values once, when the
 * enum is initialised, and each UserAccountEncryption copies them.
 */
package com.motorola.cn.migrate.newdevice.icloud.encyrption;

import java.math.BigInteger;

public enum SafePrime {
	SAFE_PRIME(2048);

	public final int safePrimeBitSize;
	public BigInteger safeKey;
	public BigInteger safeValue;

	SafePrime(int safePrimeBitSize) {
		this.safePrimeBitSize = safePrimeBitSize;
		setSafePrime();
	}

	private void setSafePrime() {
		// Radix 16 parses the literal as hexadecimal.
		safeKey = new BigInteger(
				"AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13DD52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA7111F9E4AFF73",
				16);
		safeValue = new BigInteger("2");
	}
}
