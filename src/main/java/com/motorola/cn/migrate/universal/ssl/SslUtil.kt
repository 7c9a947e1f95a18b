/*
 * Generates a fresh self-signed RSA certificate and key pair at runtime, stores them in an
 * in-memory keystore, and builds a server-mode TLS engine from them. getCertInfo must run first.
 * It returns the keystore together with a Base64 SHA-256 fingerprint of the certificate, and that
 * pair is what getSslEngine consumes. The keystore supplies the key managers, while the
 * fingerprint goes to a VerifyFpX509TrustManager that checks peer certificates against it. Each
 * getCertInfo call produces a new key, serial and fingerprint.
 */
package com.motorola.cn.migrate.universal.ssl

import java.io.Serializable
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import kotlin.Pair

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.util.encoders.Base64

object SslUtil {
    private const val KEYSTORE_PASSWD = "k@45&84l"
    private const val KEYSTORE_ALIAS = "MoverKeystore"
    private const val SSL_KEY_SIZE = 2048
    private const val SSL_PROTOCOL = "TLSv1.2"
    private const val SSL_SIGNATURE_ALGORITHM = "SHA256WithRSAEncryption"
    const val SSL_CA_DOMAIN = "mover.example"
    const val DIGEST_ALG = "SHA-256"
    private val provider: Provider = BouncyCastleProvider()

    @Throws(Exception::class)
    fun getCertInfo(): Pair<KeyStore, String> {
        val sslGenInfo = SslGenInfo()
        val x509Cert = generateX509Cert(sslGenInfo)
        // The fingerprint is Base64 of the SHA-256 digest over the DER-encoded certificate, which
        // is the same form VerifyFpX509TrustManager computes from a peer certificate, so the two
        // strings compare directly.
        val certFp = String(Base64.encode(MessageDigest.getInstance(DIGEST_ALG).digest(x509Cert.encoded)))
        return Pair(initKeystore(sslGenInfo.keyPair, x509Cert), certFp)
    }

    @Throws(Exception::class)
    fun getSslEngine(certInfo: Pair<KeyStore, String>): SSLEngine {
        val sc = getSslContext(certInfo)
        val engine = sc.createSSLEngine()
        // In server mode, this side presents the generated certificate during the handshake.
        engine.useClientMode = false
        return engine
    }

    private fun getSslContext(certInfo: Pair<KeyStore, String>): SSLContext {
        // The default locale is process-wide, so it is saved before switching and restored in
        // finally even when key manager or context setup throws.
        val saveLocale = Locale.getDefault()
        try {
            // Build the SSL context with English as the default locale
            Locale.setDefault(Locale.ENGLISH)
            val keyManagers = initKeyManagers(certInfo.first)
            return initSslContext(keyManagers, VerifyFpX509TrustManager(certInfo.second))
        } finally {
            // Revert settings
            Locale.setDefault(saveLocale)
        }
    }

    /**
     * Holds the key pair and validity window that the certificate is built from. All fields are
     * assigned in init, so they are set once the constructor returns.
     */
    class SslGenInfo: Serializable {
        lateinit var keyPair: KeyPair
        lateinit var dateNotBefore: Date
        lateinit var dateNotAfter: Date

        init {
            initData()
        }

        @Throws(NoSuchAlgorithmException::class)
        private fun initData() {
            keyPair = initKeyPairGenerator().genKeyPair()
            val calendar = Calendar.getInstance()
            // The second add starts from the already shifted calendar: created at time T,
            // notBefore is T minus one month and notAfter is T plus one month, so the certificate
            // is valid across a two-month window centred on creation.
            calendar.add(Calendar.MONTH, -1)
            dateNotBefore = calendar.time
            calendar.add(Calendar.MONTH, 2)
            dateNotAfter = calendar.time
        }

        @Throws(NoSuchAlgorithmException::class)
        private fun initKeyPairGenerator(): KeyPairGenerator {
            val kpGen = KeyPairGenerator.getInstance("RSA")
            kpGen.initialize(SSL_KEY_SIZE)
            return kpGen
        }
    }

    @Throws(Exception::class)
    private fun generateX509Cert(sslInfo: SslGenInfo): X509Certificate {
        val issuer = initX500()
        // Issuer and subject are the same name, which makes the certificate self-signed, and it is
        // signed with its own private key below.
        val subject = issuer
        // This constructor yields a non-negative value in the range 0 to 2^64−1 drawn from
        // SecureRandom.
        val serial = BigInteger(64, SecureRandom())

        val certGenerator = JcaX509v3CertificateBuilder(
            issuer,
            serial,
            sslInfo.dateNotBefore,
            sslInfo.dateNotAfter,
            subject,
            sslInfo.keyPair.public)

        val signer: ContentSigner = JcaContentSignerBuilder(SSL_SIGNATURE_ALGORITHM).build(sslInfo.keyPair.private)
        val holder: X509CertificateHolder = certGenerator.build(signer)
        val converter = JcaX509CertificateConverter().setProvider(provider)
        val cert = converter.getCertificate(holder)
        // verify throws if the signature does not check against the generated public key, so a
        // certificate that fails it is not returned.
        cert.verify(sslInfo.keyPair.public)
        return cert
    }

    @Throws(Exception::class)
    private fun initX500(): X500Name {
        val builder = X500NameBuilder(BCStyle.INSTANCE)
        builder.addRDN(BCStyle.CN, SSL_CA_DOMAIN)
        // The random 128-bit SERIALNUMBER attribute, written as hex, makes the name differ on
        // every generation even though the CN is fixed.
        builder.addRDN(BCStyle.SERIALNUMBER, BigInteger(128, Random()).toString(16))
        return builder.build()
    }

    @Throws(Exception::class)
    private fun initKeystore(keyPair: KeyPair, x509Cert: Certificate): KeyStore {
        val keystore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream creates an empty keystore in memory, and nothing is read from
        // or written to disk.
        keystore.load(null, KEYSTORE_PASSWD.toCharArray())
        // The private key and its one-certificate chain are stored under a single alias with the
        // same password that initKeyManagers later uses to recover the key. The two passwords must
        // stay equal.
        keystore.setKeyEntry(
            KEYSTORE_ALIAS,
            keyPair.private,
            KEYSTORE_PASSWD.toCharArray(),
            arrayOf(x509Cert))
        return keystore
    }

    @Throws(Exception::class)
    private fun initKeyManagers(keystore: KeyStore): Array<KeyManager> {
        val keyManagerFactory = KeyManagerFactory
            .getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keystore, KEYSTORE_PASSWD.toCharArray())
        return keyManagerFactory.keyManagers
    }

    @Throws(Exception::class)
    fun initSslContext(keyManagers: Array<KeyManager>?, trustManager: X509TrustManager): SSLContext {
        val sslContext = SSLContext.getInstance(SSL_PROTOCOL)
        sslContext.init(keyManagers, arrayOf<TrustManager>(trustManager), SecureRandom())
        return sslContext
    }
}
