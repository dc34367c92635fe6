package com.syrovia.view;

import android.view.View;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;

/**
 * Base of the pages shown by {@link DzGroupListActivity}. The screen fills in its views before the
 * page's onPostCreate2 runs and forwards segment changes and title option clicks.
 */
public abstract class GroupListListener extends DzActivity.ActivityListener {

	protected DzGroupListActivity activity;
	protected DzListView listView;
	protected IOSSegmentView segmentView;

	protected void onSegmentChanged(View sender, int groupIndex, int itemIndexInGroup, IOSStyleView.OnChangeType changeType) {
	}

	protected void onTitleOptionClick(View view) {
	}

	protected void onTitleOption2Click(View view) {
	}

	protected void onTitleOption3Click(View view) {
	}
}
