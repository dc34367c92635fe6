/*
 * Runs a barcode scan screen that turns a scanned code into a printed tobacco price label. The
 * RemoteView scanner hands results to onScanResult, which drops repeat reads through lastScanCode
 * and scannedCodes, pauses scanning and searches the catalogue and local tobacco maps. One match
 * goes straight to printTobacco, several are listed for the user to tap, and none starts a goods
 * lookup whose reply arrives in handleScanMessage. printTobacco fills the chosen label template
 * with the tobacco's fields and prints it through a PrintStateMonitor, and on success records
 * print history and pending page counts. Scanning is paused while a code is handled and resumed
 * through scheduleResume.
 */
package app.tobacco.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.NotchScreenUtil;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.DensityUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.ViewUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.NfcPrinter;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ScanBaseActivity;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.main.TemplateActivity;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.DTCloud;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IPrintInfo;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import app.api.GoodsApi;
import app.api.PrintApi;
import app.api.TobaccoService;
import app.api.UserService;

import storage.CacheDirs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanner.Scanner;

import item.TobaccoClickListener;

/**
 * A scan screen built on ScanBaseActivity that owns one RemoteView at a time; the scanner is torn
 * down and rebuilt whenever the template chooser returns, so scanView may briefly be null and
 * every use of it is guarded.
 */
public class TobaccoScanActivity extends ScanBaseActivity {
    private final int scanFrameSize = 260;
    /**
     * When true, prices are printed exactly as formatted; when false, each printed price string is
     * passed through TobaccoService.trimTrailingZeros first.
     */
    private boolean rawPrice;
    /**
     * Read from preferences with a default of true; it picks LocalTobaccoManager's catalogue
     * instead of TobaccoManager's, and it lets a scan with no match reach the goods lookup
     * regardless of the city flag.
     */
    private boolean experienceUser;
    private TextView chooseTemplateText;
    private RelativeLayout chooseTemplateContainer;
    private DzListView listView;

    private final MenuAdapter itemsAdapter;
    private TextView closeButton;

    /**
     * The code most recently handled; an immediate second read of the same code is treated as a
     * repeat instead of a new print. Empty means nothing is pending.
     */
    private String lastScanCode = "";
    /**
     * Codes currently ignored by onScanResult; entries are removed 5 seconds after they are added,
     * or 5 seconds after a successful print of a tobacco with that bar or box code.
     */
    private final List<String> scannedCodes = new ArrayList<>();
    /**
     * Page counts per tobacco collected by printTobacco and sent to the server by
     * updatePrintInfos; created lazily on the first print.
     */
    private List<IPrintInfo.PrintInfo> printInfos;
    /**
     * The printInfos entry changed by the latest printTobacco call, so an error can take back that
     * single page.
     */
    private IPrintInfo.PrintInfo lastPrintInfo;

    /**
     * The tobaccos shown in the list; set by each scan search or by a goods lookup, and read by
     * refreshTobaccoList to build the tappable items.
     */
    private List<ITobacco.Tobacco> matchedTobaccos;
    private FrameLayout container;
    private RemoteView scanView;
    /**
     * Kept as a field so the same callback instance is attached to every scanner that initScanner
     * builds.
     */
    private final OnResultCallback resultCallback = scans -> onScanResult(scans);
    /**
     * The label template used for printing; null means no template is chosen and printTobacco
     * opens the template chooser instead of printing.
     */
    private LabelsManager.LabelInfo currentLabel;

    /**
     * Order matters here: initViews must run first because initScanner adds the scanner to
     * container, and the adapter must be set and loadSettings must have filled currentLabel before
     * refreshTobaccoList reads both. The enableScanTypes parameter is not read; the scanner always
     * gets Scanner.formats.
     */
    public TobaccoScanActivity(Activity hostActivity, Bundle savedInstanceState, int mode, final int[] enableScanTypes) {
        super(hostActivity, mode, null);
        // Finds the container, list and buttons in rootView; the scanner below needs container.
        initViews(hostActivity);
        initScanner(hostActivity, savedInstanceState, Scanner.formats);
        loadSettings();
        chooseTemplateContainer.setOnClickListener(view -> onChooseTemplateClick(hostActivity, savedInstanceState, view));
        this.itemsAdapter = new MenuAdapter();
        listView.setAdapter(itemsAdapter);
        closeButton.setOnClickListener(view -> onCloseClick(view));
        // The scanner only starts scanning after onStart; initScanner only creates it.
        if (scanView != null) {
            scanView.onStart();
        }
        // Shows the current template name, or the prompt to choose one, and an empty list since no
        // tobacco has matched yet.
        refreshTobaccoList();
    }

    /**
     * Reads the user type, the saved label for the user's city and the price display setting;
     * currentLabel may be null when the city has no saved label.
     */
    private void loadSettings() {
        experienceUser = (Boolean) DzApplication.preferenceManager.get("is_experience_user", Boolean.TRUE);
        currentLabel = DzPublicSetting.cityLabels.get(IUserMessage.getCityID());
        rawPrice = DzPublicSetting.showAllPrice;
    }

    /**
     * Builds a new RemoteView limited to a scan box, adds it full size to container and attaches
     * the result callback. It does not call onStart; callers do that after it returns.
     */
    private void initScanner(Activity hostActivity, Bundle savedInstanceState, int[] enableScanTypes) {
        DisplayMetrics dm = hostActivity.getResources().getDisplayMetrics();
        float density = dm.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        int screenWidth = dm.widthPixels;      // 屏幕宽（像素，如：480px）
        int screenHeigh = dm.heightPixels;     // 屏幕高（像素，如：800px）
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = screenWidth;
        // The box starts below 148 dp of screen; with density 1.5 that is 72 + 150 = 222 px from
        // the top.
        rect.top = (int) (density * 48) + (int) (density * 100);
        // The box ends two thirds down the screen; for an 800 px tall screen the bottom is
        // (int)(800 / 1.5) = 533 px.
        rect.bottom = (int) (screenHeigh / 1.5);
        RemoteView.Builder builder = new RemoteView.Builder().setContext(hostActivity).setBoundingBox(rect);

        // With no types given the builder gets a fixed format value; with one type that type
        // alone; with several the first is passed as the main format and the whole array as extra
        // formats.
        if (DzArrays.isEmpty(enableScanTypes)) {
            builder.setFormat(8191);
        } else if (enableScanTypes.length == 1) {
            builder.setFormat(enableScanTypes[0]);
        } else {
            builder.setFormat(enableScanTypes[0], enableScanTypes);
        }

        scanView = builder.build();
        scanView.setOnLightVisibleCallback(visible -> onLightVisible(visible));
        // The saved state is passed through so the scanner can restore itself; the template
        // chooser's rebuild after a print passes null.
        scanView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        //在当前Activity中添加扫码view。
        container.addView(scanView, params);
        scanView.setOnResultCallback(resultCallback);
    }

    /**
     * Pads the status bar view on older systems always, and on newer systems only when the top
     * activity has a notch. It then sizes the top spacer to the host's title bar.
     */
    private void initViews(Activity hostActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            View decorView = this.rootView.findViewById(R.id.statusBar);
            DensityUtils.applyStatusBarPadding(hostContext, decorView, false);
        } else {
            if (NotchScreenUtil.hasNotch(DzApplication.getTopActivity())) {
                View decorView = this.rootView.findViewById(R.id.statusBar);
                DensityUtils.applyStatusBarPadding(hostContext, decorView, false);
            }
        }


        LinearLayout toolView = hostActivity.findViewById(R.id.title_main);
        View topView = rootView.findViewById(R.id.top);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The spacer gets the title bar's measured height minus its top padding, so a 120 px bar
        // with 24 px padding gives a 96 px spacer. This reads the measured height, so it depends
        // on the host's title bar having been laid out already.
        int toolHeight = toolView.getMeasuredHeight() - toolView.getPaddingTop();

        layoutParams.height = toolHeight;
        //添加大小参数
        topView.setLayoutParams(layoutParams);

        container = rootView.findViewById(R.id.container);
        chooseTemplateText = rootView.findViewById(R.id.chooseTemplate);
        chooseTemplateContainer = rootView.findViewById(R.id.choose_template_container);
        listView = rootView.findViewById(R.id.listView);
        closeButton = rootView.findViewById(R.id.close);
    }

    /**
     * Only a true value acts; a false callback leaves the flash as it is, and switchLight toggles
     * rather than sets the state.
     */
    private void onLightVisible(boolean isEnable) {

        if (isEnable) {
            if (scanView != null) {
                //Call the switchLight interface to turn on or off the flash.
                scanView.switchLight();
            }
        }
    }

    /**
     * Posted 5 seconds after a repeat read. It lets the code be scanned again, and also clears
     * lastScanCode when it still holds this code, so the next read counts as a fresh scan.
     */
    private void removeScannedCode(final String code) {
        scannedCodes.remove(code);
        if (StringUtils.isEqual(code, lastScanCode)) {
            lastScanCode = "";
        }
    }

    /**
     * Handles the reply to GoodsApi.loadGoods started in onScanResult. Message 2 carries a goods
     * result in GoodsApi.goods, 9 means nothing was found, and anything else just closes the
     * progress dialog and resumes. It always returns true, so the message counts as handled.
     */
    private boolean handleScanMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                DTCloud.Goods goods = GoodsApi.goods;
                // With no goods object the message is dropped as is: the progress dialog stays
                // open and no resume is scheduled from here.
                if (goods == null) {
                    return true;
                }
                if (StringUtils.isBlank(goods.goodsName)) {
                    ProgressDialogs.getInstance().dismiss();
                    ToastUtils.show(R.string.main_scan_empty);
                    scheduleResume();
                    return true;
                }
                // A found item becomes a new local tobacco with a fresh id, so later scans of the
                // same code match it in the local maps without another lookup.
                ITobacco.Tobacco tobacco = new ITobacco.Tobacco();
                tobacco.id = IdGenerator.newId();
                tobacco.boxCode = StringUtils.nonNull(goods.code);
                tobacco.tobaccoName = goods.goodsName;
                tobacco.specification = goods.goodsSpec;
                tobacco.proPlace = goods.proPlace;
                // An unparseable or missing price becomes 0.
                tobacco.price = NumberUtils.parseDouble(goods.goodsPrice, 0.0f);
                // Personal users keep such items in the county map, others in the local map;
                // onScanResult searches the same map on the same test.
                if (UserService.isPersonalUser()) {
                    TobaccoManager.mLocalCountyTobaccoMap.put(tobacco.id, tobacco);
                } else {
                    TobaccoManager.mLocalTobaccoMap.put(tobacco.id, tobacco);
                }
                // Saves the local tobaccos under the current user's id so the new entry outlives
                // the screen.
                TobaccoManager.saveTobaccos(IUserMessage.getId());
                // The list is replaced by this single item, so the print below and the refreshed
                // list both show only it.
                matchedTobaccos = new ArrayList<>();
                matchedTobaccos.add(tobacco);
                ProgressDialogs.getInstance().dismiss();
                // No resume is scheduled here; printTobacco schedules it from its own outcome.
                printTobacco(matchedTobaccos.get(0));
                refreshTobaccoList();
            }
            return true;
            case 9:
                ProgressDialogs.getInstance().dismiss();
                ToastUtils.show(R.string.main_scan_empty);
                scheduleResume();
                return true;
            default:
                break;
        }
        ProgressDialogs.getInstance().dismiss();
        scheduleResume();
        return true;
    }

    /**
     * A null, empty or blank result closes the screen. A code that normalizes to empty is ignored
     * without pausing. A code in scannedCodes is ignored too.
     */
    private void onScanResult(HmsScan[] hmsScanBases) {
        if (hmsScanBases == null || hmsScanBases.length <= 0 || hmsScanBases[0] == null || TextUtils.isEmpty(hmsScanBases[0].getOriginalValue())) {
            close();
            return;
        }
        String scanCode = StringUtils.normalize(hmsScanBases[0].getOriginalValue());
        if (StringUtils.isEmpty(scanCode)) {
            return;
        }
        // Codes blocked by a recent repeat read or a recent print are skipped before scanning
        // pauses, so the scanner keeps running.
        if (DzArrays.contains(scannedCodes, scanCode)) {
            return;
        }
        pauseScan();
        // First code after a reset is simply remembered and handled below.
        if (StringUtils.isEmpty(lastScanCode)) {
            lastScanCode = scanCode;
        } else {
            // The same code read twice in a row is blocked for 5 seconds instead of printing
            // again. For example, scanning A prints A; reading A again right away only blocks A;
            // after 5 seconds removeScannedCode clears the block and lastScanCode, so the next
            // read of A prints once more.
            if (StringUtils.isEqual(scanCode, lastScanCode)) {
                scannedCodes.add(lastScanCode);
                HandlerUtils.getMainHandler().postDelayed(() -> removeScannedCode(scanCode), 5000);
                scheduleResume();
                return;
            }
            lastScanCode = scanCode;
        }
        // Both lists are copies of the map values, so searching them does not touch the shared
        // maps.
        List<ITobacco.Tobacco> tobaccos = new ArrayList<>(experienceUser ? LocalTobaccoManager.mTobaccoMap.values() : TobaccoManager.mTobaccoMap.values());
        List<ITobacco.Tobacco> localTobaccos = new ArrayList<>(UserService.isPersonalUser() ? TobaccoManager.mLocalCountyTobaccoMap.values() : TobaccoManager.mLocalTobaccoMap.values());
        // The catalogue is searched first; county admins pass true for the last argument and skip
        // the local tobaccos below.
        matchedTobaccos = IFilter.TobaccoFilter.searchTobaccoList(tobaccos, scanCode, true, UserService.isCountyAdmin());
        if (!UserService.isCountyAdmin()) {
            List<ITobacco.Tobacco> localMatchedTobaccos = IFilter.TobaccoFilter.searchTobaccoList(localTobaccos, scanCode, true, false);
            if (!DzArrays.isEmpty(localMatchedTobaccos)) {
                matchedTobaccos.addAll(localMatchedTobaccos);
            }
        }
        // One match prints at once, several are shown for the user to tap with scanning resumed,
        // and none falls through to the goods lookup.
        if (DzArrays.size(matchedTobaccos) == 1) {
            refreshTobaccoList();
            printTobacco(matchedTobaccos.get(0));
        } else if (DzArrays.size(matchedTobaccos) > 1) {
            refreshTobaccoList();
            scheduleResume();
        } else {
            // Users other than experience users whose city flag 16 is unset get a not-found
            // message instead of a lookup.
            if (!experienceUser && UserService.isFlagUnset(IUserMessage.getCityFlag(), 16)) {
                ToastUtils.show(R.string.main_scan_empty);
                scheduleResume();
                return;
            }
            // The dialog stays until handleScanMessage dismisses it.
            ProgressDialogs.getInstance().showCancelable(hostContext, false);
            // The request is started before the handler is installed below, so this relies on the
            // reply being delivered through GoodsApi.notifier after this method returns.
            GoodsApi.loadGoods(scanCode);
            HandlerHelper handler = GoodsApi.notifier;
            // clearHandlers runs before the handler is added, so this scan's handler is the one in
            // place for the goods result.
            handler.clearHandlers();
            // 设置Handler的处理器，用于异步处理消息。
            handler.addHandler(HandlerUtils.createHandler(msg -> handleScanMessage(msg)));
        }
    }

    /**
     * Pauses scanning and opens the template chooser. A chosen template replaces currentLabel
     * right away. When the chooser returns, the old scanner is released and a new one built from
     * the same saved state, started, and the list refreshed.
     */
    private void onChooseTemplateClick(Activity hostActivity, Bundle savedInstanceState, View view) {
        pauseScan();
        DzActivity.showIntent(new Intent(hostActivity, TemplateActivity.class), hostActivity, new DzActivity.ActivityListener() {
            @Override
            public void onOk(Activity sender, Object result) {
                if (result instanceof LabelsManager.LabelInfo) {
                    currentLabel = (LabelsManager.LabelInfo) result;
                    chooseTemplateText.setText(currentLabel.labelName);
                }
            }

            @Override
            protected void onReturn() {
                // The scanner is rebuilt rather than resumed; releaseScanner also removes its
                // view, so initScanner's addView does not leave two scanners in the container.
                releaseScanner();
                initScanner(hostActivity, savedInstanceState, Scanner.formats);
                if (scanView != null) {
                    scanView.onStart();
                }
                refreshTobaccoList();
            }
        });
    }

    private void onCloseClick(View view) {
        close();
    }

    /**
     * Matches by template field only, so two labels with different names but the same template
     * count as the same. It reads currentLabel, which must be non-null.
     */
    private boolean isSameTemplate(LabelsManager.LabelInfo labelInfo) {
        return StringUtils.isEqual(labelInfo.template, currentLabel.template);
    }

    private void resumeScan() {
        if (scanView != null) {
            scanView.resumeContinuouslyScan();
        }
    }

    /**
     * Resolves whether the current template still exists, updates the template text, and rebuilds
     * the list from matchedTobaccos with one item per tobacco that prints it when tapped.
     */
    private void refreshTobaccoList() {
        // labelSource 0 selects the online labels, anything else the local labels. The current label
        // is dropped when no label in that list has the same template, or when the list is empty.
        // The null check comes first because isSameTemplate reads currentLabel.
        Collection<LabelsManager.LabelInfo> labelInfos = (DzPublicSetting.labelSource == 0 ? LabelsManager.sOnlineLabels : LabelsManager.sLocalLabels).getLabels();
        if (currentLabel != null && !DzArrays.isEmpty(labelInfos) && !labelInfos.stream().anyMatch(p -> isSameTemplate(p))) {
            currentLabel = null;
        }
        // An empty list also clears a label that the first test left alone, since that test needs
        // a non-empty list.
        if (DzArrays.isEmpty(labelInfos)) {
            currentLabel = null;
        }
        if (currentLabel != null) {
            chooseTemplateText.setText(currentLabel.labelName);
        } else {
            chooseTemplateText.setText(ResourceUtils.getString(R.string.dialog_choose_template));
        }
        ItemsBuilder builder = new ItemsBuilder();
        if (!DzArrays.isEmpty(matchedTobaccos)) {
            for (ITobacco.Tobacco tobacco : matchedTobaccos) {
                builder.addItem(new TobaccoClickListener(tobacco) {
                    @Override
                    public void onClick(View v) {
                        printTobacco(tobacco);
                    }
                });
            }
        }
        // Items are rebuilt from scratch each time, so an empty or null matchedTobaccos gives an
        // empty list.
        itemsAdapter.setItems(builder);
        itemsAdapter.notifyDataSetChanged();
    }

    private void pauseScan() {
        if (scanView != null) {
            scanView.pauseContinuouslyScan();
        }
    }

    /**
     * Prints one label for the tobacco with the current template. Without a connected printer it
     * opens the printer screen and resumes scanning. Without a template it opens the template
     * chooser. Otherwise it counts the page, fills the label and starts printing.
     */
    private void printTobacco(ITobacco.Tobacco tobacco) {
        if (DzPrinterManager.isPrinterDisconnected()) {
            PrinterActivity.start(hostContext, null);
            ToastUtils.show(R.string.msg_connect_printer_first);
            scheduleResume();
            return;
        }
        // A new label view is made for each print; the monitor below keeps using it for preview
        // bitmaps after this method returns.
        final LabelView labelView = new LabelView(hostContext);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        if (currentLabel != null) {
            // 加载⽂件。
            String filePath;
            // A label with a manager knows its own file. Otherwise the path depends on labelSource:
            // 0 means the cloud folder of the current cloud user, anything else means the local
            // label folder.
            if (currentLabel.getManager() != null) {
                filePath = currentLabel.getFileName();
            } else {
                if (DzPublicSetting.labelSource == 0) {
                    filePath = String.format("%s/%s/%s", CacheDirs.cloudLabelDir, IUserMessage.getCloudId(), currentLabel.fileName);
                } else {
                    filePath = String.format("%s/%s", CacheDirs.localLabelDir, currentLabel.fileName);
                }
            }
            labelView.loadFile(filePath);
            //设置标签中的打印标签全部字段的内容；
            LabelControl labelControl = labelView.getLabelControl();
            // Each print adds one page for this tobacco: an existing entry with the same tobacco
            // id gets pages + 1, otherwise a new entry starts at 1. For example, printing X, X, Y
            // leaves X at 2 and Y at 1, with lastPrintInfo on Y.
            if (printInfos == null) {
                printInfos = new ArrayList<>();
            }
            if (!DzArrays.isEmpty(printInfos)) {
                boolean isAdd = false;
                for (IPrintInfo.PrintInfo info : printInfos) {
                    if (StringUtils.isEqual(info.tobaccoId, tobacco.id)) {
                        info.pages++;
                        isAdd = true;
                        // 记录本次操作的打印信息；
                        lastPrintInfo = info;
                        break;
                    }
                }
                if (!isAdd) {
                    IPrintInfo.PrintInfo info = new IPrintInfo.PrintInfo();
                    info.countyId = IUserMessage.getCountyId();
                    info.tobaccoId = tobacco.id;
                    info.userId = IUserMessage.getId();
                    // The entry keeps the template of its first print; later prints of the same
                    // tobacco with another template only raise the count.
                    info.templateID = currentLabel.template;
                    info.pages = 1;
                    // 记录本次操作的打印信息；
                    lastPrintInfo = info;
                    printInfos.add(info);
                }
            } else {
                IPrintInfo.PrintInfo info = new IPrintInfo.PrintInfo();
                info.countyId = IUserMessage.getCountyId();
                info.tobaccoId = tobacco.id;
                info.userId = IUserMessage.getId();
                info.templateID = currentLabel.template;
                info.pages = 1;
                // 记录本次操作的打印信息；
                lastPrintInfo = info;
                printInfos.add(info);
            }
            // Earlier contents are cleared before filling, so fields with no value here do not
            // keep old text from the file.
            labelControl.clearContents();
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName), tobacco.tobaccoName);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName1), tobacco.tobaccoName);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName2), tobacco.tobaccoName);

            // The name is split at its first ASCII parenthesis, or, only when there is none, at
            // its first full-width one; the parenthesis starts the second part. For "Brand(Soft)"
            // the parts are "Brand" and "(Soft)". A name without either, or one starting with the
            // parenthesis, prints whole in the first part with an empty second part.
            String tobaccoNameFirst = "";
            String tobaccoNameSecond = "";
            if (!StringUtils.isEmpty(tobacco.tobaccoName)) {
                if (tobacco.tobaccoName.contains("(")) {
                    int index = tobacco.tobaccoName.indexOf("(");
                    tobaccoNameFirst = tobacco.tobaccoName.substring(0, index);
                    tobaccoNameSecond = tobacco.tobaccoName.substring(index);
                } else if (tobacco.tobaccoName.contains("（")) {
                    int index = tobacco.tobaccoName.indexOf("（");
                    tobaccoNameFirst = tobacco.tobaccoName.substring(0, index);
                    tobaccoNameSecond = tobacco.tobaccoName.substring(index);
                }
            }
            if (StringUtils.isEmpty(tobaccoNameFirst)) {
                tobaccoNameFirst = tobacco.tobaccoName;
            }
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_1), tobaccoNameFirst);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_2), tobaccoNameSecond);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_3), tobaccoNameFirst);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_4), tobaccoNameSecond);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_5), tobaccoNameFirst);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_6), tobaccoNameSecond);
            labelControl.setContent(ResourceUtils.getString(R.string.print_price_part), IUserMessage.getUserName());

            labelControl.setContent(ResourceUtils.getString(R.string.print_specification), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification1), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification2), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_proPlace), tobacco.proPlace);
            labelControl.setContent(ResourceUtils.getString(R.string.print_unit), tobacco.unit);
            labelControl.setContent(ResourceUtils.getString(R.string.print_level), tobacco.level);
            labelControl.setContent(ResourceUtils.getString(R.string.print_box), StringUtils.nonNull(tobacco.boxCode));
            labelControl.setContent(ResourceUtils.getString(R.string.print_box1), StringUtils.nonNull(tobacco.boxCode));
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar), StringUtils.nonNull(tobacco.barCode));
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar1), StringUtils.nonNull(tobacco.barCode));
            labelControl.setContent(ResourceUtils.getString(R.string.print_qrCode), StringUtils.nonNull(tobacco.qrCode));
            // Price fields are only filled when price printing is on; otherwise they stay cleared.
            if (DzPublicSetting.printPrice) {
                String price = ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco));
                // A per-tobacco price saved in localPrices overrides the catalogue price only
                // when editPriceEnabled is on and the value parses to non-zero. Unparseable text counts as
                // 0 and is ignored.
                if (DzPublicSetting.editPriceEnabled && DzPublicSetting.localPrices != null) {
                    String tobaccoPrice = DzPublicSetting.localPrices.get(tobacco.id);
                    // The isEmpty test is made before the null test.
                    if (!StringUtils.isEmpty(tobaccoPrice) && tobaccoPrice != null) {
                        double tobaccoPriceData = NumberUtils.parseDouble(tobaccoPrice, 0.0f);
                        if (tobaccoPriceData != 0) {
                            price = ViewUtils.formatNumber(tobaccoPriceData);
                        }
                    }
                }
                labelControl.setContent(ResourceUtils.getString(R.string.print_price), rawPrice ? price : TobaccoService.trimTrailingZeros(price));
                // The split uses the untrimmed price: "23.50" gives "23" and "50", and a price
                // with no point gives the whole string and an empty decimal part.
                String priceInteger = price;
                String priceDecimal = "";
                if (!StringUtils.isEmpty(price) && price.contains(".")) {
                    priceInteger = price.substring(0, price.indexOf("."));
                    priceDecimal = price.substring(price.indexOf(".") + 1);
                }
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_integer), priceInteger);
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_decimals), priceDecimal);
                labelControl.setContent(ResourceUtils.getString(R.string.print_price1), rawPrice ? price : TobaccoService.trimTrailingZeros(price));
                labelControl.setContent(ResourceUtils.getString(R.string.print_price2), rawPrice ? price : TobaccoService.trimTrailingZeros(price));
                labelControl.setContent(ResourceUtils.getString(R.string.print_price3), rawPrice ? price : TobaccoService.trimTrailingZeros(price));
                // A pack count of 0 is treated as 10, so a price of 23.5 with no pack count gives
                // an item price of 235.
                double priceValue = NumberUtils.parseDouble(price, 0.0f);
                int packQuantity = tobacco.packQuantity == 0 ? 10 : tobacco.packQuantity;
                String itemPrice = ViewUtils.formatNumber(priceValue * packQuantity);
                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice), rawPrice ? itemPrice : TobaccoService.trimTrailingZeros(itemPrice));
                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice1), rawPrice ? itemPrice : TobaccoService.trimTrailingZeros(itemPrice));
            }
            labelControl.setContent(ResourceUtils.getString(R.string.tobacco_tarContent), String.valueOf(tobacco.tarContent));
            Bundle options = new Bundle();
            LabelParam labelParam = new LabelParam(false);
            // Resolves the print settings that actually apply to this label, and copies them back
            // so the options below use them.
            LabelControl paramsLabelControl = LabelControl.resolveActual(labelControl, labelParam);
            labelControl.setPrintDensity(paramsLabelControl.getPrintDensity());
            labelControl.setPrintSpeed(paramsLabelControl.getPrintSpeed());
            labelControl.setHorizontalOffset(paramsLabelControl.getHorizontalOffset());
            labelControl.setVerticalOffset(paramsLabelControl.getVerticalOffset());

            NfcPrinter.PrinterParam printerParam = PrinterUtils.getInstance().getParam();
            // Density and speed are only sent when the printer reports it supports them, with a
            // count above zero.
            if (printerParam.darknessCount > 0)
                options.putInt("PRINT_DENSITY", labelControl.getPrintDensity());
            if (printerParam.speedCount > 0)
                options.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
            options.putInt("PRINT_DIRECTION", labelControl.getPrintDirection().value());
            options.putInt("GAP_TYPE", labelControl.getGapType().value());
            options.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
            // Millimetres are sent in hundredths of a millimetre, so an offset of 1.25 mm becomes
            // 125.
            options.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorizontalOffset() * 100.0f));
            options.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getVerticalOffset() * 100.0f));
            options.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100.0f));
            final int copies = DzPublicSetting.printCopies;
            final boolean isEnabled = DzPublicSetting.collateCopies;
            // 检测标签是否可以缓存；
            final boolean isCacheable = !labelControl.hasVariableContent(true);
            new PrintStateMonitor(this.hostContext) {
                // pageOffset holds the previous page number, starting at 1; lastPageNo is the page
                // of the cached bitmap, with -1 meaning none yet.
                int pageOffset = 1;
                int lastPageNo = -1;

                @Override
                protected void onProgress(IDzPrinter.PrintProgress progress, int pageNo, int copyNo) {
                    super.onProgress(progress, pageNo, copyNo);
                    switch (progress) {
                        case StartCopy:
                            toPageNo(pageNo);
                            break;
                        case DataEnded:
                            // For a cacheable label the print is reported once, after its last
                            // copy, with the full copy count; otherwise each copy is reported with
                            // a count of 1.
                            if (isCacheable && copyNo + 1 < printCopies) {
                                break;
                            }
                            // 通知PrintManager插件某一页已经打印完毕；
                            onPrinted(pageNo, printBitmap, isCacheable ? printCopies : 1);
                            printBitmap = null;
                            break;
                        case Success: {
                            // History is recorded on each success report; repeated records of the
                            // same tobacco overwrite one entry.
                            recordPrintHistory(tobacco);
                            // Only after the last page are the page counts sent, scanning resumed,
                            // and the tobacco's codes unblocked 5 seconds later.
                            if (isLastPage()) {
                                // 更新对应的打印记录；
                                toPageNo(pageNo + 1);
                                updatePrintInfos(false);
                                scheduleResume();
                                HandlerUtils.getMainHandler().postDelayed(() -> clearScanned(tobacco), 5000);
                            }
                            break;
                        }
                        case Failed:
                            // On failure, copies already printed of a cacheable label are still
                            // reported, with the bitmap rebuilt through getBitmap.
                            if (isCacheable && copyNo > 0) {
                                onPrinted(pageNo, null, copyNo);
                            }
                            scheduleResume();
                            break;
                    }
                }

                // Reports a printed page with both a preview bitmap and the bitmap that went to
                // the printer; a null bitmap argument means the printed one is taken from
                // getBitmap.
                void onPrinted(int pageNo, Bitmap printBitmap2, int copyNo) {
                    Bitmap printBitmap1 = labelView.getPageBitmap(BaseControl.DrawResult.Preview, pageNo - pageOffset);
                    Bitmap printBitmap = printBitmap2 == null ? getBitmap(pageNo) : printBitmap2;
                    // 通知PrintManager插件某一页已经打印完毕；
                    HistoryManager.onPrinted(labelControl, printBitmap1, printBitmap, copyNo);
                }

                // Moves the label by the difference from the previous page: page 1 passes 0, then
                // page 2 passes 1 and page 3 passes 1, while pageOffset follows the page number.
                // Labels without a page object are left alone.
                void toPageNo(int pageNo) {
                    if (labelControl.getPage() != null) {
                        labelControl.setPageIndex(pageNo - pageOffset);
                        pageOffset = pageNo;
                    }
                }

                // Unblocks the printed tobacco's bar and box codes after a successful print, and
                // clears lastScanCode when it holds either, so the same pack can be scanned and
                // printed again.
                private void clearScanned(ITobacco.Tobacco tobacco) {
                    if (!StringUtils.isBlank(tobacco.barCode) && DzArrays.contains(scannedCodes, StringUtils.normalize(tobacco.barCode))) {
                        scannedCodes.remove(StringUtils.normalize(tobacco.barCode));
                    }
                    if (!StringUtils.isBlank(tobacco.boxCode) && DzArrays.contains(scannedCodes, StringUtils.normalize(tobacco.boxCode))) {
                        scannedCodes.remove(StringUtils.normalize(tobacco.boxCode));
                    }
                    if (StringUtils.isEqual(StringUtils.normalize(tobacco.barCode), lastScanCode)) {
                        lastScanCode = "";
                    }
                    if (StringUtils.isEqual(StringUtils.normalize(tobacco.boxCode), lastScanCode)) {
                        lastScanCode = "";
                    }
                }

                @Override
                protected Bitmap getBitmap(int pageNo) {
                    // 同一页且可缓存时复用已生成的位图
                    if (lastPageNo != pageNo || printBitmap == null || !isCacheable) {
                        lastPageNo = pageNo;
                        return labelControl.toBitmap(true);
                    }
                    return printBitmap;
                }

                @Override
                protected void onErrorDialogContinueBtnClick() {
                    super.onErrorDialogContinueBtnClick();
                    // Both error dialog buttons send the counts with the last print's page taken
                    // back.
                    updatePrintInfos(true);
                }

                @Override
                protected void onErrorDialogCancelBtnClick() {
                    super.onErrorDialogCancelBtnClick();
                    updatePrintInfos(true);
                }
            }.print(1, copies, isEnabled, options);

        } else {
            // With no template the user is sent to choose one and the tobacco is not printed; the
            // scan must be repeated after choosing. The rebuilt scanner gets no saved state.
            DzActivity.showIntent(new Intent(hostContext, TemplateActivity.class), hostContext, new DzActivity.ActivityListener() {
                @Override
                public void onOk(Activity sender, Object result) {
                    if (result instanceof LabelsManager.LabelInfo) {
                        currentLabel = (LabelsManager.LabelInfo) result;
                        chooseTemplateText.setText(currentLabel.labelName);
                    }
                }

                @Override
                protected void onReturn() {
                    releaseScanner();
                    initScanner((Activity) hostContext, null, Scanner.formats);
                    if (scanView != null) {
                        scanView.onStart();
                    }
                    refreshTobaccoList();
                }
            });
            ToastUtils.show(R.string.msg_choose_template_first);
        }
    }

    /**
     * Scanning resumes 600 ms later. Whether a scanner exists is checked when the resume is
     * scheduled and again when it runs.
     */
    private void scheduleResume() {
        if (scanView != null) {
            this.rootView.postDelayed(() -> resumeScan(), 600);
        }
    }

    /**
     * Keeps printed tobaccos per city, keyed by tobacco id, so printing the same tobacco twice
     * stores it once; a missing or empty city map is replaced by a new one. The history is saved
     * on each call.
     */
    private void recordPrintHistory(ITobacco.Tobacco tobacco) {
        // 1. 打印成功的信息存起来；
        if (tobacco == null) {
            return;
        }
        Map<String, ITobacco.Tobacco> tobaccoMap;
        if (PrintHistoryManager.mPrintHistoryMap.containsKey(IUserMessage.getCityID())) {
            tobaccoMap = PrintHistoryManager.mPrintHistoryMap.get(IUserMessage.getCityID());
            if (DzArrays.isEmpty(tobaccoMap)) {
                tobaccoMap = new HashMap<>();
            }
        } else {
            tobaccoMap = new HashMap<>();
        }
        tobaccoMap.put(tobacco.id, tobacco);
        PrintHistoryManager.mPrintHistoryMap.put(IUserMessage.getCityID(), tobaccoMap);
        PrintHistoryManager.savePrintHistory(IUserMessage.getCityID());
    }

    private void updatePrintInfos(boolean isError) {
        // Only personal users send counts; for other users the list is left as is and its counts
        // keep growing across prints.
        if (!UserService.isPersonalUser() || DzArrays.isEmpty(printInfos)) {
            return;
        }
        for (IPrintInfo.PrintInfo info : printInfos) {
            // lastPrintInfo is the entry touched by the most recent printTobacco call. An error
            // therefore undoes that print's page only. The server adds the pages sent, so the
            // entries are dropped once sent and each page is counted once.
            if (isError && StringUtils.isEqual(lastPrintInfo.tobaccoId, info.tobaccoId)) {
                info.pages--;
            }
            PrintApi.savePrint(info);
        }
        printInfos.clear();
    }

    /**
     * Unlike close, this also removes the scanner's view from the container so a new one can take
     * its place; the screen itself stays open.
     */
    private void releaseScanner() {
        if (scanView != null) {
            container.removeView(scanView);
            scanView.onStop();
            scanView.onDestroy();
            scanView = null;
        }
    }

    /**
     * Stops and destroys the scanner before the base class closes the screen; the scanner's view
     * is left in the container.
     */
    @Override
    public void close() {
        if (scanView != null) {
            scanView.onStop();
            scanView.onDestroy();
            scanView = null;
        }
        super.close();
    }
}
