/*
 * Serves files as content URIs by subclassing androidx FileProvider, adding no behavior of its
 * own.
 */
package com.tencent.gcloud.msdk.common;

import androidx.core.content.FileProvider;

public class GarenaFileProvider extends FileProvider {}
