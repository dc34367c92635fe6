/*
 * Models for the JSON that the cloud user service sends and receives, plus one call that fetches a
 * user's details. sCloudURL is the service base, taken from configuration with a built-in default.
 * UserInfos.getUserInfos sends a GET with the login ID and current language to /api/user and
 * passes the parsed list to a callback. The other nested classes hold @JSONField fields for
 * fastjson mapping and build on one another through inheritance. UserInfo adds field-by-field
 * change detection and a public-visit flag test.
 */
package com.syrovia.cloud.user;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import res.CloudStringRes;

public interface User {

    /**
     * As an interface constant it is computed once, when User is first initialised; both the
     * configured value and the default go through StringUtils.normalize.
     */
    String sCloudURL = StringUtils.normalize(DzConfig.getString(CloudStringRes.cloud_url, StringUtils.normalize("https://cloud-service.example:3643")));

    /**
     * Gets the parsed result as Object, so callers cast it to the expected type, e.g. UserInfos.
     */
    interface OnComplateRequest {
        void onComplate(Object result);
    }

    class UserInfos extends ApiResult.VersionItems<UserInfo> {

        @JSONField
        public String factoryID;

        /**
         * The language sent is the code of DzApplication's current language, which suits the reply
         * to the user's locale.
         */
        public static void getUserInfos(String loginID, final OnComplateRequest request) {
            Map<String, String> item = new HashMap<>();
            item.put("loginID", loginID);
            item.put("language", DzApplication.getLanguage().code);
            ApiResult.request(sCloudURL + "/api/user", item, RequestMethod.GET, UserInfos.class, new ApiResult.Listener<UserInfos>() {
                // The base listener's handling runs first, then the callback, which is only
                // reached on success and only when one was given.
                @Override
                public void onSucceed(UserInfos result) {
                    super.onSucceed(result);
                    if (request != null) {
                        request.onComplate(result);
                    }
                }
            });
        }
    }

    class UserRequest extends UserInfo {
        /**
         * Values for passwordType, choosing which kind of password a request changes.
         */
        public static final int PwdType_None = 0;
        public static final int PwdType_Factory = 1;
        public static final int PwdType_Manage = 2;
        public static final int PwdType_User = 3;

        @JSONField
        public String loginID;
        @JSONField
        public int addFactoryFlag;
        @JSONField
        public String oldPassword;
        @JSONField
        public String newPassword;
        @JSONField
        public int passwordType;
        @JSONField
        public int delFactoryFlag;
        @JSONField
        public int addUserFlag;
        @JSONField
        public int delUserFlag;
        @JSONField
        public String defaultUser;
    }

    class FactoryInfo extends Base {
        /**
         * Bit in factoryFlag, tested with a bitwise AND.
         */
        public static final int Flag_PublicVisit = 1;

        @JSONField
        public String factoryID;
        @JSONField
        public String factoryName;
        @JSONField
        public String factoryPhone;
        @JSONField
        public String defaultUser;
        @JSONField
        public int factoryFlag;
    }

    class RegisterUserInfo extends UserInfo {
        @JSONField
        public String factoryID;
        @JSONField
        public String factoryName;
        @JSONField
        public String factoryNameF;
        @JSONField
        public String factoryPhone;
        @JSONField
        public String defaultUser;
        @JSONField
        public int factoryFlag;
    }

    class FactoryUserInfo extends RegisterUserInfo {
        @JSONField
        public String loginID;
    }

    class UserInfo extends Base.CBase {
        /**
         * Bits in userFlag: bit 1 marks the user as not publicly visible, bit 64 marks a
         * self-registered user.
         */
        public static final int Flag_NoPublicVisit = 1;
        public static final int Flag_SelfRegister = 64;

        @JSONField
        public String userID;
        @JSONField
        public String username;
        @JSONField
        public String usernameF;
        @JSONField
        public String userPhone;
        @JSONField
        public String userEmail;
        @JSONField
        public int userFlag;
        @JSONField
        public String groupName;
        @JSONField
        public String groupNameF;
        @JSONField
        public boolean hasManagePassword;

        /**
         * Compares only the fields declared in UserInfo, so subclass fields such as loginID or
         * passwords never count as a change; the combined flag is passed to Base.CBase.union with
         * false.
         */
        @Override
        public Base.CResult compareTo(Base.CBase data) {
            if (data instanceof UserInfo) {
                UserInfo info = (UserInfo) data;
                boolean ret = userFlag != info.userFlag || hasManagePassword != info.hasManagePassword;
                ret = ret || !TextUtils.equals(userID, info.userID) || !TextUtils.equals(username, info.username);
                ret = ret || !TextUtils.equals(usernameF, info.usernameF);
                ret = ret || !TextUtils.equals(userPhone, info.userPhone) || !TextUtils.equals(userEmail, info.userEmail);
                ret = ret || !TextUtils.equals(groupName, info.groupName) || !TextUtils.equals(groupNameF, info.groupNameF);
                return Base.CBase.union(ret, false);
            }
            // Any object that is not a UserInfo is reported as BothChanged.
            return Base.CResult.BothChanged;
        }

        /**
         * serialize = false keeps this getter out of the JSON output; e.g. userFlag 65 has bit 1
         * set and returns false, while 64 returns true.
         */
        @JSONField(serialize = false)
        public boolean hasPublicVisit() {
            return (userFlag & Flag_NoPublicVisit) == 0;
        }
    }

    class RegisterCodeResult extends Base {
        @JSONField
        public int templateCode;
        @JSONField
        public String mobile;
        @JSONField
        public String signName;
        @JSONField
        public String verifyCode;
        @JSONField
        public String timeoutTime;
        @JSONField
        public String serverTime;
    }

    class UserInfoEx extends UserInfo {
        @JSONField
        public String loginID;
        @JSONField
        public String userPassword;
        @JSONField
        public String managePassword;
    }

    /**
     * Adds no fields; it only gives FactoryUserInfo's fields a result type of its own.
     */
    class UserResult extends FactoryUserInfo {

    }

    class ResetPasswordResult extends UserInfo {
        @JSONField
        public String uniDevID;
        @JSONField
        public String loginID;
        @JSONField
        public String userToken;
        @JSONField
        public String userState;
        @JSONField
        public String userEmail;
    }
}
