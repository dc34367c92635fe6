/*
 * Loads, saves and deletes tobacco extension records through /api/TabacExtension. The load
 * downloads the response to a temporary JSON file and writes the parsed list into
 * TabacExtensionManager. It then calls TobaccoService.attachExtensions with the tobaccos in
 * TobaccoManager's map, sorts the list, saves it for the current user and posts 2. Saves post 3
 * and deletes post 4. None of the calls override failure handling.
 */
package app.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.HashMap;
import java.util.Map;

import storage.CacheDirs;

public class TabacExtensionApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    public static void loadExtensions(String countyId)
    {

        String sUrl = IUserMessage.getURL() + "/api/TabacExtension?loginID=" + IUserMessage.getLoginID() + "&countyId=" + countyId  + "&systemFlag=" + IUserMessage.getSystemFlag();

        // The response is written to a fresh temp file name in CacheDirs.tempDir rather than read
        // in memory. The listener still receives a TabacExtensions object.
        String sDir = CacheDirs.tempDir;
        String sFile = DzApplication.createTempFileName(sDir, ".json");

        ApiResult.downloadRequest(sUrl, sDir, sFile, ITobacco.TabacExtensions.class, new ApiResult.Listener<ITobacco.TabacExtensions>()
        {
            @Override
            public void onSucceed(ITobacco.TabacExtensions tabacExtensions)
            {
                super.onSucceed(tabacExtensions);

                // The manager's list is replaced before attachExtensions runs. That call therefore
                // happens after the new list is in place but before it is sorted.
                TabacExtensionManager.mTabacExtensionList = JSON.parseArray(tabacExtensions.tabacExtensions, ITobacco.TabacExtension.class);

                TobaccoService.attachExtensions(TobaccoManager.mTobaccoMap.values());

                TabacExtensionManager.mTabacExtensionList.sort(new IFilter.TobaccoFilter.ExtensionTobaccoNameComparator());

                // 本地保存当前用户的烟支码台属性信息
                TabacExtensionManager.saveTabacExtensions(IUserMessage.getId());

                notifier.sendWhat(2);
            }
        });
    }

    /**
     * 添加或修改烟支码台属性
     */
    public static void saveExtension(ITobacco.TabacExtension extension)
    {
        Map<String, String> paramMap = new HashMap<>();

        // IDs that are null or empty are not sent.
        if (!TextUtils.isEmpty(extension.id))
        {
            paramMap.put("id", extension.id);
        }

        if (!TextUtils.isEmpty(extension.countyId))
        {
            paramMap.put("countyId", extension.countyId);
        }

        if (!TextUtils.isEmpty(extension.tobaccoId))
        {
            paramMap.put("tobaccoId", extension.tobaccoId);
        }

        // A price of exactly 0.0 is left out of the body. Any other value is sent via
        // String.valueOf, so 12.5 becomes "12.5".
        if (extension.price != 0.0d)
        {
            paramMap.put("price", String.valueOf(extension.price));
        }

        ApiResult.request(IUserMessage.getURL() + "/api/TabacExtension?loginID=" + IUserMessage.getLoginID(),
                paramMap, com.yanzhenjie.nohttp.RequestMethod.POST, new ApiResult.Listener<Object>()
                {
                    @Override
                    public void onSucceed(Object o)
                    {
                        super.onSucceed(o);

                        notifier.sendWhat(3);
                    }

                });
    }

    /**
     * 根据ID删除烟支码台明细
     */
    public static void deleteExtension(String id)
    {
        // The id rides in the query string with no body. Success posts 4 on the notifier.
        ApiResult.request(IUserMessage.getURL() + "/api/TabacExtension?loginID=" + IUserMessage.getLoginID() + "&id=" + id,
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
