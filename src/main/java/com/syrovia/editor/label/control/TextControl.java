package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import android.graphics.Paint;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.utils.FontSizes;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本控件：卷烟名称、价格、规格等
 * <p>
 * The text is drawn in the control's box: broken into lines at the box's width as AUTO_RETURN
 * says, aligned in the box horizontally and vertically. In TextMode.Fit the font is made smaller
 * until the text fits the box.
 */
public class TextControl extends FontControl {

    public enum TextMode {
        /** The font size as set; text longer than the box runs over it. */
        Normal,
        /** The font made smaller where needed so that the text fits the box. */
        Fit
    }

    public static final PropertyInfo HORIZONTAL_ALIGNMENT = new PropertyInfo(TextControl.class, "horizontalAlignment;alignment", HorizontalAlignment.values(), HorizontalAlignment.Left, SETTING | BY_NAME);
    public static final PropertyInfo VERTICAL_ALIGNMENT = new PropertyInfo(TextControl.class, "verticalAlignment", VerticalAlignment.values(), VerticalAlignment.Center, SETTING | BY_NAME);
    public static final PropertyInfo TEXT_MODE = new PropertyInfo(TextControl.class, "textMode", TextMode.values(), TextMode.Normal, SETTING | BY_NAME);

    /**
     * Registers the "Text" tag. Creation casts the context to LabelParam.
     */
    protected static final ClassRegistry.ClassCreator TEXT_TYPE = new ClassRegistry.ClassCreator(TextControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new TextControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "Text";
        }
    });

    public TextControl(LabelParam param) {
        super(param);
    }

    /**
     * A text box keeps its width: lines are broken at it and aligned in it.
     */
    public boolean isFixedWidth() {
        return true;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return getEnumValue(HorizontalAlignment.values(), HORIZONTAL_ALIGNMENT);
    }

    public VerticalAlignment getVerticalAlignment() {
        return getEnumValue(VerticalAlignment.values(), VERTICAL_ALIGNMENT);
    }

    public TextMode getTextMode() {
        return getEnumValue(TextMode.values(), TEXT_MODE);
    }

    /**
     * One font size larger or smaller (FontSizes' list of sizes in points).
     */
    @Override
    public boolean resize(boolean larger) {
        float pt = FontSizes.mmToPt(getFontHeight());
        float next = larger ? FontSizes.roundUp(pt) : FontSizes.roundDown(pt);
        return setFontHeight(FontSizes.ptToMm(next));
    }

    @Override
    protected void drawControl(DrawContext objects) {
        super.drawControl(objects);
        String text = getShownContent();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        float boxWidth = px(getWidth());
        float boxHeight = px(getHeight());
        float lineSpace = px(getLineSpace());
        Paint paint = createTextPaint();
        float maxWidth = isFixedWidth() && getAutoReturn() != AutoReturnMode.None ? boxWidth : Float.MAX_VALUE;
        List<String> lines = breakLines(text, paint, maxWidth);
        if (getTextMode() == TextMode.Fit) {
            while (paint.getTextSize() > 1 && !fits(lines, paint, boxWidth, boxHeight, lineSpace)) {
                paint.setTextSize(paint.getTextSize() * 0.9f);
                lines = breakLines(text, paint, maxWidth);
            }
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float totalHeight = lines.size() * lineHeight + (lines.size() - 1) * lineSpace;
        float y;
        switch (getVerticalAlignment()) {
            case Top:
                y = 0;
                break;
            case Bottom:
                y = boxHeight - totalHeight;
                break;
            default:
                y = (boxHeight - totalHeight) / 2;
                break;
        }
        HorizontalAlignment alignment = getHorizontalAlignment();
        for (String line : lines) {
            float lineWidth = paint.measureText(line);
            float x;
            switch (alignment) {
                case Center:
                    x = (boxWidth - lineWidth) / 2;
                    break;
                case Right:
                    x = boxWidth - lineWidth;
                    break;
                default:
                    x = 0;
                    break;
            }
            objects.canvas.drawText(line, x, y - metrics.ascent, paint);
            y += lineHeight + lineSpace;
        }
    }

    protected boolean fits(List<String> lines, Paint paint, float boxWidth, float boxHeight, float lineSpace) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float totalHeight = lines.size() * (metrics.descent - metrics.ascent) + (lines.size() - 1) * lineSpace;
        if (totalHeight > boxHeight) {
            return false;
        }
        for (String line : lines) {
            if (paint.measureText(line) > boxWidth) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lines of text: one per line of the text, each broken further where it is wider than
     * maxWidth (at a character, or between words as AUTO_RETURN says). Spaces at a break are
     * dropped.
     */
    protected List<String> breakLines(String text, Paint paint, float maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        boolean byWord = getAutoReturn() == AutoReturnMode.Word;
        for (String paragraph : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            if (maxWidth == Float.MAX_VALUE || paragraph.isEmpty()) {
                lines.add(paragraph);
                continue;
            }
            int start = 0;
            int length = paragraph.length();
            while (start < length) {
                int count = paint.breakText(paragraph, start, length, true, maxWidth, null);
                // A character wider than the whole line still takes a line of its own.
                int end = start + Math.max(count, 1);
                if (byWord && end < length) {
                    int wordEnd = findWordBreak(paragraph, start, end);
                    if (wordEnd > start) {
                        end = wordEnd;
                    }
                }
                lines.add(trimEnd(paragraph.substring(start, end)));
                start = end;
                while (start < length && paragraph.charAt(start) == ' ') {
                    start++;
                }
            }
        }
        return lines;
    }

    /**
     * The last place in (start, end] where a line may break between words; start when there is
     * none. A break may fall at a space, or next to a character that is not part of a Latin word
     * (e.g. Chinese, where every character stands alone).
     */
    protected static int findWordBreak(String text, int start, int end) {
        for (int i = end; i > start; i--) {
            char before = text.charAt(i - 1);
            char after = text.charAt(i);
            if (!isWordChar(before) || !isWordChar(after)) {
                return i;
            }
        }
        return start;
    }

    protected static boolean isWordChar(char c) {
        return c < 0x2E80 && Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '\'';
    }

    protected static String trimEnd(String text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        return text.substring(0, end);
    }
}
