/*
 * Holds the settings for a LinearLayout of separately colored images. The normal, selected and
 * not-supported colors are read from XML attributes with resource defaults, and setters can
 * overwrite them. Image ids, unsupported indexes and selected indexes are lists that the setters
 * replace by reference, not copy. A click on a child reports that child's position to
 * onChangedListener unless the position is in notSupportIndexList. The setters only store values
 * and trigger no redraw.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.common.ViewUtils;
import com.syrovia.view.ColorRes;
import com.syrovia.view.StyleableIdResources;

import listener.OnChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分隔颜色的ImageView
 */
public class IOSSeparateImageView extends LinearLayout implements View.OnClickListener {

	/**
	 * The colors come in normal, selected and not-supported variants.
	 */
	protected int foregroundNormal, foregroundSelected, foregroundNotSupported;
	protected int backgroundNormal, backgroundSelected, backgroundNotSupported;
	/**
	 * This is replaced only by a non-empty list in setSeparateImageId.
	 */
	private List<Integer> separateImageIds = new ArrayList<>();
	/**
	 * Clicks on children at these positions are swallowed in onClick.
	 */
	protected List<Integer> notSupportIndexList = new ArrayList<>();
	/**
	 * getSelectedIndexList returns this list itself, so changes a caller makes to it are seen
	 * here.
	 */
	protected List<Integer> selectedIndexList = new ArrayList<>();
	protected int selectedType = 0;

	protected int imagePadding, marginLeft, marginTop, marginRight, marginBottom;
	protected boolean supportedTintColor;  // 指是否支持为图片着色

	protected OnChangeListener onChangedListener;

	public IOSSeparateImageView(Context context) {
		this(context, null);
	}

	public IOSSeparateImageView(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so every constructor reaches initAttributes.
		this(context, attrs, 0);
	}

	public IOSSeparateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttributes(context, attrs, defStyle);
	}


	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIdResources.IOSSeparateImageView);

		Resources res = getResources();
		int defaultForegroundNormal = res.getColor(ColorRes.iOS_separateForegroundNormal);
		foregroundNormal = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_foregroundNormal, defaultForegroundNormal);
		int defaultBackgroundNormal = res.getColor(ColorRes.iOS_separateBackgroundNormal);
		backgroundNormal = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_backgroundNormal, defaultBackgroundNormal);
		int defaultForegroundSelected = res.getColor(ColorRes.iOS_separateForegroundSelected);
		foregroundSelected = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_foregroundSelected, defaultForegroundSelected);
		int defaultBackgroundSelected = res.getColor(ColorRes.iOS_separateBackgroundSelected);
		backgroundSelected = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_backgroundSelected, defaultBackgroundSelected);
		// The not-supported background defaults to MY_HIG_BACKGROUND_COLOR, while the
		// not-supported foreground defaults to the same resource as the normal foreground.
		int defaultBackgroundNotSupported = res.getColor(ColorRes.MY_HIG_BACKGROUND_COLOR);
		backgroundNotSupported = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_backgroundNotSupport, defaultBackgroundNotSupported);
		int defaultForegroundNotSupported = res.getColor(ColorRes.iOS_separateForegroundNormal);
		foregroundNotSupported = ta.getColor(StyleableIdResources.IOSSeparateImageView_siv_foregroundNotSupport, defaultForegroundNotSupported);

		// This is 4 density-independent pixels converted to pixels and truncated; for example, a
		// density of 2.0 gives 8 and 1.5 gives 6.
		imagePadding = (int) (ViewUtils.getDensity(context) * 4.0F);

		ta.recycle(); // 读取配置完成后需要调用recycle方法释放掉TypedArray，这样有利于后面的复用
	}


	/**
	 * 返回 true 表示该索引可用，即不在不支持的索引列表中
	 */
	private boolean isIndexSupported(int index) {
		// contains autoboxes index to Integer, so the match is by value.
		return !notSupportIndexList.contains(index);
	}

	private int getSepatateCount(){
		return separateImageIds.size();
	}

	public List<Integer> getSelectedIndexList(){
		return selectedIndexList;
	}

	@Override
	public void onClick(View v) {
		// The listener always receives 0 as the old value, and onClick does not change
		// selectedIndexList.
		int index = this.indexOfChild(v);
		if(!isIndexSupported(index)){
			return;
		}

		OnChangeListener listener = this.onChangedListener;
		if (listener != null)
			listener.onChanged(this, 0, index, IOSStyleView.OnChangeType.UIClick);
	}

	public void setNotSupportIndexList(List<Integer> ids){
		// A null or empty list is ignored and the previous list is kept.
		if(ids != null && ids.size() > 0){
			this.notSupportIndexList = ids;
		}
	}

	public void setOnChangedListener(OnChangeListener listener) {
		this.onChangedListener = listener;
	}


	public void setSelectedIndexList(List<Integer> ids){
		// Only null is ignored here, so an empty list does replace the current selection.
		if(ids != null){

			this.selectedIndexList = ids;
		}

	}

	public void setSelectedType(int type){
		this.selectedType = type;
	}

	public void setSeparateBackgroundNormal(int color){
		this.backgroundNormal = color;
	}

	public void setSeparateBackgroundNotSupported(int color){
		this.backgroundNotSupported = color;
	}

	public void setSeparateBackgroundSelected(int color){
		this.backgroundSelected = color;
	}

	/**
	 * Writes backgroundNotSupported, the same field that setSeparateBackgroundNotSupported writes.
	 */
	public void setSeparateBackgroundUnSupport(int color){
		this.backgroundNotSupported = color;
	}

	public void setSeparateForegroundNormal(int color){
		this.foregroundNormal = color;
	}

	public void setSeparateForegroundNotSupported(int color){
		this.foregroundNotSupported = color;
	}

	public void setSeparateForegroundSelected(int color){
		this.foregroundSelected = color;
	}

	public void setSeparateImageId(List<Integer> ids){
		// A null or empty list is ignored and the previous ids stay.
		if(ids != null && ids.size() > 0){

			this.separateImageIds = ids;
		}
	}

	/**
	 * This overrides the density-based default set in initAttributes.
	 */
	public void setSeparateImagePadding(int padding){
		this.imagePadding = padding;
	}

	public void setSeparateMargin(int left,int top,int right,int bottom){
		this.marginLeft = left;
		this.marginTop = top;
		this.marginRight = right;
		this.marginBottom = bottom;
	}


	public void setSupportedTintColor(boolean value) {
		this.supportedTintColor = value;
	}
}
