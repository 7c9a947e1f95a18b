/*
 * Turns a ConstDefine type code into a new parser bound to the given content resolver and progress
 * updater; each call creates a fresh instance.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

import android.content.ContentResolver;

import com.motorola.cn.migrate.newdevice.ioscable.parser.calendar.CalendarParser;
import com.motorola.cn.migrate.universal.DMLog;

public class ParserFactory {
    private static final String TAG = ParserFactory.class.getSimpleName();
    public static Parser instanceParser(int parserType, ProgressUpdater progressUpdater, ContentResolver contentResolver ) {
        Parser parser;
        // Only the calendar and contact types build a parser. TYPE_ALARM, TYPE_SMS and any other
        // value are logged and return null, so callers must check for null.
        switch (parserType) {
            case ConstDefine.TYPE_CALENDAR:
            {
                parser = new CalendarParser(contentResolver, progressUpdater);
                break;
            }

            case ConstDefine.TYPE_CONTACT:
            {
                parser = new ContactParser(contentResolver, progressUpdater);
                break;
            }

            default:
            {
                DMLog.INSTANCE.e(TAG, "Type is not support: " + parserType);
                parser = null;
                break;
            }
        }

        return parser;
    }
}
