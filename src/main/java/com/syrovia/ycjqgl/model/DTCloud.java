/*
 * Declares the goods records that fastjson maps, and a compareTo on each that reports whether two
 * instances differ field by field. Each class computes one changed flag and passes it, with false,
 * to Base.CBase.union, then returns that call's result. An argument of any other type returns
 * Base.CResult.BothChanged without reading any field.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

public interface DTCloud {

    /**
     * 货品列表基本信息定义
     */
    class Goods extends Base.CBase {
        @JSONField public String code;             // 货品编码
        @JSONField public String goodsName;        // 产品名称
        @JSONField public String proPlace;         // 产地
        @JSONField public String goodsSpec;        // 规格
        /**
         * The price is kept as text, so compareTo compares it character by character: "1.0" and
         * "1.00" count as different.
         */
        @JSONField public String goodsPrice;       // 价格
        @JSONField public String manuName;         // 生产商名称
        @JSONField public String manuAddress;      // 生产商地址
        @JSONField public String trademark;        // 品牌
        @JSONField public int    infoFrom;         // 数据来源
        @JSONField public String infoJson;         // JSON 数据
        @JSONField public String infoTime;         // 数据更新时间
        @JSONField public String thumbnailImg;     // 缩略图
        @JSONField public String originalImg;      // 原图
        @JSONField public String goodsType;        // 商品分类
        @JSONField public String shownGoodsType;   // 显示用的商品分类

        @Override
        public Base.CResult compareTo(Base.CBase another) {
            // instanceof is false for null, so comparing against null also falls through to
            // BothChanged.
            if (another instanceof Goods) {
                Goods _another = (Goods)another;
                // Every field takes part in this OR chain, and any field added to Goods must join
                // it, or changes to that field go unnoticed. TextUtils.equals treats two nulls as
                // equal but null and "" as different, so a value missing in one record and empty
                // in the other counts as changed.
                return Base.CBase.union(!TextUtils.equals(code,_another.code) ||
                        !TextUtils.equals(goodsName, _another.goodsName) ||
                        !TextUtils.equals(manuName, _another.manuName) ||
                        !TextUtils.equals(manuAddress, _another.manuAddress) ||
                        !TextUtils.equals(goodsSpec, _another.goodsSpec) ||
                        !TextUtils.equals(goodsPrice, _another.goodsPrice) ||
                        !TextUtils.equals(trademark, _another.trademark) ||
                        !TextUtils.equals(goodsType, _another.goodsType) ||
                        !TextUtils.equals(shownGoodsType, _another.shownGoodsType) ||
                        !TextUtils.equals(proPlace, _another.proPlace) ||
                        !TextUtils.equals(thumbnailImg, _another.thumbnailImg) ||
                        !TextUtils.equals(originalImg, _another.originalImg) ||
                        !TextUtils.equals(infoJson, _another.infoJson) ||
                        infoFrom != _another.infoFrom ||
                        !TextUtils.equals(infoTime, _another.infoTime), false
                );
            }
            return Base.CResult.BothChanged;
        }
    }

    class GoodsResponse extends Base.CBase {
        /**
         * Holds the goods payload as one string, and compareTo looks only at this field.
         */
        @JSONField public String goods;

        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (another instanceof GoodsResponse) {
                GoodsResponse _another = (GoodsResponse)another;
                // Unlike Goods, this check uses StringUtils.isEqual rather than TextUtils.equals.
                return Base.CBase.union(!StringUtils.isEqual(goods, _another.goods), false);
            }
            return Base.CResult.BothChanged;
        }
    }
}
