/*
 * Carries the value picked in the production-place chooser back into the tobacco screen.
 */
package com.syrovia.ycjqgl.main;

import android.app.Activity;

import com.syrovia.view.DzActivity;

class ProPlaceChooseCallback extends DzActivity.ActivityListener {
    final ProPlaceItem proPlaceItem;

    ProPlaceChooseCallback(ProPlaceItem proPlaceItem) {
        this.proPlaceItem = proPlaceItem;
    }

    @Override
    public void onOk(Activity activity, Object value) {
        proPlaceItem.setValue(value);
        // The cast requires the chooser to return a String; the row shows the same value, and
        // saving later reads the record's proPlace.
        proPlaceItem.tobaccoActivity.editingTobacco.proPlace = (String) value;
    }
}
