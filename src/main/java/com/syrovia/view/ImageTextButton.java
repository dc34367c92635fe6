/*
 * Builds a compound button by inflating a layout that holds a framed image, a text label and three
 * spacer views, then configures them from XML attributes or setters. The three-argument
 * constructor reads the height the parent assigns into the static baseHeight. It then applies each
 * XML attribute that has a value, turning percentage attributes into pixel sizes against
 * baseHeight. The one-argument constructor skips attribute handling and leaves baseHeight
 * untouched. Setters act directly on the child views that findViews locates, which every
 * constructor runs after inflating.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.syrovia.common.DensityUtils;

/**
 * 这个 View 相当于 ImageButton 和 TextView 的组合
 */
public class ImageTextButton extends LinearLayout {
    /**
     * Holds the result of inflating with attachToRoot true, which is this ImageTextButton itself
     * rather than the inflated layout's top view.
     */
    View rootView;

    public ImageTextButton(Context context) {
        super(context, null);
        // Inflation attaches the layout's children under this LinearLayout, and findViews must run
        // afterwards or every child field stays null.
        rootView = LayoutInflater.from(context).inflate(DialogLayoutRes.image_text_button, this, true);
        findViews();
    }
    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rootView = LayoutInflater.from(context).inflate(DialogLayoutRes.image_text_button, this, true);
        findViews();

        // 获取父组件给自己安排的高度
        baseHeight = DensityUtils.getLayoutHeight(context, attrs);

        // Iterating with getIndexCount and getIndex visits only attributes that have values, so
        // any attribute left unset keeps the inflated layout's default.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIdResources.ImageTextButton, defStyle, 0);
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            if (attr == StyleableIdResources.ImageTextButton_imageDrawable) {
                imageView.setImageResource(a.getResourceId(attr, 0));
            } else if (attr == StyleableIdResources.ImageTextButton_imageForegroundDrawable) {
                Drawable imageForeground = a.getDrawable(attr);

                // A null drawable leaves the existing foreground in place instead of clearing it.
                if (imageForeground != null) {
                    imageLayout.setForeground(imageForeground);
                }
            } else if (attr == StyleableIdResources.ImageTextButton_imageBackgroundDrawable) {
                Drawable imageBackground = a.getDrawable(attr);

                if (imageBackground != null) {
                    imageLayout.setBackground(imageBackground);
                }
            } else if (attr == StyleableIdResources.ImageTextButton_imagePadding) {
                // 边框 padding
                int padding = a.getInt(attr, 0);
                // The value is read with getInt, so the raw integer is used as pixels on all four
                // sides.
                imageView.setPadding(padding, padding, padding, padding);
            } else if (attr == StyleableIdResources.ImageTextButton_text) {
                // 标题
                textView.setText(a.getString(attr));
            } else if (attr == StyleableIdResources.ImageTextButton_textColor) {
                // 标题颜色
                textView.setTextColor(a.getColor(attr, Color.BLACK));
            } else if (attr == StyleableIdResources.ImageTextButton_imageTintColor) {
                // 图片颜色
                imageView.setColorFilter(a.getColor(attr, Color.BLACK));
            } else if (attr == StyleableIdResources.ImageTextButton_imageTop) {
                // 图片顶部间隔
                int percent = a.getInt(attr, 0);
                LinearLayout.LayoutParams lpTmp = (LinearLayout.LayoutParams) imageTopContainer.getLayoutParams();
                // Converts a percentage of baseHeight to pixels: with baseHeight 200 and percent
                // 25, the spacer gets (int)(200 * 0.25) = 50 px; if baseHeight is 0 the spacer
                // collapses to 0.
                lpTmp.height = (int) (baseHeight * (percent / 100.0d));
                imageTopContainer.setLayoutParams(lpTmp);
            } else if (attr == StyleableIdResources.ImageTextButton_imageBottom) {
                // 图片底部间隔
                int percent = a.getInt(attr, 0);
                LinearLayout.LayoutParams lpTmp = (LinearLayout.LayoutParams) imageBottomContainer.getLayoutParams();
                lpTmp.height = (int) (baseHeight * (percent / 100.0d));
                imageBottomContainer.setLayoutParams(lpTmp);
            } else if (attr == StyleableIdResources.ImageTextButton_textBottom) {
                // 文本底部间隔
                int percent = a.getInt(attr, 0);
                LinearLayout.LayoutParams lpTmp = (LinearLayout.LayoutParams) textBottomContainer.getLayoutParams();
                lpTmp.height = (int) (baseHeight * (percent / 100.0d));
                textBottomContainer.setLayoutParams(lpTmp);
            } else if (attr == StyleableIdResources.ImageTextButton_imageHeight) {
                // 图片宽高
                int percent = a.getInt(attr, 0);
                // The cast requires the image view's parent to be a FrameLayout. Width and height
                // use the same formula, so the image is square: 40 percent of 150 gives 60 by 60
                // px.
                FrameLayout.LayoutParams lpTmp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                lpTmp.height = (int) (baseHeight * (percent / 100.0d));
                lpTmp.width = (int) (baseHeight * (percent / 100.0d));
                imageView.setLayoutParams(lpTmp);
            } else if (attr == StyleableIdResources.ImageTextButton_textHeight) {
                // 文本高度
                int percent = a.getInt(attr, 0);
                LinearLayout.LayoutParams lpTmp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                lpTmp.height = (int) (baseHeight * (percent / 100.0d));
                textView.setLayoutParams(lpTmp);
            }
        }

        // Returns the TypedArray to the system pool, so it must not be read after this point.
        a.recycle();
    }

    private void findViews() {
        imageLayout = findViewById(DialogViewRes.imageLayout);
        imageView = findViewById(DialogViewRes.imgView);
        textView = findViewById(DialogViewRes.textView);
        imageTopContainer = findViewById(DialogViewRes.image_top);
        imageBottomContainer = findViewById(DialogViewRes.image_bottom);
        textBottomContainer = findViewById(DialogViewRes.text_bottom);
    }

    /**
     * 设置图片背景
     *
     * @param background Drawable
     */
    public void setImageBackground(Drawable background) {
        // Null is ignored, so this method cannot clear an existing background.
        if (background != null) {
            imageLayout.setBackground(background);
        }
    }

    /**
     * 设置图片前景
     *
     * @param foreground Drawable
     */
    public void setImageForeground(Drawable foreground) {
        if (foreground != null) {
            imageLayout.setForeground(foreground);
        }
    }

    /**
     * 设置图片内部边框宽度
     *
     * @param padding pixel 数量
     */
    public void setImagePadding(int padding) {
        // Unlike the XML path, which parses an integer attribute, this takes the pixel count
        // directly.
        imageView.setPadding(padding, padding, padding, padding);
    }

    private FrameLayout imageLayout;
    private ImageView imageView;
    private TextView textView;

    private View imageTopContainer;
    private View imageBottomContainer;
    private View textBottomContainer;

    public void setImgResource(Object imgResource) {
        ViewUtils.setImage(imageView, imgResource);
    }

    public void setImgTintColor(int tintColor) {
        // A value of -1 skips tinting. Any other value goes through ResourceUtils.getColor and is
        // applied as a tint list, while the XML imageTintColor uses a color filter instead.
        if (tintColor != -1) {
            imageView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(tintColor)));
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int textColor) {
        // Takes a packed color value, not a resource id, unlike setImgTintColor.
        textView.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        // TextView interprets this single-argument size in scaled pixels.
        textView.setTextSize(textSize);
    }

    /**
     * Static and therefore shared by every instance; each attribute-based construction overwrites
     * it before its own percentage attributes are applied.
     */
    static int baseHeight = 0;
}
