/*
 * Holds a call's outcome as a value or an error: success stores the value with GGErrorCode.SUCCESS
 * and empty messages, failure stores null with the given code and messages. isSuccess looks only
 * at the code, and toString shows success(value) or failure(code, message) without the extra
 * message.
 */
package com.garena.android.model;

import com.garena.pay.android.GGErrorCode;

/**
 * The outcome of an SDK call: a value on success, or an error code with its message.
 */
public class Result<T> {
    private final T value;
    private final GGErrorCode errorCode;
    private final String message;
    private final String extraMessage;

    private Result(T value, GGErrorCode errorCode, String message, String extraMessage) {
        this.value = value;
        this.errorCode = errorCode;
        this.message = message;
        this.extraMessage = extraMessage;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(value, GGErrorCode.SUCCESS, "", "");
    }

    public static <T> Result<T> failure(GGErrorCode errorCode, String message) {
        // The two-argument form passes an empty extra message.
        return failure(errorCode, message, "");
    }

    public static <T> Result<T> failure(GGErrorCode errorCode, String message, String extraMessage) {
        return new Result<>(null, errorCode, message, extraMessage);
    }

    public boolean isSuccess() {
        return errorCode == GGErrorCode.SUCCESS;
    }

    public T getValue() {
        return value;
    }

    public GGErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    @Override
    public String toString() {
        return isSuccess() ? "success(" + value + ")" : "failure(" + errorCode + ", " + message + ")";
    }
}
