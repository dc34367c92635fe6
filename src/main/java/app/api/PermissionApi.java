/*
 * Loads the permission list for a code from /api/Permission and parses the JSON string in the
 * response into the static permissions list. It then sorts the list and posts 2 on the notifier.
 * There is no failure override, so errors get only the listener's default handling.
 */
package app.api;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IRole;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.List;

public class PermissionApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Replaced, not merged, on each successful load, so it reflects whichever load completed last.
     */
    public static List<IRole.Permission> permissions;

    public static void loadPermissions(String code)
    {
        ApiResult.request(IUserMessage.getURL() + "/api/Permission?loginID=" + IUserMessage.getLoginID() + "&id=" + code + "&systemFlag=" + IUserMessage.getSystemFlag(),
                IRole.Permissions.class,
                new ApiResult.Listener<IRole.Permissions>()
                {
                    @Override
                    public void onSucceed(IRole.Permissions permissions)
                    {
                        super.onSucceed(permissions);

                        PermissionApi.permissions = JSON.parseArray(permissions.permissions, IRole.Permission.class);

                        //按标志排序
                        PermissionApi.permissions.sort(new IFilter.PermissionFilter.FlagComparator());

                        notifier.sendWhat(2);
                    }
                });
    }
}
