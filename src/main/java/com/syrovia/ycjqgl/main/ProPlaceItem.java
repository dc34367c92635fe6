/*
 * Shows the tobacco's production place as a menu row and, when the record is editable, opens
 * ChooseItemActivity with the list of production places. The chooser's parameters are shared
 * through DataHolder keys rather than intent extras. The picked value returns through
 * ProPlaceChooseCallback, which writes it to this row and to the same editingTobacco of the owning
 * screen.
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

class ProPlaceItem extends NameValueItem {
    final TobaccoInfoActivity tobaccoActivity;

    ProPlaceItem(TobaccoInfoActivity tobaccoActivity, CharSequence name, CharSequence value) {
        super(name, value);
        this.tobaccoActivity = tobaccoActivity;
    }

    @Override
    public void onClick(View v) {
        // Users who cannot edit see the row but get no reaction to a tap.
        if (tobaccoActivity.canEdit()) {
            Intent specificationIntent = new Intent(tobaccoActivity.activity, ChooseItemActivity.class);
            // Parameters go through DataHolder before the intent starts. The chosen value comes
            // back through ProPlaceChooseCallback.
            DataHolder.getInstance().put("title", ResourceUtils.getString(R.string.tobacco_proPlace));
            // An unset place is passed as an empty string, so the chooser always gets a string for
            // the current value.
            DataHolder.getInstance().put("itemValue", StringUtils.isEmpty(tobaccoActivity.editingTobacco.proPlace) ? ""
                    : tobaccoActivity.editingTobacco.proPlace);
            DataHolder.getInstance().put("itemList", DzPublicSetting.productionPlaces);
            DzActivity.showIntent(specificationIntent, tobaccoActivity.activity, new ProPlaceChooseCallback(this));
        }
    }
}
