package com.syrovia.cloud.print;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * Data about printing a cloud template.
 */
public interface Print {
    /**
     * The cloud factory and user a template belongs to.
     */
    class TemplateInfo extends Base {
        @JSONField public String factoryID;
        @JSONField public String userID;
    }
}
