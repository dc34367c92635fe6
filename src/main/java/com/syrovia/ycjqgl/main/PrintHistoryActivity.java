/*
 * Shows the current city's print history as a checkable list, with bar buttons to clear the
 * selection, select all and print, plus a delete option. onPostCreate2 builds the operation bar,
 * copies the tobaccos stored in PrintHistoryManager.mPrintHistoryMap for IUserMessage.getCityID()
 * into a list, and draws it with refreshList. Every later change to selection or contents redraws
 * through refreshList. Selection lives in each Tobacco's isChecked flag, which TobaccoService
 * reads when printing or deleting. Printing passes the chosen tobaccos to PrintTobaccoActivity
 * through DataHolder. Deleting removes them from both the list and the manager's map, then saves
 * the history.
 */
package com.syrovia.ycjqgl.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DataHolder;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.MenuListActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import items.TobaccoItem;

import app.api.TobaccoService;

// 标签打印历史列表
public class PrintHistoryActivity extends MenuListActivity {

    /**
     * The per-city map taken directly from PrintHistoryManager.mPrintHistoryMap, so removals here
     * change the manager's entry as well.
     */
    private Map<String, ITobacco.Tobacco> tobaccoById;
    /**
     * Holds the map's values in map iteration order and stays null when the map is empty; these
     * are the same Tobacco objects, so isChecked changes are visible through the map.
     */
    private List<ITobacco.Tobacco> tobaccos;

    private LinearLayout  operationBar;

    private PrintHistoryActivity(DzActivity.ActivityListener listener) {
        super(listener);
    }

    /**
     * Each row's click flips its checkbox and copies the new state into tobacco.isChecked, which
     * filterChecked later reads. An empty history clears the delete option, hides operationBar and
     * shows a placeholder row, so operationBar must already be assigned, as onPostCreate2 ensures.
     */
    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder();
        if (!DzArrays.isEmpty(tobaccos)) {
            activity.setOptionTextWithListener(ResourceUtils.getString(R.string.operation_del), this::showDeleteMenu);
            activity.setOptionTextColor(ResourceUtils.getColor(R.color.MY_RED_COLOR));

            for (final ITobacco.Tobacco tobacco : tobaccos) {
                builder.addItem(new TobaccoItem(activity, tobacco, true, true, this::printTobacco) {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkTobacco = view.findViewById(R.id.checkTobacco);
                        checkTobacco.setChecked(!checkTobacco.isChecked());
                        tobacco.isChecked = checkTobacco.isChecked();
                    }
                });
            }
        } else {
            activity.setOptionTextWithListener(null, null);
            operationBar.setVisibility(View.GONE);
            builder.addItem(new EmptyItem(R.drawable.list_null, ResourceUtils.getString(R.string.print_history_empty), ResourceUtils.getColor(R.color.MY_GRAY_COLOR)));
        }
        setMenuItems(builder);
    }



    /**
     * Bound to the first bar button, labelled operation_cancel; clears every flag and redraws so
     * the checkboxes match.
     */
    private void uncheckAll(View v) {
        TobaccoService.setAllChecked(tobaccos, false);
        refreshList();
    }

    private void checkAll(View v) {
        TobaccoService.setAllChecked(tobaccos, true);
        refreshList();
    }

    /**
     * With nothing checked it only shows a toast. Otherwise the previous
     * print_key_collect_tobaccos value is dropped, so the list just stored is the only one left in
     * DataHolder for these keys.
     */
    private void printSelected(View v) {
        List<ITobacco.Tobacco> checkTobaccos = TobaccoService.filterChecked(tobaccos);
        if (!DzArrays.isEmpty(checkTobaccos)) {
            Intent printIntent = new Intent(activity, PrintTobaccoActivity.class);
            // The selection travels through DataHolder under a shared key, not as an
            // intent extra.
            DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), checkTobaccos);
            DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
            printIntent.putExtra("needUploadPrintHistory", false);
            activity.startActivity(printIntent);
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.print_history_print_empty));
        }
    }

    /**
     * Only position 0, the first entry of R.array.dialog_del, deletes; any other position changes
     * nothing. Each tobacco leaves the map by id and the list, then the city's history is saved
     * and the list redrawn, falling back to the empty view once the last one goes.
     */
    private void deleteConfirmed(final List<ITobacco.Tobacco> checkTobaccos, Object alertView, int position) {
        if (position == 0) {
            for (ITobacco.Tobacco tobacco : checkTobaccos) {
                tobaccoById.remove(tobacco.id);
                tobaccos.remove(tobacco);
            }

            PrintHistoryManager.savePrintHistory(IUserMessage.getCityID());
            refreshList();
        }
    }

    /**
     * checkTobaccos is fixed before the sheet opens, so the deletion uses the selection as it
     * stood when delete was tapped.
     */
    private void showDeleteMenu(View view) {
        final List<ITobacco.Tobacco> checkTobaccos = TobaccoService.filterChecked(tobaccos);
        if (!DzArrays.isEmpty(checkTobaccos)) {
            AlertView alertView = new AlertView(null, null, ResourceUtils.getString(R.string.operation_cancel), ResourceUtils.getStringArray(R.array.dialog_del), null, activity, AlertView.Style.ActionSheet, (alert, position) -> {
                deleteConfirmed(checkTobaccos, alert, position);
            });
            alertView.show();
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.print_history_del_empty));
        }
    }

    /**
     * Same hand-off as printSelected, but with a one-element list holding only the tapped row,
     * whatever else is checked.
     */
    private void printTobacco(final ITobacco.Tobacco tobacco) {
        Intent printIntent = new Intent(activity, PrintTobaccoActivity.class);
        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), new ArrayList<ITobacco.Tobacco>() {{
            add(tobacco);
        }});
        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
        printIntent.putExtra("needUploadPrintHistory", false);
        activity.startActivity(printIntent);
    }


    public static void  open(Context context, DzActivity.ActivityListener listener) {
        DzListViewActivity.start(context, new PrintHistoryActivity(listener));
    }


    /**
     * The bar is built and inserted into the title bar's listviewLayout before refreshList can
     * hide it. Flags are cleared after loading because the Tobacco objects come from the shared
     * manager map and may still carry checks from an earlier visit.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onPostCreate2(DzActivity activity, Bundle savedInstanceState) {
        View layout = LayoutInflater.from(this.activity).inflate(R.layout.tabbar_operation3, null);

        operationBar = layout.findViewById(R.id.tabLayout);

        LinearLayout listviewLayout = (LinearLayout)this.activity.getTitleBarView().findViewById(R.id.listviewLayout);
        listviewLayout.addView(operationBar);

        TextView tv_uncheckAll = operationBar.findViewById(R.id.tv_operation1);
        TextView tv_checkAll = operationBar.findViewById(R.id.tv_operation2);
        TextView tv_print = operationBar.findViewById(R.id.tv_operation3);
        tv_uncheckAll.setText(ResourceUtils.getString(R.string.operation_cancel));
        tv_uncheckAll.setOnClickListener(this::uncheckAll);
        tv_checkAll.setText(ResourceUtils.getString(R.string.operation_checkAll));
        tv_checkAll.setOnClickListener(this::checkAll);
        tv_print.setText(ResourceUtils.getString(R.string.operation_print));
        tv_print.setOnClickListener(this::printSelected);

        super.onPostCreate2(activity, savedInstanceState);

        tobaccoById = PrintHistoryManager.mPrintHistoryMap.get(IUserMessage.getCityID());
        if (!DzArrays.isEmpty(tobaccoById)) {
            tobaccos = new ArrayList<>();
            List<ITobacco.Tobacco> tobaccoList = new ArrayList<>(tobaccoById.values());
            if(!DzArrays.isEmpty(tobaccoList)){
                tobaccos.addAll(tobaccoList);
            }
            TobaccoService.setAllChecked(tobaccos, false);
        }
        this.activity.setTitle(ResourceUtils.getString(R.string.main_printHistory));
        refreshList();
    }

    /**
     * Leaves the objects kept in the manager map unchecked when the screen goes away.
     */
    @Override
    public void  onDestroy2(DzActivity activity) {
        TobaccoService.setAllChecked(tobaccos, false);
        super.onDestroy2(activity);
    }
}
