/*
 * Declares the request helper and the JSON models used to refresh network data: NetDataInfo is
 * read from the local file, and ResultInfo is the response shape that NetDataRequest asks
 * ApiResult to parse.
 */
package com.syrovia.cloud.netData;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User.OnComplateRequest;

import java.util.List;

public interface NetDatas {
    class NetDataRequest{
        /**
         * Success and failure both reach the same callback, with the parsed ResultInfo or the
         * ApiResult respectively, so callers must check the argument's type; a null callback is
         * allowed.
         */
        public static void request(String netDataHost, OnComplateRequest callback) {
            ApiResult.request(netDataHost, ResultInfo.class, new ApiResult.Listener<ResultInfo>() {
                @Override
                public void onSucceed(ResultInfo result) {
                    super.onSucceed(result);
                    if (callback != null)
                        callback.onComplate(result);
                }

                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);
                    if (callback != null) {
                        callback.onComplate(result);
                    }
                }
            });
        }
    }

    /*************************************************************************************
     * 网络数据
     *************************************************************************************/
    class NetDataInfo extends Base {
        @JSONField
        public NetResult netResult;
        // 网络数据来源
        @JSONField
        public String netDataHost;
    }

    class NetResult extends Base {
        @JSONField
        public int statusCode;

    }

    class ResultInfo extends NetResult {
        @JSONField
        public String version;
        @JSONField
        public List<Object> items;
    }
}
