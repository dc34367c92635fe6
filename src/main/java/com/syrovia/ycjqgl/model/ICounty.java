/*
 * Models county records for JSON binding with fastjson. Countys pairs a counties string with the
 * versioned item list it extends. County carries one county's ids, names and a check flag, and
 * compareTo reports whether two records differ.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface ICounty {
    public static class Countys extends ApiResult.VersionItems<County> {
        @JSONField
        public String counties;
    }

    public static class County extends Base.CBase implements Serializable {
        @JSONField
        public String id;
        @JSONField
        public String cloudId;
        @JSONField
        public String countyName;
        @JSONField
        public String cityName;
        @JSONField
        public boolean isChecked;

        /**
         * isChecked is left out of the comparison, so a difference only in the selection flag does
         * not set the changed flag passed to union. Any object that is not a County yields
         * BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase b) {
            if (b instanceof ICounty.County) {
                ICounty.County other = (ICounty.County) b;
                return Base.CBase.union(!TextUtils.equals(this.id, other.id)
                                || !TextUtils.equals(this.countyName, other.countyName)
                                || !TextUtils.equals(this.cityName, other.cityName)
                                || !TextUtils.equals(this.cloudId, other.cloudId)
                        , false);
            }
            return Base.CResult.BothChanged;
        }
    }
}
