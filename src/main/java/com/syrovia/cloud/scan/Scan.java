/*
 * Groups the fastjson-mapped data classes used by scanning: the payload of a scan-login code, a
 * template result compared by content, and the details of one template. The fields are public and
 * annotated with @JSONField, so the JSON keys follow the field names. TemplateResult overrides
 * compareTo so that callers can tell whether a stored result changed.
 */
package com.syrovia.cloud.scan;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

public interface Scan {

    /**
     * 扫描登录解析数据
     */
    public static class ScanLoginInfo extends Base {
        /**
         * App名称
         */
        @JSONField
        public String app;
        @JSONField
        public String apvApp;
        /**
         * 登录ID
         */
        @JSONField
        public String loginID;
        /**
         * 请求登录的地址
         */
        @JSONField
        public String scanURL;
        /**
         * 超时时间
         */
        @JSONField
        public String timeout;

        /**
         * 扫码登录的请求ID
         */
        @JSONField
        public String slID;

        /**
         * 请求登录的App名称
         */
        @JSONField
        public String reqApp;

    }


    /**
     * 模版结果
     */
    public static class TemplateResult extends Base.CBase {
        /**
         * 全局模板ID
         */
        @JSONField
        public String globalID;

        /**
         * 模版信息
         */
        @JSONField
        public String infos;

        /**
         * Returns Equal only when the other object is a TemplateResult and both globalID and infos
         * match under StringUtils.isEqual. Any other type, or any difference, gives
         * ContentChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (another instanceof TemplateResult) {
                TemplateResult anotherResult = (TemplateResult) another;
                if (StringUtils.isEqual(globalID, anotherResult.globalID) && StringUtils.isEqual(infos, anotherResult.infos)) {
                    return Base.CResult.Equal;
                }
            }
            return Base.CResult.ContentChanged;
        }
    }


    /**
     * 模板信息实体
     */
    public static class TemplateResultInfo extends Base {
        /**
         * 模板ID
         */
        @JSONField
        public String templateID;
        /**
         * 模板名称
         */
        @JSONField
        public String name;
        /**
         * 模板批次
         */
        @JSONField
        public String series;
        /**
         * 模板编码
         */
        @JSONField
        public String baseID;
        /**
         * Mapped straight from JSON and read as-is.
         */
        @JSONField
        public String flag;
        @JSONField
        public String version;
        /**
         * 全局ID
         */
        @JSONField
        public String globalID;
    }
}
