/*
 * Displays one tobacco record as a rounded-rectangle menu and lets the user edit it, then saves or
 * deletes it in one of three stores: the experience user's local map, the local county map, or the
 * cloud through TobaccoService. start stores a clone of the record and the mode in static fields.
 * onPostCreate2 clones it again into editingTobacco, which every row dialog, chooser callback and
 * scan result changes in place, while launchTobacco keeps the launch state. refreshMenu rebuilds
 * every row from editingTobacco and the user's role, and it runs again whenever a change alters
 * which rows appear. Cloud saves and deletes close the screen only when the matching notifier
 * message arrives on a handler registered just after the request.
 */
package com.syrovia.ycjqgl.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ICounty;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanner.Scanner;
import com.syrovia.ycjqgl.common.DzPublicSetting;

import app.api.TabacExtensionApi;
import app.api.UserService;

import app.api.TobaccoService;
import app.api.CountyApi;
import alertview.OnItemClickListener;
import items.CountyCheckItem;
import app.label.ScanHelper;
import com.syrovia.common.NumberUtils;

public class TobaccoInfoActivity extends MenuListActivity {
    /**
     * Set by start and read in onPostCreate2. It holds a clone of the caller's record, or a new
     * empty record when null was passed. The save button checks its tabacExtension to tell whether
     * an extension already existed when the screen opened.
     */
    private static ITobacco.Tobacco launchTobacco;
    /**
     * Picks the local county store on save and delete, and it lets any user edit, because canEdit
     * accepts it.
     */
    private static boolean localMode;

    /**
     * Read from preferences in onPostCreate2 and true when the preference is unset. When choosing
     * the store it wins over localMode, and it hides the unit and level rows.
     */
    private boolean experienceUser;
    /**
     * The record being edited. It is package-visible so that SpecificationItem, ProPlaceItem and
     * their callbacks can write chosen values into it.
     */
    ITobacco.Tobacco editingTobacco;
    /**
     * The three code rows are kept as fields so that scan results can update their shown value
     * without rebuilding the menu.
     */
    private NameValueItem boxCodeItem;
    private NameValueItem barCodeItem;
    private NameValueItem qrCodeItem;

    private AlertView alertView;
    /**
     * Set by each scan icon just before startScan, and read by both scan result paths to choose
     * the field to fill. It must be set before a result arrives, because switching on a null enum
     * throws NullPointerException.
     */
    private ScanType scanType;

    /**
     * The list taken from CountyApi.counties; this screen sets its isChecked flags directly.
     */
    private List<ICounty.County> countyList;
    /**
     * A stand-alone County that exists only to act as the "check all" row; its name and checked
     * state are reassigned on each refresh.
     */
    private ICounty.County checkAllCounty;
    /**
     * Rebuilt on each refresh while the county sync panel is shown, and cleared when the switch is
     * turned off.
     */
    private List<MenuItem2> countyItems = new ArrayList<>();
    /**
     * Survives menu rebuilds so that the check-all row keeps its state; onPostCreate2 applies it
     * to every county.
     */
    private boolean checkAllChecked = false;
    /**
     * Toggled by the sync switch. It decides whether the county list is shown and whether save
     * rewrites syncCounties.
     */
    private boolean showCountySync = false;

    /**
     * Which code field the next scan result fills.
     */
    enum ScanType {
        BoxCode,
        BarCode,
        QrCode
    }

    /**
     * The instance is built with the caller's listener and handed to DzListViewActivity.start, and
     * the statics are set afterwards. onPostCreate2 reads launchTobacco, so both values must be in
     * place before that callback runs. Because they are static, a second start before then
     * replaces the first call's record and mode.
     */
    public static void start(Context ctx, ITobacco.Tobacco tobacco, boolean local, DzActivity.ActivityListener activityListener) {
        TobaccoInfoActivity tobaccoActivity = new TobaccoInfoActivity(activityListener);
        DzListViewActivity.start(ctx, tobaccoActivity);
        launchTobacco = (tobacco == null ? new ITobacco.Tobacco() : (ITobacco.Tobacco) tobacco.clone());
        localMode = local;
    }

    private TobaccoInfoActivity(DzActivity.ActivityListener activityListener) {
        super(activityListener);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        // Cloning launchTobacco again keeps edits away from the launch state. Resetting every
        // county's isChecked to checkAllChecked (false for a new instance) stops selections on the
        // shared county objects from carrying over from an earlier screen. refreshMenu needs an
        // attached activity, so it is skipped here when there is none; onResume2 rebuilds the menu
        // anyway.
        super.onPostCreate2(activity, savedInstanceState);
        experienceUser = (Boolean) DzApplication.preferenceManager.get("is_experience_user", Boolean.TRUE);
        editingTobacco = (ITobacco.Tobacco) launchTobacco.clone();
        countyList = CountyApi.counties;
        setCountiesChecked(countyList, checkAllChecked);
        checkAllCounty = new ICounty.County();
        if (this.activity != null) {
            refreshMenu();
        }
    }

    /**
     * County admins may edit any record; other users may edit only in local mode. The rows, the
     * save branch and the delete button all test this.
     */
    final boolean canEdit() {
        return UserService.isCountyAdmin() || localMode;
    }

    /**
     * The map's values are copied so that removing an entry does not disturb the loop, and only
     * the first entry whose id matches is removed. The current user's tobaccos are then persisted,
     * and the screen closes 200 ms later on the main handler. Unlike saveTobacco, no onOk result
     * is reported.
     */
    private void deleteTobacco(Map<String, ITobacco.Tobacco> tobaccoMap, ITobacco.Tobacco deleteTarget) {
        List<ITobacco.Tobacco> tobaccoList = new ArrayList<>(tobaccoMap.values());
        if (!DzArrays.isEmpty(tobaccoList)) {
            for (ITobacco.Tobacco tobacco : tobaccoList) {
                if (StringUtils.isEqual(tobacco.id, deleteTarget.id)) {
                    tobaccoMap.remove(tobacco.id);
                    break;
                }
            }
        }
        TobaccoManager.saveTobaccos(IUserMessage.getId());
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.backPressedOrFinish();
            }
        }, 200);
    }

    /**
     * The request is sent first, and then the notifier's handlers are replaced with this one
     * alone. Only message code 4 shows the success toast and closes the screen. Every message
     * returns true, so other codes are consumed without any action.
     */
    private void deleteTabacExtension(String tabacExtensionId) {
        TabacExtensionApi.deleteExtension(tabacExtensionId);
        TabacExtensionApi.notifier.clearHandlers();
        TabacExtensionApi.notifier.addHandler(HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 4) {
                    ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                    activity.backPressedOrFinish();
                }
                return true;
            }
        }));
    }

    /**
     * Same pattern as the extension delete: the cloud delete request, then a single handler that
     * closes the screen on message code 4.
     */
    private void deleteCloudTobacco(String id) {
        TobaccoService.deleteTobacco(id);
        TobaccoService.notifier.clearHandlers();
        TobaccoService.notifier.addHandler(HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 4) {
                    ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                    activity.backPressedOrFinish();
                }
                return true;
            }
        }));
    }

    /**
     * Does nothing when DzArrays.isEmpty reports the list empty. Otherwise it sets the flag on the
     * shared County objects themselves.
     */
    private void setCountiesChecked(List<ICounty.County> list, boolean checked) {
        if (!DzArrays.isEmpty(list)) {
            for (ICounty.County county : list) {
                county.isChecked = checked;
            }
        }
    }

    /**
     * Unlike the deletes, the cloud save reacts to message code 3; only that code toasts and
     * closes.
     */
    private void saveCloudTobacco(ITobacco.Tobacco tobacco) {
        TobaccoService.saveTobacco(tobacco);
        TobaccoService.notifier.clearHandlers();
        TobaccoService.notifier.addHandler(HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 3) {
                    ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                    activity.backPressedOrFinish();
                }
                return true;
            }
        }));
    }

    /**
     * Guards against duplicate codes and then inserts or replaces the record in tobaccoMap. The
     * duplicate check runs only when a bar code or box code is set. It searches the experience
     * user's local map or the cloud map, whichever store tobaccoMap is. Example: a stored bar code
     * " 690123 " matches a new "690123", so a toast appears and nothing is saved.
     */
    private void saveTobacco(Map<String, ITobacco.Tobacco> tobaccoMap, ITobacco.Tobacco intoTobacco) {
        if (!StringUtils.isEmpty(intoTobacco.barCode) || !StringUtils.isEmpty(intoTobacco.boxCode)) {
            Map<String, ITobacco.Tobacco> existingMap;
            if (experienceUser) {
                existingMap = TobaccoManager.mLocalTobaccoMap;
            } else {
                existingMap = TobaccoManager.mTobaccoMap;
            }
            List<ITobacco.Tobacco> tobaccoList = new ArrayList<>(existingMap.values());
            // Personal users are also checked against local county records, skipping ids that the
            // chosen map already holds so that no record is compared twice.
            if (UserService.isPersonalUser() && !DzArrays.isEmpty(TobaccoManager.mLocalCountyTobaccoMap)) {
                for (ITobacco.Tobacco tobacco : TobaccoManager.mLocalCountyTobaccoMap.values()) {
                    if (!existingMap.containsKey(tobacco.id)) {
                        tobaccoList.add(tobacco);
                    }
                }
            }
            for (ITobacco.Tobacco tobacco : tobaccoList) {
                // The record's own stored copy is skipped by id. A new record with an empty id is
                // compared with every candidate.
                if (StringUtils.isEmpty(intoTobacco.id) || !StringUtils.isEqual(intoTobacco.id, tobacco.id)) {
                    // Only the stored code is trimmed before comparing. An empty code on either
                    // side never counts as a duplicate.
                    if (!StringUtils.isEmpty(intoTobacco.barCode) && !StringUtils.isEmpty(tobacco.barCode)
                            && StringUtils.isEqual(tobacco.barCode.trim(), intoTobacco.barCode)) {
                        ToastUtils.show(ResourceUtils.getString(R.string.county_error_duplicate_code));
                        return;
                    }
                    if (!StringUtils.isEmpty(intoTobacco.boxCode) && !StringUtils.isEmpty(tobacco.boxCode)
                            && StringUtils.isEqual(tobacco.boxCode.trim(), intoTobacco.boxCode)) {
                        ToastUtils.show(ResourceUtils.getString(R.string.county_error_duplicate_code));
                        return;
                    }
                }
            }
        }
        // A new record gets a fresh id from IdGenerator. The empty id is what marks a copy from
        // "save local" as a new entry.
        if (StringUtils.isEmpty(intoTobacco.id)) {
            intoTobacco.id = IdGenerator.newId();
            tobaccoMap.put(intoTobacco.id, intoTobacco);
        } else {
            // The loop runs over a copy because the map is modified inside it, which would
            // otherwise risk ConcurrentModificationException.
            List<ITobacco.Tobacco> tobaccoList = new ArrayList<>(tobaccoMap.values());
            if (!DzArrays.isEmpty(tobaccoList)) {
                for (ITobacco.Tobacco tobacco : tobaccoList) {
                    if (StringUtils.isEqual(tobacco.id, intoTobacco.id)) {
                        tobaccoMap.remove(tobacco.id);
                        tobaccoMap.put(intoTobacco.id, intoTobacco);
                        break;
                    }
                }
            }
        }
        TobaccoManager.saveTobaccos(IUserMessage.getId());
        // After persisting, the caller's listener gets true through onOk, and the screen closes
        // 200 ms later.
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onOk(activity, true);
                activity.backPressedOrFinish();
            }
        }, 200);
    }

    /**
     * Saves the county price extension; like saveCloudTobacco, it closes only on message code 3.
     */
    private void saveTabacExtension(ITobacco.TabacExtension tabacExtension) {
        TabacExtensionApi.saveExtension(tabacExtension);
        TabacExtensionApi.notifier.clearHandlers();
        TabacExtensionApi.notifier.addHandler(HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 3) {
                    ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                    activity.backPressedOrFinish();
                }
                return true;
            }
        }));
    }

    /**
     * Rebuilds the title, the save option and every row from the current editingTobacco and the
     * user's role, and then replaces the list. Row dialogs that change fields only update their
     * own row. Handlers that change which rows exist, such as the county price, the sync switch
     * and the county checkboxes, call this again.
     */
    private void refreshMenu() {
        String title = localMode ? ResourceUtils.getString(R.string.tobacco_title_local_tobacco) : ResourceUtils.getString(R.string.tobacco_title_cloud_tobacco);
        activity.setTitle(title);
        // Save is offered in local mode, to county admins, and to personal users holding the
        // edit-price permission; everyone else has no save option.
        if (localMode
                || UserService.isCountyAdmin()
                || (UserService.isPersonalUser()
                && UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice)))) {
            activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An editable record is saved whole; otherwise only the price extension is
                    // handled in the else branch.
                    if (canEdit()) {
                        // A name that is empty after trimming blocks the save, for example "   ".
                        if (StringUtils.isEmpty(StringUtils.trim(editingTobacco.tobaccoName))) {
                            ToastUtils.show(ResourceUtils.getString(R.string.tobacco_hint_tobaccoName));
                            return;
                        }
                        // Checked county ids joined by "*****"
                        StringBuilder syncCounties = new StringBuilder();
                        // syncCounties is rewritten only while the sync panel is shown and the
                        // county list is not empty; otherwise the record keeps the value it had.
                        if (showCountySync) {
                            if (!DzArrays.isEmpty(countyList)) {
                                for (ICounty.County county : countyList) {
                                    if (county.isChecked) {
                                        syncCounties.append(county.id);
                                        syncCounties.append("*****");
                                    }
                                }
                                // The trailing five-character separator is cut off. Example: ids a
                                // and b build "a*****b*****", and the result is "a*****b". If no
                                // county is checked the result is "".
                                editingTobacco.syncCounties = StringUtils.isEmpty(String.valueOf(syncCounties)) ? "" : syncCounties.substring(0, StringUtils.length(String.valueOf(syncCounties)) - 5);
                            }
                        }

                        // The store is chosen in the same order as delete: the experience user's
                        // local map first, then the local county map, then the cloud.
                        if (experienceUser) {
                            saveTobacco(TobaccoManager.mLocalTobaccoMap, editingTobacco);
                        } else if (localMode) {
                            saveTobacco(TobaccoManager.mLocalCountyTobaccoMap, editingTobacco);
                        } else {
                            saveCloudTobacco(editingTobacco);
                        }
                    } else {
                        // This branch is the non-editing price path. If the extension's price
                        // equals the record's price, an extension that existed at launch is
                        // deleted on the server, and a new one is dropped by just closing. If the
                        // price differs, the extension is saved. The prices are compared as
                        // doubles with ==, so they must match exactly.
                        if (editingTobacco.tabacExtension != null) {
                            if (editingTobacco.price == editingTobacco.tabacExtension.price) {
                                if (launchTobacco.tabacExtension != null) {
                                    deleteTabacExtension(editingTobacco.tabacExtension.id);
                                } else {
                                    activity.backPressedOrFinish();
                                }
                            } else {
                                saveTabacExtension(editingTobacco.tabacExtension);
                            }
                        } else {
                            activity.backPressedOrFinish();
                        }
                    }
                }
            });
        }

        // Each addBlankItem starts a group, and endGroupWith or endGroup closes it; endGroupWith
        // also sets the group's footer text.
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.addBlankItem();
        // The name row shows its required marker and edit icon only when editable. The dialog is
        // filled with the current name, and any position other than -1 counts as confirm, which
        // stores the trimmed input.
        builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_tobaccoName),
                ViewUtils.defaultEmpty(editingTobacco.tobaccoName)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_tobaccoName),
                            StringUtils.isEmpty(editingTobacco.tobaccoName) ? "" : editingTobacco.tobaccoName, false);
                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_tobaccoName), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                setValue(inputText);
                                editingTobacco.tobaccoName = inputText;
                            }
                        }
                    });
                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        }.setRequiredVisibility(canEdit() ? View.VISIBLE : View.GONE).setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));
        // Shows the item_value_empty placeholder when the trimmed box code is blank. The dialog
        // enables setCharFilter, and confirmed input longer than 13 characters only raises a
        // toast, leaving the field unchanged; a 14-character code is refused, while 13 is
        // accepted.
        boxCodeItem = new NameValueItem.SimpleNameValueItem(ResourceUtils.getString(R.string.tobacco_boxCode),
                StringUtils.isEmpty(StringUtils.trim(editingTobacco.boxCode)) ?
                        ResourceUtils.getString(R.string.item_value_empty) : StringUtils.trim(editingTobacco.boxCode)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_boxCode),
                            StringUtils.isEmpty(StringUtils.trim(editingTobacco.boxCode)) ? "" : StringUtils.trim(editingTobacco.boxCode), true);
                    ViewUtils.setCharFilter(text, true);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_boxCode), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                if (StringUtils.length(inputText) > 13) {
                                    ToastUtils.show(R.string.tobacco_error_boxCode);
                                } else {
                                    setValue(inputText);
                                    editingTobacco.boxCode = inputText;
                                }
                            }
                        }
                    });

                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        };
        // The scan icon appears only for editable records. It records which field to fill before
        // scanning with the EAN scan types.
        if (canEdit()) {
            boxCodeItem.setValueIcon(DrawableUtils.tint(activity, R.drawable.cell_scan, R.color.MY_GREEN_COLOR), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanType = ScanType.BoxCode;
                    startScan(DzPublicSetting.eanScanTypes);
                }
            });
        }
        builder.addItem(boxCodeItem);

        // Works like the box code row: the same placeholder, character filter and 13-character
        // limit, with its own error text.
        barCodeItem = new NameValueItem.SimpleNameValueItem(ResourceUtils.getString(R.string.tobacco_barCode),
                StringUtils.isEmpty(StringUtils.trim(editingTobacco.barCode)) ?
                        ResourceUtils.getString(R.string.item_value_empty) : StringUtils.trim(editingTobacco.barCode)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_barCode),
                            StringUtils.isEmpty(StringUtils.trim(editingTobacco.barCode)) ? "" : StringUtils.trim(editingTobacco.barCode), true);
                    ViewUtils.setCharFilter(text, true);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_barCode), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                if (StringUtils.length(inputText) > 13) {
                                    ToastUtils.show(R.string.tobacco_error_barCode);
                                } else {
                                    editingTobacco.barCode = inputText;
                                    setValue(inputText);
                                }
                            }
                        }
                    });

                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        };
        if (canEdit()) {
            barCodeItem.setValueIcon(DrawableUtils.tint(activity, R.drawable.cell_scan, R.color.MY_GREEN_COLOR), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanType = ScanType.BarCode;
                    startScan(DzPublicSetting.eanScanTypes);
                }
            });
        }
        builder.addItem(barCodeItem);

        // The QR row has no length limit and no character filter, and its scan uses
        // Scanner.defaultScanTypes instead of the EAN types.
        qrCodeItem = new NameValueItem.SimpleNameValueItem(ResourceUtils.getString(R.string.tobacco_qrCode),
                StringUtils.isEmpty(StringUtils.trim(editingTobacco.qrCode)) ?
                        ResourceUtils.getString(R.string.item_value_empty) : StringUtils.trim(editingTobacco.qrCode)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_qrCode),
                            StringUtils.isEmpty(StringUtils.trim(editingTobacco.qrCode)) ? "" : StringUtils.trim(editingTobacco.qrCode), false);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_qrCode), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());

                                editingTobacco.qrCode = inputText;
                                setValue(inputText);
                            }
                        }
                    });

                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        };
        if (canEdit()) {
            qrCodeItem.setValueIcon(DrawableUtils.tint(activity, R.drawable.cell_scan, R.color.MY_GREEN_COLOR), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanType = ScanType.QrCode;
                    startScan(Scanner.defaultScanTypes);
                }
            });
        }
        builder.addItem(qrCodeItem);
        // A quantity of 0 is replaced with 10 in the record itself before the row is built, so
        // saving an untouched new record stores 10.
        if (editingTobacco.packQuantity == 0) {
            editingTobacco.packQuantity = 10;
        }
        builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_packQuantity),
                ResourceUtils.formatString(R.string.tobacco_packQuantity_value, editingTobacco.packQuantity)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_packQuantity),
                            String.valueOf(editingTobacco.packQuantity), true);
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_packQuantity), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Empty input and a parsed 0 both become 1. Input that
                            // StringUtils.compare ranks above "10000" becomes 10000. Anything else
                            // goes through ByteUtils.toInt with 1 as the fallback. Example: ""
                            // gives 1, and "0" gives 1.
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                int quantity;
                                if (!StringUtils.isEmpty(inputText)) {
                                    if (StringUtils.compare(inputText, "10000") == 1) {
                                        quantity = 10000;
                                    } else {
                                        quantity = ByteUtils.toInt(inputText, 1);
                                        if (quantity == 0) {
                                            quantity = 1;
                                        }
                                    }
                                } else {
                                    quantity = 1;
                                }
                                editingTobacco.packQuantity = quantity;
                                setValue(ResourceUtils.formatString(R.string.tobacco_packQuantity_value, quantity));
                            }
                        }
                    });
                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        }.setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));
        // Specification and production place are picked from lists by their own item classes,
        // which share this screen's editingTobacco.
        builder.addItem(new SpecificationItem(this,
                ResourceUtils.getString(R.string.tobacco_specification),
                StringUtils.isEmpty(editingTobacco.specification) ?
                        ResourceUtils.getString(R.string.item_value_empty) : editingTobacco.specification)
                .setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));
        builder.addItem(new ProPlaceItem(this,
                ResourceUtils.getString(R.string.tobacco_proPlace),
                StringUtils.isEmpty(editingTobacco.proPlace) ?
                        ResourceUtils.getString(R.string.item_value_empty) : editingTobacco.proPlace)
                .setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));
        // A tar content of 0 opens the dialog with an empty field. Input ranked above
        // Integer.MAX_VALUE is clamped to it, and input that does not parse falls back to 0.
        builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_tarContent),
                ResourceUtils.formatString(R.string.tobacco_tarContent_value, editingTobacco.tarContent)) {
            @Override
            public void onClick(View v) {
                if (canEdit()) {
                    final EditText text = new EditText(activity);
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_tarContent),
                            editingTobacco.tarContent == 0 ? "" : String.valueOf(editingTobacco.tarContent), true);
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_tarContent), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                int content;
                                if (!StringUtils.isEmpty(inputText)) {
                                    if (StringUtils.compare(inputText, String.valueOf(Integer.MAX_VALUE)) == 1) {
                                        content = Integer.MAX_VALUE;
                                    } else {
                                        content = ByteUtils.toInt(inputText, 0);
                                    }
                                } else {
                                    content = 0;
                                }
                                editingTobacco.tarContent = content;
                                setValue(ResourceUtils.formatString(R.string.tobacco_tarContent_value, content));
                            }
                        }
                    });
                    alertView.addExtView(text);
                    alertView.show();
                }
            }
        }.setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));

        // The unit and level rows appear only for non-experience users for whom
        // UserService.isFlagUnset(8, ...) is false for the city flag. Both store trimmed free
        // text.
        if (!experienceUser && !UserService.isFlagUnset(8, IUserMessage.getCityFlag())) {
            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_unit),
                    StringUtils.isEmpty(editingTobacco.unit) ?
                            ResourceUtils.getString(R.string.item_value_empty) : editingTobacco.unit) {
                @Override
                public void onClick(View v) {
                    if (canEdit()) {
                        final EditText text = new EditText(activity);
                        ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_unit),
                                StringUtils.isEmpty(StringUtils.trim(editingTobacco.unit)) ? "" : StringUtils.trim(editingTobacco.unit), false);

                        alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_unit), null,
                                ResourceUtils.getString(R.string.operation_cancel),
                                ResourceUtils.getStringArray(R.array.dialog_confirm),
                                null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position != -1) {
                                    String inputText = StringUtils.trim(text.getText().toString());

                                    editingTobacco.unit = inputText;
                                    setValue(inputText);
                                }
                            }
                        });
                        alertView.addExtView(text);
                        alertView.show();
                    }
                }
            }.setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));

            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_level),
                    StringUtils.isEmpty(editingTobacco.level) ?
                            ResourceUtils.getString(R.string.item_value_empty) : editingTobacco.level) {
                @Override
                public void onClick(View v) {
                    if (canEdit()) {
                        final EditText text = new EditText(activity);
                        ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_level),
                                StringUtils.isEmpty(StringUtils.trim(editingTobacco.level)) ? "" : StringUtils.trim(editingTobacco.level), false);

                        alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_level), null,
                                ResourceUtils.getString(R.string.operation_cancel),
                                ResourceUtils.getStringArray(R.array.dialog_confirm),
                                null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position != -1) {
                                    String inputText = StringUtils.trim(text.getText().toString());

                                    editingTobacco.level = inputText;
                                    setValue(inputText);
                                }
                            }
                        });
                        alertView.addExtView(text);
                        alertView.show();
                    }
                }
            }.setEndIconVisibility(canEdit() ? View.VISIBLE : View.GONE));
        }

        // Editable records get no footer; read-only ones get tobacco_edit_message.
        builder.endGroupWith(canEdit() ? "" : ResourceUtils.getString(R.string.tobacco_edit_message));

        // The first branch shows a read-only city price. It applies to an experience user viewing
        // a saved record outside local mode, and to personal users outside local mode. County
        // admins get an editable city price instead. That row skips the canEdit check because
        // admins always pass it.
        if ((experienceUser && !StringUtils.isEmpty(editingTobacco.id) && !localMode)
                || (UserService.isPersonalUser() && !localMode)) {
            builder.addBlankItem();
            builder.addItem(new NameValueItem.SimpleNameValueItem(ResourceUtils.getString(R.string.tobacco_city_price),
                    ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(editingTobacco.price))));
            builder.endGroupWith(ResourceUtils.getString(R.string.tobacco_edit_price_no_permission));
        } else if (UserService.isCountyAdmin()) {
            builder.addBlankItem();
            builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_city_price),
                    ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(editingTobacco.price))) {
                @Override
                public void onClick(View v) {
                    final EditText text = new EditText(activity);

                    // The dialog is filled from TobaccoService.getTobaccoPrice; a formatted "0" is
                    // shown as an empty field.
                    String cityPrice = ViewUtils.formatNumberLocalized(TobaccoService.getTobaccoPrice(editingTobacco));
                    ViewUtils.setupSingleLineEdit(text, ResourceUtils.getString(R.string.tobacco_hint_city_price),
                            StringUtils.isEqual(cityPrice, "0") ? "" : cityPrice, true);

                    alertView = new AlertView(ResourceUtils.getString(R.string.tobacco_city_price), null,
                            ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Empty or unparsable input stores 0 as the city price.
                            if (position != -1) {
                                String inputText = StringUtils.trim(text.getText().toString());
                                double price;
                                if (!StringUtils.isEmpty(inputText)) {
                                    price = NumberUtils.parseDouble(inputText, 0);
                                } else {
                                    price = 0;
                                }
                                editingTobacco.price = price;
                                setValue(ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(price)));
                            }
                        }
                    });
                    alertView.addExtView(text);
                    alertView.show();
                }
            });
        }

        // The county or local price row needs two conditions: an experience user in local mode or
        // a personal user, and also local mode, an existing extension or the edit-price
        // permission. Personal users outside local mode see it labelled as the county price.
        // Without local mode or the permission the row is shown, but a tap does nothing.
        if (((experienceUser && localMode) || UserService.isPersonalUser())
                && (localMode
                || editingTobacco.tabacExtension != null
                || UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice)))) {
            builder.addBlankItem();
            builder.addItem(new NameValueItem(ResourceUtils.getString(UserService.isPersonalUser() && !localMode ? R.string.tobacco_price_county : R.string.tobacco_price),
                    ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(TobaccoService.getTobaccoPrice(editingTobacco)))) {
                @Override
                public void onClick(View v) {
                    if (localMode || UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice))) {
                        final EditText text = new EditText(activity);

                        String price = ViewUtils.formatNumberLocalized(TobaccoService.getTobaccoPrice(editingTobacco));
                        ViewUtils.setupSingleLineEdit(text,
                                ResourceUtils.getString(UserService.isPersonalUser() && !localMode ? R.string.tobacco_hint_county_price : R.string.tobacco_hint_price),
                                StringUtils.isEqual(price, "0") ? "" : price, true);

                        alertView = new AlertView(ResourceUtils.getString(UserService.isPersonalUser() && !localMode ? R.string.tobacco_price_county : R.string.tobacco_price), null,
                                ResourceUtils.getString(R.string.operation_cancel),
                                ResourceUtils.getStringArray(R.array.dialog_confirm),
                                null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position != -1) {
                                    String inputText = StringUtils.trim(text.getText().toString());
                                    double price;
                                    if (!StringUtils.isEmpty(inputText)) {
                                        price = NumberUtils.parseDouble(inputText, 0);
                                    } else {
                                        price = 0;
                                    }

                                    // Outside local mode, personal users never change the city
                                    // price here. Their input
                                    // goes into the county extension, which is created on first
                                    // edit with the county id and the tobacco id. The menu is
                                    // rebuilt so the sync-price row can appear.
                                    if (UserService.isPersonalUser() && !localMode) {
                                        if (editingTobacco.tabacExtension != null) {
                                            editingTobacco.tabacExtension.price = price;
                                            refreshMenu();
                                        } else {
                                            ITobacco.TabacExtension tabacExtension = new ITobacco.TabacExtension();
                                            tabacExtension.countyId = IUserMessage.getCountyId();
                                            tabacExtension.tobaccoId = editingTobacco.id;
                                            tabacExtension.price = price;
                                            editingTobacco.tabacExtension = tabacExtension;

                                            refreshMenu();
                                        }
                                    } else {
                                        editingTobacco.price = price;
                                    }
                                    setValue(ResourceUtils.formatString(R.string.tobacco_list_price, ViewUtils.formatNumberLocalized(price)));
                                }
                            }
                        });
                        alertView.addExtView(text);
                        alertView.show();
                    }
                }
            }.setEndIconVisibility(localMode || UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice)) ? View.VISIBLE : View.GONE));
        }

        // Non-experience users get a group holding the admin's county sync switch, the personal
        // user's sync-price row and a footer that depends on the role.
        if (!experienceUser) {
            if (!StringUtils.isEmpty(editingTobacco.id) && UserService.isCountyAdmin()) {
                // Only county admins viewing a saved record get the switch. Turning it off clears
                // countyItems and rebuilds the menu, but each county's isChecked flag stays as it
                // was.
                builder.addItem(new SwitchItem(R.string.tobacco_syncCounties, showCountySync) {
                    @Override
                    protected void onSwitchChange(View v, boolean newState, IOSStyleView.OnChangeType changeType) {
                        showCountySync = newState;
                        if (!showCountySync) {
                            if (!DzArrays.isEmpty(countyItems)) {
                                countyItems.clear();
                            }
                        }
                        refreshMenu();
                    }
                });
            }
            if (!StringUtils.isEmpty(editingTobacco.id) && UserService.isPersonalUser() && !localMode
                    && UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice))) {
                // Offered while the extension price differs from the record price. Copying the
                // record price makes them equal, so the row disappears on refresh, and the save
                // button then takes the delete-or-close branch.
                if (editingTobacco.tabacExtension != null && editingTobacco.tabacExtension.price != editingTobacco.price) {
                    builder.addItem(new NameValueItem(ResourceUtils.getString(R.string.tobacco_sync_price)) {
                        @Override
                        public void onClick(View v) {
                            editingTobacco.tabacExtension.price = editingTobacco.price;
                            refreshMenu();
                        }
                    });
                }
            }
            // Admins get the sync tip only for saved records. Personal users get the price message
            // outside local mode when an extension or the permission exists.
            if (UserService.isCountyAdmin()) {
                builder.endGroupWith(!StringUtils.isEmpty(editingTobacco.id) ? ResourceUtils.getString(R.string.tobacco_syncCounties_tip) : "");
            } else if (UserService.isPersonalUser()) {
                builder.endGroupWith(!localMode && (editingTobacco.tabacExtension != null || UserService.hasPermission(DzConfig.getInt(R.string.Permission_Tobacco_EditPrice))) ? ResourceUtils.getString(R.string.tobacco_edit_price_message) : "");
            }
            // The county list with its check-all row appears only while county sync is on.
            if (showCountySync) {
                builder.addNamedBlankItem(ResourceUtils.getString(R.string.tobacco_choose_syncCounties));

                checkAllCounty.countyName = ResourceUtils.getString(R.string.tobacco_check_all);
                checkAllCounty.isChecked = checkAllChecked;
                // Changing check-all sets every county's flag and rebuilds, so all county rows
                // redraw with the new state. Tapping the row flips the checkbox, and
                // CompoundButton.setChecked then calls the listener when the state changes.
                builder.addItem(new CountyCheckItem(checkAllCounty,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                checkAllChecked = isChecked;
                                setCountiesChecked(countyList, checkAllChecked);
                                refreshMenu();
                            }
                        }) {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = v.findViewById(R.id.listitem_check);
                        checkAllChecked = !checkBox.isChecked();
                        checkBox.setChecked(checkAllChecked);
                    }
                });

                // New rows are built on each refresh, and each captures its own County; its
                // listener writes isChecked straight onto the shared object and rebuilds.
                if (!DzArrays.isEmpty(countyList)) {
                    countyItems = new ArrayList<>();
                    for (final ICounty.County county : countyList) {
                        countyItems.add(new CountyCheckItem(county, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                county.isChecked = isChecked;
                                refreshMenu();
                            }
                        }) {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkBox = v.findViewById(R.id.listitem_check);
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                    }
                }
                if (!DzArrays.isEmpty(countyItems)) {
                    for (MenuItem2 item2 : countyItems) {
                        builder.addItem(item2);
                    }
                }

                builder.endGroup();
            }

        } else {
            builder.endGroup();
        }

        // Lets an experience user copy a saved, non-local record into local mode. The id is
        // cleared so that the later save adds it as a new record. The screen reopens with no
        // listener, and this one finishes. postRunnable defers the restart until after the click.
        if (!StringUtils.isEmpty(editingTobacco.id) && !localMode && experienceUser) {
            builder.addBlankItem();
            builder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.tobacco_edit_save_local), ResourceUtils.getColor(R.color.MY_RED_COLOR)) {
                @Override
                public void onClick(View v) {
                    activity.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            editingTobacco.id = "";
                            TobaccoInfoActivity.start(activity, editingTobacco, true, null);
                            activity.finish();
                        }
                    });
                }
            });
            builder.endGroupWith(ResourceUtils.getString(R.string.tobacco_edit_save_local_tip));
        }

        // Delete is offered only for saved, editable records and asks for confirmation. It then
        // picks the store in the same order as save.
        if (!StringUtils.isEmpty(editingTobacco.id) && canEdit()) {
            builder.addBlankItem();
            builder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.operation_del), ResourceUtils.getColor(R.color.MY_RED_COLOR)) {
                @Override
                public void onClick(View v) {
                    AlertView alertView = new AlertView(ResourceUtils.getString(R.string.dialog_title), ResourceUtils.getString(R.string.dialog_message_del), ResourceUtils.getString(R.string.operation_cancel),
                            ResourceUtils.getStringArray(R.array.dialog_confirm),
                            null, activity, AlertView.Style.Alert, new OnItemClickListener() {
                        @SuppressLint("HandlerLeak")
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                if (experienceUser) {
                                    deleteTobacco(TobaccoManager.mLocalTobaccoMap, editingTobacco);
                                } else if (localMode) {
                                    deleteTobacco(TobaccoManager.mLocalCountyTobaccoMap, editingTobacco);
                                } else {
                                    deleteCloudTobacco(editingTobacco.id);
                                }
                            }
                        }
                    });
                    alertView.show();
                }
            });
            builder.endGroup();
        }

        // The built rows replace the list's contents.
        setMenuItems(builder);
    }


    /**
     * Handles scan results delivered through the Scanner result handler, under the
     * "resultText" key. It applies the same 13-character limit as typed input.
     */
    private boolean handleScanResult(Message msg) {
        // Does the same field updates as the startScan callback, but for results posted to the
        // handler registered in onResume2. It always returns true, so each message counts as
        // handled.
        Bundle bundle = msg.getData();
        String resultText = bundle.getString("resultText");
        switch (scanType) {
            case BoxCode:
                if (StringUtils.length(resultText) > 13) {
                    ToastUtils.show(R.string.tobacco_error_boxCode);
                } else {
                    boxCodeItem.setValue(resultText);
                    editingTobacco.boxCode = resultText;
                }
                break;
            case BarCode:
                if (StringUtils.length(resultText) > 13) {
                    ToastUtils.show(R.string.tobacco_error_barCode);
                } else {
                    barCodeItem.setValue(resultText);
                    editingTobacco.barCode = resultText;
                }
                break;
            case QrCode:
                qrCodeItem.setValue(resultText);
                editingTobacco.qrCode = resultText;
                break;
        }
        return true;
    }

    /**
     * When the array is empty, Options keeps its default scan types. ScanHelper requests the
     * camera before scanning.
     */
    private void startScan(int[] scanType) {
        Scanner.Options options = new Scanner.Options();
        if (!DzArrays.isEmpty(scanType)) {
            options.scanTypes = scanType;
        }
        ScanHelper.requestCameraAndScan(activity, options, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult scanResult) {
                // A null result (no scan) leaves every field unchanged.
                if (scanResult == null) {
                    return;
                }
                String inputText = scanResult.text;
                // The parameter named scanType hides the field, so the qualified this is needed to
                // read which row asked for the scan.
                switch (TobaccoInfoActivity.this.scanType) {
                    case BoxCode:
                        if (StringUtils.length(inputText) > 13) {
                            ToastUtils.show(R.string.tobacco_error_boxCode);
                        } else {
                            boxCodeItem.setValue(inputText);
                            editingTobacco.boxCode = inputText;
                        }
                        break;
                    case BarCode:
                        if (StringUtils.length(inputText) > 13) {
                            ToastUtils.show(R.string.tobacco_error_barCode);
                        } else {
                            barCodeItem.setValue(inputText);
                            editingTobacco.barCode = inputText;
                        }
                        break;
                    case QrCode:
                        qrCodeItem.setValue(inputText);
                        editingTobacco.qrCode = inputText;
                        break;
                }
            }
        });
    }

    @Override
    public void onResume2(DzActivity activity) {
        super.onResume2(activity);
        // Rebuilding on resume picks up any change made while the screen was in the background.
        // The scan handler registered here is released again in onPause2.
        refreshMenu();
        Scanner.setHandler(HandlerUtils.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                return handleScanResult(msg);
            }
        }));
    }

    @Override
    protected void onPause2() {
        super.onPause2();
        // Releases the Scanner, pairing the handler registration made in onResume2.
        Scanner.release();
    }
}
