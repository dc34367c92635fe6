/*
 * Lists print page counts for one county, one row per print record. Each row is labelled with the
 * tobacco name found in TobaccoManager.mTobaccoMap, or with "-" when the record's id has no entry
 * there. start keeps the county id in a static field, and onPostCreate2 uses it to request that
 * county's prints from PrintApi and to make onPrintInfosLoaded the sole handler on
 * PrintApi.notifier. That handler copies the loaded records, rebuilds the rows and dismisses the
 * progress dialog.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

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
import com.syrovia.ycjqgl.model.IPrintInfo;
import com.syrovia.ycjqgl.model.ITobacco;

import java.util.ArrayList;
import java.util.List;

import app.api.PrintApi;

public class PrintDetailPage extends MenuListActivity {

    /**
     * Static, so the value is shared by every instance and outlives the page; only onPostCreate2
     * reads it.
     */
    private static String countyId;

    private List<IPrintInfo.PrintInfo> printInfos;

    private PrintDetailPage(DzActivity.ActivityListener activity) {
        super(activity);
    }

    /**
     * Only code 2 is acted on. The records are copied into a new list, so a later reassignment of
     * PrintApi.prints leaves this page's list unchanged, though the record objects themselves are
     * shared.
     */
    private boolean onPrintInfosLoaded(Message msg) {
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

        if (!DzArrays.isEmpty(printInfos)) {

            items.addBlankItem();

            for (IPrintInfo.PrintInfo printInfo : printInfos) {
                // A record with an empty tobaccoId, or any record while the tobacco map is empty,
                // gets no row at all; if every record is skipped, the group holds only the blank
                // item.
                if (!(StringUtils.isEmpty(printInfo.tobaccoId)) && !(DzArrays.isEmpty(TobaccoManager.mTobaccoMap))) {
                    ITobacco.Tobacco tobacco;
                    // containsKey followed by a null check on get means a key mapped to null is
                    // treated like a missing one and labelled "-".
                    if (TobaccoManager.mTobaccoMap.containsKey(printInfo.tobaccoId) &&
                            null != (tobacco = TobaccoManager.mTobaccoMap.get(printInfo.tobaccoId))) {
                        // The value text is the print_statistics_pages string formatted with the
                        // record's page count.
                        NameValueItem.SimpleNameValueItem item = new NameValueItem.SimpleNameValueItem(tobacco.tobaccoName, ResourceUtils.formatString(R.string.print_statistics_pages, printInfo.pages));
                        items.addItem(item);
                    } else {
                        NameValueItem.SimpleNameValueItem item = new NameValueItem.SimpleNameValueItem("-", ResourceUtils.formatString(R.string.print_statistics_pages, printInfo.pages));
                        items.addItem(item);
                    }
                }
            }
            items.endGroup();
        } else {
            EmptyItem emptyItem = new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.print_statistics_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
            items.addItem(emptyItem);
        }
        setMenuItems(items);
    }

    public static void start(Context parent, String countyId, DzActivity.ActivityListener activity) {
        DzListViewActivity.start(parent, new PrintDetailPage(activity));
        // onPostCreate2 reads this field to decide whether anything is loaded.
        PrintDetailPage.countyId = countyId;
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        this.activity.setTitle(ResourceUtils.getString(R.string.print_statistics_title));

        // With an empty county id, nothing is requested and no handler is registered, so
        // refreshList never runs and this page sets no rows.
        if (!StringUtils.isEmpty(countyId)) {
            PrintApi.loadPrintsByCounty(countyId);
            PrintApi.notifier.clearHandlers();
            PrintApi.notifier.addHandler(HandlerUtils.createHandler(this::onPrintInfosLoaded));
        }
    }
}
