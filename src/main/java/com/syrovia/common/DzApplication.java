/*
 * Holds process-wide static state for the app: the Application instance, a dispatcher that
 * broadcasts visibility (what 2), active-activity (what 3) and language (what 4) changes to
 * registered handlers, and a table of per-activity lifecycle states. Lifecycle events reach
 * updateActivityState through this class's own ActivityCallbacks methods, which record even
 * states, and through platform callbacks registered on API 29 and above, which record the pre/post
 * states; both paths call scheduleVisibilityCheck. onCreate starts logging, loads preferences,
 * runs startup, captures the system locale before updateLanguage applies the stored or system
 * language to resources, then schedules a first visibility check and registers the screen
 * receiver. Each created activity runs the first-start flow, which either shows an agreement
 * dialog or goes straight to initializeWith and posts nextAction on startEvents. Helpers for debug
 * detection, private files, package info and device identifiers round it out.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.view.AgreementDialog;
import com.syrovia.view.CmActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * DZ 工程的Application基类
 */
@SuppressLint("NewApi")
public class DzApplication extends Application implements CmActivity.ActivityCallbacks {
    public static final DzLog log = DzLog.getLogger("DzApplication");

    /**
     * Handlers added through registerHandler receive what 2 with a Visibility, what 3 with the new
     * top Activity (possibly null) and what 4 when the language changes.
     */
    public static final HandlerHelper dispatcher = new HandlerHelper();
    /**
     * The same object as dispatcher, so it guards refreshCountdown, receiverRegistered,
     * tempFileCounter and the one-time initializer together; code that synchronizes on dispatcher
     * contends with all of these.
     */
    public static final Object lock = dispatcher;

    /**
     * Set by the constructor; while it is null, getApplication tries a reflective lookup and
     * caches what it finds here.
     */
    public static Application application = null;

    protected static volatile int sequence = 0;
    /**
     * Last published visibility; only the scheduled check writes it, and it starts as Visible
     * until the first check says otherwise.
     */
    protected static Visibility visibility = Visibility.Visible;
    public static Visibility getVisibility() {
        return visibility;
    }

    /**
     * 应用程序可见性状态定义
     */
    public enum Visibility {
        /** 不可见状态（处于后台或屏幕关闭） */Hidden,
        /** 可见状态（处于前台） */Visible,
        /** 可见但设备锁定状态（处于前台，即在锁屏状态时） */Locked
    }

    /**
     * 获取屏幕的可见性状态（亮屏、锁屏或灭屏）
     * @return 屏幕可见性状态
     */
    public static Visibility getScreenVisibility() {
        // Screen on with the keyguard in restricted input mode gives Locked, screen on without it
        // gives Visible, and screen off gives Hidden whatever the keyguard state.
        if (((PowerManager) getApplication().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            if (((KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                return Visibility.Locked;
            }
            return Visibility.Visible;
        }
        return Visibility.Hidden;
    }

    /**
     * Each constant carries a Locale (null for AUTO, which makes updateLanguage fall back to the
     * system language), a display-name resource, a short code and the charset name returned by
     * getCharsetName.
     */
    public enum Language {
        /** 自动识别 */ AUTO(null, R.string.DzCommon_language_auto, null, null),
        /** 简体中文 zh-Hans */ SIMPLIFIED_CHINESE(new Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("CN").build(), R.string.DzCommon_language_SIMPLIFIED_CHINESE, "zh", "GBK"),
        /** 中文繁體 zh-Hant */ TRADITIONAL_CHINESE(new Locale.Builder().setLanguage("zh").setScript("Hant").setRegion("TW").build(), R.string.DzCommon_language_TRADITIONAL_CHINESE, "tc", "BIG5"),
        /** English */ ENGLISH(Locale.US, R.string.DzCommon_language_ENGLISH, "en", "ISO8859-1"),
        /** Korean */ KOREAN(Locale.KOREA, R.string.DzCommon_language_KOREAN, "kr", "EUC-KR"),
        /** Portuguese */ PORTUGAL(new Locale("pt", "PT"), R.string.DzCommon_language_PORTUGAL, "pt", "ISO-8859-1"),
        /** Japanese */ JAPANESE(Locale.JAPAN, R.string.DzCommon_language_JAPANESE, "jp", "Shift_JIS"),
        /** German */ GERMAN(Locale.GERMANY, R.string.DzCommon_language_GERMAN, "de", "ISO-8859-1"),
        /** Italian */ ITALIAN(Locale.ITALIAN, R.string.DzCommon_language_ITALIAN, "it", "ISO-8859-1"),
        /** France */ FRANCE(Locale.FRANCE, R.string.DzCommon_language_FRANCE, "fr", "ISO-8859-1"),
        /** Spanish */ SPANISH(new Locale("es", "ES"), R.string.DzCommon_language_SPANISH, "es", "ISO-8859-1"),
        /** Russian */ RUSSIA(new Locale("ru", "RU"), R.string.DzCommon_language_RUSSIA, "ru", "ISO-8859-1"),
        /** NEDERLANDS */ NEDERLANDS(new Locale("nl", "NL"), R.string.DzCommon_language_NEDERLANDS, "nl", "ISO8859-1"),
        /** Norway */ NORWAY(new Locale("no", "NO"), R.string.DzCommon_language_NORWAY, "no", "ISO8859-1"),
        /** VietNam */ VIETNAM(new Locale("vi", "VN"), R.string.DzCommon_language_VIETNAM, "vi", "ISO8859-1"),
        ;

        public final Locale locale;
        public final int nameResId;
        public final String code;
        public final String charset;

        Language(Locale locale, int nameResId, String code, String charset) {
            this.locale = locale;
            this.nameResId = nameResId;
            this.code = code;
            this.charset = charset;
        }

        /**
         * Walks only the supported languages in enum order and returns the first match, or null.
         * The config value picks the rule: "language" compares language and, for Chinese, the
         * simplified/traditional variant; "region" compares country only; "all", any other value
         * or an empty value compares language and country. Example: zh_HK under "language" skips
         * SIMPLIFIED_CHINESE (zh_HK is traditional) and matches TRADITIONAL_CHINESE; under "all"
         * it matches neither, since HK differs from CN and TW. AUTO never matches a non-null
         * locale because its locale is null.
         */
        public static Language fromLocale(Locale locale) {
            if (locale == null) return null;
            String equalsType = DzConfig.getString(R.string.DzCommon_supportlocale_equalstype);
            for (Language language : getSupportedLanguages()) {
                if (!StringUtils.isEmpty(equalsType)) {
                    switch (equalsType) {
                    case "language":
                        if (isSameLanguageCompatible(locale, language.locale)) return language;
                        break;
                    case "region":
                        if (isSameCountry(locale, language.locale)) return language;
                        break;
                    case "all":
                    default:
                        if (isSameLocale(locale, language.locale)) return language;
                        break;
                    }
                } else if (isSameLocale(locale, language.locale)) return language;
            }
            return null;
        }

        /**
         * Only the language subtag is checked, so any "zh" locale counts, whatever its script or
         * country.
         */
        public static boolean isChinese(Locale locale) {
            if (locale == null) return false;
            final String[] languageChinese = { "zh" };
            if (DzArrays.contains(languageChinese, locale.getLanguage())) return true;
            return false;
        }

        /**
         * Every "zh" locale is exactly one of simplified or traditional under the two methods
         * below, so this is true only when both are Chinese and fall on the same side.
         */
        public static boolean isSameChinese(Locale left, Locale right) {
            if (left == null || right == null) return false;
            if (isChinese(left) && isChinese(right)) {
                if (isSimplifiedChinese(left) && isSimplifiedChinese(right)) return true;
                if (isTraditionalChinese(left) && isTraditionalChinese(right)) return true;
            }
            return false;
        }

        /**
         * The script wins over the country; without a script, any country other than HK, MO or TW,
         * including none, counts as simplified. Examples: "zh" alone is simplified; zh-Hans-HK is
         * simplified because of its script; zh_TW is not.
         */
        public static boolean isSimplifiedChinese(Locale locale) {
            if (locale == null) return false;
            final String[] languageChinese = { "zh" };
            if (DzArrays.contains(languageChinese, locale.getLanguage())) {
                final String[] scriptZhHans = { "Hans" };
                if (DzArrays.contains(scriptZhHans, locale.getScript())) return true;
                final String[] scriptZhHant = { "Hant" };
                if (DzArrays.contains(scriptZhHant, locale.getScript())) return false;
                final String[] cCountryZht = { "HK", "MO", "TW" };
                return !DzArrays.contains(cCountryZht, locale.getCountry());
            }
            return false;
        }

        /**
         * Mirror of isSimplifiedChinese: Hant script gives true, Hans gives false, and without a
         * script only HK, MO or TW count. Example: zh-Hans-TW is false, zh_MO is true.
         */
        public static boolean isTraditionalChinese(Locale locale) {
            if (locale == null) return false;
            final String[] languageChinese = { "zh" };
            if (DzArrays.contains(languageChinese, locale.getLanguage())) {
                final String[] scriptZhHant = { "Hant" };
                if (DzArrays.contains(scriptZhHant, locale.getScript())) return true;
                final String[] scriptZhHans = { "Hans" };
                if (DzArrays.contains(scriptZhHans, locale.getScript())) return false;
                final String[] cCountryZht = { "HK", "MO", "TW" };
                return DzArrays.contains(cCountryZht, locale.getCountry());
            }
            return false;
        }
    }

    /**
     * 判断指定Activity是否处于指定的状态
     * @param activity Activity
     * @param states 指定的状态列表
     * @return true，如果处于指定的状态，否则，false
     */
    public static boolean hasActivityState(Activity activity, int[] states) {
        // A null or empty state list gives false; an activity that is not recorded has state 0, so
        // it matches only if 0 is in the list.
        if (DzArrays.isEmpty(states)) return false;
        return DzArrays.contains(states, getActivityState(activity));
    }

    /**
     * Subject that isSignedWithDebugCertificate compares against each signing certificate's
     * subject.
     */
    protected static final X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Assigned in onCreate; showFirstStartDialog reads it, so the first-start flow depends on
     * onCreate having run.
     */
    public static TypedPrefs preferenceManager;

    /**
     * False before an Application is known or if reading the flags throws; otherwise reflects the
     * manifest's debuggable flag.
     */
    public static boolean isDebuggable() {
        Context context = application;
        if (context == null) {
            return false;
        } else {
            try {
                return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }

    /**
     * Tries two sources in turn. First it asks for this process's own memory state: a filled-in
     * pid with importance at or below IMPORTANCE_VISIBLE (lower values are more important) means
     * foreground. Otherwise it takes the top running task and requires that its text form does not
     * contain "isVisible=false" and that its base activity belongs to this package.
     */
    public static boolean isAppInForeground() {
        try {
            // 直接获取当前程序，并判断其当前状态
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            // A pid of 0 means the state was not filled in, so the importance value cannot be
            // trusted.
            if ((appProcessInfo.pid != 0) && (appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE))
                return true;
            // 通过ActivityManager直接获取最顶端的Task，并判断是否是当前程序
            List<ActivityManager.RunningTaskInfo> taskInfoList = ((ActivityManager) getContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
            if (taskInfoList != null && !taskInfoList.isEmpty()) {
                ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
                // Depends on the text form of RunningTaskInfo; when the marker is present the
                // method falls through to false.
                if (!taskInfo.toString().contains("isVisible=false")) {
                    ComponentName topActivity = taskInfo.baseActivity;
                    if (topActivity == null) return false;
                    return topActivity.getPackageName().equals(getContext().getPackageName());
                }
            }
            return false;
        } catch (Throwable ignored) {
            // Any failure counts as foreground, so the visibility check then reads the screen
            // state instead of reporting Hidden.
            return true;
        }
    }

    /**
     * Any one source is enough, checked in order: the debuggable flag, the configured debug flag,
     * then the signing certificate; all give false before an Application exists.
     */
    public static boolean isDebugMode() {
        if (application == null) return false;
        if (isDebuggable()) return true;
        if (isDebugConfig()) return true;
        return isSignedWithDebugCertificate();
    }

    /**
     * Parses each signature of this package as an X.509 certificate and returns true on the first
     * whose subject equals debugCertificate; any failure, including missing signatures, ends in
     * false.
     */
    public static boolean isSignedWithDebugCertificate() {
        Context context = application;
        if (context == null) {
            return false;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (int i = 0; i < signatures.length; ++i) {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signatures[i].toByteArray()));
                if (cert.getSubjectX500Principal().equals(debugCertificate)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static boolean isDebugConfig() {
        if (application == null) return false;
        // Reads the boolean debug switch from DzConfig; it is only consulted once an Application
        // exists.
        return DzConfig.getBoolean(R.string.DzCommon_debuggable);
    }

    public static boolean hasBluetoothLe() {
        // Unlike hasUsbHost there is no catch here, so a null Application makes this throw.
        final PackageManager pm = getApplication().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasUsbHost() {
        try {
            final PackageManager pm = getApplication().getPackageManager();
            return pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        } catch (Throwable e) {
            // Failures are logged and reported as the feature being absent.
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * Reads a file from the app's private files directory, sizing the buffer from available() and
     * decoding it as UTF-8. An empty name or any failure, such as a missing file, gives null.
     */
    public static String readPrivateFile(String filename) {
        if (TextUtils.isEmpty(filename)) return null;
        FileInputStream stream = null;

        try {
            stream = getContext().openFileInput(filename);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            // Nulling the stream after a successful close stops the cleanup below from closing it
            // a second time.
            stream = null;
            return new String(buffer, "UTF-8");
        } catch (Throwable e) {

        }

        // Reached only after a failure; closes the stream if it had been opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * Compares language and country only, so script and variant are ignored: zh-Hans-CN and
     * zh-Hant-CN count as equal here. Two nulls are equal; one null is not.
     */
    public static boolean isSameLocale(Locale left, Locale right) {
        if (left == null) return right == null;
        if (right == null) return false;
        if (!StringUtils.isEqual(left.getLanguage(), right.getLanguage())) return false;
        if (!StringUtils.isEqual(left.getCountry(), right.getCountry())) return false;
        return true;
    }

    /**
     * Language alone decides, except that two Chinese locales must also share the
     * simplified/traditional variant. Examples: en_US and en_GB are compatible; zh_CN and zh_TW
     * are not.
     */
    public static boolean isSameLanguageCompatible(Locale left, Locale right) {
        if (left == null) return right == null;
        if (right == null) return false;
        if (!StringUtils.isEqual(left.getLanguage(), right.getLanguage())) return false;
        // 中文还需区分简体与繁体
        if (Language.isChinese(left) && Language.isChinese(right)) {
            return Language.isSameChinese(left, right);
        }
        return true;
    }

    /**
     * Only the country is compared, so en_US and es_US count as the same.
     */
    public static boolean isSameCountry(Locale left, Locale right) {
        if (left == null) return right == null;
        if (right == null) return false;
        if (!StringUtils.isEqual(left.getCountry(), right.getCountry())) return false;
        return true;
    }

    /**
     * 延时刷新应用程序状态（是否在后台、是否锁屏等）
     * @param delay 延时时间
     */
    public static void scheduleVisibilityCheck(long delay) {
        // A non-zero countdown means a check is already pending, so the call returns at once and
        // its delay is ignored. Bursts of lifecycle and screen events collapse into one check this
        // way.
        synchronized (lock) {
            if (refreshCountdown > 0) return;
            // Five lets the runnable repost itself up to five more times at 100 ms intervals.
            refreshCountdown = 5;
        }
        // Each pass first decrements the countdown and reposts itself while it was still positive,
        // then compares the fresh visibility and top activity with the stored ones.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (refreshCountdown > 0) {
                        --refreshCountdown;
                        HandlerUtils.getMainHandler().postDelayed(this, 100);
                    }
                }

                try {
                    Visibility newVisibility;
                    if (!isAppInForeground()) {
                        newVisibility = Visibility.Hidden;
                    } else {
                        newVisibility = getScreenVisibility();
                    }

                    // A changed visibility is published only on the pass where the countdown has
                    // reached 0, so a state seen briefly between one activity pausing and the next
                    // resuming must last until then. Trace for a change: passes one to four
                    // decrement 5 to 1 and hold back; pass five takes 1 to 0, reposts once more
                    // and publishes, about delay+400 ms after scheduling.
                    if (newVisibility != visibility) {
                        if (refreshCountdown <= 0) {
                            visibility = newVisibility;
                            if (log.isDebugEnabled()) log.debug("Application's visibility is changed to " + newVisibility);
                            // 2：可见性变化事件
                            dispatcher.sendWhatObject(2, newVisibility);
                        }
                    } else if (refreshCountdown > 1) {
                        // When nothing has changed, the countdown drops to 1, leaving two more
                        // passes: the next takes it to 0 and reposts, and the one after ends the
                        // sequence.
                        refreshCountdown = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The top of the tracked list is compared by identity with activeActivity, and
                    // a change is published even when the new value is null.
                    Activity newActivity = getTopActivity();
                    if (newActivity != activeActivity) {
                        activeActivity = newActivity;
                        if (log.isDebugEnabled()) log.debug("Active activity is changed to " + activeActivity);
                        // 3：当前Activity变化事件
                        dispatcher.sendWhatObject(3, activeActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /** 是否已注册屏幕广播接收器 */
    protected static boolean receiverRegistered = false;
    /**
     * Remaining self-reposts of the visibility runnable; 0 means no check is pending, so a new
     * scheduleVisibilityCheck may start one. Guarded by lock.
     */
    protected static int refreshCountdown = 0;
    /** 已运行的Activity列表 */
    protected static List<Activity> activities = null;
    /**
     * Map&lt;Avtivity, ActivityState>
     * Activity的状态表
     */
    protected static Map<Activity, ActivityState> activityStates = null;
    /** 需要移除记录的状态（销毁相关） */
    protected static int[] removeStates = null;
    /**
     * Guards activities, activityStates and removeStates, which updateActivityState,
     * getActivityState and getTopActivity all touch.
     */
    protected static final Object activityLock = new Object();
    /**
     * Set after registerLifecycleCallbacks runs, so later calls do not register a second set of
     * platform callbacks.
     */
    protected static boolean lifecycleRegistered = false;
    /** 当前处于前台的Activity */
    protected static Activity activeActivity = null;

    /**
     * 首次启动流程的事件（nextAction、cancelAction）
     */
    public static HandlerHelper startEvents = new HandlerHelper();

    /** 用户同意或无需显示协议时发送的事件 */
    public static int nextAction = 1;
    /** 用户不同意时发送的事件 */
    public static int cancelAction = 2;

    /**
     * Most recent agreement dialog; the destruction of any activity dismisses it.
     */
    private AgreementDialog m_firstStartDialog;

    /**
     * Actual language read from DzConfig by updateLanguage; until then it is SIMPLIFIED_CHINESE,
     * which is what getCharsetName would see.
     */
    protected static Language language = Language.SIMPLIFIED_CHINESE;
    protected static Locale systemLocale = null;
    /**
     * Locale applied to resources by updateLanguage; onConfigurationChanged compares the new
     * configuration against it.
     */
    protected static Locale appLocale = null;

    /**
     * Next number for createTempFileName; it runs from 1 to 999999999 and then wraps.
     */
    protected static int tempFileCounter = 1;

    /**
     * Stores the instance at construction, so static helpers work even before onCreate.
     */
    public DzApplication() {
        application = this;
        Log.d(null, "Application initialized.");
    }

    /**
     * Returning false skips the dialog, so every created activity goes straight to initialization
     * and nextAction.
     */
    protected boolean isFirstStartEnabled() {
        return true;
    }

    /**
     * Created lazily on the first forwarded callback; while the factory returns null it is asked
     * again on every callback and nothing is forwarded.
     */
    protected CmActivity.ActivityCallbacks m_activityCallback = null;
    protected CmActivity.ActivityCallbacks createActivityCallbacks(DzApplication app, Activity activity) {
        return null;
    }

    /**
     * Set through setInitializer and run at most once by initializeWith.
     */
    protected ServerConnection.Initializer m_initializer = null;
    public void setInitializer(ServerConnection.Initializer initializer) {
        m_initializer = initializer;
    }

    /**
     * Checked outside the lock and again inside it, so only one caller runs init. If init throws,
     * the flag stays false and a later call tries again.
     */
    private boolean m_initialized = false;
    public void initializeWith(CmActivity activity) {
        if (!m_initialized && m_initializer != null)
            synchronized (lock) {
                if (!m_initialized && m_initializer != null) {
                    m_initializer.init(activity);
                    m_initialized = true;
                }
            }
    }

    /**
     * Preference key for the first-start flag, resolved lazily from a string resource with
     * "isFirstStart" as the fallback.
     */
    private String m_firstStartKey = null;
    /**
     * Called from onActivityCreated for every created activity, so while the flag is still true
     * each new activity shows the dialog again.
     */
    public void checkFirstStart(Activity activity) {
        showFirstStartDialog(activity, false);
    }

    /**
     * If the stored flag (default true) is set and first start is enabled, shows an agreement
     * dialog whose answer decides the event; otherwise it initializes and posts nextAction at
     * once.
     */
    protected void showFirstStartDialog(Activity activity, boolean notShowAgain) {
        if (m_firstStartKey == null) m_firstStartKey = ResourceUtils.getStringOrDefault(R.string.isFirstStart, "isFirstStart");
        // 判断是否是第一次启动
        Boolean isFirst = (Boolean) preferenceManager.get(m_firstStartKey, Boolean.TRUE);
        // 配置规定可显示，若不显示则直接进入主界面
        if (isFirst && isFirstStartEnabled()) {
            // The dialog receives the subclass text from getFirstStartDialogText and the
            // notShowAgain value along with the listener.
            m_firstStartDialog = new AgreementDialog(activity,
                    getFirstStartDialogText(),
                    notShowAgain,
                    new AgreementDialog.AgreementListener() {
                        @Override
                        public void onDisagree() {
                            // Disagreeing leaves the stored flag untouched, so the dialog appears
                            // again on the next created activity.
                            startEvents.sendWhat(cancelAction);
                        }
                        @Override
                        public void onAgree() {
                            if (m_firstStartKey == null) m_firstStartKey = ResourceUtils.getStringOrDefault(R.string.isFirstStart, "isFirstStart");
                            // The flag is stored as false before initialization and nextAction, so
                            // activities created afterwards skip the dialog.
                            preferenceManager.put(m_firstStartKey, Boolean.FALSE);
                            if (activity instanceof CmActivity) {
                                CmActivity cmActivity = (CmActivity) activity;
                                // Only a CmActivity whose shouldInitialize returns true triggers
                                // the one-time initializer.
                                if (cmActivity.shouldInitialize()) initializeWith(cmActivity);
                            }
                            startEvents.sendWhat(nextAction);
                        }
                    });
            m_firstStartDialog.show();
        } else {
            // Same as the agree path except that no flag is stored.
            if (activity instanceof CmActivity) {
                CmActivity cmActivity = (CmActivity) activity;
                if (cmActivity.shouldInitialize()) initializeWith(cmActivity);
            }
            startEvents.sendWhat(nextAction);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(m_firstStartKey, "Application attachBaseContext()");
        super.attachBaseContext(base);
        // MultiDex must be installed from attachBaseContext, after the base context is attached
        // and before other classes load.
        androidx.multidex.MultiDex.install(this);
    }

    protected String getFirstStartDialogText() {
        // Default text is null; subclasses supply the agreement text.
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // State 2 (created) is recorded before the first-start flow, so the activity is already
        // tracked while that flow runs.
        updateActivityState(activity, 2);
        checkFirstStart(activity);

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 17 is one of the removal states, so the activity leaves both the list and the state
        // table here.
        updateActivityState(activity, 17);
        if (m_firstStartDialog != null) {
            m_firstStartDialog.dismiss();
        }

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        updateActivityState(activity, 11);
        // State 11 is paused; a pause can change what is in front, so a visibility check follows.
        scheduleVisibilityCheck(100);

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // State 8 is resumed.
        updateActivityState(activity, 8);
        scheduleVisibilityCheck(100);

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // No state is recorded for saving instance state; the call is only forwarded.
        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // State 5 is started.
        updateActivityState(activity, 5);
        scheduleVisibilityCheck(100);

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // State 14 is stopped.
        updateActivityState(activity, 14);
        scheduleVisibilityCheck(100);

        if (m_activityCallback == null) m_activityCallback = createActivityCallbacks(this, activity);
        if (m_activityCallback != null) m_activityCallback.onActivityStopped(activity);
    }

    /**
     * {@inheritDoc}
     * 语言为自动识别且系统语言与当前应用语言不兼容时，直接退出应用。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log.debug("Application onConfigurationChanged()");
        // Applies only when the stored language is AUTO and a locale has been applied. Example:
        // applied en_US and new en_GB are compatible, so the change passes to super; a new fr_FR
        // ends the process and super is never called.
        if (getStoredLanguage() == Language.AUTO && appLocale != null && !isSameLanguageCompatible(appLocale, newConfig.locale)) {
            // 这里直接退出应用
            exitApp();
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        // Logging is started before super.onCreate and everything else in this method.
        DzLog.start();
        DzLog.handlerHelper.sendWhat(1);
        super.onCreate();
        // Must be set before any activity creation reaches showFirstStartDialog, which reads it.
        preferenceManager = TypedPrefs.getInstance(this);
        log.debug("Application onCreate()");
        AppEnvironment.init(null);
        AppStartup.run();
        // This is captured before updateLanguage, so it holds the locale the process started with.
        // setLanguage compares against it.
        systemLocale = Locale.getDefault();
        updateLanguage();
        // The first check waits 2000 ms; later checks from lifecycle and screen events use 100 ms.
        scheduleVisibilityCheck(2000);
        // Also registers the platform lifecycle callbacks on API 29 and above.
        registerScreenReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log.debug("Application onLowMemory()");
    }

    @Override
    public void onTerminate() {
        log.debug("Application onTerminate()");
        super.onTerminate();
    }

    /**
     * Mutable holder for one activity's latest state; updates change it in place without replacing
     * the map entry.
     */
    public static class ActivityState {
        public int state;

        public ActivityState() {
            state = 0;
        }

    }

    /**
     * 记录Activity的状态。状态值1~18依次对应生命周期回调：
     * 创建前/创建/创建后、启动前/启动/启动后、恢复前/恢复/恢复后、
     * 暂停前/暂停/暂停后、停止前/停止/停止后、销毁前/销毁/销毁后
     */
    protected static void updateActivityState(Activity activity, int state) {
        // A null activity or a state outside 1 to 18 is ignored.
        if (activity == null || state <= 0 || state >= 19) return;
        synchronized (activityLock) {
            if (activities == null) activities = new LinkedList<>();
            if (activityStates == null) activityStates = new HashMap<>();
            // States 16, 17 and 18 (pre-destroy, destroy, post-destroy) drop the activity, so
            // whichever arrives first removes it and the later ones find nothing to remove.
            if (removeStates == null) removeStates = new int[] { 16, 17, 18 };
            if (DzArrays.contains(removeStates, state)) {
                activities.remove(activity);
                activityStates.remove(activity);
            } else {
                // An activity already in the list stays where it is, so list order follows when
                // each activity was first recorded, not when it was last resumed.
                if (!activities.contains(activity)) activities.add(activity);
                ActivityState activityState = activityStates.get(activity);
                if (activityState == null) {
                    activityState = new ActivityState();
                    activityState.state = state;
                    activityStates.put(activity, activityState);
                } else {
                    activityState.state = state;
                }
            }
        }
    }

    /**
     * 获取指定Activity的状态值
     * @param activity
     * @return 状态值，或者0，如果未记录此Activity
     */
    public static int getActivityState(Activity activity) {
        // Returns 0 for a null activity, an empty table or an activity that is not recorded.
        synchronized (activityLock) {
            if (activity == null || CollectionUtil.isMapEmpty(activityStates)) return 0;
            ActivityState activityState = activityStates.get(activity);
            return activityState == null ? 0 : activityState.state;
        }
    }

    /**
     * Returns the cached instance, or else calls the platform's ActivityThread.currentApplication
     * by reflection and caches the result. Failures are logged and leave null.
     */
    public static Application getApplication() {
        if (application == null) {
            try {
                Method method = ReflectUtils.findMethod(Class.forName("android.app.ActivityThread"), "currentApplication", null);
                if (method == null) {
                    log.error("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    application = (Application) method.invoke(null, null);
                }
            } catch (ClassNotFoundException e) {
                log.error("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable e) {
                log.errorFormat("", "DzApplication.getApplication() failed for %s", e.toString());
            }
        }

        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    /**
     * With external true it uses the external files directory under a folder named by
     * DzCommon_app_path, or by app_name when that is empty; any failure there, such as
     * getExternalFilesDir returning null, falls back to the internal files directory. With
     * external false it uses a private directory obtained through getDir("data", 0).
     */
    public static String getAppDataPath(boolean external) {
        String path;
        if (external) {
            try {
                String dirName = ResourceUtils.getString(R.string.DzCommon_app_path);
                if (TextUtils.isEmpty(dirName)) dirName = ResourceUtils.getString(R.string.app_name);
                path = getContext().getExternalFilesDir(dirName).getAbsolutePath();
                path = FileUtils.normalizePath(path);
                // The configured old path is appended to the new one, and that location is copied
                // into path only when it exists and path itself does not.
                String oldPath = ResourceUtils.getString(R.string.DzCommon_old_path1);
                if (!TextUtils.isEmpty(oldPath)) {
                    String oldPath2 = path + oldPath;
                    if (FileUtils.exists(oldPath2) && !FileUtils.exists(path))
                        FileUtils.copyFile(oldPath2, path);
                }
            } catch (Throwable e) {
                path = getContext().getFilesDir().getAbsolutePath();
            }
        } else {
            path = getContext().getDir("data", 0).getAbsolutePath();
        }

        // The result is normalized in every branch, including the fallbacks.
        return FileUtils.normalizePath(path);
    }

    /**
     * MODE_PRIVATE replaces any existing content. An empty name, null text or any failure gives
     * false; a failed close after a successful write still returns true.
     */
    public static boolean writePrivateFile(String filename, String text) {
        if (TextUtils.isEmpty(filename) || text == null)
            return false;
        FileOutputStream stream = null;
        try {
            stream = getContext().openFileOutput(filename, MODE_PRIVATE);
            stream.write(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e2) {
                }
            }
            return false;
        }

        try {
            stream.close();
        } catch (Throwable e) {
        }

        return true;
    }

    public static void setLanguage(Language newLanguage) {
        // Compared with the stored choice, not the actual language, so picking the same stored
        // language again does nothing.
        if (newLanguage == null || newLanguage == getStoredLanguage()) return;

        // The actual language before the update, compared afterwards to decide whether a restart
        // is needed.
        Language oldLanguage = getLanguage();

        // 保存
        PrefConfig.getInstance()
                .putEnum("dz_language", newLanguage)
                .commit();

        // 更新语言
        updateLanguage();

        // 按配置重启应用或刷新页面
        if (DzConfig.getBoolean(R.string.DzCommon_changeLanguage_restartApp)) {
            // 强制重启应用
            if (oldLanguage != getLanguage() || !isSameLocale(Locale.getDefault(), systemLocale)) {
                restartApp();
            }
        } else {
            // 页面处理
            if (activities != null && activities.size() > 0) {
                // Each live CmActivity is told to refresh, then one what 4 event goes to the
                // dispatcher.
                for (Activity activity : activities) {
                    if (activity instanceof CmActivity) {
                        ((CmActivity) activity).onLanguageChanged();
                    }
                }
                // 4：语言变化事件
                dispatcher.sendWhat(4);
            } else {
                // With no tracked activities the method behaves like the restart setting: it
                // restarts only when the actual language changed or the default locale differs
                // from the one captured at startup.
                if (oldLanguage != getLanguage() || !isSameLocale(Locale.getDefault(), systemLocale)) {
                    restartApp();
                }
            }
        }
    }

    /**
     * 重新启动应用的启动Activity并退出当前进程
     */
    public static void restartApp() {
        // Launches the package's launch intent from the top activity with NEW_TASK and CLEAR_TASK,
        // finishes that activity and then exits. With no tracked activity or no launch intent, the
        // process simply exits.
        try {
            Activity activity = getTopActivity();
            if (activity != null) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (null != intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    activity.startActivity(intent);

                    activity.finish();
                }
            }

            DzApplication.exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is logged and swallowed, so the sleep may end early without the caller
            // knowing.
            log.error(e.getMessage());
        }
    }

    /**
     * 退出app
     */
    public static void exitApp() {
        // 按配置先结束所有Activity
        if (LooseBoolean.parseWithDefault(ResourceUtils.getString(R.string.DzCommon_finish_all_activiyt_exit_process), false)) {
            // Only when the configured flag parses true (default false) are tracked activities
            // finished before the process is killed.
            if (activities != null && activities.size() > 0) {
                for (Activity activity : activities) {
                    if (activity != null) activity.finish();
                }
            }
        }

        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // Runs after killProcess as a second way to end the process.
        System.exit(1);
    }

    public static String getCharsetName() {
        // GBK when language is null or AUTO, otherwise the language's own charset. Example: KOREAN
        // gives "EUC-KR". updateLanguage never leaves AUTO, so after it the first branch applies.
        return language != null && language != Language.AUTO ? language.charset : "GBK";
    }

    public static Language getLanguage() {
        return language;
    }

    public static Locale getAppLocale() {
        return appLocale;
    }

    /**
     * 获取唯一标识（不保证100%唯一）
     * @return
     */
    public static String getDeviceUniqueId() {
        // 算法：
        // Android_ID, BOARD, BRAND, CPU_ABI, DEVICE, DISPLAY, HOST, ID, Manufacturer, MODEL, PRODUCT, TAGS, TYPE, USER
        try {
            String androidId;
            try {
                // Reads ANDROID_ID through Settings.System with the Secure key name; any failure
                // leaves an empty string, which then selects the first prefix below.
                androidId = Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
                androidId = "";
            }
            // Joins the ID and thirteen Build fields with "|" so that the hash covers all of them.
            String uniqueId = androidId
                    + "|" + Build.BOARD
                    + "|" + Build.BRAND
                    + "|" + Build.CPU_ABI
                    + "|" + Build.DEVICE
                    + "|" + Build.DISPLAY
                    + "|" + Build.HOST
                    + "|" + Build.ID
                    + "|" + Build.MANUFACTURER
                    + "|" + Build.MODEL
                    + "|" + Build.PRODUCT
                    + "|" + Build.TAGS
                    + "|" + Build.TYPE
                    + "|" + Build.USER;
            String prefix;
            // The prefix is chosen in order: an empty androidId first, then the two RomUtils
            // checks, else the last branch.
            if (TextUtils.isEmpty(androidId)) {
                prefix = "==";
            } else if (RomUtils.isHuaweiMate()) {
                prefix = "=D";
            } else if (RomUtils.isHarmonyOs()) {
                prefix = "=C";
            } else {
                prefix = "=A";
            }
            // Result is the two-character prefix, the Md5.hash of the joined string, and "=="; any
            // failure gives "=" alone.
            String l_deviceId = prefix + Md5.hash(uniqueId) + "==";
            return l_deviceId;
        } catch (Throwable ignored) {
            return "=";
        }
    }


    /**
     * 获取栈顶的Activity
     *
     * @return
     */
    public static Activity getTopActivity() {
        // Returns the last element, which is the activity most recently recorded for the first
        // time, or null when none are tracked.
        synchronized (activityLock) {
            if (!CollectionUtil.isCollectionEmpty(activities)) return activities.get(activities.size() - 1);
        }
        return null;
    }

    public static PackageInfo getCurrentPackageInfo() {
        return getPackageInfo(getContext());
    }

    public static PackageInfo getPackageInfo(Context context) {
        // A null context gives null here, whereas getPackageInfoByName falls back to the
        // application context.
        return context == null ? null : getPackageInfoByName(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfoByName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        // A null context is replaced by the application context; if that is also null the result
        // is null.
        if (context == null && (context = getContext()) == null) return null;
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and gives null; it is queried with flags 0, so no
            // signatures or components are included.
            log.errorFormat("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
        }

        return null;
    }

    /**
     * 使用android底层的Build来获取设备上的序列号
     * @return 设备序列号；如果未获取到，则返回"QDUMS"加上13个Build字段各自length()%10的数字（总长度为18位）
     */
    public static String getDeviceSerial() {
        String serial = null;
        try {
            // Build.getSerial is used on API 29 and above; any exception it throws is swallowed,
            // leaving serial null.
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Build.getSerial() : Build.SERIAL;
        } catch (Throwable ignored) {

        }

        // "UNKNOWN" in any case counts as no serial, so the fallback below is used.
        if ("UNKNOWN".equalsIgnoreCase(serial)) {
            serial = null;
        }

        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }

        try {
            String b = Build.BOARD;
            String c = Build.BRAND;
            String d = Build.CPU_ABI;
            String i = Build.DEVICE;
            String j = Build.DISPLAY;
            String k = Build.HOST;
            String o = Build.ID;
            String u = Build.MANUFACTURER;
            String m = Build.MODEL;
            String p = Build.PRODUCT;
            String t = Build.TAGS;
            String y = Build.TYPE;
            String s = Build.USER;
            // The string literal after the first term turns the rest into string concatenation, so
            // each length%10 is appended as a digit rather than summed. Example: BOARD of 12
            // characters, BRAND of 6 and CPU_ABI of 11 give "261".
            String firstPart = b.length() % 10 + "" + c.length() % 10 + d.length() % 10;
            String secondPart = i.length() % 10 + "" + j.length() % 10;
            String fiveAndSixPart = k.length() % 10 + "" + o.length() % 10;
            String sevenAndEightPart = u.length() % 10 + "" + m.length() % 10;
            String nineAndTenPart = p.length() % 10 + "" + t.length() % 10;
            String twelveAndThirteen = y.length() % 10 + "" + s.length() % 10;

            return "QDUMS" + firstPart + secondPart + fiveAndSixPart + sevenAndEightPart + nineAndTenPart + twelveAndThirteen;
        } catch (Throwable e) {
            // A failure such as a null Build field gives "UNKNOWN".
            return "UNKNOWN";
        }
    }

    /**
     * 获取已保存的语言设置，未保存时使用配置的默认语言
     * @return
     */
    public static Language getStoredLanguage() {
        // The default is the supported language whose name equals the first entry of
        // DzCommon_supportlocale_names, index 0 if none matches, and AUTO if none are supported.
        // Example: "KOREAN;ENGLISH" yields supported [ENGLISH, KOREAN] in enum order, with KOREAN
        // at index 1 as default. The saved "dz_language" value is read against that array.
        Language[] languageArray = getSupportedLanguages();
        String names = DzConfig.getString(R.string.DzCommon_supportlocale_names);
        String[] nameArray = null;

        if (!StringUtils.isEmpty(names)) {
            nameArray = names.split(";");
        }

        int defaultIndex = 0;
        if (!DzArrays.isEmpty(nameArray) && !DzArrays.isEmpty(languageArray)) {
            Language language;
            for (int i = 0; i < languageArray.length; i++) {
                language = languageArray[i];

                // If two languages matched, the later one would win; enum names are unique, so at
                // most one does.
                if (language != null && StringUtils.isEqual(language.name(), nameArray[0])) {
                    defaultIndex = i;
                }
            }
        }

        return PrefConfig.getInstance().getEnum(languageArray, "dz_language", DzArrays.isEmpty(languageArray) ? Language.AUTO : languageArray[defaultIndex]);
    }

    protected static void updateLanguage() {
        // AUTO has no locale, so the system language's locale is used; getSystemLanguage falls
        // back to ENGLISH and never returns AUTO, so appLocale ends non-null.
        appLocale = getStoredLanguage().locale;
        if (appLocale == null) {
            appLocale = getSystemLanguage().locale;
        }

        Resources resources = getApplication().getResources();
        Configuration config = resources.getConfiguration();
        // 只有在语言不相等的时候才更新
        if (appLocale != null && !isSameLocale(appLocale, config.locale))
        {
            // The comparison uses isSameLocale, so a difference in script alone, as between
            // zh-Hans-CN and zh-Hant-CN, does not update the configuration.
            config.setLocale(appLocale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // The actual language comes from DzCommon_actual_language with ENGLISH as the default, not
        // from appLocale; null or AUTO become ENGLISH, so language is never AUTO afterwards.
        language = DzConfig.getEnum(getSupportedLanguages(), R.string.DzCommon_actual_language, Language.ENGLISH);
        if (language == null || language == Language.AUTO) {
            language = Language.ENGLISH;
        }


    }

    /**
     * Keeps the enum constants named in the semicolon-separated config, in enum declaration order
     * rather than list order; unknown names are ignored, and an empty config gives an empty array.
     */
    public static Language[] getSupportedLanguages() {
        ArrayList<Language> languages = new ArrayList<Language>();
        Language[] languageArray = Language.values();
        String names = DzConfig.getString(R.string.DzCommon_supportlocale_names);
        String[] nameArray = null;
        if (!StringUtils.isEmpty(names)) {
            nameArray = names.split(";");
        }

        if (!DzArrays.isEmpty(nameArray)) {
            for (Language language : languageArray) {
                if (DzArrays.contains(nameArray, language == null ? null : language.name())) languages.add(language);
            }
        }

        return languages.toArray(new Language[0]);
    }

    public static Language getSystemLanguage() {
        // Only the first entry of the system locale list is matched against the supported
        // languages.
        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
        if (localeList != null && localeList.size() > 0) {
            Language language = Language.fromLocale(localeList.get(0));
            if (language != null) return language;
        }

        // ENGLISH when the list is empty or its first locale matches no supported language.
        return Language.ENGLISH;
    }

    public static void registerHandler(Handler handler) {
        // Makes sure the screen receiver, and with it the lifecycle callbacks, exist before the
        // handler starts waiting for events.
        registerScreenReceiver();
        dispatcher.addHandler(handler);
    }

    public static boolean deletePrivateFile(String filename) {
        if (TextUtils.isEmpty(filename))
            return false;
        try {
            // False for an empty name, when the file could not be deleted, or on any exception.
            return getContext().deleteFile(filename);
        } catch (Throwable e) {
        }

        return false;
    }

    protected static void registerLifecycleCallbacks() {
        // Pre/post callbacks exist only from API 29. They record the odd states 1, 3, 4, 6, 7, 9,
        // 10, 12, 13, 15 and the removal states 16 and 18, while this class's own callbacks record
        // the even states. The plain start, resume, pause and stop callbacks here only schedule a
        // visibility check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!lifecycleRegistered)
                getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        updateActivityState(activity, 1);
                    }

                    @Override
                    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        updateActivityState(activity, 3);
                    }

                    @Override
                    public void onActivityPreStarted(@NonNull Activity activity) {
                        updateActivityState(activity, 4);
                    }

                    @Override
                    public void onActivityPostStarted(@NonNull Activity activity) {
                        updateActivityState(activity, 6);
                    }

                    @Override
                    public void onActivityPreResumed(@NonNull Activity activity) {
                        updateActivityState(activity, 7);
                    }

                    @Override
                    public void onActivityPostResumed(@NonNull Activity activity) {
                        updateActivityState(activity, 9);
                    }

                    @Override
                    public void onActivityPrePaused(@NonNull Activity activity) {
                        updateActivityState(activity, 10);
                    }

                    @Override
                    public void onActivityPostPaused(@NonNull Activity activity) {
                        updateActivityState(activity, 12);
                    }

                    @Override
                    public void onActivityPreStopped(@NonNull Activity activity) {
                        updateActivityState(activity, 13);
                    }

                    @Override
                    public void onActivityPostStopped(@NonNull Activity activity) {
                        updateActivityState(activity, 15);
                    }

                    @Override
                    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityPreDestroyed(@NonNull Activity activity) {
                        updateActivityState(activity, 16);
                    }

                    @Override
                    public void onActivityPostDestroyed(@NonNull Activity activity) {
                        updateActivityState(activity, 18);
                    }

                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                        scheduleVisibilityCheck(100);
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        scheduleVisibilityCheck(100);
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        scheduleVisibilityCheck(100);
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                        scheduleVisibilityCheck(100);
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {

                    }
                });
        }
        // Set on every call, including below API 29 where nothing is registered, so later calls do
        // nothing there.
        lifecycleRegistered = true;
    }

    /**
     * 注册一个监听设备（主要是平板、手机）状态变化的广播接收器
     */
    public static void registerScreenReceiver(){
        // Registration happens once per process; with no Application yet the method returns
        // without setting the flag, so a later call can try again.
        synchronized (lock) {
            if(receiverRegistered)return;
            if (getApplication() == null) return;
            receiverRegistered = true;
        }
        IntentFilter filter = new IntentFilter();
        //屏幕亮屏广播
        filter.addAction("android.intent.action.SCREEN_ON");
        //屏幕灭屏广播
        filter.addAction("android.intent.action.SCREEN_OFF");
        //屏幕解锁广播
        filter.addAction("android.intent.action.USER_PRESENT");
        // Screen on, screen off and user-present broadcasts each schedule a check 100 ms later.
        getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (log.isVerboseEnabled()) log.verbose("On screen action: " + intent.getAction());
                scheduleVisibilityCheck(100);
            }
        }, filter);
        // Lifecycle callbacks are registered only through this path, so they depend on this method
        // completing once.
        registerLifecycleCallbacks();
    }

    public static String createTempFileName(String path, String extension) {
        int value;
        // The counter is read and advanced under lock, so concurrent callers get distinct numbers
        // until it wraps from 999999999 back to 1.
        synchronized (lock) {
            value = tempFileCounter;
            if (tempFileCounter >= 999999999) {
                tempFileCounter = 1;
            } else {
                ++tempFileCounter;
            }
        }

        // The extension is appended as given, so callers include the dot; the number is formatted
        // by ByteUtils.padNumber with width 3.
        String tmpFilename = "TEMP_" + ByteUtils.padNumber(value, 3) + extension;
        // With an empty path only the name is returned and no file is created.
        if (!TextUtils.isEmpty(path))
            FileUtils.createFile(path + File.separator + tmpFilename);

        return tmpFilename;
    }

    public static String getVersionName(boolean withCode) {
        PackageInfo packageInfo = getCurrentPackageInfo();
        if (packageInfo == null) return null;
        // Example: versionName "1.2.0" and versionCode 12 give "1.2.0(12)" when withCode is true;
        // when package info cannot be read the result is null.
        return withCode ? packageInfo.versionName + "(" + packageInfo.versionCode + ")" : packageInfo.versionName;
    }
}
