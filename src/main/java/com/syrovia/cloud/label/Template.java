package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.ycjqgl.model.ApiResult;

/**
 * Data of the cloud service's template calls: the template list (/api/version/template), one
 * template file (/api/template), upload and delete.
 */
public interface Template {
    /**
     * One template of the list.
     */
    class TemplateInfo extends Base.CBase {
        @JSONField public String templateID;
        @JSONField public String templateName;
        /** 外文名称 */
        @JSONField public String templateNameF;
        @JSONField public int templateFlag;
        @JSONField public int templateState;
        @JSONField public String templateVersion;
        @JSONField public int userTemplateFlag;
        @JSONField public String internationalName;

        /**
         * The version is told apart from the other fields.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof TemplateInfo) {
                TemplateInfo info = (TemplateInfo) other;
                return union(!TextUtils.equals(templateID, info.templateID)
                                || !TextUtils.equals(templateName, info.templateName)
                                || !TextUtils.equals(templateNameF, info.templateNameF)
                                || templateFlag != info.templateFlag
                                || templateState != info.templateState
                                || userTemplateFlag != info.userTemplateFlag
                                || !TextUtils.equals(internationalName, info.internationalName),
                        !TextUtils.equals(templateVersion, info.templateVersion));
            }
            return Base.CResult.BothChanged;
        }
    }

    /**
     * The template list of an account, with its version.
     */
    class TemplateInfos extends ApiResult.VersionItems<TemplateInfo> {
    }

    /**
     * One template file: its content is the label's XML text.
     */
    class TemplateResult extends Base {
        @JSONField public String templateID;
        @JSONField public String templateVersion;
        @JSONField public String templateContent;
    }

    /**
     * Parameters and answer of an upload (POST /api/template); userIDs is a comma list.
     */
    class UploadTemplateInfo extends Base {
        @JSONField public String templateID;
        @JSONField public String templateName;
        @JSONField public String templateContent;
        @JSONField public String userIDs;
    }

    /**
     * Answer of a delete (DELETE /api/template).
     */
    class DeleteTemplateInfo extends Base {
        @JSONField public String templateID;
    }
}
