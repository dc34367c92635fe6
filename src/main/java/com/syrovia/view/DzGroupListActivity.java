/*
 * A list page with a segment control on top that hands its views and events to the activity's
 * listener when that listener is a GroupListListener. onCreate injects this activity, the list
 * view and the segment view into the listener. Segment changes and title option clicks are then
 * forwarded to it. With any other listener, segment changes are ignored and title clicks reach
 * only the base handlers.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * 带分段控件的列表页面，事件转发给 {@link GroupListListener}。
 */
@SuppressLint("HandlerLeak")
public class DzGroupListActivity extends DzActivity implements listener.OnChangeListener {
    protected DzListView listView;
    protected IOSSegmentView segmentView;

    @Override
    public void onChanged(View sender, int groupIndex, int itemIndexInGroup, IOSStyleView.OnChangeType changeType) {
        if (listener instanceof GroupListListener) {
            ((GroupListListener) listener).onSegmentChanged(sender, groupIndex, itemIndexInGroup, changeType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DialogLayoutRes.activity_grouplist_ios);
        listView = findViewById(DialogViewRes.lv_listview);
        segmentView = findViewById(DialogViewRes.lv_group);
        // The activity itself is the segment view's change listener, which is how onChanged
        // receives the events it forwards.
        segmentView.setOnChangedListener(this);
        if (listener instanceof GroupListListener) {
            ((GroupListListener) listener).activity = this;
            ((GroupListListener) listener).listView = listView;
            ((GroupListListener) listener).segmentView = segmentView;
        }
    }

    @Override
    public void onTitleOption2Click(View sender) {
        // In each of the three title option callbacks, the base handler runs before the listener's
        // handler.
        super.onTitleOption2Click(sender);
        if (listener instanceof GroupListListener) {
            ((GroupListListener) listener).onTitleOption2Click(sender);
        }
    }

    @Override
    public void onTitleOption3Click(View sender) {
        super.onTitleOption3Click(sender);
        if (listener instanceof GroupListListener) {
            ((GroupListListener) listener).onTitleOption3Click(sender);
        }
    }

    @Override
    public void onTitleOptionClick(View sender) {
        super.onTitleOptionClick(sender);
        if (listener instanceof GroupListListener) {
            ((GroupListListener) listener).onTitleOptionClick(sender);
        }
    }
}
