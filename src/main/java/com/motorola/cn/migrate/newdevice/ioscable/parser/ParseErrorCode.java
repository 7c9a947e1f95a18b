/*
 * Return codes for Parser.parse: zero means success and each negative value names a failure kind.
 * ContactParser returns 0, -1 and -2.
 */
package com.motorola.cn.migrate.newdevice.ioscable.parser;

public class ParseErrorCode {
    public static final int SUCCEED = 0;
    public static final int ERROE_FILE_NOT_EXISTED = -1;
    public static final int ERROR_FAIL_OPEN_DB = -2;
    public static final int ERROE_CURSOR_IS_NULL = -3;
    public static final int ERROE_PCSYNC_IS_NULL = -4;
    public static final int ERROR_FAIL_PARSE_EVENT = -5;
}
