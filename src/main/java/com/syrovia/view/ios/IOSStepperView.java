/*
 * Turns the segment view into a stepper with a previous segment and a next segment that lower or
 * raise an int value by one within minValue..maxValue. The two segments are created first, then
 * the range and value are read from attributes. updateButtons enables each segment only while a
 * step in its direction stays in range. A step happens only while its segment is enabled and
 * reports the old and new value to onChangedListener; the setters change value and range without
 * notifying.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.view.PressHelper;
import com.syrovia.view.R;
import com.syrovia.view.ViewUtils;

/**
 * 类似iOS步进器的视图。<br>
 * <br>
 * 步进器的当前值通过属性表的“stepperValue”或代码中的setValue函数进行设置。步进的范围通过属性表的“stepperMinValue”、“stepperMaxValue”或代码中的setMinValue、setMaxValue函数进行设置。
 *
 */
public class IOSStepperView extends IOSSegmentView {

    /**
     * The default lower bound is one above Integer.MIN_VALUE, so with the default upper bound the
     * midpoint starting value is 0.
     */
    protected int minValue = -2147483647;
    protected int maxValue = Integer.MAX_VALUE;

    protected int value = 0;

    public IOSStepperView(Context context) {
        this(context, null);
    }

    public IOSStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public IOSStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Existing segments are removed first so that index 0 is the previous button and index 1
        // the next button, which getSegmentView(0) and getSegmentView(1) depend on.
        clearSegments();

        IOSTextView segment;

        // 创建向前按钮
        segment = addSegment("");
        ViewUtils.setDrawableRes(segment, R.drawable.icon_prev);
        // 两个按钮共用的长按回调
        PressHelper.Callback callback = new PressHelper.Callback() {
            @Override
            public void onHold(View v, long times) {
                if (times >= 1) {
                    // 长按时不做额外处理
                }
            }

            @Override
            public void onRelease(View v, long times) {
                if (1 == times) {
                    // 松开时不做额外处理
                }
            }
        };
        // A click on the previous segment steps down by one.
        new PressHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepDown(IOSStyleView.OnChangeType.UIPrev);
            }
        }, segment, callback);

        // 创建向后按钮
        segment = addSegment("");
        ViewUtils.setDrawableRes(segment, R.drawable.icon_next);
        // A click on the next segment steps up by one.
        new PressHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepUp(IOSStyleView.OnChangeType.UINext);
            }
        }, segment, callback);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSStepperView);

        // 读取最小值、最大值、当前值
        this.minValue = a.getInt(R.styleable.IOSStepperView_stepperMinValue, this.minValue);

        this.maxValue = a.getInt(R.styleable.IOSStepperView_stepperMaxValue, this.maxValue);

        // The default value is the midpoint, summed as long so min+max cannot overflow int; for
        // example, min 0 and max 10 give 5.
        this.value = a.getInt(R.styleable.IOSStepperView_stepperValue, (int) (((long) this.minValue + this.maxValue) / 2));

        a.recycle();

        // Must follow the attribute reads so the enabled states match the final range and value.
        updateButtons();
    }

    /**
     * 取指定范围内的最大值
     *
     * @return 返回最大值
     * @see #setMaxValue
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * 取指定范围内的最小值
     *
     * @return 返回最小值。
     * @see #setMinValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * 取当前值
     *
     * @return 返回当前值。
     * @see #setValue
     */
    public int getValue() {
        return value;
    }

    /**
     * A no-op, so the buttons never show a selected state.
     */
    @Override
    protected void setSegmentSelected(int index, boolean selected) {
        // 不需要实现
    }

    /**
     * 设置步进器的向后按钮有效性
     *
     * @param enabled
     *            向后按钮是否有效。
     */
    public void setNextEnabled(boolean enabled) {
        getSegmentView(1).setEnabled(enabled);
    }

    /**
     * 设置步进器的向前按钮有效性
     *
     * @param enabled
     *            向前按钮是否有效。
     */
    public void setPrevEnabled(boolean enabled) {
        getSegmentView(0).setEnabled(enabled);

    }

    /**
     * 检查步进器的向后按钮是否有效。
     *
     * @return 如果向后按钮有效，就返回true。
     * @see #setNextEnabled
     */
    public boolean isNextEnabled() {
        return getSegmentView(1).isEnabled();
    }

    /**
     * 检查步进器的向前按钮是否有效。
     *
     * @return 如果向前按钮有效，就返回true。
     * @see #setPrevEnabled
     */
    public boolean isPrevEnabled() {
        return getSegmentView(0).isEnabled();
    }

    // 调整当前值，并发送侦听事件
    protected void stepUp(IOSStyleView.OnChangeType type) {
        // The enabled state serves as the range check. With max 2, stepping from 1 to 2 disables
        // next, so a further call does nothing, and disabling next through setNextEnabled also
        // blocks stepping.
        if (isNextEnabled()) {
            ++value;
            updateButtons();

            if (onChangedListener != null) {
                // The old value is rebuilt from the new one: stepping from 1 to 2 reports old 1
                // and new 2.
                onChangedListener.onChanged(this, value - 1, value, type);
            }
        }
    }

    // 调整当前值，并发送侦听事件
    protected void stepDown(IOSStyleView.OnChangeType type) {
        if (isPrevEnabled()) {
            --value;
            updateButtons();

            if (onChangedListener != null) {
                onChangedListener.onChanged(this, value + 1, value, type);
            }
        }
    }

    /**
     * 设置指定范围内的最大值
     *
     * @param maxValue
     *            新的最大值
     * @see #getMaxValue
     */
    public void setMaxValue(int maxValue) {
        // Lowering max below min moves min down too, and the value is clamped. Example: min 5, max
        // 10, value 8, then setMaxValue(3), gives min 3, max 3, value 3 with both buttons
        // disabled.
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }

        if (value > maxValue) {
            value = maxValue;
            updateButtons();

        } else {
            updateButtons();
        }
    }

    /**
     * 设置指定范围内的最小值
     *
     * @param minValue
     *            新的最小值
     * @see #getMinValue
     */
    public void setMinValue(int minValue) {
        // Mirror of setMaxValue: raising min above max moves max up, and the value is clamped from
        // below.
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }

        if (value < minValue) {
            value = minValue;
            updateButtons();

        } else {
            updateButtons();
        }
    }

    /**
     * 设置当前值。如果当前值超出范围，就扩大范围。
     *
     * @param value
     *            新的当前值。
     * @see #getValue
     */
    public void setValue(int value) {
        // The range widens to include the value instead of clamping it: with min 0 and max 10,
        // setValue(15) gives max 15 with next disabled.
        if (this.minValue > value) {
            this.minValue = value;
        }

        if (this.maxValue < value) {
            this.maxValue = value;
        }

        if (this.value != value) {
            this.value = value;
            updateButtons();

        } else {
            updateButtons();
        }
    }

    /**
     * 更新显示状态
     */
    public void updateButtons() {
        // Prev is enabled only above min and next only below max, so when min equals max both are
        // disabled.
        setPrevEnabled(value > minValue);
        setNextEnabled(value < maxValue);
    }
}
