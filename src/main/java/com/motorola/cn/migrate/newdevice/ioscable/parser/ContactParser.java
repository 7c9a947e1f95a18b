/*
 * Copies contacts from an iOS backup's AddressBook SQLite database into the Android contacts
 * provider. parse finds the database under the given path, opens it read-only and scans the
 * full-text search content table. For each row with phone text it builds a display name and takes
 * the first matching number, then calls insertContact. parse also records the database file size
 * and the inserted count, which getFileSize and getCount return afterward. updateProgress is never
 * called.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.motorola.cn.migrate.universal.DMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactParser extends Parser{
    private static final String TAG = "CalendarParser";
    private ContentResolver contentResolver;
    /**
     * Column positions in the search table; parse reads the name columns by the matching literals
     * 1, 2 and 3.
     */
    private static final int INDEX_FIRST = 1;
    private static final int INDEX_LAST = 2;
    private static final int INDEX_MIDDLE = 3;
    private static final int INDEX_PHONE = 17;

    /**
     * Both are set during parse and stay at their earlier values when parse returns before opening
     * the database.
     */
    private long dbFIleSize = 0;
    private int contactCount = 0;

    public ContactParser(ContentResolver contentResolver, ProgressUpdater progressUpdater) {
        super(progressUpdater);
        this.contentResolver = contentResolver;
    }

    @Override
    public int parse(String parsePath) {

        // a missing base directory is not treated as an error
        File targetDirectory = new File(parsePath);
        if (!targetDirectory.exists()) {
            // The counts are left unchanged on this path.
            return ParseErrorCode.SUCCEED;
        }

        //get target file
        String filePath = parsePath + "/HomeDomain/Library/AddressBook/AddressBook.sqlitedb";
        DMLog.INSTANCE.v(TAG, "Contact DB File: " + filePath);
        File targetFile = new File(filePath);
        // Reached only when the directory exists but the AddressBook database inside it does not.
        if(!targetFile.exists()) {
            DMLog.INSTANCE.e(TAG,filePath + " does not existed");
            return ParseErrorCode.ERROE_FILE_NOT_EXISTED;
        }

        //open db
        try(SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)) {
            // The size is read only after the open succeeds; try-with-resources closes the
            // database on every exit from the block.
            dbFIleSize = targetFile.length();

            if(sqLiteDatabase != null) {
                //parse
                String tableName = "ABPersonFullTextSearch_content";
                // select * makes the column indexes depend on the table's column order.
                Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
                // Reset on each parse, so getCount reports only the latest run.
                contactCount = 0;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String first = cursor.getString(1); // get first name
                        String last = cursor.getString(2);  // get last name
                        String middle = cursor.getString(3);//get middle name
                        String phoneNum = cursor.getString(INDEX_PHONE); // get phone number
                        // Rows with empty or null phone text are skipped and not counted.
                        if(!TextUtils.isEmpty(phoneNum)) {
                            if(first == null) {
                                first = "";
                            }

                            if(last == null) {
                                last = "";
                            }

                            if(middle == null) {
                                middle = "";
                            }

                            List<String> phoneNumberList = extractPhoneNumbers(phoneNum);
                            if(!phoneNumberList.isEmpty()) {
                                // The parts are joined with no separator, in last, middle, first
                                // order: last "Li", middle "", first "Ming" gives "LiMing".
                                String displayName = last + middle + first;
                                // Only the first match is stored; other numbers in the same text
                                // are dropped.
                                String firstPhoneNum = phoneNumberList.get(0);
                                insertContact(contentResolver, displayName, firstPhoneNum);

                                // Counted even when the insert fails, because insertContact
                                // catches its own exceptions.
                                contactCount++;
                            }
                        }
                    }

                    DMLog.INSTANCE.d(TAG,"Restored contacts amount: " + contactCount);
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught, so a failure in the query also returns
            // ERROR_FAIL_OPEN_DB.
            DMLog.INSTANCE.e(TAG, "Fail to open db with error: " + e.toString());
            return ParseErrorCode.ERROR_FAIL_OPEN_DB;
        }

        return ParseErrorCode.SUCCEED;
    }

    /**
     * Builds three inserts applied as one batch: a raw contact with no account, then name and
     * mobile-phone data rows. The back reference to index 0 fills each data row's raw contact id
     * from the first insert's result.
     */
    public void insertContact(ContentResolver contentResolver, String displayName, String phoneNumber) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // 创建一个新的raw contact记录
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // 插入联系人姓名记录
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .build());

        // 插入电话号码
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        try {
            // 批量处理插入操作
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            // The failure is only logged; the caller cannot tell whether the insert succeeded.
            DMLog.INSTANCE.d(TAG, "Exception : " + e.getMessage());
        }
    }

    /**
     * Matches an optional two- or three-digit prefix with an optional plus, one optional
     * whitespace, then "1" and ten more digits, and strips whitespace from each match. "+86
     * 13812345678" gives "+8613812345678". A plain "13812345678" still matches after the prefix
     * attempts backtrack. Numbers broken by dashes do not match. The pattern is compiled again on
     * every call.
     */
    public static List<String> extractPhoneNumbers(String input) {
        List<String> phoneNumbers = new ArrayList<>();
        Pattern pattern = Pattern.compile("(\\+?\\d{2,3})?\\s?1\\d{10}");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            phoneNumbers.add(matcher.group().replaceAll("\\s", ""));
        }
        return phoneNumbers;
    }

    @Override
    public int getCount() {
        // This is the number of rows passed to insertContact in the latest parse.
        return contactCount;
    }

    @Override
    public long getFileSize() {
        return dbFIleSize;
    }
}
