package com.syrovia.common;

import com.syrovia.view.CmActivity;

/**
 * The app's link to its servers, which may only be set up once the user has agreed to the
 * terms (see DzApplication.setInitializer and initializeWith).
 */
public class ServerConnection {
    /**
     * Sets up the app's server side (login state, cloud data, ...). DzApplication runs it at most
     * once, on the first activity that asks for it after the agreement.
     */
    public interface Initializer {
        void init(CmActivity activity);
    }
}
