/*
 * Encodes the shown content into a row of bar modules with ZXing and paints it on the label canvas
 * in printer pixels. drawControl first lets FontControl draw, then calls encode(String), which
 * picks a ZXing format from the barcodeType property and hands it to the static encode. The module
 * row comes back, or null when the content does not fit the symbology. Adjacent bar modules are
 * merged into one rectangle each, and the text is drawn centred in the reserved strip above or
 * below the bars. The type and text position are properties written by name; the creator registers
 * the control for label files.
 */
package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;

import java.util.EnumMap;
import java.util.Map;

/**
 * 一维条码控件：条盒码、条形码
 * <p>
 * The content is encoded with ZXing in the control's symbology and drawn in whole printer pixels
 * per module, as wide as fits the box and centred in it; the text of the code goes below (or
 * above) the bars in the control's font.
 */
public class BarcodeControl extends FontControl {

    public enum BarcodeType {
        /** EAN-13, EAN-8 or UPC-A for a code of 13, 8 or 12 digits that is one, else CODE128. */
        AUTO,
        CODE128, CODE39, CODE93, CODABAR, EAN8, EAN13, UPC_A, UPC_E, ITF
    }

    public enum TextPosition {
        None, Bottom, Top
    }

    /**
     * Defaults to CODE128, not AUTO, so a control with no type set never tries EAN or UPC.
     */
    public static final PropertyInfo BARCODE_TYPE = new PropertyInfo(BarcodeControl.class, "barcodeType;type", BarcodeType.values(), BarcodeType.CODE128, SETTING | BY_NAME);
    public static final PropertyInfo TEXT_POSITION = new PropertyInfo(BarcodeControl.class, "textPosition", TextPosition.values(), TextPosition.Bottom, SETTING | BY_NAME);

    /**
     * Registers the "Barcode" tag. Creation casts the context to LabelParam.
     */
    protected static final ClassRegistry.ClassCreator BARCODE_TYPE_CREATOR = new ClassRegistry.ClassCreator(BarcodeControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            // The XML context is the LabelParam the label is read with, the same object
            // BaseControl.getContext returns.
            return new BarcodeControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "Barcode;BarCode1D";
        }
    });

    public BarcodeControl(LabelParam param) {
        super(param);
    }

    public BarcodeType getBarcodeType() {
        return getEnumValue(BarcodeType.values(), BARCODE_TYPE);
    }

    public TextPosition getTextPosition() {
        return getEnumValue(TextPosition.values(), TEXT_POSITION);
    }

    @Override
    protected boolean isPropertySupported(PropertyInfo prop) {
        // The text of a code is one line.
        if (prop == AUTO_RETURN || prop == LINE_SPACE) {
            return false;
        }
        return super.isPropertySupported(prop);
    }

    /**
     * AUTO also lands on CODE_128 here, but encode(String) resolves AUTO before it calls this.
     */
    protected static BarcodeFormat toFormat(BarcodeType type) {
        switch (type) {
            case CODE39:
                return BarcodeFormat.CODE_39;
            case CODE93:
                return BarcodeFormat.CODE_93;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case EAN8:
                return BarcodeFormat.EAN_8;
            case EAN13:
                return BarcodeFormat.EAN_13;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case ITF:
                return BarcodeFormat.ITF;
            default:
                return BarcodeFormat.CODE_128;
        }
    }

    /**
     * The modules of content (true: bar), one per item; null when content can't be written in
     * the control's symbology.
     */
    protected boolean[] encode(String content) {
        BarcodeType type = getBarcodeType();
        // Example: "5901234123457" (13 digits) tries EAN_13 and falls back to CODE_128 if ZXing
        // rejects its check digit. "12345" or any content with a non-digit goes straight to
        // CODE_128. Null comes back only if CODE_128 fails as well.
        if (type == BarcodeType.AUTO) {
            boolean digits = content.matches("[0-9]+");
            BarcodeFormat format = !digits ? null
                    : content.length() == 13 ? BarcodeFormat.EAN_13
                    : content.length() == 8 ? BarcodeFormat.EAN_8
                    : content.length() == 12 ? BarcodeFormat.UPC_A : null;
            boolean[] modules = format == null ? null : encode(content, format);
            return modules != null ? modules : encode(content, BarcodeFormat.CODE_128);
        }
        return encode(content, toFormat(type));
    }

    protected static boolean[] encode(String content, BarcodeFormat format) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // With no margin, width 0 and height 1, the writer makes its narrowest matrix: one column
        // per module, no quiet zone, and a single row, so row 0 is the whole pattern.
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, 0, 1, hints);
            boolean[] modules = new boolean[matrix.getWidth()];
            for (int x = 0; x < modules.length; x++) {
                modules[x] = matrix.get(x, 0);
            }
            return modules;
        } catch (WriterException | IllegalArgumentException e) {
            // 内容不符合此码制（位数、字符、校验位）
            return null;
        }
    }

    @Override
    protected void drawControl(DrawContext objects) {
        super.drawControl(objects);
        String content = getShownContent();
        // With nothing to show, only what FontControl drew remains.
        if (StringUtils.isEmpty(content)) {
            return;
        }
        float boxWidth = px(getWidth());
        float boxHeight = px(getHeight());

        TextPosition textPosition = getTextPosition();
        Paint textPaint = createTextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // With no text, the bars take the full box height.
        float textHeight = textPosition == TextPosition.None ? 0 : metrics.descent - metrics.ascent;

        boolean[] modules = encode(content);
        if (modules != null && modules.length > 0) {
            // Whole pixels per module keep every bar the same width on the printer.
            float module = (float) Math.floor(boxWidth / modules.length);
            // When there are more modules than pixels, floor gives 0, so a fractional module width
            // is used and the code still spans the box. Example: a 200 px box with 95 modules
            // gives 2 px modules, 190 px in all, left = floor(10 / 2) = 5. An 80 px box gives
            // about 0.84 px.
            if (module < 1) {
                module = boxWidth / modules.length;
            }
            float left = (float) Math.floor((boxWidth - module * modules.length) / 2);
            float top = textPosition == TextPosition.Top ? textHeight : 0;
            // The bars stay at least one pixel tall even when the text takes the whole height.
            float bottom = Math.max(top + 1, boxHeight - (textPosition == TextPosition.Bottom ? textHeight : 0));
            Paint barPaint = new Paint();
            barPaint.setColor(Color.BLACK);
            barPaint.setStyle(Paint.Style.FILL);
            int x = 0;
            // Runs of bar modules become one rectangle each: modules 1,1,0,1 give rectangles over
            // modules 0 to 2 and 3 to 4.
            while (x < modules.length) {
                if (!modules[x]) {
                    x++;
                    continue;
                }
                int end = x;
                while (end < modules.length && modules[end]) {
                    end++;
                }
                // Coordinates are relative to the control's top left corner, where drawOn
                // translated the canvas.
                objects.canvas.drawRect(left + x * module, top, left + end * module, bottom, barPaint);
                x = end;
            }
        }

        // This runs even when encoding failed, so unencodable content still shows its text without
        // bars.
        if (textPosition != TextPosition.None) {
            // A baseline of -ascent puts the top of the text at 0, and boxHeight - descent puts
            // its bottom at the box edge. Align.CENTER, set above, centres it on boxWidth / 2.
            float baseline = textPosition == TextPosition.Top ? -metrics.ascent : boxHeight - metrics.descent;
            objects.canvas.drawText(content, boxWidth / 2, baseline, textPaint);
        }
    }
}
