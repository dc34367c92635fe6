/*
 * Defines the printer-model records used for cloud data. ModelInfo holds one model name and
 * series, and ModelInfos is a versioned list of them tagged with the factory it belongs to.
 */
package com.syrovia.cloud.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.StringUtils;

/**
 * 云服务需要用到的打印机型号定义。
 */
public interface Model
{
    public static class ModelInfo extends Base.CBase
    {
        @JSONField
        public String modelName;
        @JSONField
        public String modelSeries;

        @Override
        public Base.CResult compareTo( Base.CBase other )
        {
            if ( other instanceof ModelInfo )
            {
                ModelInfo o = (ModelInfo)other;
                // Two entries count as Equal only when both name and series match. Any other
                // class, or any difference in either field, reports ContentChanged.
                return StringUtils.isEqual( this.modelName , o.modelName )
                        && StringUtils.isEqual( this.modelSeries , o.modelSeries )
                        ?Base.CResult.Equal:Base.CResult.ContentChanged;
            }
            return Base.CResult.ContentChanged;
        }
    }

    public static class ModelInfos extends ApiResult.VersionItems<ModelInfo>
    {
        @JSONField
        public String factoryID;
    }
}
