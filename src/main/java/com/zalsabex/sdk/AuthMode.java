package com.zalsabex.sdk;

/**
 * How a session authenticates; LEGACY_ENABLED lets it use the platform's own token endpoints.
 */
public enum AuthMode {
    LEGACY_ENABLED
}
