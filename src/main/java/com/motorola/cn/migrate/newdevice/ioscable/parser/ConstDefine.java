/*
 * Integer codes for each parser data type, with -1 as unknown; ParserFactory switches on these
 * values.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

public class ConstDefine {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_CALENDAR = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_CONTACT = 3;
}
