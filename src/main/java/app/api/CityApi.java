/*
 * Fetches the city list from the server, keeps it in a static field sorted by the city-name pinyin
 * comparator, and posts code 2 on its notifier once the list is ready. A failed fetch is passed to
 * UserService.logout after the default failure handling.
 */
package app.api;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ICity;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.List;
import com.syrovia.common.DzApplication;

public class CityApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Null until the first successful load. Each later success replaces it with a freshly parsed
     * list.
     */
    public static List<ICity.City> cities;

    public static void loadCities()
    {
        ApiResult.request(IUserMessage.getURL() + "/api/City", ICity.Citys.class, new ApiResult.Listener<ICity.Citys>()
        {
            @Override
            public void onSucceed(ICity.Citys citys)
            {
                super.onSucceed(citys);

                cities = JSON.parseArray(citys.cities, ICity.City.class);

                cities.sort(new IFilter.CityFilter.CityNamePinYinComparator());

                notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result)
            {
                super.onFailed(result);

                UserService.logout(DzApplication.getContext(), result);
            }
        });
    }
}
