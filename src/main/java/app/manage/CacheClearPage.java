/*
 * Shows a menu page that clears two caches on demand. One button empties the in-memory tobacco map
 * and then calls saveTobaccos. The other deletes the cached label template files and
 * re-initialises the label manager. Pages are created only through open, which hands a new
 * instance to DzListViewActivity.start, and onPostCreate2 then builds the menu. Each button first
 * asks for confirmation in an AlertView; the confirm handler does the clearing, shows a success
 * toast and closes the page.
 */
package app.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.api.UserService;
import storage.CacheDirs;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzActivity.ActivityListener;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.IUserMessage;

public class CacheClearPage extends MenuListActivity {

    /**
     * Private so that instances come only from open; the listener is passed on to the superclass
     * for the calling page.
     */
    private CacheClearPage(ActivityListener listener) {
        super(listener);
    }

    public static void open(Context context, ActivityListener listener) {
        DzListViewActivity.start(context, new CacheClearPage(listener));
    }

    /**
     * Builds the title and two rounded groups. Each group is a blank spacer, a red text button and
     * a closing tip line, and the groups are installed with setMenuItems.
     */
    private void buildMenu() {
        // 页面标题
        activity.setTitle(ResourceUtils.getString(R.string.clear_cache_title));

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.addBlankItem();
        builder.addItem(new TextButtonItem(
            ResourceUtils.getString(R.string.clear_cache_tobacco),
            ResourceUtils.getColor(R.color.MY_RED_COLOR)
        ) {

            // Callback for the tobacco dialog. A which of -1 leaves the cache untouched, and any
            // other value clears it. Personal users lose only the county map, while other users
            // lose the whole map. saveTobaccos then runs with the current user's id after the map
            // is emptied, so it sees the cleared state.
            private void onTobaccoClearConfirmed(Object clickView, int which) {
                if(which != -1) {
                    // 清空烟草数据的缓存
                    if( UserService.isPersonalUser() ) {
                        // 只清空当前县的烟草数据
                        TobaccoManager.mLocalCountyTobaccoMap.clear();
                    } else {
                        // 清空全部已缓存的烟草数据
                        TobaccoManager.mLocalTobaccoMap.clear();
                    }
                    TobaccoManager.saveTobaccos(IUserMessage.getId());
                    // 提示操作成功
                    ToastUtils.show(R.string.clear_cache_success);
                    // 关闭页面，并回到调用页面
                    activity.backPressedOrFinish();
                }
            }

            // Clicking only opens the confirmation with the dialog_delete_all button labels; the
            // clearing itself waits for the dialog callback.
            @Override
            public void onClick(View v) {
                // 显示对话框，由用户确认是否清空烟草缓存
                new AlertView(
                    ResourceUtils.getString(R.string.clear_cache_tobacco),
                    ResourceUtils.getString(R.string.clear_cache_tobacco_dialog_message),
                    ResourceUtils.getString(R.string.operation_cancel),
                    ResourceUtils.getStringArray(R.array.dialog_delete_all),
                    null,
                    activity,
                    AlertView.Style.Alert,
                    (o, which) -> onTobaccoClearConfirmed(o, which)
                ).show();
            }

        });
        builder.endGroupWith(ResourceUtils.getString(R.string.clear_cache_tobacco_tip));

        builder.addBlankItem();
        builder.addItem(new TextButtonItem(
            ResourceUtils.getString(R.string.clear_cache_template),
            ResourceUtils.getColor(R.color.MY_RED_COLOR)
        ) {

            // Callback for the template dialog, where a which of -1 does nothing. The cached label
            // files are deleted before LabelsManager.init runs, so the re-initialisation starts
            // from an emptied label directory rather than the old files.
            private void onTemplateClearConfirmed(Object clickView, int which) {
                if(which != -1) {
                    // 先清理缓存的模板数据
                    FileUtils.deleteFiles(CacheDirs.localLabelDir, "*.*");
                    // 执行模板列表重新缓存操作
                    LabelsManager.init(activity);
                    // 提示操作成功
                    ToastUtils.show(R.string.clear_cache_success);
                    // 关闭页面，并回到调用页面
                    activity.backPressedOrFinish();
                }
            }

            @Override
            public void onClick(View v) {
                // 显示对话框，由用户确认是否清空模板缓存
                new AlertView(
                    ResourceUtils.getString(R.string.clear_cache_template),
                    ResourceUtils.getString(R.string.clear_cache_template_dialog_message),
                    ResourceUtils.getString(R.string.operation_cancel),
                    ResourceUtils.getStringArray(R.array.dialog_delete_all),
                    null,
                    activity,
                    AlertView.Style.Alert,
                    (o, which) -> onTemplateClearConfirmed(o, which)
                ).show();
            }

        });
        builder.endGroupWith(ResourceUtils.getString(R.string.clear_cache_template_tip));

        setMenuItems(builder);
    }

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);
        // buildMenu runs only after super.onPostCreate2 has returned, and it reads the activity
        // field for the title and for every dialog.
        buildMenu();
    }

}
