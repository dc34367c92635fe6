/*
 * Shows a non-cancelable dialog listing course items, each one a typed heading followed by bullet
 * lines. show() builds the dialog from the list given to the constructor and sizes its window
 * against the activity's display. It then fills a ListView through the inner adapter, which turns
 * each item's type into a localized label with getTypeName. The dialog closes only through the
 * confirm view, and only when the layout has one.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.common.DrawableRes;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzCommonStringIds;
import com.syrovia.common.LayoutRes;
import com.syrovia.common.ViewRes;

import java.util.List;

public class DzCourseUtil {

    private List<CourseItem> courseItems;
    private Activity activity;
    /**
     * Held so the confirm click listener checks and dismisses the same dialog that was shown. It
     * is replaced on each showCourseDialog call.
     */
    private AlertDialog dialog;

    public DzCourseUtil(Activity activity, List<CourseItem> courseItems, CourseCallback callback) {
        this.activity = activity;
        this.courseItems = courseItems;
    }

    public void show() {
        showCourseDialog(activity, courseItems, null);
    }

    public void showCourseDialog(Activity activity, List<CourseItem> courseItems, CourseCallback callback) {
        // The window is customized only after show(), once the dialog has been created, and its
        // setContentView replaces the default AlertDialog content.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(LayoutRes.layout_dialog_course);
            window.setBackgroundDrawableResource(DrawableRes.shape_dialog_course);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The size comes from the activity's display: 85% of the width and 60% of the height,
            // truncated, so a 1080x2400 display gives a 918x1440 dialog.
            WindowManager windowManager = this.activity.getWindowManager();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int width = point.x;
            int height = point.y;
            layoutParams.width = (int) (width * 0.85);
            layoutParams.height = (int) (height * 0.6);
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
            ListView listView = window.findViewById(ViewRes.courseItemList);
            TextView confirmView = window.findViewById(ViewRes.tv_confirm);
            // When DzArrays.isEmpty reports the list empty, no adapter is set and the list stays
            // blank, but the dialog still shows.
            if (!DzArrays.isEmpty(courseItems)) {
                CourseItemAdapter adapter = new CourseItemAdapter(this.activity, courseItems);
                listView.setAdapter(adapter);
            }
            if (confirmView != null) {
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isShowing check avoids dismissing a dialog that is already gone.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    public class CourseItemAdapter extends BaseAdapter {

        List<CourseItem> courseItems;
        private LayoutInflater inflater;

        CourseItemAdapter(Context context, List<CourseItem> courseItems) {
            inflater = LayoutInflater.from(context);
            this.courseItems = courseItems;
        }


        @Override
        public int getCount() {
            return courseItems.size();
        }

        @Override
        public Object getItem(int position) {
            return courseItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // A row is inflated only when no recycled view is passed in. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.list_item_course, null);
                holder.titleView = convertView.findViewById(ViewRes.tv_title);
                holder.valueView = convertView.findViewById(ViewRes.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both texts are cleared first because a recycled row still holds the previous item's
            // text and the loop below appends to it.
            holder.titleView.setText("");
            holder.valueView.setText("");
            CourseItem courseItem = courseItems.get(position);
            holder.titleView.setText(getTypeName(courseItem.type));
            List<String> items = courseItem.items;

            // Each entry gets a bullet prefix, and entries are separated by newlines with none
            // after the last one, so a list of a and b renders as two bullet lines. An empty list
            // leaves the value blank.
            for (int i = 0; i < items.size(); i++) {
                String item = items.get(i);
                holder.valueView.append("\u2022");
                holder.valueView.append(item);
                if (i != items.size() - 1) {
                    holder.valueView.append("\n");
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView valueView;
        }
    }

    /**
     * Maps each item type to its localized label through ResourceUtils. Any case not listed falls
     * back to an empty string.
     */
    private String getTypeName(DzUpdateCourseItemType type) {
        switch (type) {
            case DzUpdateCourseItemTypeNew: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_new);
            }
            case DzUpdateCourseItemTypeModify: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_modify);
            }
            case DzUpdateCourseItemTypeRemove: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_delete);
            }
            case DzUpdateCourseItemTypeOptimize: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_optimization);
            }
            case DzUpdateCourseItemTypeFixBug: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_fix);
            }
            case DzUpdateCourseItemTypeOther: {
                return ResourceUtils.getString(DzCommonStringIds.DzCommon_other);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * One dialog entry: a type for the heading and the lines listed under it. The fields are
     * package-private and are set only by the two-argument constructor.
     */
    public static class CourseItem {
        DzUpdateCourseItemType type;
        List<String> items;

        public CourseItem() {

        }

        public CourseItem(DzUpdateCourseItemType type, List<String> items) {
            this.type = type;
            this.items = items;
        }
    }

    public enum DzUpdateCourseItemType {
        DzUpdateCourseItemTypeNew,                  // 新特性
        DzUpdateCourseItemTypeModify,               // 功能更新
        DzUpdateCourseItemTypeRemove,               // 功能删除
        DzUpdateCourseItemTypeOptimize,             // 功能优化
        DzUpdateCourseItemTypeFixBug,               // Bug修复
        DzUpdateCourseItemTypeOther,                // 其他
    }

    public interface CourseCallback {

    }
}
