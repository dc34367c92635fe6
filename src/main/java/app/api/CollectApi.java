/*
 * Loads, saves and deletes collect entries through the /api/Collect endpoint, tagging each request
 * with the current login ID. Results arrive asynchronously through ApiResult listeners, which post
 * codes on the shared notifier: 2 after a load has refreshed the static list, 3 after a save, 6
 * after a failed save and 4 after a delete. Callers learn outcomes by watching the notifier, not
 * from a return value.
 */
package app.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ICollect;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Holds the list from the last successful load for one county ID. A later load for another
     * county overwrites it.
     */
    public static List<ICollect.Collect> collects;

    public static void loadCollects(String countyId)
    {
        ApiResult.request(IUserMessage.getURL() + "/api/Collect?loginID=" + IUserMessage.getLoginID() + "&id=" + countyId + "&systemFlag=" + IUserMessage.getSystemFlag(), ICollect.Collects.class, new ApiResult.Listener<ICollect.Collects>()
        {
            @Override
            public void onSucceed(ICollect.Collects collects)
            {
                super.onSucceed(collects);

                // The response carries the list as a JSON string, so it is parsed into objects
                // here.
                CollectApi.collects = JSON.parseArray(collects.collects, ICollect.Collect.class);

                // Sorting happens before the notify, so listeners on code 2 read a sorted list.
                CollectApi.collects.sort(new IFilter.CollectFilter.CollectNameComparator());

                notifier.sendWhat(2);
            }
        });
    }

    /**
     * 添加或修改收藏夹
     */
    public static void saveCollect(ICollect.Collect collect)
    {
        // Only non-empty fields go into the form body. TextUtils.isEmpty treats null and "" alike,
        // so a collect with no id is sent without an id key.
        Map<String, String> paramMap = new HashMap<>();

        if (!TextUtils.isEmpty(collect.id))
        {
            paramMap.put("id", collect.id);
        }

        if (!TextUtils.isEmpty(collect.collectName))
        {
            paramMap.put("collectName", collect.collectName);
        }

        if (!TextUtils.isEmpty(collect.tobaccos))
        {
            paramMap.put("tobaccos", collect.tobaccos);
        }

        ApiResult.request(IUserMessage.getURL() + "/api/Collect?loginID=" + IUserMessage.getLoginID(),
                paramMap, com.yanzhenjie.nohttp.RequestMethod.POST, new ApiResult.Listener<Object>()
                {
                    @Override
                    public void onSucceed(Object o)
                    {
                        super.onSucceed(o);

                        notifier.sendWhat(3);
                    }

                    @Override
                    public void onFailed(ApiResult result)
                    {
                        super.onFailed(result);

                        // This failure is also reported on the notifier, after the default
                        // handling. Delete does not do this.
                        notifier.sendWhat(6);

                    }

                });
    }

    /**
     * 根据ID删除收藏夹
     */
    public static void deleteCollect(String id)
    {
        ApiResult.request(IUserMessage.getURL() + "/api/Collect?loginID=" + IUserMessage.getLoginID() + "&id=" + id,
                null, com.yanzhenjie.nohttp.RequestMethod.DELETE, new ApiResult.Listener<Object>()
                {
                    @Override
                    public void onSucceed(Object o)
                    {
                        super.onSucceed(o);

                        notifier.sendWhat(4);

                    }

                });
    }
}
