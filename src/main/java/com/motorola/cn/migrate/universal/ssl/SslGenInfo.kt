/*
 * Bundles a key pair with a validity start and end date, all set during construction.
 */
package com.motorola.cn.migrate.universal.ssl

import java.io.Serializable
import java.security.KeyPair
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Date

class SslGenInfo @Throws(NoSuchAlgorithmException::class) constructor() : Serializable {
  lateinit var keyPair: KeyPair
  lateinit var previewTime: Date
  lateinit var afterTime: Date

  init {
    initData()
  }

  /**
   * Generates a key pair and a validity window from yesterday until ten years later.
   */
  @Throws(NoSuchAlgorithmException::class)
  private fun initData() {
    keyPair = SslUtil.SslGenInfo().keyPair
    val instance = Calendar.getInstance()
    // Backdating one day makes the window already cover the current moment.
    instance.add(Calendar.DAY_OF_MONTH, -1)
    previewTime = instance.time
    // Adds to the backdated date, so the end is yesterday plus ten years.
    instance.add(Calendar.YEAR, 10)
    afterTime = instance.time
  }

}
