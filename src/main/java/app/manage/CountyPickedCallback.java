/*
 * Receives the county chosen in the county list. Only a County result is used: its name goes onto
 * the picker item and its id into UserEditPage.editedUser.countyId, and any other object is
 * ignored.
 */
package app.manage;

import android.app.Activity;

import com.syrovia.view.DzActivity;
import com.syrovia.ycjqgl.model.ICounty;

/**
 * 县级单位选择的回调接口
 */
class CountyPickedCallback extends DzActivity.ActivityListener {

    final CountyPickerItem picker;

    CountyPickedCallback(CountyPickerItem picker) {
        this.picker = picker;
    }

    @Override
    public void onOk(Activity activity, Object object) {
        if(object instanceof ICounty.County) {
            ICounty.County county = (ICounty.County) object;
            picker.setValue(county.countyName);
            // 保存选择的县级单位ID
            picker.page.editedUser.countyId = county.id;
        }
    }

}
