/*
 * Holds the account name, the group constants and the per-exchange state shared with subclasses.
 * It also supplies the padding and the unsigned byte conversion used whenever big integers are
 * hashed. The constructor takes the modulus and generator from SafePrime, works out the modulus
 * length in bytes and hashes both values into encodedSafePrime.
 */
package com.motorola.cn.migrate.newdevice.icloud.encyrption;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class UserAccountEncryption {
    public final String userAccount;
    public final BigInteger safeKey;
    public final int safeKeyLength;
    public final BigInteger safeValue;
    public final BigInteger encodedSafePrime;
    public BigInteger secureRandomInteger;
    public BigInteger m2;
    public MessageDigest messageDigest;
    public BigInteger m1;
    public BigInteger scrambler;
    public BigInteger sharedSecret;
    public BigInteger safePrime;

    public UserAccountEncryption(String userAccount) {
        SafePrime prime = SafePrime.SAFE_PRIME;
        try {
            // If SHA-256 is unavailable, the digest is left null.
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            messageDigest = null;
        }
        this.userAccount = userAccount;
        this.safeKey = prime.safeKey;
        // Rounds bits up to whole bytes: (2048 + 7) / 8 = 256.
        this.safeKeyLength = (this.safeKey.bitLength() + 7) / 8;
        this.safeValue = prime.safeValue;
        // Hashes the padded modulus and then the padded generator, so the generator 2 is hashed as
        // 255 zero bytes followed by 0x02.
        this.encodedSafePrime = encodeBigInteger(this.messageDigest, this.safeKeyLength, this.safeKey, this.safeValue);
    }

    // Hashes the values in order, left-padding each with zeros to offsetCount bytes when offsetCount is positive
    public static BigInteger encodeBigInteger(MessageDigest messageDigest, int offsetCount, BigInteger... bigIntegerArray) {
        for (BigInteger bigInteger : bigIntegerArray) {
            byte[] byteArray = bigIntegerToByteArray(bigInteger);
            int padLength = offsetCount;

            // Values already at padLength bytes or longer are hashed unchanged, and an offsetCount
            // of zero or less pads nothing.
            if (padLength > 0 && byteArray.length < padLength) {
                byte[] destination = new byte[padLength];
                for (int i = 0; i < padLength - byteArray.length; ++i) {
                    destination[i] = 0;
                }
                System.arraycopy(byteArray, 0, destination, padLength - byteArray.length, byteArray.length);
                byteArray = destination;
            }
            messageDigest.update(byteArray);
        }
        // digest() also resets messageDigest, so the next hash starts empty.
        return new BigInteger(1, messageDigest.digest());
    }

    public static byte[] bigIntegerToByteArray(BigInteger bigInteger) {
        // A null value adds no bytes to a hash.
        if (bigInteger == null) {
            return new byte[0];
        }
        byte[] byteArray = bigInteger.toByteArray();
        // toByteArray adds a leading zero sign byte when the top bit is set; dropping it gives the
        // unsigned magnitude, so 255 goes from {0x00, 0xFF} to {0xFF}, and zero becomes an empty
        // array.
        if (byteArray[0] == 0) {
            byte[] tempArray = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, tempArray, 0, tempArray.length);
            return tempArray;
        }
        return byteArray;
    }
}
