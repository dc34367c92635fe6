/*
 * Identifies the device's vendor ROM from system properties, so other utilities can switch on
 * vendor-specific checks through isMiui, isOppo and isVivo. isRom probes properties with the shell
 * getprop command on its first call and caches the detected name in the static romName. Separate
 * helpers read properties through the hidden SystemProperties API and detect HarmonyOS and Mate
 * devices.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 一些 Rom 正对特性的适配
 */
public class RomUtils {
    private static String romName;
    @SuppressWarnings({"FieldCanBeLocal", "UnusedAssignment"})
    private static String romVersion;

    public static boolean isRom(String name) {
        // Once a name has been detected it is compared directly, so the property probes run only
        // while romName is null.
        if (romName != null) {
            return romName.equals(name);
        }

        // Probes run in a fixed order and the first non-empty property wins, so a device reporting
        // both MIUI and EMUI properties is classed as MIUI.
        if (!TextUtils.isEmpty(romVersion = getSystemProp("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProp("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProp("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProp("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProp("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            // Without vendor properties, a Build.DISPLAY containing FLYME in any case selects
            // FLYME. Otherwise the upper-cased manufacturer becomes the name, so a manufacturer
            // "Samsung" matches isRom("SAMSUNG").
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }

        return romName.equals(name);
    }

    /**
     * Gets marketing name.
     *
     * @return the marketing name
     */
    public static String getMarketingName() {
        return getSystemPropOrDefault("ro.config.marketing_name", null);
    }

    public static String getSystemProp(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Reads only the first output line; an IOException is logged and returns null, which
            // isRom treats like an empty value.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (p != null) {
                p.destroy();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Gets system prop or default.
     *
     * @param key  the key
     * @param defv the defv
     * @return the system prop or default
     */
    public static String getSystemPropOrDefault(String key, String defv) {
        String systemProp;
        try {
            // Reading this constant touches the hidden class, so if it is unavailable the
            // throwable lands in the catch and yields defv.
            int PROP_NAME_MAX = SystemProperties.PROP_NAME_MAX;
            Method get = SystemProperties.class.getDeclaredMethod("get", String.class);
            systemProp = (String) get.invoke(SystemProperties.class, key);
        } catch (Throwable e) {
            e.printStackTrace();
            return defv;
        }
        if (TextUtils.isEmpty(systemProp)) {
            return defv;
        } else {
            return systemProp;
        }
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isHuaweiMate() {
        String marketingName = getMarketingName();
        if (TextUtils.isEmpty(marketingName)) {
            return false;
        }

        // Matches "Mate" at the start or after whitespace, followed by whitespace or a digit,
        // ignoring case: "HUAWEI Mate 40" and "mate30" match, while "Ultimate 5" and "Mates" do
        // not.
        return Pattern.compile("(?:^|\\s)Mate[\\s0-9]", Pattern.CASE_INSENSITIVE).matcher(marketingName).find();
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }
}
