/*
 * A ListView that remembers its scroll position, can rebuild its rows after data changes, and
 * grows to full height inside scrolling parents. An internal scroll listener saves the first
 * visible position and its offset whenever scrolling stops. refreshList notifies the adapter,
 * drops the laid-out rows and clears the recycler by reflection, or sets the adapter again when
 * that fails. It then restores the saved position on Android 12 and later.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovia.common.DzLog;
import com.syrovia.common.ReflectUtils;

public class DzListView extends ListView {
    public static final DzLog LOG = DzLog.getLogger("DzListView");
    private int savedFirstPosition = 0;
    private int savedTop = 0;

    public DzListView(Context context) {
        this(context, null);
    }

    public DzListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A later setOnScrollListener call replaces this listener, and the position would then no
        // longer be saved.
        setOnScrollListener(new OnScrollListener() {
            /**
             * 滚动状态改变时调用
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_IDLE: 无滚动状态，即列表静止
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // The catch covers an empty list, where getChildAt(0) is null, and savedTop
                    // then keeps its old value. For example, a first child at top 40 with padding
                    // 16 saves an offset of 24.
                    try {
                        // 获取第一个可见 View 的位置（用于定位）
                        savedFirstPosition = view.getFirstVisiblePosition();
                        // 获得第一个可见 View 相对 ListView 内容区顶部的偏移
                        savedTop = view.getChildAt(0).getTop() - view.getPaddingTop();
                    } catch (Exception ignored) {}
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    /**
     * Returns the adapter the caller supplied, looking through the HeaderViewListAdapter that
     * ListView adds when headers or footers exist. A null list gives null.
     */
    public static ListAdapter unwrapAdapter(ListView lv) {
        if (lv == null)
            return null;

        ListAdapter adapter = lv.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    public boolean resetRecycler() {
        // Reaches the framework's private recycle bin through reflection. A false result makes
        // refreshList fall back to setAdapter.
        Object recycler = ReflectUtils.getFieldValue(this, "mRecycler");
        if (recycler == null)
            return false;

        // 通过反射清空回收器
        try {
            ReflectUtils.invokeMethod(ReflectUtils.findMethod(recycler.getClass(), "clear"), recycler);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        // 按适配器的类型数重新设置回收器
        ListAdapter adapter = unwrapAdapter(this);
        // setViewTypeCount is applied only to a BaseAdapter, so other adapter types skip that
        // step.
        if (adapter instanceof BaseAdapter) {
            try {
                int viewTypeCount = ((BaseAdapter) adapter).getViewTypeCount();
                ReflectUtils.invokeMethod(ReflectUtils.findMethod(recycler.getClass(), "setViewTypeCount", int.class), recycler, viewTypeCount);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public void refreshList() {
        ListAdapter adapter = unwrapAdapter(this);
        if (adapter == null)
            return;

        if (adapter instanceof BaseAdapter)
            ((BaseAdapter) adapter).notifyDataSetChanged();

        // Rows are dropped from the layout before the recycler is cleared, so stale views are
        // neither shown nor reused.
        removeAllViewsInLayout();

        if (!resetRecycler())
            setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setSelectionFromTop(savedFirstPosition, savedTop);
        }
    }

    /**
     * 获取当前 ListView 里面被选中的 Item。
     *
     * @return 被选中的 Item，如果没有， 则返回 null。
     */
    public Object getCheckedItem() {
        // The position is resolved against getAdapter(), which may be the header-wrapped adapter
        // and matches the positions ListView uses for checked items.
        int selectedItemPosition = getCheckedItemPosition();
        if (selectedItemPosition < 0)
            return null;

        return getAdapter().getItem(selectedItemPosition);
    }

    // 0: 尚未判断；1: 位于可滚动的父容器中；2: 不在可滚动的父容器中
    protected int measureMode = 0;

    @Override
    protected void onAttachedToWindow() {
        // Reset on attach so the ancestor check runs again if the view is attached under a
        // different parent.
        measureMode = 0;
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureMode == 0) {
            measureMode = 2;

            try {
                // 位于 ScrollView 或其它列表中时，给出足够大的高度以显示全部 item
                for (ViewParent currParent = getParent(); currParent != null; currParent = currParent.getParent()) {
                    if (currParent instanceof ScrollView || currParent instanceof AbsListView) {
                        measureMode = 1;
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }

        // AT_MOST with 536870911, a size that fits within the MeasureSpec size bits, lets the list
        // measure every row and take their total height.
        super.onMeasure(widthMeasureSpec, measureMode == 1
                ? MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST)
                : heightMeasureSpec
        );
    }
}
