/*
 * Sends images to a remote OCR web service through a shared OkHttp client. Each recognition first
 * gets an access token: from memory, then from a cache file, then from the auth endpoint using the
 * API key and secret read from string resources. It then posts the base64 image as a form to the
 * recognition URL chosen by the Builder's mode. Results and errors reach the caller only through
 * OnResultListener, from the enqueued call's callbacks or at once on a cache hit or early error. A
 * reply marking the token invalid clears both token caches, so the next call authenticates again.
 */
package com.syrovia.cloud.ocr;

import android.graphics.Bitmap;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.ocr.model.AccessToken;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.cloud.ocr.model.OcrResult;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import storage.CacheDirs;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import http.Call;
import http.Callback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import res.StringRes;

public class OCROnline
{
    /**
     * Token endpoint, called with the client-credentials grant.
     */
    private static final String AUTH_HOST = "https://aip.baidubce.com/oauth/2.0/token";
    /**
     * Recognition base; the Builder's mode name is appended to form the full path.
     */
    private static final String RECOGNIZE_HOST = "https://aip.baidubce.com/rest/2.0/ocr/v1/";

    /**
     * File name under the cache root where the token is persisted.
     */
    private static final String OCR_CONFIG_FILE = "ocr_config.bin";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private volatile static OCROnline instance;//单例对象;

    /**
     * Shared by every request; built once in the constructor, which runs only under getInstance's
     * lock.
     */
    private static OkHttpClient HTTP_CLIENT;//httpClient

    //OCR客户端配置参数
    private Builder mBuilder = new Builder();
    //token缓存;
    private AccessToken mAccessToken;

    private OCROnline()
    {
        if(HTTP_CLIENT == null)
        {
            //客户端添加拦截器请求;
            HTTP_CLIENT = new OkHttpClient().newBuilder().a( chain -> {
                // Runs for every request this client sends, auth and recognition alike, rebuilding
                // it from the original before proceeding.
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();

                builder.a("Content-Type","application/x-www-form-urlencoded");
                builder.a("Accept","application/json");

                return chain.proceed(builder.build());
            } ).build();
        }
    }

    public static OCROnline getInstance()
    {
        if(instance == null)
        {
            synchronized (OCROnline.class)
            {
                // Second check inside the lock stops two threads that both saw null from creating
                // two instances.
                if(instance == null)
                {
                    instance = new OCROnline();
                }
            }
        }

        return instance;
    }

    public OCROnline newBuilder(Builder builder)
    {
        // Null restores the defaults; the singleton is returned so calls can chain.
        mBuilder = builder == null ? new Builder():builder;
        return instance;
    }

    /**
     * Path variant: after a token is obtained, the file is resized to the Builder's width, height
     * and quality before encoding.
     */
    public void startRecognize(String srcPath,final OnResultListener<String> listener)
    {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result)
            {
                // Guards mBuilder so the getters below never run on null.
                if(mBuilder == null){
                    mBuilder = new Builder();
                }

                Bitmap bitmap = ImageUtils.resize(srcPath,mBuilder.getDstWidth(),mBuilder.getDstHeight(), mBuilder.getQuality());
                // A null bitmap gives null content, which generateRecognizeRequest reports as an
                // error without sending anything.
                String base64Content = getValidContent(bitmap);

                generateRecognizeRequest(result.getAccessToken(),base64Content,listener);
            }

            @Override
            public void onError(OcrError error) {
                if(listener != null){
                    listener.onError(error);
                }
            }
        });
    }

    public void startRecognize(Bitmap bitmap,final OnResultListener<String> listener)
    {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result)
            {
                if(mBuilder == null){
                    mBuilder = new Builder();
                }

                // Bitmap variant: the image is encoded as given, with no resize.
                String base64Content = getValidContent(bitmap);

                generateRecognizeRequest(result.getAccessToken(),base64Content,listener);
            }

            @Override
            public void onError(OcrError error) {
                if(listener != null){
                    listener.onError(error);
                }
            }
        });
    }

    public void generateRecognizeRequest(String accessToken,String base64Content, final OnResultListener<String> listener)
    {
        // Empty content is reported to the listener and no request is made.
        if(StringUtils.isEmpty(base64Content))
        {
            if(listener != null){
                listener.onError(new OcrError("解析图片数据异常！"));
            }

            return;
        }

        try
        {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.a("image",base64Content);
            // Direction detection is always requested; Builder params are added after it, and
            // entries with blank keys are skipped.
            formBody.a("detect_direction","true");

            if(mBuilder.getParams() != null && !mBuilder.getParams().isEmpty())
            {
                for (Map.Entry<String, String> entry: mBuilder.getParams().entrySet())
                {
                    String name = entry.getKey();
                    if (!StringUtils.isBlank(name)) {
                        formBody.a(name, entry.getValue());
                    }
                }
            }

            FormBody body = formBody.build();
            Request request = new Request.Builder()
                    .url(RECOGNIZE_HOST + mBuilder.getMode() + "?access_token=" + accessToken)
                    .f(body).build();

            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    if(listener != null){
                        // Transport failures are reported with a fixed code and message.
                        listener.onError(new OcrError(283505,"请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if(response.isSuccessful() && response.body() != null)
                    {
                        String jsonStr = response.body().string();
                        try
                        {
                            OcrResult ocrResult = new OcrResult();

                            JSONObject object = new JSONObject(jsonStr);
                            // The presence of error_code separates an error reply from a result;
                            // on success the raw JSON is kept.
                            if(object.has("error_code"))
                            {
                                int code = object.optInt("error_code");
                                String message = object.optString("error_msg");
                                String log_id = object.optString("log_id");

                                ocrResult.setErrorCode(code);
                                ocrResult.setErrorMsg(message);
                                ocrResult.setLogId(log_id);
                            }
                            else
                            {
                                String log_id = object.optString("log_id");
                                ocrResult.setLogId(log_id);
                                ocrResult.setJsonRes(jsonStr);
                            }


                            // An invalid token clears memory and file and reports an error; the
                            // caller must retry, and nothing here retries automatically.
                            if(ocrResult.isInvalidTokenError())
                            {
                                clearAccessToken();
                                if(listener != null)
                                {
                                    listener.onError(new OcrError("鉴权信息失效，请重试！"));
                                }

                                return;
                            }

                            // Any other error flagged by OcrResult passes the service's message to
                            // the listener.
                            if(ocrResult.isParseError())
                            {
                                if(listener != null){
                                    listener.onError(new OcrError(ocrResult.getErrorMsg()));
                                }

                                return;
                            }

                            if(listener != null)
                            {
                                // The listener receives the raw response JSON, not parsed fields.
                                listener.onResult(ocrResult.getJsonRes());
                            }

                            return;

                        }
                        catch (Exception e)
                        {
                            // A JSON parse failure falls through to the generic failure below.
                            e.printStackTrace();
                        }
                    }

                    // On failure paths the body is closed before the error is reported.
                    if(response.body() != null){
                        response.body().close();
                    }

                    if(listener != null)
                    {
                        listener.onError(new OcrError("识别失败！"));
                    }
                }
            });
        }
        catch (Exception e)
        {
            if(listener != null){
                listener.onError(new OcrError(283505,"请求异常！"));
            }

            e.printStackTrace();
        }
    }

    /**
     * 鉴权申请
     */
    public void getAccessToken(final OnResultListener<AccessToken> listener)
    {
        // On a cache hit the listener is called synchronously on the caller's thread.
        AccessToken result = getAccessTokenCache();
        if(result != null)
        {
            if(listener != null){
                listener.onResult(result);
            }

            return;
        }

        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.a("grant_type","client_credentials");
            formBody.a("client_id",getApiKey());
            formBody.a("client_secret",getSecretKey());

            FormBody body = formBody.build();
            Request request = new Request.Builder().url(AUTH_HOST).f(body).build();

            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    if(listener != null){
                        listener.onError(new OcrError(283505,"请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if(response.isSuccessful() && response.body() != null)
                    {
                        String jsonStr = response.body().string();

                        AccessToken accessToken = Base.parse(jsonStr,AccessToken.class);
                        if(accessToken != null)
                        {
                            // The lifetime is copied into expiresOut before the token is cached
                            // and saved.
                            accessToken.setExpiresOut(accessToken.getExpiresIn());

                            mAccessToken = accessToken;

                            if(listener != null){
                                listener.onResult(accessToken);
                            }

                            String tokenPath = CacheDirs.cacheRoot + OCR_CONFIG_FILE;
                            // The token is persisted so that a later process start can skip
                            // authentication while it stays valid.
                            FileUtils.writeText(tokenPath,accessToken.toString());

                            return;
                        }
                    }

                    if(response.body() != null){
                        response.body().close();
                    }

                    if(listener != null){
                        listener.onError(new OcrError("请求鉴权失败！"));
                    }
                }
            });
        }
        catch (Exception e)
        {
            if(listener != null){
                listener.onError(new OcrError(283505,"请求异常！"));
            }

            e.printStackTrace();
        }
    }

    /**
     * 获取内存或磁盘上的鉴权信息;
     */
    public AccessToken getAccessTokenCache()
    {
        // Disk is read only when memory is empty; a null parse leaves memory empty.
        if(mAccessToken == null)
        {
            String tokenPath = CacheDirs.cacheRoot + OCR_CONFIG_FILE;
            String jsonStr = FileUtils.readText(tokenPath);

            AccessToken accessToken = Base.parse(jsonStr,AccessToken.class);
            if(accessToken != null)
            {
                mAccessToken = accessToken;
            }
        }

        // An expired token stays in memory but is not returned, so getAccessToken requests a new
        // one, which then replaces it.
        if(isTokenValid())
        {
            return mAccessToken;
        }

        return null;
    }

    private boolean clearAccessToken()
    {
        // Clears both caches; the result reports whether the file deletion succeeded.
        mAccessToken = null;

        String tokenPath = CacheDirs.cacheRoot + OCR_CONFIG_FILE;
        return FileUtils.delete(tokenPath);
    }

    private synchronized boolean isTokenValid()
    {
        return mAccessToken != null && mAccessToken.isValid();
    }

    /**
     * 获取内置ocr参数ApiKey
     */
    private String getApiKey()
    {
        // Whitespace around the resource value is trimmed before use.
        return StringUtils.trim(ResourceUtils.getString(StringRes.ocr_api_key));
    }

    /**
     * 获取内置ocr参数SecretKey
     */
    private String getSecretKey()
    {
        return StringUtils.trim(ResourceUtils.getString(StringRes.ocr_secret_key));
    }

    private String getValidContent(Bitmap bitmap)
    {
        if(bitmap == null){
            return null;
        }

        return DzBitmap.toBase64(bitmap);
    }

    /**
     * Source-only retention: these constants name valid mode strings and have no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OCR_MODE
    {
        String GENERAL = "general";
        String GENERAL_BASIC = "general_basic";
        String BUSINESS_LICENSE = "business_license";//营业执照识别
        String ACCURATE = "accurate";
        String ACCURATE_BASIC = "accurate_basic";
    }

    /**
     * 客户端配置,构造者;
     * 可设置图片压缩参数,识别模式,参数等
     */
    public static final class Builder
    {
        //图片宽度
        private int dstWidth = 1080;
        //图片高度
        private int dstHeight = 1080;
        //图片质量;
        private int quality = 80;

        private String mode = OCR_MODE.GENERAL;
        /**
         * Extra form fields sent with each recognition; null or empty means none.
         */
        private Map<String,String> params;

        public String getMode() {
            return mode;
        }

        public int getDstHeight() {
            return dstHeight;
        }

        public int getDstWidth() {
            return dstWidth;
        }

        public int getQuality() {
            return quality;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDstWidth(int dstWidth) {
            this.dstWidth = dstWidth;
            return this;
        }

        public Builder setDstHeight(int dstHeight) {
            this.dstHeight = dstHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }
    }
}
