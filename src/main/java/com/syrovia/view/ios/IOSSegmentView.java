/*
 * A segmented control built on LinearLayout, with one IOSTextView child per entry in segments,
 * laid out horizontally or vertically. Every content setter rewrites the segments list and calls
 * updateSegments, which adds or removes children from the tail to match the count, then resets
 * each child's text and its per-position state-list background. Selection lives in selectedIndex,
 * with -1 meaning none, and is mirrored by the children's selected state; a tap goes through
 * onClick, which moves the selection and notifies onChangedListener. Passing null as the
 * background installs a rounded default, and defaultBackground records this so that color and
 * orientation changes rebuild it.
 */
package com.syrovia.view.ios;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ColorRes;
import com.syrovia.view.DimenIdResources;
import com.syrovia.view.OpeProgressListener;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StyleableIdResources;

import listener.OnChangeListener;

import java.util.ArrayList;

/**
 * 模仿IOS的Segment视图
 *
 * @see IOSTextView
 */
public class IOSSegmentView extends LinearLayout implements View.OnClickListener {
	/**
	 * Only onClick notifies this listener; setSelectedIndex and the other setters change the
	 * selection without a callback.
	 */
	protected OnChangeListener onChangedListener;
	/**
	 * Entry i of this list is the text of child i; updateSegments keeps the number of children
	 * equal to its size.
	 */
	protected final ArrayList<CharSequence> segments = new ArrayList<CharSequence>();
	/**
	 * Each child gets these as its normal, selected and disabled lighting colors, while its text
	 * color is fixed at white.
	 */
	protected int foregroundNormal, foregroundSelected, foregroundDisabled;
	protected int backgroundNormal, backgroundPressed, backgroundSelected;
	/**
	 * A value of -1 means nothing is selected; every path that stores a negative value stores
	 * exactly -1.
	 */
	protected int selectedIndex = -1;

	/**
	 * 片段之间的分隔宽度
	 */
	protected int seperatorWidth;

	/**
	 * 字体尺寸
	 */
	protected int textSize;
	/**
	 * 是否使用默认的圆角背景
	 */
	protected boolean defaultBackground;

	/**
	 * @see {@link View#View(Context)}
	 */
	public IOSSegmentView(Context context) {
		this(context, null);
	}

	/**
	 * @see {@link View#View(Context, AttributeSet)}
	 */
	public IOSSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes(context, attrs, 0);
	}

	/**
	 * @see {@link View#View(Context, AttributeSet, int)}
	 */
	@TargetApi(11)
	public IOSSegmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttributes(context, attrs, defStyle);
	}

	/**
	 * 不支持视图操作进度侦听器，调用此方法无效
	 */
	public void setOpeProgressListener(OpeProgressListener listener) {
	}

	/**
	 * 初始化属性资源，仅用于构造函数中
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Every style value below is read from the XML attribute when present and otherwise falls
		// back to a dimension or color resource.
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIdResources.IOSSegmentView);

		Resources res = getResources();
		int defaultSeperatorWidth = res.getDimensionPixelSize(DimenIdResources.iOS_segment_seperator_width);
		seperatorWidth = ta.getDimensionPixelSize(StyleableIdResources.IOSSegmentView_segmentSeperatorWidth, defaultSeperatorWidth);
		int defaultTextSize = res.getDimensionPixelSize(DimenIdResources.iOS_segment_text_size);
		textSize = ta.getDimensionPixelSize(StyleableIdResources.IOSSegmentView_segmentTextSize, defaultTextSize);
		int defaultForegroundNormal = res.getColor(ColorRes.iOS_segmentForegroundNormal);
		foregroundNormal = ta.getColor(StyleableIdResources.IOSSegmentView_segmentForegroundNormal, defaultForegroundNormal);
		int defaultBackgroundNormal = res.getColor(ColorRes.iOS_segmentBackgroundNormal);
		backgroundNormal = ta.getColor(StyleableIdResources.IOSSegmentView_segmentBackgroundNormal, defaultBackgroundNormal);
		int defaultForegroundSelected = res.getColor(ColorRes.iOS_segmentForegroundSelected);
		foregroundSelected = ta.getColor(StyleableIdResources.IOSSegmentView_segmentForegroundSelected, defaultForegroundSelected);
		int defaultBackgroundSelected = res.getColor(ColorRes.iOS_segmentBackgroundSelected);
		backgroundSelected = ta.getColor(StyleableIdResources.IOSSegmentView_segmentBackgroundSelected, defaultBackgroundSelected);
		int defaultBackgroundPressed = res.getColor(ColorRes.iOS_segmentBackgroundPressed);
		backgroundPressed = ta.getColor(StyleableIdResources.IOSSegmentView_segmentBackgroundPressed, defaultBackgroundPressed);
		int defaultForegroundDisabled = res.getColor(ColorRes.iOS_segmentForegroundDisabled);
		foregroundDisabled = ta.getColor(StyleableIdResources.IOSSegmentView_segmentForegroundDisabled, defaultForegroundDisabled);

		// The padding acts as the border, since the container background shows through it; if the
		// left padding is zero or less, all four sides are replaced by the default border width.
		if (getPaddingLeft() <= 0) {
			// 设置默认边框
			int defaultBorderWidth = res.getDimensionPixelSize(DimenIdResources.iOS_segment_border_width);
			setPadding(defaultBorderWidth, defaultBorderWidth, defaultBorderWidth, defaultBorderWidth);
		}

		// setBackground(null) is routed through the overridden setBackgroundDrawable, which swaps
		// in createDefaultBackground() and sets defaultBackground.
		if (getBackground() == null) {
			// 设置默认背景
			this.setBackground(null);
		}

		// This calls the String overload, so a missing or empty attribute gives zero segments; it
		// must run before ta.recycle() because it reads from ta.
		setSegments(ta.getString(StyleableIdResources.IOSSegmentView_segmentContentList));

		ta.recycle(); // 读取配置完成后需要调用recycle方法释放掉TypedArray，这样有利于后面的复用
	}

	/**
	 * 向尾部插入一个片段
	 *
	 * @param text 要添加的文本
	 * @return 返回生成的IOSTextView
	 */
	public IOSTextView addSegment(CharSequence text) {
		return this.addSegmentWithTag(text, null);
	}

	/**
	 * 向尾部插入一个片段，并且关联一个Tag
	 *
	 * @param text 要添加的文本
	 * @param tag 要添加的Tag
	 * @return 返回生成的IOSTextView
	 */
	public IOSTextView addSegmentWithTag(CharSequence text, Object tag) {
		return this.insertSegment(this.getSegmentCount(), text, tag);
	}

	/**
	 * 清除所有片段
	 */
	public void clearSegments() {
		this.segments.clear();
		this.updateSegments();
	}

	/**
	 * 获取指定位置片段的视图
	 *
	 * @param index 位置索引
	 * @return 返回指定的片段视图
	 */
	public IOSTextView getSegmentView(int index) {
		// An out-of-range index yields null rather than an exception; the cast relies on every
		// child being an IOSTextView.
		return (index < 0 || index >= this.getChildCount()) ? null : (IOSTextView)this.getChildAt(index);
	}

	/**
	 * 在指定位置插入一个片段，并且关联一个Tag
	 *
	 * @param index 插入位置
	 * @param text 要插入的文本
	 * @param tag 要关联的Tag
	 * @return 返回生成的IOSTextView
	 */
	public IOSTextView insertSegment(int index, CharSequence text, Object tag) {
		// A null text is ignored and null is returned; otherwise index must lie in 0..count, or
		// ArrayList.add throws.
		if (text == null) return null;

		this.segments.add(index, text);
		// The selection is shifted so it keeps pointing at the same text; for example, with
		// selection 2, an insert at 1 moves it to 3, and an insert at 3 leaves it at 2.
		if (this.selectedIndex >= index) ++this.selectedIndex;

		IOSTextView view = this.createSegmentView(index);
		view.setTag(tag);
		// The view is inserted at the same position as its text, so updateSegments finds the
		// counts equal and only refreshes texts and backgrounds.
		this.addView(view, index);
		// The former first child had no separator margin; now that it is second, it needs one,
		// while the new first view gets none from createSegmentView.
		if (index == 0 && this.getChildCount() > 1) {
			View next = this.getChildAt(1);
			LinearLayout.LayoutParams p = (LayoutParams)next.getLayoutParams();
			if (this.getOrientation() == VERTICAL) p.topMargin = this.seperatorWidth; else p.leftMargin = this.seperatorWidth;
			next.setLayoutParams(p);
		}
		this.updateSegments();

		return view;
	}

	/**
	 * @see #setBackgroundNormal(int)
	 */
	public int getBackgroundNormal() {
		return this.backgroundNormal;
	}

	/**
	 * @see #setBackgroundPressed(int)
	 */
	public int getBackgroundPressed() {
		return this.backgroundPressed;
	}

	/**
	 * @see #setBackgroundSelected(int)
	 */
	public int getBackgroundSelected() {
		return backgroundSelected;
	}

	/**
	 * @see #setForegroundDisabled(int)
	 */
	public int getForegroundDisabled() {
		return foregroundDisabled;
	}

	/**
	 * @see #setForegroundNormal(int)
	 */
	public int getForegroundNormal() {
		return foregroundNormal;
	}

	/**
	 * @see #setForegroundSelected(int)
	 */
	public int getForegroundSelected() {
		return foregroundSelected;
	}

	/**
	 * @see #setSegmentCount(int)
	 */
	public int getSegmentCount() {
		return this.segments.size();
	}

	/**
	 * @see #setSelectedIndex(int)
	 */
	public CharSequence getSelectedContent() {
		return this.selectedIndex < 0 ? null : this.segments.get(this.selectedIndex);
	}

	/**
	 * @see #setSelectedIndex(int)
	 */
	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * @see #setSeperatorWidth(int)
	 */
	public int getSeperatorWidth() {
		return this.seperatorWidth;
	}

	// 创建片段视图，可以重载此方法修改片段视图的参数
	protected IOSTextView createSegmentView(int index) {
		// Each child has weight 1 and zero size along the layout axis, so all segments share the
		// space equally; the margin before every non-first child is the gap through which the
		// container background shows.
		IOSTextView view = new IOSTextView(this.getContext());
		int orientation = this.getOrientation();
		if (orientation == VERTICAL) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			params.gravity = Gravity.CENTER;
			if (index > 0) params.topMargin = this.seperatorWidth;
			view.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			params.gravity = Gravity.CENTER;
			if (index > 0) params.leftMargin = this.seperatorWidth;
			view.setLayoutParams(params);
		}
		// A text size of zero or less leaves the IOSTextView default size in place.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		}
		view.setTextColor(Color.WHITE);
		view.setLightingColorNormal(this.foregroundNormal);
		// A pressed lighting color of 0 is passed; the pressed look comes from the background's
		// pressed state.
		view.setLightingColorPressed(0);
		view.setLightingColorSelected(this.foregroundSelected);
		view.setLightingColorDisabled(this.foregroundDisabled);
		view.setGravity(Gravity.CENTER);
		// New views start unselected; setSelectedIndex or onClick marks the chosen one.
		view.setSelected(false);
		view.setOnClickListener(this);
		view.setSingleLine(true);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	protected Drawable createDefaultBackground() {
		// The same corner radius is used for all four corners; this drawable only shows in the
		// separator gaps and the border padding.
		int borderRadius = this.getResources().getDimensionPixelSize(DimenIdResources.iOS_segment_corner_radius);
		// 创建整体的圆角背景，底色为选中时背景颜色，实际上只有空白间隙部分可以看到这个背景颜色
		float outerRadii[] = new float[] { borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius,
				borderRadius };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		drawable.getPaint().setColor(backgroundSelected);
		return drawable;
	}

	// 创建指定位置的背景
	protected Drawable createSegmentBackground(int index) {
		// 状态0为第一个片段，状态2为最后一个片段，二者带圆角；状态1为中间的片段，不带圆角
		int type = index <= 0 ? 0 : index + 1 >= this.getSegmentCount() ? 2 : 1;

		// type is 0 for the first segment, 2 for the last and 1 for the middle; with three
		// segments, indexes 0, 1 and 2 give 0, 1 and 2, and a single segment gives type 0 with all
		// corners rounded.
		Drawable selectedDrawable, pressedDrawable, normalDrawable;
		if (type == 1) {
			selectedDrawable = new ColorDrawable(this.backgroundSelected);
			pressedDrawable = new ColorDrawable(this.backgroundPressed);
			normalDrawable = new ColorDrawable(this.backgroundNormal);
		} else {
			// RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
			// bottom-left; horizontally the first segment rounds its left corners and the last its
			// right ones, while vertically the first segment rounds its top and the last its
			// bottom.
			int radius = this.getResources().getDimensionPixelSize(DimenIdResources.iOS_segment_corner_radius);
			float radii[] = null;
			if (type == 0 && this.getSegmentCount() <= 1) {
				radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
			} else if (type == 0 && this.getOrientation() == VERTICAL) {
				radii = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
			} else if (type == 0) {
				radii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
			} else if (this.getOrientation() == VERTICAL) {
				radii = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			} else {
				radii = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
			}
			// One shape is shared by the three drawables, and each drawable keeps its own paint
			// color.
			RoundRectShape shape = new RoundRectShape(radii, null, null);
			selectedDrawable = new ShapeDrawable(shape);
			((ShapeDrawable)selectedDrawable).getPaint().setColor(this.backgroundSelected);
			pressedDrawable = new ShapeDrawable(shape);
			((ShapeDrawable)pressedDrawable).getPaint().setColor(this.backgroundPressed);
			normalDrawable = new ShapeDrawable(shape);
			((ShapeDrawable)normalDrawable).getPaint().setColor(this.backgroundNormal);
		}
		// StateListDrawable uses the first state that matches, so selected wins over pressed, and
		// EMPTY_STATE_SET, listed last, matches everything else.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(SELECTED_STATE_SET, selectedDrawable);
		drawable.addState(PRESSED_STATE_SET, pressedDrawable);
		drawable.addState(EMPTY_STATE_SET, normalDrawable);
		return drawable;
	}

	/**
	 * 设置选中项的位置，如果是负数表示没有选中项
	 *
	 * @param selectedIndex 选中项的位置，如果是负数表示没有选中项
	 */
	public void setSelectedIndex(int selectedIndex) {
		// An index past the end is ignored, any negative value becomes -1, and an unchanged value
		// is a no-op; the listener is not called.
		if (selectedIndex >= this.getSegmentCount()) return;
		if (selectedIndex < 0) {
			if (this.selectedIndex < 0) return;
			selectedIndex = -1;
		} else if (this.selectedIndex == selectedIndex) {
			return;
		}
		int selectedIndexBak = this.selectedIndex;
		if (selectedIndexBak >= 0) this.setSegmentSelected(selectedIndexBak, false);
		this.selectedIndex = selectedIndex;
		if (selectedIndex >= 0) this.setSegmentSelected(selectedIndex, true);

	}

	/**
	 * Indexes outside 0..count-1 are ignored, which covers clearing the selection of a segment
	 * that has already been removed.
	 */
	protected void setSegmentSelected(int index, boolean selected) {
		if (index >= 0 && index < this.getSegmentCount()) {
			this.getChildAt(index).setSelected(selected);
		}
	}

	// 重新显示下面的Segments
	protected void updateSegments() {
		int segmentCount = this.getSegmentCount();
		int childCount = this.getChildCount();
		if (segmentCount != childCount) {
			while (childCount < segmentCount) {
				// New children are appended with their final position as index, so they get the
				// separator margin when needed.
				this.addView(this.createSegmentView(childCount++));
			}
			while (childCount > segmentCount) {
				// Surplus children are removed from the tail, matching how setSegmentCount trims
				// the list.
				this.removeView(this.getChildAt(--childCount));
			}
		}

		for (int i = 0; i < segmentCount; ++i) {
			IOSTextView view = (IOSTextView)this.getChildAt(i);
			view.setText(this.segments.get(i));
			// Backgrounds are rebuilt for every child because the first, middle or last type
			// depends on the count; going from 2 to 3 segments turns the old last child into a
			// middle one.
			view.setBackgroundDrawable(this.createSegmentBackground(i));
		}
		// After shrinking, a selection past the new end is cleared to -1.
		if (this.selectedIndex >= this.getSegmentCount()) {
			this.setSelectedIndex(-1);
		}
		// This reapplies the default rounded background when it is in use, so its color follows
		// backgroundSelected; a custom background is kept.
		if (this.defaultBackground) this.setBackground(null);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// View.OnClickListener 接口实现。当用户点击一个片段时进行切换

	@Override
	public void onClick(View v) {
		// indexOfChild gives -1 for a view that is not a child; tapping the current selection does
		// nothing, so a tap never deselects.
		int index = this.indexOfChild(v);
		if (index < 0 || index == this.selectedIndex) return;

		int oldSelectedIndex = this.selectedIndex;
		if (oldSelectedIndex >= 0) this.setSegmentSelected(oldSelectedIndex, false);
		this.selectedIndex = index;
		this.setSegmentSelected(index, true);

		OnChangeListener listener = this.onChangedListener;
		// oldSelectedIndex is -1 when nothing was selected before the tap.
		if (listener != null) listener.onChanged(this, oldSelectedIndex, index, IOSStyleView.OnChangeType.UIClick);
	}

	@Override
	public void setBackground(Drawable value) {
		// Routing through setBackgroundDrawable makes null handling the same for both entry
		// points.
		this.setBackgroundDrawable(value);
	}

	@Override
	public void setBackgroundColor(int color) {
		// A solid color counts as a custom background, so later updates leave it alone.
		this.defaultBackground = false;
		super.setBackgroundColor(color);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable value) {
		// null means "use the default": the rounded background in backgroundSelected color is
		// installed, and later color or orientation updates recreate it.
		if (value == null) {
			this.defaultBackground = true;
			value = this.createDefaultBackground();
		} else {
			this.defaultBackground = false;
		}
		super.setBackgroundDrawable(value);
	}

	/**
	 * 普通状态下的背景色
	 */
	public void setBackgroundNormal(int color) {
		// Segment backgrounds bake in these colors, so a change rebuilds them through
		// updateSegments; an equal value skips the rebuild.
		if (this.backgroundNormal != color) {
			this.backgroundNormal = color;
			this.updateSegments();
		}
	}

	/**
	 * 按下状态下的背景色
	 */
	public void setBackgroundPressed(int color) {
		if (this.backgroundPressed != color) {
			this.backgroundPressed = color;
			this.updateSegments();
		}
	}

	/**
	 * 选中状态下的背景色
	 */
	public void setBackgroundSelected(int color) {
		if (this.backgroundSelected != color) {
			this.backgroundSelected = color;
			this.updateSegments();
		}
	}

	/**
	 * 控件边框尺寸，即四周的内边距
	 */
	public void setBorderWidth(int value) {
		// Equal padding on all sides is the visible border around the segments.
		this.setPadding(value, value, value, value);
	}

	/**
	 * 不可用状态下的前景色
	 */
	public void setForegroundDisabled(int color) {
		if (this.foregroundDisabled != color) {
			this.foregroundDisabled = color;
			// Foreground changes are pushed straight into existing children; children created
			// later read the field in createSegmentView.
			for (int i = 0, c = this.getChildCount(); i < c; ++i) {
				((IOSTextView)this.getChildAt(i)).setLightingColorDisabled(color);
			}
		}
	}

	/**
	 * 普通状态下的前景色
	 */
	public void setForegroundNormal(int color) {
		if (this.foregroundNormal != color) {
			this.foregroundNormal = color;
			for (int i = 0, c = this.getChildCount(); i < c; ++i) {
				((IOSTextView)this.getChildAt(i)).setLightingColorNormal(color);
			}
		}
	}

	/**
	 * 选中状态下的前景色
	 */
	public void setForegroundSelected(int color) {
		if (this.foregroundSelected != color) {
			this.foregroundSelected = color;
			for (int i = 0, c = this.getChildCount(); i < c; ++i) {
				((IOSTextView)this.getChildAt(i)).setLightingColorSelected(color);
			}
		}
	}

	/**
	 * 设置状态改变侦听器
	 */
	public void setOnChangedListener(OnChangeListener listener) {
		this.onChangedListener = listener;
	}

	@Override
	public void setOrientation(int value) {
		// changed must be computed before super.setOrientation, which would otherwise make the old
		// and new orientations equal.
		boolean changed = this.getOrientation() != value;
		super.setOrientation(value);
		// Overridden methods called from a superclass constructor run before this class's field
		// initializers, so segments can still be null here.
		if (this.segments == null) return;
		// The loop count is zero when the orientation did not change; otherwise width and height
		// swap roles, and the margin on the old axis is cleared while the one on the new axis is
		// set.
		for (int ci = 0, c = changed ? this.getChildCount() : 0; ci < c; ++ci) {
			View v = this.getChildAt(ci);
			LinearLayout.LayoutParams p = (LayoutParams)v.getLayoutParams();
			boolean vertical = this.getOrientation() == VERTICAL;
			p.width = vertical ? LayoutParams.MATCH_PARENT : 0;
			p.height = vertical ? 0 : LayoutParams.MATCH_PARENT;
			p.topMargin = vertical && ci > 0 ? this.seperatorWidth : 0;
			p.leftMargin = !vertical && ci > 0 ? this.seperatorWidth : 0;
			v.setLayoutParams(p);
		}
		// End-segment corners depend on orientation, so the backgrounds are rebuilt.
		this.updateSegments();

		if (this.defaultBackground) this.setBackground(null);

		this.invalidate();
	}

	/**
	 * 设置片段数量。数量增加时在尾部添加空白片段，减少时从尾部移除；小于等于0时清除所有片段
	 */
	public void setSegmentCount(int value) {
		// Zero or a negative value clears everything; a larger count pads the tail with
		// empty-string segments.
		if (value <= 0) {
			this.clearSegments();
		} else if (this.getSegmentCount() != value) {
			while (this.getSegmentCount() > value) {
				this.segments.remove(this.getSegmentCount() - 1);
			}
			while (this.getSegmentCount() < value) {
				this.segments.add("");
			}
			this.updateSegments();
		}
	}

	/**
	 * 设置片段是否可用。如果禁用的是当前选中的片段，则取消选中
	 */
	public void setSegmentEnabled(int index, boolean enabled) {
		IOSTextView view = this.getSegmentView(index);
		if (view != null) {
			view.setEnabled(enabled);
			// Disabling the selected segment clears the selection, because a disabled segment can
			// no longer be tapped.
			if (!enabled && index == this.getSelectedIndex()) {
				this.setSelectedIndex(-1);
			}
		}
	}

	/**
	 * 设置控件内容字符串集合，空元素会被忽略。修改此属性会修改片段数量
	 */
	public void setSegments(CharSequence[] list) {
		// null entries are skipped, so positions close up; for example, {"A", null, "B"} gives two
		// segments.
		this.segments.clear();
		if (list != null) {
			for (CharSequence s : list)
				if (s != null) this.segments.add(s);
		}
		this.updateSegments();
	}

	/**
	 * 设置控件内容集合，每个非空元素的 toString() 作为一个片段
	 */
	public void setSegments(Iterable<?> list) {
		this.segments.clear();
		if (list != null) {
			for (Object s : list)
				if (s != null) this.segments.add(s.toString());
		}
		this.updateSegments();
	}

	/**
	 * 设置控件内容字符串，字符串会被拆分成多个片段
	 */
	public void setSegments(String list) {
		// A null or empty string gives zero segments; otherwise StringUtils.split decides the
		// pieces.
		if (TextUtils.isEmpty(list))
			this.setSegments(new String[0]);
		else
			this.setSegments(StringUtils.split(list));
	}

	/**
	 * 设置控件内容。可以是字符串、资源、字符串数组或者集合
	 */
	public void setSegments(Object list) {
		// The overload is picked by runtime type: an Integer is a string resource that is then
		// split, a ByteUtils value goes to ResourceUtils.getStringArray, and null or any other
		// type clears all segments.
		if (list instanceof String) {
			this.setSegments((String)list);
		} else if (list instanceof Integer) {
			this.setSegments(ResourceUtils.getString((Integer)list));
		} else if (list instanceof ByteUtils) {
			this.setSegments(ResourceUtils.getStringArray(((ByteUtils)list).value));
		} else if (list instanceof CharSequence[]) {
			this.setSegments((CharSequence[])list);
		} else if (list instanceof Iterable) {
			this.setSegments((Iterable<?>)list);
		} else {
			this.setSegments("");
		}
	}

	/**
	 * 设置片段之间的分隔宽度，即除第一个外各子视图的上边距（纵向）或左边距（横向）
	 */
	public void setSeperatorWidth(int value) {
		if (this.seperatorWidth != value) {
			this.seperatorWidth = value;
			int childCount = this.getChildCount();
			// The first child never has a separator margin, so the loop starts at 1; only the
			// margin on the current layout axis is changed.
			for (int ci = 1; ci < childCount; ++ci) {
				View v = this.getChildAt(ci);
				LinearLayout.LayoutParams p = (LayoutParams)v.getLayoutParams();
				if (this.getOrientation() == VERTICAL) {
					p.topMargin = value;
				} else {
					p.leftMargin = value;
				}
				v.setLayoutParams(p);
			}
		}
	}
}
