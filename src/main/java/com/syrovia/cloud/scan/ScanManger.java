/*
 * Routes scanned code strings by kind: short codes start a printer connection by name, hash codes
 * are reported for scan login, route codes are ignored, and label codes fetch a cloud template
 * list. Each listed template is then downloaded into a per-code cache folder, with at most three
 * requests in flight. When the batch ends, the folder is indexed and a chooser copies the picked
 * templates into the local label folder. State is shared through the singleton sScanManger:
 * scanURL is written by onScanOK and read by onScanLoginURL, and sTemplateRequests and the label
 * index fields are guarded by DzApplication.lock. Readers of the index block in waitReady while
 * loadLabelInfos runs on a worker thread.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.CollectionUtil;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.MessageWorkThread;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import storage.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import printerres.PrinterStrings;

import appres.AppStrings;

import app.code.parse.CodeInfo;
import app.code.parse.HashCode;
import app.code.parse.LabelCode;
import app.code.parse.RouteCode;
import app.code.parse.ShortCode;

public class ScanManger {

    /**
     * Result codes passed to ScanTreatedResultCallback. OPE_NOTTREATED means the scan matched none
     * of the handled code kinds; the common handler then toasts the raw text.
     */
    public static final int OPE_NOTTREATED = 0;
    public static final int OPE_TREATED = 1;
    /**
     * Reported as soon as the template list request succeeds, before any template download starts.
     */
    public static final int OPE_SUCCESS = 3;
    public static final int OPE_FAILED = 4;
    /**
     * Ends the template flow: the chooser was cancelled, the chosen templates were copied, or the
     * list held nothing to fetch.
     */
    public static final int OPE_COMPLETED = 5;
    /**
     * Reported for a label code whose prefix differs from this app's number when isOnlyTemplate is
     * false; nothing is downloaded.
     */
    public static final int OPE_TREATED_NOT_SUOOPROT_TEMPLATE = 12;
    /**
     * Reported for a hash code; onScanLoginURL later sends the code that this same scan stored in
     * scanURL.
     */
    public static final int OPE_TREATED_FOR_SCAN_LOGIN = 10;

    /**
     * Set by init, falling back to the application context when null is passed.
     */
    private static Context mContext;
    /**
     * Single instance used by all the handler factories below, so every caller shares scanURL, the
     * current download batch and the label index.
     */
    public static final ScanManger sScanManger = new ScanManger();
    /**
     * Current template download batch, or null when none is running. It is set and cleared under
     * DzApplication.lock, and download listeners compare against it to drop results from a batch
     * that has been replaced.
     */
    private CloudTemplateRequests sTemplateRequests;
    /**
     * Last parsed scan. Every onScanOK overwrites it, including scans that match no handled kind.
     */
    private CodeInfo scanURL;

    public interface onScanLoginCallback {
        void onSuccess();

        void onFailed(ApiResult apiResult);
    }


    /**
     * A null context falls back to the application context, so mContext is only null if that also
     * returns null.
     */
    public static void init(Context context) {
        mContext = context;
        if (mContext == null) {
            mContext = DzApplication.getContext();
        }
    }


    /**
     * The scanned text is read from the message data under "resultText"; a missing key gives an
     * empty string, which still goes through onScanOK. Only OPE_NOTTREATED produces a toast, so
     * plain barcodes still show their text.
     */
    public static Handler obtainCommonScanResultHandler(final CmActivity cmActivity) {
        return HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                final String res = msg.getData().getString("resultText", "");
                sScanManger.onScanOK(cmActivity, res, new ScanTreatedResultCallback() {
                    @Override
                    public void onTreatedResult(int code) {
                        if (code == OPE_NOTTREATED) {
                            ToastUtils.show(res);
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Same as the common handler, but every result code goes to the caller's callback, which may
     * be null.
     */
    public static Handler obtainCustomizedCommonScanResultHandler(final CmActivity cmActivity, final ScanTreatedResultCallback callback) {
        return HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                final String res = msg.getData().getString("resultText", "");
                sScanManger.onScanOK(cmActivity, res, callback);
                return true;
            }
        });
    }

    /**
     * Every use of the callback in this class checks it for null first, so passing null simply
     * drops all result codes.
     */
    public static Handler obtainNoCallbackCommonScanResultHandler(final CmActivity cmActivity) {
        return obtainCustomizedCommonScanResultHandler(cmActivity, null);
    }

    public static void fini() {

    }


    /**
     * Posts the prefix and code of the last scan, together with the current login ID, to the cloud
     * /api/sl/ endpoint. With no scan parsed yet it returns without calling back. It does not
     * check which kind of code scanURL holds.
     */
    public void onScanLoginURL(final onScanLoginCallback callback) {
        if (scanURL == null) return;
        Scan.ScanLoginInfo loginInfo = new Scan.ScanLoginInfo();
        loginInfo.app = scanURL.prefix;
        loginInfo.slID = scanURL.code;
        loginInfo.loginID = LoginManager.getLoginID();
        String url = LoginManager.sCloudURL + "/api/sl/";
        ApiResult.request(url, loginInfo, RequestMethod.POST, Scan.ScanLoginInfo.class, new ApiResult.Listener<Scan.ScanLoginInfo>() {

            @Override
            public void onFailed(ApiResult apiResult) {
                // The listener's default failure handling runs before the caller is told.
                super.onFailed(apiResult);
                if (callback != null) {
                    callback.onFailed(apiResult);

                }
            }

            @Override
            public void onSucceed(Scan.ScanLoginInfo scanLoginInfo) {
                super.onSucceed(scanLoginInfo);
                if (callback != null) {
                    callback.onSuccess();

                }
            }

        });
    }

    /**
     * Passes isOnlyTemplate as true, so label codes are accepted whatever their prefix.
     */
    public void onScanOK(CmActivity cmActivity, String scannedStr, ScanTreatedResultCallback callback) {
        onScanOK(cmActivity, scannedStr, true, callback);
    }

    /**
     * Parses the scanned text, then picks one branch by code kind. A branch may report several
     * codes over time. For example, a label code first reports OPE_TREATED, then OPE_SUCCESS or
     * OPE_FAILED from the list request, and later OPE_COMPLETED.
     */
    public void onScanOK(final CmActivity cmActivity, final String scannedStr, boolean isOnlyTemplate, ScanTreatedResultCallback callback) {

        // A one-element array, so the anonymous permission callback can write the result while the
        // variable stays final.
        final int[] ret = {OPE_NOTTREATED};
        // Stored in the field so a later onScanLoginURL can read this scan's prefix and code.
        scanURL = CodeInfo.parseUrl(scannedStr);
        if (scanURL instanceof ShortCode) {
            // Location permission is requested before any connect attempt. If it is denied,
            // OPE_FAILED is reported and no connection is tried.
            PermissionUtils.requestPermissions(cmActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, new PermissionUtils.PermissionCallback() {
                @Override
                public void onSuccess(String[] aa_result) {
                    // Connects using the whole scanned string, not the parsed code. The result
                    // sent to the callback comes from this immediate return value. A later
                    // Cancelled or Timeout progress only shows a toast and is not reported again.
                    boolean rt = PrinterUtils.getInstance().connectByName(scannedStr, new IDzPrinter.ProgressCallback() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress progress, Object info) {
                            switch (progress) {
                                case Start:
                                    ToastUtils.show(PrinterStrings.dzp_printer_state_connecting);
                                    break;

                                case Cancelled:
                                case Timeout:
                                    ToastUtils.show(PrinterStrings.dzp_message_printer_connect_failed);
                                    break;
                            }
                        }
                    });
                    if (!rt)
                        ToastUtils.show(PrinterStrings.dzp_message_printer_connect_failed);
                    ret[0] = rt ? OPE_TREATED : OPE_FAILED;
                    if (callback != null) {
                        callback.onTreatedResult(ret[0]);
                    }
                }

                @Override
                public void onFailed(String[] aa_result, int request) {
                    if (callback != null) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                }
            });
        } else if (scanURL instanceof HashCode) {
            if (callback != null) {
                int status = OPE_TREATED_FOR_SCAN_LOGIN;
                callback.onTreatedResult(status);
            }
        } else if (scanURL instanceof RouteCode) {
            // Route codes are ignored and get no callback.
        } else if (scanURL instanceof LabelCode) {
            // With isOnlyTemplate false, only codes whose prefix equals this app number proceed.
            // For example, prefix "A" against app number "B" reports
            // OPE_TREATED_NOT_SUOOPROT_TEMPLATE and downloads nothing.
            String app_no = ResourceUtils.getString(AppStrings.app_no);
            if (isOnlyTemplate || StringUtils.isEqual(app_no, scanURL.prefix)) {
                if (callback != null) {
                    // OPE_TREATED is reported before the template request starts, so callers see
                    // it even if the request later fails.
                    callback.onTreatedResult(OPE_TREATED);
                }
                onScanTemplateURL(cmActivity, scanURL.code, callback);
            } else {
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED_NOT_SUOOPROT_TEMPLATE);
                }
            }
        } else {
            // ret[0] still holds OPE_NOTTREATED here, because only the short-code branch writes
            // it.
            if (callback != null) {
                callback.onTreatedResult(ret[0]);
            }
        }
    }


    /**
     * One batch of cloud template downloads for a scanned code. waitingTemplates holds queued IDs
     * and mapRequests holds those in flight, both keyed by StringUtils.toLowerCase. All maps are
     * guarded by DzApplication.lock. mapShownErrors records which error codes this batch has
     * already reported.
     */
    protected class CloudTemplateRequests {

        /**
         * Key is the lower-cased ID, value is the ID as listed. triggerRequests sends the key, not
         * the value.
         */
        final Map<String, String> waitingTemplates = new HashMap<>();
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        final Map<String, Object> mapShownErrors = new HashMap<>();
        /**
         * Folder path ending in a separator; file names are appended to it directly.
         */
        String filePath;
        /**
         * Receives OPE_COMPLETED when the chooser closes by cancel or after a download.
         */
        ScanTreatedResultCallback callback;
        Context context;

        CloudTemplateRequests(Context context, String filePath, ScanTreatedResultCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Checks both queued and in-flight IDs, so IDs differing only in case, such as "AbC" and
         * "abc", are fetched once.
         */
        boolean contains(String templateID) {
            String key = StringUtils.toLowerCase(templateID);
            synchronized (DzApplication.lock) {
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.lock) {
                return mapRequests.get(StringUtils.toLowerCase(templateID));
            }
        }

        /**
         * True only while this is still the active batch and the request stored for the ID is the
         * one given. A response from a replaced batch or an older request for the same ID fails
         * this check. The nested lock in getRequest is allowed because Java monitors are
         * reentrant.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                return sTemplateRequests == this && getRequest(templateID) == request;
            }
        }

        /**
         * Returns false when no batch is active or the ID was not in flight, and true when this
         * batch was already replaced or has just completed. Removing the ID frees a slot and
         * starts queued downloads. The batch closes when nothing is in flight or queued, however
         * this last download ended, so the chooser offers the templates that did arrive. Closing
         * indexes the folder, dismisses the progress dialog and shows the chooser on the main
         * thread.
         */
        boolean onFinished(String templateID, boolean success) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null)
                    return false;
                // A result from a batch that has already been replaced counts as handled, so the
                // caller does nothing more with it.
                if (sTemplateRequests != this)
                    return true;
                String key = StringUtils.toLowerCase(templateID);
                if (!mapRequests.containsKey(key))
                    return false;
                mapRequests.remove(key);
                // Queued IDs are started before the emptiness check, so a waiting template takes
                // the freed slot and keeps the batch open.
                triggerRequests();
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    // Cleared before indexing so that a new scan can start a fresh batch.
                    sTemplateRequests = null;
                    // loadLabelInfos sets mInitStage to 1 before it returns, so getLabels in the
                    // posted runnable waits until the worker thread has indexed the folder.
                    loadLabelInfos(filePath);
                    ProgressDialogs.getInstance().dismiss();
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The chooser opens over whatever activity is on top at that moment,
                            // which may not be the one that scanned.
                            new DzChooseTemplateUtil(DzApplication.getTopActivity(), getLabels(), new DzChooseTemplateUtil.OnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onTreatedResult(OPE_COMPLETED);
                                    }

                                }

                                @Override
                                public void onDownload(List<LabelsManager.LabelInfo> chooseList) {
                                    // An empty selection copies nothing and reports no result
                                    // code.
                                    if (!DzArrays.isEmpty(chooseList)) {
                                        // Lists every file in the folder (empty pattern) and
                                        // copies each one whose name starts with a chosen label's
                                        // base name. For example, base "abc" copies both
                                        // "abc.wdfx" and "abc.png".
                                        List<String> fileList = FileUtils.listFileNames(filePath, "");
                                        for (LabelsManager.LabelInfo labelInfo : chooseList) {
                                            String name = FileUtils.getBaseName(labelInfo.fileName);
                                            for (String fileName : fileList) {
                                                if (StringUtils.startsWith(fileName, name)) {
                                                    String srcFile = filePath + fileName;
                                                    String destFile = CacheDirs.localLabelDir + fileName;
                                                    FileUtils.copyFile(srcFile, destFile);
                                                    if (StringUtils.endsWith(fileName, ".wdfx")) {
                                                        // Only the label files themselves are recorded as
                                                        // opened, not their companion files.
                                                        OpenedLabels.onLabelOpened(destFile);
                                                    }
                                                }
                                            }
                                        }
                                        // Re-indexes the local folder so the copied labels show up
                                        // there.
                                        LabelsManager.sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
                                        ToastUtils.show(AppStrings.msg_download_ok_scan_template);
                                        if (callback != null) {
                                            callback.onTreatedResult(OPE_COMPLETED);
                                        }
                                    }
                                }
                            }).show();
                        }
                    });
                    return true;
                }
                return false;
            }
        }

        /**
         * An empty key is skipped, so that request is never tracked.
         */
        void putRequest(String templateID, Request<String> request) {
            String key = StringUtils.toLowerCase(templateID);
            if (!TextUtils.isEmpty(key)) {
                synchronized (DzApplication.lock) {
                    mapRequests.put(key, request);
                }
            }
        }

        /**
         * Both callers hold DzApplication.lock, which guards the maps read and written here.
         */
        void triggerRequests() {
            // At most three template downloads run at the same time.
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                // Takes the first key in HashMap iteration order, so downloads do not follow the
                // order of the list.
                final String templateID = DzArrays.getFirst(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);
                Map<String, String> params = new HashMap<>();
                params.put("templateID", templateID);
                String url = LoginManager.sCloudURL + "/api/template";
                Request<String> request = ApiResult.request(
                        url, params, RequestMethod.GET,
                        Template.TemplateResult.class,
                        new ApiResult.Listener<Template.TemplateResult>() {
                            @Override
                            public void onFailed(ApiResult apiResult) {
                                // Only a failure for the current request finishes its slot. A
                                // stale failure just dismisses the dialog, and only when nothing
                                // is queued.
                                synchronized (DzApplication.lock) {
                                    if (isValid(templateID, mRequest)) {
                                        onFinished(templateID, false);
                                        int statusCode = apiResult.statusCode;
                                        // Codes at or above StatusCode_NetNotAvailable are shown
                                        // once per batch; for example, three downloads failing
                                        // with the same such code show one message. Lower codes
                                        // are shown every time.
                                        if (statusCode >= ApiResult.StatusCode_NetNotAvailable) {
                                            String err = Integer.toString(statusCode);
                                            if (!mapShownErrors.containsKey(err)) {
                                                mapShownErrors.put(err, null);
                                                super.onFailed(apiResult);
                                            }
                                        } else {
                                            super.onFailed(apiResult);
                                        }
                                    } else if (waitingTemplates.isEmpty()) {
                                        ProgressDialogs.getInstance().dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onSucceed(final Template.TemplateResult templateResult) {

                                // A response for a different ID frees the slot as a failure,
                                // without the default success handling.
                                if (!StringUtils.equalsIgnoreCase(templateID, templateResult.templateID)) {
                                    onFinished(templateID, false);
                                } else if (isValid(templateID, mRequest)) {
                                    super.onSucceed(templateResult);
                                    // Writing and parsing the template runs on a worker thread,
                                    // and that thread reports the end of the slot.
                                    new MessageWorkThread() {
                                        @Override
                                        public void loop() {
                                            boolean success = onNewCloudLabel(filePath, mRequest, templateResult);
                                            onFinished(templateID, success);
                                        }
                                    }.start(4);
                                }
                            }
                        });
                // With no request object, nothing is stored for that ID and the loop moves on to
                // the next queued ID.
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }
    }

    /**
     * Shows the progress dialog and requests the template list by globalID. On success it reports
     * OPE_SUCCESS, parses the infos JSON array, creates the folder cloudTemplateDir plus the code,
     * and hands the list to refreshCloudLabels. The mContext parameter hides the static field.
     */
    public void onScanTemplateURL(final Context mContext, final String templateID, final ScanTreatedResultCallback callback) {
        if (StringUtils.isEmpty(templateID)) {
            return;
        }
        ProgressDialogs.getInstance().show(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("globalID", templateID);
        String url = LoginManager.sCloudURL + "/api/template";
        ApiResult.request(url, params, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {
            @Override
            public void onSucceed(Scan.TemplateResult templateResult) {
                super.onSucceed(templateResult);
                if (callback != null) {
                    callback.onTreatedResult(OPE_SUCCESS);
                }
                if (templateResult != null) {
                    // Empty infos or a null result only dismiss the dialog; no OPE_COMPLETED
                    // follows.
                    if (!StringUtils.isEmpty(templateResult.infos)) {
                        List<Scan.TemplateResultInfo> list = JSON.parseArray(templateResult.infos, Scan.TemplateResultInfo.class);
                        String filePath = FileUtils.appendSeparator(CacheDirs.cloudTemplateDir + templateID);
                        // A code whose folder would resolve outside the cache directory, for
                        // example one containing "../", stops here with the dialog dismissed and
                        // no further result code.
                        if (!isInsideDir(CacheDirs.cloudTemplateDir, filePath)) {
                            ProgressDialogs.getInstance().dismiss();
                            return;
                        }
                        FileUtils.createDirectory(filePath);
                        refreshCloudLabels(mContext, filePath, list, callback);

                    } else {
                        ProgressDialogs.getInstance().dismiss();
                    }
                } else {
                    ProgressDialogs.getInstance().dismiss();
                }
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                super.onFailed(apiResult);
                ProgressDialogs.getInstance().dismiss();
                ToastUtils.show(AppStrings.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_FAILED);
                }
            }
        });
    }


    /**
     * If a batch is already active it is reused, so new IDs join it and are written to that
     * batch's folder, with that batch's callback.
     */
    private void refreshCloudLabels(Context mContext, String filePath, List<Scan.TemplateResultInfo> infoList, final ScanTreatedResultCallback callback) {
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(mContext, filePath, callback);

            }

            if (!DzArrays.isEmpty(infoList)) {
                for (Scan.TemplateResultInfo info : infoList) {
                    if (!sTemplateRequests.contains(info.templateID)) {
                        sTemplateRequests.waitingTemplates.put(StringUtils.toLowerCase(info.templateID), info.templateID);
                    }
                }
            }
            // Nothing queued and nothing in flight, so the batch is dropped at once, the error
            // toast is shown, and OPE_COMPLETED is reported.
            if (sTemplateRequests.waitingTemplates.isEmpty() && sTemplateRequests.mapRequests.isEmpty()) {
                sTemplateRequests = null;
                ProgressDialogs.getInstance().dismiss();
                ToastUtils.show(AppStrings.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_COMPLETED);
                }
                return;
            }

            sTemplateRequests.triggerRequests();
        }
    }


    /**
     * 0 means nothing loaded yet, 1 means loading and 2 means loaded; isReady is false only at 1.
     * It is volatile so waitReady's polling sees the worker thread's write.
     */
    protected volatile int mInitStage = 0;
    protected String mBasePath = "";
    /**
     * Index of the folder last loaded by loadLabelInfos; it is replaced as a whole under the lock.
     */
    protected LabelsManager.LabelInfos mLabelInfos = new LabelsManager.LabelInfos();
    /**
     * Same entries keyed by lower-cased file name.
     */
    protected Map<String, LabelsManager.LabelInfo> mMapLabels = new HashMap<>();
    /**
     * Pending delayed save. While it is non-null, further save requests are merged into it.
     */
    protected Runnable mAutoSaveRunnable;

    /**
     * Blocks the calling thread until any running load finishes.
     */
    public LabelsManager.LabelInfos getLabelInfos() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos;
        }
    }

    public List<LabelsManager.LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public boolean isReady() {
        return mInitStage != 1;
    }


    /**
     * Checks under the lock that the batch and request are still current, writes the template
     * outside the lock, then checks again after loading. The file is named after the template ID
     * and must resolve inside the batch folder. A file that fails to load as a valid label is
     * deleted and false is returned.
     */
    private boolean onNewCloudLabel(String filePath, Request<String> mRequest, Template.TemplateResult templateResult) {
        String path;
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null)
                return false;
            if (!sTemplateRequests.isValid(templateResult.templateID, mRequest))
                return false;
            path = filePath + templateResult.templateID + ".wdfx";
            if (!isInsideDir(filePath, path))
                return false;
        }
        FileUtils.writeText(path, templateResult.templateContent);
        LabelControl label = LabelControl.load(path, new LabelParam(false));
        LabelsManager.checkFontsFromLabelControl(label);
        if (label == null || !label.isValid()) {
            FileUtils.delete(path);
            return false;
        }
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null)
                return false;
            if (!sTemplateRequests.isValid(templateResult.templateID, mRequest))
                return false;
        }

        return true;
    }


    /**
     * Canonical paths resolve ".." and symbolic links. The target must lie strictly below the
     * base: with base "/a/b", "/a/b/x" passes, while "/a/b" itself and "/a/bc" fail. An
     * IOException gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Always returns true, even for an empty path, which loads nothing. Indexing runs on a worker
     * thread. mInitStage is set to 1 before the thread starts, so readers wait from this point on.
     */
    public boolean loadLabelInfos(final String basePath) {

        if (!TextUtils.isEmpty(basePath)) {
            String wkPath = FileUtils.appendSeparator(basePath);
            FileUtils.createDirectory(wkPath);
            mInitStage = 1;
            final String wkBasePath = wkPath;
            new MessageWorkThread() {
                @Override
                public void loop() {
                    // A missing or unparsable Labels.bin index starts from an empty one.
                    LabelsManager.LabelInfos lis = Base.parse(FileUtils.readText(wkBasePath + "Labels.bin"), LabelsManager.LabelInfos.class);
                    if (lis == null) {
                        lis = new LabelsManager.LabelInfos();
                    }
                    boolean flags = false;
                    if (lis.items == null) {
                        lis.items = new DzArrayList<>();
                    }
                    // An index with a fileVersion older than "1.3" forces every entry to be
                    // re-read from its file.
                    boolean allChecked = StringUtils.compareVersion(lis.fileVersion, "1.3") < 0;
                    Map<String, LabelsManager.LabelInfo> mapLabels = new HashMap<>();
                    // Walks backwards so remove(i) never shifts entries not yet visited. Of two
                    // entries with the same name, ignoring case, the one later in the list is
                    // kept.
                    for (int i = lis.items.size() - 1; i >= 0; i--) {
                        LabelsManager.LabelInfo info = lis.items.get(i);
                        if (info == null || TextUtils.isEmpty(info.fileName) || mapLabels.containsKey(StringUtils.toLowerCase(info.fileName))) {
                            lis.items.remove(i);
                            flags = true;
                        } else {
                            File file = new File(wkBasePath + info.fileName);
                            // For a missing file, an entry without labelVersion is dropped, while
                            // one with labelVersion is kept and only loses labelVersionL.
                            if (!file.exists()) {
                                if (TextUtils.isEmpty(info.labelVersion)) {
                                    lis.items.remove(i);
                                    flags = true;
                                } else if (!TextUtils.isEmpty(info.labelVersionL)) {
                                    info.labelVersionL = null;
                                    flags = true;
                                }
                            } else {
                                // A changed size or modified time forces the entry to be re-read;
                                // if the read fails, the entry is dropped.
                                if (allChecked || info.lastModified != file.lastModified() || info.fileSize != file.length()) {
                                    if (!LabelsManager.loadLabelInfo(info, file)) {
                                        lis.items.remove(i);
                                        flags = true;
                                        continue;
                                    }
                                    flags = true;
                                }
                                // The defaults below fill fields that are absent from older index
                                // entries; for example, a printDarkness of 0 becomes 255.
                                if (info.orientation == null) {
                                    info.orientation = DzBitmap.Direction.Normal;
                                    flags = true;
                                }
                                if (info.gapType == null) {
                                    info.gapType = LabelControl.GapType.Gap;
                                    flags = true;
                                }

                                if (info.printDarkness == 0) {
                                    info.printDarkness = 255;
                                    flags = true;
                                }
                                mapLabels.put(StringUtils.toLowerCase(info.fileName), info);
                            }
                        }
                    }


                    // Label files on disk that are missing from the index are read and appended.
                    List<String> fileList = FileUtils.listFileNames(wkBasePath, "*.wdfx");
                    if (fileList != null) {
                        for (String fileName : fileList) {
                            if (!mapLabels.containsKey(StringUtils.toLowerCase(fileName))) {
                                File file = new File(wkBasePath + fileName);

                                LabelsManager.LabelInfo info = new LabelsManager.LabelInfo(null);
                                if (LabelsManager.loadLabelInfo(info, file)) {
                                    lis.items.add(info);
                                    mapLabels.put(StringUtils.toLowerCase(info.fileName), info);
                                    flags = true;
                                }
                            }
                        }
                    }
                    // Sorting into a fresh list leaves the parsed list unchanged.
                    DzArrayList<LabelsManager.LabelInfo> lst = new DzArrayList<>();

                    lst.addAll(lis.items);
                    lst.sort(LabelsManager.LabelInfoComparator);
                    lis.items = lst;
                    // Stamps the index with the current format version so the next load skips the
                    // full re-read.
                    if (!StringUtils.isEqual(lis.fileVersion, "1.3")) {
                        lis.fileVersion = "1.3";
                        flags = true;
                    }
                    // Fills in a missing template ID from the label file, when the file still
                    // exists.
                    if (!CollectionUtil.isCollectionEmpty(lis.items)) {
                        for (LabelsManager.LabelInfo labelInfo : lis.items) {
                            if (labelInfo != null && StringUtils.isBlank(labelInfo.template)) {
                                File file = new File(wkBasePath + labelInfo.fileName);
                                if (FileUtils.exists(file.getPath())) {
                                    LabelsManager.loadLabelTemplateId(labelInfo, file);
                                }
                            }
                        }
                    }

                    // The results are published together under the lock, and mInitStage 2 releases
                    // threads waiting in waitReady.
                    synchronized (DzApplication.lock) {
                        mBasePath = wkBasePath;
                        mLabelInfos = lis;
                        mMapLabels = mapLabels;
                        mInitStage = 2;
                    }

                    // The index is written back only when something differed from what was read.
                    if (flags) {
                        saveLabelInfos();
                    }
                }
            }.start(4);
        }
        return true;
    }

    /**
     * Merges saves: the first call schedules one write 100 ms later on the main thread, and later
     * calls in that window reuse it. The runnable clears the field under the lock, so calls after
     * that schedule a new write. The file is written outside the lock.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        waitReady();
                        String path;
                        String zpl;
                        synchronized (DzApplication.lock) {
                            mAutoSaveRunnable = null;
                            path = mBasePath;
                            // Text form of the index, which loadLabelInfos reads back from the
                            // same Labels.bin file.
                            zpl = mLabelInfos.toString();
                        }
                        if (!TextUtils.isEmpty(path)) {
                            FileUtils.writeText(path + "Labels.bin", zpl);
                        }
                    }
                };

                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }

        }
    }


    /**
     * Polls every 50 ms. An interrupt or any other throwable ends the wait early, even if loading
     * has not finished.
     */
    public void waitReady() {
        for (; !isReady(); ) {
            try {
                Thread.sleep(50);
            } catch (Throwable ignored) {
                break;
            }
        }
    }

    /**
     * Receives one of the OPE_ result codes; one scan may deliver several in turn.
     */
    public interface ScanTreatedResultCallback {
        public void onTreatedResult(int treatedResultCode);
    }

}
