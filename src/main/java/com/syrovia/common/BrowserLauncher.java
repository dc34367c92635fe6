package com.syrovia.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a web address, mail address or phone number to the app of the system that handles it.
 * A context that is not an Activity starts the app in a new task.
 */
public class BrowserLauncher {
    public static final DzLog LOG = DzLog.getLogger("DzBrowser");

    /**
     * Opens url in the browser; returns false when url is empty or no app can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (StringUtils.isEmpty(url)) return false;
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens a new mail to address in the mail app.
     */
    public static boolean sendEmail(Context context, String address) {
        if (StringUtils.isEmpty(address)) return false;
        return start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    /**
     * Opens the dialer with number filled in; the user still has to press call.
     */
    public static boolean dialPhone(Context context, String number) {
        if (StringUtils.isEmpty(number)) return false;
        return start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    protected static boolean start(Context context, Intent intent) {
        if (context == null) context = DzApplication.getContext();
        if (context == null) return false;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.warn("No app for " + intent.getData());
            return false;
        }
    }
}
