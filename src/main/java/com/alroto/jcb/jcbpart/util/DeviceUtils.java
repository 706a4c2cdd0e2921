package com.alroto.jcb.jcbpart.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Tells whether the app runs on an emulator, a virtual machine or a rooted phone.
 */
public class DeviceUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/sbin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/app/Superuser.apk"};
    private static final String[] VIRTUAL_DEVICE_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/socket/genyd", "/dev/socket/baseband_genyd", "/system/bin/nox-prop"};

    private DeviceUtils() {
    }

    /** True when the build describes an emulator image. */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("vbox86p")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** Also true when the phone network is the emulator's, named "Android". */
    public static boolean isEmulator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return isEmulator() || (telephony != null && "Android".equalsIgnoreCase(telephony.getNetworkOperatorName()));
    }

    /** True when the system is signed with test keys or a su binary is installed. */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        return anyExists(SU_PATHS);
    }

    /** True when the device files of an emulator or a virtual machine are present. */
    public static boolean isVirtualDevice() {
        return isEmulator() || anyExists(VIRTUAL_DEVICE_FILES);
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
