/*
 * Wraps the two cloud calls behind the logo catalogue: one asks /api/version/logo for the server's
 * list version, and the other fetches the full list from /api/logo. Both send GET requests to
 * sCloudURL through ApiResult.request with loginID set to the given web API string. Each forwards
 * the outcome to an optional caller callback after the base listener method has handled it.
 */
package com.syrovia.cloud.logoTemplate;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import m2.ConfigKeys;

public class WdLogoTemplateRequest {

    /**
     * Read once at class load from config with a fixed default; the manager also uses it as the
     * base for single logo file downloads.
     */
    public static final String sCloudURL = StringUtils.nonNull(
            DzConfig.getString(ConfigKeys.cloud_url, StringUtils.nonNull("https://cloud.example:3643")));

    public interface OnGetLogoVersionCallback {
        /**
         * 查询成功。
         *
         * @param appVersion 服务端的版本号
         */
        void onSuccess(String appVersion);

        /**
         * 查询失败。
         *
         * @param result 请求返回的错误码和错误描述
         */
        void onFailed(ApiResult result);
    }


    public interface OnGetLogoInfosCallback {
        /**
         * 查询成功。
         *
         * @param logoInfos 服务端的Logo列表
         */
        void onSuccess(WdLogoTemplate.LogoInfos logoInfos);

        /**
         * 查询失败。
         *
         * @param result 请求返回的错误码和错误描述
         */
        void onFailed(ApiResult result);
    }

    /**
     * The language is always sent here. A success without a body reaches the callback as an empty
     * version string, which does not equal any non-empty installed version.
     */
    public void downloadLogoListVersionWithWebApi(String webapi, String language, final OnGetLogoVersionCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", webapi);
        params.put("language", language);
        ApiResult.request(sCloudURL + "/api/version/logo", params, RequestMethod.GET,
                ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null)
                            callback.onFailed(result);
                    }

                    @Override
                    public void onSucceed(ApiResult.Version hexDecodeResult) {
                        super.onSucceed(hexDecodeResult);
                        if (callback != null)
                            callback.onSuccess(hexDecodeResult != null ?
                                    hexDecodeResult.version : "");
                    }
                });
    }

    public void downloadLogoListWithWebApi(String webapi, String language, final OnGetLogoInfosCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", webapi);
        // The language is sent only when GlobalManager.sWebApiLanguage is set, unlike the version
        // query, which always sends it.
        if (GlobalManager.sWebApiLanguage) {
            params.put("language", language);
        }
        ApiResult.request(sCloudURL + "/api/logo", params, RequestMethod.GET,
                WdLogoTemplate.LogoInfos.class, new ApiResult.Listener<WdLogoTemplate.LogoInfos>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null)
                            callback.onFailed(result);
                    }

                    @Override
                    public void onSucceed(WdLogoTemplate.LogoInfos logoInfos) {
                        // The parsed list is passed on to the callback as received, after the base
                        // listener has seen it.
                        super.onSucceed(logoInfos);
                        if (callback != null)
                            callback.onSuccess(logoInfos);
                    }
                });

    }
}
