/*
 * Maps SDK errors to int codes. getErrorFromCode scans values() in declaration order and returns
 * the constant with that code; no two constants share a code, so there is one match or none, and
 * getErrorStringFromCode gives its name. For example 7 gives ACCESS_TOKEN_INVALID_GRANT, while 15,
 * which no constant has, gives UNKNOWN_ERROR.
 */
package com.garena.pay.android;

/**
 * Error codes of the platform SDK. SUCCESS is 0, which is also what the servers send as "result"
 * on success.
 */
public enum GGErrorCode {
    SUCCESS(0),
    ERROR(1),
    USER_CANCELLED(2),
    NETWORK_EXCEPTION(3),
    NETWORK_CONNECTION_EXCEPTION(4),
    ERROR_IN_PARAMS(5),
    LOGIN_FAILED(6),
    ACCESS_TOKEN_INVALID_GRANT(7),
    REFRESH_TOKEN_FAILED(8),
    ERROR_TOKEN_SESSION(9),
    GOP_ERROR_TOKEN(10),
    GOP_ERROR_SERVER(11),
    JAVASCRIPT_ERROR(12),
    UNSUPPORTED_API(13),
    APP_NOT_INSTALLED(14),
    SECURITY_VERIFIER_OTP_INVALID(20),
    SECURITY_VERIFIER_PASSWORD_INVALID(21),
    SECURITY_VERIFIER_TOKEN_INVALID(22),
    SECURITY_VERIFIER_BIND_STATE(23),
    UNKNOWN_ERROR(-1);

    private final int code;

    GGErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Unknown codes give UNKNOWN_ERROR. */
    public static GGErrorCode getErrorFromCode(int code) {
        for (GGErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }

    public static String getErrorStringFromCode(int code) {
        return getErrorFromCode(code).name();
    }
}
