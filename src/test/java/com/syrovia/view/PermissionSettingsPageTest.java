package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.NameValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** A MenuListActivity page hosted by DzListViewActivity: its rows, a tap, and the rebuild on return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class PermissionSettingsPageTest {
    private static List<String> rowTexts(DzListViewActivity activity) {
        ListAdapter adapter = activity.listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NameValueItem) {
                View row = adapter.getView(i, null, activity.listView);
                rows.add(((TextView) row.findViewById(DialogViewRes.listitem_name)).getText() + "="
                        + ((TextView) row.findViewById(DialogViewRes.listitem_value)).getText());
            }
        }
        return rows;
    }

    @Test
    public void listsPermissionsAndRebuildsAfterSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.CAMERA);

        PermissionSettingsActivity.launch(app, ItemMode.RoundedRectangle, null);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(DzListViewActivity.class.getName(), started.getComponent().getClassName());
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class, started).setup().get();

        // SDK 35: BLUETOOTH and WRITE_EXTERNAL_STORAGE are dropped as unsupported from Android 12.
        List<String> rows = rowTexts(activity);
        assertEquals(5, rows.size());
        assertEquals("Camera=Enabled", rows.get(2));
        assertEquals("Location=Not enabled", rows.get(1));

        View locationRow = null;
        ListAdapter adapter = activity.listView.getAdapter();
        for (int i = 0, n = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NameValueItem && n++ == 1) locationRow = adapter.getView(i, null, activity.listView);
        }
        assertNotNull(locationRow);
        locationRow.performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(app.getPackageName(), settings.intent.getData().getSchemeSpecificPart());

        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Location=Enabled", rowTexts(activity).get(1));
    }
}
