/*
 * Checks `PermissionUtils.requestPermissions` against a real `CmActivity`. When everything asked
 * for is already granted, the callback reports success at once and no system request is made.
 * Otherwise a request goes to the activity, and the callback fires only when the activity gets
 * `onRequestPermissionsResult`. The callback writes its outcome into `result`, which stays null
 * until it is called.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.pm.PackageManager;

import com.syrovia.view.CmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class PermissionUtilsTest {
    private CmActivity activity;
    /**
     * Either `"success"` or `"failed "` plus the index the callback reports. Null until the
     * callback runs.
     */
    private String result;

    private final PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onSuccess(String[] permissions) {
            result = "success";
        }

        @Override
        public void onFailed(String[] permissions, int index) {
            // `index` is recorded so a test can tell which permission was reported as denied.
            result = "failed " + index;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CmActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionsSucceedWithoutAsking() {
        Shadows.shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // The empty entry next to the granted camera permission still leads to success with no
        // request.
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, ""}, callback);
        assertEquals("success", result);
        // A null last request means the activity was never asked.
        assertNull(Shadows.shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Asks for two permissions, neither granted. It checks that both went into one system request
     * and that no callback ran yet, then answers with `grants` in the same order as `asked`.
     */
    private void answer(int... grants) {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionUtils.requestPermissions(activity, asked, callback);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        assertNull(result);
        // Uses the request code from the recorded request, so the answer matches the request the
        // activity is waiting on.
        activity.onRequestPermissionsResult(request.requestCode, asked, grants);
    }

    @Test
    public void aDenialReportsTheFirstDeniedPermission() {
        // The grant at index 0 passes and the denial at index 1 is reported, so the result is
        // `"failed 1"`.
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("failed 1", result);
    }

    @Test
    public void grantsInTheAnswerSucceed() {
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals("success", result);
    }
}
