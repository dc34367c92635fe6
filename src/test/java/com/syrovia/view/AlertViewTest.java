package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.alertView.view.AlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertViewTest {
    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void tapsReportTheButtonPositionAndCancelMinusOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> positions = new ArrayList<>();
        for (AlertView.Style style : AlertView.Style.values()) {
            for (String tap : new String[]{"Delete", "Share", "Cancel"}) {
                AlertView alert = new AlertView("Title", "Message", "Cancel", new String[]{"Delete"}, new String[]{"Share"},
                        activity, style, (Object o, int position) -> positions.add(position));
                alert.show();
                click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tap);
                assertFalse(alert.isShowing());
            }
        }
        assertEquals(List.of(0, 1, -1, 0, 1, -1), positions);
    }
}
