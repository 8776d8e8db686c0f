/*
 * An exception that carries a GGErrorCode and an extra message. The shorter constructors use the
 * code's enum name as the message and an empty string as the extra message.
 */
package com.garena.pay.android.exception;

import com.garena.pay.android.GGErrorCode;

public class GGException extends Exception {
    private final GGErrorCode errorCode;
    private final String extraMessage;

    public GGException(GGErrorCode errorCode) {
        this(errorCode, errorCode.name());
    }

    public GGException(GGErrorCode errorCode, String message) {
        this(errorCode, message, "");
    }

    public GGException(GGErrorCode errorCode, String message, String extraMessage) {
        super(message);
        this.errorCode = errorCode;
        this.extraMessage = extraMessage;
    }

    public GGErrorCode getErrorCode() {
        return errorCode;
    }

    public String getExtraMessage() {
        return extraMessage;
    }
}
