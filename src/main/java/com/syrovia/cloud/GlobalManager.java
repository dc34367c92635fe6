package com.syrovia.cloud;

import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ServerConnection;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.CmActivity;

/**
 * The app-wide manager of the cloud side: where the private files lie, how the web API is asked,
 * the start and end of the cloud managers, and the label names the label editor gives. The app
 * supplies one subclass, which registers itself as sGlobalManager and is the initializer the
 * application runs once the user has agreed to the terms.
 */
public abstract class GlobalManager implements ServerConnection.Initializer {
    /**
     * The folder of the private files (settings, login state, cached lists), ending with a
     * separator.
     */
    public static String sPrivatePath = FileUtils.appendSeparator(DzApplication.getAppDataPath(false));

    /**
     * Whether the web API is told the language the lists (fonts, logos, ...) are wanted in.
     */
    public static boolean sWebApiLanguage = true;

    /**
     * The one manager of the app: the last one created.
     */
    public static GlobalManager sGlobalManager;

    protected GlobalManager() {
        sGlobalManager = this;
    }

    /**
     * Starts the cloud managers of users and printer models; the subclass starts its own ones
     * first and calls this last.
     */
    @Override
    public void init(CmActivity activity) {
        FileUtils.createDirectory(sPrivatePath);
        UserManager.init(activity);
        ModelManager.init(activity);
    }

    /**
     * Ends the cloud managers, writing what they still have to save.
     */
    public void fini() {
        UserManager.fini();
        ModelManager.fini();
    }

    /**
     * A label name not used yet, for a new label made in the editor.
     */
    public abstract String getFirstUnusedName(BaseControl control);

    /**
     * Whether a label already has this name.
     */
    public abstract boolean isLabelNameUsed(BaseControl control, String name);
}
