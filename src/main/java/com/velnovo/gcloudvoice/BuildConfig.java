package com.velnovo.gcloudvoice;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.velnovo.gcloudvoice";

  public static final String GIT_REVISION = "933774d875b1f40b9429a7f67d716a0602dae492";

  public static final String BUILD_TYPE = "release";
}
