package com.syrovia.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.menu.AppInfoMenuItem;

import com.syrovia.common.BrowserLauncher;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MenuItem2;
import com.syrovia.view.menu.NameValueItem;

public class DzAboutUsActivity extends DzActivity {
    private DzListView aboutList;
    private TextView versionText;
    private AlertView alertView;

    /**
     * Menu style 8, the default returned by getMenuStyle, adds rows through appendItem with the
     * item mode; any other style uses addItem.
     */
    private void addMenuItem(ItemsBuilder builder, MenuItem2 item) {
        if (getMenuStyle() == 8) {
            builder.appendItem(item, getItemMode());
        } else {
            builder.addItem(item);
        }
    }

    private void appendText(StringBuilder builder, String text) {
        appendPart(builder, text, null);
    }

    /**
     * Empty parts are skipped entirely, and a separator goes only between two written parts, so an
     * empty first part never leaves a leading separator. Example: "Notes" and version text "V1.2"
     * with a space give "Notes V1.2"; an empty name gives just "V1.2".
     */
    private void appendPart(StringBuilder builder, String part, String separator) {
        if (!StringUtils.isEmpty(part)) {
            if (builder.length() > 0 && separator != null) {
                builder.append(separator);
            }
            builder.append(part);
        }
    }

    private void initViews() {
        aboutList = findViewById(DialogViewRes.list_about_us);
        versionText = findViewById(DialogViewRes.app_version);
        ((FrameLayout) findViewById(DialogViewRes.fl_layout)).setBackgroundColor(getBackgroundColor());
    }

    private void buildMenu() {
        // Two groups, each opened by a blank item and closed by endGroup: the app info row alone,
        // then agreement, privacy and the optional website, email and phone rows.
        ItemsBuilder itemsBuilder = new ItemsBuilder(getItemMode());
        itemsBuilder.addBlankItem();
        addMenuItem(itemsBuilder, new AppInfoMenuItem(getIconRes(), getAppName()));
        itemsBuilder.endGroup();
        itemsBuilder.addBlankItem();
        addMenuItem(itemsBuilder, new NameValueItem(null, AppStringRes.dzview_agreement_user, null) {
            @Override
            public void onClick(View view) {
                // A non-empty URL from StringUtils opens through BrowserLauncher; otherwise
                // DzWebViewActivity shows its own page.
                String url = StringUtils.userAgreementUrl;
                if (StringUtils.isNotEmpty(url)) {
                    BrowserLauncher.openUrl(DzAboutUsActivity.this, url);
                } else {
                    DzWebViewActivity.startUserAgreement(DzAboutUsActivity.this, null);
                }
            }
        });
        addMenuItem(itemsBuilder, new NameValueItem(null, AppStringRes.DzCommon_privacy_policy, null) {
            @Override
            public void onClick(View view) {
                String url = StringUtils.privacyPolicyUrl;
                if (StringUtils.isNotEmpty(url)) {
                    BrowserLauncher.openUrl(DzAboutUsActivity.this, url);
                } else {
                    DzWebViewActivity.startPrivacyPolicy(DzAboutUsActivity.this, null);
                }
            }
        });
        // A contact row is added only when its getter returns VISIBLE; GONE and INVISIBLE both
        // leave it out.
        if (getWebsiteVisibility() == View.VISIBLE) {
            addMenuItem(itemsBuilder, new NameValueItem(null, AppStringRes.DzCommon_offical_website, getWebsiteUrl()) {
                @Override
                public void onClick(View view) {
                    // The row's base onClick runs first, then the URL opens.
                    super.onClick(view);
                    BrowserLauncher.openUrl(DzAboutUsActivity.this, DzAboutUsActivity.this.getWebsiteUrl());
                }
            });
        }
        if (getEmailVisibility() == View.VISIBLE) {
            addMenuItem(itemsBuilder, new NameValueItem(null, AppStringRes.DzCommon_email, AppStringRes.dzview_about_us_email) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    BrowserLauncher.sendEmail(DzAboutUsActivity.this, ResourceUtils.getString(AppStringRes.dzview_about_us_email));
                }
            });
        }
        if (getPhoneVisibility() == View.VISIBLE) {
            addMenuItem(itemsBuilder, new NameValueItem(null, AppStringRes.DzCommon_phone, AppStringRes.dzview_about_us_phone) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    // An action sheet offers the phone number and a cancel button. Any position
                    // other than -1 moves on to showCallDialog.
                    alertView = new AlertView(null, null, ResourceUtils.getString(AppStringRes.DzCommon_cancel), new String[]{ResourceUtils.getString(AppStringRes.dzview_about_us_phone)}, null, DzAboutUsActivity.this, AlertView.Style.ActionSheet, (Object obj, int position) -> { showCallDialog(obj, position); });
                    alertView.show();
                }

                /**
                 * 弹出拨号确认框
                 */
                private void showCallDialog(Object obj, int position) {
                    if (position != -1) {
                        // The sheet closes at once before the confirmation alert takes its place
                        // in alertView.
                        alertView.dismissImmediately();
                        // Button labels come from the dzview_dialog_call array; any position other
                        // than -1 dials the number.
                        alertView = new AlertView(ResourceUtils.getString(AppStringRes.dzview_about_us_phone),null, ResourceUtils.getString(AppStringRes.DzCommon_cancel), ResourceUtils.getStringArray(DialogCallRes.dzview_dialog_call), null, DzAboutUsActivity.this, AlertView.Style.Alert, (Object obj1, int position1) -> { callPhone(obj1, position1); });
                        alertView.show();
                    }
                }

                /**
                 * 拨打电话
                 */
                private void callPhone(Object obj1, int position1) {
                    if (position1 != -1) {
                        BrowserLauncher.dialPhone(DzAboutUsActivity.this, ResourceUtils.getString(AppStringRes.dzview_about_us_phone));
                    }
                }
            });
        }
        itemsBuilder.endGroup();
        aboutList.setAdapter(itemsBuilder.build());
    }

    private void fillVersionInfo() {
        StringBuilder ret = new StringBuilder();
        appendText(ret, ResourceUtils.getString(AppStringRes.app_name));
        // The version line uses the name from DzApplication and follows the app name after a
        // space.
        appendPart(ret, ResourceUtils.formatString(AppStringRes.dzview_about_us_version, DzApplication.getVersionName(false)), " ");
        appendPart(ret, ResourceUtils.getString(AppStringRes.dzview_beian), "\n");
        appendPart(ret, ResourceUtils.formatString(AppStringRes.dzview_about_us_copyright, DzTime.formatNow(DzTime.TimeFormat.Year)), "\n");
        versionText.setText(ret.toString());
    }

    /**
     * 设置内容
     */
    private void setupContent() {
        setTitle(ResourceUtils.getString(AppStringRes.DzCommon_about_us));
        setTitleTypeface(getTypeface());
        fillVersionInfo();
    }

    protected int getIconRes() {
        return DrawableRes.app_icon;
    }

    protected String getAppName() {
        return ResourceUtils.getString(AppStringRes.app_name);
    }

    protected int getEmailVisibility() {
        return View.VISIBLE;
    }

    protected int getMenuStyle() {
        return 8;
    }

    protected ItemMode getItemMode() {
        return ItemMode.RoundedRectangle;
    }

    protected int getBackgroundColor() {
        return ResourceUtils.getColor(ColorRes.iOS_list_back);
    }

    protected int getPhoneVisibility() {
        return View.VISIBLE;
    }

    protected int getWebsiteVisibility() {
        return View.VISIBLE;
    }

    protected Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    protected String getWebsiteUrl() {
        return String.format("https://%s", ResourceUtils.getString(AppStringRes.dzview_about_us_site));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DialogLayoutRes.activity_about_us);
        initViews();
        setupContent();
        buildMenu();
    }

    @Override
    protected void onDestroy() {
        // Only a dialog that is still showing is dismissed before the activity goes away.
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        }
        super.onDestroy();
    }
}
