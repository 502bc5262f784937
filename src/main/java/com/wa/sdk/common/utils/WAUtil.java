/*
 * Gathers device, app and packaging facts for the SDK. These are an MD5 hex digest, manifest
 * meta-data, device identifiers, the wlan0 MAC, a channel read from APK entry names, the time
 * zone, the device type and a micros conversion. The meta-data, device id, MAC and channel lookups
 * catch failures, log them and return null or "" instead of throwing.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WAUtil {

    private static final String TAG = "WAUtil";

    private WAUtil() {
    }

    /**
     * @return lower-case hex MD5 of the UTF-8 bytes of s
     */
    public static String getMD5Hex(String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // String.valueOf makes a null input hash as the text "null".
        byte[] bytes = digest.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two hex digits, high nibble first; the masks drop the sign, so
            // byte 0xA5 (-91) gives "a5" and the result is always 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * @return the application's meta-data, or null when it cannot be read
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Can be null when the manifest declares no meta-data.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            LogUtil.e(TAG, "Read meta-data error: " + LogUtil.getStackTrace(e));
            return null;
        }
    }

    public static String getMataDataFromManifest(Context context, String key) {
        Bundle metaData = getMataDatasFromManifest(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        // Values may be ints or booleans, so they are turned into text; e.g. integer 123 gives
        // "123".
        return String.valueOf(metaData.get(key));
    }

    /**
     * @return the IMEI, or null when the permission is missing or the device has none
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException, a RuntimeException, is caught below and gives null.
            return tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "Device id unavailable: " + e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the wlan0 hardware address as aa:bb:..., or "" when unknown
     */
    public static String getMac(Context context) {
        try {
            // Only an interface named wlan0, in any case, is used, and the first match returns.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] address = ni.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x on a byte prints it unsigned, so {0x02, 0x00, 0xff} gives "02:00:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "Mac unavailable: " + e);
        }
        return "";
    }

    /**
     * 分包的渠道: an empty entry META-INF/&lt;prefix&gt;_&lt;channel&gt; in the APK names the channel.
     *
     * @return the channel, or "" when the APK carries none
     */
    public static String getChannelFromMetaInf(Context context, String prefix) {
        // Example: prefix "ch" and entry "META-INF/ch_abc" give "abc".
        String start = "META-INF/" + prefix + "_";
        String sourceDir = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (sourceDir == null) {
            return "";
        }
        try (ZipFile zipFile = new ZipFile(sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The length check skips a bare "META-INF/ch_" entry; the first match in zip order
                // wins.
                if (name.startsWith(start) && name.length() > start.length()) {
                    return name.substring(start.length());
                }
            }
        } catch (IOException | RuntimeException e) {
            // Logged only in debug mode, since a missing or unreadable APK just means no channel.
            LogUtil.d(TAG, "No channel in META-INF: " + e);
        }
        return "";
    }

    public static String getTimeZone() {
        // An ID such as "Europe/Paris", not an offset.
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static float microsToDollar(long micros) {
        // Float division, e.g. 990000 gives 0.99; large amounts lose precision.
        return micros / 1000000f;
    }
}
