/*
 * Template picker with a cloud tab (position 0, sOnlineLabels) and a local tab (position 1,
 * sLocalLabels). labelInfos always holds the list shown for the selected tab; tab selection,
 * pull-to-refresh, label-change messages, scanning and deletion reassign it and call
 * refreshTemplateList, which rebuilds the list and the title count. Choosing a label stores it for
 * the current city with labelSource set to the tab position, saves the settings, notifies and
 * closes. onCreate must call initViews, setupListeners and loadLabels in that order because each
 * step uses what the previous one created, and onDestroy clears the handlers on both label lists.
 */
package com.syrovia.ycjqgl.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.EnhanceTabLayout;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.label.ScanHelper;
import items.LabelItem;
import scanner.Scanner;
import storage.CacheDirs;

public class TemplateActivity extends DzActivity {

    EnhanceTabLayout tabLayout;
    SwipeRefreshLayout refreshLayout;
    DzListView templateListView;
    TextView scanTextView;
    MenuAdapter templateAdapter;
    List<LabelInfo> labelInfos;
    boolean isExperienceUser;

    private void loadLabels() {
        // Both branches load online labels and differ only in the cloud id: non-experience users
        // fall back to the login_personal_user_cloudId resource when the user's cloud id is empty.
        // clearHandlers runs first, so this screen's handler is the only one on sOnlineLabels.
        if (isExperienceUser) {
            LabelsManager.loadOnlineLabelInfos(IUserMessage.getCloudId());

            LabelsManager.sOnlineLabels.piLabelChanged.clearHandlers();
            LabelsManager.sOnlineLabels.piLabelChanged.addHandler(HandlerUtils.createHandler(this::onOnlineLabelsChanged));
        } else {
            LabelsManager.loadOnlineLabelInfos(StringUtils.isEmpty(IUserMessage.getCloudId()) ? ResourceUtils.getString(R.string.login_personal_user_cloudId) : IUserMessage.getCloudId());

            LabelsManager.sOnlineLabels.piLabelChanged.clearHandlers();
            LabelsManager.sOnlineLabels.piLabelChanged.addHandler(HandlerUtils.createHandler(this::onLocalLabelsChanged));
        }
        // Read immediately, so it may still be the previous list; a later change message with what
        // equal to 10 reassigns it and redraws.
        labelInfos = tabLayout.getTabLayout().getSelectedTabPosition() == 0 ? LabelsManager.sOnlineLabels.getLabels() : LabelsManager.sLocalLabels.getLabels();
    }

    private void initViews() {
        // The title shows a count of 0 until the first refreshTemplateList replaces it with the
        // real size.
        setTitle(ResourceUtils.formatString(R.string.template_title, 0));
        tabLayout = findViewById(R.id.lv_group);
        tabLayout.addTab(ResourceUtils.getString(R.string.template_group_cloud));
        tabLayout.addTab(ResourceUtils.getString(R.string.template_group_local));
        refreshLayout = findViewById(R.id.refreshLayout);
        templateListView = findViewById(R.id.templateList);
        scanTextView = findViewById(R.id.scan);
    }

    private boolean onOnlineLabelsChanged(Message msg) {
        // Only what == 10 triggers a reload; other messages are ignored but still reported as
        // handled by returning true.
        if (msg.what == 10) {
            labelInfos = tabLayout.getTabLayout().getSelectedTabPosition() == 0 ? LabelsManager.sOnlineLabels.getLabels() : LabelsManager.sLocalLabels.getLabels();
            refreshTemplateList();
        }
        return true;
    }

    private boolean onLocalLabelsChanged(Message msg) {
        // Same body as onOnlineLabelsChanged; loadLabels registers this one for non-experience
        // users.
        if (msg.what == 10) {
            labelInfos = tabLayout.getTabLayout().getSelectedTabPosition() == 0 ? LabelsManager.sOnlineLabels.getLabels() : LabelsManager.sLocalLabels.getLabels();
            refreshTemplateList();
        }
        return true;
    }

    private void reloadTemplates() {
        loadLabels();
        refreshTemplateList();
    }

    private void onScanTemplate(View view) {
        Scanner.Options options = new Scanner.Options();
        // Album picking is disabled, so only camera scans reach ScanManger.
        options.allowAlbum = false;
        ScanHelper.requestCameraAndScan(this, options, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult result) {
                if (result == null) return;
                String scanedString = result.text;
                ScanManger.sScanManger.onScanOK(TemplateActivity.this, scanedString, action -> {
                    // OPE_COMPLETED works with tab 1 and the local label list. OPE_NOTTREATED shows
                    // the raw scanned text as a toast.
                    if (action == ScanManger.OPE_COMPLETED) {
                        TabLayout.Tab tab = tabLayout.getTabLayout().getTabAt(1);
                        // Selecting tab 1 already fires onTabSelected, which redraws from the
                        // local list; the explicit refresh below redraws again after the selection
                        // has been stored.
                        if (tab != null) tab.select();

                        labelInfos = LabelsManager.sLocalLabels.getLabels();

                        // Only a recently opened label is stored as the selection. labelSource 1
                        // matches the tab position that onClick stores for local labels.
                        if (!StringUtils.isEmpty(OpenedLabels.getRecentOpened())) {
                            // The recent-opened path is turned into a LabelInfo and stored for the
                            // current city before saving and notifying.
                            LabelInfo labelInfo = LabelsManager.loadLabelInfo(OpenedLabels.getRecentOpened());

                            DzPublicSetting.cityLabels.put(IUserMessage.getCityID(), labelInfo);
                            DzPublicSetting.labelSource = 1;
                            GlobalManager.save(true);
                            notifyOk(labelInfo);
                        }
                        refreshTemplateList();
                    } else if (action == ScanManger.OPE_NOTTREATED) {
                        ToastUtils.show(scanedString);
                    }
                });
            }
        });
    }

    private void refreshTemplateList() {
        // The title count uses DzArrays.size, so a null list shows the same as an empty one.
        setTitle(ResourceUtils.formatString(R.string.template_title, DzArrays.size(labelInfos)));
        List<MenuItem2> items = new ArrayList<>();
        if (!DzArrays.isEmpty(labelInfos)) {
            for (LabelInfo labelInfo : labelInfos) {
                // The second argument is true only on the local tab (position 1).
                LabelItem labelItem = new LabelItem(labelInfo, tabLayout.getTabLayout().getSelectedTabPosition() == 1, new LabelItem.Callback() {
                    @Override
                    public void onOptionsClick() {
                        new AlertView(null, null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_del), null,
                                TemplateActivity.this, AlertView.Style.ActionSheet, (object, position) -> onDeleteChoice(labelInfo, object, position)).show();
                    }

                    @Override
                    public void onAction(LabelItem.Action objName) {
                    }

                    private void onDeleteChoice(LabelInfo labelInfo, Object object, int position) {
                        // Any choice other than position -1 is treated as delete; the list is
                        // reloaded only when the file existed and was deleted, and the change
                        // handler is registered before loadLabelInfos so it sees the resulting
                        // message.
                        if (position != -1) {
                            String labelPath = labelInfo.getFileName();
                            if (FileUtils.exists(labelPath) && FileUtils.delete(labelPath)) { // 删除本地模板文件
                                LabelsManager.sLocalLabels.piLabelChanged.clearHandlers();
                                LabelsManager.sLocalLabels.piLabelChanged.addHandler(HandlerUtils.createHandler(this::onLocalChanged));
                                LabelsManager.sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
                            }
                        }
                    }

                    private boolean onLocalChanged(Message msg) {
                        // Local reloads signal with what == 1, not the 10 used for the online
                        // handlers. labelInfos is set to the local list whatever tab is selected.
                        if (msg.what == 1) {
                            labelInfos = LabelsManager.sLocalLabels.getLabels();
                            refreshTemplateList();
                        }
                        return true;
                    }
                }) {
                    @Override
                    public void onClick(View view) {
                        // The selected tab position is kept as labelSource, and the label is stored
                        // under the current city id before saving.
                        DzPublicSetting.labelSource = tabLayout.getTabLayout().getSelectedTabPosition();
                        DzPublicSetting.cityLabels.put(IUserMessage.getCityID(), labelInfo);
                        GlobalManager.save(true);
                        notifyOk(labelInfo);
                        backPressedOrFinish();
                    }
                };
                items.add(labelItem);
            }
            // The trailing margin is added only when there are labels; the empty-state item stands
            // alone.
            items.add(new MarginItem(40));
        } else {
            items.add(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.template_list_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        }
        templateAdapter.setItems(items);
        templateListView.refreshList();
        // Every rebuild ends a running pull-to-refresh spinner, including rebuilds from tab
        // switches and messages.
        stopRefreshing();
    }

    private void setupListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                labelInfos = tabLayout.getTabLayout().getSelectedTabPosition() == 0 ? LabelsManager.sOnlineLabels.getLabels() : LabelsManager.sLocalLabels.getLabels();
                refreshTemplateList();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // A pull reloads online labels through loadLabels and redraws from whatever labelInfos
        // holds at that moment.
        refreshLayout.setOnRefreshListener(this::reloadTemplates);
        templateAdapter = new MenuAdapter();
        templateListView.setAdapter(templateAdapter);
        scanTextView.setOnClickListener(this::onScanTemplate);
    }

    public void stopRefreshing() {
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        isExperienceUser = (boolean) DzApplication.preferenceManager.get("is_experience_user", true);

        initViews();
        setupListeners();
        loadLabels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the list on each resume, including the first one after onCreate has set
        // labelInfos.
        refreshTemplateList();
    }

    @Override
    protected void onDestroy() {
        // Clears every handler on both label lists, so no label-change message reaches this screen
        // after it is destroyed.
        LabelsManager.sOnlineLabels.piLabelChanged.clearHandlers();
        LabelsManager.sLocalLabels.piLabelChanged.clearHandlers();
        super.onDestroy();
    }
}
