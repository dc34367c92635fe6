/*
 * Carries the value picked in the specification chooser back into the tobacco screen, updating
 * both the SpecificationItem row and the record.
 */
package com.syrovia.ycjqgl.main;

import android.app.Activity;

import com.syrovia.view.DzActivity;

class SpecificationChooseCallback extends DzActivity.ActivityListener {
    final SpecificationItem specificationItem;

    SpecificationChooseCallback(SpecificationItem specificationItem) {
        this.specificationItem = specificationItem;
    }

    @Override
    public void onOk(Activity activity, Object value) {
        specificationItem.setValue(value);
        // The cast requires a String result; setting the record field is what a later save stores.
        specificationItem.tobaccoActivity.editingTobacco.specification = (String) value;
    }
}
