/*
 * Restores iOS contacts from copies of the iOS address-book SQLite databases, kept under the app's
 * external cache directory, into the Android contacts provider. restoreData reads person rows,
 * then multi-value rows with their labels and sub-entries, gives each multi-value an Android type
 * and custom label, and attaches it to its contact. It then adds thumbnails from a second database
 * and passes the finished list to insertContact. insertContact turns each contact into a
 * raw-contact insert followed by data-row inserts that refer back to it, and applies them in
 * batches. fileSize and fileCount are reset at the start of restoreData and hold the totals of the
 * last run.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

import android.app.Application
import android.content.ContentProviderOperation
import android.database.sqlite.SQLiteDatabase
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.Relation
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website
import com.motorola.cn.devicemigration.brcommon.CommLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Uses the Application only to reach its external cache directory and its content resolver; the
 * two counters below are public mutable state that callers read after restoreData returns.
 */
class IosCableContactRepo (private val app: Application) {

    /**
     * Bytes counted for the last restore: the main database file length plus the size of every
     * thumbnail blob attached to a contact; the image database file's own length is not added.
     */
    var fileSize: Long = 0L

    /**
     * Number of contacts passed to insertContact, lowered by the contact count of every batch
     * whose applyBatch threw; stays 0 when the main database is missing.
     */
    var fileCount: Int = 0

    /**
     * Base instant, in epoch milliseconds, that stored iOS date values are added to as seconds: 1
     * January 2001, 08:00:00 in the device's default time zone, computed once when the repo is
     * built. Fields not set here, such as milliseconds, keep the values Calendar.getInstance() had
     * at that moment.
     */
    var offsetDate: Long = Calendar.getInstance().run {
        set(Calendar.YEAR, 2001)
        set(Calendar.MONTH, Calendar.JANUARY)
        set(Calendar.DATE, 1)
        set(Calendar.HOUR_OF_DAY, 8)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        timeInMillis
    }

    /**
     * Runs the whole read-then-write pass synchronously on the calling thread. Every table is
     * first read into in-memory lists, the lists are joined by id, and contacts are written only
     * after all reading is done.
     */
    fun restoreData() {
        CommLog.d(TAG, "Read ios contact start.")
        // Counters are reset before the existence check, so a run that returns early reports zeros
        // rather than the previous run's totals.
        fileSize = 0L
        fileCount = 0

        // Open the database
        val databasePathStr = app.externalCacheDir!!.absolutePath + DATABASE_PATH
        val databaseFile = File(databasePathStr)
        // Both checks come before opening the file, so a missing or unreadable copy only logs a
        // warning and returns without inserting anything.
        if (!databaseFile.exists() || !databaseFile.canRead()) {
            CommLog.w(TAG, "Read ios contact failed, file exists = ${databaseFile.exists()}, canRead = ${databaseFile.canRead()}")
            return
        }
        // Only the main address-book file's length is counted here; thumbnail bytes are added
        // later, one matched contact at a time.
        fileSize += databaseFile.length()
        // Opened read-only; nothing is written back to this copy.
        val database = SQLiteDatabase.openDatabase(databasePathStr, null, SQLiteDatabase.OPEN_READONLY)

        // Read the contact info
        val contactCursor = database.query("ABPerson", null, null, null, null, null, null)
        // Contacts collected here are completed in place by the later multi-value and thumbnail
        // passes before they are inserted.
        val tmpContactItems = mutableListOf<IosCableContactItem>()

        // Get indexes for each column
        val idIdx = contactCursor.getColumnIndex("ROWID")
        // Column indexes are looked up once by name before the loop; getColumnIndex gives -1 for a
        // column that ABPerson lacks.
        val firstNameIdx = contactCursor.getColumnIndex("First")
        val lastNameIdx = contactCursor.getColumnIndex("Last")
        val middleNameIdx = contactCursor.getColumnIndex("Middle")
        val firstPhoneticIdx = contactCursor.getColumnIndex("FirstPhonetic")
        val middlePhoneticIdx = contactCursor.getColumnIndex("MiddlePhonetic")
        val lastPhoneticIdx = contactCursor.getColumnIndex("LastPhonetic")
        val organizationIdx = contactCursor.getColumnIndex("Organization")
        val departmentIdx = contactCursor.getColumnIndex("Department")
        val jobTitleIdx = contactCursor.getColumnIndex("JobTitle")
        val birthdayIdx = contactCursor.getColumnIndex("Birthday")
        val noteIdx = contactCursor.getColumnIndex("Note")
        val nicknameIdx = contactCursor.getColumnIndex("Nickname")

        while (contactCursor.moveToNext()) {
            // The ROWID becomes the contact id that ABMultiValue.record_id and the thumbnail
            // record_id are later matched against.
            val contactId = contactCursor.getInt(idIdx)
            val contactItem = IosCableContactItem(contactId)
            // For the below values, return an empty string if it is null
            contactItem.firstName = contactCursor.getString(firstNameIdx) ?: ""
            contactItem.middleName = contactCursor.getString(middleNameIdx) ?: ""
            contactItem.lastName = contactCursor.getString(lastNameIdx) ?: ""
            contactItem.firstPhoneticName = contactCursor.getString(firstPhoneticIdx) ?: ""
            contactItem.middlePhoneticName = contactCursor.getString(middlePhoneticIdx) ?: ""
            contactItem.lastPhoneticName = contactCursor.getString(lastPhoneticIdx) ?: ""
            contactItem.organization = contactCursor.getString(organizationIdx) ?: ""
            contactItem.department = contactCursor.getString(departmentIdx) ?: ""
            contactItem.jobTitle = contactCursor.getString(jobTitleIdx) ?: ""
            contactItem.note = contactCursor.getString(noteIdx) ?: ""
            contactItem.nickname = contactCursor.getString(nicknameIdx) ?: ""
            // Date doesn't match the pattern so we handle the date column seperately.
            val tmpBirthdayValue = if (contactCursor.isNull(birthdayIdx)) null else contactCursor.getString(birthdayIdx)
            // If birthday exists
            if (tmpBirthdayValue != null) {
                // The birthday text holds a number of seconds relative to offsetDate; it is parsed
                // as a Float and rounded to whole seconds before formatDate turns it into a date
                // string, e.g. "0" gives 2001-01-01.
                val birthdayFloat = tmpBirthdayValue.toFloat()
                // The birthday is added with no custom label and before any dates from
                // ABMultiValue, so it is the first event row written for the contact.
                contactItem.dates.add(IosCableContactDate(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, formatDate(birthdayFloat.roundToLong())))
            }

            tmpContactItems.add(contactItem)
        }

        // Close the cursor.
        contactCursor.close()

        // Read all multi value info
        val multiValueCursor = database.query("ABMultiValue", null, null, null, null, null, null)
        // Multi-value rows of all contacts are kept in one list; they are tied to contacts only
        // later, through recordId.
        val tmpMultiValues = mutableListOf<IosABMultiValue>()

        // Get indexes for each column
        val multiValueIdIdx = multiValueCursor.getColumnIndex("UID")
        val recordIdIdx = multiValueCursor.getColumnIndex("record_id")
        val propertyIdx = multiValueCursor.getColumnIndex("property")
        val multiValueLabelIdIdx = multiValueCursor.getColumnIndex("identifier")
        val multiValueLabelIdx = multiValueCursor.getColumnIndex("label")
        val multiValueValueIdx = multiValueCursor.getColumnIndex("value")

        while (multiValueCursor.moveToNext()) {
            // UID is the key that ABMultiValueEntry.parent_id points at.
            val multiValueId = multiValueCursor.getInt(multiValueIdIdx)
            val recordId = multiValueCursor.getInt(recordIdIdx)
            // property selects the kind of data in the row and is compared against the PROPERTY_
            // constants.
            val property = multiValueCursor.getInt(propertyIdx)
            val multiValueLabelId = multiValueCursor.getInt(multiValueLabelIdIdx)
            // This value can be null, so we return null directly if it is
            val multiValueLabel = if (multiValueCursor.isNull(multiValueLabelIdx)) {null} else {multiValueCursor.getInt(multiValueLabelIdx)}
            // Return an empty string if the value is null
            val multiValueValue = (if (multiValueCursor.isNull(multiValueValueIdx)) {null} else {multiValueCursor.getString(multiValueValueIdx)}) ?: ""
            // A null label id stays null here, so the resolution step can tell a missing label
            // from a label id that has no row.
            tmpMultiValues.add(IosABMultiValue(multiValueId, recordId, property, multiValueLabelId, multiValueLabel, multiValueValue))
        }

        // Close the cursor.
        multiValueCursor.close()

        // Labels, entries and entry keys are read only when at least one multi-value exists; with
        // none, contacts keep only the name, organization, note, nickname and birthday values read
        // above.
        if (tmpMultiValues.isNotEmpty()) {
            // Read labels for all multi values
            val tmpMultiValueLabels = HashMap<Int, String?>()
            // Label rows are read in cursor order, and each row's 1-based position is used as its
            // id instead of any column value. So the third row read becomes label id 3, and
            // ABMultiValue.label values are looked up by that id.
            val multiValueLabelCursor = database.query("ABMultiValueLabel", null, null, null, null, null, null)

            // Get indexes for each column
            val multiValueLabelValueIdx = multiValueLabelCursor.getColumnIndex("value")
            // On an empty table moveToFirst leaves isAfterLast true, so the loop below adds
            // nothing and the map stays empty.
            multiValueLabelCursor.moveToFirst()
            var currentMultiValueLabelId = 0

            while (!multiValueLabelCursor.isAfterLast) {
                currentMultiValueLabelId += 1
                val multiValueLabelValue = multiValueLabelCursor.getString(multiValueLabelValueIdx)
                tmpMultiValueLabels[currentMultiValueLabelId] = multiValueLabelValue
                multiValueLabelCursor.moveToNext()
            }

            // Close the cursor.
            multiValueLabelCursor.close()

            // Read multi value entries
            val multiValueEntries = mutableListOf<IosABMultiValueEntry>()
            // Entries are the named parts of compound multi-values, such as the pieces of an
            // address or the username and service of a profile; each points at its parent
            // multi-value through parent_id.
            val multiValueEntryCursor= database.query("ABMultiValueEntry", null, null, null, null, null, null)

            // Get indexes for each column
            val multiValueEntryParentIdIdx = multiValueEntryCursor.getColumnIndex("parent_id")
            val multiValueEntryKeyIdx = multiValueEntryCursor.getColumnIndex("key")
            val multiValueEntryValueIdx = multiValueEntryCursor.getColumnIndex("value")

            while (multiValueEntryCursor.moveToNext()) {
                val multiValueParentId = multiValueEntryCursor.getInt(multiValueEntryParentIdIdx)
                // key is a numeric id that is turned into a text name from ABMultiValueEntryKey
                // below.
                val multiValueEntryKey = multiValueEntryCursor.getInt(multiValueEntryKeyIdx)
                val multiValueEntryValue = multiValueEntryCursor.getString(multiValueEntryValueIdx)
                multiValueEntries.add(IosABMultiValueEntry(multiValueParentId, multiValueEntryKey, multiValueEntryValue))
            }

            // Close the cursor.
            multiValueEntryCursor.close()

            // Read multi value entry keys
            val multiValueEntryKeyCursor= database.query("ABMultiValueEntryKey", null, null, null, null, null, null)

            // Get indexes for each column
            val multiValueEntryKeyValueIdx = multiValueEntryKeyCursor.getColumnIndex("value")
            // As with labels, a key row's 1-based position is its id: the row at position n sets
            // the label of every entry whose key is n. The inner scan over all entries makes this
            // pass cost key rows times entries.
            multiValueEntryKeyCursor.moveToFirst()
            var currentMultiValueEntryId = 0

            while (!multiValueEntryKeyCursor.isAfterLast) {
                currentMultiValueEntryId += 1
                val multiValueEntryKeyValue = multiValueEntryKeyCursor.getString(multiValueEntryKeyValueIdx)
                for (entry in multiValueEntries) {
                    if (entry.key == currentMultiValueEntryId) {
                        entry.label = multiValueEntryKeyValue
                    }
                }
                multiValueEntryKeyCursor.moveToNext()
            }

            // Close the cursor.
            multiValueEntryKeyCursor.close()

            // Close the database.
            database.close()

            // Copies each entry's value into the matching field of its parent multi-value. An
            // entry is dropped when its parent is not found or when its key name is not one of the
            // listed names. When a name repeats on the same parent, the last entry read wins.
            for (entry in multiValueEntries) {
                val multiValue = findMultiValueByUID(tmpMultiValues, entry.parentId)
                if (multiValue != null) {
                    when(entry.label) {
                        "Country" -> multiValue.country = entry.value
                        "State" -> multiValue.state = entry.value
                        "City" -> multiValue.city = entry.value
                        "SubLocality" -> multiValue.subLocality = entry.value
                        "Street" -> multiValue.street = entry.value
                        "ZIP" -> multiValue.postalCode = entry.value
                        "username" -> multiValue.profileUsername = entry.value
                        "service" -> multiValue.profileService = entry.value
                    }
                }
            }

            // Sets type and customLabel on each multi-value from its label text. A property other
            // than the eight handled here keeps the type it was built with and is skipped when
            // contacts are assembled.
            for (multiValue in tmpMultiValues) {
                // A null label id is passed on as an empty string, and an id with no label row is
                // passed on as null; every resolver below treats both cases alike through
                // isNullOrEmpty.
                val label = if (multiValue.label == null) {""} else{tmpMultiValueLabels[multiValue.label]}
                when(multiValue.property) {
                    PROPERTY_PHONE -> getPhoneType(label, multiValue)
                    PROPERTY_EMAIL -> getEmailType(label, multiValue)
                    PROPERTY_ADDRESS -> getAddressType(label, multiValue)
                    // Instant-message rows and social-profile rows share one resolver, which
                    // compares the whole label text instead of searching it for a substring.
                    PROPERTY_IM -> getSocialProfileType(label, multiValue)
                    PROPERTY_URL -> getUrlType(label, multiValue)
                    PROPERTY_DATE -> getDateType(label, multiValue)
                    PROPERTY_RELATION -> getRelationType(label, multiValue)
                    PROPERTY_SOCIAL_PROFILE -> getSocialProfileType(label, multiValue)
                }
            }

            // Attaches each resolved multi-value to the contact whose id equals its recordId,
            // scanning every multi-value for each contact. Multi-values with no matching contact
            // are dropped. Within a contact, items keep the order of the ABMultiValue rows.
            for (contact in tmpContactItems) {
                for (multiValue in tmpMultiValues) {
                    if (contact.id == multiValue.recordId) {
                        if (multiValue.property == PROPERTY_PHONE) {
                            contact.phones.add(IosCableContactPhone(multiValue.type, multiValue.value, multiValue.customLabel))
                        } else if (multiValue.property == PROPERTY_EMAIL) {
                            contact.emails.add(IosCableContactEmail(multiValue.type, multiValue.value, multiValue.customLabel))
                        } else if (multiValue.property == PROPERTY_ADDRESS) {
                            contact.postals.add(IosCableContactPostal(
                                multiValue.country,
                                multiValue.state,
                                multiValue.city,
                                multiValue.subLocality,
                                multiValue.street,
                                multiValue.postalCode,
                                multiValue.type,
                                multiValue.customLabel
                            ))
                        }else if (multiValue.property == PROPERTY_DATE) {
                            // Event values go through the same seconds-from-offsetDate conversion
                            // as the birthday, so a value of 86400 becomes 2001-01-02.
                            contact.dates.add(IosCableContactDate(multiValue.type, formatDate(multiValue.value.toFloat().roundToLong()), multiValue.customLabel))
                        }else if (multiValue.property == PROPERTY_IM) {
                            // The instant-message branch and the social-profile branch build the
                            // same profile item from the username and service entries, and both
                            // are later written as Im rows.
                            contact.instantMessages.add(IosCableContactProfile(multiValue.profileUsername, multiValue.profileService, multiValue.type, multiValue.customLabel))
                        }else if (multiValue.property == PROPERTY_URL) {
                            contact.urls.add(IosCableContactUrl(multiValue.type, multiValue.value, multiValue.customLabel))
                        }else if (multiValue.property == PROPERTY_RELATION) {
                            contact.relations.add(IosCableContactRelation(multiValue.type, multiValue.value, multiValue.customLabel))
                        }else if (multiValue.property == PROPERTY_SOCIAL_PROFILE) {
                            contact.socialProfiles.add(IosCableContactProfile(multiValue.profileUsername, multiValue.profileService, multiValue.type, multiValue.customLabel))
                        }
                    }
                }
            }
        }

        // The photos are stored in the seperated database file
        val imageDatabasePathStr = app.externalCacheDir!!.absolutePath + IMAGE_DATABASE_PATH
        val imageDatabaseFile = File(imageDatabasePathStr)

        // Thumbnails are optional: when the image database is absent, contacts are inserted
        // without photos.
        if (imageDatabaseFile.exists()) {
            // Only use thumbnails, not needs full photo.
            val imageDatabase = SQLiteDatabase.openDatabase(imageDatabasePathStr, null, SQLiteDatabase.OPEN_READWRITE)
            // Only rows with format 0 are read. When several such rows share a record_id, each one
            // overwrites the previous thumbnail, so the last row read wins.
            val imageCursor = imageDatabase.query("ABThumbnailImage", null, "format=?", arrayOf("0"), null, null, null)

            // Get indexes for each column
            val imageRecordIdIdx = imageCursor.getColumnIndex("record_id")
            val imageDataIdx = imageCursor.getColumnIndex("data")

            while (imageCursor.moveToNext()) {
                val imageRecordId = imageCursor.getInt(imageRecordIdIdx)
                // Thumbnails whose record id matches no ABPerson row are skipped and are not
                // counted in fileSize.
                val contactItem = findContactItemByRecordId(tmpContactItems, imageRecordId)
                if (contactItem != null) {
                    val data = imageCursor.getBlob(imageDataIdx)
                    contactItem.thumbnail = data
                    fileSize += data.size
                }
            }

            // Close the cursor.
            imageCursor.close()

            // Close the database.
            imageDatabase.close()
        }

        CommLog.d(TAG, "Read ios contact end.")

        // Called even when no contacts were read, which sets fileCount to 0 in that case.
        insertContact(tmpContactItems)

        CommLog.d(TAG, "Write ios contact done.")
    }

    /**
     * Writes contacts through ContactsContract in batches. Each contact becomes one raw-contact
     * insert followed by its data-row inserts. Every data row names its raw contact by the
     * position of that raw insert in the current batch, so one contact's operations are never
     * split between two batches.
     */
    private fun insertContact(contacts: List<IosCableContactItem>) {
        fileCount = contacts.size
        CommLog.d(TAG, "Write ios contact start size = $fileCount.")

        if (contacts.isEmpty()) {
            return
        }

        // The same list is reused for every batch; it is cleared after each applyBatch call.
        val currentBatch = ArrayList<ContentProviderOperation>()
        // Position the next operation will take in currentBatch. It is advanced once for each
        // added operation and reset to 0 on every flush, so at the start of a contact it equals
        // currentBatch.size.
        var globalRawContactIdIdx = 0
        // Contacts in the current batch, used both for the flush threshold and to correct
        // fileCount when a batch fails.
        var localContactCount = 0
        // Contacts handled so far; reaching contacts.size forces the final flush, so no pending
        // operations are left unapplied.
        var totalContactCount = 0
        contacts.forEach { contact ->
            var endWait = false
            localContactCount++
            totalContactCount++

            // Index of the raw contact operation that all data rows of this contact refer back to
            val rawContactIdIdx = globalRawContactIdIdx

            // Insert a write operation at index pointed by [rawContactIdIdx] to create a raw contact
            currentBatch.add(addRawContact())

            // Insert the name columns referencing the raw contact at index pointed by [rawContactIdIdx]
            currentBatch.add(addNameColumns(contact, rawContactIdIdx))

            // Increment the Global raw contact id index
            globalRawContactIdIdx += 2


            // Insert the nickname columns
            if (contact.nickname.isNotEmpty()) {
                currentBatch.add(addNickname(contact.nickname, rawContactIdIdx))
                globalRawContactIdIdx ++
            }

            // Insert the phones columns
            if (contact.phones.isNotEmpty()) {
                for (phone in contact.phones) {
                    val phoneColumns = addPhoneColumns(phone, rawContactIdIdx)
                    // The index is advanced only together with an actual add, which keeps it equal
                    // to the batch size that the back-references depend on.
                    if (phoneColumns != null) {
                        currentBatch.add(phoneColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the date columns
            if (contact.dates.isNotEmpty()) {
                for (date in contact.dates) {
                    val dateColumns = addDateColumns(date, rawContactIdIdx)
                    if (dateColumns != null) {
                        currentBatch.add(dateColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the email columns
            if (contact.emails.isNotEmpty()) {
                for (email in contact.emails) {
                    val emailColumns = addEmailColumns(email, rawContactIdIdx)
                    if (emailColumns != null) {
                        currentBatch.add(emailColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the organization columns if exists
            val jobColumns = addJobColumns(contact.organization, contact.department, contact.jobTitle, rawContactIdIdx)
            // Organization data is optional: addJobColumns returns null when all three fields are
            // blank, and then nothing is added and the index stays put.
            if (jobColumns != null) {
                currentBatch.add(jobColumns)
                globalRawContactIdIdx++
            }

            // Insert the postal columns
            if (contact.postals.isNotEmpty()) {
                for (postal in contact.postals) {
                    val postalColumns = addAddressColumns(postal, rawContactIdIdx)
                    if (postalColumns != null) {
                        currentBatch.add(postalColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the url columns
            if (contact.urls. isNotEmpty()) {
                for (url in contact.urls) {
                    val urlColumns = addUrlColumns(url, rawContactIdIdx)
                    if (urlColumns != null) {
                        currentBatch.add(urlColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the social profile columns
            if (contact.socialProfiles.isNotEmpty()) {
                for (socialProfile in contact.socialProfiles) {
                    val socialProfileColumns = addProfileColumns(socialProfile, rawContactIdIdx)
                    if (socialProfileColumns != null) {
                        currentBatch.add(socialProfileColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the im columns
            if (contact.instantMessages.isNotEmpty()) {
                // Instant messages are written after social profiles with the same builder, so
                // both end up as Im rows for this contact.
                for (im in contact.instantMessages) {
                    val profileColumns = addProfileColumns(im, rawContactIdIdx)
                    if (profileColumns != null) {
                        currentBatch.add(profileColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the relation columns
            if (contact.relations.isNotEmpty()) {
                for (relationship in contact.relations) {
                    val relationColumns = addRelationColumns(relationship, rawContactIdIdx)
                    if (relationColumns != null) {
                        currentBatch.add(relationColumns)
                        globalRawContactIdIdx++
                    }
                }
            }

            // Insert the note column if not empty
            if (!contact.note.isNullOrEmpty()) {
                val noteColumns = addNote(contact.note!!, rawContactIdIdx)
                if (noteColumns != null) {
                    currentBatch.add(noteColumns)
                    globalRawContactIdIdx++
                }
            }


            // Insert the photo column if a thumbnail exists
            val thumbnail = contact.thumbnail
            if (thumbnail != null) {
                // The thumbnail bytes read from the image database are written unchanged as the
                // photo.
                val thumbnailColumns = addThumbnail(thumbnail, rawContactIdIdx)
                if (thumbnailColumns != null) {
                    currentBatch.add(thumbnailColumns)
                    globalRawContactIdIdx++
                }
            }

            // The flush test runs only after all of a contact's operations are added, so a batch
            // can exceed 450 operations by up to one contact's rows, and it holds at most 101
            // contacts. Example: a first contact with a name, two phones and one email fills
            // positions 0 to 4, all referring back to 0. The next contact's raw insert then lands
            // at 5, and its rows refer back to 5.
            if (localContactCount > 100 || currentBatch.size > 450 || totalContactCount == contacts.size) {
                // Flag to decide if the current batch has to be written now
                endWait = true
            }

            if (endWait) {
                // Log the number of inserted contacts
                CommLog.d("IosContactRepo", "$localContactCount contacts written, isLast}")
                // Resetting here puts the next contact's raw insert at position 0 of the new
                // batch, which its back-references rely on.
                globalRawContactIdIdx = 0

                // A failed batch is logged and its contacts are removed from fileCount; the loop
                // moves on to the next batch.
                try {
                    // applyBatch runs the operations in order and fills each back-reference with
                    // the id returned by the raw-contact insert at the given position. That is why
                    // the raw insert must come before its data rows within the same batch.
                    app.contentResolver.applyBatch(ContactsContract.AUTHORITY, currentBatch)
                } catch (ex: Exception) {
                    CommLog.e("IosContactRepo", "Error batch inserting iOS contact : $ex")
                    // Every contact of the failed batch is subtracted, e.g. a failure with 101
                    // contacts pending lowers fileCount by 101; contacts from earlier batches that
                    // succeeded stay written.
                    fileCount -= localContactCount
                }
                localContactCount = 0
                currentBatch.clear()
            }
        }

        CommLog.d(TAG, "Write ios contact end.")
    }

    /**
     * Creates the raw contact under a fixed local account type and name, with the default
     * aggregation mode, so the provider may join it with matching existing contacts.
     */
    private fun addRawContact(): ContentProviderOperation {
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "Local Phone Account")
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone")
            .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
            .build()

    }

    /**
     * Writes all name parts into one StructuredName row that refers back to the raw insert at
     * rawIdIdx, including the empty strings restoreData stored for null columns.
     */
    private fun addNameColumns(contactItem: IosCableContactItem, rawIdIdx: Int): ContentProviderOperation {
        val lastName = contactItem.lastName
        val middleName = contactItem.middleName
        val firstName = contactItem.firstName
        val namePrefix = contactItem.namePrefix
        val nameSuffix = contactItem.nameSuffix
        val firstPhoneticName = contactItem.firstPhoneticName
        val middlePhoneticName = contactItem.middlePhoneticName
        val lastPhoneticName = contactItem.lastPhoneticName

        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
            .withValue(StructuredName.GIVEN_NAME, firstName)
            .withValue(StructuredName.FAMILY_NAME, lastName)
            .withValue(StructuredName.PREFIX, namePrefix)
            .withValue(StructuredName.MIDDLE_NAME, middleName)
            .withValue(StructuredName.SUFFIX, nameSuffix)
            .withValue(StructuredName.PHONETIC_GIVEN_NAME, firstPhoneticName)
            .withValue(StructuredName.PHONETIC_MIDDLE_NAME, middlePhoneticName)
            .withValue(StructuredName.PHONETIC_FAMILY_NAME, lastPhoneticName)
            .build()
    }

    /**
     * Stored with Nickname.TYPE_CUSTOM and without a label value.
     */
    private fun addNickname(nickname: String, rawIdIdx: Int): ContentProviderOperation {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
            .withValue(Nickname.NAME, nickname)
            .withValue(Nickname.TYPE, Nickname.TYPE_CUSTOM)
            .build()
    }

    /**
     * Type and label come from getPhoneType; ContactsContract uses LABEL as the shown label when
     * TYPE is TYPE_CUSTOM.
     */
    private fun addPhoneColumns(contactPhone: IosCableContactPhone, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, contactPhone.number)
            .withValue(Phone.TYPE, contactPhone.type)
            .withValue(Phone.LABEL, contactPhone.label)
            .build()
    }

    /**
     * The date is written to START_DATE in the form formatDate produced: yyyy-MM-dd, or the
     * yearless --MM-dd.
     */
    private fun addDateColumns(contactDate: IosCableContactDate, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
            .withValue(Event.TYPE, contactDate.type)
            .withValue(Event.LABEL, contactDate.label)
            .withValue(Event.START_DATE, contactDate.date)
            .build()
    }

    private fun addEmailColumns(contactEmail: IosCableContactEmail, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
            .withValue(Email.ADDRESS, contactEmail.address)
            .withValue(Email.LABEL, contactEmail.label)
            .withValue(Email.TYPE, contactEmail.type)
            .build()
    }

    /**
     * Returns null, so nothing is added, when organization, department and title are all null,
     * empty or whitespace; otherwise it writes all three fields, blank ones included.
     */
    private fun addJobColumns(organization: String?, department: String?, jobTitle: String?, rawIdIdx: Int): ContentProviderOperation? {
        return if (!organization.isNullOrBlank() || !department.isNullOrBlank() || !jobTitle.isNullOrBlank()) {
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
                .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY, organization)
                .withValue(Organization.DEPARTMENT, department)
                .withValue(Organization.TITLE, jobTitle)
                .build()
        } else {
            null
        }
    }

    /**
     * The iOS State part goes to REGION and SubLocality goes to NEIGHBORHOOD; the other parts map
     * by name.
     */
    private fun addAddressColumns(contactPostal: IosCableContactPostal, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
            .withValue(StructuredPostal.COUNTRY, contactPostal.country)
            .withValue(StructuredPostal.REGION, contactPostal.state)
            .withValue(StructuredPostal.CITY, contactPostal.city)
            .withValue(StructuredPostal.NEIGHBORHOOD, contactPostal.subLocality)
            .withValue(StructuredPostal.STREET, contactPostal.street)
            .withValue(StructuredPostal.POSTCODE, contactPostal.postalCode)
            .withValue(StructuredPostal.TYPE, contactPostal.type)
            .withValue(StructuredPostal.LABEL, contactPostal.customLabel)
            .build()
    }

    /**
     * Used for both instant messages and social profiles. TYPE is always Im.TYPE_CUSTOM, while the
     * protocol and its custom name come from the profile item.
     */
    private fun addProfileColumns(im: IosCableContactProfile, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
            .withValue(CommonDataKinds.Im.DATA, im.username)
            .withValue(CommonDataKinds.Im.TYPE, CommonDataKinds.Im.TYPE_CUSTOM)
            .withValue(CommonDataKinds.Im.PROTOCOL, im.protocolType)
            .withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.customProtocol)
            .build()
    }

    /**
     * url.type is the Website type chosen by getUrlType, and the label is meaningful for the
     * custom type.
     */
    private fun addUrlColumns(url: IosCableContactUrl, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
            .withValue(Website.URL, url.url)
            .withValue(Website.TYPE, url.type)
            .withValue(Website.LABEL, url.label)
            .build()
    }

    /**
     * relation.name is the related person's name text, taken from the multi-value's value column.
     */
    private fun addRelationColumns(relation: IosCableContactRelation, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Relation.CONTENT_ITEM_TYPE)
            .withValue(Relation.NAME, relation.name)
            .withValue(Relation.TYPE, relation.type)
            .withValue(Relation.LABEL, relation.label)
            .build()
    }

    private fun addThumbnail(thumbnail: ByteArray, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
            .withValue(Photo.PHOTO, thumbnail)
            .build()
    }

    private fun addNote(note: String, rawIdIdx: Int): ContentProviderOperation? {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawIdIdx)
            .withValue(ContactsContract.RawContacts.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
            .withValue(Note.NOTE, note)
            .build()
    }

    /**
     * Maps the label text onto a Phone type by substring test, and the first matching branch wins.
     * An empty or missing label becomes TYPE_CUSTOM with an empty label, while the other resolvers
     * leave the type untouched in that case. iPhone and Apple Watch are matched without angle
     * brackets, so any label containing those words, e.g. "My iPhone", gets that fixed custom
     * label.
     */
    private fun getPhoneType(phoneTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        // Labels without a matching Android phone type are kept as custom labels
        if (phoneTypeRaw.isNullOrEmpty()) {
            iosABMultiValue.type = Phone.TYPE_CUSTOM
            iosABMultiValue.customLabel = ""
            return
        }
        when{
            phoneTypeRaw.contains("<Mobile>") -> iosABMultiValue.type = Phone.TYPE_MOBILE
            phoneTypeRaw.contains("<Home>") -> iosABMultiValue.type =  Phone.TYPE_HOME
            phoneTypeRaw.contains("<Work>") -> iosABMultiValue.type =  Phone.TYPE_WORK
            phoneTypeRaw.contains("<School>") -> {
                iosABMultiValue.type =  Phone.TYPE_CUSTOM
                iosABMultiValue.customLabel = "School"
            }
            phoneTypeRaw.contains("iPhone") -> {
                iosABMultiValue.type =  Phone.TYPE_CUSTOM
                iosABMultiValue.customLabel = "iPhone"
            }
            phoneTypeRaw.contains("Apple Watch") -> {
                iosABMultiValue.type =  Phone.TYPE_CUSTOM
                iosABMultiValue.customLabel = "Apple Watch"
            }
            phoneTypeRaw.contains("<Main>") -> iosABMultiValue.type =  Phone.TYPE_MAIN
            phoneTypeRaw.contains("<HomeFAX>") -> iosABMultiValue.type =  Phone.TYPE_FAX_HOME
            phoneTypeRaw.contains("<WorkFAX>") -> iosABMultiValue.type =  Phone.TYPE_FAX_WORK
            phoneTypeRaw.contains("<Pager>") -> iosABMultiValue.type =  Phone.TYPE_PAGER
            phoneTypeRaw.contains("<Other>") -> iosABMultiValue.type =  Phone.TYPE_OTHER
            else -> {
                iosABMultiValue.type =  Phone.TYPE_CUSTOM
                // Any other label text is kept whole as the custom label.
                iosABMultiValue.customLabel = phoneTypeRaw
            }
        }
    }

    /**
     * An empty or missing label returns without setting type or customLabel. The iCloud branch
     * gives the same result as the fallback: TYPE_CUSTOM with the whole label text.
     */
    private fun getEmailType(emailTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (emailTypeRaw.isNullOrEmpty()) {
            return
        }
        when{
            emailTypeRaw.contains("<Mobile>") -> iosABMultiValue.type = Email.TYPE_MOBILE
            emailTypeRaw.contains("<Home>") -> iosABMultiValue.type =  Email.TYPE_HOME
            emailTypeRaw.contains("<Work>") -> iosABMultiValue.type =  Email.TYPE_WORK
            emailTypeRaw.contains("<Other>") -> iosABMultiValue.type =  Email.TYPE_OTHER
            emailTypeRaw.contains("iCloud") -> {
                iosABMultiValue.type =  Email.TYPE_CUSTOM
                iosABMultiValue.customLabel = emailTypeRaw
            }
            else ->{
                iosABMultiValue.type =  Email.TYPE_CUSTOM
                iosABMultiValue.customLabel = emailTypeRaw
            }
        }
    }

    /**
     * <HomePage> is tested before <Home>, and each branch needs its full bracketed word; a School
     * label becomes the custom label "School".
     */
    private fun getUrlType(urlTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (urlTypeRaw.isNullOrEmpty()) {
            return
        }
        when{
            urlTypeRaw.contains("<HomePage>") -> iosABMultiValue.type = Website.TYPE_HOMEPAGE
            urlTypeRaw.contains("<Home>") -> iosABMultiValue.type =  Website.TYPE_HOME
            urlTypeRaw.contains("<Work>") -> iosABMultiValue.type =  Website.TYPE_WORK
            urlTypeRaw.contains("<School>") -> {
                iosABMultiValue.type =  Website.TYPE_CUSTOM
                iosABMultiValue.customLabel = "School"
            }
            urlTypeRaw.contains("<Other>") -> iosABMultiValue.type =  Website.TYPE_OTHER
            else ->{
                iosABMultiValue.type =  Website.TYPE_CUSTOM
                iosABMultiValue.customLabel = urlTypeRaw
            }
        }
    }

    /**
     * Only anniversary and other have built-in event types here, and any other non-empty label
     * becomes TYPE_CUSTOM with its text. Birthdays read from ABPerson never pass through this
     * resolver.
     */
    private fun getDateType(dateTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (dateTypeRaw.isNullOrEmpty()) {
            return
        }

        when{
            dateTypeRaw.contains("<Anniversary>") -> iosABMultiValue.type = Event.TYPE_ANNIVERSARY
            dateTypeRaw.contains("<Other>") -> iosABMultiValue.type =  Event.TYPE_OTHER
            else ->{
                iosABMultiValue.type =  Event.TYPE_CUSTOM
                iosABMultiValue.customLabel = dateTypeRaw
            }
        }
    }

    /**
     * Follows the same pattern as the URL resolver: an empty label leaves the multi-value
     * untouched, and School becomes the custom label "School".
     */
    private fun getAddressType(addressTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (addressTypeRaw.isNullOrEmpty()) {
            return
        }

        when{
            addressTypeRaw.contains("<Home>") -> iosABMultiValue.type = StructuredPostal.TYPE_HOME
            addressTypeRaw.contains("<Work>") -> iosABMultiValue.type =  StructuredPostal.TYPE_WORK
            addressTypeRaw.contains("<Other>") -> iosABMultiValue.type =  StructuredPostal.TYPE_OTHER
            addressTypeRaw.contains("<School>") -> {
                iosABMultiValue.type =  StructuredPostal.TYPE_CUSTOM
                iosABMultiValue.customLabel = "School"
            }
            else ->{
                iosABMultiValue.type =  StructuredPostal.TYPE_CUSTOM
                iosABMultiValue.customLabel = addressTypeRaw
            }
        }
    }

    /**
     * A missing label, or one not in the list below, sets type to PROTOCOL_CUSTOM and uses the
     * profileService field as the custom label. Known names store the matching Im protocol
     * constant in type.
     */
    private fun getSocialProfileType(socialProfileTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (socialProfileTypeRaw.isNullOrEmpty()) {
            iosABMultiValue.type = CommonDataKinds.Im.PROTOCOL_CUSTOM
            iosABMultiValue.customLabel = iosABMultiValue.profileService
            return
        }

        // This compares the whole label for equality, so "Skype" matches but "Skype Work" falls to
        // the custom branch.
        when(socialProfileTypeRaw) {
            "AIM" -> iosABMultiValue.type = CommonDataKinds.Im.PROTOCOL_AIM.toInt()
            "MSN" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_MSN.toInt()
            "Yahoo" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_YAHOO.toInt()
            "Skype" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_SKYPE.toInt()
            "QQ" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_QQ.toInt()
            "GoogleTalk" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK.toInt()
            "ICQ" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_ICQ.toInt()
            "Jabber" -> iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_JABBER.toInt()
            else ->{
                iosABMultiValue.type =  CommonDataKinds.Im.PROTOCOL_CUSTOM
                iosABMultiValue.customLabel = iosABMultiValue.profileService
            }
        }
    }

    /**
     * Son, Daughter and Child all map to TYPE_CHILD, and Other is written as TYPE_CUSTOM labelled
     * "Other". An empty label leaves the multi-value untouched.
     */
    private fun getRelationType(relationTypeRaw: String?, iosABMultiValue: IosABMultiValue) {
        if (relationTypeRaw.isNullOrEmpty()) {
            return
        }

        when{
            relationTypeRaw.contains("<Mother>") -> iosABMultiValue.type = Relation.TYPE_MOTHER
            relationTypeRaw.contains("<Father>") -> iosABMultiValue.type =  Relation.TYPE_FATHER
            relationTypeRaw.contains("<Parent>") -> iosABMultiValue.type =  Relation.TYPE_PARENT
            relationTypeRaw.contains("<Brother>") -> iosABMultiValue.type =  Relation.TYPE_BROTHER
            relationTypeRaw.contains("<Sister>") -> iosABMultiValue.type =  Relation.TYPE_SISTER
            relationTypeRaw.contains("<Son>") -> iosABMultiValue.type =  Relation.TYPE_CHILD
            relationTypeRaw.contains("<Daughter>") -> iosABMultiValue.type =  Relation.TYPE_CHILD
            relationTypeRaw.contains("<Child>") -> iosABMultiValue.type =  Relation.TYPE_CHILD
            relationTypeRaw.contains("<Friend>") -> iosABMultiValue.type =  Relation.TYPE_FRIEND
            relationTypeRaw.contains("<Spouse>") -> iosABMultiValue.type =  Relation.TYPE_SPOUSE
            relationTypeRaw.contains("<Partner>") -> iosABMultiValue.type =  Relation.TYPE_PARTNER
            relationTypeRaw.contains("<Manager>") -> iosABMultiValue.type =  Relation.TYPE_MANAGER
            relationTypeRaw.contains("<Assistant>") -> iosABMultiValue.type =  Relation.TYPE_ASSISTANT
            relationTypeRaw.contains("<Other>") -> {
                iosABMultiValue.type =  Relation.TYPE_CUSTOM
                iosABMultiValue.customLabel = "Other"
            }
            else -> {
                iosABMultiValue.type =  Relation.TYPE_CUSTOM
                iosABMultiValue.customLabel = relationTypeRaw
            }

        }
    }

    /**
     * Linear search that returns the first multi-value with that UID, or null when none matches;
     * it runs once for each entry.
     */
    private fun findMultiValueByUID(multiValues: List<IosABMultiValue>, uid: Int): IosABMultiValue? {
        return multiValues.find {
            it.UID == uid
        }
    }

    /**
     * Linear search that returns the first contact with that id, or null when none matches; it
     * runs once for each thumbnail row.
     */
    private fun findContactItemByRecordId(items: List<IosCableContactItem>, recordId: Int): IosCableContactItem? {
        return items.find {
            it.id == recordId
        }
    }

    /**
     * Converts seconds relative to offsetDate into a date string in the default time zone. A
     * result at or after the 1970 epoch includes the year, e.g. 0 gives 2001-01-01. A result
     * before the epoch drops the year and uses --MM-dd, so only month and day are kept.
     */
    private fun formatDate(timestamp: Long): String {
        val newTimeStamp= offsetDate + timestamp * 1000L
        val mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = newTimeStamp
        val format = if (newTimeStamp < 0) {
            SimpleDateFormat("--MM-dd", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        return format.format(mCalendar.time)
    }

    /**
     * Both paths are appended to the app's external cache directory path, so the iOS files must be
     * copied there before restoreData runs. The PROPERTY_ values are compared with
     * ABMultiValue.property; rows with any other property value are read but never attached to a
     * contact.
     */
    companion object {
        private const val TAG = "IosCableContactRepo"
        private const val DATABASE_PATH = "/DATA/HomeDomain/Library/AddressBook/AddressBook.sqlitedb"
        private const val IMAGE_DATABASE_PATH = "/DATA/HomeDomain/Library/AddressBook/AddressBookImages.sqlitedb"

        // ABMultiValue property definitions
        private const val PROPERTY_PHONE = 3
        private const val PROPERTY_EMAIL = 4
        private const val PROPERTY_ADDRESS = 5
        private const val PROPERTY_DATE = 12
        private const val PROPERTY_IM = 13
        private const val PROPERTY_URL = 22
        private const val PROPERTY_RELATION = 23
        private const val PROPERTY_SOCIAL_PROFILE = 46
    }

}
