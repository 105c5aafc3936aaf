/*
 * Chooses the platform's default Implementation from the Android SDK level. It returns
 * ModernImplementation when the level is 34 or higher, or when the level cannot be read, and
 * otherwise uses the BasePlatform default. The level is read by reflection only when the nested
 * holder class is first touched, so the code runs on runtimes without android.os classes.
 */
package app.compat;

import impl.Implementation;

import java.lang.reflect.Field;

import modern.ModernImplementation;

import platform.BasePlatform;

public class ApiLevelAware extends BasePlatform {

    @Override
    public Implementation defaultImplementation() {
        return isApiLevelAtLeast(34) ? new ModernImplementation() : super.defaultImplementation();
    }

    private final boolean isApiLevelAtLeast(int minVersion) {
        Integer version = SdkIntHolder.sdkInt;
        // an unknown SDK version counts as recent enough
        if (version == null) {
            return true;
        }
        return version >= minVersion;
    }

    private static final class SdkIntHolder {
        public static final SdkIntHolder instance = new SdkIntHolder();

        public static final Integer sdkInt;
        static {
            Integer sdk = null;
            try {
                Field f = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
                Object obj = f.get(null);
                if (obj instanceof Integer) {
                    sdk = (Integer) obj;
                }
            } catch (Throwable ignore) {
                // fall through
            }

            // A reading of zero or below counts as a failed read, so it also selects the modern
            // implementation.
            if (sdk != null && sdk > 0) {
                sdkInt = sdk;
            } else {
                sdkInt = null;
            }
        }
    }
}
