/*
 * Shows print page counts as a list whose rows depend on the user's role. For a county admin,
 * onResume2 loads all prints, and onPrintInfosLoaded fills each record's county name from
 * CountyApi.counties; when no counties are cached, it requests them first and
 * onCountyNamesResolved finishes the job. Admin rows are named by county and open PrintDetailPage
 * for that county. Other users get only their own county's prints through onPrintInfosReloaded,
 * with rows named by tobacco as in PrintDetailPage. Each loading path ends by rebuilding the list
 * and dismissing the progress dialog shown in onPostCreate2.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ICounty;
import com.syrovia.ycjqgl.model.IPrintInfo;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.List;

import app.api.CountyApi;
import app.api.PrintApi;
import app.api.UserService;

/**
 * 打印机打印记录:
 * 管理员账号进入, 先获取打印记录 printInfos, 再获取县级名称;
 * 非管理员账号进入, 根据countyId 获取打印记录 printInfos, 再比对 tobaccoId;
 */

public class PrintStatisticsPage extends MenuListActivity {

    /**
     * A shallow copy of PrintApi.prints, so setting countyName on these records also changes the
     * objects held in PrintApi.prints.
     */
    private List<IPrintInfo.PrintInfo> printInfos;

    private PrintStatisticsPage(DzActivity.ActivityListener activity) {
        super(activity);
    }

    /**
     * Runs for any message code, unlike the print handlers, and gives each record the name of the
     * first county whose id equals its countyId; a record with no match keeps its previous
     * countyName.
     */
    private boolean onCountyNamesResolved(Message msg) {
        for (IPrintInfo.PrintInfo printInfo : printInfos) {
            for (ICounty.County country : CountyApi.counties) {
                if (StringUtils.isEqual(printInfo.countyId, country.id)) {
                    printInfo.countyName = country.countyName;
                    break;
                }
            }
        }
        refreshList();
        ProgressDialogs.getInstance().dismiss();
        return true;
    }

    private boolean onPrintInfosLoaded(Message msg) {
        switch (msg.what) {
            case 2:
                printInfos = new ArrayList<>(PrintApi.prints);

                // Cached counties are used at once. Otherwise the rows wait for the county load,
                // and the progress dialog stays up until onCountyNamesResolved runs.
                if (!DzArrays.isEmpty(CountyApi.counties)) {
                    for (IPrintInfo.PrintInfo printInfo : printInfos) {
                        for (ICounty.County country : CountyApi.counties) {
                            if (StringUtils.isEqual(printInfo.countyId, country.id)) {
                                printInfo.countyName = country.countyName;
                                break;
                            }
                        }
                    }
                    refreshList();
                    ProgressDialogs.getInstance().dismiss();
                } else {
                    // The county request is sent before the handler is swapped in, in the same
                    // order that onResume2 uses for the print load.
                    CountyApi.loadCounties("");
                    CountyApi.notifier.clearHandlers();
                    CountyApi.notifier.addHandler(HandlerUtils.createHandler(this::onCountyNamesResolved));
                }
                break;
        }
        return true;
    }

    /**
     * Non-admin path: records are shown without county names, because rows here are labelled by
     * tobacco.
     */
    private boolean onPrintInfosReloaded(Message msg) {
        switch (msg.what) {
            case 2:
                printInfos = new ArrayList<>(PrintApi.prints);
                refreshList();
                ProgressDialogs.getInstance().dismiss();
                break;
        }
        return true;
    }

    private void refreshList() {
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);

        if (DzArrays.isEmpty(printInfos)) {
            items.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.print_statistics_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        } else {

            items.addBlankItem();

            // The role is checked again at build time. An admin record needs a non-blank countyId
            // and countyName to get a row, so records whose county was never resolved are left
            // out.
            if (UserService.isCountyAdmin()) {
                for (IPrintInfo.PrintInfo printInfo : printInfos) {
                    if (TextUtils.isEmpty(StringUtils.trim(printInfo.countyId)) || TextUtils.isEmpty(StringUtils.trim(printInfo.countyName))) continue;
                    // Each anonymous row captures its own printInfo, and a tap posts the opening
                    // of PrintDetailPage for that record's county.
                    NameValueItem item = new NameValueItem(printInfo.countyName, ResourceUtils.formatString(R.string.print_statistics_pages, printInfo.pages)) {
                        private void openDetail(IPrintInfo.PrintInfo printInfo) {
                            // The null listener is passed on to the new detail page.
                            PrintDetailPage.start(PrintStatisticsPage.this.activity, printInfo.countyId, null);
                        }

                        @Override
                        public void onClick(View view) {
                            PrintStatisticsPage.this.activity.postRunnable(() -> openDetail(printInfo));
                        }
                    };
                    items.addItem(item);
                }
            } else {
                for (IPrintInfo.PrintInfo printInfo : printInfos) {
                    // Same labelling as PrintDetailPage: records with an empty tobaccoId are
                    // skipped, all records are skipped while the tobacco map is empty, and ids not
                    // found in the map are shown as "-".
                    if (!(StringUtils.isEmpty(printInfo.tobaccoId)) && !(DzArrays.isEmpty(TobaccoManager.mTobaccoMap))) {
                        ITobacco.Tobacco tobacco;
                        if (TobaccoManager.mTobaccoMap.containsKey(printInfo.tobaccoId) &&
                                null != (tobacco = TobaccoManager.mTobaccoMap.get(printInfo.tobaccoId))) {
                            NameValueItem.SimpleNameValueItem item = new NameValueItem.SimpleNameValueItem(tobacco.tobaccoName, ResourceUtils.formatString(R.string.print_statistics_pages, printInfo.pages));
                            items.addItem(item);
                        } else {
                            NameValueItem.SimpleNameValueItem item = new NameValueItem.SimpleNameValueItem("-", ResourceUtils.formatString(R.string.print_statistics_pages, printInfo.pages));
                            items.addItem(item);
                        }
                    }
                }
            }

            // A size of 1 is taken to mean only the blank item is present, so every record was
            // skipped; the list is then cleared and the empty item shown instead. Example: two
            // admin records that both lack a county name leave size 1 and show the empty state.
            if (items.getItems().size() == 1) {
                items.getItems().clear();
                EmptyItem emptyItem = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.print_statistics_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
                items.addItem(emptyItem);
            } else {
                items.endGroup();
            }
        }
        setMenuItems(items);
    }

    public static void start(Context parent, DzActivity.ActivityListener activity) {
        DzListViewActivity.start(parent, new PrintStatisticsPage(activity));
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        this.activity.setTitle(ResourceUtils.getString(R.string.print_statistics_title));
        ProgressDialogs.getInstance().show(this.activity);
        // Builds the list before any load message has arrived, so the page has content under the
        // progress dialog.
        refreshList();
    }

    @Override
    public void onResume2(DzActivity activity) {
        super.onResume2(activity);

        // Each resume reloads the prints and replaces the notifier's handlers, so only the handler
        // chosen for this role receives the result.
        if (UserService.isCountyAdmin()) {

            PrintApi.loadPrints();
            PrintApi.notifier.clearHandlers();
            PrintApi.notifier.addHandler(HandlerUtils.createHandler(this::onPrintInfosLoaded));

        } else {

            PrintApi.loadPrintsByCounty(IUserMessage.getCountyId());
            PrintApi.notifier.clearHandlers();
            PrintApi.notifier.addHandler(HandlerUtils.createHandler(this::onPrintInfosReloaded));
        }
    }
}
