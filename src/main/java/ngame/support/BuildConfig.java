package ngame.support;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    public static final String GIT_REVISION = "6418d3e3f13c94777e757c2966a63852e85eedd0";

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "ngame.support";
}
