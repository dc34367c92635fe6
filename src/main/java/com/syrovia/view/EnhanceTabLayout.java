/*
 * Wraps a Material TabLayout in a FrameLayout and gives each tab a custom view holding a text and
 * an indicator bar. Colors, indicator size, text size and tab mode come from styled attributes.
 * addTab builds each custom view with createTabView and keeps it in customViews. On selection, the
 * internal listener, and ViewPagerListener once setupWithViewPager is called, recolor every tab's
 * text. They show the indicator only under the selected tab, with a new rounded drawable in the
 * indicator color.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.syrovia.common.DensityUtils;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {
    private TabLayout tabLayout;
    /**
     * Filled by addTab in the same order as the tabs it adds, together with customViews.
     */
    private List<String> tabTitles;
    private List<View> customViews;
    private int indicatorColor;
    private int textColor;

    private int selectTextColor;

    private int indicatorHeight;
    // 指示器宽度：-1 与父布局同宽，0 与文字同宽
    private int indicatorFixedWidth;

    /**
     * Pixels, as read by getDimensionPixelSize; createTabView converts it to sp.
     */
    private int tabTextSize;
    /**
     * 1 means fixed tabs; any other value, including the default 2, means scrollable.
     */
    private int tabMode;

    public EnhanceTabLayout(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        loadAttributes(context,attrs);
        tabTitles = new ArrayList<>();
        customViews = new ArrayList<>();
        // Inflated into this view with attachToRoot true, so view is this layout and the TabLayout
        // is found inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        tabLayout = view.findViewById(R.id.enhance_tab_view);
        tabLayout.setTabMode(tabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // A transparent ripple removes the press effect.
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The loop returns at the first tab without a custom view, so tabs after it keep
                // their previous colors.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View customView= tabLayout.getTabAt(i).getCustomView();
                    if(customView == null){
                        return;
                    }
                    TextView textView = customView.findViewById(R.id.tab_item_text);
                    if (i == tab.getPosition()) {
                        textView.setTextColor(selectTextColor);
                        // A width below -1 leaves the indicator untouched; only text colors
                        // change.
                        if(indicatorFixedWidth <-1){
                            continue;
                        }
                        View viewIndicator=customView.findViewById(R.id.tab_item_indicator);
                        GradientDrawable shape= new GradientDrawable();
                        shape.setColor(indicatorColor);
                        // The corner radius comes from the view_horizontal_padding2 dimension.
                        shape.setCornerRadius(context.getResources().getDimension(R.dimen.view_horizontal_padding2));
                        viewIndicator.setBackgroundDrawable(shape);
                        viewIndicator.setVisibility(VISIBLE);
                    } else {
                        textView.setTextColor(textColor);
                        if(indicatorFixedWidth <-1){
                            continue;
                        }
                        customView.findViewById(R.id.tab_item_indicator).setVisibility(INVISIBLE);
                    }
                }
            }
        });
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EnhanceTabLayout);
        // Defaults when attributes are absent: iOS_image_red for the indicator and selected text,
        // iOS_dark_color for normal text, 1 px height, width -1, 13 px text and mode 2.
        indicatorColor = typedArray.getColor(R.styleable.EnhanceTabLayout_tabIndicatorColor, context.getResources().getColor(ColorRes.iOS_image_red));
        textColor = typedArray.getColor(R.styleable.EnhanceTabLayout_tabTextColor,context.getResources().getColor(ColorRes.iOS_dark_color));
        selectTextColor = typedArray.getColor(R.styleable.EnhanceTabLayout_tabSelectTextColor,context.getResources().getColor(ColorRes.iOS_image_red));
        indicatorHeight =typedArray.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabIndicatorHeight,1);
        // This is stored per instance, so each layout and its ViewPagerListener use the width
        // read for that layout.
        indicatorFixedWidth =typedArray.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabIndicatorWidth,-1);
        tabTextSize =typedArray.getDimensionPixelSize(R.styleable.EnhanceTabLayout_tabTextSize,13);
        tabMode =typedArray.getInt(R.styleable.EnhanceTabLayout_tab_Mode,2);
        typedArray.recycle();
    }

    public static class ViewPagerListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager viewPager;
        /**
         * The layout is held weakly, and its colors, width and custom views are read on each
         * selection instead of being copied.
         */
        private final WeakReference<EnhanceTabLayout> layoutRef;
        public ViewPagerListener(ViewPager viewPager,EnhanceTabLayout layout) {
            this.viewPager = viewPager;
            this.layoutRef = new WeakReference<>(layout);
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Moves the pager first, then repeats the internal listener's recoloring over the
            // layout's custom view list.
            viewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout layout = layoutRef.get();
            List<View> customViews = layout.getCustomViewList();
            // With no custom views, meaning addTab was never called, only the pager moves.
            if(customViews == null || customViews.size() == 0){
                return;
            }
            for (int i = 0; i < customViews.size(); i++) {
                View customView= customViews.get(i);
                if(customView == null){
                    return;
                }
                TextView textView =  customView.findViewById(R.id.tab_item_text);
                if (i == tab.getPosition()) {
                    textView.setTextColor(layout.selectTextColor);
                    if(layout.indicatorFixedWidth <-1){
                        continue;
                    }
                    View viewIndicator = customView.findViewById(R.id.tab_item_indicator);
                    GradientDrawable shape= new GradientDrawable();
                    shape.setColor(layout.indicatorColor);
                    shape.setCornerRadius(viewPager.getResources().getDimension(R.dimen.view_horizontal_padding2));
                    viewIndicator.setBackgroundDrawable(shape);

                    viewIndicator.setVisibility(VISIBLE);
                } else {
                    textView.setTextColor(layout.textColor);
                    if(layout.indicatorFixedWidth <-1){
                        continue;
                    }
                    View viewIndicator = customView.findViewById(R.id.tab_item_indicator);
                    viewIndicator.setVisibility(INVISIBLE);
                }
            }
        }
    }
    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        tabLayout.setOnTabSelectedListener(listener);
    }

    /**
     * Adds the title, builds its custom view with the current attribute values and appends a new
     * tab, so both lists and the tabs keep the same order.
     */
    public void addTab(String text) {
        // 添加到tabTitle集合中
        tabTitles.add(text);
        // 创建自定义的选项卡视图
        View customView = createTabView(getContext(), text,indicatorFixedWidth,indicatorHeight,tabTextSize,textColor);
        customViews.add(customView);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
    }

    /**
     * 创建自定义的选项卡视图
     * indicatorWidth 为 -1 时指示器与父布局同宽，为 0 时与文字同宽
     */
    public static View createTabView(Context context, String text,int indicatorWidth, int indicatorHeight,int tabTextSize,int color){
        // Inflated with no parent; the indicator's layout params come from its own parent inside
        // tab_item_layout.
        View view  = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
        TextView textView = view.findViewById(R.id.tab_item_text);
        View viewIndicator = view.findViewById(R.id.tab_item_indicator);
        // tabTextSize is in pixels while setTextSize takes sp, hence the conversion.
        textView.setTextSize(DensityUtils.pxToSp(context,tabTextSize));
        textView.setTextColor(color);
        textView.setText(text);
        ViewGroup.LayoutParams params=viewIndicator.getLayoutParams();
        // Width -1 matches the parent, 0 sizes the bar to the text plus the text view's horizontal
        // padding, and any other value is taken as pixels. Example: padding 8 and 8 with text
        // measuring 40 px gives a 56 px bar. The text size is set above first, so the paint
        // measures at that size.
        params.width=indicatorWidth == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : indicatorWidth == 0 ?(int) (textView.getPaddingLeft() + textView.getPaint().measureText(text) + textView.getPaddingRight()):indicatorWidth;
        params.height=indicatorHeight;
        viewIndicator.setLayoutParams(params);
        return view;
    }

    public List<View> getCustomViewList() {
        return customViews;
    }
    public TabLayout getTabLayout() {
        return tabLayout;
    }
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Connects tab selection to the pager; this listener runs alongside the internal one, and
        // both recolor the tabs.
        tabLayout.addOnTabSelectedListener(new ViewPagerListener(viewPager,this));
    }
}
