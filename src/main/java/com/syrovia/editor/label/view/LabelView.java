package com.syrovia.editor.label.view;

import app.editor.NodeVisitor;
import app.editor.PropertyChangeListener;
import labelview.Editor;
import labelview.Renderer;
import refresh.RefreshManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.manager.SelectionManager;

/**
 * 标签视图：显示一个标签，在编辑界面中可选中字段
 * <p>
 * Shows the label of a file, as large as fits the view and centred in it, and draws its pages as
 * bitmaps. With a SelectListener set the view is an editor: a tap selects the field under it
 * (getSelectionManager), a tap beside all fields clears the selection. Date and time fields keep
 * the current time while the view is shown.
 */
public class LabelView extends View implements Editor, Renderer, PropertyChangeListener {

    public interface SelectListener {
        /**
         * The user tapped beside all fields, so nothing is selected any more.
         */
        void onSelectionCleared();
    }

    protected final LabelParam param = new LabelParam(true);
    protected final EnvironmentManager environmentManager = new EnvironmentManager(param);
    protected final RefreshManager refreshManager = new RefreshManager(this::postInvalidate);
    protected GlobalManager globalManager;
    protected LabelControl labelControl;
    protected SelectListener selectListener;
    protected boolean shareMode;

    /** Where the label was drawn last: view pixels per printer pixel and its top left corner. */
    protected float scale = 1;
    protected float offsetX;
    protected float offsetY;

    public LabelView(Context context) {
        super(context);
        init();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        param.setRenderer(this);
        param.getSelectionManager().addListener(this);
    }

    /**
     * The app's manager, asked for a name when a label without one is saved.
     */
    public void setGlobalManager(GlobalManager globalManager) {
        this.globalManager = globalManager;
    }

    /**
     * Shows the label of fileName. Returns whether it could be read; if not, the view shows
     * nothing.
     */
    public boolean loadFile(String fileName) {
        param.getSelectionManager().clearSelection();
        param.pageIndex = 0;
        labelControl = LabelControl.load(fileName, param);
        if (labelControl != null) {
            labelControl.setEditable(selectListener != null);
        }
        refreshManager.setLabel(labelControl);
        requestLayout();
        invalidate();
        return labelControl != null;
    }

    public LabelControl getLabelControl() {
        return labelControl;
    }

    public String getFileName() {
        return labelControl == null ? null : labelControl.getFileName();
    }

    /**
     * A new bitmap of page (from 0; for a label with a data file, that page's values) drawn for
     * result, at the printer dpi; null without label.
     */
    public Bitmap getPageBitmap(BaseControl.DrawResult result, int page) {
        if (labelControl == null) {
            return null;
        }
        if (page >= 0 && labelControl.getPage() != null) {
            labelControl.setPageIndex(page);
        }
        return labelControl.renderBitmap(result);
    }

    /**
     * In share mode the view shows the label as it is shared: without editing marks.
     */
    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
        postInvalidate();
    }

    /**
     * Saves the label to its file; a label without name gets the first unused one first.
     */
    public boolean save() {
        if (labelControl == null) {
            return false;
        }
        if (StringUtils.isEmpty(labelControl.getLabelName()) && globalManager != null) {
            labelControl.setLabelName(globalManager.getFirstUnusedName(labelControl));
        }
        return labelControl.save(labelControl.getFileName(), false);
    }

    public SelectionManager getSelectionManager() {
        return param.getSelectionManager();
    }

    public EnvironmentManager getEnvironmentManager() {
        return environmentManager;
    }

    /**
     * Makes the view an editor (taps select fields) for a listener, or a plain view for null.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        param.setEditor(selectListener != null ? this : null);
        if (labelControl != null) {
            labelControl.setEditable(selectListener != null);
        }
        setClickable(selectListener != null);
    }

    @Override
    public void invalidateLabel() {
        postInvalidate();
    }

    /**
     * The selection changed.
     */
    @Override
    public void onPropertyChanged(NodeVisitor visitor) {
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshManager.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        refreshManager.stop();
        super.onDetachedFromWindow();
    }

    /**
     * Without a fixed height the view is as high as the label is at the view's width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (labelControl == null || heightMode == MeasureSpec.EXACTLY || labelControl.getLabelWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int height = Math.round(contentWidth * labelControl.getLabelHeight() / labelControl.getLabelWidth()) + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelControl == null) {
            return;
        }
        float labelWidth = param.mmToPixels(labelControl.getLabelWidth());
        float labelHeight = param.mmToPixels(labelControl.getLabelHeight());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (labelWidth <= 0 || labelHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        scale = Math.min(width / labelWidth, height / labelHeight);
        offsetX = getPaddingLeft() + (width - labelWidth * scale) / 2;
        offsetY = getPaddingTop() + (height - labelHeight * scale) / 2;

        int saved = canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.clipRect(0, 0, labelWidth, labelHeight);
        canvas.drawColor(Color.WHITE);
        labelControl.draw(canvas, shareMode ? BaseControl.DrawResult.Share : BaseControl.DrawResult.Preview);
        canvas.restoreToCount(saved);
    }

    /**
     * A point of the view in millimetres from the label's top left corner.
     */
    protected PointF toLabelPoint(float x, float y) {
        return new PointF(param.floatPixelsToMm((x - offsetX) / scale), param.floatPixelsToMm((y - offsetY) / scale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectListener == null || labelControl == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            BaseControl.HitTestInfo hit = labelControl.hitTest(toLabelPoint(event.getX(), event.getY()));
            if (hit != null && hit.position != BaseControl.HitTestPosition.Outside && hit.control != labelControl) {
                getSelectionManager().select(hit.control);
            } else {
                getSelectionManager().clearSelection();
                selectListener.onSelectionCleared();
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
