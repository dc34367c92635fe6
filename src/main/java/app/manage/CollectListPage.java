/*
 * Shows the collects as one rounded group of rows, or an empty-state item when there are none.
 * Tapping a row opens CollectEditPage for that collect, and the header's add option opens it for a
 * new one. Each resume requests the collects from CollectApi and makes handleCollectsLoaded the
 * sole handler on CollectApi.notifier; that handler takes the loaded list and rebuilds the rows.
 * The progress dialog shown in onPostCreate2 is dismissed at the end of each rebuild, and pausing
 * clears the notifier's handlers.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.common.ProgressDialogs;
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
import com.syrovia.ycjqgl.model.ICollect;

import java.util.ArrayList;
import java.util.List;

import app.api.CollectApi;
import permission.PermissionChecker2;

public class CollectListPage extends MenuListActivity {

    /**
     * Holds the CollectApi.collects list object itself, not a copy, as it stood at the last load
     * message.
     */
    private List<ICollect.Collect> collects;

    private CollectListPage(DzActivity.ActivityListener activity) {
        super(activity);
    }

    /**
     * Only message code 2 triggers a refresh; other codes are ignored, yet true is still returned
     * so the message counts as handled.
     */
    private boolean handleCollectsLoaded(Message msg) {
        switch (msg.what) {
            case 2:
                collects = CollectApi.collects;
                refreshList();
                break;
        }
        return true;
    }

    private void openNewCollect() {
        // Passing null for both arguments opens the edit page with no existing collect.
        CollectEditPage.open(activity, null, null);
    }

    private void onAddClicked(View view) {
        // The edit page opens only when the permission check passes, and the open is posted to run
        // later on the activity rather than inside the click itself.
        if (PermissionChecker2.check(activity)) {
            activity.postRunnable(this::openNewCollect);
        }
    }

    private void refreshList() {
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);

        // With no collects, a single empty-state item takes the place of the whole group.
        if (DzArrays.isEmpty(collects)) {
            items.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.collect_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        } else {
            List<NameValueItem> nvList = new ArrayList<>();
            for (ICollect.Collect iCollect : collects) {
                // Each anonymous row captures its own loop variable iCollect, so tapping a row
                // opens that row's collect.
                nvList.add(new NameValueItem(iCollect.collectName, null){
                    private void openCollect(ICollect.Collect collect) {
                        CollectEditPage.open(CollectListPage.this.activity, collect, null);
                    }

                    @Override
                    public void onClick(View view) {
                        CollectListPage.this.activity.postRunnable(() -> openCollect(iCollect));
                    }
                });
            }

            // The rows are wrapped between the blank item that opens the group and endGroup, which
            // closes it.
            items.addBlankItem();
            for (NameValueItem nvItem : nvList) {
                items.addItem(nvItem);
            }
            items.endGroup();
        }
        setMenuItems(items);
        // Dismisses the dialog shown in onPostCreate2 whether the list came out empty or not.
        ProgressDialogs.getInstance().dismiss();
    }

    public static void start(Context parent, DzActivity.ActivityListener activity) {
        DzListViewActivity.start(parent, new CollectListPage(activity));
    }

    private void initHeader() {
        activity.setTitle(ResourceUtils.getString(R.string.collect_title));
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_add), this::onAddClicked);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        initHeader();
        ProgressDialogs.getInstance().show(this.activity);
    }

    @Override
    public void onResume2(DzActivity activity) {
        super.onResume2(activity);
        // The load is requested first, then earlier handlers are dropped so that only this page's
        // handler receives the result; the list is reloaded on every resume.
        CollectApi.loadCollects("");
        CollectApi.notifier.clearHandlers();
        CollectApi.notifier.addHandler(HandlerUtils.createHandler(this::handleCollectsLoaded));
    }

    @Override
    protected void onPause2() {
        super.onPause2();
        // Removing the handlers here stops a paused page from rebuilding its list when a load
        // finishes.
        CollectApi.notifier.clearHandlers();
    }
}
