package com.syrovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.common.DzLog;

import logserver.ServerState;

/**
 * Receives what the log-server app broadcasts ("com.syrovia.log.server.ACTION_SEND"): a
 * DzLog.BroadcastData under DzLog.EXTRA_KEY whose JSON payload has its type under "a".
 * Type 91 (DzLog.LogConfig) becomes ServerState.config; type 95 (DzLog.LevelsMessage) sets the
 * levels of this app's loggers. Other types are ignored.
 */
public class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The extra is a class of this app, which the default class loader cannot find.
            intent.setExtrasClassLoader(DzLog.BroadcastData.class.getClassLoader());
            DzLog.BroadcastData data = intent.getParcelableExtra(DzLog.EXTRA_KEY);
            if (data == null || TextUtils.isEmpty(data.payload)) return;
            JSONObject message = JSON.parseObject(data.payload);
            switch (message.getIntValue("a")) {
                case 91:
                    DzLog.LogConfig config = JSON.parseObject(data.payload, DzLog.LogConfig.class);
                    ServerState.config = config;
                    // A server that turns forwarding on is told at once which loggers exist.
                    if (config != null && config.mode != 0) new DzLog.StatusSender().run();
                    break;
                case 95:
                    DzLog.LevelsMessage levels = JSON.parseObject(data.payload, DzLog.LevelsMessage.class);
                    // An empty name addresses every client; otherwise it is the package of one.
                    if (levels != null && (TextUtils.isEmpty(levels.name) || levels.name.equals(context.getPackageName()))) {
                        DzLog.applyLevels(levels.levels);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A malformed message from another app must not break this one.
            e.printStackTrace();
        }
    }
}
