/*
 * Shows a preview of a price label for each tobacco in a list handed over through DataHolder, lets
 * the user adjust price display, local prices, copies and density, and prints one label per
 * tobacco on the connected printer. onCreate loads the tobacco and collect lists and chooses a
 * template with loadCurrentLabel, then setListeners wires the views and draws the first preview.
 * Each preview goes through updateSelection, which computes the price texts, and then
 * buildLabelBitmap, which fills the template's named fields. Printing runs through a
 * PrintStateMonitor subclass whose progress callbacks advance currentIndex, save per-city print
 * history and send aggregated page counts. Settings such as copies, density and local prices live
 * in static DzPublicSetting fields and are persisted with GlobalManager.save.
 */
package com.syrovia.ycjqgl.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.view.CurrPrinterStateTextView;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzTime;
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
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.MenuAdapter;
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

import app.api.PrintApi;
import app.api.TobaccoService;
import app.api.UserService;

import dialogs.DensityDialog;
import storage.CacheDirs;
import com.syrovia.view.ResourceUtils;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

/**
 * Holds the selected tobacco as an absolute index across copies and keeps the price views, the
 * label preview and the print counters in step with it.
 */
public class OldPrintTobaccoActivity extends DzActivity {

    ImageView backIcon;

    CurrPrinterStateTextView printerStatusView;

    LabelView labelView;

    DzListView printList;

    TextView chooseTemplateView;

    TextView labelEditorView;

    TextView priceView;

    TextView editPriceView;

    TextView printSettingView;

    TextView copiesView;

    TextView printButton;


    CheckBox printPriceCheckBox;

    CheckBox showAllCheckBox;

    RelativeLayout showAllLayout;

    RelativeLayout editPriceLayout;

    CheckBox editPriceCheckBox;


    /**
     * Lists one menu item per tobacco. It is created in setListeners before the first
     * updateLabelPreview, because updateSelection fills it.
     */
    MenuAdapter printAdapter;
    /**
     * Own copy of the tobacco list read from DataHolder in onCreate. It stays null when that list
     * is empty, and every use checks it with DzArrays.isEmpty or size.
     */
    List<ITobacco.Tobacco> tobaccos;
    /**
     * Per-tobacco collect prices. When present they override both the service price and a locally
     * edited price, and they hide the local price editing.
     */
    List<ICollect.CollectTobacco> collectTobaccos;
    /**
     * Price text shown for the selected tobacco. updateSelection recomputes it on each selection
     * or preview refresh.
     */
    String currentPrice;
    /**
     * Local price stored for the selected tobacco in DzPublicSetting.localPrices, or empty when
     * none exists.
     */
    String editedPrice;

    LabelsManager.LabelInfo currentLabel = null;
    /**
     * Absolute index counted in copies, so the tobacco index is currentIndex /
     * DzPublicSetting.printCopies; with 3 copies, indexes 6, 7 and 8 all mean tobacco 2.
     */
    int currentIndex = 0;
    /**
     * Template position remembered for the user's city, read from
     * DzPublicSetting.cityLabelIndexes; defaults to 0.
     */
    int cityLabelIndex = 0;
    /**
     * One entry per printed tobacco with a page count, built while pages are rendered for printing
     * and sent by updatePrintInfos.
     */
    List<IPrintInfo.PrintInfo> printInfos;
    IPrintInfo.PrintInfo lastPrintInfo;//最后一次获取的记录
    /**
     * Read from the needUploadPrintHistory intent extra, default true. When false, prices come
     * from the records themselves, history is not saved and price editing is disabled.
     */
    boolean uploadHistory = true;

    /**
     * Used when the user cancels after a print error: the counts are sent with the cancel flag so
     * the page rendered but not printed is taken off, then the preview goes back to the first
     * tobacco.
     */
    private void resetPrintState() {
        updatePrintInfos(true);
        currentIndex = 0;
        refreshLabelView();
    }

    /**
     * Opens a dialog to edit the local price of the selected tobacco. The prefill goes through
     * formatNumber and trimTrailingZeros, so a blank price gives an empty field.
     */
    private void showEditPriceDialog(String price) {
        String newPrice = StringUtils.isBlank(price) ? "" : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(price, 0.0F)));
        // Converts the absolute index back to a tobacco index; a missing list or an index past its
        // end leaves the dialog with no tobacco to store a price for.
        int tobaccoIndex = currentIndex / DzPublicSetting.printCopies;
        ITobacco.Tobacco tobacco = DzArrays.isEmpty(tobaccos) || DzArrays.size(tobaccos) <= tobaccoIndex ? null : tobaccos.get(tobaccoIndex);
        EditText input = new EditText(this);
        ViewUtils.setupSingleLineEdit(input, ResourceUtils.getString(R.string.print_price_edit_hint), StringUtils.isEmpty(newPrice) ? "" : newPrice, true);
        final ITobacco.Tobacco selectedTobacco = tobacco;
        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_local_price), ResourceUtils.getString(R.string.tobacco_local_price_hint), ResourceUtils.getString(R.string.operation_cancel),
                ResourceUtils.getStringArray(R.array.dialog_confirm), null, this, AlertView.Style.Alert, new alertview.OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Position -1 is the cancel button, which leaves all settings untouched.
                if (position == -1) {
                    return;
                }
                // County admins may open the dialog from the edit-price row but their input is
                // discarded.
                if (UserService.isCountyAdmin()) {
                    return;
                }
                String finalPrice = StringUtils.trim(input.getText().toString());

                // Saving a price turns local editing on when isFlagUnset reports flag 1 as set for
                // the city, so the new value shows up right away.
                if (!UserService.isFlagUnset(IUserMessage.getCityFlag(), 1) && !DzPublicSetting.editPriceEnabled) {
                    DzPublicSetting.editPriceEnabled = true;
                }

                if (DzPublicSetting.localPrices == null) {
                    DzPublicSetting.localPrices = new HashMap<>();
                }

                // The trimmed input is stored even when empty or zero; buildLabelBitmap and
                // savePrintHistory ignore such entries and fall back to the service price.
                if (selectedTobacco != null) {
                    DzPublicSetting.localPrices.put(selectedTobacco.id, finalPrice);
                }

                GlobalManager.save(false);
                //价格清空或填入的价格为0时，使用原有价格
                if (!StringUtils.isEmpty(finalPrice) && (StringUtils.isEmpty(finalPrice) || NumberUtils.parseDouble(finalPrice, 0.0F) != 0.0)) {
                    if (!StringUtils.isEmpty(finalPrice)) {
                        double price = NumberUtils.parseDouble(finalPrice, 0.0F);
                        currentPrice = ViewUtils.formatNumber(price);
                    }
                } else {
                    if (selectedTobacco != null) {
                        // Personal users see the extension price when the tobacco carries one;
                        // other users always see the base price.
                        if (UserService.isPersonalUser()) {
                            if (selectedTobacco.tabacExtension != null) {
                                currentPrice = ViewUtils.formatNumber(selectedTobacco.tabacExtension.price);
                            } else {
                                currentPrice = ViewUtils.formatNumber(selectedTobacco.price);
                            }
                        } else {
                            currentPrice = ViewUtils.formatNumber(selectedTobacco.price);
                        }
                    }
                }
                // Redraws the preview; through updateSelection this recomputes the price texts
                // from the stored local price as well.
                updateLabelPreview();
            }
        });
        alertView.addExtView(input);
        alertView.show();
    }

    /**
     * Picks the template: the list comes from online labels when labelSource is 0 and local labels
     * otherwise. The city's stored template wins if it is still in that list; if the list is empty
     * the other source is tried, and its first entry is used.
     */
    private void loadCurrentLabel() {
        List<LabelsManager.LabelInfo> labelInfos = (DzPublicSetting.labelSource == 0 ? LabelsManager.sOnlineLabels
                : LabelsManager.sLocalLabels).getLabels();
        // 当前所在市的模板序号
        if (!StringUtils.isEmpty(IUserMessage.getCityID()) && !DzArrays.isEmpty(DzPublicSetting.cityLabelIndexes) && DzPublicSetting.cityLabelIndexes.containsKey((IUserMessage.getCityID()))) {
            // A stored null index counts as 0.
            Integer currentCityLabelIndex = DzPublicSetting.cityLabelIndexes.get(IUserMessage.getCityID());
            cityLabelIndex = currentCityLabelIndex == null ? 0 : currentCityLabelIndex;
        }
        //各市已选择的模板
        boolean isCurrCityLabelEmpty = DzArrays.isEmpty(DzPublicSetting.cityLabels);
        // With no city templates stored yet, the city's indexed template is taken, if the list is
        // long enough, and remembered under the current city ID.
        if (isCurrCityLabelEmpty) {
            if (!DzArrays.isEmpty(labelInfos) && DzArrays.size(labelInfos) > cityLabelIndex) {
                currentLabel = labelInfos.get(cityLabelIndex);
            }
            if (currentLabel != null) {
                DzPublicSetting.cityLabels.put(IUserMessage.getCityID(), currentLabel);
            }
        } else {
            // May yield null when this city has no entry even though other cities do; the fallback
            // below then applies.
            currentLabel = DzPublicSetting.cityLabels.get(IUserMessage.getCityID());
        }
        //当前模板不在列表中时清空

        if (currentLabel != null && !DzArrays.isEmpty(labelInfos) && !labelInfos.stream().anyMatch(info -> isSameTemplate(info))) {
            currentLabel = null;
        }

        if (DzArrays.isEmpty(labelInfos)) {
            currentLabel = null;
        }

        // Falls back to the first label of the chosen list, or of the other source when the chosen
        // one is empty, so a label exists whenever either source has one.
        if (currentLabel == null) {
            if (DzArrays.isEmpty(labelInfos)) {
                labelInfos = (DzPublicSetting.labelSource == 0 ? LabelsManager.sLocalLabels
                        : LabelsManager.sOnlineLabels).getLabels();
            }
            if (!DzArrays.isEmpty(labelInfos)) {
                currentLabel = labelInfos.get(0);
            }
        }
    }

    /**
     * Must run after setContentView in onCreate, since every lookup searches the inflated layout.
     */
    private void bindViews() {
        backIcon = findViewById(R.id.title_backicon);
        printerStatusView = findViewById(R.id.printer_status_view);
        labelView = findViewById(R.id.label_view);
        chooseTemplateView = findViewById(R.id.chooseTemplate);
        labelEditorView = findViewById(R.id.labelEditor);
        printList = findViewById(R.id.printList);
        printPriceCheckBox = findViewById(R.id.enablePrintPrice);
        showAllCheckBox = findViewById(R.id.enableShowAll);
        showAllLayout = findViewById(R.id.enableShowAllLayout);
        priceView = findViewById(R.id.price);
        editPriceLayout = findViewById(R.id.enableEditPriceLayout);
        editPriceCheckBox = findViewById(R.id.enableEditPrice);
        editPriceView = findViewById(R.id.editPrice);
        printSettingView = findViewById(R.id.printSetting);
        copiesView = findViewById(R.id.copies);
        printButton = findViewById(R.id.print);
    }

    /**
     * Refreshes the price texts and the menu before rendering, so the preview and the views show
     * the same tobacco.
     */
    private void refreshLabelView() {
        updateSelection(currentIndex);
        renderLabel(currentIndex, DzPublicSetting.showAllPrice);
        labelView.invalidate();
    }

    /**
     * Compares only the template identifiers; the caller must ensure currentLabel is not null.
     */
    private boolean isSameTemplate(LabelsManager.LabelInfo templateInfo) {
        return StringUtils.isEqual(templateInfo.template, currentLabel.template);
    }

    private void onBackClicked(View view) {
        backPressedOrFinish();
    }

    private void openPrinterSettings() {
        PrinterActivity.start(this, null);
    }

    private void onEditPriceClicked(View view) {
        showEditPriceDialog(editedPrice);
    }


    /**
     * Density choices come from DzPublicSetting.densityOptions. Only an Integer selection is
     * stored; startPrint reads it as 0 for the label's own density, otherwise the value minus one.
     */
    private void chooseDensity() {
        DensityDialog.show(this, DzPublicSetting.printDensity, DzPublicSetting.densityOptions, new ActivityListener() {

            @Override
            public void onOk(Activity activity, Object selectedItem) {
                if (selectedItem instanceof Integer) {
                    DzPublicSetting.printDensity = (Integer) selectedItem;
                    GlobalManager.save(false);
                }
            }
        });
    }

    private void onPrintSettingClicked(View view) {
        postRunnableSafe(() -> chooseDensity());
    }

    /**
     * Position -1 is cancel. A blank field keeps the old copies; 0 or unparsable text
     * (ByteUtils.toInt default 0) becomes 1, and values above 100 are capped, so "250" stores 100.
     */
    private void applyCopies(EditText input, Object o, int position) {
        if (position == -1) {
            return;
        }
        String copiesStr = StringUtils.trim(input.getText().toString());
        if (!StringUtils.isEmpty(copiesStr)) {
            int copies = ByteUtils.toInt(copiesStr, 0);
            copies = Math.min(copies == 0 ? 1 : copies, 100);
            // Changing copies changes how currentIndex maps to tobaccos; this method leaves
            // currentIndex itself as it is.
            DzPublicSetting.printCopies = copies;
            copiesView.setText(ResourceUtils.formatString(R.string.printer_copies, copies));
            GlobalManager.save(false);
        }
    }

    private void showCopiesDialog(View view) {
        final EditText input = new EditText(this);
        ViewUtils.setupSingleLineEdit(input, ResourceUtils.getString(R.string.printer_title_copies), String.valueOf(DzPublicSetting.printCopies), true);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.printer_title_copies), null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_confirm), null,
                this, AlertView.Style.Alert, (o, position) -> applyCopies(input, o, position));
        alertView.addExtView(input);
        alertView.show();
    }

    /**
     * Printing needs a connected printer and a chosen template; otherwise the matching settings
     * screen opens with a hint and nothing prints.
     */
    private void onPrintClicked(View view) {
        if (DzPrinterManager.isPrinterDisconnected()) {
            PrinterActivity.start(this, null);
            ToastUtils.show(R.string.msg_connect_printer_first);
            return;
        }

        if (currentLabel == null) {
            // When the template screen pauses, the template is reloaded and the preview redrawn,
            // so the user can press print again straight away.
            DzActivity.showIntent(new Intent(this, TemplateActivity.class), this, new ActivityListener() {
                @Override
                protected void onPause2() {
                    loadCurrentLabel();
                    updateLabelPreview();
                }
            });
            ToastUtils.show(R.string.msg_choose_template_first);
            return;
        }
        // Counts from any earlier run are dropped so this run only sends its own pages.
        if (DzArrays.isEmpty(printInfos)) {
            printInfos = new ArrayList<>();
        } else {
            printInfos.clear();
        }
        // Always starts from the first tobacco, whatever is selected in the list.
        startPrint(0);
    }

    private void onPrinterStatusClicked(View view) {
        postRunnableSafe(() -> openPrinterSettings());
    }

    private void onChooseTemplateClicked(View view) {
        DzActivity.showIntent(new Intent(this, TemplateActivity.class), this, new ActivityListener() {
            @Override
            protected void onPause2() {
                loadCurrentLabel();
                updateLabelPreview();
            }
        });
    }

    /**
     * The editor gets the collect list, the first tobacco and the current template; the preview is
     * redrawn when it pauses to pick up edits.
     */
    private void openLabelEditor() {
        // LabelEditorActivity reads its inputs from these DataHolder keys.
        com.syrovia.common.DataHolder.getInstance().put("collectTobaccos", collectTobaccos);
        com.syrovia.common.DataHolder.getInstance().put("tobacco", DzArrays.isEmpty(tobaccos) ? null : tobaccos.get(0));
        com.syrovia.common.DataHolder.getInstance().put("labelInfo", currentLabel);
        DzActivity.showIntent(new Intent(this, LabelEditorActivity.class), this, new ActivityListener() {
            @Override
            protected void onPause2() {
                updateLabelPreview();
            }
        });
    }

    private void onLabelEditorClicked(View view) {
        postRunnableSafe(() -> openLabelEditor());
    }

    /**
     * Persists the setting, then re-renders the label and shows or hides the price rows.
     */
    private void onPrintPriceToggled(View view) {
        DzPublicSetting.printPrice = printPriceCheckBox.isChecked();
        GlobalManager.save(true);
        renderLabel(currentIndex, DzPublicSetting.showAllPrice);
        labelView.invalidate();
        updatePriceVisibility();
    }

    /**
     * With showAllPrice on, the price is shown as formatted; off, trailing zeros are trimmed, so a
     * price of "12.50" may appear shorter.
     */
    private void onShowAllToggled(View view) {
        DzPublicSetting.showAllPrice = showAllCheckBox.isChecked();
        GlobalManager.save(true);
        // In history mode (uploadHistory false) only the record's price text is refreshed, because
        // editing and collect prices are hidden there.
        if (uploadHistory) {
            if (DzArrays.isEmpty(collectTobaccos)) {
                priceView.setText(ResourceUtils.formatString(R.string.print_show_price, DzPublicSetting.showAllPrice ? currentPrice : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
            } else {
                priceView.setText(ResourceUtils.formatString(R.string.print_show_collect_price, DzPublicSetting.showAllPrice ? currentPrice : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
            }

            editPriceView.setText(StringUtils.isEmpty(editedPrice) ? ResourceUtils.getString(R.string.print_edit_price_empty)
                    : ResourceUtils.formatString(R.string.print_edit_price,
                    DzPublicSetting.showAllPrice ? ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)) : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)))));
        } else {
            priceView.setText(ResourceUtils.formatString(R.string.print_history_price, DzPublicSetting.showAllPrice ? currentPrice : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
        }

        renderLabel(currentIndex, DzPublicSetting.showAllPrice);
        labelView.invalidate();
    }

    /**
     * Opens the editor only when the user is not a county admin, isFlagUnset reports flag 1 as
     * set, and history is being uploaded. The field is prefilled with the local price when editing
     * is on, otherwise with the shown price.
     */
    private void onPriceClicked(View view) {
        int canEdit = 0;

        if (!UserService.isCountyAdmin() && !UserService.isFlagUnset(IUserMessage.getCityFlag(), 1)) {
            canEdit = 1;
        }

        if (canEdit != 0 && uploadHistory) {
            showEditPriceDialog(DzPublicSetting.editPriceEnabled ? editedPrice : currentPrice);
        }
    }

    /**
     * Persists the flag, shows the local price row only while editing is on, and re-renders so the
     * label uses or drops the local price.
     */
    private void onEditPriceToggled(View view) {
        DzPublicSetting.editPriceEnabled = editPriceCheckBox.isChecked();
        GlobalManager.save(true);

        editPriceView.setVisibility(DzPublicSetting.editPriceEnabled ? View.VISIBLE : View.GONE);
        editPriceView.setText(StringUtils.isEmpty(editedPrice) ? ResourceUtils.getString(R.string.print_edit_price_empty)
                : ResourceUtils.formatString(R.string.print_edit_price,
                DzPublicSetting.showAllPrice ? ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)) : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)))));

        renderLabel(currentIndex, DzPublicSetting.showAllPrice);
        labelView.invalidate();
    }

    /**
     * Loads the template file into the preview and renders the selected tobacco, or hides the
     * preview when no template is chosen. The price views and list are always refreshed.
     */
    private void updateLabelPreview() {
        if (labelView != null) {
            if (currentLabel != null) {
                if (labelView.getVisibility() != View.VISIBLE) {
                    labelView.setVisibility(View.VISIBLE);
                }
                // Labels without a manager are resolved from the cache: the cloud directory plus
                // the user's cloud ID when labelSource is 0, else the local directory, followed by
                // the label's file name.
                String labelPath = currentLabel.getManager() == null ? FileUtils.appendSeparator(DzPublicSetting.labelSource == 0 ? CacheDirs.cloudLabelDir + IUserMessage.getCloudId() : CacheDirs.localLabelDir) + currentLabel.fileName : currentLabel.getFileName();
                labelView.setGlobalManager(GlobalManager.sGlobalManager);
                // Only a successful load is recorded as an opened label; rendering still runs on
                // whatever the view holds.
                if (labelView.loadFile(labelPath)) {
                    OpenedLabels.onLabelOpened(labelPath);
                }
                renderLabel(currentIndex, DzPublicSetting.showAllPrice);
                labelView.invalidate();
            } else if (labelView.getVisibility() != View.GONE) {
                labelView.setVisibility(View.GONE);
            }
        }
        updateSelection(currentIndex);
    }

    /**
     * Rules for the price rows: all are hidden when price printing is off; local editing needs
     * edit rights and no collect prices; history mode greys the price and hides editing.
     */
    private void updatePriceVisibility() {
        if (DzPublicSetting.printPrice) {
            int canEdit = 0;

            if (!UserService.isCountyAdmin() && !UserService.isFlagUnset(IUserMessage.getCityFlag(), 1)) {
                canEdit = 1;
            }

            showAllLayout.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);

            //存在集卡的地市不能调整本地价格
            if (DzArrays.isEmpty(collectTobaccos)) {
                editPriceLayout.setVisibility(canEdit != 0 ? View.VISIBLE : View.GONE);
            } else {
                editPriceLayout.setVisibility(View.GONE);
                // Without edit rights, collect prices are shown greyed as read-only.
                if (canEdit == 0) {
                    priceView.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                    priceView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_print_price));
                }
            }

            //存在集卡的地市不会显示本地修改的价格
            editPriceView.setVisibility(DzPublicSetting.editPriceEnabled && DzArrays.isEmpty(collectTobaccos) ? (canEdit != 0 ? View.VISIBLE : View.GONE) : View.GONE);

            // History mode overrides the earlier choices, so it must stay last in this branch.
            if (!uploadHistory) {
                priceView.setText(ResourceUtils.formatString(R.string.print_history_price, DzPublicSetting.showAllPrice ? ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)) : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
                priceView.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                priceView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_print_price));
                editPriceLayout.setVisibility(View.GONE);
                editPriceView.setVisibility(View.GONE);
            }
        } else {
            showAllLayout.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            editPriceLayout.setVisibility(View.GONE);
            editPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the price views and the tobacco list for an absolute index. The index is divided by
     * copies first; an index past the list gives no tobacco and a price of "0".
     */
    private void updateSelection(int index) {
        index /= DzPublicSetting.printCopies;
        ITobacco.Tobacco tobacco = DzArrays.isEmpty(tobaccos) || DzArrays.size(tobaccos) <= index ? null : tobaccos.get(index);

        labelEditorView.setVisibility(UserService.isCountyAdmin() || UserService.isFlagUnset(IUserMessage.getCityFlag(), 2) ? View.GONE : View.VISIBLE);

        printPriceCheckBox.setChecked(DzPublicSetting.printPrice);
        showAllCheckBox.setChecked(DzPublicSetting.showAllPrice);
        //不上传打印历史时显示记录中的价格
        currentPrice = uploadHistory ? (tobacco == null ? "0" : ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco))) :
                (tobacco == null ? "0" : ViewUtils.formatNumber(tobacco.price));

        // The first collect entry with the selected tobacco's ID replaces the price; this loop
        // stops at that first match.
        if (!DzArrays.isEmpty(collectTobaccos) && !DzArrays.isEmpty(tobaccos)) {
            for (ICollect.CollectTobacco collectTobacco : collectTobaccos) {
                if (tobacco != null && StringUtils.isEqual(collectTobacco.tobaccoId, tobacco.id)) {
                    currentPrice = ViewUtils.formatNumber(collectTobacco.collectPrice);
                    break;
                }
            }
        }

        //有集卡的地市显示集卡价格
        if (DzArrays.isEmpty(collectTobaccos)) {
            priceView.setText(ResourceUtils.formatString(R.string.print_show_price, DzPublicSetting.showAllPrice ? currentPrice : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
        } else {
            priceView.setText(ResourceUtils.formatString(R.string.print_show_collect_price, DzPublicSetting.showAllPrice ? currentPrice : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(currentPrice, 0.0F)))));
        }

        editPriceCheckBox.setChecked(DzPublicSetting.editPriceEnabled);
        // Reset on each call so a tobacco without a local price does not show the previous
        // tobacco's value.
        editedPrice = "";
        if (!DzArrays.isEmpty(DzPublicSetting.localPrices) && tobacco != null) {
            editedPrice = DzPublicSetting.localPrices.get(tobacco.id);
        }
        if (DzPublicSetting.editPriceEnabled) {
            editPriceView.setText(StringUtils.isEmpty(editedPrice) ? ResourceUtils.getString(R.string.print_edit_price_empty)
                    : ResourceUtils.formatString(R.string.print_edit_price,
                    DzPublicSetting.showAllPrice ? ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)) : TobaccoService.trimTrailingZeros(ViewUtils.formatNumber(NumberUtils.parseDouble(editedPrice, 0.0F)))));
        }
        updatePriceVisibility();

        // Rebuilds the whole list each time, one item per tobacco, in list order.
        List<com.syrovia.view.menu.MenuItem2> menus = new ArrayList<>();
        if (!DzArrays.isEmpty(tobaccos)) {
            for (int i = 0; i < tobaccos.size(); i++) {
                int index1 = i;
                items.TobaccoItem tobaccoMenu = new items.TobaccoItem(this, tobaccos.get(i), false, null) {
                    @Override
                    public void onClick(View v) {
                        // Selecting item i jumps to its first copy: with 3 copies, tapping the
                        // third item sets currentIndex to 6.
                        currentIndex = index1 * DzPublicSetting.printCopies;
                        updateLabelPreview();
                    }
                };
                menus.add(tobaccoMenu);
            }
        }
        printAdapter.setItems(menus);
        printList.refreshList();
    }

    /**
     * Prints one page per tobacco from startIndex to the end, each printed the configured number
     * of copies. startIndex is an absolute index, so with 5 tobaccos and a start at tobacco 2,
     * three pages are sent.
     */
    private void startPrint(final int startIndex) {
        currentIndex = startIndex;
        Bundle params = new Bundle();
        // 将打印对象的LabelControl设置为新建标签的默认参数
        LabelControl labelControl = labelView.getLabelControl();
        LabelControl defaultControl = LabelControl.resolveActual(labelControl, new LabelParam(false));
        labelControl.setPrintDensity(defaultControl.getPrintDensity());
        labelControl.setPrintSpeed(defaultControl.getPrintSpeed());
        labelControl.setHorizontalOffset(defaultControl.getHorizontalOffset());
        labelControl.setVerticalOffset(defaultControl.getVerticalOffset());

        NfcPrinter.PrinterParam printerConfig = PrinterUtils.getInstance().getParam();
        // Density and speed are sent only when the printer reports levels for them. A stored
        // density of 0 keeps the label's density; otherwise one is subtracted, so a setting of 3
        // sends 2.
        if (printerConfig.darknessCount > 0) {
            int density = DzPublicSetting.printDensity;
            params.putInt("PRINT_DENSITY", density == 0 ? labelControl.getPrintDensity() : density - 1);
        }
        if (printerConfig.speedCount > 0) {
            params.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }
        params.putInt("PRINT_DIRECTION", labelControl.getPrintDirection().value());

        params.putInt("GAP_TYPE", labelControl.getGapType().value());
        params.putBoolean("ANTI_COLOR", labelControl.isAntiColor());

        // Offsets and gap length are multiplied by 100 and rounded, so 1.25 becomes 125 in the
        // 0.01 mm units the key names describe.
        params.putInt("HORIZONTAL_OFFSET_01MM", Math.round(labelControl.getHorizontalOffset() * 100.0F));
        params.putInt("VERTICAL_OFFSET_01MM", Math.round(labelControl.getVerticalOffset() * 100.0F));

        params.putInt("GAP_LENGTH_01MM", Math.round(labelControl.getGapLength() * 100.0F));

        int remainTobaccoCount = currentIndex / DzPublicSetting.printCopies;

        int itemCount = DzArrays.size(tobaccos) - remainTobaccoCount;
        int copies = DzPublicSetting.printCopies;
        boolean checkIntegrity = DzPublicSetting.collateCopies;
        // A label with no variable content can reuse one bitmap for all copies of a page;
        // otherwise every copy is rendered again.
        final boolean multiPagePrint = !labelControl.hasVariableContent(true);
        new PrintStateMonitor(this) {
            // Equals minus the starting tobacco index, so page 0 maps back to that tobacco.
            int pageOffset = remainTobaccoCount != 0 ? -remainTobaccoCount : remainTobaccoCount;
            int currentPageNo = -1;
            // Set after a failed multi-copy page so later renders no longer add pages to the print
            // counts.
            boolean failed = false;

            @Override
            protected Bitmap getBitmap(int pageNo) {
                Log.debug("getBitmap START: pageNo==" + pageNo + "    printBitmap==" + printBitmap + "   currPrintPageNo=="
                        + currentPageNo);
                // Reuses the cached bitmap only for the same page, while one exists, and when the
                // label has no variable content. A rebuild also counts a page in printInfos unless
                // a failure happened.
                if (currentPageNo != pageNo || printBitmap == null || !multiPagePrint) {
                    currentPageNo = pageNo;
                    Log.debug("getBitmap START: currPrintPageNo==" + currentPageNo);
                    Log.debug("getBitmap START: setLabelView pageNo==" + (pageNo - pageOffset) * printCopies);
                    // Turns the page number into an absolute index by removing the offset and
                    // multiplying by the monitor's copies; buildLabelBitmap divides that again to
                    // get the tobacco.
                    return buildLabelBitmap((pageNo - pageOffset) * printCopies, DzPublicSetting.showAllPrice, !failed);
                }
                return printBitmap;
            }

            @Override
            protected void onErrorDialogCancelBtnClick() {
                super.onErrorDialogCancelBtnClick();
                resetPrintState();
            }

            @Override
            protected void onErrorDialogContinueBtnClick() {
                super.onErrorDialogContinueBtnClick();
                // If progress moved past the start, the counts gathered so far are sent and
                // cleared, so they are not sent again at the end.
                if (startIndex != currentIndex) {
                    updatePrintInfos(true);
                    printInfos.clear();
                }
            }

            // Records one history entry with the preview bitmap of the page and the bitmap
            // actually printed; when none was kept, the page is rendered again.
            void onPrinted(int pageNo, Bitmap printedBitmap, int repeatCount) {
                Bitmap bitmap = labelView.getPageBitmap(BaseControl.DrawResult.Preview, pageNo - pageOffset);
                if (printedBitmap == null) {
                    printedBitmap = getBitmap(pageNo);
                }
                HistoryManager.onPrinted(labelControl, bitmap, printedBitmap, repeatCount);
            }

            @Override
            protected void onProgress(IDzPrinter.PrintProgress progress, int pageNo, int finishedCopies) {
                super.onProgress(progress, pageNo, finishedCopies);
                switch (progress) {
                    // Each new copy moves the label to the page that is being printed.
                    case StartCopy:
                        toPageNo(pageNo);
                        break;
                    case DataEnded:
                        // With a shared bitmap, history is written once after the last copy with
                        // the full repeat count; otherwise each copy is written on its own.
                        // Clearing printBitmap forces the next page to be rendered.
                        if (multiPagePrint) {
                            if (finishedCopies + 1 >= printCopies) {
                                onPrinted(pageNo, printBitmap, printCopies);
                                printBitmap = null;
                            }
                        } else {
                            onPrinted(pageNo, printBitmap, 1);
                            printBitmap = null;
                        }
                        break;
                    case Success:
                        // With several copies, history is saved only when currentIndex is at the
                        // first copy of a tobacco, so each tobacco is saved once per run.
                        if (printCopies != 1) {
                            if (currentIndex % printCopies == 0) {
                                int index = pageNo - pageOffset;
                                if (!DzArrays.isEmpty(tobaccos)
                                        && index < DzArrays.size(tobaccos)) {
                                    ITobacco.Tobacco tobacco = tobaccos.get(index);
                                    savePrintHistory(tobacco);
                                }
                            }
                        } else {
                            if (!DzArrays.isEmpty(tobaccos)
                                    && currentIndex < DzArrays.size(tobaccos)) {
                                ITobacco.Tobacco tobacco = tobaccos.get(currentIndex);
                                savePrintHistory(tobacco);
                            }
                        }

                        // On the last page the counts are sent; when currentIndex has reached the
                        // final absolute index (list size times copies, minus one), it is reset
                        // and the screen closes.
                        if (isLastPage()) {
                            toPageNo(pageNo + 1);
                            updatePrintInfos(false);
                            if (printCopies == 1) {
                                if (currentIndex == DzArrays.size(tobaccos) - 1) {
                                    currentIndex = 0;
                                    OldPrintTobaccoActivity.this.backPressedOrFinish();
                                }
                            } else {
                                if (currentIndex == DzArrays.size(tobaccos) * printCopies - 1) {
                                    currentIndex = 0;
                                    OldPrintTobaccoActivity.this.backPressedOrFinish();
                                }
                            }
                        } else {
                            // Otherwise the selection advances by one copy and the preview follows
                            // it.
                            currentIndex++;
                            refreshLabelView();
                        }
                        break;
                    case Failed:
                        // After a partial failure of a shared-bitmap page, the copies that did
                        // print are still written to history.
                        if (multiPagePrint && finishedCopies > 0) {
                            failed = true;
                            onPrinted(pageNo, null, finishedCopies);
                        }
                        break;

                }

            }


            // Moves the label's page index by the difference from the last stored page and stores
            // pageNo as the new offset. Nothing changes when the label has no page.
            void toPageNo(int pageNo) {
                Log.verbose("toPageNo START");
                if (labelControl.getPage() != null) {
                    labelControl.setPageIndex(pageNo - pageOffset);
                    pageOffset = pageNo;
                    Log.debug("toPageNo START: this.currShownPageNo==" + pageOffset);
                }
            }

        }.print(itemCount, copies, checkIntegrity, params);
    }

    /**
     * Fills the template's named fields from one tobacco and returns the rendered bitmap. With
     * needRecordHistory true it also counts one printed page for that tobacco in printInfos.
     */
    private Bitmap buildLabelBitmap(int absoluteIndex, boolean showPrice, boolean needRecordHistory) {
        absoluteIndex /= DzPublicSetting.printCopies;
        LabelControl labelControl = labelView.getLabelControl();
        // An index past the list clears the label, so the returned bitmap holds the template
        // without tobacco data.
        if (DzArrays.isEmpty(tobaccos) || absoluteIndex >= DzArrays.size(tobaccos)) {
            labelControl.clearContents();
            labelControl.setContent(null, null);
        } else {

            ITobacco.Tobacco tobacco = tobaccos.get(absoluteIndex);
            // 打印模板时，记录打印历史
            if (needRecordHistory) {
                if (printInfos == null) {
                    printInfos = new ArrayList<>();
                }
                // Entries are kept one per tobacco ID: a repeat adds a page to its entry, a new
                // tobacco adds an entry with one page. lastPrintInfo always points at the entry
                // just counted.
                if (!DzArrays.isEmpty(printInfos)) {
                    boolean findThisToCar = false;

                    for (IPrintInfo.PrintInfo printInfo : printInfos) {
                        if (StringUtils.isEqual(printInfo.tobaccoId, tobacco.id)) {
                            printInfo.pages++;
                            findThisToCar = true;
                            lastPrintInfo = printInfo;
                            break;
                        }
                    }
                    if (!findThisToCar) {
                        IPrintInfo.PrintInfo printInfo = new IPrintInfo.PrintInfo();
                        printInfo.countyId = IUserMessage.getCountyId();
                        printInfo.tobaccoId = tobacco.id;
                        printInfo.userId = IUserMessage.getId(); //员工id
                        printInfo.templateID = currentLabel.template; //模板id
                        printInfo.pages = 1;
                        lastPrintInfo = printInfo;
                        printInfos.add(printInfo);
                    }

                } else {
                    IPrintInfo.PrintInfo printInfo = new IPrintInfo.PrintInfo();
                    printInfo.countyId = IUserMessage.getCountyId();
                    printInfo.tobaccoId = tobacco.id;
                    printInfo.userId = IUserMessage.getId(); //员工id
                    printInfo.templateID = currentLabel.template; //模板id
                    printInfo.pages = 1;
                    lastPrintInfo = printInfo;
                    printInfos.add(printInfo);
                }
            }

            labelControl.clearContents();

            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName), tobacco.tobaccoName);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName1), tobacco.tobaccoName);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName2), tobacco.tobaccoName);
            String name1 = "", name2 = "";
            // Splits the name at the first ASCII parenthesis, or else the first full-width one,
            // keeping the parenthesis with the second part: "Brand(Soft)" gives "Brand" and
            // "(Soft)".
            if (!StringUtils.isEmpty(tobacco.tobaccoName)) {
                if (tobacco.tobaccoName.contains("(")) {
                    int index = tobacco.tobaccoName.indexOf("(");
                    name1 = tobacco.tobaccoName.substring(0, index);
                    name2 = tobacco.tobaccoName.substring(index);
                } else if (tobacco.tobaccoName.contains("（")) {
                    int index = tobacco.tobaccoName.indexOf("（");
                    name1 = tobacco.tobaccoName.substring(0, index);
                    name2 = tobacco.tobaccoName.substring(index);
                }
            }
            // With no parenthesis the first part is the whole name and the second stays empty; a
            // name that starts with "(" gets the whole name in both parts.
            if (StringUtils.isEmpty(name1)) {
                name1 = tobacco.tobaccoName;
            }
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_1), name1);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_2), name2);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_3), name1);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_4), name2);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_5), name1);
            labelControl.setContent(ResourceUtils.getString(R.string.print_tobaccoName_6), name2);

            // The field named by print_price_part receives the user's name, not a price.
            labelControl.setContent(ResourceUtils.getString(R.string.print_price_part), IUserMessage.getUserName());
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification), tobacco.specification);

            labelControl.setContent(ResourceUtils.getString(R.string.print_specification1), tobacco.specification);
            labelControl.setContent(ResourceUtils.getString(R.string.print_specification2), tobacco.specification);

            labelControl.setContent(ResourceUtils.getString(R.string.print_proPlace), tobacco.proPlace);
            labelControl.setContent(ResourceUtils.getString(R.string.print_unit), tobacco.unit);
            labelControl.setContent(ResourceUtils.getString(R.string.print_level), tobacco.level);
            labelControl.setContent(ResourceUtils.getString(R.string.print_box), tobacco.boxCode);
            labelControl.setContent(ResourceUtils.getString(R.string.print_box1), tobacco.boxCode);
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar), tobacco.barCode);
            labelControl.setContent(ResourceUtils.getString(R.string.print_bar1), tobacco.barCode);
            labelControl.setContent(ResourceUtils.getString(R.string.print_qrCode), tobacco.qrCode);

            // Price precedence is: the TobaccoService price, then the locally edited price if editing
            // is on and the value is non-zero, then the collect price, which overrides both. The
            // loop does not break, so the last matching collect entry wins.
            if (DzPublicSetting.printPrice) {
                String cachePrice = ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco));

                //本地修改的价格
                if (!UserService.isCountyAdmin() && DzPublicSetting.editPriceEnabled && uploadHistory) {
                    if (DzPublicSetting.localPrices != null) {
                        String localPrice = DzPublicSetting.localPrices.get(tobacco.id);
                        if (!StringUtils.isEmpty(localPrice) && localPrice != null) {
                            double localPriceNumber = NumberUtils.parseDouble(localPrice, 0.0F);
                            if (localPriceNumber != 0) {
                                cachePrice = ViewUtils.formatNumber(localPriceNumber);
                            }
                        }
                    }
                }

                //地市集卡价格
                if (!DzArrays.isEmpty(collectTobaccos)) {
                    for (ICollect.CollectTobacco collectTobacco : collectTobaccos) {
                        if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                            cachePrice = ViewUtils.formatNumber(collectTobacco.collectPrice);
                        }
                    }
                }

                labelControl.setContent(ResourceUtils.getString(R.string.print_price), showPrice
                        ? cachePrice
                        : TobaccoService.trimTrailingZeros(cachePrice));
                String priceInteger = "";
                String priceDecimals = "";
                // Splits the price at the decimal point: "12.50" gives "12" and "50", while "12"
                // gives "12" and an empty decimal part.
                if (!StringUtils.isEmpty(cachePrice) && cachePrice.contains(".")) {
                    priceInteger = cachePrice.substring(0, cachePrice.indexOf("."));
                    priceDecimals = cachePrice.substring(cachePrice.indexOf(".") + 1);
                } else {
                    priceInteger = cachePrice;
                }
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_integer), priceInteger);
                labelControl.setContent(ResourceUtils.getString(R.string.print_price_decimals), priceDecimals);

                labelControl.setContent(ResourceUtils.getString(R.string.print_price1), showPrice
                        ? cachePrice
                        : TobaccoService.trimTrailingZeros(cachePrice));
                labelControl.setContent(ResourceUtils.getString(R.string.print_price2), showPrice
                        ? cachePrice
                        : TobaccoService.trimTrailingZeros(cachePrice));
                labelControl.setContent(ResourceUtils.getString(R.string.print_price3), showPrice
                        ? cachePrice
                        : TobaccoService.trimTrailingZeros(cachePrice));
                // 未设置包装数量时按10计算
                double packPrice = NumberUtils.parseDouble(cachePrice, 0.0F) * (tobacco.packQuantity == 0 ? 10 : tobacco.packQuantity);
                String itemPrice = ViewUtils.formatNumber(packPrice);

                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice), showPrice
                        ? itemPrice
                        : TobaccoService.trimTrailingZeros(itemPrice));
                labelControl.setContent(ResourceUtils.getString(R.string.print_itemPrice1), !showPrice
                        ? TobaccoService.trimTrailingZeros(itemPrice)
                        : itemPrice);
            }

            labelControl.setContent(ResourceUtils.getString(R.string.tobacco_tarContent), String.valueOf(tobacco.tarContent));
        }
        // Renders with toBitmap(true); the label contents stay set afterwards, so the preview
        // shows the same tobacco.
        return labelControl.toBitmap(true);
    }

    /**
     * Preview-only rendering; passing false keeps previews out of the print counts.
     */
    private void renderLabel(int absoluteIndex, boolean showPrice) {
        buildLabelBitmap(absoluteIndex, showPrice, false);
    }

    /**
     * Saves a printed tobacco into the current city's print history. The price follows the same
     * precedence as the label, with local prices used whenever editing is on.
     */
    private void savePrintHistory(ITobacco.Tobacco tobacco) {
        if (uploadHistory && tobacco != null) {
            String cachePrice = ViewUtils.formatNumber(TobaccoService.getTobaccoPrice(tobacco));

            //本地修改的价格
            if (!UserService.isCountyAdmin() && DzPublicSetting.editPriceEnabled) {
                if (DzPublicSetting.localPrices != null) {
                    String localPrice = DzPublicSetting.localPrices.get(tobacco.id);
                    if (!StringUtils.isEmpty(localPrice) && localPrice != null) {
                        double localPriceNumber = NumberUtils.parseDouble(localPrice, 0.0F);
                        if (localPriceNumber != 0) {
                            cachePrice = ViewUtils.formatNumber(localPriceNumber);
                        }
                    }
                }
            }

            //地市集卡价格
            if (!DzArrays.isEmpty(collectTobaccos)) {
                for (ICollect.CollectTobacco collectTobacco : collectTobaccos) {
                    if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                        cachePrice = ViewUtils.formatNumber(collectTobacco.collectPrice);
                    }
                }
            }

            // Stamps the print time and overwrites the tobacco's price with the printed price,
            // which is what history mode later shows.
            tobacco.printTime = DzTime.nowString();
            tobacco.price = NumberUtils.parseDouble(cachePrice, 0.0F);
            // History is a map per city keyed by tobacco ID, so printing a tobacco again replaces
            // its earlier entry before the city's map is saved.
            Map<String, ITobacco.Tobacco> tobaccoMap = PrintHistoryManager.mPrintHistoryMap.containsKey(IUserMessage.getCityID())
                    ? PrintHistoryManager.mPrintHistoryMap.get(IUserMessage.getCityID()) : new HashMap<>();
            if (DzArrays.isEmpty(tobaccoMap)) {
                tobaccoMap = new HashMap<>();
            }
            tobaccoMap.put(tobacco.id, tobacco);
            PrintHistoryManager.mPrintHistoryMap.put(IUserMessage.getCityID(), tobaccoMap);
            PrintHistoryManager.savePrintHistory(IUserMessage.getCityID());
        }
    }

    /**
     * Order matters: the adapter is set before updateLabelPreview, whose updateSelection fills it.
     */
    private void setListeners() {
        backIcon.setOnClickListener(view -> onBackClicked(view));
        printerStatusView.setOnClickListener(view -> onPrinterStatusClicked(view));
        chooseTemplateView.setOnClickListener(view -> onChooseTemplateClicked(view));
        labelEditorView.setOnClickListener(view -> onLabelEditorClicked(view));
        printAdapter = new MenuAdapter();
        printList.setAdapter(printAdapter);
        printPriceCheckBox.setOnClickListener(view -> onPrintPriceToggled(view));
        showAllCheckBox.setOnClickListener(view -> onShowAllToggled(view));
        priceView.setOnClickListener(view -> onPriceClicked(view));
        editPriceCheckBox.setOnClickListener(view -> onEditPriceToggled(view));
        editPriceView.setOnClickListener(view -> onEditPriceClicked(view));
        printSettingView.setOnClickListener(view -> onPrintSettingClicked(view));
        copiesView.setText(ResourceUtils.formatString(R.string.printer_copies, DzPublicSetting.printCopies));
        copiesView.setOnClickListener(view -> showCopiesDialog(view));
        printButton.setOnClickListener(view -> onPrintClicked(view));
        updateLabelPreview();
    }

    /**
     * Only personal users send counts, one PrintApi.savePrint call per entry. With isCancel set,
     * the entry for the last counted tobacco loses one page, because that page was rendered but
     * never printed.
     */
    private void updatePrintInfos(boolean isCancel) {
        if (UserService.isPersonalUser()) {
            if (!DzArrays.isEmpty(printInfos)) {
                for (IPrintInfo.PrintInfo printInfo : printInfos) {
                    if (isCancel && StringUtils.isEqual(lastPrintInfo.tobaccoId, printInfo.tobaccoId)) {
                        printInfo.pages--;
                    }
                    PrintApi.savePrint(printInfo);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_print_tobacco);
        bindViews();
        // History mode is chosen before the lists are read, since the price texts depend on it.
        uploadHistory = getIntent().getBooleanExtra("needUploadPrintHistory", true);
        // The lists are copied, so removing them from DataHolder later does not affect this
        // screen; empty lists leave the fields null.
        List<ITobacco.Tobacco> oldTobaccos = DzArrays.toList(com.syrovia.common.DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_tobaccoList)), ITobacco.Tobacco.class);
        List<ICollect.CollectTobacco> collectTobaccoList = DzArrays.toList(com.syrovia.common.DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_collect_tobaccos)), ICollect.CollectTobacco.class);
        if (!DzArrays.isEmpty(oldTobaccos)) {
            tobaccos = new ArrayList<>(oldTobaccos);
        }
        if (!DzArrays.isEmpty(collectTobaccoList)) {
            collectTobaccos = new ArrayList<>(collectTobaccoList);
        }
        // The template must be known before setListeners draws the first preview.
        loadCurrentLabel();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalManager.save(false);
    }

}
