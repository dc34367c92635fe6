package com.syrovia.cloud.font;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.ycjqgl.model.ApiResult;

/**
 * Data of the cloud service's font list (/api/font).
 */
public interface Font {
    /**
     * One font: its names, group, versions and where its zip is downloaded from. fontVersionL is
     * the version installed on this device, kept only locally.
     */
    class FontInfo extends Base.CBase {
        @JSONField public String fontName;
        /** 本地化名称 */
        @JSONField public String fontNameL;
        /** 外文名称 */
        @JSONField public String fontNameF;
        @JSONField public String fontVersion;
        @JSONField public String fontVersionL;
        @JSONField public String groupName;
        @JSONField public String downloadURL;

        /**
         * Names, group and download address count as content, fontVersion as version; the local
         * version is not compared.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof FontInfo) {
                FontInfo info = (FontInfo) other;
                return union(!TextUtils.equals(fontName, info.fontName)
                                || !TextUtils.equals(fontNameL, info.fontNameL)
                                || !TextUtils.equals(fontNameF, info.fontNameF)
                                || !TextUtils.equals(groupName, info.groupName)
                                || !TextUtils.equals(downloadURL, info.downloadURL),
                        !TextUtils.equals(fontVersion, info.fontVersion));
            }
            return Base.CResult.BothChanged;
        }
    }

    /**
     * The font list in a language, with its version and the default font.
     */
    class FontInfos extends ApiResult.VersionItems<FontInfo> {
        @JSONField public String language;
        @JSONField public String defaultFontName;
    }
}
