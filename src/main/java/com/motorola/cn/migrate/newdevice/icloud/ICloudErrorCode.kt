/*
 * Integer result codes for the iCloud migration flow, shared as top-level constants so callers
 * compare against a name rather than a raw number. Every value is negative and distinct, but they
 * are not in order, so a new code must be checked against all existing ones.
 */
package com.motorola.cn.migrate.newdevice.icloud

const val GENERAL_EXCEPTION = -1

const val GENERAL_ERROR = -2

const val INVALID_ARGUMENTS = -3

const val FILE_NOT_FOUND = -8

const val FILE_PARSE_ERROR = -11

const val OBJECT_PARSE_ERROR = -13

const val NO_BACKUP_DEVICE_LIST = -30

const val AUTH_FAILED = -26

const val TWO_FACTOR_AUTH_REQUIRED = -29

const val TWO_STEP_VERIFICATION_REQUIRED = -28

const val NEED_TO_AGREE_TO_USE_DATA_NETWORK = -27

const val CANCELLED = -22

const val NOT_SIGNED_IN = -50

const val IN_PROGRESS = -51

const val NEED_TO_REFRESH_ACCOUNT = -52

const val RESPONSE_IS_EMPTY = -42

const val INVALID_DATA_FORMAT = -43

const val NEED_TO_RETRY = -35

const val SSL_HANDSHAKE_EXCEPTION = -34

const val OPERATION_FAILED = -36

const val TOO_MANY_VERIFICATION_CODE_SENT = -62

const val ID_LOCKED = -61

const val INVALID_URL = -63

const val NEED_TO_CHANGE_DOMAIN = -72

const val SKIP_RETRY = -74

const val NEED_TO_UPDATE_TERMS = -75

const val CLOUD_NOT_ACCESSIBLE = -31

const val SECURITY_KEYS_FOR_APPLE_ID = -105
