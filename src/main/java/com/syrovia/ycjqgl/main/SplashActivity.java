/*
 * Runs the app's start-up: the base splash class handles the two permission groups, and both the
 * finished and the denied outcomes continue to checkVersionAndLoadAssets. OperationalControl
 * decides whether bundled assets need refreshing; on update, the font and template archives are
 * unpacked into cache directories and the app version is recorded. Both branches then initialize
 * the Scanner and the application and, after a short delay, open MainActivity and finish. onCreate
 * registers a start-event handler so that nextAction begins the permission check and cancelAction
 * exits the app.
 */
package com.syrovia.ycjqgl.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.AssetUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSplashActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.GlobalManager;

import scanner.Scanner;
import storage.CacheDirs;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends DzSplashActivity {

    public SplashActivity() {
        // The first array holds the Bluetooth permissions and the second INTERNET and WAKE_LOCK;
        // both are handed to DzSplashActivity.
        super(
                new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                },
                new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.WAKE_LOCK
                }
        );
    }

    @Override
    protected int getSplashDelay() {
        return 500;
    }

    @Override
    protected void showPermissionDeniedDialog(int requestCode) {
        // Denied permissions do not stop start-up; the flow continues exactly as after a normal
        // splash finish.
        checkVersionAndLoadAssets();
    }

    @Override
    protected void onSplashFinished(int result) {
        checkVersionAndLoadAssets();
    }

    private void checkVersionAndLoadAssets() {
        OperationalControl.init();
        // onNoUpdate skips all asset copying; onUpdate unpacks both archives and then joins the
        // same initGlobalAndContinue path.
        OperationalControl.sOpControl.checkVersion("defaultLocalAssets", 3, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onNoUpdate() {
                initGlobalAndContinue();
            }

            @Override
            public void onUpdate() {
                // 从assets目录里拷贝字体文件到字体目录并解压
                String fontDir = CacheDirs.fontDir;
                FileUtils.createDirectory(fontDir);
                // Each archive has its own try block, so a failing font copy or unzip is only
                // logged and the template step still runs. The archive is unpacked, with GBK
                // passed as the charset, only when copyAsset returns non-null, and the copied zip
                // is deleted afterwards.
                try {
                    String output = fontDir + "Font.zip";
                    if (AssetUtils.copyAsset(SplashActivity.this, "Font.zip", output) != null) {
                        FileUtils.unzip(output, fontDir, "GBK");
                        FileUtils.delete(output);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // 从assets目录里拷贝模板文件到模板目录并解压
                String templateDir = CacheDirs.localLabelDir;
                FileUtils.createDirectory(templateDir);
                try {
                    String output = templateDir + "Template.zip";
                    if (AssetUtils.copyAsset(SplashActivity.this, "Template.zip", output) != null) {
                        FileUtils.unzip(output, templateDir, "GBK");
                        FileUtils.delete(output);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // 记录当前版本
                String imageMd5 = ResourceUtils.getString(R.string.version_chinese);
                // Stores version_chinese under "version", or an empty string when it is null;
                // onCreate compares this stored value with the resource to decide whether the
                // tap-to-skip listener is attached.
                DzApplication.preferenceManager.put("version", imageMd5 == null ? "" : imageMd5);

                initGlobalAndContinue();
            }
        });
    }

    private void initGlobalAndContinue() {
        Scanner.init();
        Scanner.setHandler(Scanner.handler);
        // Runs the application's initializer (GlobalManager.sGlobalManager) once, after the assets.
        ((DzApplication) getApplication()).initializeWith(SplashActivity.this);

        // 延迟200ms后进入主界面
        SplashActivity activity = this;
        HandlerUtils.getMainHandler().postDelayed(activity::navigateToMain, 200);
    }

    private void navigateToMain() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // The new task flag together with finish() leaves the splash out of the back stack of the
        // main screen.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
        finish();
    }

    /** The splash initializes after its permission step and assets, not at the agreement. */
    @Override
    public boolean shouldInitialize() {
        return false;
    }

    private void onSplashTapped(View view) {
        // Sets fade transitions before handing the tap to the base onSplashClick.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        onSplashClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered only for a fresh launch and before super.onCreate, so the handler is already
        // in place when the base class starts. After nextAction the handlers are cleared, so
        // checkPermissionsThenStart runs once per registration.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) DzApplication.startEvents.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == DzApplication.nextAction) {
                    checkPermissionsThenStart();

                    DzApplication.startEvents.clearHandlers();
                } else if (msg.what == DzApplication.cancelAction) {
                    DzApplication.exitApp();
                }
            }
        });

        super.onCreate(savedInstanceState);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {  // 已被带到前台时直接结束
            // Returning here also skips setContentView and the version check.
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        String lastVersion = (String) DzApplication.preferenceManager.get("version", "");
        String appVersion = ResourceUtils.getString(R.string.version_chinese);
        // Example: a stored value of "" or one that differs from version_chinese counts as a first
        // install, so no tap listener is attached and the splash cannot be skipped; the version is
        // written back only in onUpdate.
        boolean isFirstInstall = (StringUtils.isEmpty(lastVersion) || !StringUtils.isEqual(lastVersion, appVersion));
        if (!isFirstInstall) getTitleBarView().setOnClickListener(this::onSplashTapped);
    }
}
