/*
 * Supplies an X509TrustManager whose checks return without throwing, so a TLS handshake using it
 * proceeds whatever certificate chain the peer presents.
 */
package com.motorola.cn.migrate.universal.ssl

import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * Trust manager that accepts every client and server certificate.
 */
class NetX509TrustManager : X509TrustManager {
  @Throws(CertificateException::class)
  override fun checkClientTrusted(
    x509Certificates: Array<X509Certificate>, authType: String
  ) {
  }

  @Throws(CertificateException::class)
  override fun checkServerTrusted(
    x509Certificates: Array<X509Certificate>, authType: String
  ) {
  }

  /**
   * An empty array means no acceptable issuer names are advertised to a peer asked for a client
   * certificate.
   */
  override fun getAcceptedIssuers(): Array<X509Certificate> {
    return arrayOf()
  }
}
