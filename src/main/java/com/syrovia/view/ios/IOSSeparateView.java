/*
 * Shows a row or column of IOSTextView children as a segmented selector, with one child per entry
 * in separates. Content comes from the separateContentList attribute or any setSeparates overload.
 * Each of those rebuilds the list and then calls refreshSeparates, which adds or removes children
 * at the end until the counts match and then restyles every child. Selection is held in
 * selectedIndex and mirrored to the children's selected state by setSelectedIndex, while a click
 * only reports the old index and the clicked index to onChangedListener. Colors, text size and
 * separator width are read once from attributes and later changed by setters that either restyle
 * children directly or call refreshSeparates.
 */
package com.syrovia.view.ios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.OpeProgressListener;
import com.syrovia.view.R;
import com.syrovia.view.ResourceUtils;

import listener.OnChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似iOS分隔的视图。<br>
 * <br>
 * 分隔的内容通过属性表中的“separateContentList”或代码中的setSeparates函数进行设置。
 *
 */
public class IOSSeparateView extends LinearLayout implements View.OnClickListener {

    /**
     * Entries in display order; after refreshSeparates, entry i describes child i. Null entries
     * are never stored, because the array and Iterable overloads skip them and setSeparateCount
     * pads with empty strings.
     */
    protected final ArrayList<CharSequence> separates = new ArrayList<CharSequence>();

    /**
     * Text size in pixels; it is also the upper bound for auto-sizing and part of the padding
     * formula in createSeparateView.
     */
    protected int separateTextSize;
    /**
     * Gap in pixels before every child except the first, applied as topMargin when vertical and
     * leftMargin when horizontal.
     */
    protected int separatorWidth;
    /**
     * The two foreground colors become each child's normal and selected lighting colors; the two
     * background colors fill the rounded shapes built by createSeparateBackground.
     */
    protected int foregroundNormal;
    protected int backgroundNormal;
    protected int foregroundSelected;
    protected int backgroundSelected;

    /**
     * -1 means nothing is selected; otherwise it stays below getSeparateCount() because
     * refreshSeparates clears it when the list shrinks.
     */
    protected int selectedIndex = -1;

    protected OnChangeListener onChangedListener;

    /**
     * When true, setOrientation and refreshSeparates clear the container background;
     * setBackgroundColor sets it to false.
     */
    protected boolean backgroundColorSet;

    public IOSSeparateView(Context context) {
        this(context, null);
    }

    public IOSSeparateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public IOSSeparateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    // 从布局资源中读取属性
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute overrides the resource default read just before it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSSeparateView);

        Resources res = getResources();
        // defWidth is reused below for the border width, so the separator width is taken from it
        // first.
        int defWidth = res.getDimensionPixelSize(R.dimen.iOS_segment_seperator_width);
        separatorWidth = a.getDimensionPixelSize(R.styleable.IOSSeparateView_separatorWidth, defWidth);

        int separateTextSize = res.getDimensionPixelSize(R.dimen.iOS_segment_text_size);
        this.separateTextSize = a.getDimensionPixelSize(R.styleable.IOSSeparateView_separateTextSize, separateTextSize);

        // 设置默认亮暗色
        int foregroundNormal = res.getColor(R.color.iOS_separateForegroundNormal);
        this.foregroundNormal = a.getColor(R.styleable.IOSSeparateView_separateForegroundNormal, foregroundNormal);

        int backgroundNormal = res.getColor(R.color.iOS_separateBackgroundNormal);
        this.backgroundNormal = a.getColor(R.styleable.IOSSeparateView_separateBackgroundNormal, backgroundNormal);

        int foregroundSelected = res.getColor(R.color.iOS_separateForegroundSelected);
        this.foregroundSelected = a.getColor(R.styleable.IOSSeparateView_separateForegroundSelected, foregroundSelected);

        int backgroundSelected = res.getColor(R.color.iOS_separateBackgroundSelected);
        this.backgroundSelected = a.getColor(R.styleable.IOSSeparateView_separateBackgroundSelected, backgroundSelected);

        int notSupportedColor = res.getColor(R.color.MY_HIG_BACKGROUND_COLOR);
        this.notSupportedColor = a.getColor(R.styleable.IOSSeparateView_separateNotSupport, notSupportedColor);

        // 设置默认边框
        if (getPaddingLeft() <= 0) {
            defWidth = res.getDimensionPixelSize(R.dimen.iOS_segment_border_width);
            setPadding(defWidth, defWidth, defWidth, defWidth);
        }

        // 设置默认背景
        if (getBackground() == null) {
            // 采用透明背景
            setBackground(null);
        }

        // 加载分隔的内容
        setSeparates(a.getString(R.styleable.IOSSeparateView_separateContentList));

        // Recycled only after the content list is read. getString returns a String, so the String
        // overload of setSeparates handles it, and a missing attribute gives null, which yields an
        // empty list and no children.
        a.recycle();
    }

    /**
     * Indices whose children get no click listener and a plain notSupportedColor background;
     * setNotSupportedIndexList may set it to null, which isNotSupportedIndex treats as empty.
     */
    protected List<Integer> notSupportedIndexList = new ArrayList<>();

    protected int notSupportedColor;

    private boolean isNotSupportedIndex(int index) {
        return notSupportedIndexList != null && notSupportedIndexList.contains(index);
    }

    /**
     * Stores the list as given without refreshing. Backgrounds follow it on the next
     * refreshSeparates, but click listeners follow it only for children created after that.
     */
    public void setNotSupportedIndexList(List<Integer> notSupportedIndexList) {
        this.notSupportedIndexList = notSupportedIndexList;
    }

    /**
     * 删除所有的分隔
     */
    public void clearSeparates() {
        // Clearing and refreshing removes every child and resets any selection.
        separates.clear();
        refreshSeparates();
    }

    /**
     * 取指定分隔的视图
     *
     * @param index
     *            指定分隔的索引号，从0开始，范围是0到getSeparateCount()-1
     * @return 返回指定分隔的视图
     */
    public IOSTextView getSeparateView(int index) {
        // Bounds are checked against the children, not the entries, so any index outside the
        // current child range gives null.
        if (index >= 0 && index < getChildCount()) {
            return (IOSTextView) getChildAt(index);
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    protected IOSTextView createSeparateView(final int index) {
        // refreshSeparates calls this only for newly appended children, so index is also the
        // child's final position.
        final IOSTextView textView = new IOSTextView(getContext());

        if (getOrientation() == LinearLayout.VERTICAL) {
            // Zero height with weight 1 makes all children share the vertical space equally; the
            // horizontal branch does the same with width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f);
            lp.gravity = Gravity.CENTER;
            // The first child has no leading margin, so n children leave n-1 gaps of
            // separatorWidth.
            if (index > 0) {
                lp.topMargin = separatorWidth;
            }
            textView.setLayoutParams(lp);

        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f);
            lp.gravity = Gravity.CENTER;
            if (index > 0) {
                lp.leftMargin = separatorWidth;
            }
            textView.setLayoutParams(lp);
        }

        // IOSTextView combines this white base color with the lighting color of the current state,
        // so foregroundNormal and foregroundSelected decide what is shown.
        textView.setTextColor(Color.WHITE);
        textView.setLightingColorNormal(foregroundNormal);
        // A pressed lighting color of 0 makes IOSTextView skip the pressed state and use the
        // focused, selected or normal color instead.
        textView.setLightingColorPressed(0);
        textView.setLightingColorSelected(foregroundSelected);
        textView.setGravity(Gravity.CENTER);
        textView.setSelected(false);

        // The check runs only at creation, so not-supported children never reach onClick and
        // cannot be picked by a tap.
        if (!isNotSupportedIndex(index)) {
            textView.setOnClickListener(this);
        }

        textView.setSingleLine(false);
        // On API 27 and up with a positive size, text shrinks uniformly from separateTextSize down
        // to 1 px to fit; otherwise it is fixed at separateTextSize pixels.
        if (separateTextSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, separateTextSize,
                    textView.getAutoSizeStepGranularity(), TypedValue.COMPLEX_UNIT_PX);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, separateTextSize);
        }
        textView.setVisibility(View.VISIBLE);
        // Posted so the height is known after layout. For a 90 px tall child with 30 px text, top
        // and bottom padding become (90-30)/3 = 20 px, with 1 px at the sides.
        textView.post(new Runnable() {
            @Override
            public void run() {
                int v = (textView.getHeight() - separateTextSize) / 3;
                textView.setPadding(1, v, 1, v);
            }
        });
        return textView;
    }

    // 创建按钮背景显示样式
    protected Drawable createSeparateBackground(int index) {
        int radius = getResources().getDimensionPixelSize(R.dimen.iOS_segment_corner_radius);
        // Every corner gets the same radius as an x and y pair, hence eight values; the one shape
        // instance is shared by both drawables.
        float[] outerRadius = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RoundRectShape roundRect = new RoundRectShape(outerRadius, null, null);

        ShapeDrawable selectedShape = new ShapeDrawable(roundRect);
        // Not-supported entries get a single stateless shape, so selection does not change how
        // they look.
        if (isNotSupportedIndex(index)) {
            selectedShape.getPaint().setColor(notSupportedColor);
            return selectedShape;
        }
        selectedShape.getPaint().setColor(backgroundSelected);

        ShapeDrawable normalShape = new ShapeDrawable(roundRect);
        normalShape.getPaint().setColor(backgroundNormal);

        StateListDrawable background = new StateListDrawable();
        // Order matters: the state list takes the first matching entry and EMPTY_STATE_SET matches
        // every state, so the selected shape must be added first.
        background.addState(SELECTED_STATE_SET, selectedShape);
        background.addState(EMPTY_STATE_SET, normalShape);
        return background;
    }

    /**
     * 取按钮正常背景色
     *
     * @see #setBackgroundNormal
     */
    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    /**
     * 取按钮选中背景色
     *
     * @see #setBackgroundSelected
     */
    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    /**
     * 取按钮正常前景色（包括文字和图标）
     *
     * @see #setForegroundNormal
     */
    public int getForegroundNormal() {
        return foregroundNormal;
    }

    /**
     * 取按钮选中前景色（包括文字和图标）
     *
     * @see #setForegroundSelected
     */
    public int getForegroundSelected() {
        return foregroundSelected;
    }

    /**
     * 取当前被设置为选中的文字
     *
     * @return 返回当前被设置为选中的文字内容，如果当前没有设置选中的分隔，就返回null
     * @see #getSelectedIndex
     */
    public CharSequence getSelectedContent() {
        // Relies on selectedIndex staying below the list size, which refreshSeparates and
        // setSelectedIndex maintain.
        return (selectedIndex < 0) ? null : separates.get(selectedIndex);
    }

    /**
     * 取当前被设置为选中的分隔索引号
     *
     * @return 返回当前被设置为选中的分隔索引号，如果没有设置选中的分隔，就返回-1
     * @see #setSelectedIndex
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 取分隔的数量
     *
     * @return 返回分隔的数量
     */
    public int getSeparateCount() {
        return separates.size();
    }

    /**
     * 取分隔文字的字号(像素)
     *
     * @return 返回文字的字号（像素）
     */
    public int getSeparateTextSize() {
        return separateTextSize;
    }

    /**
     * 取分隔之间的线宽
     *
     * @return 返回分隔之间的线宽（像素）
     */
    public int getSeperatorWidth() {
        return separatorWidth;
    }

    /**
     * 单击事件，提供给继承类使用。
     *
     * @param v
     *            当前单击的视图对象
     */
    @Override
    public void onClick(View v) {

        // The child's position is the entry index because children and entries are kept in the
        // same order. Selection is not changed here: the listener gets the current index as the
        // old value and the clicked one as the new value, and selection changes only through
        // setSelectedIndex.
        int index = indexOfChild(v);
        CharSequence separate = separates.get(index);
        int oldIndex = selectedIndex;
        if (onChangedListener != null) {
            onChangedListener.onChanged(this, oldIndex, index, IOSStyleView.OnChangeType.UIClick);
        }
    }

    /**
     * 通过setBackgroundDrawable设置背景
     *
     * @see #setBackgroundColor
     */
    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    /**
     * 设置背景色
     *
     * @see #setBackground
     */
    @Override
    public void setBackgroundColor(int color) {
        // Clears the flag so refreshSeparates and setOrientation leave this color in place.
        backgroundColorSet = false;
        super.setBackgroundColor(color);
    }

    /**
     * 设置按钮正常背景色
     *
     * @see #getBackgroundNormal
     */
    public void setBackgroundNormal(int backgroundNormal) {
        // Equal values skip the work; a change rebuilds every child background through
        // refreshSeparates.
        if (this.backgroundNormal != backgroundNormal) {
            this.backgroundNormal = backgroundNormal;
            refreshSeparates();
        }
    }

    /**
     * 设置按钮选中背景色
     *
     * @see #getBackgroundSelected
     */
    public void setBackgroundSelected(int backgroundSelected) {
        if (this.backgroundSelected != backgroundSelected) {
            this.backgroundSelected = backgroundSelected;
            refreshSeparates();
        }
    }

    /**
     * 设置边框宽度
     *
     * @param width
     *            边框宽度（像素）
     *
     */
    public void setBorderWidth(int width) {
        // The border is plain padding, so this also replaces the default border set while reading
        // attributes.
        setPadding(width, width, width, width);
    }

    /**
     * 设置按钮正常前景色（包括文字和图标）
     *
     * @see #getForegroundNormal
     */
    public void setForegroundNormal(int foregroundNormal) {
        // Foreground changes are pushed to existing children without a rebuild, and new children
        // read the field in createSeparateView. Every child is cast to IOSTextView, so only such
        // children may be in this layout.
        if (this.foregroundNormal != foregroundNormal) {
            this.foregroundNormal = foregroundNormal;
            IOSTextView separate;
            for (int i = 0, n = getChildCount(); i < n; ++i) {
                separate = (IOSTextView) getChildAt(i);
                separate.setLightingColorNormal(foregroundNormal);
            }
        }
    }

    /**
     * 设置按钮选中前景色（包括文字和图标）
     *
     * @see #getForegroundSelected
     */
    public void setForegroundSelected(int foregroundSelected) {
        // Same pattern as setForegroundNormal, for the selected lighting color.
        if (this.foregroundSelected != foregroundSelected) {
            this.foregroundSelected = foregroundSelected;
            IOSTextView separate;
            for (int i = 0, n = getChildCount(); i < n; ++i) {
                separate = (IOSTextView) getChildAt(i);
                separate.setLightingColorSelected(foregroundSelected);
            }
        }
    }

    /**
     * 向分隔视图注册单击事件
     *
     * @param listener
     *            将要注册的onClick事件的回调对象
     */
    public void setOnChangedListener(OnChangeListener listener) {
        onChangedListener = listener;
    }

    /**
     * 在线进度事件的回调对象，该视图不使用。
     *
     * @param listener
     *            onOpeProgress事件的回调对象
     *
     */
    public void setOpeProgressListener(OpeProgressListener listener) {
    }

    /**
     * 设置分隔的布局方向（水平或垂直）
     *
     * @param orientation
     *            新的布局方向，可取值为LinearLayout.HORIZONTAL或LinearLayout.VERTICAL
     *
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // If a superclass constructor calls this override, this class's field initializers have
        // not run yet and separates is still null, hence the check.
        if (separates != null) {
            refreshSeparates();
        }
        if (backgroundColorSet) {
            setBackground(null);
        }

        invalidate();
    }

    /**
     * 设置分隔的数量
     *
     * @param count
     *            分隔的数量，如果为0，表示将所有分隔删除
     *
     */
    public void setSeparateCount(int count) {
        // Zero or negative clears everything; otherwise entries are removed from the end or padded
        // with empty strings. Example: 3 entries and count 5 keep the three and add two empty
        // ones, followed by a single refresh.
        if (count <= 0) {
            clearSeparates();

        } else if (getSeparateCount() != count) {
            while (getSeparateCount() > count) {
                separates.remove(getSeparateCount() - 1);
            }

            while (getSeparateCount() < count) {
                separates.add("");
            }

            refreshSeparates();
        }
    }

    /**
     * 设置指定分隔的有效性，如果分隔无效，就不能选中，并以disable的状态显示
     *
     * @param index
     *            指定分隔的索引号，从0开始，范围是0到getSeparateCount()-1
     * @param enabled
     *            新的有效性
     */
    public void setSeparateEnabled(int index, boolean enabled) {
        // The null check ignores out-of-range indices. Disabling the selected entry also clears
        // the selection, so a disabled child is not left selected.
        View separate = getSeparateView(index);
        if (separate != null) {
            separate.setEnabled(enabled);
            if (!enabled && index == getSelectedIndex()) {
                setSelectedIndex(-1);
            }
        }
    }

    /**
     * 设置分隔文字的字号(像素)
     *
     * @param separateTextSize
     *            新的文字字号（像素）
     *
     */
    public void setSeparateTextSize(int separateTextSize) {
        // A change rebuilds children so the text size reaches them through refreshSeparates.
        if (this.separateTextSize != separateTextSize) {
            this.separateTextSize = separateTextSize;
            refreshSeparates();
        }
    }

    /**
     * Null elements are dropped, which shifts later entries: {"A", null, "B"} gives two entries,
     * with A at 0 and B at 1.
     */
    public void setSeparates(CharSequence[] separates) {
        this.separates.clear();
        if (separates != null) {
            for (CharSequence separate : separates) {
                if (separate != null) {
                    this.separates.add(separate);
                }
            }
        }

        refreshSeparates();
    }

    /**
     * Each non-null element is stored as its toString() text.
     */
    public void setSeparates(Iterable<?> separates) {
        this.separates.clear();
        if (separates != null) {
            for (Object separate : separates) {
                if (separate != null) {
                    this.separates.add(separate.toString());
                }
            }
        }

        refreshSeparates();
    }

    /**
     * 根据任意类型的对象设置所有项目
     *
     * @param asSeparate
     *            任意类型的内容，无法识别的类型会清空所有项目
     *
     */
    public void setSeparates(Object asSeparate) {
        // Checks run in this order. A String[] also passes the CharSequence[] check through array
        // covariance, and any unmatched type, including null, falls through to the empty string
        // and clears the list.
        if (asSeparate instanceof String) {
            setSeparates((String) asSeparate);

        } else if (asSeparate instanceof Integer) {
            // The Integer is passed to ResourceUtils.getString, and the result goes through the
            // String overload like any other string.
            setSeparates(ResourceUtils.getString((Integer) asSeparate));

        } else if (asSeparate instanceof ByteUtils) {
            setSeparates(ResourceUtils.bytesToString(((ByteUtils) asSeparate).bytes));

        } else if (asSeparate instanceof CharSequence[]) {
            setSeparates((CharSequence[]) asSeparate);

        } else if (asSeparate instanceof Iterable) {
            setSeparates((Iterable<?>) asSeparate);

        } else {
            setSeparates("");
        }
    }

    /**
     * 设置分隔视图以字符串的形式表示的所有项目
     *
     * @param separates
     *            新的所有项目内容
     */
    public void setSeparates(String separates) {
        // Null or empty input gives an empty array instead of a split, so the list ends with no
        // entries.
        if (TextUtils.isEmpty(separates)) {
            setSeparates(new String[0]);

        } else {
            setSeparates(StringUtils.split(separates));
        }
    }

    public void setSelectedIndex(int index) {
        // Indices at or past the count are ignored and the selection stays as it was; any negative
        // index means clear.
        if (index >= getSeparateCount()) {
            return;
        }

        if (index < 0) {
            if (selectedIndex < 0) {
                // 如果当前没有选中的项目
                return;
            }
            index = -1;

        } else if (selectedIndex == index) {
            // 不能重复选中
            return;
        }

        // The old child is deselected before the new one is selected. Example: with 2 selected,
        // setSelectedIndex(0) unselects child 2, stores 0 and selects child 0. No listener is
        // called here.
        int oldIndex = selectedIndex;
        if (oldIndex >= 0) {
            setSeparateSelected(oldIndex, false);
        }

        selectedIndex = index;
        if (index >= 0) {
            setSeparateSelected(index, true);
        }
    }

    protected void setSeparateSelected(int index, boolean selected) {
        // Bounds use the entry count, so this relies on children and entries having the same
        // length. When refreshSeparates clears an index past the new count, the call is skipped
        // because that child is already removed.
        if (index >= 0 && index < getSeparateCount()) {
            getChildAt(index).setSelected(selected);
        }
    }

    /**
     * 设置分隔之间的线宽
     *
     * @param seperatorWidth
     *            新的分隔线宽（像素）
     *
     */
    public void setSeperatorWidth(int seperatorWidth) {
        if (separatorWidth != seperatorWidth) {
            separatorWidth = seperatorWidth;
            View separate;
            LinearLayout.LayoutParams lp;
            // Starts at 1 because the first child never has a leading margin; the margin side
            // follows the orientation in force now.
            for (int i = 1, n = getChildCount(); i < n; ++i) {
                separate = getChildAt(i);
                lp = (LinearLayout.LayoutParams) separate.getLayoutParams();
                if (getOrientation() == LinearLayout.VERTICAL) {
                    lp.topMargin = seperatorWidth;
                } else {
                    lp.leftMargin = seperatorWidth;
                }
                separate.setLayoutParams(lp);
            }
        }
    }

    protected void refreshSeparates() {
        // Children are appended or removed only at the end, so existing children keep their state
        // and click wiring, while new ones come from createSeparateView(childCount). Example: 2
        // children and 4 entries add children 2 and 3.
        int count = getSeparateCount();
        int childCount = getChildCount();
        if (count != childCount) {
            while (childCount < count) {
                addView(createSeparateView(childCount));
                ++childCount;
            }
            while (childCount > count) {
                removeView(getChildAt(childCount - 1));
                --childCount;
            }
        }

        IOSTextView separate;
        // Every child gets its text and a freshly built background, which is how color and
        // not-supported changes reach existing children.
        for (int i = 0; i < count; ++i) {
            separate = (IOSTextView) getChildAt(i);
            separate.setText(separates.get(i).toString());
            separate.setBackgroundDrawable(createSeparateBackground(i));
        }

        // After the list shrinks, a selection past the end is cleared to -1.
        if (selectedIndex >= getSeparateCount()) {
            setSelectedIndex(-1);
        }

        // 采用透明背景
        if (backgroundColorSet) {
            setBackground(null);
        }
    }
}
