/*
 * A single-list page template that shares its layout, list view and title buttons with the
 * listener when it is a MenuListActivity. onCreate picks the content layout, sets up the title
 * bar, and finds the list and a swipe-refresh layout that stays disabled. It then injects itself
 * and the list into the listener. Title option clicks go to the base handler and then to that
 * listener.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 单一列表页面模板。
 *
 */
@SuppressLint("HandlerLeak")
public class DzListViewActivity extends DzActivity {
    protected DzListView listView;
    public SwipeRefreshLayout refreshLayout;

    public static void start(Context startingActivity, ActivityListener listener) {
        showClass(DzListViewActivity.class, startingActivity, listener);
    }

    /**
     * Subclasses can override this to supply their own layout when the listener gives none.
     */
    public int getLayoutId() {
        return DialogLayoutRes.activity_listview_ios;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 优先使用监听者提供的布局资源号，否则使用默认布局
        int nResultRes = listener == null ? -1 : listener.getResultCodeHint();
        if (nResultRes <= 0)
            nResultRes = getLayoutId();
        if (nResultRes <= 0)
            nResultRes = DialogLayoutRes.activity_listview_ios;
        setContentView(nResultRes);

        View view = findViewById(DialogViewRes.title_main);
        if (view != null) {
            DisplayUtil.setupTitleView(view, this);
        }
        // 列表显示到界面上的视图
        listView = findViewById(DialogViewRes.lv_listview);
        refreshLayout = findViewById(DialogViewRes.refreshLayout);
        refreshLayout.setEnabled(false);

        if (listener instanceof MenuListActivity) {
            ((MenuListActivity) listener).activity = this;
            ((MenuListActivity) listener).listView = listView;
        }

        // onBackPressed runs after setup, so a page recreated from saved state is built and then
        // closed at once.
        if (savedInstanceState != null)      // 由系统重建时直接返回
        {
            onBackPressed();
        }
    }

    @Override
    public void onTitleOption2Click(View sender) {
        super.onTitleOption2Click(sender);
        if (listener instanceof MenuListActivity) {
            ((MenuListActivity) listener).onTitleOption2Click(sender);
        }
    }

    @Override
    public void onTitleOption3Click(View sender) {
        super.onTitleOption3Click(sender);
        if (listener instanceof MenuListActivity) {
            ((MenuListActivity) listener).onTitleOption3Click(sender);
        }
    }

    @Override
    public void onTitleOptionClick(View sender) {
        super.onTitleOptionClick(sender);
        if (listener instanceof MenuListActivity) {
            ((MenuListActivity) listener).onTitleOptionClick(sender);
        }
    }
}
