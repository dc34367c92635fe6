/*
 * Shows the county list inside the shared list-view host, either for managing counties or for
 * picking one. Each resume asks CountyApi to load counties and registers handleLoaded as the only
 * notifier handler, and each pause clears it again. When message 2 arrives, the list is rebuilt
 * from CountyApi.counties and the progress dialog shown in onPostCreate2 is dismissed. The static
 * areaId and singleSelect set by openWithFilter decide whether a tap returns the county or opens
 * its edit page.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ICounty;

import java.util.ArrayList;
import java.util.List;

import app.api.CountyApi;
import permission.PermissionChecker2;

/**
 * 地区列表
 */
public class CountyListActivity extends MenuListActivity {

    private List<ICounty.County> counties;
    /**
     * Static, so openWithFilter can store it for the instance being started. A non-empty value
     * switches the list to selection mode and marks the county with this id.
     */
    private static String areaId;
    private static boolean singleSelect;

    private CountyListActivity(DzActivity.ActivityListener listener) {
        super(listener);
    }

    // 设置 Toolbar
    private void setupToolbar() {
        activity.setTitle(ResourceUtils.getString(R.string.county_title));
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_add), this::onAddClicked);
    }

    /**
     * Only message 2 rebuilds the list; other codes are ignored.
     */
    private boolean handleLoaded(Message message) {
        switch (message.what) {
            case 2:
                counties = CountyApi.counties;
                buildItems();
                break;
        }
        return true;
    }

    private void openAddPage() {
        CountyEditPage.open(activity, null, null);
    }

    private void onAddClicked(View v) {
        if (PermissionChecker2.check(activity)) {
            // The add page opens only after PermissionChecker2.check passes, and it is deferred
            // through postRunnable.
            activity.postRunnable(this::openAddPage);
        }
    }

    // 动态生成列表项
    private void buildItems() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        if (DzArrays.isEmpty(counties)) {
            builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.county_empty)
                    , ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        } else {
            List<NameValueItem> items = new ArrayList<>();
            for (final ICounty.County county : counties) {
                NameValueItem item;
                // 有选中项或单选模式时点击返回所选地区，否则点击打开编辑页
                if (!StringUtils.isEmpty(areaId) || singleSelect) {
                    // Selection mode: tapping reports the county through onOk and closes the
                    // screen, and the county whose id equals areaId gets a tick.
                    item = new NameValueItem.SimpleNameValueItem(county.countyName, null) {
                        @Override
                        public void onClick(View view) {
                            CountyListActivity.this.onOk(activity, county);
                            activity.backPressedOrFinish();
                        }
                    };
                    if (StringUtils.isEqual(areaId, county.id)) {
                        item.setValueIcon(DrawableUtils.tint(activity, R.drawable.tick
                                , R.color.colorPrimary), null);
                    }
                } else {
                    // Management mode: tapping opens the edit page for this county, deferred
                    // through postRunnable.
                    item = new NameValueItem(county.countyName, null) {
                        private void openDetailsPage(final ICounty.County countyApi) {
                            CountyEditPage.open(activity, countyApi, null);
                        }

                        @Override
                        public void onClick(View view) {
                            activity.postRunnable(() -> openDetailsPage(county));
                        }
                    };
                }
                items.add(item);
            }
            // All county rows go into one group after a blank spacer.
            builder.addBlankItem();
            for (NameValueItem item : items) {
                builder.addItem(item);
            }
            builder.endGroup();
        }
        setMenuItems(builder);
        // The dialog is dismissed for both the empty and the filled list.
        ProgressDialogs.getInstance().dismiss();
    }

    public static void open(Context context, DzActivity.ActivityListener listener) {
        // An empty filter with singleSelect false opens the list in management mode.
        openWithFilter(context, "", false, listener);
    }

    public static void openWithFilter(Context context, String imeiFilter, boolean singleSelect, DzActivity.ActivityListener listener) {
        // Starts the host with a new instance, then stores the filter and mode in the static
        // fields that buildItems reads.
        DzListViewActivity.start(context, new CountyListActivity(listener));
        CountyListActivity.areaId = imeiFilter;
        CountyListActivity.singleSelect = singleSelect;
    }



    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);

        setupToolbar();
        ProgressDialogs.getInstance().show(this.activity);
    }

    @Override
    public void onResume2(DzActivity activity) {
        super.onResume2(activity);

        CountyApi.loadCounties("");
        // Clearing first leaves handleLoaded as the only handler, so earlier handlers do not also
        // receive the result.
        CountyApi.notifier.clearHandlers();
        CountyApi.notifier.addHandler(HandlerUtils.createHandler(this::handleLoaded));
    }

    @Override
    protected void onPause2() {
        super.onPause2();
        // Removes handleLoaded so that no list rebuild runs while the screen is paused.
        CountyApi.notifier.clearHandlers();
    }
}
