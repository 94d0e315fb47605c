/*
 * Compile-time constants for this module's build: debug off, release build type, an i18n flavor,
 * and a version name that SDK_VERSION reuses.
 */
package app.optional.emoticon;

public final class EmoticonBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.module.emoticon";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "i18n";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.11.0.0-dev14";
    public static final String SDK_VERSION = VERSION_NAME;
}
