/*
 * Defines the favourite records that fastjson maps and the tobacco entries they use. Each has a
 * compareTo that folds a field-by-field difference into Base.CBase.union and returns BothChanged
 * for an argument of any other type.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

/**
 * 收藏基本信息定义
 */
public interface ICollect {

    /**
     * 收藏信息列表定义
     */
    class Collects extends ApiResult.VersionItems<Collect> {
        @JSONField /** 收藏信息 */ public String collects;
    }

    /**
     * 收藏基本信息定义
     */
    class Collect extends Base.CBase implements Serializable {
        @JSONField /** 收藏序号 */ public String id;
        @JSONField /** 收藏名称 */ public String collectName;
        /**
         * The list is held as one string and compared as text, so any textual difference counts as
         * a change, even the same entries in a new order.
         */
        @JSONField /** 烟叶成份列表 */ public String tobaccos;

        @Override public Base.CResult compareTo(Base.CBase another) {
            // Null fails instanceof and takes the BothChanged path.
            if (another instanceof Collect) {
                Collect _another = (Collect)another;
                return Base.CBase.union(!TextUtils.equals(id, _another.id) ||
                                !TextUtils.equals(collectName, _another.collectName) ||
                                !TextUtils.equals(tobaccos, _another.tobaccos),
                        false);
            }
            return Base.CResult.BothChanged;
        }

    }

    /**
     * 烟叶基础库内容定义
     */
    class CollectTobacco extends Base.CBase implements Serializable {
        @JSONField /** 烟叶原料序号 */       public String tobaccoId;
        /**
         * serialize = false keeps this name out of fastjson output, yet compareTo still compares
         * it, so two entries that differ only by name are reported as changed.
         */
        @JSONField(serialize = false) /** 烟叶原料名称，用于临时显示 */   public String tobaccoName;
        /**
         * Compared with exact !=, with no tolerance, so 0.0 and -0.0 count as equal and any
         * rounding difference counts as a change.
         */
        @JSONField /** 价格 */       public double collectPrice;

        @Override public Base.CResult compareTo(Base.CBase another) {
            if (another instanceof CollectTobacco) {
                CollectTobacco _another = (CollectTobacco) another;
                // Price and name join the id in one flag; a difference in any of the three makes
                // it true.
                return Base.CBase.union(!TextUtils.equals(tobaccoId, _another.tobaccoId) ||
                                collectPrice != _another.collectPrice ||
                                !TextUtils.equals(tobaccoName, _another.tobaccoName),
                        false);
            }
            return Base.CResult.BothChanged;
        }

    }
}
