/*
 * Keeps the app's cloud login state in one static LoginStatus, guarded by DzApplication.lock and
 * saved as JSON to a private file and to a per-user cache folder. The status holds the last typed
 * inputs, a password digest and the server's LoginResult. login() may first adopt a cached status,
 * then sends an async request whose callbacks update the status and notify UserManager,
 * ModelManager and LabelsManager. hello() and version() refresh tokens and version stamps. Changes
 * go out through piLoginChanged, and disk writes are batched by delayed main-handler runnables.
 * init() must run first to load saved state; fini() flushes pending writes.
 */
package com.syrovia.cloud.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzTime;
import com.syrovia.common.LooseBoolean;
import com.syrovia.common.Md5;
import com.syrovia.common.RomUtils;
import com.syrovia.common.TypedPrefs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.view.BusyView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import storage.CacheDirs;
import com.syrovia.view.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import resource.StringIds;
import com.syrovia.common.ByteUtils;

public abstract class LoginManager {
	
	/**
	 * Non-null only while a status save is scheduled; saveLoginStatus uses this to merge a burst
	 * of save requests into one write, and fini runs it early.
	 */
	protected static Runnable sAutoSaveRunnable;
	protected static Runnable sAutoSaveHelloRunnable;
	
	/**
	 * Listeners receive WhatLoginState when loginType changes, or WhatLoginInfo when other login
	 * data changes under the same type.
	 */
	public static final HandlerHelper piLoginChanged = new HandlerHelper();
	
	public static final int WhatLoginState = 11;
	public static final int WhatLoginInfo = 12;

	public static final int WhatModelChanged = 51;
	public static final int WhatUserChanged = 52;

	/**
	 * 云服务地址
	 */
	public static final String sCloudURL = StringUtils.normalize(DzConfig.getString(StringIds.cloud_url, StringUtils.normalize("https://cloud-service.example:3643")));
	
	/**
	 * The one login request in flight; the callbacks compare their own request against it, so
	 * responses from a cancelled or replaced request are dropped.
	 */
	protected static Request<String> sLoginRequest = null;
	
	/**
	 * Only toasts are gated by this; piLoginChanged broadcasts and saves happen either way.
	 */
	protected static boolean enableShowToast = true;
	public static void setEnableShowToast(boolean show) {
		enableShowToast = show;
	}
	
	/**
	 * 判断是否已登录云打印.
	 */
	public static boolean isLoginCloud() {
		synchronized (DzApplication.lock) {
			return sLoginStatus.loginResult.isSuccessLogin();
		}
	}
	
	/**
	 * 登录并同步用户信息. 该方法为一个异步方法，登录成功后会切换 UserManager/ModelManager/LabelsManager 所管理的对象.
	 *
	 * @param factoryName 工厂名称
	 * @param userName    用户名称
	 * @param password    用户密码
	 */
	public static boolean login(String factoryName, String userName, String password) {
		return login(factoryName, userName, password, false);
	}
	
	/**
	 * Returns true when a request was queued or a cached login was adopted while offline, and
	 * false only when the request could not be created.
	 */
	public static boolean login(String factoryName, String username, String password, boolean loginAuto) {
		// Cancelling first keeps at most one login in flight; a late callback from the old request
		// fails the mRequest check and does nothing.
		if (sLoginRequest != null) {
			sLoginRequest.cancel();
			sLoginRequest = null;
		}
		
		// An empty or null password is replaced by StringUtils.nonNull(null), so the digest and
		// the request both see the same normalized value.
		if (TextUtils.isEmpty(password)) {
			password = StringUtils.nonNull(null);
		}
		
		// A snapshot taken before anything changes, so a silent auto-login network failure can
		// restore exactly this state.
		final Login.LoginStatus prevLoginStatus = (Login.LoginStatus) getLoginStatus().clone();
		// A mutable holder, so the anonymous listener can later see whether a cached login was
		// adopted.
		final LooseBoolean cacheUsed = new LooseBoolean();
		if (loginAuto && !TextUtils.isEmpty(username)) {
			final String inputPassword = passwordDigest(password);
			for (String userId : LabelsManager.listCloudUserIDs()) {
				Login.LoginStatus st = Base.parse(FileUtils.readText(FileUtils.appendSeparator(CacheDirs.cloudUserRoot + userId) + fnLoginStatus), Login.LoginStatus.class);
				// A cached status matches only if it was a successful login with the same password
				// digest. With a factory name, factory name and username must both match. Without
				// one, the typed username must equal the cached factoryName and the cached
				// username must be empty. For example, typing user "A1" with no factory matches a
				// cached factory login named "A1".
				if (st == null || st.loginResult == null || !st.loginResult.isSuccessLogin() //
						|| (!TextUtils.isEmpty(factoryName) //
						? !StringUtils.isEqual(st.loginResult.factoryName, factoryName) || !StringUtils.isEqual(st.loginResult.username, username) || !StringUtils.isEqual(st.inputPassword, inputPassword) //
						: !StringUtils.isEqual(st.loginResult.factoryName, username) || !TextUtils.isEmpty(st.loginResult.username) || !StringUtils.isEqual(st.inputPassword, inputPassword) //
				)) continue;
				
				// 采用缓存的信息
				synchronized (DzApplication.lock) {
					// The cached login is adopted and the managers are told at once, so cached
					// data can be used before the server answers.
					sLoginStatus = st;
				}
				UserManager.sUserManager.onLoginChanged(st.loginResult);
				ModelManager.sModelManager.onLoginChanged(st.loginResult);
				LabelsManager.sCloudLabels.onLoginChanged(st.loginResult);
				piLoginChanged.sendWhat(WhatLoginState);
				
				// With no network the cached login stands and no request is sent.
				if (!NetworkUtils.NetworkChecker.isNetworkConnected(DzApplication.getContext())) {
					return true;
				}
				// Online, the request is still sent to refresh the cached login; the flag makes
				// the failure path keep the cached state.
				cacheUsed.value = true;
				break;
			}
		}
		
		Login.LoginRequest req = new Login.LoginRequest();
		req.factoryName = factoryName;
		req.username = username;
		req.password = password;
		req.loginAuto = loginAuto;
		req.clientID = getClientID();
		req.clientOS = getClientOS();
		req.clientType = getClientType();
		req.appName = getAppName();
		req.appVersion = getAppVersion();
		req.printerSerialNo = getPrinterSerialNo();
		req.printerSerialNo = getPrinterSerialNo();
		req.uniDevID = DzApplication.getDeviceUniqueId();
		
		sLoginRequest = ApiResult.request(sCloudURL + "/api/login", req, Login.LoginResult.class, new ApiResult.Listener<Login.LoginResult>() {
			@Override
			public void onSucceed(Login.LoginResult result) {
				// Ignores responses from a request that was cancelled or replaced by a newer
				// login.
				if (sLoginRequest != mRequest) return;
				sLoginRequest = null;
				
				super.onSucceed(result);
				// setLoginResult returns false only for a null result, which is treated as an
				// unknown error.
				if (setLoginResult(result)) {
					UserManager.sUserManager.onLoginChanged(result);
					ModelManager.sModelManager.onLoginChanged(result);
					
					// The toast depends on whether template sync succeeded; if sync fails after a
					// cached login was adopted, no toast is shown.
					if (LabelsManager.sCloudLabels.onLoginChanged(result)) {
						// 同步模板成功
						if (enableShowToast) ToastUtils.show(StringIds.DzDataController_msg_login_success_sync);
					} else if (!cacheUsed.value) {
						// 同步模板失败
						if (enableShowToast) ToastUtils.show(StringIds.msg_login_success_only);
					}
					
					piLoginChanged.sendWhat(WhatLoginState);
					saveLoginStatus();
				} else {
					if (enableShowToast) ToastUtils.show(StringIds.api_error_unknownError);
					piLoginChanged.sendWhat(WhatLoginState);
				}
			}
			
			@Override
			public void onFailed(ApiResult result) {
				if (sLoginRequest != mRequest) return;
				sLoginRequest = null;
				
				// An auto-login that fails with a status code at or above
				// StatusCode_NetNotAvailable stays silent. If no cache was used, the earlier
				// snapshot is restored, which also undoes the pending type 90 set below. If a
				// cache was used, the cached login is kept.
				if (loginAuto && result.statusCode >= ApiResult.StatusCode_NetNotAvailable) {
					if (!cacheUsed.value) {
						synchronized (DzApplication.lock) {
							sLoginStatus = prevLoginStatus;
							saveLoginStatus();
						}
						piLoginChanged.sendWhat(WhatLoginState);
					}
				} else {
					// Other failures are reported. loginType becomes 91 when the server needs a
					// factory and 0 otherwise, and is saved only if it changed.
					super.onFailed(result);
					int loginType = result.statusCode == ApiResult.StatusCode_NeedFactory ? 91 : 0;
					synchronized (DzApplication.lock) {
						if (sLoginStatus.loginResult.loginType != loginType) {
							sLoginStatus.loginResult.loginType = loginType;
							saveLoginStatus();
						}
					}
					piLoginChanged.sendWhat(WhatLoginState);
				}
			}
		});
		// A null request means ApiResult.request could not create one, so the caller gets false
		// and listeners still get a state broadcast.
		if (sLoginRequest != null) {
			synchronized (DzApplication.lock) {
				if (!cacheUsed.value) {
					// Type 90 marks a login in progress. It is set only when no cached login is in
					// use, so a working cached session is not hidden while the refresh runs.
					sLoginStatus.loginResult.loginType = 90;
				}
				// The typed inputs are stored (password only as a digest) for manual logins, or
				// for auto-logins when no username is recorded yet, and only if one of them
				// differs. A fresh clone replaces the shared object instead of editing it.
				if ((!loginAuto || TextUtils.isEmpty(sLoginStatus.inputUserName)) && (!StringUtils.isEqual(sLoginStatus.inputFactory, req.factoryName) || !StringUtils.isEqual(sLoginStatus.inputUserName, req.username) || !StringUtils.isEqual(sLoginStatus.inputPassword, passwordDigest(req.password)))) {
					Login.LoginStatus loginStatus = (Login.LoginStatus) sLoginStatus.clone();
					loginStatus.inputFactory = req.factoryName;
					loginStatus.inputUserName = req.username;
					loginStatus.inputPassword = passwordDigest(req.password);
					sLoginStatus = loginStatus;
					saveLoginStatus();
				}
			}
			return true;
		} else {
			if (enableShowToast) ToastUtils.show(StringIds.api_error_unknownError);
			piLoginChanged.sendWhat(WhatLoginState);
			return false;
		}
	}
	
	/**
	 * 退出登录.
	 */
	public static void logout() {
		// The pending request is cancelled first, so its callback cannot bring the login back
		// after logout.
		if (sLoginRequest != null) {
			sLoginRequest.cancel();
			sLoginRequest = null;
		}
		synchronized (DzApplication.lock) {
			sLoginStatus.loginResult.loginType = 0;
			piLoginChanged.sendWhat(WhatLoginState);
			saveLoginStatus();
		}
	}
	
	/**
	 * The login status keeps this digest of the typed password, never the password itself.
	 */
	public static String passwordDigest(String password) {
		// A fixed prefix is hashed with the password; equal inputs give equal digests, which is
		// what the auto-login cache match compares against.
		return Md5.hash("LoginStatus@" + password);
	}
	
	/**
	 * 获取客户端标识ID.
	 */
	public static String getClientID() {
		// Builds "serial@display@model@WxH", for example "S1@B2@Phone@1080x2340"; the marketing
		// name is used when available, otherwise Build.MODEL.
		String model = RomUtils.getMarketingName();
		if (TextUtils.isEmpty(model)) {
			model = Build.MODEL;
		}
		DisplayMetrics dm = DzApplication.getContext().getResources().getDisplayMetrics();
		return DzApplication.getDeviceSerial() + "@" + Build.DISPLAY + "@" + model + "@" + dm.widthPixels + "x" + dm.heightPixels;
	}
	
	/**
	 * 获取客户端操作系统.
	 */
	public static String getClientOS() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取客户端类型.
	 */
	public static String getClientType() {
		return Build.MODEL;
	}
	
	/**
	 * 获取客户端版本号.
	 */
	public static String getClientVersion() {
		// Joins SDK level and release, for example "33@13".
		return Build.VERSION.SDK_INT + "@" + getClientOS();
	}
	
	/**
	 * 获取App名称.
	 */
	public static String getAppName() {
		return ResourceUtils.getString(StringIds.app_name_upload);
	}
	
	/**
	 * 获取App版本号.
	 */
	public static String getAppVersion() {
		String prefix;
		// The checks run in order, so a device that is both a Huawei Mate and HarmonyOS gets
		// "HOM_"; others get "And_" plus the version name.
		if (RomUtils.isHuaweiMate()) {
			prefix = "HOM_";
		} else if (RomUtils.isHarmonyOs()) {
			prefix = "HOO_";
		} else {
			prefix = "And_";
		}
		return prefix + DzApplication.getVersionName(false);
	}
	
	/**
	 * 获取打印机序列号.
	 */
	public static String getPrinterSerialNo() {
		DzPrinterInfo di = DzPrinterInfo.getLastPrinterInfo();
		// Null when no printer has been recorded.
		return di == null ? null : di.mDeviceName;
	}
	
	/**
	 * 获取打印机工厂ID对应的登录信息.
	 */
	public static Login.LoginResult getPrinterFactoryID(String printerSerialNo) {
		// Looks first in the cache folder named by the factory ID, where factory logins are saved
		// because getLoginUserID returns factoryID for types 1 and 5. If that fails, it scans
		// every cached user for a matching factoryID. Any exception yields null.
		String factoryID = ModelManager.getPrinterFactoryID(printerSerialNo);
		if (TextUtils.isEmpty(factoryID)) {
			return null;
		}
		
		try {
			Login.LoginStatus st = Base.parse(FileUtils.readText(FileUtils.appendSeparator(CacheDirs.cloudUserRoot + factoryID) + fnLoginStatus), Login.LoginStatus.class);
			if (st != null && st.loginResult != null) {
				return st.loginResult;
			}
			
			for (String userId : LabelsManager.listCloudUserIDs()) {
				st = Base.parse(FileUtils.readText(FileUtils.appendSeparator(CacheDirs.cloudUserRoot + userId) + fnLoginStatus), Login.LoginStatus.class);
				if (st != null && st.loginResult != null && StringUtils.isEqual(factoryID, st.loginResult.factoryID))
					return st.loginResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从用户的缓存登录状态中读取模板的工厂ID和用户ID.
	 */
	public static boolean getCloudTemplateInfo(String userID, Print.TemplateInfo info) {
		// Returns false for an empty ID, a null info or no cached result; info is left unchanged
		// in those cases.
		if (!TextUtils.isEmpty(userID) && info != null) {
			Login.LoginStatus st = Base.parse(FileUtils.readText(FileUtils.appendSeparator(CacheDirs.cloudUserRoot + userID) + fnLoginStatus), Login.LoginStatus.class);
			if (st != null && st.loginResult != null) {
				info.factoryID = st.loginResult.factoryID;
				info.userID = st.loginResult.userID;
				return true;
			}
		}
		return false;
	}

	public static final String sLoginIDName = "loginID";

	/**
	 * 获取登录的ID. 该ID主要用于API接口的调用.
	 */
	public static String getLoginID() {
		synchronized (DzApplication.lock) {
			// Null unless the current result reports a successful login.
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.loginID;
		}
	}
	
	/**
	 * 获取用于显示的名称. 登录类型为1时为工厂名称，否则为用户名称.
	 */
	public static String getLoginShown() {
		synchronized (DzApplication.lock) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.loginType != 1 ? sLoginStatus.loginResult.username : sLoginStatus.loginResult.factoryName;
		}
	}
	
	/**
	 * 获取用户ID标识. 登录类型为1或5时为工厂ID.
	 */
	public static String getLoginUserID() {
		synchronized (DzApplication.lock) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			// This ID also names the per-user cache folder used by saveLoginStatus.
			return sLoginStatus.loginResult.loginType == 1 || sLoginStatus.loginResult.loginType == 5 ? sLoginStatus.loginResult.factoryID : sLoginStatus.loginResult.userID;
		}
	}

	/**
	 * 获取工厂ID标识.
	 */
	public static String getLoginFactoryID() {
		synchronized (DzApplication.lock) {
			if (!sLoginStatus.loginResult.isSuccessLogin()) return null;
			return sLoginStatus.loginResult.factoryID;
		}
	}
	
	/**
	 * 获取登录类型.
	 */
	public static int getLoginType() {
		synchronized (DzApplication.lock) {
			return sLoginStatus.loginResult.loginType;
		}
	}
	
	/**
	 * 是否能删除云模板（离线).
	 */
	public static boolean canDeleteLocalTemplate() {
		return true;
	}

	/**
	 * 是否能删除云模板（在线).
	 */
	public static boolean canDeleteOnlineTemplate() {
		return false;
	}
	
	/**
	 * 是否能上传云模板.
	 */
	public static boolean canUploadTemplate() {
		synchronized (DzApplication.lock) {
			// Only login types 1, 2 and 3 may upload; canDeleteTemplate uses the same rule.
			return sLoginStatus.loginResult.loginType == 1 || sLoginStatus.loginResult.loginType == 2 || sLoginStatus.loginResult.loginType == 3;
		}
	}
	
	public static boolean canDeleteTemplate() {
		return canUploadTemplate();
	}
	
	/**
	 * 获取登录信息.
	 */
	public static Login.LoginResult getLoginResult() {
		synchronized (DzApplication.lock) {
			// Returns the live shared object, not a copy, so changes made by a caller change the
			// current login state.
			return sLoginStatus.loginResult;
		}
	}
	
	/**
	 * 获取登录状态.
	 */
	public static Login.LoginStatus getLoginStatus() {
		synchronized (DzApplication.lock) {
			return sLoginStatus;
		}
	}
	
	/**
	 * 设置登录信息.
	 */
	public static boolean setLoginResult(String json) {
		if (TextUtils.isEmpty(json)) return false;
		
		// A parse that yields null makes the result false.
		Login.LoginResult result = Base.parse(json, Login.LoginResult.class);
		return setLoginResult(result);
	}
	
	/**
	 * 设置登录信息.
	 */
	public static boolean setLoginResult(Login.LoginResult result) {
		if (result == null) return false;
		
		// A type change takes precedence and sends WhatLoginState; same type but different JSON
		// sends WhatLoginInfo; identical JSON returns true with no broadcast or save.
		String json = result.toString(false);
		int what;
		synchronized (DzApplication.lock) {
			if (result.loginType != sLoginStatus.loginResult.loginType) {
				what = WhatLoginState;
			} else if (!json.equals(sLoginStatus.loginResult.toString(false))) {
				what = WhatLoginInfo;
			} else {
				return true;
			}
			sLoginStatus.loginResult = result;
		}
		
		piLoginChanged.sendWhat(what);
		// Before init finishes loading (stage below 2), the change stays in memory and is not
		// written.
		if (sInitStage >= 2) saveLoginStatus();
		return true;
	}
	
	/**
	 * 设置登录状态.
	 */
	public static boolean setLoginStatus(Login.LoginStatus status) {
		if (status == null) return false;
		
		String json = status.toString(false);
		int what;
		synchronized (DzApplication.lock) {
			// status.loginResult must be non-null, because it is read without a check.
			if (status.loginResult.loginType != sLoginStatus.loginResult.loginType) {
				what = WhatLoginState;
			} else if (!json.equals(sLoginStatus.toString(false))) {
				what = WhatLoginInfo;
			} else {
				return true;
			}
			sLoginStatus = status;
		}
		
		piLoginChanged.sendWhat(what);
		if (sInitStage >= 2) saveLoginStatus();
		return true;
	}
	
	/**
	 * The first call schedules a write 100 ms later; calls made while it is pending add nothing.
	 * The runnable clears the field and takes a snapshot under the lock, then writes outside it,
	 * so a save requested during the write schedules a new one. The per-user copy is what
	 * auto-login and getPrinterFactoryID read back.
	 */
	protected static void saveLoginStatus() {
		synchronized (DzApplication.lock) {
			if (sAutoSaveRunnable == null) {
				sAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						String loginUserID;
						String loginStatusJson;
						synchronized (DzApplication.lock) {
							sAutoSaveRunnable = null;
							loginUserID = getLoginUserID();
							loginStatusJson = sLoginStatus.toString(false);
						}
						
						FileUtils.writeText(GlobalManager.sPrivatePath + fnLoginStatus, loginStatusJson);
						if (!TextUtils.isEmpty(loginUserID)) {
							String dir = FileUtils.appendSeparator(CacheDirs.cloudUserRoot + loginUserID);
							FileUtils.createDirectory(dir);
							FileUtils.writeText(dir + fnLoginStatus, loginStatusJson);
						}
					}
				};
				HandlerUtils.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
			}
		}
	}
	
	public static final String fnLoginStatus = "LoginStatus.bin";
	public static final String fnHelloResult = "HelloResult.bin";
	
	protected static Handler sAutoHelloHandler;
	/**
	 * Day string of the last hello attempt, compared by the daily handler.
	 */
	protected static String sLastHelloDate;
	
	/**
	 * 请求登录握手信息.
	 */
	public static boolean hello() {
		Login.HelloRequest req = new Login.HelloRequest();
		req.loginID = getLoginID();
		// A blank loginID is sent as empty, so a logged-out client can still say hello.
		if (StringUtils.isBlank(req.loginID)) req.loginID = "";
		req.clientID = getClientID();
		req.clientOS = getClientOS();
		req.clientType = getClientType();
		req.appName = getAppName();
		req.appVersion = getAppVersion();
		req.printerSerialNo = getPrinterSerialNo();
		String locateAreaName = (String) TypedPrefs.getInstance(DzApplication.getContext()).get("area", "");
		if (!StringUtils.isBlank(locateAreaName)) req.locateAreaName = locateAreaName;
		
		synchronized (DzApplication.lock) {
			// The day is recorded before sending, so a failed hello is not retried by the daily
			// check until the next day.
			sLastHelloDate = DzTime.formatNow(DzTime.TimeFormat.Day);
		}
		// Returns whether the request was created, not whether it succeeded.
		return ApiResult.request(sCloudURL + "/api/login/hello", req, RequestMethod.GET, Login.HelloResult.class, new ApiResult.Listener<Login.HelloResult>() {
			@Override
			public void onSucceed(Login.HelloResult result) {
				super.onSucceed(result);
				
				sHelloResult = result;
				PrinterUtils.sLAAllowPattern = sHelloResult.laAllowPattern;
				saveHelloResult();
				
				// Cloud tokens are set only when both strings convert to non-null bytes.
				byte[] helloToken = ByteUtils.toBytes(result.helloToken);
				byte[] loginToken = ByteUtils.toBytes(result.loginToken);
				if (helloToken != null && loginToken != null) {
					PrinterUtils.setCloudToken(helloToken, loginToken);
				}
				
				if (isLoginCloud()) {
					// If any version stamp differs, loginID and the stamps are updated in place,
					// broadcast and saved; then the managers are told outside the lock so they
					// resync. If only loginID changed, only that field is updated.
					if (!StringUtils.isEqual(result.userVersion, sLoginStatus.loginResult.userVersion) //
							|| !StringUtils.isEqual(result.modelVersion, sLoginStatus.loginResult.modelVersion) //
							|| !StringUtils.isEqual(result.templateVersion, sLoginStatus.loginResult.templateVersion)) {
						Login.LoginResult loginResult;
						synchronized (DzApplication.lock) {
							loginResult = sLoginStatus.loginResult;
							loginResult.loginID = result.loginID;
							loginResult.userVersion = result.userVersion;
							loginResult.modelVersion = result.modelVersion;
							loginResult.templateVersion = result.templateVersion;
							piLoginChanged.sendWhatObject(WhatLoginInfo, loginResult);
							saveLoginStatus();
						}
						UserManager.sUserManager.onLoginChanged(loginResult);
						ModelManager.sModelManager.onLoginChanged(loginResult);
						LabelsManager.sCloudLabels.onLoginChanged(loginResult);
					} else if (!StringUtils.isEqual(result.loginID, sLoginStatus.loginResult.loginID)) {
						synchronized (DzApplication.lock) {
							sLoginStatus.loginResult.loginID = result.loginID;
							piLoginChanged.sendWhatObject(WhatLoginInfo, sLoginStatus.loginResult);
							saveLoginStatus();
						}
					}
				}
			}
			
			@Override
			public void onFailed(ApiResult result) {
				// Failures are ignored when not logged in. Only the four listed codes report an
				// error and reset loginType to 0; other codes are dropped silently.
				if (!isLoginCloud()) return;
				
				switch (result.statusCode) {
				case ApiResult.StatusCode_NeedUpgrade:
				case ApiResult.StatusCode_NoPublicVisit:
				case ApiResult.StatusCode_NeedRelogin:
				case ApiResult.StatusCode_InvalidObj:
					super.onFailed(result);
					synchronized (DzApplication.lock) {
						// 重置登录类型.
						if (sLoginStatus.loginResult.loginType != 0) {
							sLoginStatus.loginResult.loginType = 0;
							piLoginChanged.sendWhat(WhatLoginState);
							saveLoginStatus();
						}
					}
					break;
				}
			}
		}) != null;
	}
	
	/**
	 * Runs only while logged in and sends loginID as a parameter. Differing stamps are handled as
	 * in hello, except that loginID is left unchanged.
	 */
	public static boolean version() {
		if (!isLoginCloud()) return false;

		Map<String, String> params = new HashMap<>();
		params.put(sLoginIDName, getLoginID());
		return ApiResult.request(sCloudURL + "/api/version", params, RequestMethod.GET, Login.UserVersion.class, new ApiResult.Listener<Login.UserVersion>() {
			@Override
			public void onSucceed(Login.UserVersion result) {
				super.onSucceed(result);
				// Checked again because a logout may happen while the request is in flight.
				if (!isLoginCloud()) return;

				if (!StringUtils.isEqual(result.userVersion, sLoginStatus.loginResult.userVersion) //
						|| !StringUtils.isEqual(result.modelVersion, sLoginStatus.loginResult.modelVersion) //
						|| !StringUtils.isEqual(result.templateVersion, sLoginStatus.loginResult.templateVersion)) {
					Login.LoginResult loginResult;
					synchronized (DzApplication.lock) {
						loginResult = sLoginStatus.loginResult;
						loginResult.userVersion = result.userVersion;
						loginResult.modelVersion = result.modelVersion;
						loginResult.templateVersion = result.templateVersion;
						piLoginChanged.sendWhatObject(WhatLoginInfo, loginResult);
						saveLoginStatus();
					}
					UserManager.sUserManager.onLoginChanged(loginResult);
					ModelManager.sModelManager.onLoginChanged(loginResult);
					LabelsManager.sCloudLabels.onLoginChanged(loginResult);
				}
			}

			@Override
			public void onFailed(ApiResult result) {
				// The same four codes are reported, but unlike hello the login type is not reset.
				switch (result.statusCode) {
					case ApiResult.StatusCode_NeedUpgrade:
					case ApiResult.StatusCode_NoPublicVisit:
					case ApiResult.StatusCode_NeedRelogin:
					case ApiResult.StatusCode_InvalidObj:
						super.onFailed(result);
						break;
				}
			}
		}) != null;
	}
	
	/**
	 * Batches hello-result writes the same way saveLoginStatus does, into one private file.
	 */
	protected static void saveHelloResult() {
		synchronized (DzApplication.lock) {
			if (sAutoSaveHelloRunnable == null) {
				sAutoSaveHelloRunnable = new Runnable() {
					@Override
					public void run() {
						String helloResultJson;
						synchronized (DzApplication.lock) {
							sAutoSaveHelloRunnable = null;
							helloResultJson = sHelloResult.toString(false);
						}
						FileUtils.writeText(GlobalManager.sPrivatePath + fnHelloResult, helloResultJson);
					}
				};
				HandlerUtils.getMainHandler().postDelayed(sAutoSaveHelloRunnable, 100);
			}
		}
	}

	protected static BusyView sLoginBusyView;

	/**
	 * 0 before init, 1 while saved state is loading, 2 once loaded; saves from setLoginResult and
	 * setLoginStatus happen only at 2.
	 */
	protected static volatile int sInitStage = 0;
	
	protected static Login.LoginStatus sLoginStatus = new Login.LoginStatus();
	protected static Login.HelloResult sHelloResult = new Login.HelloResult();

	/**
	 * 初始化函数. 读取保存的登录状态和握手信息，并发起握手.
	 * 
	 * @param context App环境数据.
	 */
	public static void init(Context context) {
		sInitStage = 1;
		
		Login.LoginStatus loginStatus = Base.parse(FileUtils.readText(GlobalManager.sPrivatePath + fnLoginStatus), Login.LoginStatus.class);
		if (loginStatus != null) {
			// A loaded status always gets a LoginResult, since most methods read
			// sLoginStatus.loginResult without a null check.
			if (loginStatus.loginResult == null) loginStatus.loginResult = new Login.LoginResult();
			sLoginStatus = loginStatus;
		}
		
		Login.HelloResult helloResult = Base.parse(FileUtils.readText(GlobalManager.sPrivatePath + fnHelloResult), Login.HelloResult.class);
		if (helloResult != null) {
			sHelloResult = helloResult;
		}
		
		// Stage 2 is set before hello, so state changes from its response are saved.
		sInitStage = 2;
		hello();

		// 应用可见时每天重新握手一次
		sAutoHelloHandler = HandlerUtils.createHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				switch (msg.what) {
				case 2:
					if (DzApplication.getVisibility() != DzApplication.Visibility.Visible) return true;
					
					synchronized (DzApplication.lock) {
						if (!StringUtils.isEqual(sLastHelloDate, DzTime.formatNow(DzTime.TimeFormat.Day))) {
							hello();
						}
					}
					break;
				}
				return true;
			}
		});
		DzApplication.registerHandler(sAutoHelloHandler);
	}

	/**
	 * 结束清理.
	 */
	public static void fini() {
		// Pending writes are removed from the main handler and then run directly, so they are
		// written once and not lost. Their inner synchronized blocks re-enter the lock already
		// held here.
		synchronized (DzApplication.lock) {
			if (sAutoSaveRunnable != null) {
				HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveRunnable);
				sAutoSaveRunnable.run();
				sAutoSaveRunnable = null;
			}
			if (sAutoSaveHelloRunnable != null) {
				HandlerUtils.getMainHandler().removeCallbacks(sAutoSaveHelloRunnable);
				sAutoSaveHelloRunnable.run();
				sAutoSaveHelloRunnable = null;
			}
			DzApplication.dispatcher.removeHandler(sAutoHelloHandler);
			sAutoHelloHandler = null;
		}
	}
}
