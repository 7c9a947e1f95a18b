/*
 * Copies every contact stored in the iOS contact table into the Android contacts provider, in
 * batches. IosContactDao supplies the rows as a cursor. Each row becomes one raw-contact insert
 * followed by data-row inserts for name, phones, events, emails, job, addresses, websites, IM and
 * social profiles, relations and photo. List-valued columns hold JSON that Gson parses into small
 * POJOs, and each private add* helper turns one POJO or cursor slice into one insert that
 * back-references the raw contact by its position in the pending operation list.
 * restoreIosContactsBatch keeps that list, the back-reference counter and the ids awaiting an
 * applied mark as local state. It sends them through applyBatch at each batch limit or at the last
 * row, then marks the ids applied through the DAO.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

import android.app.Application
import android.content.ContentProviderOperation
import android.database.Cursor
import android.icu.util.Calendar
import android.provider.ContactsContract
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Needs an Application both to open the contact database and to reach the content resolver and
 * resources used for writing and for labelling birthdays.
 */
class IosContactRepo(private val app: Application) {
    /**
     * Opened when the repo is created; its cursor's column positions are what every helper below
     * reads by index.
     */
    val iosContactDao: IosContactDao = IosContactDB.getDatabase(app).contactEntityDao()

    companion object {
        const val TAG = "IosContactRepo"
        // The restore compares the first dash-separated part of a date string against this value,
        // and on a match replaces it with the current year.
        const val LOOP_REPRESENT = "0001"
    }

    var isUserCanceled: Boolean = false

    /**
     * Runs entirely on the IO dispatcher, reading the cursor to its end and closing it afterwards.
     * JSON parsing happens outside the try block below, so a parse error leaves this method
     * instead of being logged. An empty cursor skips the loop, and the cursor is simply closed.
     */
    suspend fun restoreIosContactsBatch() = withContext(Dispatchers.IO) {
        val operations = ArrayList<ContentProviderOperation>()
        // Source-row ids of contacts whose operations sit in the current batch; they are marked
        // applied only after that batch succeeds.
        val pendingApplyIds = ArrayList<Int>()
        // Must always equal operations.size, because back references are positions within the
        // batch's operation list. Every add must be paired with one increment; a missed increment
        // points later contacts' rows at the wrong insert.
        var backRefIdx = 0
        var batchCount = 0
        val iosContacts = iosContactDao.queryAllContacts()

        while (iosContacts.moveToNext()) {

            //add raw contact
            operations.add(addRawContact())
            // every data row of this contact refers back to the raw contact insert
            val rawIdIdx = backRefIdx++
            //add name
            operations.add(addNameColumns(iosContacts, rawIdIdx))
            // The name insert is always added, so this increment is unconditional. The data rows
            // below increment only when their operation is actually added.
            backRefIdx++
            //add phone
            val phoneList = if (iosContacts.isNull(18)) null else iosContacts.getString(18)
            if (!phoneList.isNullOrBlank()) {
                // Example: with two phones in the first contact of a batch, the raw contact is at
                // 0, the name at 1 and the phones at 2 and 3. The next contact's raw contact is
                // then at 4.
                val phone =
                    Gson().fromJson<List<PhonePOJO>>(phoneList, object : TypeToken<List<PhonePOJO?>?>() {}.type)
                for (data in phone) {
                    var operation = addPhoneColumns(data, rawIdIdx)
                    operation?.let {
                        operations.add(operation)
                        backRefIdx++
                    }
                }
            }
            //add event
            val allEvents = ArrayList<EventPOJO>()
            // Columns 15 and 16 each may hold a birthday; both are added when present, so one
            // contact can get two birthday rows.
            val birthday = if (iosContacts.isNull(15)) null else iosContacts.getString(15)
            addBirthday(birthday, allEvents)
            val altBirthday = if (iosContacts.isNull(16)) null else iosContacts.getString(16)
            addBirthday(altBirthday, allEvents)
            // Column 19 holds a JSON array of dated entries, each turned into a custom event.
            val eventList = if (iosContacts.isNull(19)) null else iosContacts.getString(19)
            if (!eventList.isNullOrBlank()) {
                val eventListPojo =
                    Gson().fromJson<List<DatePOJO>>(eventList, object : TypeToken<List<DatePOJO?>?>() {}.type)
                for (data in eventListPojo) {
                    val eventDate: String = toStandardDate(data.date)
                    // Type 0 is the contacts API's TYPE_CUSTOM, so the provider uses the entry's
                    // own label.
                    val eventPOJO = EventPOJO(0, eventDate, data.label)
                    allEvents.add(eventPOJO)
                }
            }
            // Birthdays come first in allEvents, followed by the custom events, and all share the
            // same raw-contact back reference.
            for (data in allEvents) {
                val operation = addEventColumns(data, rawIdIdx)
                operation?.let {
                    operations.add(operation)
                    backRefIdx++
                }
            }


            //add email
            val emailList = if (iosContacts.isNull(17)) null else iosContacts.getString(17)
            if (!emailList.isNullOrBlank()) {
                val email =
                    Gson().fromJson<List<EmailPOJO>>(emailList, object : TypeToken<List<EmailPOJO?>?>() {}.type)
                for (data in email) {
                    val operation = addEmailColumns(data, rawIdIdx)
                    operation?.let {
                        operations.add(operation)
                        backRefIdx++
                    }
                }
            }
            //add job info
            val operation = addJobColumns(iosContacts, rawIdIdx)
            operation?.let {
                operations.add(operation)
                backRefIdx++
            }

            //add address
            val addressList = if (iosContacts.isNull(23)) null else iosContacts.getString(23)
            if (!addressList.isNullOrBlank()) {
                val addressListPojo =
                    Gson().fromJson<List<AddressPOJO>>(addressList, object : TypeToken<List<AddressPOJO?>?>() {}.type)
                for (data in addressListPojo) {
                    val operations2 = addAddressColumns(data, rawIdIdx)
                    operations2?.let {
                        operations.add(operations2)
                        backRefIdx++
                    }
                }
            }

            //add website
            val websiteList = if (iosContacts.isNull(21)) null else iosContacts.getString(21)
            if (!websiteList.isNullOrBlank()) {
                val websiteListPojo =
                    Gson().fromJson<List<UrlPOJO>>(websiteList, object : TypeToken<List<UrlPOJO?>?>() {}.type)
                for (data in websiteListPojo) {
                    val operation2 = addUrlColumns(data, rawIdIdx)
                    operation2?.let {
                        operations.add(operation2)
                        backRefIdx++
                    }
                }
            }
            // Shared by the IM column and the social-profile column, because both parse into
            // ProfilePOJO and both are written as IM rows.
            val profileType = object : TypeToken<List<ProfilePOJO>>(){}.type
            //add IM
            val imList = if (iosContacts.isNull(22)) null else iosContacts.getString(22)
            if (!imList.isNullOrBlank()) {
                val imListPojo = Gson().fromJson<List<ProfilePOJO>>(imList, profileType)
                for (data in imListPojo) {
                    val insertOperation = addProfileColumns(data, rawIdIdx)
                    insertOperation?.let {
                        operations.add(insertOperation)
                        backRefIdx++
                    }
                }
            }
            //add social profile
            val profileList = if (iosContacts.isNull(20)) null else iosContacts.getString(20)
            if (!profileList.isNullOrBlank()) {
                val profileListPojo = Gson().fromJson<List<ProfilePOJO>>(profileList, profileType)
                for (data in profileListPojo) {
                    val insertProfileOperation = addProfileColumns(data, rawIdIdx)
                    insertProfileOperation?.let {
                        operations.add(insertProfileOperation)
                        backRefIdx++
                    }
                }
            }

            //add relation
            val relationList = if (iosContacts.isNull(24)) null else iosContacts.getString(24)
            if (!relationList.isNullOrBlank()) {
                val relationType = object : TypeToken<List<RelationPOJO>>(){}.type
                val relationListPojo = Gson().fromJson<List<RelationPOJO>>(relationList,relationType)
                for (data in relationListPojo) {
                    val insertReleationOperation = addRelationColumns(data, rawIdIdx)
                    insertReleationOperation?.let {
                        operations.add(insertReleationOperation)
                        backRefIdx++
                    }
                }
            }

            //add photo
            val photo = if (iosContacts.isNull(25)) null else iosContacts.getBlob(25)
            if (photo != null && photo.isNotEmpty()) {
                val photoOperation = addPhoto(photo,rawIdIdx)
                photoOperation?.let {
                    operations.add(photoOperation)
                    backRefIdx++
                }
            }

            // Column 0 is the row id used to mark this contact as applied. The mark is written
            // only after its batch has been accepted by the contacts provider. A null id skips
            // the mark.
            val applyId: Int? = if (iosContacts.isNull(0)) null else iosContacts.getInt(0)

            if (applyId != null) {
                pendingApplyIds.add(applyId)
            }

            // The batch is flushed after more than 100 contacts (the 101st), when the current row
            // is the cursor's last, or when the list holds more than 450 operations. The size
            // check runs only after a whole contact is added, so a batch can go past 450 by that
            // contact's rows. Checking isLast ensures the final partial batch is applied before
            // the loop ends.
            batchCount++
            if (batchCount > 100 || iosContacts.isLast || operations.size > 450) {
                CommLog.d(TAG,"$batchCount contacts written, isLast : ${iosContacts.isLast}")
                try {
                    // If this throws, the failure is only logged and the loop moves on to the next
                    // contact. Those contacts are not marked applied.
                    app.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
                    // Each id is written through the DAO one at a time, in the order its contact
                    // was read.
                    for (id in pendingApplyIds) {
                        iosContactDao.updateApplyState(AppliedStatePOJO(id, true))
                    }
                } catch (e: Exception) {
                    CommLog.e(TAG,"Error batch inserting iOS contact : $e")
                }
                // The reset happens whether or not applyBatch threw, so the next batch starts
                // again at back-reference index 0 with no leftover operations or ids.
                batchCount = 0
                backRefIdx = 0
                operations.clear()
                pendingApplyIds.clear()
            }

        }
        // By this point the isLast flush has already applied any remaining operations, so nothing
        // is pending when the cursor is closed.
        iosContacts.close()
    }

    /**
     * Writes the bytes as they are into the PHOTO column; the caller filters out empty arrays.
     */
    private fun addPhoto(thumbnail: ByteArray, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, thumbnail)
            .build()
    }

    /**
     * Every relation is stored as TYPE_CUSTOM, so its label text is what the provider shows.
     */
    private fun addRelationColumns(data: RelationPOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Relation.NAME,data.name)
            .withValue(ContactsContract.CommonDataKinds.Relation.TYPE,ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM)
            .withValue(ContactsContract.CommonDataKinds.Relation.LABEL,data.label)
            .build()
    }

    /**
     * Used for both IM and social-profile entries. The username becomes the IM data, and the
     * service becomes the custom protocol with TYPE_CUSTOM.
     */
    private fun addProfileColumns(im: ProfilePOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Im.LABEL,im.label)
            .withValue(ContactsContract.CommonDataKinds.Im.DATA,im.username)
            .withValue(ContactsContract.CommonDataKinds.Im.TYPE,ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM)
            .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,im.service)
            .build()

    }

    /**
     * Each URL is written as TYPE_HOMEPAGE with no label.
     */
    private fun addUrlColumns(url: UrlPOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Website.DATA,url.url)
            .withValue(ContactsContract.CommonDataKinds.Website.TYPE,ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)
            .build()
    }

    /**
     * Each address is written as TYPE_HOME. The POJO's state goes to REGION and its subLocality
     * goes to NEIGHBORHOOD.
     */
    private fun addAddressColumns(address: AddressPOJO, rawIdIdx: Int): ContentProviderOperation? {
        val builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,address.country)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,address.state)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,address.city)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,address.subLocality)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,address.street)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,address.postalCode)
            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
        return builder.build()
    }

    /**
     * Builds the organization row from the current cursor position, so it must be called while the
     * cursor sits on the contact being restored.
     */
    private fun addJobColumns(iosCursor: Cursor, rawIdIdx: Int): ContentProviderOperation? {
        // Columns 6 to 8 are company, title and department.
        val company = if (iosCursor.isNull(6)) null else iosCursor.getString(6)
        val department = if (iosCursor.isNull(8)) null else iosCursor.getString(8)
        val title = if (iosCursor.isNull(7)) null else iosCursor.getString(7)

        // Blank here means null, empty or whitespace only. If any one field has text, the others
        // are still written, including nulls.
        if (company.isNullOrBlank() && department.isNullOrBlank() && title.isNullOrBlank()) {
            return null
        }

        val builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,company)
            .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,department)
            .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,title)
        return builder.build()
    }

    /**
     * Each email is written as TYPE_MOBILE along with its label.
     */
    private fun addEmailColumns(email: EmailPOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS,email.address)
            .withValue(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
            .withValue(ContactsContract.CommonDataKinds.Email.LABEL,email.label).build()
    }

    /**
     * Splits on dashes. When the first part matches LOOP_REPRESENT, the current year is put in its
     * place and parts 1 and 2 are kept, so a matching value needs at least three parts. Any other
     * string, including one without dashes, is returned unchanged.
     */
    private fun toStandardDate(date: String): String {
        val eventDate = date.split("-")
        // split always yields at least one element, so index 0 is present even for an empty
        // string.
        if (eventDate[0] == LOOP_REPRESENT) {
            val now = Calendar.getInstance()
            val year = now.get(Calendar.YEAR)
            return "$year-${eventDate[1]}-${eventDate[2]}"
        }
        return date
    }

    /**
     * Appends a TYPE_BIRTHDAY event to allEvents when the value is not blank. Otherwise the list
     * is left untouched.
     */
    private fun addBirthday (birthday: String?, allEvents: ArrayList<EventPOJO>) {
        if (!birthday.isNullOrBlank()) {
            val eventDate: String = toStandardDate(birthday)
            // With a null label, getTypeLabel returns the platform's localized label for the
            // birthday type.
            val eventType: String = ContactsContract.CommonDataKinds.Event.getTypeLabel(
                app.resources, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, null
            ).toString()
            val eventPOJO = EventPOJO(
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                eventDate, eventType
            )
            allEvents.add(eventPOJO)
        }
    }

    // 要进行批量，必须调用此代码，make it back reference
    private fun addRawContact(): ContentProviderOperation {
        // Always the first operation for a contact; its index in the batch is the back reference
        // every data row uses. The account type and name are fixed strings.
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,"Local Phone Account")
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME,"Phone")
            .build()
    }

    private fun addNameColumns(iosCursor: Cursor, rawIdIdx: Int): ContentProviderOperation {
        // Cursor columns 1 and 10 to 13 hold family, suffix, prefix, given and middle. Columns 2
        // to 4 hold the phonetic family, middle and given names. Null columns are passed on as
        // null values.
        val family = if (iosCursor.isNull(1)) null else iosCursor.getString(1)
        val middle = if (iosCursor.isNull(13)) null else iosCursor.getString(13)
        val given = if (iosCursor.isNull(12)) null else iosCursor.getString(12)
        val prefix = if (iosCursor.isNull(11)) null else iosCursor.getString(11)
        val suffix = if (iosCursor.isNull(10)) null else iosCursor.getString(10)
        val phoneticG = if (iosCursor.isNull(4)) null else iosCursor.getString(4)
        val phoneticM = if (iosCursor.isNull(3)) null else iosCursor.getString(3)
        val phoneticF = if (iosCursor.isNull(2)) null else iosCursor.getString(2)
        // Always returns an insert, even when every name column is null, which is why the caller
        // counts it unconditionally.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,given)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,family)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,prefix)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,middle)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,suffix)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,phoneticG)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,phoneticM)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,phoneticF)
            .build()
    }

    /**
     * Each phone is written as TYPE_MOBILE, and its label is also stored.
     */
    private fun addPhoneColumns(data: PhonePOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,data.number)
            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
            .withValue(ContactsContract.CommonDataKinds.Phone.LABEL,data.label)
            .build()
    }

    /**
     * Copies type, label and date straight from the EventPOJO. Birthdays carry TYPE_BIRTHDAY with
     * a localized label, and list entries carry type 0 with their own label.
     */
    private fun addEventColumns(event: EventPOJO, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,rawIdIdx)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Event.TYPE,event.type)
            .withValue(ContactsContract.CommonDataKinds.Event.LABEL,event.label)
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE,event.date)
            .build()
    }

}
