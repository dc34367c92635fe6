/*
 * Builds a logo image: an ImageControl that registers under the "Logo" XML tag, sets its own color
 * mode and aspect-lock defaults, and turns off the content, serial and data-column properties that
 * a plain image control would offer.
 */
package com.syrovia.editor.label.control;

import app.editor.ClassRegistry;
import app.editor.PropertyInfo;
import app.editor.XmlStore;

import com.syrovia.editor.label.manager.LabelParam;

/**
 * 商标控件
 */
public class LogoControl extends ImageControl {


    /**
     * 商标图标的颜色模式
     */
    public static final PropertyInfo colorMode = new PropertyInfo(LogoControl.class, COLOR_MODE.name,
            ColorMode.values(),ColorMode.Original,
            4130);

    /**
     * 商标图标默认不锁定纵横比
     */
    public static final PropertyInfo lockAspect = new PropertyInfo(LogoControl.class, LOCK_ASPECT, false);

    /**
     * Any other property is decided by ImageControl.
     */
    @Override
    protected boolean isPropertySupported(PropertyInfo prop) {
        if (  prop == ContentControl.CONTENT
                || prop==ContentControl.SERIAL_STEP
                || prop==ContentControl.SERIAL_COUNT
                || prop==ContentControl.DATA_COLUMN
                || prop==ContentControl.DATA_FORMAT){
            return false;
        }
        return super.isPropertySupported(prop);
    }

    /**
     * create casts the context to LabelParam, so only a LabelParam context can build a logo.
     */
    protected static final ClassRegistry.ClassCreator LOGO_TYPE = new ClassRegistry.ClassCreator(LogoControl.class, new XmlStore.XmlClassInfo() {
        @Override
        public Object create(XmlStore.XmlContext ctx) {
            return new LogoControl((LabelParam) ctx);
        }

        @Override
        public String getTagName() {
            return "Logo";
        }
    });

    public LogoControl(LabelParam param) {
        super(param);
    }


}
