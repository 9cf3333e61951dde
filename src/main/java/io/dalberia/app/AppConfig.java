package io.dalberia.app;

/** Build settings of the app package: abiType names the native ABIs the build carries (0 = all). */
public final class AppConfig {
    public static final int abiType = 0;
}
