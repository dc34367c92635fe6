/*
 * Keeps the logged-in user's session data (ids, names, role, permissions, city and county) in
 * static fields, so every instance and every caller reads and writes one shared copy. The full
 * constructor overwrites all fourteen of those fields at once, while the static setters change
 * them one at a time. getInstance returns a lazily built instance whose no-argument constructor
 * leaves the fields untouched. The service base address is read from configuration, not from
 * stored state.
 */
package com.syrovia.ycjqgl.model;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * 登录用户信息
 */

@SuppressLint("Registered")
public class IUserMessage extends Application {

    /**
     * Created on the first getInstance call with the no-argument constructor and reused on every
     * later call.
     */
    private static IUserMessage instance = null;
    /**
     * Being static, these default to 0 and null until something sets them. Building an
     * IUserMessage with the full constructor replaces them for every reader at once.
     */
    private static int flag, cityFlag;
    private static String URL, cloudId, cityID, countyId, countyName, password, userName, cityName,
            id, loginID, roleId, roleName, permissions;

    public static IUserMessage getInstance() {
        if (instance == null) instance = new IUserMessage();
        return instance;
    }

    /**
     * Although this is a constructor, its effect is global: each argument goes into a static
     * field. The new object holds no state of its own, and the previous user's values are lost.
     */
    public IUserMessage(String loginID, String id, String userName, String password, String cityName,
                        int flag, String roleId, String roleName, String permissions, String countyId,
                        String countyName, String cloudId, int cityFlag, String cityID) {
        IUserMessage.loginID = loginID;
        IUserMessage.id = id;
        IUserMessage.userName = userName;
        IUserMessage.password = password;
        IUserMessage.cityName = cityName;
        IUserMessage.flag = flag;
        IUserMessage.roleId = roleId;
        IUserMessage.roleName = roleName;
        IUserMessage.permissions = permissions;
        IUserMessage.countyId = countyId;
        IUserMessage.countyName = countyName;
        IUserMessage.cloudId = cloudId;
        IUserMessage.cityFlag = cityFlag;
        IUserMessage.cityID = cityID;
    }

    /**
     * Leaves every static field as it is, so getInstance can be called before or after login
     * without clearing session data.
     */
    public IUserMessage() {

    }

    //云打印域名
    public static String getURL() {
        // Asks DzConfig for the value keyed by the api_base_url string resource, supplying a
        // built-in default address as the second argument.
        return com.syrovia.common.DzConfig.getString(com.syrovia.ycjqgl.R.string.api_base_url, "https://service.example/");//域名
    }

    public static String getLoginID() {
        return loginID;
    }

    public static void setLoginID(String loginID) {
        IUserMessage.loginID = loginID;
    }

    public static String getCloudId() {
        return cloudId;
    }

    public static void setCloudId(String cloudId) {
        IUserMessage.cloudId = cloudId;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        IUserMessage.password = password;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        IUserMessage.userName = userName;
    }

    public static String getCityID() {
        return cityID;
    }

    public static void setCityID(String cityID) {
        IUserMessage.cityID = cityID;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setCityName(String cityName) {
        IUserMessage.cityName = cityName;
    }

    public static String getPermissions() {
        return permissions;
    }

    public static void setPermissions(String permissions) {
        IUserMessage.permissions = permissions;
    }

    public static String getCountyName() {
        return countyName;
    }

    public static void setCountyName(String countyName) {
        IUserMessage.countyName = countyName;
    }

    public static String getCountyId() {
        return countyId;
    }

    public static void setCountyId(String countyId) {
        IUserMessage.countyId = countyId;
    }

    /**
     * flag and cityFlag are plain ints with no range checks. Whatever value is set is stored and
     * returned unchanged.
     */
    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int flag) {
        IUserMessage.flag = flag;
    }

    public static int getCityFlag() {
        return cityFlag;
    }

    public static void setCityFlag(int cityFlag) {
        IUserMessage.cityFlag = cityFlag;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        IUserMessage.id = id;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static void setRoleId(String roleId) {
        IUserMessage.roleId = roleId;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static void setRoleName(String roleName) {
        IUserMessage.roleName = roleName;
    }

    /**
     * Returns a fixed system code, whoever is logged in.
     */
    public static String getSystemFlag() {
        return "WDYC";
    }
}
