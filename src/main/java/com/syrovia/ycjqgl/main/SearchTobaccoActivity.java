/*
 * Searches tobacco records for a typed or scanned text and lists the matches; tapping an item
 * opens its detail screen, and the item callback opens the print screen. Text arrives from the
 * intent extra, the text watcher, the editor action, the scan button and the Scanner handler
 * message, and each path stores it in searchText before calling refreshResults. refreshResults
 * merges three sources, filters them by substring, sorts them by name and rebuilds the adapter.
 * bindListeners creates the adapter that refreshResults writes to, so it must run before the first
 * refresh, which onResume triggers.
 */
package com.syrovia.ycjqgl.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DataHolder;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.KeyboardUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ShapeEditText;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.ITobacco;

import app.api.UserService;
import app.label.ScanHelper;
import items.TobaccoItem;
import scanner.Scanner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchTobaccoActivity extends DzActivity {

    ImageView backButton;
    ImageView scanButton;
    ShapeEditText searchEditView;
    DzListView tobaccoListView;

    MenuAdapter tobaccoAdapter;
    List<ITobacco.Tobacco> tobaccoList;
    /**
     * Current query read by refreshResults; onCreate overwrites it with the intent extra, which
     * getStringExtra returns as null when absent, so every use goes through StringUtils.isEmpty.
     */
    String searchText = "";
    /**
     * Last text for which the watcher scheduled a delayed refresh; comparing against it skips
     * scheduling when the text has not changed.
     */
    String lastSearchText;
    /**
     * Read once in onCreate (default true); picks LocalTobaccoManager's map instead of
     * TobaccoManager's as the main source in refreshResults.
     */
    boolean isExperienceUser;

    private void initViews() {
        backButton = findViewById(R.id.icon_title_back);
        scanButton = findViewById(R.id.icon_title_scan);
        searchEditView = findViewById(R.id.search);
        tobaccoListView = findViewById(R.id.tobaccoList);
    }

    /**
     * Handler callback installed in onResume: takes "resultText" from the message bundle, shows it
     * with the cursor at the end and refreshes; setText also fires the text watcher, which
     * schedules one more refresh 200 ms later if the text differs from lastSearchText. Returning
     * true marks the message handled.
     */
    private boolean onScanResult(Message msg) {
        searchText = msg.getData().getString("resultText");
        searchEditView.getEditText().setText(searchText);
        searchEditView.getEditText().setSelection(StringUtils.length(searchText));
        refreshResults();
        return true;
    }

    private void openTobaccoPrint(ITobacco.Tobacco tobacco) {
        Intent intent = new Intent(SearchTobaccoActivity.this, PrintTobaccoActivity.class);
        // The print screen receives a one-element list through DataHolder under the tobacco-list
        // key, and any entry under the collect key is removed, so only this single tobacco is left
        // under those two keys.
        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), new ArrayList<ITobacco.Tobacco>() {{
            add(tobacco);
        }});
        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
        startActivity(intent);
    }

    private void onBackClick(View view) {
        backPressedOrFinish();
    }

    /**
     * Acts only for action ids 0 and 3 (EditorInfo.IME_NULL and IME_ACTION_SEARCH) and only when a
     * KeyEvent is attached; a null event does nothing. Returning false lets the default editor
     * handling run as well.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        if (i == 0 || i == 3) {
            if (event != null) {
                searchText = searchEditView.getEditText().getText().toString();
                refreshResults();

                searchEditView.getEditText().clearFocus();
                searchEditView.getEditText().setCursorVisible(false);
                KeyboardUtils.hide(searchEditView.getEditText());
            }
        }
        return false;
    }

    private void onScanClick(View view) {
        Scanner.Options options = new Scanner.Options();
        // Scan types come from DzPublicSetting.scanScope; a null result is ignored, otherwise the
        // text is applied exactly as in onScanResult.
        options.scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);
        ScanHelper.requestCameraAndScan(this, options, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult result) {
                if (result == null) return;
                searchText = result.text;
                searchEditView.getEditText().setText(searchText);
                searchEditView.getEditText().setSelection(StringUtils.length(searchText));
                refreshResults();
            }
        });
    }

    private void refreshResults() {
        // An empty query clears the list (setItems with null) instead of showing the empty-state
        // item.
        if (!StringUtils.isEmpty(searchText)) {
            // get tobacco list
            Map<String, ITobacco.Tobacco> tobaccoMap;
            if (isExperienceUser) {
                tobaccoMap = LocalTobaccoManager.mTobaccoMap;
            } else {
                tobaccoMap = TobaccoManager.mTobaccoMap;
            }

            tobaccoList = new LinkedList<>();
            List<ITobacco.Tobacco> tobaccos = new ArrayList<>(tobaccoMap.values());
            List<ITobacco.Tobacco> localTobaccos = new ArrayList<>(TobaccoManager.mLocalTobaccoMap.values());
            List<ITobacco.Tobacco> localCountyTobaccos = new ArrayList<>();
            // County records are added only for personal users and only when their id is not a key
            // of the main map; e.g. county ids A and B with A already in the main map adds just B.
            // Records in mLocalTobaccoMap are not checked against the main map, so the same record
            // can be listed twice.
            if (UserService.isPersonalUser() && !DzArrays.isEmpty(TobaccoManager.mLocalCountyTobaccoMap)) {
                for (ITobacco.Tobacco tobacco : TobaccoManager.mLocalCountyTobaccoMap.values()) {
                    if (!tobaccoMap.containsKey(tobacco.id)) {
                        localCountyTobaccos.add(tobacco);
                    }
                }
            }

            tobaccoList.addAll(filterTobaccos(tobaccos, searchText));
            tobaccoList.addAll(filterTobaccos(localTobaccos, searchText));
            tobaccoList.addAll(filterTobaccos(localCountyTobaccos, searchText));

            // List.sort is stable, so records with equal names keep the main, local, county order
            // of the appends above.
            if (!DzArrays.isEmpty(tobaccoList)) {
                // 排序
                tobaccoList.sort(new IFilter.TobaccoFilter.TobaccoNameComparator());

                ItemsBuilder itemsBuilder = new ItemsBuilder();
                for (ITobacco.Tobacco tobacco : tobaccoList) {
                    // The TobaccoItem callback goes to openTobaccoPrint, while a tap on the row is
                    // posted to openTobacco with the local and county lists captured by this
                    // refresh, so local-ness is judged against the data as it stood when the list
                    // was built.
                    itemsBuilder.addItem(new TobaccoItem(this, tobacco, false, createTobaccoClickListener()) {
                        @Override
                        public void onClick(View view) {
                            postRunnable(() -> openTobacco(localTobaccos, tobacco, localCountyTobaccos));
                        }
                    });
                }
                tobaccoAdapter.setItems(itemsBuilder);
                tobaccoListView.refreshList();
            } else {
                ItemsBuilder itemsBuilder = new ItemsBuilder();
                itemsBuilder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.tobacco_list_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
                tobaccoAdapter.setItems(itemsBuilder);
                tobaccoListView.refreshList();
            }
        } else {
            tobaccoAdapter.setItems((ItemsBuilder) null);
            tobaccoListView.refreshList();
        }
    }

    private void openTobacco(List<ITobacco.Tobacco> localTobaccos, ITobacco.Tobacco tobacco, List<ITobacco.Tobacco> localCountyTobaccos) {
        // A record is treated as local when DzArrays.contains finds it in either the local or the
        // county list; records from the main map alone open as non-local.
        boolean isLocalTobacco = DzArrays.contains(localTobaccos, tobacco) || DzArrays.contains(localCountyTobaccos, tobacco);
        TobaccoInfoActivity.start(SearchTobaccoActivity.this, tobacco, isLocalTobacco, null);
    }

    private List<ITobacco.Tobacco> filterTobaccos(List<ITobacco.Tobacco> tobaccos, String filter) {
        List<ITobacco.Tobacco> filterTobaccos = new ArrayList<>();
        // Returns an empty list for an empty filter or empty input. Name, box code, bar code and
        // QR code are tested in that order, each normalized while the filter is used as is; the
        // continue statements add a record at most once. Example: filter "12" and barCode
        // "6901234" with no match in name or box code adds the record at the bar code check and
        // never tests the QR code.
        if (!StringUtils.isEmpty(filter) && !DzArrays.isEmpty(tobaccos)) {
            for (ITobacco.Tobacco tobacco : tobaccos) {
                if (!TextUtils.isEmpty(StringUtils.normalize(tobacco.tobaccoName))
                        && StringUtils.normalize(tobacco.tobaccoName).contains(filter)) {
                    filterTobaccos.add(tobacco);
                    continue;
                }

                if (!TextUtils.isEmpty(StringUtils.normalize(tobacco.boxCode))
                        && StringUtils.normalize(tobacco.boxCode).contains(filter)) {
                    filterTobaccos.add(tobacco);
                    continue;
                }

                if (!TextUtils.isEmpty(StringUtils.normalize(tobacco.barCode))
                        && StringUtils.normalize(tobacco.barCode).contains(filter)) {
                    filterTobaccos.add(tobacco);
                    continue;
                }

                if (!TextUtils.isEmpty(StringUtils.normalize(tobacco.qrCode))
                        && StringUtils.normalize(tobacco.qrCode).contains(filter)) {
                    filterTobaccos.add(tobacco);
                }
            }
        }
        return filterTobaccos;
    }

    private TobaccoItem.Callback createTobaccoClickListener() {
        return this::openTobaccoPrint;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Back hides the text cursor before the base class handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            searchEditView.getEditText().setCursorVisible(false);
        }
        return super.handleKeyEvent(event);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        searchEditView.getEditText().setOnEditorActionListener(this::onEditorAction);
        searchEditView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            private void refreshDelayed() {
                refreshResults();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change that differs from lastSearchText posts refreshDelayed 200 ms later,
                // and earlier posts are not cancelled. Typing "a" then "b" quickly posts two
                // refreshes, and both read the current searchText field, so both search for "ab".
                synchronized (DzApplication.lock) {
                    searchText = searchEditView.getEditText().getText().toString();

                    // 文本变化后延迟刷新搜索结果
                    if (!StringUtils.isEqual(searchText, lastSearchText)) {
                        lastSearchText = searchText;
                        HandlerUtils.getMainHandler().postDelayed(this::refreshDelayed, 200);
                    }
                }
            }
        });
        scanButton.setOnClickListener(this::onScanClick);
        // refreshResults dereferences tobaccoAdapter, so nothing may refresh before this line has
        // run.
        tobaccoAdapter = new MenuAdapter();
        tobaccoListView.setAdapter(tobaccoAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tobacco);

        searchText = getIntent().getStringExtra("searchValue");
        // Missing preference defaults to true, which selects the LocalTobaccoManager source.
        isExperienceUser = (boolean) DzApplication.preferenceManager.get("is_experience_user", true);

        initViews();

        // The text is set before bindListeners, so the watcher does not see it; the first search
        // comes from onResume.
        if (!StringUtils.isEmpty(searchText)) {
            searchEditView.getEditText().setText(searchText);
        }
        KeyboardUtils.show(searchEditView.getEditText());

        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataHolder.getInstance().remove("searchValue");

        // The scanner is released on every pause, and onResume installs a fresh handler, so scan
        // messages reach this screen only while it is resumed.
        Scanner.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshResults();
        Scanner.setHandler(HandlerUtils.createHandler(this::onScanResult));
    }
}
