/*
 * Draws one card of the template-choice list for a single LabelInfo. initView reuses or inflates
 * the row, sets the selection look from isSelect, and fits a LabelView preview to the label's
 * aspect ratio. The preview is capped at a quarter of the screen height and loads the label file
 * from the scan base path. It picks a display name from internationalName for the app language,
 * falling back to labelName.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.MenuItem2;

import r2.R;

public class ItemChooseTemplate extends MenuItem2 {

    private Context mContext;
    private final LayoutInflater layoutInflater;
    private LabelsManager.LabelInfo mLabelInfo;

    public ItemChooseTemplate(Context context, LabelsManager.LabelInfo labelInfo) {
        // Null text and icon are passed up because this item draws its own row in initView.
        super(null, null);
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        mLabelInfo = labelInfo;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row carries its ViewHolder in the tag set below, so only a new row pays for
        // inflation and findViewById.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.listitem_choose_template, parent, false);
            holder.labelViewContainer = convertView.findViewById(R.id.choose_template_item_container);
            holder.labelView = convertView.findViewById(R.id.labelView);
            holder.labelName = convertView.findViewById(R.id.labelName);
            holder.tagView = convertView.findViewById(R.id.choose_template_tag);
            convertView.setTag(holder);
        }
        if (mLabelInfo != null) {
            // The background and tag icon are set on every bind, since a recycled row may still
            // show another label's state.
            if (mLabelInfo.isSelect) {
                holder.labelViewContainer.setBackground(ResourceUtils.getDrawable(R.drawable.choose_template_selected));
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.labelViewContainer.setBackground(ResourceUtils.getDrawable(R.drawable.choose_template_normal));
                holder.tagView.setVisibility(View.GONE);
            }
            // Posted so it runs after layout, when getMeasuredWidth gives the real width; a 480 px
            // width and a 40 × 30 label give a height of 360.
            holder.labelView.post(() -> {
                int labelViewMeasureWidth = holder.labelView.getMeasuredWidth();
                // 设置Label View的大小
                ViewGroup.LayoutParams lp = holder.labelView.getLayoutParams();
                float w = mLabelInfo.labelWidth;
                float h = mLabelInfo.labelHeight;

                int height = (int) (labelViewMeasureWidth * h / w);
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so an uncapped preview fills the row
                // width.
                int width = -1;
                double maxHeight = ViewUtils.getScreenHeight(mContext) * 0.25;
                // Capped, the width follows the capped height: 480 px and a 40×30 label give 640.
                if (height > maxHeight) {
                    height = (int) maxHeight;
                    width = (int) (height * w / h);
                }
                lp.height = height;
                lp.width = width;
                holder.labelView.setLayoutParams(lp);
                // The global manager has to be set before loadFile reads the label.
                holder.labelView.setGlobalManager(GlobalManager.sGlobalManager); // 在使用标签之前，先给它设置一个全局对象
                holder.labelView.loadFile(FileUtils.appendSeparator(ScanManger.sScanManger.mBasePath) + mLabelInfo.fileName);
            });

            // 标签名称
            String labelName = mLabelInfo.labelName;
            String internationalName = mLabelInfo.internationalName;
            String appLanguageKey = DzApplication.getLanguage().code;
            if (!StringUtils.isEmpty(internationalName)) {
                // Entries are separated by "|=|" and each is language code "=" name, so
                // "en=Box|=|fr=Boîte" with language "fr" yields "Boîte"; the first matching code
                // wins.
                String[] array = internationalName.split("[|]=[|]");
                for (String s : array) {
                    if (StringUtils.contains(s, "=")) {
                        String[] translate = StringUtils.split(s, "=");
                        if (StringUtils.isEqual(translate[0], appLanguageKey)) {
                            labelName = translate[1];
                            break;
                        }
                    }
                }
            }
            holder.labelName.setText(labelName);
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that a bind needs no lookups.
     */
    class ViewHolder {
        RelativeLayout labelViewContainer;
        LabelView labelView;
        IOSTextView labelName;
        AppCompatImageView tagView;
    }
}
