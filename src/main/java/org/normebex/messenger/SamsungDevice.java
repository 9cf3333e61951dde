/*
 * Reads the SEM_PLATFORM_INT field of Build.VERSION by reflection and splits it into version
 * parts. A positive or failed detection is cached in semDetected. For example, 130500 becomes
 * version 40500, major 4 and minor 500 / 100 = 5.0. The getters return 0 unless detection
 * succeeded.
 */
package org.normebex.messenger;

import android.os.Build;

import java.lang.reflect.Field;

public class SamsungDevice {
    private static Boolean semDetected;
    private static int semVersion;
    private static int semMajorVersion;
    private static float semMinorVersion;
    public static final int SAMSUNG_PLATFORM_TARGET = 40000;

    public static int getSemVersion() {
        if (isSamsung()) {
            return semVersion;
        }
        return 0;
    }

    public static int getSemMajorVersion() {
        if (isSamsung()) {
            return semMajorVersion;
        }
        return 0;
    }

    public static float getSemMinorVersion() {
        if (isSamsung()) {
            return semMinorVersion;
        }
        return 0f;
    }

    public static boolean isExperienceDevice() {
        return isSamsung() && (getSemVersion() == SAMSUNG_PLATFORM_TARGET);
    }

    public static boolean isSamsung() {
        if (semDetected != null) {
            return semDetected.booleanValue();
        }
        try {
            Field sdkIntFullField = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            sdkIntFullField.setAccessible(true);
            int sdkIntFull = (Integer) sdkIntFullField.get(null);
            // Values below the threshold return false without caching, so the reflection runs
            // again on the next call.
            if (sdkIntFull < 100000) {
                return false;
            }
            int version = sdkIntFull - 90000;
            semVersion = version;
            semMajorVersion = version / 10000;
            semMinorVersion = (float) (version % 10000) / 100f;
            semDetected = true;
        } catch (Exception e) {
            // A device without the field, or any other reflection failure, caches false for the
            // life of the process.
            semDetected = false;
        }
        return semDetected;
    }
}
