/*
 * A base splash activity that requests its required and optional permissions in one call and,
 * after a delay, routes on the outcome stored in splashState. All granted, or only optional ones
 * missing, leads to the subclass's onSplashFinished. Missing required ones shows a dialog that
 * finishes the activity. Back presses and splash clicks race with the delayed callback.
 * startNextPage sets splashState to -1 after acting, so it acts once per permission result.
 */
package com.syrovia.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzCommonStringIds;
import com.syrovia.common.PermissionUtils;

/**
 * 启动界面，如Splash、Guide等。
 * 申请权限后，根据结果进入下一个界面或提示权限被拒绝。
 */
public abstract class DzSplashActivity extends DzActivity
{
    protected final String[] requiredPermissions;
    protected final String[] optionalPermissions;

    protected final int splashDuration;
    protected final int failedSplashDuration;

    //-1 finished
    // 0 inited
    // 1 granted
    // 2 denied required permissions
    // 3 denied optional permissions
    protected int splashState = 0;

    /**
     * The delays are read once here through overridable getters. Overrides run before the
     * subclass's own field initializers, so they should return values that do not depend on
     * subclass fields.
     */
    public DzSplashActivity(String[] requirePermissions, String[] optionalPermissions) {
        this.splashDuration = getSplashDelay();
        this.failedSplashDuration = getFailedSplashDelay();
        this.requiredPermissions = requirePermissions;
        this.optionalPermissions = optionalPermissions;
    }

    protected boolean isRelaunchCheckEnabled() {
        return true;
    }

    protected int getSplashDelay() {
        return 1500;
    }

    protected int getFailedSplashDelay() {
        return 800;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlers = new Handler[0];

        // 如果界面是被带到前台的（FLAG_ACTIVITY_BROUGHT_TO_FRONT），就不处理，直接finish。
        // 由子类决定是否启用该检查
        if(isRelaunchCheckEnabled() && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onBackPressed() {
        // -1 turns any pending startNextPage into a no-op, so delayed navigation cannot fire after
        // back; finish itself is posted 10 ms later.
        splashState = -1;
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }

    public void onSplashClick(View v) {
        // In state 0, before any permission result, clicks are ignored. After a result, a click
        // runs startNextPage without waiting out the delay, and the still-pending delayed call
        // then finds -1 and does nothing.
        if(splashState != 0) {
            HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNextPage();
                }
            }, 10);
        }
    }

    protected void checkPermissionsThenStart() {
        // Null arrays count as length 0; required permissions go first, so their count marks the
        // boundary used in onFailed.
        final int requiredLength = requiredPermissions == null ? 0 : requiredPermissions.length;
        final int optionalLength = optionalPermissions == null ? 0 : optionalPermissions.length;
        final String[] allPermissions = new String[requiredLength + optionalLength];
        DzArrays.copyInto(allPermissions, 0, requiredPermissions);
        DzArrays.copyInto(allPermissions, requiredLength, optionalPermissions);

        PermissionUtils.requestPermissions(this, allPermissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onFailed(final String[] deniedPermissions, final int grantedCount) {
                // Only the granted count is compared, not which permissions were granted. Example:
                // two required and one optional with grantedCount 2 gives state 3 and the app
                // continues; grantedCount 1 gives state 2 and the denial dialog.
                splashState = grantedCount < requiredLength ? 2 : 3;
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNextPage();
                    }
                }, isSplashDelayEnabled() ? failedSplashDuration : 0);
            }

            @Override
            public void onSuccess(final String[] grantedPermissions) {
                splashState = 1;
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNextPage();
                    }
                }, isSplashDelayEnabled() ? splashDuration : 0);
            }
        });
    }

    /** 是否允许延时 */
    protected boolean isSplashDelayEnabled() {
        return true;
    }

    protected void showPermissionDeniedDialog(int splashState) {
        // Clicking the dialog button finishes the activity, so state 2 never reaches
        // onSplashFinished.
        DialogUtils.createSimpleDialog(this, AppStringRes.app_name,
                //权限被拒后的提示，子类可以进一步修改，或者扩展
                //这里只提示文件读写权限被拒绝
                ResourceUtils.formatString(DzCommonStringIds.DzCommon_shouldShowRequestPermissionRationale, ResourceUtils.getString(AppStringRes.DzCommon_readWriteExternalStorage)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    protected void startNextPage() {
        // States 0 and -1 match no case and do nothing; the state is set to -1 afterward in every
        // case.
        switch(this.splashState) {
            case 1:
                onSplashFinished(splashState);
                break;
            case 2:
                showPermissionDeniedDialog(splashState);
                break;
            case 3:
                onSplashFinished(splashState);
                break;
        }
        splashState = -1;
    }

    /** 处理进下一个界面的逻辑 */
    protected abstract void onSplashFinished(int splashState);
}
