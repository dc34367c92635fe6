package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParam;

import java.io.File;

/**
 * 图片控件
 * <p>
 * The picture (IMAGE) is a file in the label's image folder (LabelControl.getImageSource), a full
 * path, or the picture itself in base64; a field's filled value names the picture the same way.
 * It is drawn into the control's box (keeping its aspect ratio when LOCK_ASPECT), as it is or
 * turned into black and white for the printer (COLOR_MODE).
 */
public class ImageControl extends ContentControl {

    public enum ColorMode {
        /** Black and white dots whose density follows the grey (ordered dithering). */
        HalfTone,
        /** The picture as it is. */
        Original,
        /** Black where darker than THRESHOLD, else white. */
        Threshold
    }

    public static final PropertyInfo IMAGE = new PropertyInfo(ImageControl.class, "image;imageFile", "", SETTING);
    public static final PropertyInfo COLOR_MODE = new PropertyInfo(ImageControl.class, "colorMode", ColorMode.values(), ColorMode.HalfTone, SETTING | BY_NAME);
    public static final PropertyInfo LOCK_ASPECT = new PropertyInfo(ImageControl.class, "lockAspect", true, SETTING);
    public static final PropertyInfo THRESHOLD = new PropertyInfo(ImageControl.class, "threshold", 128, SETTING);

    /**
     * Registers the "Image" tag. Creation casts the context to LabelParam.
     */
    protected static final ClassRegistry.ClassCreator IMAGE_TYPE = new ClassRegistry.ClassCreator(ImageControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new ImageControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "Image";
        }
    });

    /** 4×4 Bayer matrix of the half-tone dots. */
    protected static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    protected String loadedSource;
    protected Bitmap loadedImage;

    public ImageControl(LabelParam param) {
        super(param);
    }

    public ColorMode getColorMode() {
        return getEnumValue(ColorMode.values(), COLOR_MODE);
    }

    public boolean isLockAspect() {
        return getBoolean(LOCK_ASPECT);
    }

    /**
     * What names the picture now: the field's filled value, else IMAGE.
     */
    public String getPictureSource() {
        if (isField() && fieldValue != null) {
            return fieldValue;
        }
        return StringUtils.nonNull(getStringValue(IMAGE));
    }

    /**
     * The picture, read once per source; null when there is none or it can't be read.
     */
    public Bitmap getImage() {
        String source = getPictureSource();
        if (StringUtils.isEmpty(source)) {
            return null;
        }
        if (!source.equals(loadedSource)) {
            loadedSource = source;
            loadedImage = loadImage(source);
        }
        return loadedImage;
    }

    protected Bitmap loadImage(String source) {
        if (new File(source).isFile()) {
            return DzBitmap.loadFromFile(source);
        }
        LabelControl label = getLabel();
        LabelControl.ImageSource images = label == null ? null : label.getImageSource();
        if (images != null) {
            String path = FileUtils.appendSeparator(images.path) + source;
            if (new File(path).isFile()) {
                return DzBitmap.loadFromFile(path);
            }
        }
        String data = source.startsWith("data:") ? source.substring(source.indexOf(',') + 1) : source;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected int getContentFlags() {
        int flags = super.getContentFlags();
        return StringUtils.isEmpty(getPictureSource()) ? flags : flags | FLAG_IMAGE;
    }

    @Override
    protected boolean hasVisibleContent() {
        return getImage() != null;
    }

    @Override
    protected void drawControl(DrawContext objects) {
        super.drawControl(objects);
        Bitmap image = getImage();
        if (image == null) {
            return;
        }
        float boxWidth = px(getWidth());
        float boxHeight = px(getHeight());
        RectF target = new RectF(0, 0, boxWidth, boxHeight);
        if (isLockAspect()) {
            float scale = Math.min(boxWidth / image.getWidth(), boxHeight / image.getHeight());
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            target.set((boxWidth - width) / 2, (boxHeight - height) / 2, (boxWidth + width) / 2, (boxHeight + height) / 2);
        }
        int width = Math.max(1, Math.round(target.width()));
        int height = Math.max(1, Math.round(target.height()));
        ColorMode mode = getColorMode();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mode == ColorMode.Original) {
            objects.canvas.drawBitmap(image, null, target, paint);
            return;
        }
        // Black and white at the printer's pixels: the picture is scaled first, then each pixel
        // decided.
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        Bitmap mono = toMonochrome(scaled, mode, getIntValue(THRESHOLD));
        objects.canvas.drawBitmap(mono, null, target, null);
        if (scaled != image) {
            scaled.recycle();
        }
        mono.recycle();
    }

    /**
     * A black and white copy of image; transparent pixels count as white.
     */
    protected static Bitmap toMonochrome(Bitmap image, ColorMode mode, int threshold) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int color = pixels[i];
                int alpha = Color.alpha(color);
                int grey = (DzBitmap.getBrightness(color) * alpha + 255 * (255 - alpha)) / 255;
                int limit = mode == ColorMode.Threshold ? threshold : (BAYER[(y & 3) * 4 + (x & 3)] * 16 + 8);
                pixels[i] = grey < limit ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
