/*
 * Manages roles through /api/Role. A load by code fills the static roles list in role-name order,
 * a save adds or updates a role with its permission IDs, and a delete removes one by ID. Each
 * outcome is reported on the notifier: 2 after a load, 3 after a save, 4 after a delete. A failed
 * load goes to UserService.logout, and a duplicate role name on save shows a toast.
 */
package app.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IRole;
import com.syrovia.ycjqgl.model.IUserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.syrovia.common.DzApplication;

public class RoleApi
{
    public static final HandlerHelper notifier = new HandlerHelper();

    /**
     * Null until a load succeeds. Each success replaces the list object.
     */
    public static List<IRole.Role> roles;

    public static void loadRoles(String code)
    {
        ApiResult.request(IUserMessage.getURL() + "/api/Role?loginID=" + IUserMessage.getLoginID() + "&id=" + code + "&systemFlag=" + IUserMessage.getSystemFlag(), IRole.Roles.class, new ApiResult.Listener<IRole.Roles>()
        {
            @Override
            public void onSucceed(IRole.Roles roles)
            {
                super.onSucceed(roles);

                RoleApi.roles = JSON.parseArray(roles.roles, IRole.Role.class);

                // Sorted before notifying, so listeners on code 2 read ordered data.
                RoleApi.roles.sort(new IFilter.RoleFilter.RoleNameComparator());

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


    /**
     * 添加或修改角色
     */
    public static void saveRole(IRole.Role role)
    {
        Map<String, String> paramMap = new HashMap<>();

        // id and roleName are omitted when null or empty.
        if (!TextUtils.isEmpty(role.id))
        {
            paramMap.put("id", role.id);
        }

        if (!TextUtils.isEmpty(role.roleName))
        {
            paramMap.put("roleName", role.roleName);
        }

        // permissionIds, by contrast, is always present. A null or empty value is sent as "", so
        // the key is never missing from the form.
        paramMap.put("permissionIds", TextUtils.isEmpty(role.permissionIds) ? "" : role.permissionIds);

        ApiResult.request(IUserMessage.getURL() + "/api/Role?loginID=" + IUserMessage.getLoginID(),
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
                        //角色名称重复，已存在，不能创建
                        if (result.statusCode == ApiResult.StatusCode_DuplicateName)
                        {
                            ToastUtils.show(ResourceUtils.getString(R.string.role_error_duplicate_roleName));
                        }
                        else
                        {
                            super.onFailed(result);
                        }
                    }

                });

    }

    /**
     * 根据ID删除角色
     */
    public static void deleteRole(String id)
    {
        // Delete sends no body. On failure only the listener's default handling runs, and the
        // notifier stays silent.
        ApiResult.request(IUserMessage.getURL() + "/api/Role?loginID=" + IUserMessage.getLoginID() + "&id=" + id,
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
