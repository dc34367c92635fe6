/*
 * Draws one table row straight onto the canvas: an optional selection-box column, an optional
 * row-number column, then maxLine columns of one width. Each of those columns shows up to two
 * lines of text or an aspect-fitted bitmap, and the row has vertical separators and a bottom line.
 * Sizes come from screen metrics read in each constructor. setMaxLine derives columnWidth from the
 * screen width, onMeasure adds up the same column widths so the row can be wider than its parent,
 * and onDraw walks the columns left to right with startPosX. The setters only store values and
 * call neither invalidate nor requestLayout, and columnWidth stays 0 until setMaxLine runs.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataItemView extends View {

    /**
     * Keys are column indexes from 0. When both maps hold the same key, the text is drawn and the
     * bitmap is not.
     */
    private Map<Integer, String> contents; // 内容
    private Map<Integer, Bitmap> bitmaps; // 图片
    private boolean shownRowIndex; // 是否显示行序号列
    private boolean shownSelectImg; // 是否显示选择列
    private boolean isSelect; // 是否选中
    /**
     * A value of 0 or less shows the header string instead of a number.
     */
    private int currRowIndex; // 当前行序号
    private int maxLine; // 最多显示多少列（不含选择列和序号列）
    private final int textSize; // 文本大小
    private int textColor; // 文本颜色
    private int backgroundColor; // 背景颜色
    private int cellHeight; // 行高
    private int columnWidth; // 列宽
    /**
     * Sets the select and row-number column widths even after setCellHeight changes cellHeight.
     */
    private final int defaultCellHeight; // 默认的行高
    private final int padding; // 各种边距
    // 获取显示信息
    int screenWidth, screenHeight;
    float density;
    DisplayMetrics displayMetrics;

    public DataItemView(Context context) {
        super(context);
        //获取手机屏幕信息
        displayMetrics = getResources().getDisplayMetrics ();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        columnWidth = 0;
        // Example for a 1920x1080 screen at density 3: row height 128 px (1920 * 0.067 = 128.64),
        // padding 35 px and text size 39 px.
        defaultCellHeight = (int) (screenHeight * 0.067);
        cellHeight = defaultCellHeight;
        textSize = (int) (density * 13);
        padding = (int) (screenWidth * 0.033);
        isSelect = false;
    }

    /**
     * Returns at most two lines of limitWidth units each and drops any text beyond them. It
     * returns null when text is empty or its first character alone is wider than the limit. With
     * limit 11, "abcdefghijklmnop" becomes "abcdefghijk" and "lmnop".
     */
    private List<String> splitText(String text, int limitWidth) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String str1 = truncateText(text, limitWidth);
        if (TextUtils.isEmpty(str1)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.add(str1);
        if (str1.length() < text.length()) {
            String str2 = truncateText(text.substring(str1.length()), limitWidth);
            list.add(str2);
        }
        return list;
    }

    /**
     * Width is counted in units, not pixels: a char above 0xFF counts 2 and any other counts 1. A
     * limit of 0 or less returns the text unchanged; otherwise the result is the longest prefix
     * within the limit. Six chars above 0xFF make 12 units, so limit 11 keeps the first five.
     */
    public static String truncateText(String text, int limitWidth) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (limitWidth <= 0) {
            return text;
        }
        // 码值大于0xFF的字符占两个字符宽度，其余占一个字符宽度
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            totalWidth += ch > 0xFF ? 2 : 1;
        }
        // When the whole text fits, the same string is returned without building a copy.
        if (totalWidth <= limitWidth) {
            return text;
        }
        totalWidth = 0;
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            totalWidth += ch > 0xFF ? 2 : 1;
            if (totalWidth > limitWidth) {
                break;
            }
            result += ch;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startPosX = 0; // 绘制文字的起始位置
        // With neither text nor bitmaps, nothing is drawn at all, not even the background.
        if ((contents == null || contents.size() == 0)
                && (bitmaps == null || bitmaps.size() == 0)) {
            return;
        }
        Paint rectPaint = new Paint();
        rectPaint.setColor(backgroundColor);
        //绘制背景
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), rectPaint);

        // 文本画笔
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // CENTER alignment makes the x passed to drawText the middle of the text, so
        // rect.centerX() centres it in its column.
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DzConfig.getColor(ColorRes.iOS_gray_color));
        // top is negative and bottom positive, so a baseline at centerY - top/2 - bottom/2 puts
        // the middle of the font box on centerY. Example: top -15 and bottom 4 put the baseline at
        // centerY + 5.5.
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // 绘制选择框
        if (shownSelectImg) {
            Bitmap bitmap = null;
            if(isSelect) {
                bitmap = DzBitmap.getBitmap(DrawableRes.button_data_select);
            }else {
                bitmap = DzBitmap.getBitmap(DrawableRes.button_data_unselect);
            }
            // The box is defaultCellHeight wide but spans cellHeight vertically, inset by padding,
            // so a taller setCellHeight stretches it.
            Rect rect = new Rect(padding, padding, defaultCellHeight - padding, cellHeight - padding);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
            }
            startPosX = startPosX + defaultCellHeight;

            canvas.drawLine(startPosX, 0, startPosX, cellHeight, paint);
        }
        //绘制行序号
        if (shownRowIndex) {
            String text = DzConfig.getString(AppStringRes.DzCommon_str_index);
            if (currRowIndex > 0) {
                text = String.valueOf(currRowIndex);
            }
            // The row-number column is 1.3 times defaultCellHeight wide (128 gives 166 px), and
            // its text box is inset 12 px.
            Rect rect = new Rect(startPosX + 12, 12, ((int) (startPosX + defaultCellHeight * 1.3)) - 12, cellHeight - 12);
            canvas.drawText(text, rect.centerX(), (int) (rect.centerY() - top / 2 - bottom / 2), textPaint);
            startPosX = (int) (startPosX + defaultCellHeight * 1.3);

            canvas.drawLine(startPosX, 0, startPosX, cellHeight, paint);
        }
        //绘制内容文本和图片
        for (int i = 0; i < maxLine; i++) {
            if (contents != null && contents.containsKey(i)) {
                String text = contents.get(i);
                // 11 width units per line, counted by truncateText.
                List<String> list = splitText(text, 11);
                if (list != null) {
                    if (list.size() == 1) {
                        Rect rect = new Rect(startPosX + 12, 12, startPosX + columnWidth - 12, cellHeight - 12);
                        int baseLineY = rect.centerY();
                        canvas.drawText(list.get(0), rect.centerX(), (int) (baseLineY - top * 0.5 - bottom * 0.5), textPaint);
                    } else {
                        Rect rect = new Rect(startPosX + 12, 12, startPosX + columnWidth - 12, cellHeight - 12);
                        // The two baselines sit 0.66 textSize above and below the single-line
                        // baseline; textSize 39 moves each by 25 px.
                        int baseLineY1 = (int) (rect.centerY() - top * 0.5 - bottom * 0.5 - textSize * 0.66);
                        int baseLineY2 = (int) (rect.centerY() - top * 0.5 - bottom * 0.5 + textSize * 0.66);
                        canvas.drawText(list.get(0), rect.centerX(), baseLineY1, textPaint);
                        canvas.drawText(list.get(1), rect.centerX(), baseLineY2, textPaint);
                    }
                }

            } else if (bitmaps != null && bitmaps.containsKey(i)) {
                Bitmap bitmap = bitmaps.get(i);
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    Rect rect;
                    // The image box leaves 12 px on each side and 6 px above and below.
                    int destWidth = columnWidth - 24;
                    int destHeight = cellHeight - 12;
                    // Aspect fit. Box 300x116 with a 100x100 bitmap: 100*116 < 300*100, so height fills, the
                    // width becomes 116, and the 184 px left over is split 92 per side.
                    if ((long) bitmapWidth * destHeight < (long) destWidth * bitmapHeight) {
                        // newWidth is the width left over after scaling, halved on each side.
                        int newWidth = (destWidth - bitmapWidth * destHeight / bitmapHeight);
                        int offsetX = (int) (startPosX + 12 + newWidth * 0.5);
                        int rightX = (int) (startPosX + columnWidth - 12 - newWidth * 0.5);
                        rect = new Rect(offsetX, 6, rightX, cellHeight - 6);
                    } else {
                        // Here the width fills the box, and the height left over is split above
                        // and below.
                        int newHeight = bitmapHeight * destWidth / bitmapWidth;
                        int offsetY = (int) (6 + (destHeight - newHeight) * 0.5);
                        int bottomY = (int) (cellHeight - 6 - (destHeight - newHeight) * 0.5);
                        rect = new Rect(startPosX + 12, offsetY, startPosX + columnWidth - 12, bottomY);
                    }

                    Paint bitmapPaint = new Paint();
                    bitmapPaint.setAntiAlias(true);
                    bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
                }
            }
            startPosX += columnWidth;
            canvas.drawLine(startPosX, 0, startPosX, cellHeight, paint);
        }
        // Bottom line on the last pixel row of the measured height.
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, paint);
    }
    /**
     * Changes the height onMeasure reports and the vertical extent of all drawing.
     */
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the spec size, raised to the content width when that is larger. Height is
        // always cellHeight, whatever heightMeasureSpec says. Example: maxLine 3, columnWidth 356,
        // defaultCellHeight 128 and row numbers shown give 1068 + 166.4, measured as 1234.
        if (maxLine > 0) {
            int w = maxLine * columnWidth;
            if (shownSelectImg) {
                w = w + defaultCellHeight;
            }
            if (shownRowIndex) {
                w = (int) (w + defaultCellHeight * 1.3);
            }
            if (w >= width) {
                width = w;
            }
        }
        setMeasuredDimension(width, cellHeight);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBitmaps(Map<Integer, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setContents(Map<Integer, String> contents) {
        this.contents = contents;
    }

    public void setCurrRowIndex(int currRowIndex) {
        this.currRowIndex = currRowIndex;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setIsShownRowIndex(boolean shownRowIndex) {
        this.shownRowIndex = shownRowIndex;
    }

    public void setIsShownSelectImg(boolean shownSelectImg) {
        this.shownSelectImg = shownSelectImg;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        // Columns start at a third of the screen width. If they plus one row-number column,
        // counted whether or not it is shown, are narrower than the screen, they widen to fill it.
        // For a 1080 px screen with defaultCellHeight 128: maxLine 2 gives 712 + 166.4 < 1080, so
        // (1080 - 166.4) / 2 = 456. maxLine 3 keeps 356, and maxLine 0 gives 0.
        columnWidth = (int) (screenWidth * 0.33);
        if (columnWidth * maxLine + defaultCellHeight * 1.3 < screenWidth) {
            if (maxLine > 0) {
                columnWidth = (int) ((screenWidth - defaultCellHeight * 1.3) / maxLine);
            } else {
                columnWidth = 0;
            }
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Same metrics as the one-argument constructor, plus the two column flags from XML, which
     * default to false. The one-argument constructor leaves both false.
     */
    public DataItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取手机屏幕信息
        displayMetrics = getResources().getDisplayMetrics ();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        columnWidth = 0;
        defaultCellHeight = (int) (screenHeight * 0.067);
        cellHeight = defaultCellHeight;
        textSize = (int) (density * 13);
        padding = (int) (screenWidth * 0.033);
        isSelect = false;

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIdResources.DataItemView);

        shownRowIndex = ta.getBoolean(StyleableIdResources.DataItemView_shownRowIndex, false);
        shownSelectImg = ta.getBoolean(StyleableIdResources.DataItemView_shownSelectImg, false);

        ta.recycle();
    }

    /**
     * Reads the same two flags from attrs as the two-argument constructor.
     */
    public DataItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取手机屏幕信息
        displayMetrics = getResources().getDisplayMetrics ();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        columnWidth = 0;
        defaultCellHeight = (int) (screenHeight * 0.067);
        cellHeight = defaultCellHeight;
        textSize = (int) (density * 13);
        padding = (int) (screenWidth * 0.033);
        isSelect = false;

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIdResources.DataItemView);

        shownRowIndex = ta.getBoolean(StyleableIdResources.DataItemView_shownRowIndex, false);
        shownSelectImg = ta.getBoolean(StyleableIdResources.DataItemView_shownSelectImg, false);

        ta.recycle();
    }
}
