package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen that is shown over a host activity's content instead of as an activity of its own, such
 * as the scan-and-print overlay: the layout is inflated at once, so a subclass can find its views
 * in rootView from its constructor on; show() lays it over the content and close() takes it away.
 */
public class ScanBaseActivity {
    /** The activity this screen is shown in. */
    protected final Context hostContext;
    /** The inflated layout. */
    protected final View rootView;
    private final ViewGroup container;

    /**
     * @param layoutId  the layout of the screen
     * @param container where the screen is shown; null for the host's whole content
     */
    public ScanBaseActivity(Activity host, int layoutId, ViewGroup container) {
        this.hostContext = host;
        this.container = container != null ? container : host.findViewById(android.R.id.content);
        this.rootView = LayoutInflater.from(host).inflate(layoutId, this.container, false);
    }

    /** Lays the screen over the content; does nothing while it is shown. */
    public void show() {
        if (rootView.getParent() == null) {
            container.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Takes the screen away. */
    public void close() {
        container.removeView(rootView);
    }
}
