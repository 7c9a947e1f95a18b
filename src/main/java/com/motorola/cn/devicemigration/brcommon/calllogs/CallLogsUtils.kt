/*
 * Defines a projection of CallLog.Calls columns and an index constant for each one. Each index is
 * taken from a counter in declaration order, so NUMBER is 0 and TRANSCRIPTION_STATE is 15.
 */
package com.motorola.cn.devicemigration.brcommon.calllogs

import android.annotation.SuppressLint
import android.provider.CallLog
import android.provider.CallLog.Calls

object CallLogsUtils {
  /**
   * The constant is inlined at compile time, so referencing it is not an API-level call at
   * runtime.
   */
  @SuppressLint("InlinedApi")
  const val TRANSCRIPTION_STATE_COLUMN = CallLog.Calls.TRANSCRIPTION_STATE

  // Column indexes into the projection, assigned in order
  private var sIota = 0
  val NUMBER = sIota++
  val DATE = sIota++
  val DURATION = sIota++
  val CALL_TYPE = sIota++
  val COUNTRY_ISO = sIota++
  val GEOCODED_LOCATION = sIota++
  val IS_READ = sIota++
  val NUMBER_PRESENTATION = sIota++
  val ACCOUNT_COMPONENT_NAME = sIota++
  val ACCOUNT_ID = sIota++
  val FEATURES = sIota++
  val DATA_USAGE = sIota++
  val TRANSCRIPTION = sIota++
  val POST_DIAL_DIGITS = sIota++
  val VIA_NUMBER = sIota++
  val TRANSCRIPTION_STATE = sIota++

  private val PROJECTION_N = arrayOf(
    Calls.NUMBER,
    Calls.DATE,
    Calls.DURATION,
    Calls.TYPE,
    Calls.COUNTRY_ISO,
    Calls.GEOCODED_LOCATION,
    Calls.IS_READ,
    Calls.NUMBER_PRESENTATION,
    Calls.PHONE_ACCOUNT_COMPONENT_NAME,
    Calls.PHONE_ACCOUNT_ID,
    Calls.FEATURES,
    Calls.DATA_USAGE,
    Calls.TRANSCRIPTION,
    Calls.POST_DIAL_DIGITS,
    Calls.VIA_NUMBER
  )

  /**
   * Appends the transcription state column last, at index 15, so it lines up with
   * TRANSCRIPTION_STATE. Adding or reordering entries in either list breaks this pairing.
   */
  private var PROJECTION_O: Array<String> =
    PROJECTION_N.toMutableList().also { it.add(TRANSCRIPTION_STATE_COLUMN) }.toTypedArray()

  val projection: Array<String>
    get() = PROJECTION_O
}
