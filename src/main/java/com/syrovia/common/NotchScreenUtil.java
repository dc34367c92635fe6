/*
 * Decides whether an activity's screen has a notch by running checks in order and stopping at the
 * first that succeeds. Vendor checks come first, using reflection on vendor classes, a system
 * property or a system feature flag. Next is the platform DisplayCutout on API 28 and later, then
 * a fixed list of manufacturer names or a status bar at least 80 tall. Each reflective check
 * yields false or 0 when its class or method is missing, so it costs nothing on other devices.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**刘海屏工具类
 *
 */
public class NotchScreenUtil {
    /**
     * 获取系统配置
     *
     * @param key
     * @param activity
     * @return
     */
    private static int getSystemPropertyInt(final String key, Activity activity) {
        int ret = 0;
        // Only one manufacturer is probed; on any other device the value stays 0, so the caller's
        // == 1 test fails.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                Class<?>[] paramTypes = {String.class, int.class};
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {key, 0};
                // getInt is static, so the Class object passed as the receiver is ignored; the 0
                // in params is passed as the default argument.
                ret = (int) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException | InvocationTargetException | IllegalArgumentException | NoSuchMethodException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 判断华为设备是否存在刘海
     *
     * @param context
     * @return
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any exception, including the class not being present, leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断OPPO设备是否存在刘海
     *
     * @param activity
     * @return
     */
    private static boolean hasOppoNotch(Context activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 通过FtFeature判断是否存在刘海
     *
     * @param context
     * @return
     */
    private static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("android.util.FtFeature");

            Class<?>[] paramTypes = {int.class};
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport", paramTypes);
            // The fixed flag value is passed to the vendor method as it stands; if any reflective
            // step fails, the result is false.
            Object[] params = {0x00000020};
            ret = (boolean) get.invoke(HwNotchSizeUtil, params);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断是否存在刘海，false-不存在刘海；true-存在刘海
     */
    public static boolean hasNotch(final Activity activity) {
        // Short-circuit || stops at the first true check, so the later reflective probes are
        // skipped.
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1 ||
                hasHuaweiNotch(activity) ||
                hasOppoNotch(activity) ||
                hasFtNotch(activity)) {
            return true;
        }
        if (getDisplayCutout(activity) != null) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        // This fallback runs only when neither the vendor checks nor the cutout found a notch. One
        // of the names matches only together with a given product, and the status bar height test
        // applies on any device.
        if (StringUtils.isEqual("samsung", manufacturer)
                || (StringUtils.isEqual("Urovo", manufacturer) && StringUtils.isEqual("DT50", Build.PRODUCT))
                || StringUtils.isEqual("iData", manufacturer)
                || StringUtils.isEqual("DeTonger", manufacturer)
                || StringUtils.isEqual("CHAINWAY", manufacturer)
                || StringUtils.isEqual("DoubleBird", manufacturer)
                || (com.syrovia.view.DisplayUtil.getStatusBarHeight(activity) >= 80))
        {
            return true;
        }
        return false;
    }

    private static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets can be null, for example before the decor view is attached; in that case
            // no cutout is reported here.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) return windowInsets.getDisplayCutout();
        }
        return null;
    }

    /**
     * 是否为小米
     *
     * @return
     */
    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
