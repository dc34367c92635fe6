/*
 * Declares serializable record types for a cigarette product and its per-county extension, each
 * with a JSON-mapped wrapper type built on ApiResult.VersionItems. Each record overrides compareTo
 * from Base.CBase. When the other object is of the same class, it ORs together field-by-field
 * inequality checks and passes that flag, with false, to Base.CBase.union. Otherwise it returns
 * Base.CResult.BothChanged. String fields go through TextUtils.equals, so two nulls count as equal
 * and null against a value counts as a difference, while numeric fields use !=.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface ITobacco {

    class Tobacco extends Base.CBase implements Serializable
    {
        @JSONField
        public String id;

        @JSONField
        public double price;            ///卷烟售价

        @JSONField
        public int tarContent;         ///焦油含量

        @JSONField
        public int packQuantity;       ///条装量

        @JSONField
        public String qrCode;           ///卷烟二维码

        @JSONField
        public String boxCode;         ///箱二维码

        @JSONField
        public String barCode;         ///条码

        @JSONField
        public String tobaccoName;     ///卷烟名称

        @JSONField
        public String specification;   ///规格

        @JSONField
        public String unit;            ///单位

        @JSONField
        public String level;           ///等级

        @JSONField
        public String syncCounties;    ///同步区县

        @JSONField
        public String proPlace;     ///产地


        @JSONField
        public String printTime;     ///打印时间



        @JSONField
        public boolean isChecked;

        /**
         * compareTo does not look into this nested record, so a difference held only here is not
         * reported by the outer comparison.
         */
        @JSONField
        public TabacExtension tabacExtension;



        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof Tobacco) {
                // The instanceof test above guarantees the casts succeed. The chain stops at the
                // first differing field: records that match everywhere except packQuantity 10
                // versus 20 pass true. price is a double compared with !=, so 18.0 against 18.0
                // matches but any change in its value counts.
                return Base.CBase.union(!TextUtils.equals(id, ((Tobacco)other).id)
                        || price!=((Tobacco)other).price
                        || tarContent!=((Tobacco)other).tarContent
                        || packQuantity!=((Tobacco)other).packQuantity
                        || !TextUtils.equals(tobaccoName, ((Tobacco)other).tobaccoName)
                        || !TextUtils.equals(boxCode, ((Tobacco)other).boxCode)
                        || !TextUtils.equals(barCode, ((Tobacco)other).barCode)
                        || !TextUtils.equals(qrCode, ((Tobacco)other).qrCode)
                        || !TextUtils.equals(specification, ((Tobacco)other).specification)
                        || !TextUtils.equals(unit, ((Tobacco)other).unit)
                        || !TextUtils.equals(level, ((Tobacco)other).level)
                        || !TextUtils.equals(syncCounties, ((Tobacco)other).syncCounties)
                        || !TextUtils.equals(proPlace, ((Tobacco)other).proPlace)
                        , false);
            }else{
                // Any other CBase subclass lands here, and so does null, since instanceof is false
                // for null.
                return Base.CResult.BothChanged;
            }
        }
    }

    /**
     * Wraps a versioned list of Tobacco from ApiResult.VersionItems and adds one string field,
     * tobaccos, mapped by fastjson.
     */
    class Tobaccos extends ApiResult.VersionItems<Tobacco>{
        @JSONField
        public String tobaccos;
    }


    /**
     * Holds the same product fields as Tobacco minus syncCounties and printTime, plus tobaccoId
     * and countyId. Both of those id fields take part in compareTo.
     */
    class TabacExtension extends Base.CBase implements Serializable
    {
        @JSONField
        public String id;          ///条码信息Id

        @JSONField
        public double price;            ///定制卷烟售价

        @JSONField
        public int tarContent;         ///焦油含量

        @JSONField
        public int packQuantity;       ///条装量

        @JSONField
        public String qrCode;           ///卷烟二维码

        @JSONField
        public String boxCode;         ///箱二维码

        @JSONField
        public String barCode;         ///条码

        @JSONField
        public String tobaccoName;     ///卷烟名称


        @JSONField
        public String specification;   ///规格

        @JSONField
        public String unit;            ///单位

        @JSONField
        public String level;           ///等级

        @JSONField
        public String proPlace;     ///产地


        @JSONField
        public String tobaccoId;


        @JSONField
        public String countyId;

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof TabacExtension) {
                // Checks fourteen fields. Any single one that differs gives true as the first
                // argument of union, for example the same tobaccoId under a different countyId.
                return Base.CBase.union(!TextUtils.equals(id, ((TabacExtension)other).id)
                        || price!=((TabacExtension)other).price
                        ||( tarContent!=((TabacExtension)other).tarContent)
                        || packQuantity!=((TabacExtension)other).packQuantity
                        || !TextUtils.equals(countyId, ((TabacExtension)other).countyId)
                        || !TextUtils.equals(tobaccoId, ((TabacExtension)other).tobaccoId)
                        || !TextUtils.equals(tobaccoName, ((TabacExtension)other).tobaccoName)
                        || !TextUtils.equals(boxCode, ((TabacExtension)other).boxCode)
                        || !TextUtils.equals(barCode, ((TabacExtension)other).barCode)
                        || !TextUtils.equals(qrCode, ((TabacExtension)other).qrCode)
                        || !TextUtils.equals(specification, ((TabacExtension)other).specification)
                        || !TextUtils.equals(unit, ((TabacExtension)other).unit)
                        || !TextUtils.equals(level, ((TabacExtension)other).level)
                        || !TextUtils.equals(proPlace, ((TabacExtension)other).proPlace)
                        , false);
            }else{
                // null or an object of any other type returns BothChanged here.
                return Base.CResult.BothChanged;
            }
        }
    }

    /**
     * Versioned list wrapper for TabacExtension, with an extra tabacExtensions string mapped by
     * fastjson.
     */
    class TabacExtensions extends ApiResult.VersionItems<TabacExtension>{
        @JSONField
        public String tabacExtensions;
    }


}
