/*
 * Draws a QR code for the control's shown content. The error-correction and quiet-zone settings
 * are read through their PropertyInfo entries and mapped by toZxing and toModules into ZXing
 * encode hints. The content is encoded to a module matrix, then painted as black rectangles on the
 * draw context's canvas. Empty content, or content the encoder rejects, draws nothing beyond the
 * base control.
 */
package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码控件
 * <p>
 * The content is encoded with ZXing (UTF-8) and drawn as large as fits the control's box in whole
 * printer pixels per module, centred in it, with a quiet zone of ZONE_SIZE modules.
 */
public class QRCodeControl extends ContentControl {

    /**
     * Error correction: about 7%, 15%, 25% or 30% of the code may be damaged.
     */
    public enum EccLevel {
        Low, Middle, Quartile, High
    }

    /**
     * The quiet zone drawn around the code: none, or 1, 2 or 4 modules.
     */
    public enum ZoneSize {
        None, Small, Medium, Large
    }

    /**
     * The default is Low; getEccLevel reads the stored value back by matching it against
     * EccLevel.values().
     */
    public static final PropertyInfo ECC_LEVEL = new PropertyInfo(QRCodeControl.class, "eccLevel", EccLevel.values(), EccLevel.Low, SETTING | BY_NAME);
    public static final PropertyInfo ZONE_SIZE = new PropertyInfo(QRCodeControl.class, "zoneSize", ZoneSize.values(), ZoneSize.None, SETTING | BY_NAME);

    /**
     * Registers the "QRCode" tag. Creation casts the context to LabelParam.
     */
    protected static final ClassRegistry.ClassCreator QRCODE_TYPE = new ClassRegistry.ClassCreator(QRCodeControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new QRCodeControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "QRCode";
        }
    });

    public QRCodeControl(LabelParam param) {
        super(param);
    }

    public EccLevel getEccLevel() {
        return getEnumValue(EccLevel.values(), ECC_LEVEL);
    }

    public ZoneSize getZoneSize() {
        return getEnumValue(ZoneSize.values(), ZONE_SIZE);
    }

    /**
     * Any level not matched by a case, Low included, falls to ZXing's L.
     */
    protected static ErrorCorrectionLevel toZxing(EccLevel level) {
        switch (level) {
            case Middle:
                return ErrorCorrectionLevel.M;
            case Quartile:
                return ErrorCorrectionLevel.Q;
            case High:
                return ErrorCorrectionLevel.H;
            default:
                return ErrorCorrectionLevel.L;
        }
    }

    /**
     * The count is passed to ZXing as the MARGIN hint; None, and any unmatched value, gives no
     * quiet zone.
     */
    protected static int toModules(ZoneSize zoneSize) {
        switch (zoneSize) {
            case Small:
                return 1;
            case Medium:
                return 2;
            case Large:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    protected void drawControl(DrawContext objects) {
        // The base drawing runs first, so the code is painted over whatever it draws.
        super.drawControl(objects);
        String content = getShownContent();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, toZxing(getEccLevel()));
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, toModules(getZoneSize()));
        BitMatrix matrix;
        try {
            // Asking for width and height 0 makes ZXing return its smallest matrix, one bit per
            // module, with the margin modules already included on each side.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException | IllegalArgumentException e) {
            // 内容过长，无法编码
            return;
        }
        float boxWidth = px(getWidth());
        float boxHeight = px(getHeight());
        int modules = matrix.getWidth();
        // Example: a 100 by 80 pixel box and 25 modules give min 80 / 25 = 3.2, floored to 3
        // pixels per module, so the code is 75 pixels square.
        float module = (float) Math.floor(Math.min(boxWidth, boxHeight) / modules);
        // When the box holds fewer pixels than modules, flooring would give 0 and the code would
        // vanish, so fractional module sizes are used instead.
        if (module < 1) {
            module = Math.min(boxWidth, boxHeight) / modules;
        }
        // Continuing the example: left = floor((100 - 75) / 2) = 12 and top = floor(5 / 2) = 2.
        float left = (float) Math.floor((boxWidth - module * modules) / 2);
        float top = (float) Math.floor((boxHeight - module * modules) / 2);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int y = 0; y < modules; y++) {
            int x = 0;
            while (x < modules) {
                if (!matrix.get(x, y)) {
                    x++;
                    continue;
                }
                int end = x;
                // A run of dark modules in a row is merged into one rectangle, ending at the first
                // light module or at the row's end.
                while (end < modules && matrix.get(end, y)) {
                    end++;
                }
                objects.canvas.drawRect(left + x * module, top + y * module, left + end * module, top + (y + 1) * module, paint);
                x = end;
            }
        }
    }
}
