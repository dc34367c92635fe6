/*
 * Sends the two GET requests behind the border sync. One asks for the version string of the border
 * list and the other for the full list. Both go to sCloudURL and pass their outcome to a callback
 * given by the caller. The manager calls the version request first and asks for the full list only
 * when that version differs from the one it holds.
 */
package com.syrovia.cloud.borderTemplate;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.r0_2;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import m2.ConfigKeys;

/**
 * 请求边框组件网络服务
 */
public class WdBorderTemplateRequest {

    /**
     * Fixed once when the class loads. It holds the configured cloud_url value, or the literal
     * default when none is set, with both passed through r0_2.P. The manager also uses it as the
     * base of border image addresses.
     */
    public static final String sCloudURL = r0_2.P(DzConfig.getString(ConfigKeys.cloud_url, r0_2.P("https://cloud-service.example:3643")));


    public interface OnGetBorderVersionCallback {

        public void onSuccess(String version);

        public void onFailed(ApiResult result);

    }


    public void downloadBorderListVersionWithWebApi(String LoginID, String language, final OnGetBorderVersionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("loginID", LoginID);
        params.put("language", language);

        ApiResult.request(sCloudURL + "/api/version/logo", params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onSucceed(ApiResult.Version data) {
                // The base listener runs first, before the caller is told.
                super.onSucceed(data);
                if (callback != null) {
                    // A null payload becomes an empty version string, so the callback never
                    // receives null.
                    callback.onSuccess(data != null ? data.version : "");
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }


    public interface OnGetBorderInfosCallback {

        public void onSuccess(WdBorderTemplate.BorderInfos list);

        public void onFailed(ApiResult result);

    }

    public void downloadBorderListWithWebApi(final String LoginID, final String language, final OnGetBorderInfosCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("loginID", LoginID);
        // Language is sent only when GlobalManager.sWebApiLanguage is set, while the version
        // request always sends it.
        if (GlobalManager.sWebApiLanguage) {
            params.put("language", language);
        }

        ApiResult.request(sCloudURL + "/api/logo", params, RequestMethod.GET, WdBorderTemplate.BorderInfos.class, new ApiResult.Listener<WdBorderTemplate.BorderInfos>() {
            @Override
            public void onSucceed(WdBorderTemplate.BorderInfos data) {
                super.onSucceed(data);
                if (callback != null) {
                    // The parsed list is passed on even when null, and the manager's
                    // setBorderInfos ignores a null list.
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }
}
