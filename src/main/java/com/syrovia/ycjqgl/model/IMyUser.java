/*
 * Defines user models read from JSON with fastjson. LoginUser and MyUsers each carry a string
 * field next to a versioned list of MyUser. MyUser holds one account's identifiers, credentials,
 * role, permissions and county, and compareTo reports whether two accounts differ.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface IMyUser {
    // 定义请求 登录的结果类
    public static class LoginUser extends ApiResult.VersionItems<MyUser> {
        /**
         * Keeps the login user payload as a raw string, next to the item list it inherits.
         */
        @JSONField
        public String loginUser;

    }

    // 定义请求用户列表的结果类
    public static class MyUsers extends ApiResult.VersionItems<MyUser> {
        @JSONField
        public String userInfos;
    }

    /**
     * 用户信息
     */
    public static class MyUser extends Base.CBase implements Serializable {
        @JSONField
        public String cloudId;        // 用户Id
        @JSONField
        public String loginID;        //登录id
        @JSONField
        public String id;           // 登录账号
        @JSONField
        public String cityID;         // 城市标识
        @JSONField
        public String username;          // 用户名
        @JSONField
        public String password;  //登录密码
        @JSONField
        public String oldPwd;  //登录密码(修改前)
        @JSONField
        public String roleId;//角色
        @JSONField
        public String roleName;//角色名称
        /**
         * Permission Ids are held together in one string, so compareTo sees a change only when
         * that whole text changes.
         */
        @JSONField
        public String permissions;//权限Id集合
        @JSONField
        public String countyId;//县级行政单位
        @JSONField
        public String countyName;//县级行政单位名称
        /**
         * flag and cityFlag are ints, so they stay 0 when the JSON leaves them unset.
         */
        @JSONField
        public int flag;
        @JSONField
        public int cityFlag;

        /**
         * Compares every declared field, including password, oldPwd and both int flags. The
         * combined "any field differs" result goes to union with false. An object of any other
         * type yields BothChanged.
         */
        @Override
        public Base.CResult compareTo(Base.CBase b) {
            if (b instanceof MyUser) {
                MyUser other = (MyUser) b;
                return Base.CBase.union(
                        this.flag != other.flag
                                || !TextUtils.equals(this.loginID, other.loginID)
                                || !TextUtils.equals(this.id, other.id)
                                || !TextUtils.equals(this.username, other.username)
                                || !TextUtils.equals(this.password, other.password)
                                || !TextUtils.equals(this.oldPwd, other.oldPwd)
                                || !TextUtils.equals(this.roleId, other.roleId)
                                || !TextUtils.equals(this.roleName, other.roleName)
                                || !TextUtils.equals(this.permissions, other.permissions)
                                || !TextUtils.equals(this.countyId, other.countyId)
                                || !TextUtils.equals(this.countyName, other.countyName)
                                || !TextUtils.equals(this.cloudId, other.cloudId)
                                || this.cityFlag != other.cityFlag
                                || !TextUtils.equals(this.cityID, other.cityID)
                        , false);
            }
            return Base.CResult.BothChanged;
        }
    }
}
