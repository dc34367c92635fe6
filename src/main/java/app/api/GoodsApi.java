/*
 * Looks up one goods record by barcode, stores the parsed record in the static goods field, and
 * posts 2 on the notifier. The service's base URL is read from configuration, with a built-in
 * fallback. A failure posts 9 after the default handling.
 */
package app.api;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.DTCloud;

public class GoodsApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    public static DTCloud.Goods goods;

    public static void loadGoods(String barcode)
    {
        // The token is the value of DzTime.dateCode() at call time, and priceSource is sent empty.
        ApiResult.request(com.syrovia.common.DzConfig.getString(com.syrovia.ycjqgl.R.string.goods_api_url, "https://service.example//api/goods") + "?token=" + DzTime.dateCode() + "&code=" + barcode + "&priceSource=&app=Y", DTCloud.GoodsResponse.class, new ApiResult.Listener<DTCloud.GoodsResponse>()
        {
            @Override
            public void onSucceed(DTCloud.GoodsResponse response)
            {
                super.onSucceed(response);

                // Unlike the list loaders, the response holds a single JSON object, so parseObject
                // is used.
                goods = JSON.parseObject(response.goods, DTCloud.Goods.class);

                notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result)
            {
                super.onFailed(result);

                notifier.sendWhat(9);
            }

        });
    }
}
