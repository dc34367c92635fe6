/*
 * Defines two serializable version records mapped by fastjson. Each compares itself to another
 * Base.CBase by testing its string fields with TextUtils.equals and passing whether any differ,
 * with false, to Base.CBase.union. Null or any other type gives Base.CResult.BothChanged.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface IVersion {

    /**
     * Pairs the version strings for the product list and the extension list. A change in either
     * one makes compareTo report a difference.
     */
    class Version extends Base.CBase implements Serializable{
        @JSONField
        public String tobaccoVersion;

        @JSONField
        public String tabacExtensionVersion;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof Version) {
                return Base.CBase.union(!TextUtils.equals(tobaccoVersion, ((Version)other).tobaccoVersion)
                        || !TextUtils.equals(tabacExtensionVersion, ((Version)other).tabacExtensionVersion)
                        , false);
            }else{
                return Base.CResult.BothChanged;
            }
        }
    }

    /**
     * All four fields take part in compareTo, so the same tobaccoVersion stored under another
     * cityID or cloudId still counts as different.
     */
    class LocalCityVersion extends Base.CBase implements Serializable{
        @JSONField
        public String cloudId;

        @JSONField
        public String cityID;

        @JSONField
        public String cityName;

        @JSONField
        public String tobaccoVersion;


        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof LocalCityVersion) {
                return Base.CBase.union(!TextUtils.equals(cityID, ((LocalCityVersion)other).cityID)
                        ||!TextUtils.equals(cityName, ((LocalCityVersion)other).cityName)
                        ||!TextUtils.equals(cloudId, ((LocalCityVersion)other).cloudId)
                        ||!TextUtils.equals(tobaccoVersion, ((LocalCityVersion)other).tobaccoVersion)
                        , false);
            }else{
                return Base.CResult.BothChanged;
            }
        }
    }

}
