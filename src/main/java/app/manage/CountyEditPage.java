/*
 * Edits one county unit in a single-field form and saves or deletes it through CountyApi. open
 * starts the page and stores the county in the static sharedCounty; onPostCreate2 then sets
 * editedCounty to a clone of it, or to a fresh County, and builds the menu. The name item writes
 * the trimmed dialog input into editedCounty. The save option checks that the name is not empty
 * and calls CountyApi.saveCounty, and a delete button appears only when the county already has an
 * id. Results arrive as messages on CountyApi.notifier, where this page replaces every other
 * handler with its own.
 */
package app.manage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.api.CountyApi;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzActivity.ActivityListener;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ICounty;

/**
 * 县级管理单位编辑
 *
 */
public class CountyEditPage extends MenuListActivity {

    /**
     * Working object that every menu item reads and writes. It is set in onPostCreate2 and sent to
     * CountyApi on save.
     */
    private ICounty.County editedCounty;
    /**
     * Holds the most recently created name-entry dialog.
     */
    private AlertView alertView;

    private CountyEditPage(ActivityListener listener) {
        super(listener);
    }

    /**
     * Handler for save results. Only a message whose what is 3 shows the success toast and closes
     * the page, while every message, including others, returns true.
     */
    private boolean onSaved(Message msg) {
        if (msg.what == 3) {
            ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
            activity.backPressedOrFinish();
        }
        return true;
    }

    /**
     * The name dialog trims its input, so an all-space name arrives here empty and is rejected
     * with the hint text as the toast. A county is therefore never sent without a name.
     */
    private void onSaveClicked(View v) {
        if (TextUtils.isEmpty(editedCounty.countyName)) {
            ToastUtils.show(ResourceUtils.getString(R.string.county_hint_countyName));
            return;
        }

        // 开始保存县级单位
        CountyApi.saveCounty(editedCounty);
        // Clearing first leaves this page's handler as the only one on the shared notifier, so a
        // handler registered by another page does not react to this save.
        CountyApi.notifier.clearHandlers();
        CountyApi.notifier.addHandler(HandlerUtils.createHandler(msg -> onSaved(msg)));
    }

    /**
     * The page is started first and the county is then stored in the static field that
     * onPostCreate2 reads. Passing null opens an empty form with no id, so the delete button is
     * hidden.
     */
    public static void open(Context context, ICounty.County sharedCounty, ActivityListener listener) {
        DzListViewActivity.start(context, new CountyEditPage(listener));
        CountyEditPage.sharedCounty = sharedCounty;
    }

    /**
     * The title, save option and name item are always present, and the delete group is added only
     * for a non-empty id. Unlike the other pages, the adapter is installed through builder.build()
     * and setMenuAdapter.
     */
    private void buildMenu() {

        // 页面标题
        activity.setTitle(ResourceUtils.getString(R.string.county_title_edit));
        // 保存按钮
        activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_save), v -> onSaveClicked(v));

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.addBlankItem();

        // 单位名称
        NameValueItem nameItem = new NameValueItem(
            ResourceUtils.getString(R.string.county_countyName),
            TextUtils.isEmpty(editedCounty.countyName) ? ResourceUtils.getString(R.string.county_hint_countyName) : editedCounty.countyName
        ) {

            // A which of -1 keeps the old name. Otherwise the trimmed text goes into both the
            // county and the displayed value, e.g. "  North " becomes "North".
            private void onCountyNameConfirmed(EditText countyTxt, Object clickView, int which) {
                if(which != -1) {
                    // 用户改名，保存新名称
                    String newName = StringUtils.trim(countyTxt.getText().toString());
                    editedCounty.countyName = newName;
                    this.setValue(newName);
                }
            }

            @Override
            public void onClick(View v) {
                // 显示对话框，由用户输入新的名称
                EditText countyTxt = new EditText(activity);
                // Prefills the field with the current name, or with an empty string for a new
                // county, so editing starts from the stored value.
                ViewUtils.setupSingleLineEdit(
                    countyTxt,
                    ResourceUtils.getString(R.string.county_hint_countyName),
                    TextUtils.isEmpty(editedCounty.countyName) ? "" : editedCounty.countyName,
                    false
                );

                alertView = new AlertView(
                    ResourceUtils.getString(R.string.county_countyName),
                    null,
                    ResourceUtils.getString(R.string.operation_cancel),
                    ResourceUtils.getStringArray(R.array.dialog_confirm),
                    null,
                    activity,
                    AlertView.Style.Alert,
                    (o, which) -> onCountyNameConfirmed(countyTxt, o, which)
                );

                alertView.addExtView(countyTxt);
                alertView.show();
            }

        };
        // Marks the name as required, which matches the empty-name check in onSaveClicked.
        nameItem.setRequiredVisibility(View.VISIBLE);

        builder.addItem(nameItem);

        builder.endGroup();

        if(!TextUtils.isEmpty(editedCounty.id)) {
            builder.addBlankItem();

            // 删除单位菜单项
            builder.addItem(new TextButtonItem(ResourceUtils.getString(R.string.operation_del), Color.RED) {

                // Only a what of 4 shows the toast and closes the page; other messages are
                // consumed without action.
                private boolean onDeleteResult(Message msg) {
                    if(msg.what == 4) {
                        ToastUtils.show(ResourceUtils.getString(R.string.operation_success));
                        activity.backPressedOrFinish();
                    }
                    return true;
                }

                // A which of -1 cancels. Otherwise the delete request goes out by id, and the
                // notifier is reset to this item's handler in the same way as for saving.
                private void onDeleteConfirmed(Object clickView, int which) {
                    if(which != -1) {
                        // 删除县级单位
                        CountyApi.deleteCounty(editedCounty.id);
                        CountyApi.notifier.clearHandlers();
                        CountyApi.notifier.addHandler(HandlerUtils.createHandler(msg -> onDeleteResult(msg)));
                    }
                }

                @Override
                public void onClick(View v) {
                    // 显示对话框，由用户确认是否真的要删除
                    new AlertView(
                        null,
                        ResourceUtils.getString(R.string.dialog_message_del),
                        ResourceUtils.getString(R.string.operation_cancel),
                        ResourceUtils.getStringArray(R.array.dialog_del),
                        null,
                        activity,
                        AlertView.Style.ActionSheet,
                        (o, which) -> onDeleteConfirmed(o, which)
                    ).show();
                }
            });
            // 删除单位菜单结束
            builder.endGroup();
        }

        setMenuAdapter(builder.build());
    }

    /**
     * Carries the county from the static open call to the page instance. It keeps its value until
     * the next call to open.
     */
    private static ICounty.County sharedCounty;

    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate2(activity, savedInstanceState);

        // A new empty County is the default, so editedCounty is never null even when open was
        // given null.
        editedCounty = new ICounty.County();
        if( sharedCounty != null ) {
            // 使用另一个县级单位的副本
            editedCounty = (ICounty.County) sharedCounty.clone();
        }

        buildMenu();
    }

}
