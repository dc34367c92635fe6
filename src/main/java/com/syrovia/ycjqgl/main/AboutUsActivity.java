/*
 * Supplies the shared DzAboutUsActivity screen with this app's icon drawable and displayed name,
 * which are the only parts it overrides.
 */
package com.syrovia.ycjqgl.main;

import com.syrovia.view.DzAboutUsActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;

public class AboutUsActivity extends DzAboutUsActivity {
    @Override
    protected int getIconRes()
    {
        return R.drawable.icon_app;
    }

    @Override
    protected String getAppName()
    {
        return ResourceUtils.getString(R.string.shown_app_name);
    }
}
