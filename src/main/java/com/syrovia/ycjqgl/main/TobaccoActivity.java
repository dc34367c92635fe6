/*
 * Shows tobacco records in a list that can be searched, scanned, sorted, filtered by specification
 * and by proPlace, and switched between groups by tab, with a batch mode for choosing records to
 * print. loadTobaccos copies the manager maps into the cloud, local and county lists. Each user
 * action sets a state field and sends a message to refreshHandler, which picks the source list for
 * the user type and tab. The handler then runs filterTobaccos and refreshTobaccoList to rebuild
 * the adapter items. On resume, experience users reload from local data, while other users chain
 * version, download and extension handlers that reload when data changed. Printing passes the
 * chosen records to PrintTobaccoActivity through DataHolder.
 */
package com.syrovia.ycjqgl.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DataHolder;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.EnhanceTabLayout;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SearchView;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.api.CountyApi;
import app.api.TabacExtensionApi;
import app.api.TobaccoService;
import app.api.UserService;
import app.api.VersionService;
import builder.SortDialogBuilder;
import dialog.SortDialog;
import app.manage.TobaccoFilterPage;
import scanner.Scanner;
import app.label.ScanHelper;
import items.TobaccoItem;

/**
 * All list fields are read and written from handler callbacks and click listeners on the main
 * thread. The Tobacco objects are shared between the source lists and displayedTobaccos, so an
 * isChecked flag set on one list shows in the others.
 */
public class TobaccoActivity extends DzActivity {
    /**
     * Holds the values of LocalTobaccoManager.mTobaccoMap for experience users, or of
     * TobaccoManager.mTobaccoMap for other users. It is a fresh list on each loadTobaccos call and
     * is set to null in onDestroy.
     */
    List<ITobacco.Tobacco> cloudTobaccos;
    List<ITobacco.Tobacco> localTobaccos;
    /**
     * Assigned only for personal users. It holds the local county records whose id is not a key of
     * the main tobacco map, so a record already in the cloud list is not shown twice.
     */
    List<ITobacco.Tobacco> countyTobaccos;

    /**
     * The filtered and sorted list currently on screen. refreshHandler replaces it with a new list
     * on every refresh rather than editing it in place.
     */
    List<ITobacco.Tobacco> displayedTobaccos = new ArrayList<>();

    MenuAdapter tobaccoAdapter;

    /**
     * Read once in onCreate from preferences. When the key is absent it defaults to true.
     */
    private boolean isExperienceUser;

    /**
     * Rebuilt by refreshTobaccoList from the records on screen, so it stays null until the first
     * refresh that has records.
     */
    List<String> specificationOptions;

    List<String> proPlaceOptions;

    /**
     * Passed both to the sort dialog as its selected option and to sortTobaccosByTobaccoName.
     */
    int sortOrder = 0;
    /**
     * Both filter strings go back to empty whenever a tab is selected.
     */
    String specificationFilter = "";
    String proPlaceFilter = "";
    String searchKeyword = "";

    /**
     * In batch mode, clicking an item toggles its checkbox instead of opening details, and the
     * bottom print bar replaces the batch button.
     */
    boolean batchMode = false;

    SearchView searchView;
    ImageView scanView;
    RelativeLayout sortLayout;
    ImageView sortIcon;
    TextView sortText;
    ImageView specificationIcon;
    TextView specificationText;
    ImageView proPlaceIcon;
    TextView proPlaceText;
    RelativeLayout specificationLayout;
    RelativeLayout proPlaceLayout;
    EnhanceTabLayout groupTabLayout;
    DzListView tobaccoListView;
    LinearLayout batchPrintLayout;
    TextView batchPrintButton;
    TextView checkAllButton;
    TextView cancelButton;
    TextView printButton;

    /**
     * Every list change goes through an empty message to this handler, so the source-list choice
     * and the filtering live in one place. The message code is not read.
     */
    Handler refreshHandler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // After onDestroy the lists are null, so a message still queued at that point stops
            // here.
            if (isDestroyed()) return true;
            if (!DzArrays.isEmpty(displayedTobaccos)) {
                displayedTobaccos.clear();
            }
            List<ITobacco.Tobacco> sourceTobaccos;
            // Experience users choose by tab: tab 0 gives the cloud list and any other tab gives
            // the local list. Personal users get tab 0 as cloud and any other tab as county. All
            // other users get the cloud list whatever tab is selected.
            if (isExperienceUser) {
                if (groupTabLayout.getTabLayout().getSelectedTabPosition() == 0) {
                    sourceTobaccos = cloudTobaccos;
                } else {
                    sourceTobaccos = localTobaccos;
                }
                if (DzArrays.isEmpty(sourceTobaccos)) {
                    sourceTobaccos = new ArrayList<>();
                } else {
                    // A copy is used so filtering never changes the stored list. A null or empty
                    // source becomes an empty list.
                    sourceTobaccos = new ArrayList<>(sourceTobaccos);
                }
            } else {
                if (UserService.isPersonalUser()) {
                    if (groupTabLayout.getTabLayout().getSelectedTabPosition() == 0) {
                        sourceTobaccos = cloudTobaccos;
                    } else {
                        sourceTobaccos = countyTobaccos;
                    }
                    if (DzArrays.isEmpty(sourceTobaccos)) {
                        sourceTobaccos = new ArrayList<>();
                    } else {
                        sourceTobaccos = new ArrayList<>(sourceTobaccos);
                    }
                } else {
                    if (DzArrays.isEmpty(cloudTobaccos)) {
                        sourceTobaccos = new ArrayList<>();
                    } else {
                        sourceTobaccos = new ArrayList<>(cloudTobaccos);
                    }
                }
            }

            // filterTobaccos returns a new list, which becomes the displayed list before the items
            // are rebuilt.
            displayedTobaccos = filterTobaccos(sourceTobaccos, searchKeyword);
            refreshTobaccoList();
            return true;
        }
    });

    /**
     * Called by the sort dialog when an option is picked. It stores the order, updates the sort
     * icon and label, then queues a refresh that applies the new order.
     */
    private void applySortOrder(int order, int position, int id, View v) {
        // The size check always uses the cloud list, whatever tab is shown.
        showLoadingIfLarge(cloudTobaccos);
        sortOrder = order;
        TobaccoService.setSortIndicator(TobaccoActivity.this, sortIcon, sortText, order);
        refreshHandler.sendEmptyMessage(0);
    }

    private void showSortDialog(View view) {
        SortDialog sortDialog = new SortDialogBuilder(TobaccoActivity.this,
                this::applySortOrder)
                .setTitleText(ResourceUtils.getString(R.string.dialog_sort_title))
                .setNormalColor(Color.GRAY)
                .setHighlightColor(Color.RED)
                .setDecorView((ViewGroup) ViewUtils.getContentView(TobaccoActivity.this))
                .build();
        // The options come from DzPublicSetting.sortOptions, and the current sortOrder is marked
        // as selected.
        sortDialog.setOptions(DzPublicSetting.sortOptions, null, null);
        sortDialog.setSelectedOption(sortOrder);
        sortDialog.show();
    }

    private void showSpecificationFilter() {
        // Opens the filter page with the specification values collected by the last refresh. onOk
        // receives the chosen value as a String.
        TobaccoFilterPage.open(TobaccoActivity.this, ResourceUtils.getString(R.string.tobacco_specification), specificationOptions, new DzActivity.ActivityListener() {
            @Override
            public void onOk(Activity activity, Object data) {
                showLoadingIfLarge(cloudTobaccos);
                if (!DzArrays.isEmpty(proPlaceOptions)) {
                    specificationFilter = (String) data;
                    // There are three label cases. The "all" value shows the all label in the dark
                    // color. The "empty" value shows the empty label in green. Any other value is
                    // shown as it is in green, so choosing "A" tints the label green and shows
                    // "A".
                    if (StringUtils.isEqual(specificationFilter, ResourceUtils.getString(R.string
                            .tobacco_filter_all))) {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, specificationIcon,
                                specificationText,
                                R.drawable.tobacco_screen, R.color.iOS_dark_color,
                                ResourceUtils.getString(R.string.tobacco_specification_all));
                    } else if (StringUtils.isEqual(specificationFilter, ResourceUtils.getString(R.string
                            .tobacco_filter_empty))) {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, specificationIcon,
                                specificationText,
                                R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR,
                                ResourceUtils.getString(R.string.tobacco_specification_empty));
                    } else {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, specificationIcon,
                                specificationText,
                                R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR,
                                specificationFilter);
                    }
                    refreshHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void onSpecificationFilterClicked(View view) {
        postRunnable(this::showSpecificationFilter);
    }

    private void showProPlaceFilter() {
        // Works like the specification filter, but uses the proPlace options, field and label.
        TobaccoFilterPage.open(TobaccoActivity.this, ResourceUtils.getString(R.string.tobacco_proPlace), proPlaceOptions, new DzActivity.ActivityListener() {
            @Override
            public void onOk(Activity activity, Object data) {
                showLoadingIfLarge(cloudTobaccos);
                if (!DzArrays.isEmpty(proPlaceOptions)) {
                    proPlaceFilter = (String) data;
                    if (StringUtils.isEqual(proPlaceFilter, ResourceUtils.getString(R.string.tobacco_filter_all))) {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, proPlaceIcon, proPlaceText,
                                R.drawable.tobacco_screen, R.color.iOS_dark_color,
                                ResourceUtils.getString(R.string.tobacco_proPlace_all));
                    } else if (StringUtils.isEqual(proPlaceFilter, ResourceUtils.getString(R.string
                            .tobacco_filter_empty))) {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, proPlaceIcon, proPlaceText,
                                R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR,
                                ResourceUtils.getString(R.string.tobacco_proPlace_empty));
                    } else {
                        TobaccoService.bindTintedIconText(TobaccoActivity.this, proPlaceIcon, proPlaceText,
                                R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR,
                                proPlaceFilter);
                    }
                    refreshHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * The batch button and the print bar are never shown together.
     */
    private void updateBatchPrintVisibility() {
        if (batchMode) {
            batchPrintButton.setVisibility(View.GONE);
            batchPrintLayout.setVisibility(View.VISIBLE);
        } else {
            batchPrintButton.setVisibility(View.VISIBLE);
            batchPrintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every adapter item from displayedTobaccos. The option lists are rebuilt from the
     * records already filtered, so they narrow to what is shown: after filtering on proPlace "X",
     * only specifications found in X records are offered.
     */
    private void refreshTobaccoList() {
        List<MenuItem2> tobaccoList = new ArrayList<>();
        if (!DzArrays.isEmpty(displayedTobaccos)) {
            specificationOptions = new ArrayList<>();
            proPlaceOptions = new ArrayList<>();
            collectFilterOptions(displayedTobaccos);
            for (ITobacco.Tobacco tobacco : displayedTobaccos) {
                // Each item gets the current batchMode and a callback that prints that record
                // alone. Items are made again on every refresh, so a mode change needs this method
                // to run.
                tobaccoList.add(new TobaccoItem(TobaccoActivity.this, tobacco, batchMode, createSinglePrintCallback()) {
                    @Override
                    public void onClick(View view) {
                        // Outside batch mode the details page opens. Inside batch mode the
                        // checkbox is flipped and its new state is copied onto the record, so the
                        // choice survives the next rebuild of the items.
                        if (!batchMode) {
                            postRunnable(() -> openInfo(tobacco));
                        } else {
                            CheckBox checkBox = view.findViewById(R.id.checkTobacco);
                            checkBox.setChecked(!checkBox.isChecked());
                            tobacco.isChecked = checkBox.isChecked();
                        }
                    }

                    private void openInfo(ITobacco.Tobacco tobacco) {
                        // The third argument is true when tab 1 is selected, which tells the
                        // details page the record comes from the second group.
                        TobaccoInfoActivity.start(
                                TobaccoActivity.this,
                                tobacco,
                                groupTabLayout.getTabLayout().getSelectedTabPosition() == 1, null
                        );
                    }

                });
            }
        } else {
            // With nothing to show, the list holds a single empty-state item instead of records.
            tobaccoList.add(new EmptyItem(Integer.valueOf(R.drawable.list_null), ResourceUtils.getString(R.string.tobacco_list_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        }

        tobaccoAdapter.setItems(tobaccoList);
        tobaccoListView.refreshList();
        // The title shows the count of displayed records, and DzArrays.size handles an empty list.
        setTitle(ResourceUtils.formatString(R.string.tobacco_title, DzArrays.size(displayedTobaccos)));

        // In batch mode the batch button stays hidden. Otherwise it shows only when there are
        // records to print.
        if (!batchMode) {
            batchPrintButton.setVisibility(DzArrays.isEmpty(displayedTobaccos) ? View.GONE : View.VISIBLE);
        }
        // Closes the loading dialog 200 ms later on the main handler.
        HandlerUtils.getMainHandler().postDelayed(TobaccoActivity::dismissLoading, 200);
    }

    /**
     * With a keyword, the search runs on the given source. Without one, the full list of the
     * current tab is copied again. After that, the specification filter, then the proPlace filter,
     * then the name sort are applied in that order.
     */
    private List<ITobacco.Tobacco> filterTobaccos(List<ITobacco.Tobacco> source, String keyword) {
        List<ITobacco.Tobacco> filterList;
        if (!TextUtils.isEmpty(keyword)) {
            filterList = IFilter.TobaccoFilter.searchTobaccoList(source, keyword);
        } else {
            if (isExperienceUser) {
                filterList = groupTabLayout.getTabLayout().getSelectedTabPosition() == 0 ? new ArrayList<>
                        (cloudTobaccos) : new ArrayList<>(localTobaccos);
            } else {
                if (UserService.isPersonalUser()) {
                    filterList = groupTabLayout.getTabLayout().getSelectedTabPosition() == 0 ? new ArrayList<>
                            (cloudTobaccos) : new ArrayList<>(countyTobaccos);
                } else {
                    filterList = new ArrayList<>(cloudTobaccos);
                }
            }

        }

        filterList = IFilter.TobaccoFilter.filterTobaccosBySpecification(filterList, specificationFilter);
        filterList = IFilter.TobaccoFilter.filterTobaccosByProPlace(filterList, proPlaceFilter);
        return IFilter.TobaccoFilter.sortTobaccosByTobaccoName(filterList, sortOrder);
    }

    /**
     * Adds each distinct non-blank value in the order it is first seen. Blank values add one
     * shared "empty" entry at index 0. For example, specifications "A", "", "B", "" give ["empty",
     * "A", "B"].
     */
    private void collectFilterOptions(List<ITobacco.Tobacco> tobaccos) {
        if (!DzArrays.isEmpty(tobaccos)) {
            for (ITobacco.Tobacco tobacco : tobaccos) {
                if (!StringUtils.isBlank(tobacco.specification)) {
                    if (!specificationOptions.contains(tobacco.specification)) {
                        specificationOptions.add(tobacco.specification);
                    }
                } else {
                    if (!specificationOptions.contains(ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                        specificationOptions.add(0, ResourceUtils.getString(R.string.tobacco_filter_empty));
                    }
                }
                if (!StringUtils.isBlank(tobacco.proPlace)) {
                    if (!proPlaceOptions.contains(tobacco.proPlace)) {
                        proPlaceOptions.add(tobacco.proPlace);
                    }
                } else {
                    if (!proPlaceOptions.contains(ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                        proPlaceOptions.add(0, ResourceUtils.getString(R.string.tobacco_filter_empty));
                    }
                }
            }
        }
    }

    private TobaccoItem.Callback createSinglePrintCallback() {
        return tobacco -> printSingleTobacco(tobacco);
    }

    // Filtering a large list takes a while, so show the progress dialog first.
    private void showLoadingIfLarge(List<ITobacco.Tobacco> tobaccos) {
        // The dialog is closed by the delayed call at the end of refreshTobaccoList or by onPause.
        if (DzArrays.size(tobaccos) > 3000) {
            ProgressDialogs.getInstance().show(TobaccoActivity.this);
        }
    }

    private void initListeners() {
        setTitle(null);

        // The Add action is set only for county admins, or when isFlagUnset reports position 4 of
        // the city flag as not unset.
        if (UserService.isCountyAdmin() || !UserService.isFlagUnset(IUserMessage.getCityFlag(), 4)) {
            setOptionTextWithListener(ResourceUtils.getString(R.string.operation_add),
                    TobaccoActivity.this::onAddClicked);
        }

        searchView.setOnTextChangeListener(TobaccoActivity.this::onSearchTextChanged);
        scanView.setOnClickListener(TobaccoActivity.this::onScanClicked);

        sortLayout.setOnClickListener(TobaccoActivity.this::showSortDialog);
        specificationLayout.setOnClickListener(this::onSpecificationFilterClicked);
        proPlaceLayout.setOnClickListener(this::onProPlaceFilterClicked);

        // The tab row shows only for users who are not county admins and whose city flag passes
        // the same position-4 check. Everyone else uses the default tab 0.
        groupTabLayout.setVisibility(
                !UserService.isCountyAdmin() && !UserService.isFlagUnset(IUserMessage.getCityFlag(), 4)
                        ? View.VISIBLE : View.GONE);
        groupTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            }

            // Switching tabs clears both filters and resets their labels, because the options of
            // the old list may not exist in the new one.
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                showLoadingIfLarge(cloudTobaccos);

                specificationFilter = "";
                proPlaceFilter = "";
                TobaccoService.bindTintedIconText(TobaccoActivity.this, specificationIcon, specificationText,
                        R.drawable.tobacco_screen, R.color.iOS_dark_color,
                        ResourceUtils.getString(R.string.tobacco_specification_all));
                TobaccoService.bindTintedIconText(TobaccoActivity.this, proPlaceIcon, proPlaceText,
                        R.drawable.tobacco_screen, R.color.iOS_dark_color,
                        ResourceUtils.getString(R.string.tobacco_proPlace_all));
                refreshHandler.sendEmptyMessage(0);
            }
        });

        // refreshTobaccoList writes to this adapter. The first refresh is posted in onCreate after
        // this method has run, so the adapter is ready by then.
        tobaccoAdapter = new MenuAdapter();
        tobaccoListView.setAdapter(tobaccoAdapter);

        batchPrintButton.setOnClickListener(this::enterBatchMode);

        checkAllButton.setOnClickListener(this::selectAllTobaccos);

        cancelButton.setOnClickListener(this::exitBatchMode);

        printButton.setOnClickListener(this::printSelectedTobaccos);
    }

    /**
     * Takes a snapshot of the manager maps into new lists and picks the displayed list for the
     * current tab. When refresh is true, every check on that list is cleared. The queued message
     * then applies the search, the filters and the sort.
     */
    private void loadTobaccos(boolean refresh) {
        cloudTobaccos = DzArrays.isEmpty(isExperienceUser ? LocalTobaccoManager.mTobaccoMap : TobaccoManager.mTobaccoMap) ? new ArrayList<>() : new ArrayList<>((isExperienceUser ? LocalTobaccoManager.mTobaccoMap : TobaccoManager.mTobaccoMap).values());
        localTobaccos = DzArrays.isEmpty(TobaccoManager.mLocalTobaccoMap) ? new ArrayList<>() : new ArrayList<>(TobaccoManager.mLocalTobaccoMap.values());

        showLoadingIfLarge(cloudTobaccos);

        if (UserService.isPersonalUser()) {
            countyTobaccos = new ArrayList<>();
            if (!DzArrays.isEmpty(TobaccoManager.mLocalCountyTobaccoMap)) {
                for (ITobacco.Tobacco tobacco : TobaccoManager.mLocalCountyTobaccoMap.values()) {
                    // County records are matched to the main map by id. For example, with ids 5
                    // and 9 in the county map and 5 in the main map, only record 9 is added.
                    if (!(isExperienceUser ? LocalTobaccoManager.mTobaccoMap : TobaccoManager.mTobaccoMap).containsKey(tobacco.id)) {
                        countyTobaccos.add(tobacco);
                    }
                }
            }
        }

        if (isExperienceUser) {
            // The displayed list is set here so setAllChecked below can reach the tab's records
            // before refreshHandler replaces the list.
            displayedTobaccos = new ArrayList<>(groupTabLayout.getTabLayout().getSelectedTabPosition() == 0 ? cloudTobaccos : localTobaccos);
        } else {
            if (UserService.isPersonalUser()) {
                displayedTobaccos = new ArrayList<>(groupTabLayout.getTabLayout().getSelectedTabPosition() == 0 ? cloudTobaccos : countyTobaccos);
            } else {
                displayedTobaccos = new ArrayList<>(cloudTobaccos);
            }
        }

        if (refresh) {
            TobaccoService.setAllChecked(displayedTobaccos, false);
        }

        refreshHandler.sendEmptyMessage(0);
    }

    private void bindViews() {
        searchView = findViewById(R.id.search);
        searchView.setAutoFocus(true);
        scanView = findViewById(R.id.scan);
        sortLayout = (RelativeLayout) findViewById
                (R.id.sortTobaccoName);
        sortIcon = findViewById(R.id.iv_sortTobaccoName);
        sortText = findViewById(R.id.tv_sortTobaccoName);
        specificationIcon = findViewById(R.id.iv_filterSpecification);
        specificationText = findViewById(R.id.tv_filterSpecification);
        proPlaceIcon = findViewById(R.id.iv_filterProPlace);
        proPlaceText = findViewById(R.id.tv_filterProPlace);
        specificationLayout =
                findViewById(R.id.filterSpecification);
        proPlaceLayout = findViewById(R.id.filterProPlace);
        // Tab 0 is the cloud group. Tab 1 holds the local list for experience users and the county
        // list for personal users.
        groupTabLayout = findViewById(R.id.lv_group);
        groupTabLayout.addTab(ResourceUtils.getString(R.string.tobacco_group_cloud));
        groupTabLayout.addTab(ResourceUtils.getString(R.string.tobacco_group_local));
        tobaccoListView = findViewById(R.id.tobaccoList);
        batchPrintButton = findViewById(R.id.batchPrint);
        checkAllButton = findViewById(R.id.checkAll);
        cancelButton = findViewById(R.id.cancel);
        printButton = findViewById(R.id.print);
        batchPrintLayout = findViewById(R.id.batchPrintLayout);
    }

    private static void dismissLoading() {
        ProgressDialogs.getInstance().dismiss();
    }

    private void reloadTobaccos() {
        loadTobaccos(true);
    }

    /**
     * Loads the manager for the current user, attaches extensions to the local records, then
     * reloads the lists without clearing checks.
     */
    private void initTobaccoManager() {
        TobaccoManager.init(TobaccoActivity.this, IUserMessage.getId());
        TobaccoService.attachExtensions(TobaccoManager.mLocalTobaccoMap.values());
        loadTobaccos(false);
    }

    private boolean handleTobaccoVersionResult(Message msg) {
        // Only message code 2 leads to any action. Any other code is consumed and ignored.
        if (msg.what == 2) {
            // A clone is stored, so later changes to VersionService.version do not alter the
            // saved version.
            VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
            VersionManager.saveVersion(IUserMessage.getId());
            // Extensions are attached to the new tobacco map before the reload, so the reloaded
            // lists include them.
            TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());
            loadTobaccos(false);
        }
        return true;
    }

    /**
     * The checks run in order. If the tobacco version differs, a download starts and the reload
     * waits for handleTobaccoVersionResult. If only the extension version differs, the version and
     * tobaccos are saved and the lists reloaded. If the county count changed, the lists are
     * reloaded. Otherwise the county lists are compared entry by entry.
     */
    private boolean handleCountyVersionResult(Message msg) {
        if (msg.what == 2) {
            if (!StringUtils.isEqual(VersionService.version.tobaccoVersion, VersionManager.mVersion.tobaccoVersion)) {
                TobaccoService.downloadTobaccos("");
                // Handlers are cleared before one is added, so only this handler receives the
                // download result, however many times the chain has run.
                TobaccoService.notifier.clearHandlers();
                TobaccoService.notifier.addHandler(HandlerUtils.createHandler(msg1 -> handleTobaccoVersionResult(msg1)));
            } else if (!StringUtils.isEqual(VersionService.version.tabacExtensionVersion, VersionManager.mVersion.tabacExtensionVersion)) {
                // A clone is saved, like in handleTobaccoVersionResult, so the stored version does
                // not change with VersionService.version.
                VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
                VersionManager.saveVersion(IUserMessage.getId());
                TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());
                TobaccoManager.saveTobaccos(IUserMessage.getId());
                loadTobaccos(false);
            } else if (DzArrays.size(countyTobaccos) != DzArrays.size(TobaccoManager.mLocalCountyTobaccoMap.values())) {
                TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());
                loadTobaccos(false);
            } else {
                List<ITobacco.Tobacco> localCountyList = new ArrayList<>();
                if (!DzArrays.isEmpty(TobaccoManager.mLocalCountyTobaccoMap)) {
                    localCountyList = new ArrayList<>(TobaccoManager.mLocalCountyTobaccoMap.values());
                }
                List<ITobacco.Tobacco> newCountyList = localCountyList;
                // When both sizes and entries match, nothing is reloaded.
                if (!DzArrays.listEquals(countyTobaccos, newCountyList)) {
                    TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());
                    loadTobaccos(false);
                }
            }
        }
        return true;
    }

    private boolean handleExtensionVersionResult(Message msg) {
        if (msg.what == 2) {
            VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
            VersionManager.saveVersion(IUserMessage.getId());
            loadTobaccos(false);
        }
        return true;
    }

    /**
     * Personal users first load the extensions for their county and continue in
     * handleCountyVersionResult. Other users download only when the tobacco version differs. If it
     * matches, the lists loaded in onCreate stay as they are.
     */
    private boolean handleUpdateCheckResult(Message msg) {
        if (msg.what == 2) {
            if (UserService.isPersonalUser()) {
                TabacExtensionApi.loadExtensions(IUserMessage.getCountyId());
                TabacExtensionApi.notifier.clearHandlers();
                TabacExtensionApi.notifier.addHandler(HandlerUtils.createHandler(msg2 -> handleCountyVersionResult(msg2)));
            } else {
                if (!StringUtils.isEqual(VersionService.version.tobaccoVersion, VersionManager.mVersion.tobaccoVersion)) {
                    TobaccoService.downloadTobaccos("");
                    TobaccoService.notifier.clearHandlers();
                    // Non-personal users continue in handleExtensionVersionResult after the
                    // download, which saves the version and reloads.
                    TobaccoService.notifier.addHandler(HandlerUtils.createHandler(msg1 -> handleExtensionVersionResult(msg1)));
                }
            }
        }
        return true;
    }

    private boolean handleScanResult(Message msg) {
        // The scanner puts its decoded text in the message bundle under "resultText". That text
        // goes into the search box and becomes the keyword.
        String text = msg.getData().getString("resultText");
        searchView.getEtSearch().setText(text);
        searchKeyword = text;
        refreshHandler.sendEmptyMessage(0);
        return true;
    }

    /**
     * Puts a list holding only this record under the print list key, and removes any entry under
     * the collect key, before starting the print page.
     */
    private void printSingleTobacco(ITobacco.Tobacco tobacco) {
        Intent printIntent = new Intent(TobaccoActivity.this, PrintTobaccoActivity.class);
        DataHolder.getInstance().put
                (ResourceUtils.getString(R.string.print_key_tobaccoList),
                        new ArrayList<ITobacco.Tobacco>() {{
                            add(tobacco);
                        }});
        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
        startActivity(printIntent);
    }

    private void openAddTobacco() {
        // Experience and personal users add records to the second group. When the details page
        // returns true, tab 1 is selected so the new record is shown.
        boolean flag = (isExperienceUser || UserService.isPersonalUser());
        TobaccoInfoActivity.start(TobaccoActivity.this, null, flag,
                new DzActivity.ActivityListener() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        if (data instanceof Boolean && (boolean) data && flag) {
                            TabLayout.Tab countyTab =
                                    groupTabLayout.getTabLayout().getTabAt(1);
                            if (countyTab != null) {
                                countyTab.select();
                            }
                        }
                    }
                });
    }

    private void onProPlaceFilterClicked(View view) {
        postRunnable(this::showProPlaceFilter);
    }

    private void enterBatchMode(View view) {
        showLoadingIfLarge(cloudTobaccos);
        batchMode = true;
        updateBatchPrintVisibility();
        refreshTobaccoList();
    }

    /**
     * Marks every displayed record as checked. Records hidden by the current filters keep their
     * flags.
     */
    private void selectAllTobaccos(View view) {
        showLoadingIfLarge(cloudTobaccos);
        TobaccoService.setAllChecked(displayedTobaccos, true);
        updateBatchPrintVisibility();
        refreshTobaccoList();
    }

    private void exitBatchMode(View view) {
        showLoadingIfLarge(cloudTobaccos);
        batchMode = false;
        // Leaving batch mode clears the checks on the displayed records, so the next batch starts
        // empty.
        TobaccoService.setAllChecked(displayedTobaccos, false);
        updateBatchPrintVisibility();
        refreshTobaccoList();
    }

    private void printSelectedTobaccos(View view) {
        // Only checked records are printed. With none checked, a toast is shown and no page opens.
        List<ITobacco.Tobacco> selected = TobaccoService.filterChecked(displayedTobaccos);
        if (!DzArrays.isEmpty(selected)) {
            Intent printIntent = new Intent(TobaccoActivity.this, PrintTobaccoActivity.class);
            DataHolder.getInstance().put
                    (ResourceUtils.getString(R.string.print_key_tobaccoList), selected);
            DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
            startActivity(printIntent);
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.tobacco_batchPrint_error_empty));
        }
    }

    private void onAddClicked(View view) {
        postRunnable(this::openAddTobacco);
    }

    private void onSearchTextChanged(Editable editable) {
        searchKeyword = searchView.getEtSearch().getText().toString();
        // The loading dialog is shown only when the text is cleared, because an empty keyword
        // brings back the tab's full list.
        if (StringUtils.isEmpty(searchKeyword)) {
            showLoadingIfLarge(cloudTobaccos);
        }
        refreshHandler.sendEmptyMessage(0);
    }

    private void onScanClicked(View view) {
        Scanner.Options scanRequest = new Scanner.Options();
        // The scan types come from DzPublicSetting.scanScope.
        scanRequest.scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);
        ScanHelper.requestCameraAndScan(TobaccoActivity.this, scanRequest, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult result) {
                // A null result is ignored and the current search stays.
                if (result == null) {
                    return;
                }
                String keyword = result.text;
                searchView.getEtSearch().setText(keyword);
                searchKeyword = keyword;
                refreshHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tobacco);

        // The value is read before bindViews and initListeners, because the tab logic and loading
        // depend on it.
        isExperienceUser = (boolean) DzApplication.preferenceManager.get
                ("is_experience_user",
                        Boolean.TRUE);

        bindViews();
        initListeners();

        // The dialog is shown before the load starts. The load is posted to the main thread, which
        // alone reads and writes the lists. It is closed at the end of refreshTobaccoList or in
        // onPause.
        ProgressDialogs.getInstance().show(TobaccoActivity.this);
        // Posting makes the first load run after onCreate returns, once all views are bound and
        // the adapter is set.
        refreshHandler.post(this::reloadTobaccos);
    }

    @Override
    protected void onDestroy() {
        // The lists are dropped; a later refresh message finds the activity destroyed and is
        // ignored.
        cloudTobaccos = null;
        localTobaccos = null;
        countyTobaccos = null;
        displayedTobaccos = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is released here, and its handler is installed again in onResume.
        Scanner.release();
        ProgressDialogs.getInstance().dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Experience users reload from local storage after a 100 ms delay. Other users request the
        // version from the server and reload through the handler chain that starts in
        // handleUpdateCheckResult.
        if (isExperienceUser) {
            HandlerUtils.getMainHandler().postDelayed(this::initTobaccoManager, 100);
        } else {
            if (DzArrays.isEmpty(CountyApi.counties)) {
                CountyApi.loadCounties("");
                CountyApi.notifier.clearHandlers();
            }
            VersionService.requestVersion();
            // Clearing before adding keeps one version handler, even when the activity resumes
            // many times.
            VersionService.notifier.clearHandlers();
            VersionService.notifier.addHandler(HandlerUtils.createHandler(msg -> handleUpdateCheckResult(msg)));
        }
        Scanner.setHandler(HandlerUtils.createHandler(msg -> handleScanResult(msg)));
    }
}
