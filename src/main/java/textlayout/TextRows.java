package textlayout;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A text laid out in rows inside a box of width x height. The text size starts at the paint's size
 * and shrinks by one pixel at a time, down to the minimum, until the rows fit the box. With
 * autoReturn the rows wrap at the box width (between words where a row holds a space, otherwise
 * between characters); without it only line breaks in the text start a new row. Alignments are 0
 * left/top, 1 centre, 2 right/bottom.
 */
public class TextRows {
    protected final List<String> rows = new ArrayList<>();
    protected final float textSize;
    protected final int charSpace;
    protected final int lineSpace;
    protected final int horAlignment;
    protected final int verAlignment;
    protected final float width;
    protected final float height;

    /**
     * @param paint        gives the starting text size, typeface and style; it is not changed
     * @param minTextSize  smallest size tried, in pixels; at that size the rows may overflow
     * @param charSpace    extra pixels between characters
     * @param lineSpace    extra pixels between rows
     */
    public TextRows(Paint paint, String text, float minTextSize, int charSpace, int lineSpace, boolean autoReturn,
                    int horAlignment, int verAlignment, float width, float height) {
        this.charSpace = charSpace;
        this.lineSpace = lineSpace;
        this.horAlignment = horAlignment;
        this.verAlignment = verAlignment;
        this.width = width;
        this.height = height;

        Paint measurePaint = new Paint(paint);
        float size = paint.getTextSize();
        while (true) {
            measurePaint.setTextSize(size);
            layoutRows(measurePaint, text == null ? "" : text, autoReturn);
            if (size <= minTextSize || fits(measurePaint)) {
                break;
            }
            size = Math.max(minTextSize, size - 1);
        }
        this.textSize = size;
    }

    /**
     * Draws the rows with the given paint, set to the fitted size, in the box whose top left corner
     * is (x, y).
     */
    public void draw(Canvas canvas, Paint paint, float x, float y) {
        if (rows.isEmpty()) {
            return;
        }
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float rowHeight = fm.descent - fm.ascent;
        float top = y + offset(verAlignment, height - totalHeight(rowHeight));
        for (String row : rows) {
            float left = x + offset(horAlignment, width - rowWidth(paint, row));
            float baseline = top - fm.ascent;
            if (charSpace == 0) {
                canvas.drawText(row, left, baseline, paint);
            } else {
                for (int i = 0; i < row.length(); ++i) {
                    canvas.drawText(row, i, i + 1, left, baseline, paint);
                    left += paint.measureText(row, i, i + 1) + charSpace;
                }
            }
            top += rowHeight + lineSpace;
        }
    }

    protected static float offset(int alignment, float space) {
        switch (alignment) {
            case 1:
                return space / 2;
            case 2:
                return space;
            default:
                return 0;
        }
    }

    protected float rowWidth(Paint paint, String row) {
        return rowWidth(paint, row, 0, row.length());
    }

    protected float rowWidth(Paint paint, String text, int start, int end) {
        if (end <= start) {
            return 0;
        }
        return paint.measureText(text, start, end) + charSpace * (end - start - 1);
    }

    protected float totalHeight(float rowHeight) {
        return rows.size() * rowHeight + Math.max(0, rows.size() - 1) * lineSpace;
    }

    protected boolean fits(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        if (totalHeight(fm.descent - fm.ascent) > height) {
            return false;
        }
        for (String row : rows) {
            if (rowWidth(paint, row) > width) {
                return false;
            }
        }
        return true;
    }

    protected void layoutRows(Paint paint, String text, boolean autoReturn) {
        rows.clear();
        if (text.isEmpty()) {
            return;
        }
        for (String line : text.split("\r?\n", -1)) {
            if (!autoReturn || line.isEmpty()) {
                rows.add(line);
                continue;
            }
            int start = 0;
            do {
                int end = breakRow(paint, line, start);
                rows.add(line.substring(start, end).trim());
                start = end;
                // Spaces at a wrap are dropped, not carried to the next row.
                while (start < line.length() && line.charAt(start) == ' ') {
                    ++start;
                }
            } while (start < line.length());
        }
    }

    /**
     * End of the row starting at start: as many characters as fit, at least one, moved back to
     * just after the last space when the cut would split a word.
     */
    protected int breakRow(Paint paint, String line, int start) {
        int end = start + 1;
        while (end < line.length() && rowWidth(paint, line, start, end + 1) <= width) {
            ++end;
        }
        if (end < line.length() && isWordChar(line.charAt(end - 1)) && isWordChar(line.charAt(end))) {
            int space = line.lastIndexOf(' ', end - 1);
            if (space > start) {
                end = space + 1;
            }
        }
        return end;
    }

    protected static boolean isWordChar(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }
}
