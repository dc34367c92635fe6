/*
 * Checks whether a newer build of the running app is published, and if so downloads and installs
 * it. A check overload settles the context and app name and checks the network. checkUpdate then
 * fetches URL_HEAD + name + "_V.html", and parseVersion turns the reply into a VersionInfo. If the
 * remote code is higher, the user is offered a download; startDownload saves the APK under the
 * app's external files folder and passes it to the installer. remoteRequest marks the one request
 * in flight: every callback acts only while it is non-null, and cancel, finish or failure clears
 * it. updateDialog is reused by the checking, prompt and progress stages.
 */
package com.syrovia.cloud.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.ReflectUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.AppStringRes;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import com.syrovia.view.NetworkUtils;
import network.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新版本
 */

public class DzCheckUpdate {
    public static final DzLog Log = DzLog.getLogger("DzCheckUpdate");

    /**
     * Suffix of the version description file, so for app name "abc" the request goes to URL_HEAD +
     * "abc_V.html".
     */
    private static final String URL_TAIL = "_V.html";

    /**
     * Read once when the class is first initialised, and shared by the version file and the APK
     * download URL.
     */
    public static String URL_HEAD = ResourceUtils.getString(AppStringRes.dzview_check_update_url);

    /**
     * The APK is fetched from the same prefix, e.g. URL_HEAD + "abc.apk", and saved to disk with
     * this extension.
     */
    private static final String APK_EXT = ".apk";

    public static class VersionInfo {
        // Json数据
        private static final String VERSION_CODE = "versionCode";
        private static final String VERSION_NAME = "versionName";
        private static final String DESCREPTION = "description";

        public int versionCode;
        public String versionName;
        public String description;

        /**
         * A code of 0 or a missing name counts as no usable data, since both are the defaults left
         * when the JSON lacks them.
         */
        public boolean isEmpty() {
            return versionCode == 0 || TextUtils.isEmpty(versionName);
        }

        /**
         * 解析Json数据
         */

        public static VersionInfo parseVersion(String res) {
            // Returns null both for malformed JSON and for JSON that parses but lacks a usable
            // code or name.
            VersionInfo info = null;
            try {
                JSONObject obj = new JSONObject(res);
                info = new VersionInfo();

                // Absent keys leave the defaults, so {"versionCode":5} keeps versionName null and
                // the result becomes null at the isEmpty test below; a non-numeric versionCode
                // makes getInt throw and also yields null.
                if (obj.has(VERSION_CODE))
                    info.versionCode = obj.getInt(VERSION_CODE);
                if (obj.has(VERSION_NAME))
                    info.versionName = obj.getString(VERSION_NAME);
                if (obj.has(DESCREPTION))
                    info.description = obj.getString(DESCREPTION);

                if (info.isEmpty())
                    info = null;
            } catch (JSONException e) {
                info = null;
                e.printStackTrace();
                Log.error("Error to Parse the JsonString : " + res);
            }
            return info;
        }
    }

    /**
     * Set by showDownloadDialog and read by the download callbacks to move the progress bar.
     */
    private DialogUtils.ProgressHandle progressInfo;
    private AlertDialog updateDialog;

    private VersionInfo newVersion;
    private String appName;
    /**
     * A manual check shows dialogs and error toasts, while a silent check only shows the download
     * prompt when an update exists.
     */
    private boolean isManual;

    /**
     * The request or download in flight; nulling it is how cancel buttons and completed callbacks
     * tell later callbacks to do nothing.
     */
    private IBasicRequest remoteRequest;

    /**
     * 执行检查更新
     */
    public void check() {
        // A silent check using the application context.
        check(null, false);
    }

    /**
     * 执行检查更新
     */
    public void check(Context context) {
        // The single-context form counts as a manual check, unlike check(), which is silent.
        check(context, true);
    }

    /**
     * 执行检查更新
     */
    public void check(Context context, boolean isManual) {
        if (context == null)
            context = DzApplication.getContext();

        if (context == null)
            return;

        // The name from resources wins; only when it is empty is it derived from the package name.
        String appName = ResourceUtils.getString(AppStringRes.dzview_update_apk_name);
        if (TextUtils.isEmpty(appName)) {
            appName = ReflectUtils.stripFirstChar(context.getPackageName());
        }
        check(context, appName, isManual);
    }

    /**
     * 执行检查更新
     */
    public void check(Context context, String appName) {
        check(context, appName, true);
    }

    /**
     * 执行检查更新
     */
    public void check(Context context, String appName, boolean isManual) {
        if (context == null)
            context = DzApplication.getContext();

        // With no context or no name the check ends without any message, even when manual.
        if (context == null || TextUtils.isEmpty(appName))
            return;

        // Offline: a manual check tells the user, a silent one just stops.
        if (!NetworkUtils.NetworkChecker.isNetworkConnected(context)) {
            if (isManual) {
                ToastUtils.show(AppStringRes.dzview_msg_not_open_network);
            }
            return;
        }
        // Stored before the request because the response handlers and startDownload read them
        // later.
        this.appName = appName;
        this.isManual = isManual;
        checkUpdate(URL_HEAD + appName + URL_TAIL, context);
    }

    private void checkUpdate(String url, final Context context) {
        // A silent check clears updateDialog so that a dialog left from an earlier check is not
        // reused by the later stages.
        if (isManual) {
            showCheckUpdateDialog(context);
        } else updateDialog = null;

        try {
            Request<String> request = NoHttp.createStringRequest(url);
            // Always asks the network, so a cached copy of an older version file is never
            // compared.
            request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            RequestHelper.prepareRequest(request, false);
            RequestQueue requestQueue = NoHttp.getRequestQueueInstance();
            // Assigned before queuing so the checking dialog's cancel button can reach this
            // request.
            remoteRequest = request;
            requestQueue.add(1, request, new OnResponseListener<String>() {

                @Override
                public void onStart(int what) {
                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    // Null here means the user cancelled through the checking dialog, so the late
                    // result is dropped.
                    if (remoteRequest == null)
                        return;

                    remoteRequest = null;

                    // 请求成功
                    if (response.responseCode() == 200) {
                        newVersion = VersionInfo.parseVersion(response.get());
                        PackageInfo version = DzApplication.getPackageInfo(context);
                        if (version == null || newVersion == null || newVersion.isEmpty()) {
                            Log.error("Failed to check update for invalid version info!");
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                            return;
                        }

                        // Only a strictly higher remote code counts, e.g. installed 12 with remote
                        // 13 prompts, while 12 against 12 shows "no update" (manual) or nothing
                        // (silent).
                        boolean isUpdate = version.versionCode < newVersion.versionCode;
                        if (isUpdate) {
                            // Runs in silent mode too, so a background check can still pop up the
                            // prompt.
                            showCheckDownloadDialog(context, newVersion);
                        } else {
                            if (updateDialog != null) {
                                setNoUpdateStage(context);
                            }
                        }
                    } else {
                        // A non-200 status is reported only when the manual checking dialog
                        // exists.
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            ToastUtils.show(AppStringRes.dzview_msg_error_requesthttp);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (remoteRequest == null)
                        return;

                    remoteRequest = null;

                    // 请求失败
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                        ToastUtils.show(AppStringRes.dzview_msg_error_requesthttp);
                    }
                }

                @Override
                public void onFinish(int what) {

                }
            });

        } catch (Exception e) {
            Log.error("DzCheckUpdate.checkUpdate() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Turns the still-open checking dialog into a "no update" message whose negative button closes
     * it, with a countdown of 5 passed to DialogUtils.
     */
    private void setNoUpdateStage(Context context) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(context.getString(AppStringRes.dzview_msg_no_update));
            DialogUtils.setButtonTextWithListener(updateDialog, Dialog.BUTTON_NEGATIVE,
                    AppStringRes.str_close, DialogUtils.noOpListener);
            DialogUtils.startCountdown(updateDialog, Dialog.BUTTON_NEGATIVE, 5);
        }
    }

    /**
     * Takes one of two paths: a manual check rewrites its open checking dialog, otherwise a new
     * confirm dialog is built on the top activity. Both then get the same download button.
     */
    private void showCheckDownloadDialog(final Context context, VersionInfo version) {

        String message = ResourceUtils.formatString(AppStringRes.dzview_msg_update_info, newVersion.versionName);
        // Off Wi-Fi, a warning line is added after a blank line.
        if (!NetworkUtils.NetworkChecker.isWifiConnected(context)) {
            message += "\n\n" + ResourceUtils.getString(AppStringRes.dzview_msg_no_wifi_info);
        }

        final Context fContext;

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(message);
            DialogUtils.setButtonTextWithListener(updateDialog, Dialog.BUTTON_NEGATIVE,
                    AppStringRes.DzCommon_cancel, DialogUtils.noOpListener);
            fContext = context;
        } else {
            Activity activity = DzApplication.getTopActivity();
            // With no top activity, the dialog and the later download use the caller's context.
            fContext = (activity != null) ? activity : context;
            // A new prompt is created only when hasActivityState accepts the top activity for the
            // listed states, with a countdown of 10 on its negative button.
            if (DzApplication.hasActivityState(activity, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})) {
                DialogUtils.startCountdown(updateDialog = DialogUtils.createDefaultConfirmDialog(fContext,
                        AppStringRes.dzview_title_check_update, message, null, null), Dialog.BUTTON_NEGATIVE, 10);
            }
        }

        // Applied to whichever dialog the branch above left in updateDialog, so a click starts the
        // download with fContext.
        DialogUtils.setButtonTextWithListener(updateDialog, Dialog.BUTTON_POSITIVE,
                AppStringRes.dzview_str_download_new, new DialogInterface.OnClickListener() {
                    // 下载按钮点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 调用弹出提示框，提示升级中
                        showDownloadDialog(fContext);
                    }
                });
    }

    /**
     * The listener cancels the pending version request and clears remoteRequest, so onSucceed and
     * onFailed return early afterwards.
     */
    private void showCheckUpdateDialog(Context context) {
        // 构造提示框
        updateDialog = DialogUtils.createSimpleDialog(context, AppStringRes.dzview_title_check_update,
                context.getString(AppStringRes.dzview_msg_check_update), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (remoteRequest != null) {
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                });

        DialogUtils.setButtonText(updateDialog, Dialog.BUTTON_NEGATIVE,
                context.getString(AppStringRes.dzview_str_cancel_check));
    }

    /**
     * Replaces the prompt with a progress dialog; from here on updateDialog refers to that
     * progress dialog, which the download callbacks dismiss.
     */
    private void showDownloadDialog(final Context context) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        progressInfo = DialogUtils.createProgressDialog(context,
                ResourceUtils.formatString(AppStringRes.dzview_str_download_new, newVersion.versionName),
                context.getString(AppStringRes.dzview_msg_downloading),
                context.getString(AppStringRes.dzview_str_cancel_download), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing remoteRequest makes the download callbacks ignore any progress,
                        // finish or error that arrives after the cancel.
                        if (remoteRequest != null) {
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                });

        updateDialog = progressInfo.dialog;
        startDownload(context);
    }

    private void startDownload(final Context context) {
        try {
            String download_path = ResourceUtils.getString(AppStringRes.DzCommon_app_path);
            // The target is <external files dir>/<app path resource>/Download, created before the
            // request is queued; a failure here ends in the catch below.
            String folder = DzApplication.getContext().getExternalFilesDir(download_path).getAbsolutePath();
            folder = FileUtils.appendSeparator(folder) + "Download";
            FileUtils.createDirectory(folder);

            DownloadRequest request = NoHttp.createDownloadRequest(URL_HEAD + appName + APK_EXT,
                    folder, DzApplication.createTempFileName(folder, APK_EXT), false, false);
            RequestHelper.prepareRequest(request, false);
            // Replaces the finished version request, so the progress dialog's cancel button acts
            // on this download.
            remoteRequest = request;
            NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers header, long allCount) {
                    // Progress is shown only while the download has not been cancelled or
                    // finished.
                    if (remoteRequest != null)
                        progressInfo.setProgress(0);
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    if (remoteRequest != null)
                        progressInfo.setProgress(progress);
                }

                @Override
                public void onFinish(int what, String filePath) {
                    // 下载完成,弹出提示,提示安装apk
                    if (remoteRequest != null) {
                        // On success, the bar is completed and the dialog closed before the
                        // installer is started, and then the request is marked done.
                        progressInfo.setProgress(100);
                        updateDialog.dismiss();
                        FileUtils.installApk(context, filePath);
                        remoteRequest = null;
                    }
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    // A download error closes the progress dialog, tells the user, and marks the
                    // request done so no further callbacks act.
                    if (remoteRequest != null) {
                        updateDialog.dismiss();
                        ToastUtils.show(AppStringRes.dzview_msg_error_requesthttp);
                        remoteRequest = null;
                    }
                }

                @Override
                public void onCancel(int what) {
                }

            });
        } catch (Exception e) {
            Log.error("DzCheckUpdate.startDownload() failed for " + e.getMessage());
            e.printStackTrace();
            if (updateDialog != null) {
                updateDialog.dismiss();
                ToastUtils.show(AppStringRes.dzview_msg_error_requesthttp);
            }
        }
    }
}
