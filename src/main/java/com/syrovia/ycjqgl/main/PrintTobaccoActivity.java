/*
 * Shows a label preview for a list of tobaccos passed in through DataHolder, lets the user page
 * through them, adjust price and printer settings, and prints one page per tobacco. loadData reads
 * the tobacco and collected-tobacco lists, derives the price-edit flags and picks a template
 * through selectLabel; refreshMenu then rebuilds the whole settings list from that state and the
 * shared DzPublicSetting values. Opening the label preview stores labelView, which
 * buildLabelBitmap fills with the fields of the tobacco at currentIndex. doPrint drives a
 * PrintStateMonitor that moves currentIndex to each page, rebuilds the bitmap, and records history
 * and upload data as copies finish.
 */
package com.syrovia.ycjqgl.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.view.CurrPrinterStateTextView;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzTime;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.DataHolder;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TextFormatter;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.IPrintInfo;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import menuitems.LabelMenuItem;
import menuitems.NavigatorItem;

import app.api.PrintApi;
import app.api.TobaccoService;
import app.api.UserService;
import app.label.LabelPrintHelper;
import app.label.TipDialogs;

/**
 * 卷烟打印界面
 */
public class PrintTobaccoActivity extends DzActivity implements View.OnClickListener {
    private ImageView backBtn;
    private CurrPrinterStateTextView printerStatusView;
    private TextView printBtn;
    private DzListView settingListView;

    private LabelView labelView; // 被编辑的标签

    // 卷烟独享
    private LabelsManager.LabelInfo selectedLabel = null;
    /**
     * Copy of the tobaccos to print, one print page per entry; loadData sets it to an empty list
     * rather than null when nothing was passed in.
     */
    private List<ITobacco.Tobacco> tobaccos;
    /**
     * Index of the tobacco shown in the preview and navigator; printing also moves it to the page
     * being rendered.
     */
    private int currentIndex = 0;
    /**
     * Display names for the gap-type selector, indexed by the value LabelPrintHelper.blackGapFlag
     * returns.
     */
    private List<String> gapTypeNames = ResourceUtils.getStringList(R.array.print_setting_gap_type_array, 0);
    /**
     * Index into the active label list used when no city has a saved label yet; it is replaced by
     * the city's entry in DzPublicSetting.cityLabelIndexes when one exists.
     */
    private int defaultLabelIndex = 0;// 默认选择标签的索引
    private List<ICollect.CollectTobacco> collectTobaccos;// 采集卷烟列表
    private Map<String, ICollect.CollectTobacco> collectTobaccoMap;// 采集卷烟 ID 映射
    /**
     * 是否需要上报打印记录
     **/
    private boolean uploadPrintHistory = true;
    /**
     * 当前是否有采集卷烟
     */
    private boolean hasCollectTobaccos;
    /**
     * 当前是否有改价权限
     */
    private boolean canEditPrice;
    /**
     * 改价入口是否可用
     */
    private boolean priceEditEnabled;

    /**
     * 记录卷烟打印历史和价格历史
     *
     * @param index 打印卷烟索引
     */
    private void recordPrintHistory(int index) {
        // getTobacco returns an empty Tobacco rather than null for an index outside the list.
        ITobacco.Tobacco tobacco = getTobacco(index);
        if (tobacco != null) {
            String price = getTobaccoPrice(tobacco);
            // The copy is made by serialising the tobacco and parsing it back, so setting the
            // print time and price below leaves the list entry unchanged; a failed parse falls
            // back to a blank Tobacco.
            ITobacco.Tobacco copyTobacco = Base.parse(tobacco.toString(), ITobacco.Tobacco.class);
            if (copyTobacco == null) copyTobacco = new ITobacco.Tobacco();
            copyTobacco.printTime = DzTime.nowString();
            // The price is the one that was printed, including collected or edited prices; an
            // empty price string parses to 0.
            copyTobacco.price = NumberUtils.parseDouble(price, 0f);
            Map<String, ITobacco.Tobacco> map;
            // History is grouped per city ID; an absent or empty city entry starts a fresh map.
            if (PrintHistoryManager.mPrintHistoryMap.containsKey(IUserMessage.getCityID())) {
                map = PrintHistoryManager.mPrintHistoryMap.get(IUserMessage.getCityID());
                if (DzArrays.isEmpty(map))
                    map = new HashMap<>();
            } else {
                map = new HashMap<>();
            }
            // Keyed by tobacco id, so printing the same tobacco again replaces its earlier record
            // with the newer time and price.
            map.put(copyTobacco.id, copyTobacco);
            PrintHistoryManager.mPrintHistoryMap.put(IUserMessage.getCityID(), map);
            // Each record is saved straight away.
            PrintHistoryManager.savePrintHistory(IUserMessage.getCityID());
        }
    }

    /**
     * 获取特定卷烟的当前价格
     *
     * @param tobacco 特定的卷烟
     */
    private String getTobaccoPrice(ITobacco.Tobacco tobacco) {
        // Passing true means an active price edit with no valid value still yields the service
        // price instead of "".
        return getDisplayPrice(tobacco, true);
    }

    /**
     * Price precedence is collected price, then the stored history price when history upload is
     * off, then the service price. A saved edit replaces the service price only when editing is
     * enabled and editPriceEnabled is on. With fallbackToDefault false and editing active, a missing or
     * invalid edit yields "" instead of the service price.
     */
    private String getDisplayPrice(ITobacco.Tobacco tobacco, boolean fallbackToDefault) {
        // Collected prices only come from collectTobaccoMap, which is null when no collected
        // tobaccos were passed in.
        if (tobacco == null) return "";
        if (collectTobaccoMap != null && collectTobaccoMap.containsKey(tobacco.id)) {
            ICollect.CollectTobacco collectTobacco = collectTobaccoMap.get(tobacco.id);
            if (collectTobacco != null) {
                return ViewUtils.formatNumber(collectTobacco.collectPrice);
            }
        }
        // When print history is not uploaded, the price carried on the tobacco itself is shown as
        // is.
        if (!uploadPrintHistory) {
            return ViewUtils.formatNumber(tobacco.price);
        }

        // Example with editing active: a service price of 12.5 and a saved edit of "13" give
        // formatNumber(13); an edit of "0" or "abc" leaves the service price in place.
        String price = ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco));
        if (priceEditEnabled && DzPublicSetting.editPriceEnabled) {
            String editedPrice = "";
            if (DzPublicSetting.localPrices != null) {
                String editPrice = DzPublicSetting.localPrices.get(tobacco.id);
                if (TextFormatter.isNumber(editPrice)) {
                    double val = NumberUtils.parseDouble(editPrice, 0f);
                    if (val != 0) {
                        editedPrice = ViewUtils.formatNumber(val);
                        price = editedPrice;
                    }
                }
            }
            // Only the menu row calls with false, so an empty edit shows the placeholder text
            // there while printing still uses the service price.
            if (!fallbackToDefault) {
                return editedPrice;
            }
        }
        return price;
    }

    /**
     * 获取当前卷烟的名称
     */
    private String getTobaccoName(ITobacco.Tobacco tobacco) {
        // A null tobacco or a null name both give "", so the navigator never receives null.
        String name = "";
        if (tobacco != null) {
            name = StringUtils.nonNull(tobacco.tobaccoName);
        }
        return name;
    }

    /**
     * 下一个卷烟
     */
    private void nextTobacco() {
        // With an empty list the clamp gives -1, which getTobacco turns into an empty tobacco.
        ++currentIndex;
        if (currentIndex >= tobaccos.size()) {
            currentIndex = tobaccos.size() - 1;
        }
        // The preview and navigator are rebuilt for the new index.
        refreshMenu();
    }

    /**
     * 前一个卷烟
     */
    private void previousTobacco() {
        // Clamped at the first tobacco; no wrap-around.
        --currentIndex;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        refreshMenu();
    }

    /**
     * Runs at creation and again after the template screen opened from the print button, so it
     * resets every derived flag from the intent and DataHolder.
     */
    private void loadData() {
        Intent intent = getIntent();
        // When the extra is absent, history upload is on.
        uploadPrintHistory = intent.getBooleanExtra("needUploadPrintHistory", true);// 是否需要上报打印记录

        List<ITobacco.Tobacco> needPrintTobaccoList = DzArrays.toList(DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_tobaccoList)), ITobacco.Tobacco.class);
        // An empty list shows a message and closes the screen, but the method still runs to the
        // end, so tobaccos gets an empty list that later size calls can use.
        if (DzArrays.isEmpty(needPrintTobaccoList)) {
            tobaccos = new ArrayList<>();
            ToastUtils.show(ResourceUtils.getString(R.string.tobacco_batchPrint_error_empty));
            backPressedOrFinish();
        } else {
            tobaccos = new ArrayList<>(needPrintTobaccoList);
        }
        List<ICollect.CollectTobacco> collectTobaccos = DzArrays.toList(DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_collect_tobaccos)), ICollect.CollectTobacco.class);
        if (!DzArrays.isEmpty(collectTobaccos)) {
            // Maps tobacco ID to its collected entry; when two entries share an ID, the one later
            // in the list is kept.
            this.collectTobaccoMap = collectTobaccos.stream().collect(Collectors.toMap(PrintTobaccoActivity::getCollectTobaccoId, PrintTobaccoActivity::keepCollectTobacco, PrintTobaccoActivity::keepLatestCollectTobacco));
        } else {
            // An empty list replaces null so the size and empty checks on the field behave the
            // same either way.
            collectTobaccos = new ArrayList<>();
        }
        this.collectTobaccos = collectTobaccos;
        // Price editing needs a user who is not a county admin and whose city flag bit 1 is unset,
        // as tested by UserService.isFlagUnset.
        this.canEditPrice = !UserService.isCountyAdmin() && UserService.isFlagUnset(IUserMessage.getCityFlag(), 1);
        this.hasCollectTobaccos = !DzArrays.isEmpty(this.collectTobaccos);
        // Equivalent to !hasCollectTobaccos && uploadPrintHistory && canEditPrice; collected
        // prices or stored history prices take precedence over edits, so the edit entry is offered
        // only when neither applies.
        this.priceEditEnabled = !(hasCollectTobaccos || !uploadPrintHistory || !canEditPrice);
        // Must run before refreshMenu, which builds nothing while selectedLabel is null.
        selectLabel();

        refreshMenu();
    }

    /**
     * Must run before loadData, whose refreshMenu call fills settingListView.
     */
    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        printBtn = findViewById(R.id.print_btn);
        printerStatusView = findViewById(R.id.printer_status_view);

        settingListView = findViewById(R.id.print_setting_list_view);

        backBtn.setOnClickListener(this);
        printBtn.setOnClickListener(this);
        printerStatusView.setOnClickListener(this);
    }

    /**
     * Key extractor for the collected-tobacco map in loadData.
     */
    private static String getCollectTobaccoId(ICollect.CollectTobacco tobacco) {
        return tobacco.tobaccoId;
    }

    /**
     * Value extractor for the collected-tobacco map; each entry maps to itself.
     */
    private static ICollect.CollectTobacco keepCollectTobacco(ICollect.CollectTobacco tobacco) {
        return tobacco;
    }

    /**
     * Merge function for duplicate IDs: the second, later entry replaces the first.
     */
    private static ICollect.CollectTobacco keepLatestCollectTobacco(ICollect.CollectTobacco o1, ICollect.CollectTobacco o2) {
        return o2;
    }

    /**
     * Only called after selectedLabel has been checked for null; labels match when their template
     * strings are equal.
     */
    private boolean isSameTemplate(LabelsManager.LabelInfo i) {
        return StringUtils.isEqual(i.template, selectedLabel.template);
    }

    /**
     * Called by the preview item once its label is loaded; the stored labelView is what
     * buildLabelBitmap and doPrint work on.
     */
    private void onLabelOpened(LabelMenuItem.LabelHolder holder, String path) {
        labelView = holder.labelView;
        OpenedLabels.onLabelOpened(path);
        // The returned bitmap is ignored here; the call fills the label with the current tobacco's
        // fields before the redraw below.
        buildLabelBitmap();
        holder.labelView.postInvalidate();
    }

    private void selectLabel() {
        // labelSource 0 reads online labels first, any other value reads local labels first.
        List<LabelsManager.LabelInfo> labelInfos = (DzPublicSetting.labelSource == 0 ? LabelsManager.sOnlineLabels : LabelsManager.sLocalLabels).getLabels();
        // A city with its own saved index overrides defaultLabelIndex; a null entry counts as
        // index 0.
        if (!StringUtils.isEmpty(IUserMessage.getCityID()) && !DzArrays.isEmpty(DzPublicSetting.cityLabelIndexes) && DzPublicSetting.cityLabelIndexes.containsKey(IUserMessage.getCityID())) {
            Integer labelIndex = DzPublicSetting.cityLabelIndexes.get(IUserMessage.getCityID());
            defaultLabelIndex = labelIndex == null ? 0 : labelIndex.intValue();
        }
        // When no city has a saved label, the label at defaultLabelIndex is chosen and stored for
        // this city. Otherwise this city's saved label is used, which is null if the city has no
        // entry.
        if (DzArrays.isEmpty(DzPublicSetting.cityLabels)) {
            if (!DzArrays.isEmpty(labelInfos) && DzArrays.size(labelInfos) > defaultLabelIndex) {
                selectedLabel = labelInfos.get(defaultLabelIndex);
            }
            if (selectedLabel != null) {
                DzPublicSetting.cityLabels.put(IUserMessage.getCityID(), selectedLabel);
            }
        } else {
            selectedLabel = DzPublicSetting.cityLabels.get(IUserMessage.getCityID());
        }
        // A saved label whose template is not in the current list is dropped so that a fallback is
        // chosen below.
        if (selectedLabel != null && !DzArrays.isEmpty(labelInfos) && !labelInfos.stream().anyMatch(i -> isSameTemplate(i))) {
            selectedLabel = null;
        }
        if (DzArrays.isEmpty(labelInfos)) selectedLabel = null;

        // Fallback: when the preferred source has no labels the other source is tried, and the
        // first label found is used. For example, with labelSource 0, no online labels and three
        // local ones, the first local label is chosen.
        if (selectedLabel == null) {
            if (DzArrays.isEmpty(labelInfos))
                labelInfos = (DzPublicSetting.labelSource == 0 ? LabelsManager.sLocalLabels : LabelsManager.sOnlineLabels).getLabels();
            if (!DzArrays.isEmpty(labelInfos))
                selectedLabel = labelInfos.get(0);
        }
    }

    /**
     * Checks run in order: a connected printer first, then a chosen template, and only then
     * printing.
     */
    private void onPrintClick() {
        if (DzPrinterManager.isPrinterDisconnected()) {
            // 选择打印机
            PrinterActivity.start(this, null);
            ToastUtils.show(R.string.msg_connect_printer_first);
        } else if (selectedLabel == null) {
            // 选择模板不可为空,如果为空就先进入模板选择界面
            DzActivity.showIntent(new Intent(this, TemplateActivity.class), this, new ActivityListener() {
                @Override
                protected void onPause2() {
                    // Rerunning loadData after the template screen picks up the newly chosen label
                    // and rebuilds the menu.
                    loadData();
                }
            });
            ToastUtils.show(R.string.msg_choose_template_first);
        } else {
            doPrint();
        }
    }

    /**
     * Rebuilds the entire settings list from scratch; every switch and stepper below calls it
     * again after changing a setting so dependent rows appear or disappear.
     */
    private void refreshMenu() {
        if (selectedLabel == null) {
            return;
        }

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        // Captured at build time, so the price row and its edit dialog refer to the tobacco shown
        // when the menu was last built.
        final ITobacco.Tobacco tobacco = getCurrentTobacco();
        final PrintTobaccoActivity self = this;
        // 标签预览
        builder.addItem(new LabelMenuItem(selectedLabel, (holder, path) -> self.onLabelOpened(holder, path)));
        builder.addItem(new MarginItem(5));//间隔
        // 标签导航
        builder.addItemInMode(new NavigatorItem(currentIndex, getTobaccoName(tobacco), tobaccos.size() - 1, new NavigatorItem.Listener() {
            @Override
            public void onNext() {
                // 下一张
                nextTobacco();
            }

            @Override
            public void onPrevious() {
                // 上一张
                previousTobacco();
            }
        }), ItemMode.Customize);

        // 标签选择
        builder.addHiddenItem();
        builder.addItem(new ValueItem(selectedLabel.labelName, ResourceUtils.getString(R.string.print_choose_template)) {
            @Override
            public void onClick(View v) {
                // 模版选择界面
                DzActivity.showIntent(new Intent(PrintTobaccoActivity.this, TemplateActivity.class), self, new ActivityListener() {
                    @Override
                    protected void onPause2() {
                        // 选择模板结束后刷新界面
                        selectLabel();
                        // Both calls are needed: the chosen label may have changed, and the menu
                        // shows its name and size.
                        refreshMenu();
                    }
                });
            }
        });

        // 是否允许进入标签编辑界面
        boolean labelPrintable = !(DzPublicSetting.labelSource != 1 && (UserService.isCountyAdmin() || !UserService.isFlagUnset(IUserMessage.getCityFlag(), 2)));
        // The title shows the template size in millimetres, using EditorLength's short text for
        // width and height.
        String editorTitle = String.format("%smm x %smm",
                new EditorLength(selectedLabel.labelWidth).toSimpleString(),
                new EditorLength(selectedLabel.labelHeight).toSimpleString()
        );

        // 模板编辑
        builder.addItem(new ValueItem(editorTitle, ResourceUtils.getString(labelPrintable ? R.string.print_label_editor : R.string.un_print_label_editor), labelPrintable) {
            @Override
            public void onClick(View v) {
                // The item is also created with labelPrintable, but this check keeps the click
                // inert when editing is blocked.
                if (!labelPrintable) return;
                // 进入模板编辑界面
                Intent intent = new Intent(PrintTobaccoActivity.this, LabelEditorActivity.class);
                // LabelEditorActivity reads its inputs from these DataHolder keys, so they
                // must be written before the screen opens.
                DataHolder.getInstance().put("collectTobaccos", collectTobaccos);
                // The editor receives the tobacco at currentIndex, which may be the empty tobacco
                // when the list is empty.
                DataHolder.getInstance().put("tobacco", getCurrentTobacco());
                DataHolder.getInstance().put("labelInfo", selectedLabel);
                DzActivity.showIntent(intent, self, new ActivityListener() {
                    @Override
                    protected void onPause2() {
                        // Re-selecting picks up any template change made in the editor before the
                        // menu is rebuilt.
                        selectLabel();
                        refreshMenu();
                    }
                });
            }
        });
        // Closes the template group; each addHidden…Item call above starts a group that a
        // finishGroup call closes.
        builder.finishGroup();

        // 价格选择
        builder.addHiddenNamedItem(ResourceUtils.getString(R.string.price_setting));
        // Turning price printing on or off rebuilds the menu to add or remove the price rows
        // below.
        builder.addItem(new SwitchItem(R.string.print_enable_print_price, DzPublicSetting.printPrice) {
            @Override
            protected void onSwitchChange(View v, boolean isOn, IOSStyleView.OnChangeType type) {
                DzPublicSetting.printPrice = isOn;
                refreshMenu();
            }
        });
        // buildLabelBitmap also checks this flag, so with it off no price fields are filled.
        if (DzPublicSetting.printPrice) {
            //打印全市卷烟价格
            builder.addItem(new SwitchItem(R.string.print_price_all, DzPublicSetting.showAllPrice) {
                @Override
                protected void onSwitchChange(View v, boolean isOn, IOSStyleView.OnChangeType type) {
                    DzPublicSetting.showAllPrice = isOn;
                    refreshMenu();
                }
            });
            // The edit switch is offered only when price editing is allowed; editPriceEnabled
            // alone has no effect in getDisplayPrice without priceEditEnabled.
            if (priceEditEnabled) {
                // 修改打印价格控制
                builder.addItem(new SwitchItem(R.string.edit_price_controler, DzPublicSetting.editPriceEnabled) {
                    @Override
                    protected void onSwitchChange(View v, boolean isOn, IOSStyleView.OnChangeType type) {
                        DzPublicSetting.editPriceEnabled = isOn;
                        refreshMenu();
                    }
                });
            }

            // 打印价格
            String title = uploadPrintHistory ? (hasCollectTobaccos ? ResourceUtils.getString(R.string.print_show_collect_price) : (canEditPrice && DzPublicSetting.editPriceEnabled) ? ResourceUtils.getString(R.string.tobacco_local_price) : ResourceUtils.getString(R.string.tobacco_price)) : ResourceUtils.getString(R.string.print_history_price);
            // false makes an active edit with no saved value show as blank rather than as the
            // service price.
            String result = getDisplayPrice(tobacco, false);
            // A blank result shows the empty-price text; otherwise the yuan suffix is added to the
            // full formatted price when showAllPrice is on, or to the price after
            // TobaccoService.trimTrailingZeros when it is off.
            String symbol = StringUtils.isBlank(result) ? ResourceUtils.getString(R.string.print_edit_price_empty) : (DzPublicSetting.showAllPrice ? String.format("%s元", result) : String.format("%s元", TobaccoService.trimTrailingZeros(result)));
            // The row is clickable only when priceEditEnabled is true.
            builder.addItem(new ValueItem(null, title, symbol, priceEditEnabled) {
                // Any position other than -1 counts as confirm. Confirming switches editPriceEnabled on so
                // the edit takes effect. The raw trimmed text is stored per tobacco id; blank,
                // non-numeric or zero text is later ignored by getDisplayPrice.
                private void onPriceConfirmed(EditText editText, ITobacco.Tobacco target, Object btn, int position) {
                    // Storing the raw text keeps whatever the user typed; getDisplayPrice
                    // validates it each time it is read.
                    if (position != -1) {
                        String price = StringUtils.trim(editText.getText().toString());
                        if (!DzPublicSetting.editPriceEnabled) {
                            DzPublicSetting.editPriceEnabled = true;
                        }
                        if (DzPublicSetting.localPrices == null) {
                            DzPublicSetting.localPrices = new HashMap<>();
                        }
                        if (target != null) {
                            DzPublicSetting.localPrices.put(target.id, price);
                        }
                        // Rebuilding shows the new price in the row and passes it to the preview.
                        refreshMenu();
                    }
                }

                @Override
                public void onClick(View v) {
                    // Guard for when the row is not clickable, matching the enabled flag passed to
                    // the item.
                    if (!priceEditEnabled) return;
                    EditText editText = new EditText(PrintTobaccoActivity.this);
                    // The dialog starts with the price currently shown, or empty when none is
                    // shown.
                    ViewUtils.setupSingleLineEdit(editText, ResourceUtils.getString(R.string.print_price_edit_hint), StringUtils.isBlank(result) ? "" : TobaccoService.trimTrailingZeros(result), true);
                    // The callback receives the tobacco captured for this menu build, so the edit
                    // is saved under that tobacco's id.
                    AlertView alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_local_price), ResourceUtils.getString(R.string.tobacco_local_price_hint), ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, PrintTobaccoActivity.this, AlertView.Style.Alert, (btn, position) -> onPriceConfirmed(editText, tobacco, btn, position));
                    alertView.addExtView(editText);
                    alertView.show();
                }
            });
        }
        builder.finishGroup();

        // 打印机设置
        builder.addHiddenNamedItem(ResourceUtils.getString(R.string.printer_setting));

        // The stored gap type is converted to a segment index here and back with flagToGapType
        // when changed.
        int valueIndex = LabelPrintHelper.blackGapFlag(DzPublicSetting.gapType);
        builder.addItem(new SeparateValueItem(R.string.dzp_label_gaptype, valueIndex, gapTypeNames) {
            @Override
            protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                // Selecting the current segment again changes nothing.
                if (oldValue == newValue) return;
                DzPublicSetting.gapType = LabelPrintHelper.flagToGapType(newValue);
                setSeparatorValue(newValue);
            }
        });

        // The stepper works in thousandths: density level n is stored as n * 1000, in the range 0
        // to 15000, which is levels 0 to 15.
        valueIndex = DzPublicSetting.printDensity;
        builder.addItem(new StepperItem(null, R.string.dzp_print_printDarkness, Math.round(valueIndex * 1000), 0, Math.round(15000.0F), false) {
            @Override
            protected Object getValueText() {
                // Level 0 shows the "label default" name, and level n shows darkness option n - 1.
                // For example, 3000 gives level 3 and option 2.
                int val = value / 1000;
                return val <= 0 ? ResourceUtils.getString(R.string.printer_concentration_default) : DzPublicSetting.densityOptions.get(val - 1); // 0-15
            }

            @Override
            protected void onValueChanged(View v, int oldValue, int newValue) {
                // LabelPrintHelper.clampToStep is given bounds 0 and 15000 and a step of 1000; the
                // result divided by 1000 becomes the stored level.
                int val = LabelPrintHelper.clampToStep(oldValue, newValue, 0, 15000, 1000);
                // Math.max keeps the stored level from going below 0.
                DzPublicSetting.printDensity = Math.max(val / 1000, 0);
                setValue(val);
            }
        });

        valueIndex = DzPublicSetting.printCopies;
        // Copies use the same thousandths scale: 1000 to 100000 stands for 1 to 100 copies.
        builder.addItem(new StepperItem(R.string.dzp_print_printCopies, Math.round(valueIndex * 1000), 1000, Math.round(100000.0F)) {
            @Override
            protected Object getValueText() {
                return "" + value / 1000;
            }

            @Override
            protected void onValueChanged(View v, int oldValue, int newValue) {
                // Bounds 1000 and 100000 keep the stored count between 1 and 100 copies.
                int val = LabelPrintHelper.clampToStep(oldValue, newValue, 1000, 100000, 1000);
                DzPublicSetting.printCopies = val / 1000;
                setValue(val);
                // The menu is rebuilt because the grouping switch depends on the number of copies.
                refreshMenu();
            }

            @Override
            public void onValueViewReady(View valueView) {
                // Builds a number-only dialog, prefilled with the current count, for typing the
                // copy count directly.
                EditText editText = new EditText(PrintTobaccoActivity.this);
                ViewUtils.setupSingleLineEdit(editText, ResourceUtils.getString(R.string.printer_title_copies), String.valueOf(DzPublicSetting.printCopies), true);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertView alertView = new AlertView(ResourceUtils.getString(R.string.printer_title_copies), null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null, PrintTobaccoActivity.this, AlertView.Style.Alert, (btn, position) -> {
                    if (position != -1) {
                        String printNum = StringUtils.trim(editText.getText().toString());
                        if (!StringUtils.isEmpty(printNum)) {
                            // Non-numeric text converts to 0, and 0 then becomes 1 copy.
                            int val = ByteUtils.toInt(printNum, 0);
                            if (val == 0)
                                val = 1;
                            // Example: typing "250" stores 100 copies and sets the stepper to
                            // 100000.
                            DzPublicSetting.printCopies = Math.min(val, 100);// 最多100份
                            setValue(Math.min(val, 100) * 1000);
                            refreshMenu();
                        }
                    }
                });
                alertView.addExtView(editText);
                alertView.show();
            }
        });
        // 分组打印选项：多种卷烟且多份时显示
        if (DzArrays.size(tobaccos) > 1 && DzPublicSetting.printCopies > 1) {
            builder.addItem(new SwitchItem(R.string.printer_grouping_print, DzPublicSetting.collateCopies) {
                @Override
                protected void onSwitchChange(View v, boolean isOn, IOSStyleView.OnChangeType type) {
                    DzPublicSetting.collateCopies = isOn;
                    refreshMenu();
                }
            });
            // The group footer states whether grouped (collated) printing is on.
            builder.finishGroupWith(ResourceUtils.getString(DzPublicSetting.collateCopies ? R.string.printer_grouping_print_yes : R.string.printer_grouping_print_no));
        } else {
            builder.finishGroup();
        }
        // Bottom spacing after the last group.
        builder.addItem(new MarginItem(100));

        // 刷新整个菜单界面
        settingListView.setAdapter(builder.build());
        settingListView.refreshList();
    }

    // 将标签在内存中构造出来
    private Bitmap buildLabelBitmap() {
        if (labelView == null) {
            return null;
        }
        LabelControl labelControl = labelView.getLabelControl();
        ITobacco.Tobacco tobacco = getCurrentTobacco();// 更新当前显示的标签
        if (tobacco == null) {
            // Clearing first removes values from the previous tobacco, so fields this tobacco does
            // not set stay empty.
            labelControl.clearContents();
            labelControl.setContent(null, null);
        } else {
            labelControl.clearContents();
            // Each setContent pairs a field name from resources with a value, so the same value
            // reaches every name listed.
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName), tobacco.tobaccoName); // 名称
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName1), tobacco.tobaccoName); // 名称
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName2), tobacco.tobaccoName); // 名称

            String tobaccoName1 = "", tobaccoName2 = "";
            if (!StringUtils.isEmpty(tobacco.tobaccoName)) {
                // The half-width "(" is checked before the full-width "（"; only the first bracket
                // splits. Example: "Brand(Soft)" gives "Brand" and "(Soft)".
                if (tobacco.tobaccoName.contains("(")) {
                    // 按括号拆分：括号前为第一行，括号及之后为第二行
                    int index = tobacco.tobaccoName.indexOf("(");
                    tobaccoName1 = tobacco.tobaccoName.substring(0, index);
                    tobaccoName2 = tobacco.tobaccoName.substring(index);
                } else if (tobacco.tobaccoName.contains("（")) {
                    // 按全角括号拆分：括号前为第一行，括号及之后为第二行
                    int index = tobacco.tobaccoName.indexOf("（");
                    tobaccoName1 = tobacco.tobaccoName.substring(0, index);
                    tobaccoName2 = tobacco.tobaccoName.substring(index);
                }
            }
            // A name that starts with a bracket gives an empty first part, so the first line falls
            // back to the whole name. Example: "(X)" gives "(X)" and "(X)". With no bracket the
            // first line is the whole name and the second is "".
            if (StringUtils.isEmpty(tobaccoName1)) {
                tobaccoName1 = tobacco.tobaccoName;
            }
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_1), tobaccoName1); // 名称-第一行
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_2), tobaccoName2); // 名称-第二行

            // 名称-换行后输出
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_3), tobaccoName1);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_4), tobaccoName2);

            // 名称-换行后输出
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_5), tobaccoName1);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_6), tobaccoName2);
            // 名称-单位
            labelControl.setContent(ResourceUtils.getString(R.string.print_price_part), IUserMessage.getUserName());
            // 名称-规格
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification1), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification2), tobacco.specification);

            labelControl.setContent(ResourceUtils.getString(R.string.print_proPlace), tobacco.proPlace); // 产地
            labelControl.setContent(ResourceUtils.getString(R.string.print_unit), tobacco.unit); // 单位
            labelControl.setContent(ResourceUtils.getString(R.string.print_level), tobacco.level); // 等级
            // nonNull passes codes on as non-null strings, unlike the specification, origin, unit
            // and level fields above.
            labelControl.setContent(ResourceUtils.getString(R.string.print_box), StringUtils.nonNull(tobacco.boxCode)); // 条盒码
            labelControl.setContent(ResourceUtils.getString(R.string.print_box1), StringUtils.nonNull(tobacco.boxCode)); // 条盒码
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar), StringUtils.nonNull(tobacco.barCode)); // 条形码
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar1), StringUtils.nonNull(tobacco.barCode)); // 条形码
            labelControl.setContent(ResourceUtils.getString(R.string.print_qrCode), StringUtils.nonNull(tobacco.qrCode)); // 二维码
            if (DzPublicSetting.printPrice) {
                // The print price uses the service price fallback, so an active edit with no valid
                // value still prints a price.
                String price = getTobaccoPrice(tobacco);// 价格
                boolean enablePrices = DzPublicSetting.showAllPrice;// 是否全市打印价格
                labelControl.setContent(ResourceUtils.getString(R.string.print_price), enablePrices ? price : TobaccoService.trimTrailingZeros(price)); // 价格
                // The split uses the untrimmed price. Example: "12.50" gives "12" and "50"; a
                // price without a dot gives the whole price and "".
                String integer = price, decimal = "";// 整数，小数
                if (!StringUtils.isEmpty(price)) {
                    if (price.contains(".")) {
                        integer = price.substring(0, price.indexOf("."));// 整数部分
                        decimal = price.substring(price.indexOf(".") + 1);// 小数部分
                    }
                }
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_integer), integer); // 价格-整数
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_decimals), decimal); // 价格-小数
                labelControl.setContent(ResourceUtils.getString(R.string.print_price1), enablePrices ? price : TobaccoService.trimTrailingZeros(price)); // 价格1
                labelControl.setContent(ResourceUtils.getString(R.string.print_price2), enablePrices ? price : TobaccoService.trimTrailingZeros(price)); // 价格2
                labelControl.setContent(ResourceUtils.getString(R.string.print_price3), enablePrices ? price : TobaccoService.trimTrailingZeros(price)); // 价格3
                // An empty or invalid price parses to 0, which makes the item price 0.
                double priceNumber = NumberUtils.parseDouble(price, 0f);
                // Item price is the unit price times packQuantity, with 0 taken as 10. Example:
                // 12.5 with packQuantity 0 gives formatNumber(125).
                int multiplier = tobacco.packQuantity;
                if (multiplier == 0) {
                    multiplier = 10;
                }
                String itemPrice = ViewUtils.formatNumber(priceNumber * multiplier);// 条价
                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice), enablePrices ? itemPrice : TobaccoService.trimTrailingZeros(itemPrice)); // 条价
                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice1), enablePrices ? itemPrice : TobaccoService.trimTrailingZeros(itemPrice)); // 条价1
            }
            labelControl.setContent(ResourceUtils.getString(R.string.tobacco_tarContent), String.valueOf(tobacco.tarContent)); //焦油含量
        }
        // The bitmap is what the print monitor sends for the current page.
        return labelControl.toBitmap(true);
    }

    private void doPrint() {
        // A null bundle from LabelPrintHelper aborts printing without any message here.
        Bundle bundle = LabelPrintHelper.buildPrintBundle(labelView);
        if (bundle == null) {
            return;
        }

        // A label with no variable content prints the same image for every tobacco, which changes
        // how DataEnded records history below.
        boolean canPrintSinglePage = !labelView.getLabelControl().hasVariableContent(true);
        new PrintStateMonitor(this) {
            @Override
            protected Bitmap getBitmap(int page) {
                // Moving currentIndex to the page makes buildLabelBitmap render that page's
                // tobacco and keeps the preview in step with the printer.
                currentIndex = page;
                return buildLabelBitmap();
            }

            // Records a finished page in HistoryManager with a preview image and the printed
            // bitmap, rebuilding the bitmap when none was kept.
            void onPrinted(int page, Bitmap bitmap, int printCopies) {
                // 打印完成，可以上报埋点
                Bitmap previewImage = labelView.getPageBitmap(BaseControl.DrawResult.Preview, page);
                if (bitmap == null) {
                    bitmap = getBitmap(page);
                }
                HistoryManager.onPrinted(labelView.getLabelControl(), previewImage, bitmap, printCopies);
            }

            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int page, int printCopie) {
                super.onProgress(progress, page, printCopie);
                switch (progress) {
                    case StartCopy: {
                        // 正在开始打印一份，可以刷新打印数量
                        refreshMenu();
                        break;
                    }
                    case DataEnded: {
                        // 本页打印内容是发送完成，打印耗材对应减少
                        // 但是当前组打印例外，需要等所有份数都发送完成才算打印完成
                        if (canPrintSinglePage) {
                            // printCopie counts from 0. Example: with 3 copies the record is made
                            // at printCopie 2 with a count of 3.
                            if (printCopie + 1 >= printCopies) {
                                // 本页的所有份数都发送完成
                                onPrinted(page, printBitmap, printCopies);
                                printBitmap = null;
                            }
                        } else {
                            // Variable content is recorded once per copy, each with a count of 1.
                            onPrinted(page, printBitmap, 1);
                            printBitmap = null;
                        }
                        break;
                    }
                    case Success: {
                        // Upload runs on every Success, while the local price history below is
                        // written only for the first copy of each page.
                        uploadPrintInfo(page);
                        if (uploadPrintHistory && printCopie == 0)
                            recordPrintHistory(page);
                        // 记录卷烟打印历史，仅记录每页第一份
                        if (isLastPage()) PrintTobaccoActivity.this.backPressedOrFinish();// 全部打印完毕后退出
                        break;
                    }
                }
            }

        }.print(DzArrays.size(tobaccos), DzPublicSetting.printCopies, DzPublicSetting.collateCopies, bundle);
    }

    /**
     * Sends one record per call with pages fixed at 1, and only when history upload is on and the
     * user is a personal user.
     */
    private void uploadPrintInfo(int position) {
        if (uploadPrintHistory && UserService.isPersonalUser()) {
            ITobacco.Tobacco tobacco = getTobacco(position);
            // getTobacco returns an empty tobacco rather than null, so a record can still be sent
            // for an index outside the list.
            if (tobacco == null) return;
            IPrintInfo.PrintInfo value = new IPrintInfo.PrintInfo();
            value.countyId = IUserMessage.getCountyId();
            value.tobaccoId = tobacco.id;
            value.userId = IUserMessage.getId();
            // An empty template ID is sent when no label is selected.
            value.templateID = this.selectedLabel != null ? this.selectedLabel.template : "";
            value.pages = 1;
            PrintApi.savePrint(value);
        }
    }

    /**
     * 获取当前的卷烟
     *
     * @return Tobacco
     */
    protected ITobacco.Tobacco getCurrentTobacco() {
        // May return an empty tobacco, for example when the list is empty and currentIndex is -1.
        return getTobacco(currentIndex);
    }

    /**
     * 获取打印的卷烟对象
     *
     * @param position 卷烟索引
     * @return Tobacco
     */
    protected ITobacco.Tobacco getTobacco(int position) {
        // An empty list or an out-of-range index gives a fresh empty Tobacco instead of null, so
        // callers can read its fields without null checks.
        if (DzArrays.isEmpty(tobaccos) || position < 0 || position >= tobaccos.size()) {
            return new ITobacco.Tobacco();//返回空卷烟信息
        }
        ITobacco.Tobacco tobacco = tobaccos.get(position);
        return tobacco;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views wired up in initViews by their IDs.
        int vid = v.getId();
        if (vid == R.id.back_btn) {
            backPressedOrFinish();
        } else if (vid == R.id.print_btn) {
            onPrintClick();
        } else if (vid == R.id.printer_status_view) {
            PrinterActivity.start(this, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_tobacco);
        initViews();
        // loadData may close the screen when no tobaccos were passed in, but the price tips dialog
        // is still requested afterwards.
        loadData();
        TipDialogs.showPrintPriceTips(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GlobalManager.save() is called on every pause, including when another screen opens on
        // top of this one.
        GlobalManager.save();
    }
}
