/*
 * Computes the client side of a password-based key exchange over the group fixed in SafePrime.
 * generateClientKeys picks a random secret and its public value. encodePassword then takes the
 * server's salt, iteration count and public value, derives a private hash from the password, and
 * computes the shared secret and the two proof hashes m1 and m2. All of these values live in
 * public fields shared with UserAccountEncryption. One messageDigest is reused for every hash, so
 * each digest() call finishes one hash and resets the digest for the next.
 */
package com.motorola.cn.migrate.newdevice.icloud.encyrption;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class ICloudEncryption extends UserAccountEncryption {
	public String password;
	public byte[] saltByteArray;
	public int iteration;
	public BigInteger bigIntegerB;
	public BigInteger privateHash;

	public ICloudEncryption(String userAccount) {
		super(userAccount);
	}

	/**
	 * Call this before encodePassword, which reads safePrime and secureRandomInteger; calling it
	 * again starts a new exchange and clears both proofs.
	 */
	public final void generateClientKeys() {
		byte[] bytes = new byte[256];
		SecureRandom random = new SecureRandom();
		random.nextBytes(bytes);
		// Signum 1 reads the 256 random bytes as a non-negative value of up to 2048 bits.
		this.secureRandomInteger = new BigInteger(1, bytes);
		this.safePrime = this.safeValue.modPow(this.secureRandomInteger, this.safeKey);
		this.m1 = null;
		this.m2 = null;
	}

	public final void encodePassword(String password, byte[] saltByteArray, int iteration, BigInteger bigIntegerB) {
		this.password = password;
		this.saltByteArray = saltByteArray;
		this.iteration = iteration;
		this.bigIntegerB = bigIntegerB;
		// Passing -1 skips padding, so the modulus is hashed at its natural length while the
		// generator is padded to the modulus length; the two hashes are XORed for m1.
		BigInteger bigIntegerN = encodeBigInteger(this.messageDigest, -1, this.safeKey);
		BigInteger bigIntegerG = encodeBigInteger(this.messageDigest, this.safeKeyLength, this.safeValue);
		BigInteger bigIntegerXor = bigIntegerN.xor(bigIntegerG);
		// The account is lowercased before hashing, so m1 does not depend on the account's case.
		byte[] stringBytes = getStringBytes(this.userAccount.toLowerCase(), StandardCharsets.UTF_8);
		this.messageDigest.update(stringBytes);
		byte[] digest = this.messageDigest.digest();
		// The scrambler is the hash of the client and server public values, each padded to the
		// modulus length.
		if ((this.safePrime != null) && (bigIntegerB != null)) {
			this.scrambler = encodeBigInteger(this.messageDigest, this.safeKeyLength, this.safePrime, bigIntegerB);
		} else {
			this.scrambler = null;
		}
		this.messageDigest.update(getStringBytes(password, StandardCharsets.UTF_8));
		byte[] digest1 = messageDigest.digest();
		// The password's SHA-256 hash is stretched with PBKDF2 using HMAC-SHA256, the server salt
		// and the iteration count, and gives a 256-bit (32-byte) key.
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
		generator.init(digest1, saltByteArray, iteration);
		byte[] key = ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
		// The key is hashed after one fixed prefix byte, and that hash is hashed again after the
		// salt to give privateHash.
		this.messageDigest.update((byte) 58);
		this.messageDigest.update(key);
		digest1 = messageDigest.digest();
		this.messageDigest.update(saltByteArray);
		this.messageDigest.update(digest1);
		this.privateHash = new BigInteger(1, this.messageDigest.digest());
		BigInteger pow = this.safeValue.modPow(this.privateHash, this.safeKey);
		// Subtracts encodedSafePrime times safeValue^privateHash from the server value; the outer
		// mod brings a negative difference back into the range 0 to safeKey.
		BigInteger mod = bigIntegerB.subtract(pow.multiply(this.encodedSafePrime).mod(this.safeKey)).mod(this.safeKey);
		BigInteger exponent = this.scrambler.multiply(this.privateHash).add(this.secureRandomInteger);
		// Raises that base to scrambler*privateHash + secret, then hashes the padded result into
		// sharedSecret.
		this.sharedSecret = encodeBigInteger(this.messageDigest, this.safeKeyLength, mod.modPow(exponent, this.safeKey));
		// m1 hashes, in order, the XOR value, the account hash, the salt, both public values and
		// the shared secret; any change in order changes the proof.
		this.messageDigest.update(bigIntegerToByteArray(bigIntegerXor));
		this.messageDigest.update(digest);
		this.messageDigest.update(this.saltByteArray);
		this.messageDigest.update(bigIntegerToByteArray(this.safePrime));
		this.messageDigest.update(bigIntegerToByteArray(this.bigIntegerB));
		this.messageDigest.update(bigIntegerToByteArray(this.sharedSecret));
		this.m1 = new BigInteger(1, this.messageDigest.digest());
		// m2 hashes the client public value, m1 and the shared secret.
		this.messageDigest.update(bigIntegerToByteArray(this.safePrime));
		this.messageDigest.update(bigIntegerToByteArray(this.m1));
		this.messageDigest.update(bigIntegerToByteArray(this.sharedSecret));
		this.m2 = new BigInteger(1, this.messageDigest.digest());
	}

	/**
	 * Null stays null and an empty string gives an empty array.
	 */
	public static byte[] getStringBytes(String string, Charset charset) {
		if (string == null)
			return null;
		if (string.isEmpty()) {
			return new byte[0];
		}
		return string.getBytes(charset);
	}
}
