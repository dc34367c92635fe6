/*
 * Builds the tiles for the main screen grid. Each tile is a GridItem with an icon, a label, shared
 * padding and styling, and a click action that opens a screen from the given activity. Which tiles
 * appear depends on the stored experience flag and on the user's role and permissions from
 * UserService, and the list order is the grid order. The easy print tile runs a chain of checks
 * before scanning: a tip dialog, then a template check for the user's city, then a printer
 * connection check, then a camera permission request.
 */
package com.syrovia.ycjqgl.model;

import android.content.Intent;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.ToastUtils;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.main.PrintHistoryActivity;
import com.syrovia.ycjqgl.main.SearchTobaccoActivity;
import com.syrovia.ycjqgl.main.TemplateActivity;
import com.syrovia.ycjqgl.main.TobaccoActivity;
import com.syrovia.ycjqgl.main.UserActivity;

import app.api.UserService;
import app.label.TipDialogs;
import app.manage.CollectListPage;
import app.manage.CountyListActivity;
import app.manage.PrintStatisticsPage;
import app.manage.RolePage;
import app.manage.SettingsPage;
import app.tobacco.scan.TobaccoScanActivity;

import java.util.ArrayList;
import java.util.List;

import scanner.Scanner;

import grid.GridItem;
import com.syrovia.view.ResourceUtils;

public interface IData {
    class MainGridData {
        /**
         * Preferences and user state are read at call time, so a list built earlier keeps the
         * tiles chosen then. Every click handler captures dzActivity.
         */
        public static List<GridItem> initGrid(DzActivity dzActivity) {
            int padding = (int) ResourceUtils.getDimension(R.dimen.dp_12); // dp → px
            // When the is_experience_user preference is missing it defaults to true, which hides
            // the collect, county, role, user management and statistics tiles.
            boolean isExperience = (boolean) DzApplication.preferenceManager.get("is_experience_user", true);
            List<GridItem> gridDataList = new ArrayList<>();
            // Tiles cycle through green, red and blue module backgrounds while sharing the same
            // white colour resource, gradient image drawable and black text colour.
            gridDataList.add(new GridItem(R.drawable.main_tobacco_list, ResourceUtils.getString(R.string.main_tobaccoList), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_green), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.startActivity(new Intent(dzActivity, TobaccoActivity.class))));
            gridDataList.add(new GridItem(R.drawable.main_print, ResourceUtils.getString(R.string.main_easy_print), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_red), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> TipDialogs.showScanPrintTips(dzActivity, () -> {
                // The condition reduces to "no city labels are loaded, or none is keyed by the
                // current user's city ID". In that case the template screen opens with a prompt to
                // choose a template first, instead of printing.
                if (DzArrays.isEmpty(DzPublicSetting.cityLabels) || !(DzArrays.isEmpty(DzPublicSetting.cityLabels) || DzPublicSetting.cityLabels.containsKey(IUserMessage.getCityID()))) {
                    dzActivity.startActivity(new Intent(dzActivity, TemplateActivity.class));
                    ToastUtils.show(R.string.msg_choose_template_first);
                } else {
                    // A disconnected printer sends the user to the printer screen and returns
                    // here, before any camera permission is asked.
                    if (DzPrinterManager.isPrinterDisconnected()) {
                        PrinterActivity.start(dzActivity, null);
                        ToastUtils.show(R.string.msg_connect_printer_first);
                        return;
                    }
                    // The scan dialog opens only after camera permission succeeds. A denial shows
                    // the denied message in a single-button alert.
                    PrivacyPermissions.requestCameraPermission(dzActivity, new PrivacyPermissions.PermissionCallback() {
                        @Override
                        public void onSuccess() {
                            new TobaccoScanActivity(dzActivity, null, R.layout.dialog_menu_scan, Scanner.formats).show();
                        }

                        @Override
                        public void onFailed(String deniedMessage) {
                            new AlertView(null, deniedMessage, null, null, new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, dzActivity, AlertView.Style.Alert, null).show();
                        }
                    });
                }
            })));
            gridDataList.add(new GridItem(R.drawable.main_tobacco_search, ResourceUtils.getString(R.string.main_tobaccoSearch), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_blue), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.startActivity(new Intent(dzActivity, SearchTobaccoActivity.class))));

            // Experience users skip this whole block, whatever their role.
            if (!isExperience) {
                gridDataList.add(new GridItem(R.drawable.main_tobacco_collect, ResourceUtils.getString(R.string.main_tobaccoCollect), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_green), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> CollectListPage.start(dzActivity, null))));
                // County admins get both the county management tile and the role management tile.
                if (UserService.isCountyAdmin()) {
                    gridDataList.add(new GridItem(R.drawable.main_county, ResourceUtils.getString(R.string.main_countyManage), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_red), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> CountyListActivity.open(dzActivity, null))));
                    gridDataList.add(new GridItem(R.drawable.main_role, ResourceUtils.getString(R.string.main_roleManage), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_green), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> {
                        RolePage.openAll(dzActivity, null);
                    })));
                }
                // && binds tighter than ||, so this reads: county admin, or a personal user who
                // also holds the user-management permission read from config.
                if (UserService.isCountyAdmin() || UserService.isPersonalUser() && UserService.hasPermission(DzConfig.getInt(R.string.Permission_User_Manger)))
                    gridDataList.add(new GridItem(R.drawable.main_user, ResourceUtils.getString(R.string.main_userManage), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_blue), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.startActivity(new Intent(dzActivity, UserActivity.class))));
            }

            // Print history and settings are added for every user, including experience users.
            gridDataList.add(new GridItem(R.drawable.main_print_history, ResourceUtils.getString(R.string.main_printHistory), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_red), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> PrintHistoryActivity.open(dzActivity, null))));
            // Uses the same role test as user management, plus the experience check, because this
            // tile sits outside the non-experience block.
            if (!isExperience && (UserService.isCountyAdmin() || UserService.isPersonalUser() && UserService.hasPermission(DzConfig.getInt(R.string.Permission_User_Manger))))
                gridDataList.add(new GridItem(R.drawable.main_statistic, ResourceUtils.getString(R.string.main_printStatistics), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_red), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> PrintStatisticsPage.start(dzActivity, null))));
            gridDataList.add(new GridItem(R.drawable.main_setting, ResourceUtils.getString(R.string.main_setting), R.color.DZ_WHITE_COLOR, padding, ResourceUtils.getDrawable(R.drawable.shape_gradient_image), ResourceUtils.getDrawable(R.drawable.shape_main_module_blue), ResourceUtils.getColor(R.color.DZ_BLACK_COLOR), view -> dzActivity.postRunnableSafe(() -> SettingsPage.open(dzActivity, null))));
            return gridDataList;
        }
    }
}
