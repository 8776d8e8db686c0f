package com.zalsabex.sdk;

public enum SessionStatus {
    /** Built, or waiting for the server or the sign-in page. */
    OPENING(false),
    TOKEN_AVAILABLE(false),
    CLOSED_WITH_ERROR(true);

    private final boolean error;

    SessionStatus(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
