/*
 * Defines the city records that fastjson maps; City.compareTo checks all seven of its fields and
 * passes the single changed flag, with false, to Base.CBase.union.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

/**
 * 城市信息定义
 */
public interface ICity {

    /**
     * 城市信息列表定义
     */
    class Citys extends ApiResult.VersionItems<City> {
        /**
         * A raw string kept alongside the City type parameter given to ApiResult.VersionItems.
         */
        @JSONField /** 城市信息 */ public String cities;
    }

    /**
     * 城市基本信息定义
     */
    class City extends Base.CBase implements Serializable {
        @JSONField /** 城市ID */ public String id;
        @JSONField /** 城市名 */ public String cityName;
        @JSONField /** 拼音 */ public String pinyin;
        @JSONField /** 销售人员 */ public String salesName;
        @JSONField /** 销售联系电话  */ public String salesPhone;

        /**
         * An integer that compareTo checks with !=, so any different state value marks the city
         * changed.
         */
        @JSONField /** 访问状态 */ public int accessState;
        @JSONField /** 云账号 id  */ public String cloudId;

        @Override public Base.CResult compareTo(Base.CBase another) {
            // A null argument fails instanceof and returns BothChanged.
            if (another instanceof City) {
                City _another = (City)another;
                // One OR chain covers the fields, so a change in salesPhone alone makes the flag
                // true; two null ids still count as equal.
                return Base.CBase.union(!TextUtils.equals(id, _another.id) ||
                                !TextUtils.equals(cityName, _another.cityName) ||
                                !TextUtils.equals(pinyin, _another.pinyin) ||
                                !TextUtils.equals(salesName, _another.salesName) ||
                                !TextUtils.equals(salesPhone, _another.salesPhone) ||
                                accessState != _another.accessState ||
                                !TextUtils.equals(cloudId, _another.cloudId),
                        false);
            }
            return Base.CResult.BothChanged;
        }

    }
}
