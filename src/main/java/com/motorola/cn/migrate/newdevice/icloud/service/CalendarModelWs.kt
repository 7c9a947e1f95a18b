/*
 * Pulls calendar events from the iCloud web calendar service and writes them into the device's
 * default Android calendar. getCount drives the fetch: fetchEventInternal asks for one calendar
 * year at a time through getCalendarByYear and getCalendarEventRequest. Each year's alarm,
 * recurrence and invitee records are joined onto their events by guid, and the results are
 * gathered in eventArray. process later reads that shared array. addEventColumns maps each event
 * to Events columns, builds an RRULE with extractRRules and checks recurring events for
 * duplicates, and addAttendee writes the invitees. A fetch must run before process; otherwise
 * eventArray is empty and nothing is inserted.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.motorola.cn.devicemigration.brcommon.BRCommon
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.migrate.newdevice.icloud.ICloudConstant
import com.motorola.cn.migrate.newdevice.icloud.ICloudManager
import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem
import com.motorola.cn.migrate.newdevice.icloud.getClientId
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudError
import com.motorola.cn.migrate.newdevice.icloud.result.ICloudResult
import com.motorola.cn.migrate.newdevice.icloud.result.IError
import com.motorola.cn.migrate.newdevice.icloud.result.IResult
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.newdevice.icloud.util.encodeToFormUrlEncodedString
import com.motorola.cn.migrate.newdevice.icloud.util.getBodyParams
import com.motorola.cn.migrate.newdevice.ioscable.parser.calendar.EventModel
import com.motorola.cn.migrate.universal.DMLog
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Application supplies the ContentResolver used for restoring. The HTTP client defaults to the
 * one held by the ICloudManager singleton.
 */
class CalendarModelWs(
    private val app: Application,
    httpClient: OkHttpClient = ICloudManager.getInstance().httpClient
) :
    BaseModelWs(httpClient) {
    companion object {
        const val TAG = "CalendarModelWs"
        /**
         * This is the first year requested. With a current year N, fetchEventInternal makes N -
         * 1970 + 1 requests.
         */
        const val DEFAULT_START_YEAR = 1970
    }

    /**
     * Resolved by fetchEventInternal and read by checkArguments, getCalendarByYear and
     * buildCalendarUrl. An empty value means it has not been resolved, and every request then
     * fails with -3.
     */
    private var calendarUrl = ""
    /**
     * Holds every kept event across all fetched years, in year order. Each event is enriched with
     * alarmObjArray, recurrenceObj and inviteeObjArray where present. process inserts from this
     * array.
     */
    private var eventArray = JSONArray()

    /**
     * Drops the resolved URL and the fetched events together with whatever the base class resets.
     */
    override fun clear() {
        super.clear()
        calendarUrl = ""
        eventArray = JSONArray()
    }

    override val category: ICloudCategory
        get() = ICloudCategory.CALENDAR

    /**
     * Returns the cached dataCount once a fetch has succeeded. Otherwise it fetches synchronously
     * inside this suspend call. On failure it returns 0, even though eventArray and dataCount may
     * still hold the years that did load.
     */
    override suspend fun getCount(): Int {
        return if (isDataFetched) {
            dataCount
        } else {
            if (fetchEvent()) {
                dataCount
            } else {
                0
            }
        }
    }

    /**
     * Always 0. The byte size of the fetched events goes into transferSize in fetchEvent instead.
     */
    override suspend fun getSize(): Long {
        return 0L
    }

    private fun fetchEvent(): Boolean {
        DMLog.i(TAG, "fetch Event begin")
        // This check only logs and does not return. Calling fetchEvent again re-requests every
        // year and rebuilds eventArray.
        if (isDataFetched) {
            DMLog.i(TAG, "event has fetched")
        }
        val iError = fetchEventInternal()
        if (iError.isError()) {
            DMLog.e(TAG, iError.toSimpleString() ?: "")
        }
        isDataFetched = !iError.isError()
        // Set whether or not an error occurred, so after a partial failure dataCount counts only
        // the years that loaded.
        dataCount = eventArray.length()

        for (i in 0 until eventArray.length()) {
            DMLog.i(TAG, "Fetched: ${eventArray.getJSONObject(i)}")
        }
        // Measured on the merged array after enrichment, so the attached alarm, recurrence and
        // invitee objects count toward the size.
        transferSize = JsonUtil.getJsonObjectByteSize(eventArray)
        return isDataFetched
    }

    private fun fetchEventInternal(): IError {
        // The web service base URL is looked up under the key "calendar" and stored for the later
        // per-year requests. It is empty when the context has no such entry.
        calendarUrl = icloudContext.getWebServiceBaseUrl("calendar")
        if (calendarUrl.isEmpty()) {
            val errorMessage = "calendarUrl is null or empty."
            DMLog.e(TAG, errorMessage)
            return ICloudError.create(-63, errorMessage)
        }

        // The end year comes from the device clock in the default time zone, so the current year
        // is always included.
        val now: Calendar = Calendar.getInstance()
        val endYear = now[Calendar.YEAR]
        // Starts with a fresh array so a retried fetch does not append to the results of an
        // earlier attempt.
        eventArray = JSONArray()
        // One request per calendar year, from 1970 through the current year inclusive. A failed
        // year is skipped so the others still load; its error is returned at the end, so the fetch
        // is not marked done and the next call starts over.
        var firstError: IError? = null
        for (year in DEFAULT_START_YEAR..endYear) {
            val result = getCalendarByYear(year)
            if (result.hasError()) {
                if (firstError == null) firstError = result.error
            } else {
                val res = result.result
                // A successful year with a null result adds nothing and is not treated as an
                // error.
                val resLength = res?.length() ?: 0
                for (j in 0 until resLength) {
                    val eventJson = JsonUtil.getJSONObject(res, j)
                    JsonUtil.putJSONObject(eventArray, eventJson)
                }
            }
        }
        // Reports no error only when every year loaded.
        return firstError ?: ICloudError.createNoError()
    }

    /**
     * Requests one year's events, from "$year-01-01" through "$year-12-31" as plain strings. It
     * indexes the response's Alarm, Recurrence and Invitee arrays by guid and returns only the
     * kept events, each with its linked objects attached in place.
     */
    private fun getCalendarByYear(year: Int): IResult<JSONArray> {
        val startDateStr = "$year-01-01"
        val endDateStr = "$year-12-31"
        val error = if (calendarUrl.isEmpty()) {
            ICloudError.create(-3, "calendarUrl is empty.")
        } else {
            ICloudError.createNoError()
        }
        if (error.isError()) {
            return ICloudResult<JSONArray>(error)
        }

        // A -3 from checkArguments or a -1 transport failure from here is passed on under the same
        // code, with the year range added.
        val calendarEventResult = getCalendarEventRequest(startDateStr, endDateStr)
        if (calendarEventResult.hasError()) {
            val errorMessage = "failed to get calendar events" +
                    "[error=${calendarEventResult.error.toSimpleString()}]" +
                    "[startDate=$startDateStr]" +
                    "[endDate=$endDateStr]."
            DMLog.e(TAG, errorMessage)
            // Keeps the upstream error code but replaces the message with one that names the date
            // range, so the log shows which year failed.
            return ICloudResult<JSONArray>(
                ICloudError.create(
                    calendarEventResult.error.code, errorMessage
                )
            )
        }

        //parse response
        val eventJSONObject = calendarEventResult.result
        // A response with no Event array fails the whole year with -42, even if the call itself
        // succeeded.
        val eventArray = JsonUtil.getJSONArray("Event", eventJSONObject)
            ?: return ICloudResult<JSONArray>(
                ICloudError.create(-42, "Event is null")
            )

        //alarm
        val alarmHashMap = parseEventResult("Alarm", eventJSONObject)
        //recurrence
        val recurrenceHashMap = parseEventResult("Recurrence", eventJSONObject)
        //invitee
        val inviteeHashMap = parseEventResult("Invitee", eventJSONObject)

        // The three guid maps above are built once per response and shared by every event of that
        // year.
        val eventCalendar = JSONArray()
        for (i in 0 until eventArray.length()) {
            val itemEvent = JsonUtil.getJSONObject(eventArray, i)
            if (itemEvent != null) {
                val recurrence = JsonUtil.getString("recurrence", itemEvent) ?: ""
                if (recurrence.isNotEmpty()) {
                    // A missing or JSON-null recurrenceMaster counts as false. A recurring event
                    // without a true flag is therefore dropped; only events without a recurrence
                    // or the master itself continue.
                    if (!(!JsonUtil.isNull(
                            "recurrenceMaster",
                            itemEvent
                        ) && JsonUtil.optBoolean("recurrenceMaster", itemEvent))
                    ) {
                        // Skip recurring events that are not the recurrence master
                        continue
                    }
                }
                //alarm
                val alarms = JsonUtil.getJSONArray("alarms", itemEvent)
                // Alarm ids that are empty or have no matching guid are dropped silently.
                // alarmObjArray is still attached, possibly empty, whenever the event has an
                // alarms array.
                if (alarms != null) {
                    val alarmArray = JSONArray()
                    for (j in 0 until alarms.length()) {
                        val alarmId = JsonUtil.getString(j, alarms) ?: ""
                        if (alarmId.isNotEmpty()) {
                            val alarmItem = alarmHashMap[alarmId]
                            if (alarmItem != null) {
                                JsonUtil.putJSONObject(alarmArray, alarmItem)
                            }
                        }
                    }
                    JsonUtil.putJSONArray("alarmObjArray", alarmArray, itemEvent)
                }
                //recurrence
                if (recurrence.isNotEmpty()) {
                    // The event's recurrence string is used directly as a guid into the Recurrence
                    // records. When nothing matches, recurrenceObj is not set and the event is
                    // later inserted without an rrule.
                    val recurrenceItem = recurrenceHashMap[recurrence]
                    if (recurrenceItem != null) {
                        JsonUtil.putJSONObject("recurrenceObj", recurrenceItem, itemEvent)
                    }
                }
                //invitee
                val invitees = JsonUtil.getJSONArray("invitees", itemEvent)
                // This mirrors the alarm handling: invitee ids are resolved to full Invitee
                // objects, unresolved ids are skipped, and inviteeObjArray is what addAttendee and
                // addEventColumns read later.
                if (invitees != null) {
                    val inviteeArray = JSONArray()
                    for (j in 0 until invitees.length()) {
                        val invitee = JsonUtil.getString(j, invitees) ?: ""
                        if (invitee.isNotEmpty()) {
                            val inviteeItem = inviteeHashMap[invitee]
                            if (inviteeItem != null) {
                                JsonUtil.putJSONObject(inviteeArray, inviteeItem)
                            }
                        }
                    }
                    JsonUtil.putJSONArray("inviteeObjArray", inviteeArray, itemEvent)
                }
                // The event object is modified in place, so the attached keys travel with it into
                // eventArray.
                JsonUtil.putJSONObject(eventCalendar, itemEvent)
            }
        }
        return ICloudResult<JSONArray>(eventCalendar)
    }

    /**
     * Builds a guid-to-object map from the named top-level array. Items without a guid are
     * skipped. When a guid repeats, the later item replaces the earlier one. A null object or a
     * missing array gives an empty map.
     */
    private fun parseEventResult(findString: String, jsonObject: JSONObject?): HashMap<String, JSONObject> {
        val eventResult = HashMap<String, JSONObject>()
        if (jsonObject == null) {
            return eventResult
        }
        val joArray = JsonUtil.getJSONArray(findString, jsonObject) ?: return eventResult
        for (i in 0 until joArray.length()) {
            val item = JsonUtil.getJSONObject(joArray, i)
            if (item != null) {
                val key = JsonUtil.getString("guid", item)
                if (!key.isNullOrEmpty()) {
                    eventResult[key] = item
                }
            }
        }
        return eventResult
    }

    /**
     * Performs one blocking GET for the given start and end date strings. Argument errors return
     * -3, transport exceptions -1, and a body that is not a JSON object -42. Otherwise the parsed
     * response object is the result.
     */
    private fun getCalendarEventRequest(
        startTime: String,
        endTime: String,
    ): ICloudResult<JSONObject> {
        val result = ICloudResult<JSONObject>()
        // The user time zone comes from the key/value info and is form-url-encoded before it is
        // placed in the URL parameters. It is not checked here; checkArguments checks
        // icloudContext.timeZone instead.
        val timeZone = encodeToFormUrlEncodedString(icloudContext.parseTimeZoneFromKeyValueInfo())
        // Validation runs before any URL is built, so a missing calendarUrl, dsid, account, locale
        // or time zone never reaches the network.
        val error = checkArguments()
        if (error.isError()) {
            result.setError(error)
            return result
        }

        // The Host header is taken from the built URL itself, so it always matches the calendar
        // service host actually requested.
        val url = buildCalendarUrl(timeZone, startTime, endTime)
        val headersBuilder = Headers.Builder()
            .add("Host", URL(url).host)
            .add("Referer", ICloudConstant.DEFAULT_ICLOUD_DOMAIN + "/")
            .add("Origin", ICloudConstant.DEFAULT_ICLOUD_DOMAIN)
            .add(
                "User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2227.0 Safari/537.36"
            )
        val request = Request.Builder()
            .get()
            .url(url)
            .headers(headersBuilder.build())
            .build()
        // Exceptions from execute, such as I/O failures, are turned into error -1 carrying the
        // exception message instead of being thrown.
        runCatching { httpClient.newCall(request).execute() }.apply {
            onFailure {
                it.printStackTrace()
                result.setError(ICloudError.create(-1, it.message))
            }

            onSuccess {
                // Any HTTP status is accepted here. Only whether the body parses as a JSON object
                // decides success.
                val responseJson = JsonUtil.getResponseJSONObject(it.body)
                if (responseJson == null) {
                    DMLog.w(TAG, "getCalendarEventRequest failed." +
                            "failed to get the json object response.")
                    result.setError(
                        ICloudError.create(
                            -42,
                            "failed to get the json object response."
                        )
                    )
                    // onSuccess is inline, so this return leaves getCalendarEventRequest itself
                    // with the -42 error.
                    return result
                }
                result.setResult(responseJson)
            }
        }
        return result
    }

    /**
     * Joins the fixed client fields, the account-derived clientId, dsid, locale, time zone and
     * date range into a parameter map. It appends whatever getBodyParams renders from that map to
     * "$calendarUrl/ca/events". details=true is always sent.
     */
    private fun buildCalendarUrl(timeZone: String, startTime: String, endTime: String): String {
        val argMap = mutableMapOf<String, String>().apply {
            put("clientBuildNumber", ICloudConstant.CLIENT_BUILD_NUMBER)
            put("clientMasteringNumber", ICloudConstant.CLIENT_MASTERING_NUMBER)
            put("clientId", getClientId(icloudContext.account))
            put("clientVersion", "4.0")
            put("dsid", icloudContext.dsid)
            put("lang", icloudContext.local)
            put("requestID", "3")
            put("usertz", timeZone)
            put("startDate", startTime)
            put("endDate", endTime)
            put("details", "true")
        }
        return "$calendarUrl/ca/events${getBodyParams(argMap)}"
    }

    /**
     * Checks the required values in a fixed order and returns the first one found empty as error
     * -3. Only when all pass does it log the URL, locale and time zone.
     */
    private fun checkArguments(): IError {
        if (calendarUrl.isEmpty()) {
            DMLog.w(TAG, "calendarUrl is null or empty.")
            return ICloudError.create(-3, "calendarUrl is null or empty.")
        }
        if (icloudContext.dsid.isEmpty()) {
            DMLog.w(TAG, "dsid is null or empty.")
            return ICloudError.create(-3, "dsid is null or empty.")
        }
        // The account is what buildCalendarUrl feeds to getClientId, which is why the message
        // names clientId.
        if (icloudContext.account.isEmpty()) {
            DMLog.w(TAG, "clientId is null or empty.")
            return ICloudError.create(-3, "clientId is null or empty.")
        }
        if (icloudContext.local.isEmpty()) {
            DMLog.w(TAG, "local is null or empty.")
            return ICloudError.create(-3, "local is null or empty.")
        }
        if (icloudContext.timeZone.isEmpty()) {
            DMLog.w(TAG, "timeZone is null or empty.")
            return ICloudError.create(-3, "timeZone is null or empty.")
        }
        DMLog.i(
            TAG,
            "[calendarUrl=$calendarUrl][locale=${icloudContext.local}]" +
                "[timezone=${icloudContext.timeZone}]"
        )
        return ICloudError.createNoError()
    }

    /**
     * Inserts the already fetched events, then reports dataCount as the transfer count and returns
     * it. The count reflects what was fetched, not how many rows were inserted or skipped as
     * duplicates.
     */
    override suspend fun process(item: ICloudTransferItem, callback: () -> Unit): Int {
        restoreCalendar()
        item.transferCount = dataCount.toString()
        callback()
        return dataCount
    }

    /**
     * Nothing is inserted when no default calendar id is returned, but process still reports the
     * fetched count.
     */
    private fun restoreCalendar() {
        BRCommon.checkoutDefaultCalendar(app
            .contentResolver, true)?.let { checkCalendarId ->
            insertEvents(checkCalendarId, app.contentResolver)
        }
    }

    /**
     * Inserts each event in array order. Each event has its own try block, so one bad event is
     * logged and the loop moves on to the next.
     */
    private fun insertEvents(
        calendarID: Long, resolver: ContentResolver
    ) {
        for (i in 0 until eventArray.length()) {
            val event = JsonUtil.getJSONObject(eventArray, i)
            if (event != null) {
                DMLog.i(TAG, "Restore event:$event")
                try {
                    val uri = addEventColumns(event, calendarID, resolver)
                    // The new row id is the last path segment of the returned Uri. A null Uri, as
                    // for a skipped duplicate, yields no id, so no attendees are written.
                    val eventID: Long? = uri?.lastPathSegment?.toLong()
                    if (eventID != null) {
                        // Attendee failures are caught separately so the event row already
                        // inserted stays in place.
                        try {
                            addAttendee(event, eventID, resolver)
                        } catch (e: Exception) {
                            CommLog.e(TAG, "addAttendee : ${e.message}")
                        }
                    }
                } catch (e: Exception) {
                    CommLog.e(TAG, "Insert iOS event err : ${e.message}, ${e.stackTraceToString()}")
                }
            }
        }
    }

    /**
     * Writes one Attendees row per resolved invitee, all linked to eventID, with a single
     * bulkInsert. Nothing is written when inviteeObjArray is missing or empty.
     */
    private fun addAttendee(
        jsonEvent: JSONObject, eventID: Long, resolver: ContentResolver
    ) {
        val contentValues: MutableList<ContentValues> = ArrayList()
        val attendJSONArray = JsonUtil.getJSONArray("inviteeObjArray", jsonEvent) ?: return
        if (attendJSONArray.length() > 0) {
            for (i in 0 until attendJSONArray.length()) {
                val attendees = ContentValues()
                attendees.put(CalendarContract.Attendees.EVENT_ID, eventID)
                val object1 = JsonUtil.getJSONObject(attendJSONArray, i)
                if (object1 != null) {
                    JsonUtil.getString("commonName", object1)?.let { name ->
                        attendees.put(CalendarContract.Attendees.ATTENDEE_NAME, name)
                    }
                    JsonUtil.getString("email", object1)?.let { email ->
                        attendees.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email)
                    }
                    // An iCloud status that is present but not one of these four strings maps to
                    // ATTENDEE_STATUS_NONE. When inviteeStatus is absent, no status column is put
                    // at all.
                    JsonUtil.getString("inviteeStatus", object1)?.let { status ->
                        when (status) {
                            "ACCEPTED" -> attendees.put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED
                            )

                            "NEEDS-ACTION" -> attendees.put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_INVITED
                            )

                            "DECLINED" -> attendees.put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED
                            )

                            "TENTATIVE" -> attendees.put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE
                            )

                            else -> attendees.put(
                                CalendarContract.Attendees.ATTENDEE_STATUS,
                                CalendarContract.Attendees.ATTENDEE_STATUS_NONE
                            )
                        }
                    }
                    contentValues.add(attendees)
                }
            }

            // An invitee entry that is not an object adds no row, so the bulk array can be shorter
            // than inviteeObjArray.
            resolver.bulkInsert(CalendarContract.Attendees.CONTENT_URI, contentValues.toTypedArray())
        }
    }

    /**
     * Maps one enriched event to an Events row and inserts it, returning the new Uri. It returns
     * null, without inserting, when a recurring event matches an existing row.
     */
    private fun addEventColumns(
        event: JSONObject,
        calendarID: Long,
        resolver: ContentResolver,
    ): Uri? {
        val cv = ContentValues()
        cv.put("calendar_id", calendarID)

        // The default calendar is looked up a second time for the duplicate comparison. If it is
        // null, checkNotNull throws IllegalStateException, which insertEvents catches and logs for
        // this event.
        val defCalendarId = BRCommon.checkoutDefaultCalendar(resolver, true)
        checkNotNull(defCalendarId)

        // A blank title is left out of the row, but title becomes "" so the duplicate query and
        // comparison still have a value.
        var title: String? = JsonUtil.optString("title", "", event)
        if (title.isNullOrBlank()) {
            title = null
        }
        if (title != null) {
            cv.put("title", title)
        } else {
            title = ""
        }
        var eventLocation: String? = JsonUtil.optString("location", "", event)
        if (eventLocation.isNullOrBlank()) {
            eventLocation = null
        }
        if (eventLocation != null) {
            cv.put("eventLocation", eventLocation)
        }
        // The raw tz string is kept for time parsing below. Only the row's time zone columns fall
        // back to "UTC" when it is blank.
        val timeZone = JsonUtil.optString("tz", "", event)

        if (timeZone.isNotBlank()) {
            cv.put("eventTimezone", timeZone)
            cv.put("eventEndTimezone", timeZone)
        } else {
            cv.put("eventTimezone", "UTC")
            cv.put("eventEndTimezone", "UTC")
        }

        var description: String? = JsonUtil.optString("description", "", event)
        if (description.isNullOrBlank()) {
            description = null
        }
        if (description != null) {
            cv.put("description", description)
        } else {
            description = ""
        }
        // A missing allDay field reads as false, so the event is stored as timed.
        val isAllDay = JsonUtil.optBoolean("allDay", event)
        cv.put("allDay", if (isAllDay) 1 else 0)

        val alarms = JsonUtil.getJSONArray("alarms", event)
        // Both flags are based on the raw id arrays, not the resolved objects. An event whose
        // alarm ids all failed to resolve is still marked hasAlarm.
        cv.put("hasAlarm", alarms != null && alarms.length() > 0)
        val invitees = JsonUtil.getJSONArray("invitees", event)
        cv.put("hasAttendeeData", invitees != null && invitees.length() > 0)

        val inviteeArrays: JSONArray? = JsonUtil.getJSONArray("inviteeObjArray", event)
        // Only invitees with isMe set affect the organizer columns. If several are marked, the
        // last one written wins.
        if (inviteeArrays != null && inviteeArrays.length() > 0) {
            for (i in 0 until inviteeArrays.length()) {
                val object1 = JsonUtil.getJSONObject(inviteeArrays, i)
                if (object1 != null) {
                    if (JsonUtil.optBoolean("isMe", object1)) {
                        val isOrganizer = JsonUtil.optBoolean("isOrganizer", object1)
                        val email = JsonUtil.optString("email", "", object1)
                        cv.put("isOrganizer", isOrganizer)
                        cv.put("organizer", email)
                    }
                }
            }
        }
        val startDateJsonTimeArray = JsonUtil.getJSONArray("startDate", event)
        // parseICloudCalendarTime returns 0 rather than null for a missing or short array, so
        // dtstart is put in those cases too.
        val startTime = parseICloudCalendarTime(startDateJsonTimeArray, timeZone, isAllDay)
        if (startTime != null) {
            cv.put("dtstart", startTime)
        }

        // Recurrence masters get a duration instead of dtend, with "duration" read as minutes. For
        // example, all-day 1440 gives "P1D", and timed 90 gives "P5400S". Integer division
        // truncates, so all-day 2000 gives 2000/60=33, 33/24=1, "P1D".
        val isReminderEvent = JsonUtil.getBoolean("recurrenceMaster", event) ?: false
        if (isReminderEvent) {
            val duration = JsonUtil.getInt("duration", event) ?: 0
            if (isAllDay) {
                cv.put("duration", "P" + duration / 60 / 24 + "D")
            } else {
                cv.put("duration", "P" + duration * 60 + "S")
            }
        } else {
            // Non-master events take dtend from the endDate array, parsed the same way as dtstart.
            val endDateJsonTimeArray = JsonUtil.getJSONArray("endDate", event)
            val endTime = parseICloudCalendarTime(endDateJsonTimeArray, timeZone, isAllDay)
            if (endTime != null) {
                cv.put("dtend", endTime)
            }
        }
        // The duplicate check runs only for events with a resolved recurrenceObj. Non-recurring
        // events are always inserted.
        val rec = JsonUtil.getJSONObject("recurrenceObj", event)
        if (rec != null) {
            val recurrencyString = extractRRules(rec)
            val eventModels = ArrayList<EventModel>()
            filterData(eventModels, title ?: "", resolver)
            if (eventModels.size > 0) {
                DMLog.d(TAG, "Dup eventModels.size > 0")
                var bEvent = true
                for (e in eventModels) {
                    // A row counts as a duplicate only if title, start, description, all-day flag,
                    // rrule and calendar id all match. calendar_id is compared with the default
                    // calendar, not with the calendarID argument.
                    if (e.title == title && e.startDate_calendar == (startTime ?: 0L)
                        && e.description_calendar == description
                        && e.all_day_calendar == (if (isAllDay) 1 else 0)
                        && e.rrule == recurrencyString
                        && e.calendar_id_calendar.toLong() == defCalendarId
                    ) {
                        DMLog.w(TAG, "Duplicate event, skip insert")
                        bEvent = false
                        break
                    }
                }
                if (!bEvent) {
                    return null
                }
                DMLog.d(TAG, "Add recurrent event")
            }
            // Reached either when no row with this title exists or when none matched on every
            // field.
            cv.put("rrule", recurrencyString)
        }
        DMLog.i(TAG, "insert Event[title:" + cv.getAsString("title") + 
        ",timeZone:" + cv.getAsString("eventTimezone") + "," +
          "startTime:" + cv.getAsLong("dtstart") + ",endTime:" +
          cv.getAsLong("dtend") + "]allDay:" + cv.getAsInteger("allDay") + "]")
        // A null return from insert flows back to insertEvents, which then skips adding attendees.
        return resolver.insert(CalendarContract.Events.CONTENT_URI, cv)
    }

    /**
     * Appends to the caller's list every existing event whose title equals the given string
     * exactly, and returns that same list. The caller relies only on the list it passed in.
     */
    private fun filterData(eventModels: ArrayList<EventModel>, calendar: String, contentResolver: ContentResolver): List<EventModel> {
        // 构建查询日程表的条件
        val projection = arrayOf(
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.RRULE
        )
            // The match is exact and case-sensitive. Rows with a NULL title never match the ""
            // used for blank titles.
            val selection = "${CalendarContract.Events.TITLE} = ?"
            val selectionArgs = arrayOf(calendar)
            val sortOrder = "${CalendarContract.Events.DTSTART} ASC" // 按开始时间升序排序

            // 执行查询
            val cursor: Cursor? = contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )

            // 处理查询结果
            cursor?.use {
                // Every column is in the projection, so each getColumnIndex finds it. Each value
                // is null-checked before it is read.
                while (it.moveToNext()) {
                    val eventTitle = it.getColumnIndex(CalendarContract.Events.TITLE).let { index ->
                        if (it.isNull(index)) null else it.getString(index)
                    }
                    DMLog.d(TAG, "标题：$eventTitle")

                    val startTime = it.getColumnIndex(CalendarContract.Events.DTSTART).let { index ->
                        if (it.isNull(index)) null else it.getLong(index)
                    }

                    val endTime = it.getColumnIndex(CalendarContract.Events.DTEND).let { index ->
                        if (it.isNull(index)) null else it.getLong(index)
                    }

                    val location = it.getColumnIndex(CalendarContract.Events.EVENT_LOCATION).let { index ->
                        if (it.isNull(index)) null else it.getInt(index)
                    }

                    val calendarId = it.getColumnIndex(CalendarContract.Events.CALENDAR_ID).let { index ->
                        if (it.isNull(index)) null else it.getInt(index)
                    }

                    val description = it.getColumnIndex(CalendarContract.Events.DESCRIPTION).let { index ->
                        if (it.isNull(index)) null else it.getString(index)
                    }

                    val allday = it.getColumnIndex(CalendarContract.Events.ALL_DAY).let { index ->
                        if (it.isNull(index)) null else it.getInt(index)
                    }

                    val rrule = it.getColumnIndex(CalendarContract.Events.RRULE).let { index ->
                        if (it.isNull(index)) null else it.getString(index)
                    }
                    // NULL columns become 0, 0L or "". rrule stays null, so it never equals a
                    // built rrule string in the duplicate check.
                    val eventModel = EventModel(eventTitle, startTime ?: 0L, endTime ?: 0L, location ?: 0, calendarId ?: 0, description ?: "", allday ?: 0, rrule)
                    // 将EventModel对象添加到列表中
                    eventModels.add(eventModel)
                }
            }

        return eventModels
    }

    /**
     * Builds an RRULE body from the recurrence object, adding each part only when present and not
     * the text "null". For example, freq "monthly", count "5", frequencyDays "2nd" and weekDays
     * ["MO"] give "FREQ=MONTHLY;COUNT=5;BYDAY=2MO". The result has no "RRULE:" prefix.
     */
    private fun extractRRules(jsObj: JSONObject): String {
        val rrulesBuilder = StringBuilder()
        val timeZone = JsonUtil.getString("tz", jsObj)
        rrulesBuilder.setLength(0)

        //freq
        val freq = JsonUtil.getString("freq", jsObj)
        // When freq is missing, later parts still begin with ";", so the string can start with a
        // separator.
        if (!freq.isNullOrEmpty() && !freq.equals("null", ignoreCase = true)) {
            rrulesBuilder.append("FREQ=")
            rrulesBuilder.append(freq.uppercase(Locale.getDefault()))
        }

        //count
        val count = JsonUtil.getString("count", jsObj)
        if (!TextUtils.isEmpty(count) && !"null".equals(count, ignoreCase = true)) {
            rrulesBuilder.append(";COUNT=")
            rrulesBuilder.append(count)
        }

        //interval
        val interval = JsonUtil.getString("interval", jsObj)
        if (!TextUtils.isEmpty(interval) && !"null".equals(interval, ignoreCase = true)) {
            rrulesBuilder.append(";INTERVAL=")
            rrulesBuilder.append(interval)
        }

        //weekStart
        val workStart = JsonUtil.getString("weekStart", jsObj)
        if (!TextUtils.isEmpty(workStart) && !"null".equals(workStart, ignoreCase = true)) {
            rrulesBuilder.append(";WKST=")
            rrulesBuilder.append(workStart)
        }

        //until
        val untilJsonArray = JsonUtil.getJSONArray("until",jsObj)
        if (untilJsonArray != null) {
            // Until arrays shorter than six entries are ignored. Until times are always formatted
            // as timed, never as all-day.
            if (untilJsonArray.length() >= 6) {
                rrulesBuilder.append(";UNTIL=")
                rrulesBuilder.append(parseIcloudUntilTime(untilJsonArray, timeZone, false))
            }
        }

        //byDay
        val byDays = JsonUtil.getJSONArray("byDay", jsObj)
        // The byDay values are joined with commas and written under BYMONTHDAY.
        if (byDays != null && byDays.length() > 0) {
            val by = StringBuffer()
            for (i in 0 until byDays.length()) {
                if (i != 0) {
                    by.append(',')
                }
                by.append(byDays.getString(i))
            }
            rrulesBuilder.append(";BYMONTHDAY=")
            rrulesBuilder.append(by)
        }

        //byMonth
        val byMonth = JsonUtil.getJSONArray("byMonth", jsObj)
        if (byMonth != null && byMonth.length() > 0) {
            val by = StringBuffer()
            for (i in 0 until byMonth.length()) {
                if (i != 0) {
                    by.append(',')
                }
                by.append(byMonth.getString(i))
            }
            rrulesBuilder.append(";BYMONTH=")
            rrulesBuilder.append(by)
        }

        //byPos
        var byPosString = ""
        //frequencyDays
        val frequencyDaysStr = JsonUtil.getString("frequencyDays", jsObj)
        val frequencyDays = frequencyDaysStr?.uppercase() ?: ""
        // Maps the ordinal to a BYDAY position: 1 to 5, or -1 for last. Matching ignores case
        // through uppercase. Any other value leaves the prefix empty.
        when (frequencyDays) {
            "1ST" -> byPosString = "1"
            "2ND" -> byPosString = "2"
            "3RD" -> byPosString = "3"
            "4TH" -> byPosString = "4"
            "5TH" -> byPosString = "5"
            "LAST" -> byPosString = "-1"
        }
        val weekDays = JsonUtil.getJSONArray("weekDays", jsObj)
        if (weekDays != null && weekDays.length() > 0) {
            val weekDayString = StringBuffer().apply {
                if(byPosString != ""){
                    append(byPosString)
                }
            }
            // The position prefix is written once, before the first day only. For example, "2nd"
            // with ["MO","TU"] gives "2MO,TU".
            for (i in 0 until weekDays.length()) {
                if (i != 0) {
                    weekDayString.append(',')
                }
                weekDayString.append(weekDays.getString(i))
            }
            rrulesBuilder.append(";BYDAY=")
            rrulesBuilder.append(weekDayString)
        } else if (freq == "weekly") {
            val start = JsonUtil.getJSONArray("recurrenceMasterStartDate", jsObj)
            if (start != null && start.length() > 0) {
                val calendar: Calendar = Calendar.getInstance()

                // Indexes 1 to 3 hold year, 1-based month and day, hence the -1. This uses the
                // device's default time zone, and the time of day is left at the current time.
                calendar[start.getInt(1), start.getInt(2) - 1] = start.getInt(3)
                val day = calendar[Calendar.DAY_OF_WEEK]
                DMLog.d(TAG, "recurrenceMasterStartDate: $start")
                DMLog.d(TAG, "day: $day")
                var byDayString = ""
                when (day) {
                    Calendar.MONDAY -> byDayString = "MO"
                    Calendar.TUESDAY -> byDayString = "TU"
                    Calendar.WEDNESDAY -> byDayString = "WE"
                    Calendar.THURSDAY -> byDayString = "TH"
                    Calendar.FRIDAY -> byDayString = "FR"
                    Calendar.SATURDAY -> byDayString = "SA"
                    Calendar.SUNDAY -> byDayString = "SU"
                }
                rrulesBuilder.append(";BYDAY=")
                rrulesBuilder.append(byDayString)
            }
        }

        return rrulesBuilder.toString()
    }

    /**
     * Turns an iCloud time array into a "yyyyMMdd'T'HHmmss'Z'" string, formatted in tz. A null or
     * "null" tz falls back to the device default. Missing or short arrays, or any exception, give
     * null.
     */
    private fun parseIcloudUntilTime(timeArray: JSONArray?, tz: String?, isAllDay: Boolean): String? {
        if (timeArray != null) {
            if (timeArray.length() >= 6) {
                try {
                    val timeZone =
                        if (tz == null || tz.equals("null", ignoreCase = true)) TimeZone.getDefault() else TimeZone.getTimeZone(
                            tz
                        )
                    val calendar = Calendar.getInstance(timeZone)
                    // Indexes 1 to 5 hold year, 1-based month, day, hour and minute. All-day
                    // forces 08:00, and seconds are set to 0.
                    calendar[timeArray.getInt(1), timeArray.getInt(2) - 1, timeArray.getInt(3), if (isAllDay) 8 else timeArray.getInt(
                        4
                    ), if (isAllDay) 0 else timeArray.getInt(5)] = 0

                    // The formatter is set to the same zone as the calendar, so the digits are the
                    // wall-clock time in tz even though a literal Z follows them.
                    val formatter =
                        SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault())
                    formatter.timeZone = timeZone
                    return formatter.format(calendar.time)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
    /**
     * Converts an iCloud time array to epoch milliseconds in tz, using the device default when tz
     * is empty or "null". For all-day events the time is 08:00 on that day. For example, month 3,
     * day 15, hour 10, minute 30, timed, gives 10:30:00 on that day in tz.
     */
    private fun parseICloudCalendarTime(
        timeArray: JSONArray?,
        tz: String,
        isAllDay: Boolean
    ): Long? {
        if (timeArray != null) {
            if (timeArray.length() >= 6) {
                try {
                    val timeZone: TimeZone
                    timeZone = if (!(tz.isNotEmpty() && !"null".equals(tz, ignoreCase = true))) {
                        TimeZone.getDefault()
                    } else {
                        TimeZone.getTimeZone(tz)
                    }
                    val calendar = Calendar.getInstance(timeZone)

                    // Calendar.getInstance keeps the current millisecond, which this set does not
                    // clear.
                    calendar[timeArray.getInt(1), timeArray.getInt(2) - 1, timeArray.getInt(3), if (isAllDay) 8 else timeArray.getInt(4), if (isAllDay) 0 else timeArray.getInt(5)] = 0
                    val formatter = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                    formatter.timeZone = timeZone
                    // Formatting to whole seconds and parsing back in the same zone drops that
                    // stray millisecond, so the result is a whole-second instant.
                    val date: Date? = formatter.parse(formatter.format(calendar.time))
                    return date?.time?.toDuration(DurationUnit.MILLISECONDS)?.inWholeMilliseconds
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Reached for a null or short array and after any exception, so callers receive 0 rather
        // than null.
        return 0
    }

}
