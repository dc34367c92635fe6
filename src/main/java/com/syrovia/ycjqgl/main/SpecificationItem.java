/*
 * Shows the tobacco's specification as a menu row and, on tap, starts ChooseItemActivity with the
 * configured specification options. Its structure matches ProPlaceItem, differing only in the
 * title, the record field and the option list. It holds the owning TobaccoInfoActivity so that the
 * callback can reach editingTobacco and canEdit decides whether the tap opens anything.
 */
package com.syrovia.ycjqgl.main;

import android.content.Intent;
import android.view.View;

import com.syrovia.common.StringUtils;
import com.syrovia.common.DataHolder;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;

class SpecificationItem extends NameValueItem {
    final TobaccoInfoActivity tobaccoActivity;

    SpecificationItem(TobaccoInfoActivity tobaccoActivity, CharSequence name, CharSequence value) {
        super(name, value);
        this.tobaccoActivity = tobaccoActivity;
    }

    @Override
    public void onClick(View v) {
        // Without edit rights the row is display-only, and the tap does nothing.
        if (tobaccoActivity.canEdit()) {
            Intent specificationIntent = new Intent(tobaccoActivity.activity, ChooseItemActivity.class);
            // Title, current value (empty if unset) and option list are placed in DataHolder
            // before the chooser starts. The chooser's result comes back through
            // SpecificationChooseCallback.
            DataHolder.getInstance().put("title", ResourceUtils.getString(R.string.tobacco_specification));
            DataHolder.getInstance().put("itemValue", StringUtils.isEmpty(tobaccoActivity.editingTobacco.specification) ? ""
                    : tobaccoActivity.editingTobacco.specification);
            // The options come from the shared DzPublicSetting list, so every specification row
            // offers the same choices.
            DataHolder.getInstance().put("itemList", DzPublicSetting.specificationOptions);
            DzActivity.showIntent(specificationIntent, tobaccoActivity.activity, new SpecificationChooseCallback(this));
        }
    }
}
