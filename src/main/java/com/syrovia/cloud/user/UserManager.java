/*
 * Keeps a per-factory list of cloud user accounts in memory and on disk, and sends the cloud
 * requests that create, delete and edit those accounts, register accounts by verification code and
 * send such codes. Two instances share the class: one follows the logged-in factory, the other
 * holds an online list fetched under a fixed login ID. Each change goes to the server first. On
 * success the list is edited locally or refetched with updateUserInfos, or LoginManager's login
 * result or status is replaced with an edited clone. Disk writes are batched by a delayed runnable
 * guarded by DzApplication.lock, and outcomes reach listeners as what-codes on piUserChanged or
 * LoginManager.piLoginChanged.
 */
package com.syrovia.cloud.user;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login.LoginResult;
import com.syrovia.cloud.login.Login.LoginStatus;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User.FactoryUserInfo;
import com.syrovia.cloud.user.User.OnComplateRequest;
import com.syrovia.cloud.user.User.RegisterCodeResult;
import com.syrovia.cloud.user.User.RegisterUserInfo;
import com.syrovia.cloud.user.User.ResetPasswordResult;
import com.syrovia.cloud.user.User.UserInfo;
import com.syrovia.cloud.user.User.UserInfos;
import com.syrovia.common.DirUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.Strings;

/**
 * Instances differ only in the list they hold and the file saveUserInfos picks. That choice
 * compares this with sUserManager, so any instance other than sUserManager saves under the online
 * file name.
 */
public class UserManager {

    /**
     * Fixed login ID used both to fetch the online user list and to name its file; it is read from
     * the string resources once, when the class loads.
     */
    public static final String onlineLoginID = ResourceUtils.getString(Strings.online_login_id);
    /**
     * Follows the current login: its list belongs to the factory in the latest login result and is
     * saved as factoryID plus fnUsers.
     */
    public static final UserManager sUserManager = new UserManager();
    /**
     * Holds the list that init fetches under onlineLoginID; saveUserInfos writes it to
     * onlineLoginID plus fnOnlineUsers.
     */
    public static final UserManager sOnlineUserManager = new UserManager();
    /**
     * Channel for the register, reset and verify-code outcomes; each of those requests below ends
     * by sending one success or one failure code from the What constants on it.
     */
    public static final HandlerHelper piUserChanged = new HandlerHelper();

    /**
     * Flushes a pending delayed save of the factory list at once, so a write scheduled less than
     * 100 ms earlier is not lost. Only sUserManager is flushed; a pending write of
     * sOnlineUserManager stays queued on the main handler.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sUserManager.mAutoSaveRunnable != null) {
                // Removing the callback first keeps the handler from running the same write a
                // second time after the direct call below.
                HandlerUtils.getMainHandler().removeCallbacks(sUserManager.mAutoSaveRunnable);
                // The runnable takes DzApplication.lock again inside; Java monitors are reentrant,
                // so this does not block while the lock is already held here.
                sUserManager.mAutoSaveRunnable.run();
                sUserManager.mAutoSaveRunnable = null;
            }
        }
    }

    /**
     * Orders entries by groupName through StringUtils.compare; getShownOnlineUsers applies it
     * after filtering, which looks at groupNameF instead.
     */
    private static Comparator<UserInfo> sUserComparator = new Comparator<UserInfo>() {
        @Override
        public int compare(User.UserInfo o1, User.UserInfo o2) {
            return StringUtils.compare(o1.groupName, o2.groupName);
        }
    };

    /**
     * Suffix for the factory list file; the full name is the private path plus factoryID plus this
     * suffix, as built in loadUserInfos and saveUserInfos.
     */
    public final static String fnUsers = "_Users.bin";
    /**
     * Suffix for the online list file, appended to onlineLoginID.
     */
    public final static String fnOnlineUsers = "_OnlineUsers.bin";
    /**
     * Holds the last user ID written by saveUserID; unlike the list files it has no ID prefix.
     */
    public static final String fnLastUserID = "OnlineLastUserID.bin";

    /**
     * Returns whatever FileUtils.readText gives for the file that saveUserID writes, with no check
     * of its content.
     */
    public static String getLastUserID() {
        return FileUtils.readText(GlobalManager.sPrivatePath + fnLastUserID);
    }

    /**
     * Same filter as the overload at the end of the class, applied for the current application
     * language.
     */
    public static List<UserInfo> getShownOnlineUsers() {
        return getShownOnlineUsers(DzApplication.getLanguage().code);
    }

    /**
     * Aligns sUserManager with the login result LoginManager already holds, then starts an
     * asynchronous fetch of the online list. When the fetch yields a UserInfos, it replaces the
     * online instance's list and schedules a save; any other result leaves the list as it was. The
     * context argument is not used.
     */
    public static void init(Context context) {
        sUserManager.onLoginChanged(LoginManager.getLoginResult());
        UserInfos.getUserInfos(onlineLoginID, new OnComplateRequest() {
            @Override
            public void onComplate(Object result) {
                if (result instanceof UserInfos) {
                    sOnlineUserManager.mUserInfos = (UserInfos) result;
                    sOnlineUserManager.saveUserInfos();
                }
            }
        });
    }

    /**
     * getShownOnlineUsers checks the parsed result for null, and for a null item list, before
     * using it.
     */
    private static UserInfos loadOnlineUserInfos() {
        return Base.parse(FileUtils.readText(GlobalManager.sPrivatePath + onlineLoginID + fnOnlineUsers), UserInfos.class);
    }

    /**
     * Every call shown passes a factory ID, matching the name saveUserInfos writes for
     * sUserManager; an empty ID gives null without touching the disk.
     */
    private static UserInfos loadUserInfos(String loginID) {
        if (TextUtils.isEmpty(loginID)) return null;
        return Base.parse(FileUtils.readText(GlobalManager.sPrivatePath + loginID + fnUsers), UserInfos.class);
    }

    /**
     * Runs after the server confirmed a delete. It builds a new list of every non-null entry whose
     * userID differs, so all entries with that ID go, along with null entries: items [A, B, null,
     * A] with userID A become [B]. A null or empty list means nothing changes, nothing is saved
     * and no notice is sent.
     */
    private void onUserDeleted(String userID) {
        if (StringUtils.isEmpty(userID)) return;
        List<UserInfo> items = mUserInfos.items;
        if (items != null && items.size() > 0) {
            List<UserInfo> newItems = new ArrayList<UserInfo>();
            for (UserInfo i : items) {
                if (i != null && !StringUtils.isEqual(i.userID, userID)) {
                    newItems.add(i);
                }
            }
            mUserInfos.items = newItems;
            saveUserInfos();
            // Listeners on the login channel are told the user list changed, the same code that
            // updateUserInfos and onLoginChanged send.
            LoginManager.piLoginChanged.sendWhat(LoginManager.WhatUserChanged);
        }
    }

    /**
     * Writes the ID as the whole content of fnLastUserID. Returns false without writing when the
     * private directory cannot be created, otherwise the result of the write.
     */
    public static boolean saveUserID(String userID) {
        String privatePath = GlobalManager.sPrivatePath;
        if (FileUtils.createDirectory(privatePath))
            return FileUtils.writeText(privatePath + fnLastUserID, userID);

        return false;
    }

    /**
     * Replaced as a whole by init, onLoginChanged and updateUserInfos; onUserDeleted only swaps in
     * a new items list. getUserInfos hands out this same object.
     */
    private UserInfos mUserInfos = new UserInfos();

    /**
     * Non-null while a delayed save is queued. saveUserInfos checks it to merge many save calls
     * into one write, and the runnable clears it when it takes its snapshot.
     */
    private Runnable mAutoSaveRunnable = null;

    /**
     * Debounces disk writes. The first call schedules a write 100 ms later on the main handler,
     * and later calls in that window do nothing, so several changes in a row end in one write of
     * the latest state. For example, saves at 0 ms and 40 ms give one write near 100 ms holding
     * both changes.
     */
    private void saveUserInfos() {
        // The file name is chosen when a batch's first call is made and captured by the runnable,
        // so the batch is written under the name in force when it was scheduled.
        final String fnUserInfos = this == sUserManager ? (mUserInfos.factoryID + fnUsers) : (onlineLoginID + fnOnlineUsers);
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String userInfos;
                        synchronized (DzApplication.lock) {
                            // Serializing under the lock gives a consistent snapshot. Clearing the
                            // field in the same block means a save called after this point
                            // schedules a fresh write instead of being merged into one that has
                            // already read its data.
                            userInfos = mUserInfos.toString(false);
                            mAutoSaveRunnable = null;
                        }
                        // The file write runs outside the lock, so threads waiting on
                        // DzApplication.lock are not held up by disk I/O.
                        FileUtils.writeText(GlobalManager.sPrivatePath + fnUserInfos, userInfos);
                    }
                };
                HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100L);
            }
        }
    }

    /**
     * Progress hooks for the account edit requests: onStart when the request begins, then
     * onSuccess or onFailed. Each method here accepts a null callback and then skips it.
     */
    public interface OnTreatedCallback {

        void onStart();

        void onSuccess();

        void onFailed(Object result);
    }

    /**
     * Posts a new account to the user endpoint with all fields as form parameters, userFlag turned
     * into its decimal text. On success the caller is told first, and the list is then refetched
     * from the server rather than added to locally.
     */
    public void createNewUser(String loginID, String userID, String userPhone,
                              String groupName, String userPassword, String managePassword,
                              int userFlag, final OnTreatedCallback callback) {

        Map<String, String> mapParamters = new HashMap<String, String>();

        mapParamters.put("loginID", loginID);
        mapParamters.put("username", userID);
        mapParamters.put("userPhone", userPhone);
        mapParamters.put("groupName", groupName);
        mapParamters.put("userPassword", userPassword);
        mapParamters.put("managePassword", managePassword);
        mapParamters.put("userFlag", "" + userFlag);

        // Create and the flag, password and default-user edits go to this endpoint with IDs in the
        // parameters. Delete and the name, email and phone edits put loginID and userID in the
        // query string instead.
        String requestUrl = LoginManager.sCloudURL + "/api/user/";
        ApiResult.request(requestUrl, mapParamters, RequestMethod.POST, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        // The base listener's own failure handling runs before the caller hears of
                        // the failure.
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo factoryUserInfo) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        updateUserInfos();
                    }
                });
    }

    /**
     * Sends a DELETE with both IDs in the query string and no parameter map; the cast on null
     * makes the call pick the Map overload of ApiResult.request. On success the entry is dropped
     * locally through onUserDeleted, with no refetch.
     */
    public void deleteUser(String loginID, final String userID, final OnTreatedCallback callback) {

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(requestUrl, (Map<String, String>) null, RequestMethod.DELETE, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo factoryUserInfo) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        UserManager.this.onUserDeleted(userID);
                    }
                });
    }

    /**
     * Returns the list object this manager holds, not a copy. A caller that keeps it keeps the old
     * object once onLoginChanged or updateUserInfos replaces it, so current data needs a new call.
     */
    public UserInfos getUserInfos() {
        synchronized (DzApplication.lock) {
            return mUserInfos;
        }
    }

    /**
     * Brings the list in line with a login result. A null result or loginType 0 does nothing, and
     * an empty factory ID returns at once. A new factory loads that factory's saved list and fills
     * in defaults. The server's userVersion is then copied into version, and a version that
     * differs from versionL starts a refetch. Returns false on every path.
     */
    public boolean onLoginChanged(LoginResult loginResult) {
        boolean isChanged = false;
        boolean isUpdate = false;
        if (loginResult != null && loginResult.loginType != 0) {
            if (TextUtils.isEmpty(loginResult.factoryID)) return false;

            synchronized (DzApplication.lock) {
                if (!StringUtils.isEqual(loginResult.factoryID, mUserInfos.factoryID)) {
                    // For a factory with no saved file this gives null, and the checks below build
                    // an empty list stamped with the factory ID, marked as changed so it gets
                    // written.
                    mUserInfos = loadUserInfos(loginResult.factoryID);

                    if (mUserInfos == null) {
                        mUserInfos = new UserInfos();
                        isChanged = true;
                    }

                    if (mUserInfos.items == null) {
                        mUserInfos.items = new ArrayList<UserInfo>();
                        isChanged = true;
                    }

                    if (TextUtils.isEmpty(mUserInfos.factoryID)) {
                        mUserInfos.factoryID = loginResult.factoryID;
                        isChanged = true;
                    }

                    // Sent whenever the factory switches, even when the loaded list needed no
                    // repair.
                    LoginManager.piLoginChanged.sendWhat(LoginManager.WhatUserChanged);
                }

                // Example: a saved list with version "4" and versionL "4", and a login result with
                // userVersion "5". Version becomes "5", a save is scheduled, and since "5" differs
                // from versionL "4", a refetch follows.
                if (!StringUtils.isEqual(mUserInfos.version, loginResult.userVersion)) {
                    mUserInfos.version = loginResult.userVersion;
                    isChanged = true;
                }
                // updateUserInfos sets versionL equal to version on each list it installs, so once
                // a fetch lands this stays false until the server reports a new userVersion.
                isUpdate = !StringUtils.isEqual(mUserInfos.version, mUserInfos.versionL);

            }
            // Saving and fetching start after the lock is released; the fetch result is handled
            // later in its own callback, which takes the lock again.
            if (isChanged)
                saveUserInfos();

            if (isUpdate)
                updateUserInfos();
        }
        return false;
    }

    /**
     * Registers a new account with an email address, the code sent by sendEmailVerify and a manage
     * password. The device's unique ID goes both into the query as loginID and into the
     * parameters. The outcome is only broadcast on piUserChanged; nothing local changes, and the
     * returned RegisterUserInfo is not read.
     */
    public void registerByEmailVerifyCode(String userEmail, String verifyCode, String password) {

        String uniDevID = DzApplication.getDeviceUniqueId();

        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("userEmail", userEmail);
        mapParamters.put("managePassword", password);
        mapParamters.put("verifyCode", verifyCode);
        mapParamters.put("uniDevID", uniDevID);

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + DzApplication.getDeviceUniqueId();
        ApiResult.request(requestUrl, mapParamters, RequestMethod.POST, RegisterUserInfo.class,
                new ApiResult.Listener<RegisterUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        // Each status code listed maps to one localized message. Any other code
                        // gives general_net_error formatted with the code, so status 500 yields
                        // that text with 500 filled in. A null result leaves the message empty: no
                        // toast appears, but WhatRegisterFailed is still sent with the empty
                        // string.
                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case 30:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_duplicate_name);
                                    break;
                                case 31:
                                case 32:
                                    msg = ResourceUtils.getString(Strings.DzDataController_invalid_password);
                                    break;
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 63:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_email_number);
                                    break;
                                case 34:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_email_number_already_registered);
                                    break;
                                case 96:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_mailbox_not_found);
                                    break;
                                case 68:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_timeout);
                                    break;
                                case 69:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_incorrectly);
                                    break;
                                case 99:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_other_error);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg))
                            ToastUtils.show(msg);

                        // Registration leaves the stored list and the login untouched; screens
                        // learn the outcome only from this message.
                        piUserChanged.sendWhatObject(WhatRegisterFailed, msg);
                    }

                    @Override
                    public void onSucceed(RegisterUserInfo registerUserInfo) {
                        piUserChanged.sendWhat(WhatRegisterSuccess);
                    }
                });
    }

    /**
     * Same flow as the email registration above, but keyed by phone number with the code from
     * sendPhoneVerify. Its failure table covers the phone codes instead of the email ones.
     */
    public void registerByPhoneVerifyCode(String userPhone, String verifyCode, String password) {
        String uniDevID = DzApplication.getDeviceUniqueId();

        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("userPhone", userPhone);
        mapParamters.put("managePassword", password);
        mapParamters.put("verifyCode", verifyCode);
        mapParamters.put("uniDevID", uniDevID);

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + DzApplication.getDeviceUniqueId();
        ApiResult.request(requestUrl, mapParamters, RequestMethod.POST, RegisterUserInfo.class,
                new ApiResult.Listener<RegisterUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case 30:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_duplicate_name);
                                    break;
                                case 31:
                                case 32:
                                    msg = ResourceUtils.getString(Strings.DzDataController_invalid_password);
                                    break;
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 61:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_phone_number);
                                    break;
                                case 68:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_timeout);
                                    break;
                                case 69:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_incorrectly);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg))
                            ToastUtils.show(msg);

                        piUserChanged.sendWhatObject(WhatRegisterFailed, msg);
                    }

                    @Override
                    public void onSucceed(RegisterUserInfo registerUserInfo) {
                        piUserChanged.sendWhat(WhatRegisterSuccess);
                    }
                });
    }

    /**
     * What codes sent on piUserChanged. Each operation has its own success and failure pair, and
     * the failure codes carry the message text, possibly empty, as the message object.
     */
    public static final int WhatRegisterSuccess = 3;
    public static final int WhatRegisterFailed = 4;
    public static final int WhatResetPasswordSuccess = 5;
    public static final int WhatResetPasswordFailed = 6;
    public static final int WhatResetPhoneNumberSuccess = 7;
    public static final int WhatResetPhoneNumberFailed = 8;
    public static final int WhatResetEmailNumberSuccess = 9;
    public static final int WhatResetEmailNumberFailed = 10;
    public static final int WhatSendVarifySuccess = 1;
    public static final int WhatSendVarifyFailed = 2;

    /**
     * Changes a user's email once the server accepts the verification code. On success the current
     * login result is cloned, given the new email and passed to LoginManager.setLoginResult, so
     * the object getLoginResult handed out is not edited in place. The user list is not refetched.
     */
    public void resetEmailNumberByVerifyCode(String loginID, String userID, final String userEmail, String verifyCode) {
        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("userEmail", userEmail);
        mapParamters.put("verifyCode", verifyCode);

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 63:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_email_number);
                                    break;
                                case 34:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_email_number_already_registered);
                                    break;
                                case 96:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_mailbox_not_found);
                                    break;
                                case 68:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_timeout);
                                    break;
                                case 69:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_incorrectly);
                                    break;
                                case 99:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_other_error);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        }
                        piUserChanged.sendWhatObject(WhatResetEmailNumberFailed, msg);
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo userInfo) {
                        // userEmail is final so this callback can use the value the caller passed
                        // in.
                        LoginResult loginResult = (LoginResult) LoginManager.getLoginResult().clone();
                        loginResult.userEmail = userEmail;
                        LoginManager.setLoginResult(loginResult);

                        piUserChanged.sendWhat(WhatResetEmailNumberSuccess);
                    }
                });
    }



    /**
     * Phone counterpart of resetEmailNumberByVerifyCode: a PUT with the new number and code, and
     * on success the number is written into a cloned login result.
     */
    public void resetPhoneNumberByVerifyCode(String loginID, String userID, final String userPhone, String verifyCode) {
        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("userPhone", userPhone);
        mapParamters.put("verifyCode", verifyCode);

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 61:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_phone_number);
                                    break;
                                case 68:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_timeout);
                                    break;
                                case 69:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_incorrectly);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        }
                        piUserChanged.sendWhatObject(WhatResetPhoneNumberFailed, msg);
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo userInfo) {
                        LoginResult loginResult = (LoginResult) LoginManager.getLoginResult().clone();
                        loginResult.userPhone = userPhone;
                        LoginManager.setLoginResult(loginResult);

                        piUserChanged.sendWhat(WhatResetPhoneNumberSuccess);
                    }
                });
    }


    /**
     * Sets a new password for the account tied to a phone number; the request is identified in the
     * query by this device's unique ID rather than a login ID. passwordType is passed through as
     * given. Success only sends WhatResetPasswordSuccess and leaves the login status untouched.
     */
    public void resetPasswordByVerifyCode(String userPhone, String verifyCode, String passwordType, String password) {
        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("userPhone", userPhone);
        mapParamters.put("verifyCode", verifyCode);
        mapParamters.put("passwordType", passwordType);
        mapParamters.put("newPassword", password);

        String uniDevID = DzApplication.getDeviceUniqueId();
        String requestUrl = LoginManager.sCloudURL + "/api/user?uniDevID=" + uniDevID;
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, ResetPasswordResult.class,
                new ApiResult.Listener<ResetPasswordResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(ApiResult result) {

                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case 31:
                                case 32:
                                    msg = ResourceUtils.getString(Strings.DzDataController_invalid_password);
                                    break;
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 61:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_phone_number);
                                    break;
                                case 68:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_timeout);
                                    break;
                                case 69:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_incorrectly);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }
                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        }
                        piUserChanged.sendWhatObject(WhatResetPasswordFailed, msg);
                    }

                    @Override
                    public void onSucceed(ResetPasswordResult userInfo) {
                        piUserChanged.sendWhat(WhatResetPasswordSuccess);
                    }
                });
    }

    //发送邮件验证码
    public void sendEmailVerify(String email, String templateCode) {

        // An empty address returns without any request and without any What code, so a listener
        // waiting on piUserChanged gets nothing.
        if (StringUtils.isEmpty(email)) {
            return;
        }

        // The current language code is sent with the template code and the app's display name from
        // resources.
        String code = DzApplication.getLanguage().code;

        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("appName", "WDBQP");
        mapParamters.put("displayName", ResourceUtils.getString(Strings.app_name));
        mapParamters.put("templateCode", templateCode);
        mapParamters.put("language", code);

        // The address goes in the query string and the other values as parameters. This overload
        // takes no RequestMethod, so the method is whatever ApiResult.request uses by default.
        String requestUrl = LoginManager.sCloudURL + "/api/WDRegisterCode?email=" + email;
        ApiResult.request(requestUrl, mapParamters, RegisterCodeResult.class,
                new ApiResult.Listener<RegisterCodeResult>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        String msg = "";
                        if (result != null) {
                            // Failure table for sending a code. As in the register handlers,
                            // unknown codes fall back to general_net_error with the code, and a
                            // null result sends WhatSendVarifyFailed with an empty message.
                            switch (result.statusCode) {
                                case ApiResult.StatusCode_DuplicateName:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_duplicate_name);
                                    break;
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 63:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_email_number);
                                    break;
                                case 34:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_email_number_already_registered);
                                    break;
                                case 96:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_mailbox_not_found);
                                    break;
                                case 62:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_phone_number_already_registered);
                                    break;
                                case 99:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_frequently);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg))
                            ToastUtils.show(msg);

                        piUserChanged.sendWhatObject(WhatSendVarifyFailed, msg);
                    }

                    @Override
                    public void onSucceed(RegisterCodeResult registerCodeResult) {
                        // The base listener's success handling runs before WhatSendVarifySuccess
                        // is sent.
                        super.onSucceed(registerCodeResult);

                        piUserChanged.sendWhat(WhatSendVarifySuccess);
                    }
                });
    }

    //发送短信验证码
    public void sendPhoneVerify(String mobile, String templateCode) {

        // An empty number returns without a request or notice. Only templateCode goes as a
        // parameter, unlike the email case, which also sends app and language data.
        if (StringUtils.isEmpty(mobile))
            return;


        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("templateCode", templateCode);

        String requestUrl = LoginManager.sCloudURL + "/api/WDRegisterCode?mobile=" + mobile;
        ApiResult.request(requestUrl, mapParamters, RegisterCodeResult.class,
                new ApiResult.Listener<RegisterCodeResult>() {
                    @Override
                    public void onFailed(ApiResult result) {

                        String msg = "";
                        if (result != null) {
                            switch (result.statusCode) {
                                case ApiResult.StatusCode_DuplicateName:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_duplicate_name);
                                    break;
                                case ApiResult.StatusCode_InvalidObj:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_obj);
                                    break;
                                case ApiResult.StatusCode_NeedRelogin:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_user_status_changed_need_relogin);
                                    break;
                                case 61:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_invalid_phone_number);
                                    break;
                                // Codes 33 and 62 both show the phone-already-registered message.
                                case 33:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_phone_number_already_registered);
                                    break;
                                case 62:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_phone_number_already_registered);
                                    break;
                                case 99:
                                    msg = ResourceUtils.getString(Strings.DzDataController_api_error_sending_verification_frequently);
                                    break;
                                default:
                                    msg = ResourceUtils.formatString(Strings.general_net_error, result.statusCode);
                            }
                        }

                        if (!StringUtils.isEmpty(msg))
                            ToastUtils.show(msg);

                        piUserChanged.sendWhatObject(WhatSendVarifyFailed, msg);
                    }

                    @Override
                    public void onSucceed(RegisterCodeResult registerCodeResult) {
                        super.onSucceed(registerCodeResult);

                        piUserChanged.sendWhat(WhatSendVarifySuccess);
                    }
                });
    }

    //修改工厂默认用户
    public void reviseFactoryDefaultUser(String loginID, String userID, String defaultUser, final OnTreatedCallback callback) {
        // Sends the factory's new default user as a PUT. On success the caller hears first. When
        // the server returned a body, its defaultUser then replaces the one in a cloned login
        // result; a null body still reports success but leaves the login result as it was.
        Map<String, String> mapParamters = new HashMap<String, String>();

        mapParamters.put("loginID", loginID);
        mapParamters.put("userID", userID);
        mapParamters.put("defaultUser", defaultUser);

        String requestUrl = LoginManager.sCloudURL + "/api/user/";
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo factoryUserInfo) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (factoryUserInfo != null) {
                            LoginResult loginResult = (LoginResult) LoginManager.getLoginResult().clone();
                            loginResult.defaultUser = factoryUserInfo.defaultUser;
                            LoginManager.setLoginResult(loginResult);
                        }
                    }
                });

        return;
    }

    //修改工厂用户标识
    public void reviseFactoryFlag(String loginID, String userID, int delFactoryFlag, int addFactoryFlag, final OnTreatedCallback callback) {
        // Sends one value to add and one to remove, both as decimal text, so add 4 and delete 1 go
        // as "4" and "1". The login result then takes the factoryFlag the server returns, not a
        // value worked out here.
        Map<String, String> mapParamters = new HashMap<String, String>();

        mapParamters.put("loginID", loginID);
        mapParamters.put("userID", userID);
        mapParamters.put("addFactoryFlag", "" + addFactoryFlag);
        mapParamters.put("delFactoryFlag", "" + delFactoryFlag);

        String requestUrl = LoginManager.sCloudURL + "/api/user/";
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo factoryUserInfo) {
                        super.onSucceed(factoryUserInfo);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (factoryUserInfo != null) {
                            LoginResult loginResult = (LoginResult) LoginManager.getLoginResult().clone();
                            loginResult.factoryFlag = factoryUserInfo.factoryFlag;
                            LoginManager.setLoginResult(loginResult);
                        }
                    }
                });
    }

    /**
     * Changes a password of the given type once the server accepts the old one. Only status 10 is
     * handled here, with the wrong-old-password toast in place of the base handling. Every
     * failure, that one included, still reaches the caller's onFailed.
     */
    public void revisePassword(String loginID, String userID,
                               int type, String oldPassword,
                               String newPassword, final OnTreatedCallback callback) {

        Map<String, String> mapParamters = new HashMap<String, String>();

        mapParamters.put("loginID", loginID);
        mapParamters.put("userID", userID);
        mapParamters.put("passwordType", "" + type);
        mapParamters.put("oldPassword", oldPassword);
        mapParamters.put("newPassword", newPassword);

        String requestUrl = LoginManager.sCloudURL + "/api/user/";
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        if (result != null && result.statusCode == 10) {
                            ToastUtils.show(ResourceUtils.getString(Strings.DzDataController_api_error_wrong_old_password));
                        } else {
                            super.onFailed(result);
                        }
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo userInfo) {
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        LoginStatus loginStatus = (LoginStatus) LoginManager.getLoginStatus().clone();
                        // The server's loginID replaces the stored one only when a body came back.
                        // The clone keeps this edit off the status object getLoginStatus returned
                        // until setLoginStatus installs it.
                        if (userInfo != null) loginStatus.loginResult.loginID = userInfo.loginID;
                        // The new password's digest is stored in the login status, so a later
                        // re-login matches it. The list is then refetched.
                        loginStatus.inputPassword = LoginManager.passwordDigest(newPassword);
                        LoginManager.setLoginStatus(loginStatus);
                        UserManager.this.updateUserInfos();
                    }
                });

        return;
    }

    /**
     * The values to add and remove are sent as the strings the caller gives, without conversion.
     * Success refetches the list so the changed flags show up.
     */
    public void reviseUserFlag(String loginID, String userID, final String addUserFlag, final String delUserFlag, final OnTreatedCallback callback) {
        Map<String, String> mapParamters = new HashMap<String, String>();

        mapParamters.put("loginID", loginID);
        mapParamters.put("userID", userID);
        mapParamters.put("addUserFlag", addUserFlag);
        mapParamters.put("delUserFlag", delUserFlag);

        String requestUrl = LoginManager.sCloudURL + "/api/user/";
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo factoryUserInfo) {
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        UserManager.this.updateUserInfos();
                    }
                });
    }

    /**
     * Edits a user's name, phone, email and group. The login status takes the new name as
     * inputUserName, and the server's loginID when a body came back, and then the list is
     * refetched.
     */
    public void reviseUserName(String loginID, String userID, final String username, final String userPhone,
                               final String userEmail, String groupName, final OnTreatedCallback callback) {
        Map<String, String> mapParamters = new HashMap<String, String>();
        mapParamters.put("username", username);
        mapParamters.put("userPhone", userPhone);
        mapParamters.put("userEmail", userEmail);
        mapParamters.put("groupName", groupName);

        String requestUrl = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(requestUrl, mapParamters, RequestMethod.PUT, FactoryUserInfo.class,
                new ApiResult.Listener<FactoryUserInfo>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (callback != null) {
                            callback.onFailed(result);
                        }
                    }

                    @Override
                    public void onSucceed(FactoryUserInfo userInfo) {
                        LoginStatus loginStatus = (LoginStatus) LoginManager.getLoginStatus().clone();
                        if (userInfo != null) loginStatus.loginResult.loginID = userInfo.loginID;
                        loginStatus.inputUserName = username;
                        LoginManager.setLoginStatus(loginStatus);

                        UserManager.this.updateUserInfos();

                        // Unlike the other edit methods, the caller here hears of success only
                        // after the login status is replaced and the refetch has started; the
                        // refetch itself finishes later.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }


    /**
     * Refetches the list for the current login and installs it if it still belongs to the same
     * factory and differs from the list held. With no login ID it does nothing.
     */
    public void updateUserInfos() {
        String loginID = LoginManager.getLoginID();
        if (TextUtils.isEmpty(loginID)) return;

        // The factory is captured now so that a reply arriving after a switch to another factory
        // can be recognised and dropped.
        final String factoryID = LoginManager.getLoginFactoryID();
        UserInfos.getUserInfos(loginID, new OnComplateRequest() {
            @Override
            public void onComplate(Object result) {
                if (result instanceof UserInfos) {
                    UserInfos userInfos = (UserInfos) result;
                    synchronized (DzApplication.lock) {
                        // A reply for a request made under factory A that lands after a login to
                        // factory B is ignored, with no save and no notice.
                        if (!StringUtils.isEqual(factoryID, LoginManager.getLoginFactoryID())) {
                            return;
                        }
                        // The fetched list is stamped with the factory the request was made for,
                        // since saveUserInfos names the file after it and onLoginChanged compares
                        // against it.
                        userInfos.factoryID = factoryID;
                        userInfos.versionL = userInfos.version;  //同步更新

                        // Identical serialized text skips the swap, the save and the notice.
                        // versionL was set just before, so a list that differs only in versionL
                        // still counts as changed.
                        if (StringUtils.isEqual(userInfos.toString(), mUserInfos.toString())) {
                            return;
                        }
                        mUserInfos = userInfos;
                    }
                    // The save and the notice run outside the lock, as in onLoginChanged.
                    saveUserInfos();
                    LoginManager.piLoginChanged.sendWhat(LoginManager.WhatUserChanged);
                }
            }
        });
    }

    /**
     * Reads the online users from the saved file, not from the network. An entry is kept when its
     * groupNameF starts with "<language>=", or for Simplified Chinese has no tag. Returns null
     * when language is empty or the file cannot be parsed or has no item list.
     */
    public static List<UserInfo> getShownOnlineUsers(String language) {
        if (StringUtils.isEmpty(language)) return null;

        // Reads the disk copy, so the result reflects the last completed save of
        // sOnlineUserManager, which can lag up to 100 ms behind init's fetch.
        UserInfos userInfos = loadOnlineUserInfos();
        if (userInfos == null || userInfos.items == null) return null;

        List<UserInfo> result = new ArrayList<UserInfo>();
        String groupName;
        for (UserInfo i : userInfos.items) {
            if (i == null) continue;
            groupName = i.groupNameF;
            // Entries with no groupNameF are dropped in every language, Simplified Chinese
            // included.
            if (StringUtils.isEmpty(groupName)) continue;
            // Simplified Chinese also keeps the untagged groups (no "="). For example, language
            // "en" keeps "en=Admin" and drops "de=Admin" and "Admin"; Simplified Chinese keeps
            // "Admin" and drops "de=Admin".
            if (StringUtils.isEqual(language, DzApplication.Language.SIMPLIFIED_CHINESE.code)) {
                if (!groupName.contains("=") || StringUtils.startsWith(groupName, language + "=")) {
                    result.add(i);
                }
            } else if (StringUtils.startsWith(groupName, language + "=")) {
                result.add(i);
            }
        }
        // The sort key is groupName, not the groupNameF tag tested above, so kept entries are
        // ordered by their plain group names.
        Collections.sort(result, sUserComparator);
        return result;
    }
}
