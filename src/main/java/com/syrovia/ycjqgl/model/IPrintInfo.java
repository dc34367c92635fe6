/*
 * Models print records for fastjson binding. PrintInfos wraps the versioned list with a printInfos
 * string. Each PrintInfo ties a template, tobacco, user and county to a page count.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface IPrintInfo {
    public static class PrintInfos extends ApiResult.VersionItems<IPrintInfo.PrintInfo> {
        @JSONField
        public String printInfos;
    }

    public static class PrintInfo extends Base.CBase implements Serializable {
        @JSONField
        public String templateID;
        /**
         * Page count, which is also the key that PagesComparator in IFilter sorts on.
         */
        @JSONField
        public int pages;
        @JSONField
        public String tobaccoId;
        @JSONField
        public String userId;
        @JSONField
        public String countyId;
        @JSONField
        public String countyName;

        /**
         * countyName is left out, so two records that differ only in county name are not marked
         * changed. Any other object type yields BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase b) {
            if (b instanceof IPrintInfo.PrintInfo) {
                IPrintInfo.PrintInfo other = (IPrintInfo.PrintInfo) b;
                return Base.CBase.union(!TextUtils.equals(this.templateID, other.templateID)
                                || this.pages != other.pages
                                || !TextUtils.equals(this.countyId, other.countyId)
                                || !TextUtils.equals(this.userId, other.userId)
                                || !TextUtils.equals(this.tobaccoId, other.tobaccoId)
                        , false);
            }
            return Base.CResult.BothChanged;
        }
    }
}
