/*
 * Sends and fetches print records through /api/Print. savePrint posts a record and reports 3 on
 * the notifier. The two loaders differ only in their query: one sends an empty countyId, the other
 * a given countyId with an empty tobaccoId. Both replace the static prints list, put it in reverse
 * PagesComparator order and post 2. A failed load is handed to UserService.logout.
 */
package app.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IPrintInfo;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.syrovia.common.DzApplication;

public class PrintApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Shared by both loaders, so whichever response completes last decides its content.
     */
    public static List<IPrintInfo.PrintInfo> prints;

    public static void savePrint(IPrintInfo.PrintInfo printInfo)
    {
        Map<String, String> paramMap = new HashMap<>();

        // Null or empty IDs are omitted from the form body.
        if (!TextUtils.isEmpty(printInfo.templateID))
        {
            paramMap.put("templateID", printInfo.templateID);
        }

        if (!TextUtils.isEmpty(printInfo.countyId))
        {
            paramMap.put("countyId", printInfo.countyId);
        }

        if (!TextUtils.isEmpty(printInfo.userId))
        {
            paramMap.put("userId", printInfo.userId);
        }

        if (!TextUtils.isEmpty(printInfo.tobaccoId))
        {
            paramMap.put("tobaccoId", printInfo.tobaccoId);
        }

        // Unlike the IDs, the page count is always sent, converted with String.valueOf, so a value
        // of 0 goes out as "0".
        paramMap.put("addPages", String.valueOf(printInfo.pages));

        ApiResult.request(IUserMessage.getURL() + "/api/Print?loginID=" + IUserMessage.getLoginID(),
                paramMap, com.yanzhenjie.nohttp.RequestMethod.POST, new ApiResult.Listener<Object>()
                {
                    @Override
                    public void onSucceed(Object o)
                    {
                        super.onSucceed(o);

                        // There is no failure override here, so a failed save posts nothing on the
                        // notifier.
                        notifier.sendWhat(3);
                    }
                });
    }

    public static void loadPrints()
    {
        // countyId is present in the query but empty.
        ApiResult.request(IUserMessage.getURL() + "/api/Print?loginID=" + IUserMessage.getLoginID() + "&countyId=", IPrintInfo.PrintInfos.class, new ApiResult.Listener<IPrintInfo.PrintInfos>()
        {
            @Override
            public void onSucceed(IPrintInfo.PrintInfos printInfos)
            {
                super.onSucceed(printInfos);

                prints = JSON.parseArray(printInfos.printInfos, IPrintInfo.PrintInfo.class);

                //按打印页数从大到小排序
                PrintApi.prints.sort(new IFilter.PrintFilter.PagesComparator());
                // Reversing after the stable sort also reverses ties. For example, two records
                // with equal pages that the server listed as A then B end up as B then A.
                Collections.reverse(PrintApi.prints);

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

    public static void loadPrintsByCounty(String countyId)
    {
        // Same handling as loadPrints. Only the query differs: it carries the county and an empty
        // tobaccoId.
        ApiResult.request(IUserMessage.getURL() + "/api/Print?loginID=" + IUserMessage.getLoginID() + "&countyId=" + countyId + "&tobaccoId=", IPrintInfo.PrintInfos.class, new ApiResult.Listener<IPrintInfo.PrintInfos>()
        {
            @Override
            public void onSucceed(IPrintInfo.PrintInfos printInfos)
            {
                super.onSucceed(printInfos);

                prints = JSON.parseArray(printInfos.printInfos, IPrintInfo.PrintInfo.class);

                //按打印页数从大到小排序
                PrintApi.prints.sort(new IFilter.PrintFilter.PagesComparator());
                Collections.reverse(PrintApi.prints);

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
