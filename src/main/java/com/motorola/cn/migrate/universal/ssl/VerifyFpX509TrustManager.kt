/*
 * Accepts a server certificate only when the SHA-256 fingerprint of the first chain entry equals
 * the expected fingerprint and the certificate's signature verifies under its own public key.
 * SslUtil builds it with the fingerprint from getCertInfo. A null fingerprint only logs a warning.
 * Client checks do nothing, and it advertises no accepted issuers.
 */
package com.motorola.cn.migrate.universal.ssl

import com.motorola.cn.migrate.universal.DMLog

import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

import org.bouncycastle.util.encoders.Base64

class VerifyFpX509TrustManager(private val originCertFp: String?): X509TrustManager {
    companion object {
        const val TAG = "FpManager"
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        if (chain != null) {
            // Only the leaf at index 0 is examined, and the rest of the chain is ignored.
            val peerCert = chain[0]
            if (originCertFp == null) {
                // No fingerprint to compare against, so the peer is accepted
                DMLog.w(TAG, "No cert fp found, peer does not support HTTPs")
            } else {
                val fp = String(Base64.encode(MessageDigest.getInstance(SslUtil.DIGEST_ALG)
                    .digest(peerCert.encoded)))

                val verifyFp = (fp == originCertFp)
                // Verifying with the certificate's own public key matches self-signed certificates
                // like those SslUtil generates.
                val signature = Signature.getInstance(peerCert.sigAlgName)
                signature.initVerify(peerCert.publicKey)
                signature.update(peerCert.tbsCertificate)
                val verifySig = signature.verify(peerCert.signature)

                // Both checks must pass. Either failure aborts the handshake with
                // CertificateException.
                if (!verifyFp || !verifySig) {
                    throw CertificateException("Fingerprint of certificate not match")
                } else {
                    DMLog.d(TAG, "Server cert verified, using HTTPs")
                }
            }
        }
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}
    override fun getAcceptedIssuers(): Array<X509Certificate> { return arrayOf() }
}
