/*
 * Wraps the /api/County endpoint: loading a county list by ID, deleting a county and saving one.
 * Every call is asynchronous, and outcomes reach callers only through notifier codes: 2 once the
 * sorted list is in counties, 3 after a save and 4 after a delete. A failed load is passed to
 * UserService.logout. A save rejected for a duplicate name shows a toast instead of the default
 * failure handling.
 */
package app.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ICounty;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.syrovia.common.DzApplication;

public class CountyApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Null until the first successful load, then swapped for a freshly parsed list on each
     * success.
     */
    public static List<ICounty.County> counties;

    public static void loadCounties(String id)
    {
        ApiResult.request(IUserMessage.getURL() + "/api/County?loginID=" + IUserMessage.getLoginID() + "&id=" + id  + "&systemFlag=" + IUserMessage.getSystemFlag(), ICounty.Countys.class, new ApiResult.Listener<ICounty.Countys>()
        {
            @Override
            public void onSucceed(ICounty.Countys countys)
            {
                super.onSucceed(countys);

                CountyApi.counties = JSON.parseArray(countys.counties, ICounty.County.class);

                // Sorted before sendWhat(2), so anything reading counties on that message sees
                // name order.
                CountyApi.counties.sort(new IFilter.CountyFilter.CountyNameComparator());

                notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result)
            {
                super.onFailed(result);

                // Runs after the default failure handling, with the result forwarded unchanged.
                UserService.logout(DzApplication.getContext(), result);
            }
        });
    }

    public static void deleteCounty(String countyId)
    {
        // The id goes straight into the query string and no body is sent. A failure gets only the
        // listener's default handling.
        ApiResult.request(IUserMessage.getURL() + "/api/County?loginID=" + IUserMessage.getLoginID() + "&id=" + countyId,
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

    public static void saveCounty(ICounty.County county)
    {
        Map<String, String> paramMap = new HashMap<>();

        // A null or empty field is left out of the form, so the request then carries no id key or
        // no countyName key at all.
        if (!TextUtils.isEmpty(county.id))
        {
            paramMap.put("id", county.id);
        }

        if (!TextUtils.isEmpty(county.countyName))
        {
            paramMap.put("countyName", county.countyName);
        }

        ApiResult.request(IUserMessage.getURL() + "/api/County?loginID=" + IUserMessage.getLoginID(),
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
                        //县区名称重复，已存在，不能创建
                        if (result.statusCode == ApiResult.StatusCode_DuplicateName)
                        {
                            ToastUtils.show(ResourceUtils.getString(R.string.county_error_duplicate_countyName));
                        }
                        else
                        {
                            super.onFailed(result);
                        }
                    }

                });
    }
}
