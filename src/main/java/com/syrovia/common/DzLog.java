/*
 * Writes log lines to Android's Log when a logger's level allows. While ServerState.config holds a
 * nonzero mode, it also broadcasts them as JSON in a BroadcastData parcel to the log server app.
 * Loggers form a chain from lastLogger through previous, newest first, and also sit in a map keyed
 * by upper-cased tag. start() must run first, because it fixes the default level and passes the
 * handler to handlerHelper. The handler connects on message 1 and disconnects on message 2,
 * announcing level 0. While mode is on, each new logger schedules a StatusSender that broadcasts
 * every tag's level.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.receiver.LogReceiver;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import logserver.ServerState;

/**
 * DzLog，日志记录需要使用时，通过 [DzLog.getLogger("TAG")] 得到日志对象，然后直接使用。
 * 日志记录需要DzApplication开启后才能从服务器得到日志配置信息。
 */
@SuppressLint("DefaultLocale,UnspecifiedRegisterReceiverFlag")
public class DzLog {
    /**
     * Every broadcast in this class, whether client info, status or a log record, carries its
     * BroadcastData under this key, which resolves to the plain class name.
     */
    public static final String EXTRA_KEY = DzLog.class.getSimpleName();

    public static HandlerHelper handlerHelper = new HandlerHelper();
    /**
     * Starts at 1, which is below Log.VERBOSE (2), so loggers created before start() get a level
     * that start() later replaces; start() then sets this to 2 in debug mode or to Log.INFO (4)
     * otherwise.
     */
    protected static int defaultLevel = 1;
    protected static String appPackage;
    protected static String appName;
    /**
     * One shared Intent serves as the template for every message. Each send copies it and puts
     * the EXTRA_KEY extra on the copy, so a send never changes the shared Intent itself.
     */
    protected static Intent sendIntent = new Intent("com.syrovia.log.client.ACTION_SEND");
    /**
     * The receiver registered on connect; null while disconnected.
     */
    private static LogReceiver receiver;
    /**
     * Only message codes 1 and 2 do anything; every message, including unknown codes, is reported
     * as handled by returning true.
     */
    protected static Handler handler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 1) {
                // 注册广播接收器
                IntentFilter intentFilter = new IntentFilter("com.syrovia.log.server.ACTION_SEND");
                receiver = new LogReceiver();
                // The registerReceiver overload taking flags is used from API 26 on; older
                // releases use the two-argument form. The receiver is exported because the
                // log server is another app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DzApplication.getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    DzApplication.getApplication().registerReceiver(receiver, intentFilter);
                }
                // 启动连接定时器
                ServerState.startTimer();
                // 回应当前状态
                appPackage = DzApplication.getCurrentPackageInfo().packageName;
                appName = ResourceUtils.getString(DzCommonStringIds.app_name);
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.appName = appName;
                clientInfo.appPackage = appPackage;
                clientInfo.level = Log.WARN;
                DzApplication.getApplication().sendBroadcast(new Intent(sendIntent).putExtra(EXTRA_KEY, new BroadcastData(JSON.toJSONString(clientInfo))));
            } else if (message.what == 2) {
                // 取消定时器
                handlerHelper.removeHandler(handler);
                // 取消连接定时器
                ServerState.stopTimer();
                // The null check makes a disconnect without a live receiver skip
                // unregisterReceiver, which throws for a receiver that is not registered; clearing
                // the field lets a later connect register afresh.
                if (receiver != null) {
                    DzApplication.getApplication().unregisterReceiver(receiver);
                    receiver = null;
                }
                // 回复断开状态
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.appName = appName;
                clientInfo.appPackage = appPackage;
                clientInfo.level = 0;
                DzApplication.getApplication().sendBroadcast(new Intent(sendIntent).putExtra(EXTRA_KEY, new BroadcastData(JSON.toJSONString(clientInfo))));
            }
            return true;
        }
    });
    /**
     * The pending status sender, or null when none is waiting; getOrCreateLogger fills it and
     * StatusSender.run clears it.
     */
    public static StatusSender statusSender = null;

    /**
     * 得到或创建指定级别的日志记录器
     *
     * @param tag   日志的TAG
     * @param level 日志的级别
     */
    public static DzLog getOrCreateLogger(String tag, int level) {
        // Lookup ignores case, so getLogger("net") and getLogger("NET") return the same object,
        // and a level passed for an existing tag is ignored.
        String key = tag.toUpperCase();
        if (loggersByName.containsKey(key)) {
            return loggersByName.get(key);
        }

        DzLog ret = new DzLog(tag, level);
        LogConfig config = ServerState.config;
        // 如果已经收到过调试状态，反馈当前已有的TAG和等级列表
        if (config == null || config.mode == 0) return ret;
        if (statusSender == null) {
            statusSender = new DzLog.StatusSender();
        }
        // 延迟100毫秒发送
        HandlerUtils.getMainHandler().postDelayed(statusSender, 100);
        return ret;
    }

    /**
     * 得到或创建日志记录器
     *
     * @param tag 日志的TAG
     */
    public static DzLog getLogger(String tag) {
        return getOrCreateLogger(tag, defaultLevel);
    }

    public final String tag;
    public int level;
    protected DzLog previous;

    protected static DzLog lastLogger;
    /**
     * Keyed by upper-cased tag; calling the public constructor directly with an existing tag
     * replaces the map entry, while both loggers stay in the previous chain.
     */
    protected static Map<String, DzLog> loggersByName = new HashMap<String, DzLog>();

    public DzLog(String tag, int level) {
        this.tag = tag;
        this.level = level;
        previous = lastLogger;
        lastLogger = this;
        loggersByName.put(tag.toUpperCase(), this);
    }

    protected static Map<String, Integer> getLevels() {
        Map<String, Integer> r = new LinkedHashMap<String, Integer>();
        for (DzLog logger = lastLogger; logger != null; logger = logger.previous) {
            // Tags are matched exactly here, so for two loggers tagged "Net" the newest one's
            // level wins, while "Net" and "NET" each get their own entry.
            if (r.containsKey(logger.tag)) continue;
            r.put(logger.tag, logger.level);
        }
        return r;
    }

    public static class StatusSender implements Runnable {
        private boolean running = false;

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            StatusMessage statusMessage = new StatusMessage();
            statusMessage.appName = appName;
            statusMessage.appPackage = appPackage;
            statusMessage.levels = DzLog.getLevels();
            DzApplication.getApplication().sendBroadcast(new Intent(DzLog.sendIntent).putExtra(DzLog.EXTRA_KEY, new BroadcastData(JSON.toJSONString(statusMessage))));
            statusSender = null;
            running = false;
        }
    }

    /**
     * 应用程序本次运行时执行，用于开启日志的全局开关
     */
    public static void start() {
        defaultLevel = DzApplication.isDebugMode() ? Log.VERBOSE : Log.INFO;
        for (DzLog logger = lastLogger; logger != null; logger = logger.previous) {
            // Only levels below Log.VERBOSE are replaced: a logger left at the initial 1 becomes 2
            // or 4, while one created with Log.ERROR (6) keeps 6.
            if (logger.level < Log.VERBOSE)
                logger.level = defaultLevel;
        }
        // Set once on the template, so every later copy carries it and can reach the server app
        // even while that app is stopped; copies made before start() lack it.
        sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        handlerHelper.addHandler(handler);
    }

    /**
     * 应用日志等级定义信息
     *
     * @param levels 日志等级定义列表
     */
    public static void applyLevels(Map<String, Integer> levels) {
        // Returns without changes when DzArrays.isEmpty reports the map empty; loggers whose tag
        // is not in the map keep their level.
        if (DzArrays.isEmpty(levels)) return;
        for (DzLog logger = lastLogger; logger != null; logger = logger.previous) {
            // Keys are compared with the tag's exact case, unlike getOrCreateLogger, and every
            // logger in the chain with that tag is updated.
            if (levels.containsKey(logger.tag)) {
                logger.level = ByteUtils.toInt(levels.get(logger.tag), DzLog.defaultLevel);
            }
        }
    }

    /**
     * 写Debug日志
     */
    public void debug(String message) {
        if (!isDebugEnabled()) return;
        Log.d(tag, message);
        report(Log.DEBUG, message);
    }

    /**
     * 是否允许Debug写日志
     */
    public boolean isDebugEnabled() {
        // Lower numbers mean more detail: a logger at Log.INFO (4) rejects debug (3) and verbose
        // (2) but passes info, warn (5) and error (6).
        return (level <= Log.DEBUG);
    }

    /**
     * 写Error日志
     */
    public void error(String message) {
        if (!isErrorEnabled()) return;
        Log.e(tag, message);
        report(Log.ERROR, message);
    }

    /**
     * 写Error日志
     */
    public void errorFormat(String tag, String messageFormat, Object... args) {
        // The message is formatted before the level check, so a malformed format string throws
        // even when error logging is off.
        String message = String.format(messageFormat, args);
        if (!isErrorEnabled()) return;
        Log.e(this.tag, message);
        report(Log.ERROR, message);
    }

    /**
     * 是否允许Error写日志
     */
    public boolean isErrorEnabled() {
        return (level <= Log.ERROR);
    }

    /**
     * 写Info日志
     */
    public void info(String message) {
        if (!isInfoEnabled()) return;
        Log.i(tag, message);
        report(Log.INFO, message);
    }

    /**
     * 写Info日志
     */
    public void infoFormat(String tag, String messageFormat, Object... args) {
        String message = String.format(messageFormat, args);
        if (!isInfoEnabled()) return;
        Log.i(this.tag, message);
        report(Log.INFO, message);
    }

    /**
     * 是否允许Info写日志
     */
    public boolean isInfoEnabled() {
        return (level <= Log.INFO);
    }

    protected void report(int level, String message) {
        LogConfig config = ServerState.config;
        // Without a config, or with mode 0, the line goes only to Android's Log and nothing is
        // broadcast.
        if (config == null || config.mode == 0) return;
        // 先发送尚未发出的TAG和等级列表，它与日志记录共用同一个Intent模板
        if (statusSender != null && !statusSender.isRunning()) statusSender.run();
        LogRecord logRecord = new LogRecord();
        logRecord.level = level;
        // The time, formatted to milliseconds, goes under JSON key "b".
        logRecord.time = DzTime.formatNow(DzTime.TimeFormat.MilliSecond);
        logRecord.appPackage = appPackage;
        logRecord.tag = tag;
        logRecord.message = message;
        DzApplication.getApplication().sendBroadcast(new Intent(sendIntent).putExtra(EXTRA_KEY, new BroadcastData(JSON.toJSONString(logRecord))));
    }

    /**
     * 写Verbose日志
     */
    public void verbose(String message) {
        if (!isVerboseEnabled()) return;
        Log.v(tag, message);
        report(Log.VERBOSE, message);
    }

    /**
     * 写Verbose日志
     */
    public void verboseFormat(String tag, String messageFormat, Object... args) {
        String message = String.format(messageFormat, args);
        if (!isVerboseEnabled()) return;
        Log.v(this.tag, message);
        report(Log.VERBOSE, message);
    }

    /**
     * 是否允许Verbose写日志
     */
    public boolean isVerboseEnabled() {
        return (level <= Log.VERBOSE);
    }

    /**
     * 写Warning日志
     */
    public void warn(String message) {
        if (!isWarnEnabled()) return;
        Log.w(tag, message);
        report(Log.WARN, message);
    }

    /**
     * 写Warning日志
     */
    public void warnFormat(String tag, String messageFormat, Object... args) {
        String message = String.format(messageFormat, args);
        if (!isWarnEnabled()) return;
        Log.w(this.tag, message);
        report(Log.WARN, message);
    }

    /**
     * 是否允许Warning写日志
     */
    public boolean isWarnEnabled() {
        return (level <= Log.WARN);
    }

    /**
     * Key "a" holds a type code set by each subclass constructor: 1 ClientInfo, 5 StatusMessage, 8
     * LogRecord, 91 LogConfig, 95 LevelsMessage. The other short keys mean different things per
     * type; "b", for instance, is the level, package, time or mode, so only the type code tells
     * them apart.
     */
    public static class BaseMessage {
        /**
         * 方式
         */
        @JSONField(name = "a")
        public int type;

        BaseMessage(int type) {
            this.type = type;
        }

        BaseMessage() {
        }
    }

    public static class LevelsMessage extends BaseMessage {
        @JSONField(name = "b")
        public String name;
        @JSONField(name = "c")
        public Map<String, Integer> levels;

        LevelsMessage() {
            super(95);
        }
    }

    /**
     * 客户端的应用信息
     */
    public static class ClientInfo extends BaseMessage {
        /**
         * app名字
         */
        @JSONField(name = "d")
        public String appName;

        /**
         * app包名
         */
        @JSONField(name = "c")
        public String appPackage;

        /**
         * 日志记录级别
         */
        @JSONField(name = "b")
        public int level;

        ClientInfo() {
            super(1);
        }
    }

    public static class StatusMessage extends BaseMessage {
        /**
         * app包名
         */
        @JSONField(name = "b")
        public String appPackage;
        /**
         * app名字
         */
        @JSONField(name = "c")
        public String appName;

        /**
         * 各TAG的日志记录级别
         */
        @JSONField(name = "d")
        public Map<String, Integer> levels;

        StatusMessage() {
            super(5);
        }
    }

    /**
     * 日志记录实体，表一条日志的全部信息
     */
    public static class LogRecord extends BaseMessage {
        /**
         * 日志记录的时间
         */
        @JSONField(name = "b")
        public String time;

        /**
         * app包名
         */
        @JSONField(name = "c")
        public String appPackage;
        /**
         * 日志的TAG
         */
        @JSONField(name = "d")
        public String tag;

        /**
         * 日志的级别
         */
        @JSONField(name = "e")
        public int level;

        /**
         * 日志内容
         */
        @JSONField(name = "f")
        public String message;

        LogRecord() {
            super(8);
        }
    }


    /**
     * Read through ServerState.config by getOrCreateLogger and report(); a mode of 0, like a null
     * config, stops both status and record broadcasts.
     */
    public static class LogConfig extends BaseMessage {
        /**
         * 日志转发模式，0 表示关闭
         */
        @JSONField(name = "b")
        public int mode;

        LogConfig() {
            super(91);
        }
    }

    public static class BroadcastData implements Parcelable {
        @JSONField(name = "a")
        public String payload;

        public BroadcastData() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeToParcel and the Parcel constructor must write and read the same fields in the
            // same order; here that is the single payload string.
            dest.writeString(this.payload);
        }

        public BroadcastData(String payload) {
            this.payload = payload;
        }

        protected BroadcastData(Parcel in) {
            this.payload = in.readString();
        }

        /**
         * Android unmarshals the extra through this field on the receiving side, so it must stay
         * public static final and named CREATOR.
         */
        public static final Creator<BroadcastData> CREATOR = new Creator<BroadcastData>() {
            @Override
            public BroadcastData createFromParcel(Parcel source) {
                return new BroadcastData(source);
            }

            @Override
            public BroadcastData[] newArray(int size) {
                return new BroadcastData[size];
            }
        };
    }
}
