/*
 * Shows a list of tobacco entries that the user can search, scan for, filter by specification and
 * production place, sort by name and tick. Its inputs come from DataHolder under three keys: a
 * mode flag, a tobacco list and earlier collect entries. With the flag false, a confirm option
 * returns the ticked entries as CollectTobacco objects. With it true, a print bar hands the ticked
 * tobaccos to PrintTobaccoActivity under the same keys. Loading runs on a worker thread, builds
 * the filter options and signals the handler, which filters and redraws. On resume, version checks
 * may start a download whose completion reloads the list.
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

import com.syrovia.common.DataHolder;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.SearchView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;

import app.api.CountyApi;
import app.api.TabacExtensionApi;
import app.api.TobaccoService;
import app.api.UserService;
import app.api.VersionService;
import app.label.ScanHelper;
import app.manage.TobaccoFilterPage;
import scanner.Scanner;

import java.util.ArrayList;
import java.util.List;

import builder.SortDialogBuilder;
import dialog.SortDialog;
import items.TobaccoItem;

/**
 * 选择卷烟
 */
public class ChooseTobaccoActivity extends DzActivity {
    SearchView searchView;
    ImageView scanButton;
    RelativeLayout sortNameLayout;
    ImageView sortNameIcon;
    TextView sortNameText;
    ImageView specIcon;
    TextView specText;
    ImageView proPlaceIcon;
    TextView proPlaceText;
    RelativeLayout specLayout;
    RelativeLayout proPlaceLayout;
    DzListView tobaccoList;
    LinearLayout batchChooseLayout;
    TextView checkAllChooseText;
    TextView cancelChooseText;
    LinearLayout batchPrintLayout;
    TextView checkAllPrintText;
    TextView cancelPrintText;
    TextView printText;

    MenuAdapter adapter;
    /**
     * Source list for every refresh: the list read from DataHolder or, outside chooseMode when
     * that is empty, the cached tobacco map values.
     */
    List<ITobacco.Tobacco> tobaccos;
    /**
     * Incoming collect entries from the caller; their collectPrice overrides a tobacco's shown
     * price in updateList and is the default price for new selections.
     */
    List<ICollect.CollectTobacco> collectTobaccos;

    /**
     * What the list currently shows; it is reassigned by filterTobaccos on each search, scan, sort
     * or filter change.
     */
    List<ITobacco.Tobacco> filteredTobaccos = new ArrayList<>();
    /**
     * Current selection, one entry per ticked tobacco id; it is seeded from collectTobaccos on
     * load, toggled by item clicks, and either returned on confirm or passed to the print screen.
     */
    List<ICollect.CollectTobacco> selectedCollects = new ArrayList<>();
    /**
     * Distinct option lists for the two filter pages, rebuilt from scratch on every loadTobaccos
     * call by collectFilterOptions.
     */
    List<String> specifications;//筛选条件：规格
    List<String> proPlaces;//筛选条件：产地
    /**
     * Sort option index, together with the three strings below, reapplied by filterTobaccos every
     * time the list is rebuilt.
     */
    int sortIndex = 0;
    String specFilter = "";
    String proPlaceFilter = "";
    String searchText = "";

    /**
     * True shows the batch print bar; false shows the batch choose bar plus the confirm option.
     */
    boolean chooseMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tobacco);
        // The caller must store a Boolean under this key before starting the screen; a missing
        // value fails when it is unboxed here.
        chooseMode = (Boolean) DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_choose_tobacco));
        tobaccos = DzArrays.toList(DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_tobaccoList)), ITobacco.Tobacco.class);
        collectTobaccos = DzArrays.toList(DataHolder.getInstance().get(ResourceUtils.getString(R.string.print_key_collect_tobaccos)), ICollect.CollectTobacco.class);

        initViews();
        initListeners();
        // The progress dialog stays up until updateList dismisses it after the first load
        // finishes.
        ProgressDialogs.getInstance().show(this);
        // Loading runs off the UI thread; loadTobaccos reports back through the handler instead of
        // touching views.
        new Thread(this::loadData).start();
    }

    private void initViews() {
        searchView = findViewById(R.id.search);

        searchView.setSearchEnabled(true);
        scanButton = findViewById(R.id.scan);
        sortNameLayout = findViewById(R.id.sortTobaccoName);
        sortNameIcon = findViewById(R.id.iv_sortTobaccoName);
        sortNameText = findViewById(R.id.tv_sortTobaccoName);
        specIcon = findViewById(R.id.iv_filterSpecification);
        specText = findViewById(R.id.tv_filterSpecification);
        proPlaceIcon = findViewById(R.id.iv_filterProPlace);
        proPlaceText = findViewById(R.id.tv_filterProPlace);
        specLayout = findViewById(R.id.filterSpecification);
        proPlaceLayout = findViewById(R.id.filterProPlace);
        tobaccoList = findViewById(R.id.tobaccoList);

        batchChooseLayout = findViewById(R.id.batchChooseLayout);
        // Exactly one of the two batch bars is visible, chosen by chooseMode.
        batchChooseLayout.setVisibility(chooseMode ? View.GONE : View.VISIBLE);
        checkAllChooseText = findViewById(R.id.bc_checkAll);
        cancelChooseText = findViewById(R.id.bc_cancel);

        batchPrintLayout = findViewById(R.id.batchPrintLayout);
        batchPrintLayout.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
        checkAllPrintText = findViewById(R.id.bp_checkAll);
        cancelPrintText = findViewById(R.id.bp_cancel);
        printText = findViewById(R.id.bp_print);
    }

    private void initListeners() {
        // The title is blank until updateList sets it with the number of listed tobaccos.
        setTitle(null);
        if (!chooseMode) {
            // The confirm option exists only outside chooseMode; in chooseMode the selection
            // leaves through the print button.
            setOptionTextWithListener(ResourceUtils.getString(R.string.operation_affirm), this::onConfirm);
        }
        searchView.setOnTextChangeListener(this::onSearchChanged);
        scanButton.setOnClickListener(this::onScanClick);
        sortNameLayout.setOnClickListener(this::onSortClick);
        specLayout.setOnClickListener(this::onSpecClick);
        proPlaceLayout.setOnClickListener(this::onProPlaceClick);
        adapter = new MenuAdapter();
        tobaccoList.setAdapter(adapter);
        checkAllChooseText.setOnClickListener(this::onCheckAllChoose);
        cancelChooseText.setOnClickListener(this::onCancelChoose);
        checkAllPrintText.setOnClickListener(this::onCheckAllPrint);
        cancelPrintText.setOnClickListener(this::onCancelPrint);
        printText.setOnClickListener(this::onPrintClick);
    }

    /**
     * The first load passes true, so every checked flag starts cleared; later version-driven
     * reloads pass false and keep the existing flags.
     */
    private void loadData() {
        loadTobaccos(true);
    }

    /**
     * Copies the source list, optionally clears checked flags, replaces the selection with the
     * incoming collect entries and marks those tobaccos, then rebuilds the filter options and
     * posts to the handler. Calling it again resets selectedCollects to the caller's entries.
     */
    private void loadTobaccos(boolean checkVersion) {
        // Outside chooseMode, an empty or missing source list falls back to every tobacco in
        // TobaccoManager's cache.
        if (!chooseMode && DzArrays.isEmpty(tobaccos)) {
            tobaccos = new ArrayList<>(TobaccoManager.mTobaccoMap.values());
        }
        filteredTobaccos = DzArrays.isEmpty(tobaccos) ? new ArrayList<>() : new ArrayList<>(tobaccos);
        if (checkVersion) {
            TobaccoService.setAllChecked(filteredTobaccos, false);
        }
        if (!DzArrays.isEmpty(collectTobaccos)) {
            selectedCollects = new ArrayList<>(collectTobaccos);
            TobaccoService.markCollected(filteredTobaccos, selectedCollects);
        }
        // New lists are created on each load so options from earlier data do not linger.
        specifications = new ArrayList<>();
        proPlaces = new ArrayList<>();
        // runs on a worker thread, so guard the shared tobacco data
        synchronized (DzApplication.lock) {
            collectFilterOptions(filteredTobaccos);
        }
        // The handler ignores the message code; it only needs a signal that loading is done.
        handler.sendEmptyMessage(0);
    }

    /**
     * Recomputes the visible list from the source list with the current search text, filters and
     * sort, and then redraws. It replaces the plain copy that loadTobaccos built.
     */
    Handler handler = HandlerUtils.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            filteredTobaccos = filterTobaccos(tobaccos, searchText);
            updateList();
            return true;
        }
    });

    /**
     * Builds one clickable TobaccoItem per visible tobacco, or a single empty placeholder, then
     * refreshes the list view, puts the count in the title and closes the progress dialog.
     */
    private void updateList() {
        List<MenuItem2> menuItems = new ArrayList<>();
        if (!DzArrays.isEmpty(filteredTobaccos)) {
            for (ITobacco.Tobacco item : filteredTobaccos) {
                // findCollectPrice returns -1 when the tobacco has no incoming entry. Otherwise
                // the tobacco's own price is overwritten in place with the collect price and its
                // extension data is dropped.
                double collectPrice = findCollectPrice(collectTobaccos, item);
                if (collectPrice != -1) {
                    item.price = collectPrice;
                    item.tabacExtension = null;
                }
                menuItems.add(new TobaccoItem(this, item, true, null) {
                    @Override
                    public void onClick(View v) {
                        // The click toggles the row's checkbox and mirrors the new state into the
                        // tobacco's isChecked flag.
                        CheckBox checkBox = v.findViewById(R.id.checkTobacco);
                        checkBox.setChecked(!checkBox.isChecked());
                        item.isChecked = checkBox.isChecked();
                        // If the tobacco is already selected, every entry with its id is removed.
                        // The loop walks a copy because removing from the list being iterated
                        // would throw ConcurrentModificationException.
                        if (containsCollect(selectedCollects, item)) {
                            ArrayList<ICollect.CollectTobacco> theSelectedCollects = new ArrayList<>(selectedCollects);
                            for (ICollect.CollectTobacco item1 : theSelectedCollects) {
                                if (StringUtils.isEqual(item1.tobaccoId, item.id)) {
                                    selectedCollects.remove(item1);
                                }
                            }
                        } else {
                            ICollect.CollectTobacco collectTobacco = new ICollect.CollectTobacco();
                            collectTobacco.tobaccoId = item.id;
                            double collectPrice = findCollectPrice(collectTobaccos, item);
                            // A negative lookup means there is no incoming entry, so the tobacco's
                            // current price is used. For example, a collect entry priced 12.5
                            // gives 12.5, and a tobacco with no entry keeps its own price.
                            collectTobacco.collectPrice = collectPrice < 0 ? item.price : collectPrice;
                            selectedCollects.add(collectTobacco);
                        }
                    }
                });
            }
        } else {
            menuItems.add(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.tobacco_list_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        }
        adapter.setItems(menuItems);
        tobaccoList.refreshList();
        setTitle(ResourceUtils.formatString(R.string.tobacco_title, DzArrays.size(filteredTobaccos)));
        ProgressDialogs.getInstance().dismiss();
    }

    /**
     * Empties the whole selection but unchecks only the tobaccos currently shown; entries hidden
     * by a filter keep their isChecked flag.
     */
    private void clearSelection() {
        selectedCollects.clear();
        TobaccoService.setAllChecked(filteredTobaccos, false);
        updateList();
    }

    /**
     * Adds an entry for each visible tobacco that is not yet selected, then checks all visible
     * tobaccos. Existing entries, including ones now hidden by filters, are kept.
     */
    private void selectAll() {
        List<ICollect.CollectTobacco> theSelectedCollects = DzArrays.isEmpty(selectedCollects) ? new ArrayList<>() : new ArrayList<>(selectedCollects);
        if (!DzArrays.isEmpty(filteredTobaccos)) {
            for (ITobacco.Tobacco item : filteredTobaccos) {
                // Membership is tested against the snapshot taken before the loop, not against the
                // list that grows inside it.
                if (!containsCollect(theSelectedCollects, item)) {
                    ICollect.CollectTobacco collectTobacco = new ICollect.CollectTobacco();
                    collectTobacco.tobaccoId = item.id;
                    double collectPrice = findCollectPrice(collectTobaccos, item);
                    // Same price rule as a single click: a collect price of zero or more wins,
                    // otherwise the tobacco's own price is used.
                    collectTobacco.collectPrice = collectPrice >= 0 ? collectPrice : item.price;
                    selectedCollects.add(collectTobacco);
                }
            }
        }
        TobaccoService.setAllChecked(filteredTobaccos, true);
        updateList();
    }

    private void onConfirm(View v) {
        // The selected collect entries are returned to the caller, then the screen closes.
        notifyOk(selectedCollects);
        backPressedOrFinish();
    }

    private void onCheckAllChoose(View v) {
        selectAll();
    }

    private void onCancelChoose(View v) {
        clearSelection();
    }

    private void onCheckAllPrint(View v) {
        selectAll();
    }

    private void onCancelPrint(View v) {
        clearSelection();
    }

    /**
     * Does nothing but show a toast when no entry is selected.
     */
    private void onPrintClick(View v) {
        if (DzArrays.isEmpty(selectedCollects)) {
            ToastUtils.show(ResourceUtils.getString(R.string.tobacco_batchPrint_error_empty));
        } else {
            // Maps each selected entry back to its tobacco by id in the full source list, so the
            // order follows selectedCollects. A selected id that is missing from the source list
            // adds nothing.
            List<ITobacco.Tobacco> tobaccoList = new ArrayList<>();
            for (ICollect.CollectTobacco item : selectedCollects) {
                for (ITobacco.Tobacco item1 : tobaccos) {
                    if (StringUtils.isEqual(item1.id, item.tobaccoId)) {
                        tobaccoList.add(item1);
                    }
                }
            }
            Intent intent = new Intent(this, PrintTobaccoActivity.class);
            // The print screen receives its data under the same DataHolder keys this screen reads
            // in onCreate.
            DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccoList);
            DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_collect_tobaccos), selectedCollects);
            startActivity(intent);
        }
    }

    /**
     * The text is read from the search field itself rather than from the Editable argument.
     */
    private void onSearchChanged(Editable s) {
        searchText = searchView.getEtSearch().getText().toString();
        filteredTobaccos = filterTobaccos(tobaccos, searchText);
        updateList();
    }

    /**
     * Starts a camera scan limited to the types configured in DzPublicSetting.scanScope. A
     * non-null result fills the search field and reruns the filter, and a null result is ignored.
     */
    private void onScanClick(View s) {
        Scanner.Options options = new Scanner.Options();
        options.scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);
        ScanHelper.requestCameraAndScan(this, options, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult result) {
                if (result == null)
                    return;
                String scanText = result.text;
                searchView.getEtSearch().setText(scanText);
                searchText = scanText;
                filteredTobaccos = filterTobaccos(tobaccos, searchText);
                updateList();
            }
        });
    }

    /**
     * Builds the sort dialog over the root view, with the current sortIndex highlighted in red and
     * the other options in gray.
     */
    private void onSortClick(View s) {
        SortDialog dialog = new SortDialogBuilder(this, this::onSortSelected)
                .setTitleText(ResourceUtils.getString(R.string.dialog_sort_title))
                .setNormalColor(Color.GRAY)
                .setHighlightColor(Color.RED)
                .setDecorView((ViewGroup) ViewUtils.getRootView(this))
                .build();
        dialog.setOptions(DzPublicSetting.sortOptions, null, null);
        dialog.setSelectedOption(sortIndex);
        dialog.show();
    }

    private void onSortSelected(int which, int groupPosition, int childPosition, View v) {
        // The index into DzPublicSetting.sortOptions is kept so that reopening the dialog preselects
        // it.
        sortIndex = which;
        // Updates the icon and text of the name sort header before the list is re-sorted.
        TobaccoService.setSortIndicator(this, sortNameIcon, sortNameText, which);
        filteredTobaccos = filterTobaccos(tobaccos, searchText);
        updateList();
    }

    /**
     * Opening the filter page is posted as a runnable instead of being called directly from the
     * click.
     */
    private void onSpecClick(View s) {
        postRunnable(this::showSpecDialog);
    }

    /**
     * Opens the filter page with the collected specifications. On OK the chosen string becomes
     * specFilter, the header shows the matching label, and a handler message refilters the list.
     */
    private void showSpecDialog() {
        TobaccoFilterPage.open(this, ResourceUtils.getString(R.string.tobacco_specification), specifications, new ActivityListener() {
            @Override
            public void onOk(Activity activity, Object data) {
                if (DzArrays.isEmpty(proPlaces))
                    return;
                specFilter = (String) data;
                // The "all" choice is drawn in the dark color. An empty-value choice or a concrete
                // specification is drawn in green to show that a filter is active.
                if (StringUtils.isEqual(specFilter, ResourceUtils.getString(R.string.tobacco_filter_all))) {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, specIcon, specText, R.drawable.tobacco_screen, R.color.iOS_dark_color, ResourceUtils.getString(R.string.tobacco_specification_all));
                } else if (StringUtils.isEqual(specFilter, ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, specIcon, specText, R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR, ResourceUtils.getString(R.string.tobacco_specification_empty));
                } else {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, specIcon, specText, R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR, specFilter);
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void onProPlaceClick(View s) {
        postRunnable(this::showProPlaceDialog);
    }

    /**
     * Works like showSpecDialog, but it drives proPlaceFilter and the production-place header.
     */
    private void showProPlaceDialog() {
        TobaccoFilterPage.open(this, ResourceUtils.getString(R.string.tobacco_proPlace), proPlaces, new ActivityListener() {
            @Override
            public void onOk(Activity activity, Object data) {
                if (DzArrays.isEmpty(proPlaces))
                    return;
                proPlaceFilter = (String) data;
                // Dark color for "all"; green for the empty-value placeholder or a concrete place,
                // to mark an active filter.
                if (StringUtils.isEqual(proPlaceFilter, ResourceUtils.getString(R.string.tobacco_filter_all))) {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, proPlaceIcon, proPlaceText, R.drawable.tobacco_screen, R.color.iOS_dark_color, ResourceUtils.getString(R.string.tobacco_proPlace_all));
                } else if (StringUtils.isEqual(proPlaceFilter, ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, proPlaceIcon, proPlaceText, R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR, ResourceUtils.getString(R.string.tobacco_proPlace_empty));
                } else {
                    TobaccoService.bindTintedIconText(ChooseTobaccoActivity.this, proPlaceIcon, proPlaceText, R.drawable.tobacco_screen, R.color.MY_GREEN_COLOR, proPlaceFilter);
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Linear scan by tobacco id; a null or empty list gives false.
     */
    private boolean containsCollect(List<ICollect.CollectTobacco> list, ITobacco.Tobacco tobacco) {
        if (!DzArrays.isEmpty(list)) {
            for (ICollect.CollectTobacco collectTobacco : list) {
                if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the price of the first entry whose id matches, or -1 when the list is null or empty
     * or has no match.
     */
    private double findCollectPrice(List<ICollect.CollectTobacco> list, ITobacco.Tobacco tobacco) {
        if (!DzArrays.isEmpty(list)) {
            for (ICollect.CollectTobacco collectTobacco : list) {
                if (StringUtils.isEqual(tobacco.id, collectTobacco.tobaccoId)) {
                    return collectTobacco.collectPrice;
                }
            }
        }
        return -1;
    }

    /**
     * Fixed pipeline: search when text is present, otherwise a copy of the tobaccos field; then
     * the specification filter, the production-place filter, and finally the name sort by
     * sortIndex.
     */
    private List<ITobacco.Tobacco> filterTobaccos(List<ITobacco.Tobacco> tobaccos, String searchText) {
        List<ITobacco.Tobacco> resultList = !TextUtils.isEmpty(searchText) ?
                IFilter.TobaccoFilter.searchTobaccoList(tobaccos, searchText) : (DzArrays.isEmpty(this.tobaccos) ? new ArrayList<>() : new ArrayList<>(this.tobaccos));
        resultList = IFilter.TobaccoFilter.filterTobaccosBySpecification(resultList, specFilter);
        resultList = IFilter.TobaccoFilter.filterTobaccosByProPlace(resultList, proPlaceFilter);
        resultList = IFilter.TobaccoFilter.sortTobaccosByTobaccoName(resultList, sortIndex);
        return resultList;
    }

    /**
     * 收集筛选条件
     *
     * @param list 卷烟列表
     */
    private void collectFilterOptions(List<ITobacco.Tobacco> list) {
        // Gathers distinct specification and production-place values in first-seen order. A
        // missing value is represented once by the tobacco_filter_empty string, inserted at the
        // front. For example, specifications null, A, B, null give [empty, A, B].
        if (!DzArrays.isEmpty(list)) {
            for (ITobacco.Tobacco item : list) {
                if (!StringUtils.isEmpty(item.specification)) {
                    if (!specifications.contains(item.specification))
                        specifications.add(item.specification);
                } else if (!specifications.contains(ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                    specifications.add(0, ResourceUtils.getString(R.string.tobacco_filter_empty));
                }
                if (!StringUtils.isEmpty(item.proPlace)) {
                    if (!proPlaces.contains(item.proPlace))
                        proPlaces.add(item.proPlace);
                } else if (!proPlaces.contains(ResourceUtils.getString(R.string.tobacco_filter_empty))) {
                    proPlaces.add(0, ResourceUtils.getString(R.string.tobacco_filter_empty));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The lists are dropped so the activity stops referencing the data after it is destroyed.
        tobaccos = null;
        filteredTobaccos = null;
        collectTobaccos = null;
        selectedCollects = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is released and any open progress dialog is closed whenever the screen
        // leaves the foreground.
        Scanner.release();
        ProgressDialogs.getInstance().dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counties are requested only when none are loaded yet.
        if (DzArrays.isEmpty(CountyApi.counties)) {
            CountyApi.loadCounties("");
        }
        VersionService.requestVersion();
        // Handlers are cleared before this screen's handler is added, so reuse across resumes does
        // not stack duplicate callbacks.
        VersionService.notifier.clearHandlers();
        VersionService.notifier.addHandler(HandlerUtils.createHandler(msg -> onResumeMessage(msg)));

        // Scan results delivered by the scanner through this handler arrive in onSearchResult.
        Scanner.setHandler(HandlerUtils.createHandler(this::onSearchResult));
    }

    /**
     * 获取扫码结果
     *
     * @param msg 消息
     */
    private boolean onSearchResult(Message msg) {
        // The scanned text is read from the message bundle under the "resultText" key and then
        // treated like typed search text.
        String resultText = msg.getData().getString("resultText");
        searchView.getEtSearch().setText(resultText);
        searchText = resultText;
        filteredTobaccos = filterTobaccos(tobaccos, searchText);
        updateList();
        return true;
    }

    /**
     * 检测版本号的变化
     *
     * @param msg 消息
     */
    private boolean onResumeMessage(Message msg) {
        // Only messages with what equal to 2 are handled. Personal users first load tabac
        // extensions for their county and continue in onVersionMessage. Other users download
        // tobaccos only when the server tobacco version differs from the stored one, and continue
        // in onTobaccoVersionMessage.
        if (msg.what == 2) {
            if (UserService.isPersonalUser()) {
                TabacExtensionApi.loadExtensions(IUserMessage.getCountyId());
                TabacExtensionApi.notifier.clearHandlers();
                TabacExtensionApi.notifier.addHandler(HandlerUtils.createHandler(msg1 -> onVersionMessage(msg1)));
            } else {
                //版本不一样
                if (!StringUtils.isEqual(VersionService.version.tobaccoVersion, VersionManager.mVersion.tobaccoVersion)) {
                    TobaccoService.downloadTobaccos("");
                    TobaccoService.notifier.clearHandlers();
                    TobaccoService.notifier.addHandler(HandlerUtils.createHandler(msg1 -> onTobaccoVersionMessage(msg1)));
                }
            }
        }
        return true;
    }

    /**
     * 下载到新的卷烟数据后，需要更新版本号
     *
     * @param msg 消息
     */
    private boolean onTobaccoVersionMessage(Message msg) {
        // After a download reports what equal to 2, a clone of the server version is stored and
        // saved for the user if the tobacco version still differs. The list is then reloaded
        // without clearing checked flags.
        if (msg.what == 2) {
            if (!VersionService.version.tobaccoVersion.equals(VersionManager.mVersion.tobaccoVersion)) {
                VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
                VersionManager.saveVersion(IUserMessage.getId());
            }
            loadTobaccos(false);
        }
        return true;
    }

    private boolean onVersionMessage(Message msg) {
        // When the tobacco version differs, this downloads tobaccos and continues in
        // onTobaccoSaved. Otherwise it saves the server version if only the extension version
        // changed, reattaches extensions to the cached tobaccos and reloads.
        if (msg.what == 2) {
            //版本不一样
            if (!StringUtils.isEqual(VersionService.version.tobaccoVersion, VersionManager.mVersion.tobaccoVersion)) {
                TobaccoService.downloadTobaccos("");
                TobaccoService.notifier.clearHandlers();
                TobaccoService.notifier.addHandler(HandlerUtils.createHandler(msg1 -> onTobaccoSaved(msg1)));
            } else {
                //tabacExtension 不一样
                if (!StringUtils.isEqual(VersionService.version.tabacExtensionVersion, VersionManager.mVersion.tabacExtensionVersion)) {
                    VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
                    VersionManager.saveVersion(IUserMessage.getId());
                }
                TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());
                loadTobaccos(false);
            }
        }
        return true;
    }

    /**
     * 下载新的卷烟数据完成后，需要缓存到本地
     *
     * @param msg 消息
     */
    private boolean onTobaccoSaved(Message msg) {
        // Persists the downloaded tobaccos and the cloned server version for the current user,
        // then reloads the list without clearing checked flags.
        if (msg.what == 2) {
            TobaccoManager.saveTobaccos(IUserMessage.getId());
            VersionManager.mVersion = (IVersion.Version) VersionService.version.clone();
            VersionManager.saveVersion(IUserMessage.getId());
            loadTobaccos(false);
        }
        return true;
    }
}
