package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import com.syrovia.view.DialogCallRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers the code gives for resources reach the named resources of the built table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void pinnedNumbersNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("DzCommon_cancel", res.getResourceEntryName(DzCommonStringIds.DzCommon_cancel));
        assertEquals("Cancel", res.getString(DzCommonStringIds.DzCommon_cancel));
        assertEquals("foreground_on_light", res.getResourceEntryName(ColorResources.foreground_on_light));
        assertEquals(0xDE000000, res.getColor(ColorResources.foreground_on_light, null));
        assertEquals("dzview_dialog_call", res.getResourceEntryName(DialogCallRes.dzview_dialog_call));
        assertEquals(1, res.getStringArray(DialogCallRes.dzview_dialog_call).length);
    }

    @Test
    public void chineseLocaleReportsItsActualLanguage() {
        // DzApplication reads the language it shows from this string, under the locale it set.
        assertEquals("SIMPLIFIED_CHINESE", RuntimeEnvironment.getApplication().getString(DzCommonStringIds.DzCommon_actual_language));
    }
}
