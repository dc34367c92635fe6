/*
 * Handles login, logout and user listing and editing through the server API, and answers role and
 * permission checks from the session held in IUserMessage. Login sends hashed credentials plus a
 * device description, stores the user in MyApplication and preferences, and posts 1 or 0 on the
 * notifier. Other requests post 2, 3 or 4 when they succeed. Failed loads here, in TobaccoService
 * and in VersionService go to logout. logout ignores network failures; on any other failure it
 * resets the session to the personal-user identity and brings MainActivity to the front.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.main.MainActivity;
import com.syrovia.ycjqgl.main.MyApplication;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ApiResult.Listener;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IMyUser;
import com.syrovia.ycjqgl.model.IRole;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {

    /**
     * Message codes: 0 login failed, 1 login succeeded, 2 users loaded, 3 user updated, 4 user
     * deleted.
     */
    public static final HandlerHelper notifier = new HandlerHelper();

    private static String getAppVersion() {
        // The platform prefix is joined to the version name, for example "And_" plus the app's
        // version name.
        return "And_" + DzApplication.getVersionName(false);
    }

    private static String getClientId() {
        DisplayMetrics dm = DzApplication.getContext().getResources().getDisplayMetrics();
        // Joins device serial, build display id, manufacturer and screen size with "@". The size
        // part looks like "1080x1920".
        return DzApplication.getDeviceSerial() + "@" + Build.DISPLAY + "@" + Build.MANUFACTURER + "@" + dm.widthPixels + "x" +dm.heightPixels;
    }

    private static String getClientOs() {
        return Build.VERSION.RELEASE;
    }

    private static String getClientModel() {
        return Build.MODEL;
    }

    private static String getAppName() {
        return ResourceUtils.getString(R.string.app_name);
    }

    private static String getPrinterSerialNo() {
        DzPrinterInfo lastPrinterInfo = DzPrinterInfo.getLastPrinterInfo();
        // Null when no printer has been recorded; login turns that into an empty string.
        return lastPrinterInfo == null ? null : lastPrinterInfo.mDeviceName;
    }

    public static void login(final String cityName, final String username, final String password) {
        String url = IUserMessage.getURL()+"/api/login";
        Map<String, String> map = new HashMap<String, String>();
        map.put("cityName",cityName);
        map.put("username",username);
        // Only the hashed form of the password goes into the request map.
        map.put("password", ApiResult.hashPassword(password));
        map.put("clientId",UserService.getClientId());
        map.put("clientType", UserService.getClientModel());
        map.put("clientOS", UserService.getClientOs());
        map.put("appVersion", UserService.getAppVersion());
        map.put("appName", UserService.getAppName());
        String printerSN = getPrinterSerialNo();
        // An empty string is sent rather than a null value when no printer is known.
        printerSN = printerSN == null ? "" : printerSN;
        map.put("printerSerialNo", printerSN);

        Listener<IMyUser.MyUser> listener = new Listener<IMyUser.MyUser>() {
            @Override
            public void onSucceed(IMyUser.MyUser result) {
                super.onSucceed(result);
                // Every field comes from the server response except cityName, which is the value
                // the user typed.
                IUserMessage userMessage = new IUserMessage(result.loginID, result.id, result.username, result.password, cityName, result.flag, result.roleId, result.roleName, result.permissions, result.countyId, result.countyName, result.cloudId, result.cityFlag, result.cityID);
                UserService.setCurrentUser(userMessage);

                /**将用户数据缓存到指定的sp中去*/
                DzApplication.preferenceManager.put("cityName", cityName);
                DzApplication.preferenceManager.put("loginUser", JSON.toJSONString(result));
                DzApplication.preferenceManager.put("loginUserName", result.username);

                // Posted after the preferences are written, so observers can read the stored login
                // at once.
                notifier.sendWhat(1);
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                notifier.sendWhat(0);
            }
        };
        ApiResult.request(url, map, IMyUser.MyUser.class, listener);
    }

    /**
     * Flag 2 means county admin and flag 0 means personal user; each call reads the current
     * session flag.
     */
    public static boolean isCountyAdmin() {
        return IUserMessage.getFlag() == 2;
    }

    public static boolean isPersonalUser() {
        return IUserMessage.getFlag() == 0;
    }

    /**
     * True when none of the bits are set. Example: flag 5 (binary 101) with bitwise 2 gives true,
     * and with bitwise 4 gives false.
     */
    public static boolean isFlagUnset(int flag, int bitwise) {
        return (flag & bitwise) == 0;
    }

    /**
     * Users that are not personal users pass every check. A personal user passes only if a
     * permission with the exact flag value is in the session's permission JSON, which is parsed
     * again on each call; missing or empty permissions give false.
     */
    public static boolean hasPermission(int permissionFLag) {
        if (isPersonalUser()) {
            List<IRole.Permission> permissions = JSON.parseArray(IUserMessage.getPermissions(), IRole.Permission.class);
            if (!DzArrays.isEmpty(permissions)) {
                for (IRole.Permission p : permissions) {
                    if (permissionFLag == p.flag) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static void deleteUser(String userId) {
        String url = IUserMessage.getURL()+"/api/User" +
                "?loginID=" + IUserMessage.getLoginID() +
                "&id=" + userId;
        Listener<Object> listener = new Listener<Object>(){
            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                UserService.notifier.sendWhat(4);
            }
        };
        ApiResult.request(url, null, RequestMethod.DELETE, listener);
    }

    public static void logout(Context context, ApiResult response) {
        ProgressDialogs.getInstance().dismiss();
        // A null response always logs out. Network failures return before any state is cleared.
        if (response != null) {
            int code = response.statusCode;
            // no network, a failed request or a timeout does not log the user out
            if (code == ApiResult.StatusCode_NetNotAvailable || code == ApiResult.StatusCode_NetRequestFailed || code == ApiResult.StatusCode_RequestTimeout) {
                return;
            }
        }
        // is_experience_user is removed and then set, so it ends up true after logout.
        DzApplication.preferenceManager.remove("loginUser");
        DzApplication.preferenceManager.remove("is_experience_user");
        DzApplication.preferenceManager.remove("loginUserName");
        DzApplication.preferenceManager.put("is_experience_user", Boolean.TRUE);
        // The identity is reset to personal-user values from resources and config. The loginID is
        // not changed here.
        IUserMessage.setId(ResourceUtils.getString(R.string.login_personal_user_id));
        IUserMessage.setCloudId(ResourceUtils.getString(R.string.login_personal_user_cloudId));
        IUserMessage.setCityID(ResourceUtils.getString(R.string.login_personal_user_cityID));
        IUserMessage.setFlag(DzConfig.getInt(R.string.login_personal_user_flag));
        IUserMessage.setCityFlag(DzConfig.getInt(R.string.login_personal_city_flag));

        // 注销DzAPI的标签资源
        LabelsManager.sOnlineLabels.closeLabelInfos();

        startMainActivity(context);
    }

    public static void startMainActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes the activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The application context (failed requests log out through it) has no task of its own.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Null until loadUsers first succeeds; after that, each success replaces the whole list.
     */
    public static List<IMyUser.MyUser> users;
    public static void loadUsers(String countyId) {
        ApiResult.Listener<IMyUser.MyUsers> listener = new ApiResult.Listener<IMyUser.MyUsers>(){

            @Override
            public void onSucceed(IMyUser.MyUsers result) {
                super.onSucceed(result);

                UserService.users = JSON.parseArray(result.userInfos, IMyUser.MyUser.class);
                // Sorted in place by user name before observers are told.
                UserService.users.sort(new IFilter.UserFilter.UserNameComparator());
                UserService.notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                // On a network, request or timeout failure the session is kept; any other failure
                // logs the user out.
                UserService.logout(DzApplication.getContext(), result);
            }
        };

        String url = IUserMessage.getURL()+"/api/user" +
                "?loginID=" + IUserMessage.getLoginID() +
                "&countyId=" + countyId +
                "&systemFlag=" + IUserMessage.getSystemFlag();
        ApiResult.request(url,IMyUser.MyUsers.class, listener);
    }

    /**
     * Sends only the fields that are non-empty. Both the new and the old password are hashed
     * before sending, and posts 3 on success.
     */
    public static void updateUser(final IMyUser.MyUser user){
        Map<String,String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(user.id)) {
            map.put("id", user.id);
        }
        if (!TextUtils.isEmpty(user.username)) {
            map.put("username", user.username);
        }
        if (!TextUtils.isEmpty(user.password)) {
            map.put("password", ApiResult.hashPassword(user.password));
        }
        if (!TextUtils.isEmpty(user.countyId)) {
            map.put("countyId", user.countyId);
        }
        if (!TextUtils.isEmpty(user.roleId)) {
            map.put("roleId", user.roleId);
        }
        if (!TextUtils.isEmpty(user.oldPwd)){
            map.put("oldPwd", ApiResult.hashPassword(user.oldPwd));
        }
        String url = IUserMessage.getURL()+"/api/user" +
                "?loginID=" + (TextUtils.isEmpty(IUserMessage.getLoginID()) ? "" : IUserMessage.getLoginID());
        Listener<IMyUser.MyUser> listener = new Listener<IMyUser.MyUser>(){
            @Override
            public void onSucceed(IMyUser.MyUser result) {
                super.onSucceed(result);
                UserService.notifier.sendWhat(3);
            }

            @Override
            public void onFailed(ApiResult result) {
                // 24: duplicate user name
                if(result.statusCode==ApiResult.StatusCode_DuplicateName){
                    // A duplicate user name shows its own message instead of the default failure
                    // handling.
                    ToastUtils.show(ResourceUtils.getString(R.string.county_error_duplicate_username));
                }else {
                    super.onFailed(result);
                }
            }
        };
        ApiResult.request(url, map, IMyUser.MyUser.class,listener);
    }

    private static void setCurrentUser(IUserMessage userMessage) {
        // The session object that later checks read through IUserMessage is stored on
        // MyApplication.
        MyApplication.currentUser = userMessage;
    }
}
