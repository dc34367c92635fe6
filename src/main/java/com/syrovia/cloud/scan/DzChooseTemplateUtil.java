/*
 * Shows a non-cancelable, centered dialog listing label templates as selectable cards and reports
 * the user's choice through OnClickListener. The constructor marks every supplied label selected
 * and indexes it by template in a checked map. show() builds the window, measures the screen and
 * then fills the list through refreshLabelList. Each card toggles its label and updates the
 * checked map. The download button hands back one label per checked template, and the cancel
 * button dismisses the dialog and calls onCancel.
 */
package com.syrovia.cloud.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzArrays;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r2.R;

public class DzChooseTemplateUtil {
    private AlertDialog mAlertDialog;
    private Activity mActivity;
    private OnClickListener mOnClickListener;
    private int mScreenWidth;
    private int mScreenHeight;
    private DzListView mListView;

    private List<LabelsManager.LabelInfo> mLabelInfoList;
    /**
     * Keyed by LabelInfo.template, so labels sharing a template hold one entry; it is the set
     * handed to onDownload.
     */
    private Map<String, LabelsManager.LabelInfo> mCheckedLabelInfoMap;

    public DzChooseTemplateUtil(Activity mActivity, List<LabelsManager.LabelInfo> labelInfoList, OnClickListener listener) {
        this.mActivity = mActivity;
        this.mOnClickListener = listener;

        if (mCheckedLabelInfoMap != null) {
            mCheckedLabelInfoMap.clear();
        } else {
            mCheckedLabelInfoMap = new HashMap<>();
        }

        if (DzArrays.isEmpty(mLabelInfoList)) {
            mLabelInfoList = new ArrayList<>();
        } else {
            mLabelInfoList.clear();
        }

        // Every label starts selected, so the download button works without any tap; with
        // duplicate templates the map keeps the last label put.
        if (!DzArrays.isEmpty(labelInfoList)) {
            for (LabelsManager.LabelInfo labelInfo : labelInfoList) {
                labelInfo.isSelect = true;
                mLabelInfoList.add(labelInfo);

                mCheckedLabelInfoMap.put(labelInfo.template, labelInfo);
            }
        }
    }

    /**
     * Rebuilds the whole adapter from mLabelInfoList each call; it does nothing until show() has
     * found mListView, and init is true only for the first fill, which also sizes the list.
     */
    private void refreshLabelList(boolean init) {
        if (mListView == null) {
            return;
        }
        MenuAdapter adapter = new MenuAdapter();
        List<MenuItem2> menuItem2List = new ArrayList<>();
        if (!DzArrays.isEmpty(mLabelInfoList)) {
            for (LabelsManager.LabelInfo labelInfo : mLabelInfoList) {
                // 列表项
                ItemChooseTemplate itemChooseTemplate = new ItemChooseTemplate(mActivity, labelInfo) {
                    @Override
                    public void onClick(View v) {
                        if (labelInfo == null) {
                            return;
                        }
                        // Flipping isSelect on the shared LabelInfo is what ItemChooseTemplate
                        // reads to draw the selected or normal card.
                        labelInfo.isSelect = !labelInfo.isSelect;
                        if (labelInfo.isSelect) {
                            mCheckedLabelInfoMap.put(labelInfo.template, labelInfo);
                        } else {
                            // Removing by template could drop a key another selected label still
                            // needs, so the rescan below puts back any still-selected label with
                            // the same template.
                            mCheckedLabelInfoMap.remove(labelInfo.template);
                            for (LabelsManager.LabelInfo other : mLabelInfoList) {
                                if (other.isSelect && TextUtils.equals(other.template, labelInfo.template)) {
                                    mCheckedLabelInfoMap.put(other.template, other);
                                }
                            }
                        }
                        // The adapter is the one captured from this refresh, so redrawing reuses
                        // the same items and shows the toggled state.
                        adapter.notifyDataSetChanged();
                    }
                };
                menuItem2List.add(itemChooseTemplate);
                // 列表间距
                MarginItem marginItem = new MarginItem(16);
                menuItem2List.add(marginItem);
            }
        }
        adapter.setItems(menuItem2List);
        mListView.setAdapter(adapter);

        if (init) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            // Uses mScreenHeight, which show() sets before calling here; on a 2000 px tall screen
            // the list gets 1000 px inside a 1400 px window.
            layoutParams.height = (int) (mScreenHeight * 0.5);
            mListView.setLayoutParams(layoutParams);
            mListView.requestLayout();
        }
    }

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public void show() {
        // A new dialog is created on every call, and mAlertDialog then points to the latest one,
        // which dismiss() and the buttons act on.
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.setCancelable(false);
        // The dialog is shown before its content and size are set, because the window's layout
        // parameters are applied to the visible dialog.
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_choose_template);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        Point size = new Point();
        d.getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;

        // On a 1080 × 2000 screen the window becomes 918 × 1400 px.
        params.width = (int) (mScreenWidth * 0.85);
        params.height = (int) (mScreenHeight * 0.7);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        mListView = window.findViewById(R.id.templateList);
        TextView cancelTV = window.findViewById(R.id.tv_cancel);
        cancelTV.setText(ResourceUtils.getString(R.string.DzCommon_cancel));
        TextView downloadTV = window.findViewById(R.id.tv_download);
        downloadTV.setText(ResourceUtils.getString(R.string.DzDataController_str_download));

        // Must come after mListView and mScreenHeight are assigned above, or refreshLabelList
        // returns early or sizes the list to zero.
        refreshLabelList(true);

        cancelTV.setOnClickListener(v -> {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mOnClickListener.onCancel();
        });
        downloadTV.setOnClickListener(v -> {
            // With nothing checked the tap is ignored and the dialog stays open.
            if (mCheckedLabelInfoMap == null || mCheckedLabelInfoMap.isEmpty()) {
                return;
            }
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Passes a fresh list of the map's values, so the receiver gets one label per checked
            // template in HashMap order.
            mOnClickListener.onDownload(new ArrayList<>(mCheckedLabelInfoMap.values()));
        });
    }


    public interface OnClickListener {
        void onCancel();

        void onDownload(List<LabelsManager.LabelInfo> labelInfoList);
    }
}
