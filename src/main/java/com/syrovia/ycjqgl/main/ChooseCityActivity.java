/*
 * Shows the city picker. On each resume it asks CityApi to load cities and registers a handler so
 * that message 2 rebuilds the list. refreshCityList filters CityApi.cities by the search keyword,
 * groups the results by the upper-cased first letter of their pinyin and feeds them to the adapter
 * created in bindListeners. Choosing a city, or switching back to the default, writes
 * DzPublicSetting.currentCityName, calls GlobalManager.save(true) and closes the screen. onPause
 * clears the notifier's handlers, so a load finishing while the screen is paused does not reach
 * this activity.
 */
package com.syrovia.ycjqgl.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.BrowserLauncher;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.SearchView;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.model.ICity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.api.CityApi;
import item.CityItem;

public class ChooseCityActivity extends DzActivity {

    private TextView currentCityView;

    private TextView toggleDefaultView;

    private DzListView cityListView;

    private TextView nothingView;

    private ImageView backIcon;

    private SearchView searchView;

    private ImageView searchIcon;

    private String searchKeyword = "";

    private MenuAdapter cityAdapter;

    /**
     * The progress dialog appears only when no cities are cached yet, and refreshCityList
     * dismisses it. clearHandlers runs before addHandler, so repeated resumes leave a single
     * handler for this activity rather than stacking duplicates.
     */
    private void loadCityData() {
        if (DzArrays.isEmpty(CityApi.cities)) {
            ProgressDialogs.getInstance().show(this);
        }
        CityApi.loadCities();
        CityApi.notifier.clearHandlers();
        CityApi.notifier.addHandler(HandlerUtils.createHandler(this::handleMessage));
    }

    private void findViews() {
        backIcon = findViewById(R.id.icon_title_back);
        searchView = findViewById(R.id.search);

        searchView.setSearchEnabled(true);
        searchIcon = findViewById(R.id.icon_title_search);
        currentCityView = findViewById(R.id.currentCity);
        toggleDefaultView = findViewById(R.id.toggleDefault);
        cityListView = findViewById(R.id.cityList);
        nothingView = findViewById(R.id.nothing);
    }

    /**
     * Returns true for every message, so all messages count as handled; codes other than 2 are
     * ignored.
     */
    private boolean handleMessage(Message message) {

        // 城市数据加载完成
        if (message.what == 2) {
            this.refreshCityList();
        }
        return true;
    }


    private void onBackClick(View view) {
        backPressedOrFinish();
    }

    private void onSearchTextChanged(Editable editable) {
        // Reads the search field itself rather than the passed editable. Every keystroke rebuilds
        // the whole list.
        searchKeyword = searchView.getEtSearch().getText().toString();
        refreshCityList();
    }

    private void onSearchClick(View view) {
        searchKeyword = searchView.getEtSearch().getText().toString();
        refreshCityList();
    }

    /**
     * Resets to the default only when another city is set, so save is skipped when nothing
     * changes. The screen closes in both cases.
     */
    private void onToggleDefaultClick(View view) {
        if (!StringUtils.isEqual(DzPublicSetting.currentCityName, ResourceUtils.getString(R.string.default_choose_city))) {
            DzPublicSetting.currentCityName = ResourceUtils.getString(R.string.default_choose_city);
            GlobalManager.save(true);
        }
        backPressedOrFinish();
    }

    /**
     * Index 0 repeats the toggle-default action of onToggleDefaultClick, and index 1 opens
     * AboutUsActivity. Any other index, such as cancel, does nothing.
     */
    private void onActionSheetChoice(Object sheetOwner,int index ) {
        if (index == 0) {
            if (!StringUtils.isEqual(DzPublicSetting.currentCityName, ResourceUtils.getString(R.string.default_choose_city))) {
                DzPublicSetting.currentCityName = ResourceUtils.getString(R.string.default_choose_city);
                GlobalManager.save(true);
            }
            backPressedOrFinish();
        } else if (index == 1) {
            startActivity(new Intent(ChooseCityActivity.this, AboutUsActivity.class));
        }
    }

    /**
     * Opened by tapping the empty-list view, offering the reset to the default city and a contact
     * entry.
     */
    private void showActionSheet(View view) {
        new AlertView(null, null, ResourceUtils.getString(R.string.operation_cancel),
                new String[]{ResourceUtils.getString(R.string.choose_city_toggle_default)}, new String[]{ResourceUtils.getString(R.string.choose_city_contact_us)}, this, AlertView.Style.ActionSheet, this::onActionSheetChoice)
                .show();
    }

    private void refreshCityList() {
        // The header shows the generic default text when currentCityName still equals the marker
        // string, and hides the toggle. Otherwise it formats the city name into
        // choose_city_current and shows the toggle.
        if (StringUtils.isEqual(DzPublicSetting.currentCityName, ResourceUtils.getString(R.string.default_choose_city))) {
            currentCityView.setText(ResourceUtils.getString(R.string.choose_city_default));
            toggleDefaultView.setVisibility(View.GONE);
        } else {
            currentCityView.setText(ResourceUtils.formatString(R.string.choose_city_current, DzPublicSetting.currentCityName));
            toggleDefaultView.setVisibility(View.VISIBLE);
        }

        // 根据搜索结果保留数据
        List<ICity.City> cityList = new ArrayList<>();
        if (!DzArrays.isEmpty(CityApi.cities)) {
            for (ICity.City city : CityApi.cities) {
                // An empty keyword keeps every city. Otherwise a city stays only if
                // StringUtils.contains finds the keyword in its cityName.
                if (StringUtils.isEmpty(searchKeyword)) {
                    cityList.add(city);
                } else if (StringUtils.contains(city.cityName, searchKeyword)) {
                    cityList.add(city);
                }
            }
        }

        // 根据拼音首字母整理
        Map<String,List<ICity.City>> cityMap = new LinkedHashMap<>();
        // LinkedHashMap keeps the letters in the order each first appears in CityApi.cities, not
        // alphabetically, and cities keep source order within a letter. Each pinyin must be
        // non-empty, because substring(0, 1) throws on an empty string.
        if (!DzArrays.isEmpty(cityList)) {
            for (ICity.City city : cityList) {
                String initialLetter = city.pinyin.substring(0, 1).toUpperCase();
                List<ICity.City> letterMapItem;
                if (cityMap.containsKey(initialLetter)) {
                    letterMapItem = cityMap.get(initialLetter);
                    // A key mapped to a null or empty list gets a fresh list, and put then stores
                    // the list back in both branches. Example: pinyin "beijing" and "baoding" both
                    // land under "B", in that order.
                    if (DzArrays.isEmpty(letterMapItem)) {
                        letterMapItem =  new LinkedList<>();
                    }
                } else {
                    letterMapItem =  new LinkedList<>();
                }
                letterMapItem.add(city);
                cityMap.put(initialLetter, letterMapItem);
            }
        }

        // 显示列表
        MenuAdapter menuAdapter = cityAdapter;
        // menuAdapter is the cityAdapter created in bindListeners, so this method relies on
        // onCreate having run first.
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        if (!DzArrays.isEmpty(cityMap)) {
            for (String pinyinItem : cityMap.keySet()) {
                List<ICity.City> letterMapItem = cityMap.get(pinyinItem);
                if (!DzArrays.isEmpty(letterMapItem)) {
                    for (ICity.City city : letterMapItem) {
                        // Each city gets a blank spacer, then its own item, then endGroup, so
                        // every city forms its own rounded group. The letter keys only order the
                        // items; no letter header is added.
                        itemsBuilder.addBlankItem();
                        itemsBuilder.addItem(new CityItem(city,new CityItem.Listener() {

                            @Override
                            public void onChoose() {
                                DzPublicSetting.currentCityName = city.cityName;
                                GlobalManager.save(true);
                                backPressedOrFinish();
                            }

                            @Override
                            public void onUnpublished() {
                                new AlertView(ResourceUtils.getString(R.string.dialog_title), ResourceUtils.getString(R.string.choose_city_unpublished_dialog_msg), ResourceUtils.getString(R.string.operation_cancel),
                                        null, ResourceUtils.getStringArray(R.array.choose_city_contact_admin), ChooseCityActivity.this, AlertView.Style.Alert, (o, i) -> {
                                    // -1 为取消
                                    if (i != -1) {
                                        // Any button other than cancel dials. A blank salesPhone
                                        // falls back to the dzview_about_us_phone string.
                                        String phone = StringUtils.isBlank(city.salesPhone) ? ResourceUtils.getString(R.string.dzview_about_us_phone) : city.salesPhone;
                                        BrowserLauncher.dialPhone(ChooseCityActivity.this, phone);
                                    }
                                } ).show();

                            }

                            @Override
                            public void onLogin() {
                                // Records the city as loginCityName, leaving currentCityName
                                // untouched, then opens LoginActivity without closing this screen.
                                DzPublicSetting.loginCityName = city.cityName;
                                GlobalManager.save(true);
                                DzActivity.showIntent(new Intent(ChooseCityActivity.this,LoginActivity.class), ChooseCityActivity.this, null);
                            }
                        }) {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row itself selects the city only when accessState is
                                // 1; any other state makes the tap do nothing in this override.
                                if (city.accessState == 1) {
                                    DzPublicSetting.currentCityName = city.cityName;
                                    GlobalManager.save(true);
                                    backPressedOrFinish();
                                }
                            }
                        });
                        itemsBuilder.endGroup();
                    }
                }
            }
        }
        // Items are replaced even when the builder is empty, so a search with no match clears the
        // list. Dismissing here also closes the dialog opened by loadCityData.
        menuAdapter.setItems(itemsBuilder);
        cityListView.refreshList();
        ProgressDialogs.getInstance().dismiss();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(this::onBackClick);
        searchView.setOnTextChangeListener(this::onSearchTextChanged);
        searchIcon.setOnClickListener(this::onSearchClick);
        toggleDefaultView.setOnClickListener(this::onToggleDefaultClick);
        // cityAdapter must exist before refreshCityList runs. onCreate builds it before onResume
        // triggers any load.
        cityAdapter = new MenuAdapter();
        cityListView.setAdapter(cityAdapter);
        nothingView.setOnClickListener(this::showActionSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads and re-registers the handler on every resume; onPause undoes the registration.
        loadCityData();
    }

    @Override
    protected void onPause() {
        // onResume registers the handler again through loadCityData.
        CityApi.notifier.clearHandlers();
        super.onPause();
    }
}
