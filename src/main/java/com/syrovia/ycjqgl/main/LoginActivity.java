/*
 * Signs a user in, then loads a chain of server data before opening the main screen. loadCity
 * fills the city field from the saved setting or, after location permission, from the located city
 * matched against the loaded city list. The login button checks the inputs, requests permission
 * and calls login. Its result handler runs a chain: a version request, optional tobacco and
 * extension downloads, then users, collects, counties, roles and permissions. Each step registers
 * the next handler on the next API's notifier, and only a message whose what is 2 moves on; any
 * other value ends the chain at that step.
 */
package com.syrovia.ycjqgl.main;

import android.Manifest;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.CityApi;
import app.api.CollectApi;
import app.api.CountyApi;
import app.api.PermissionApi;
import app.api.RoleApi;
import app.api.TabacExtensionApi;
import app.api.TobaccoService;
import app.api.UserService;
import app.api.VersionService;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.LocationUtil;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.ICity;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;

public class LoginActivity extends DzActivity{
    EditText userNameEdit,passwordEdit;
    TextView cityText,loginButton;
    /**
     * INTERNET is the only permission requested before login.
     */
    private final String[]requiredPermissions={
            Manifest.permission.INTERNET,
    };
    //存放定位城市
    String locatedCity;

    /**
     * 初始化UI控件
     */
    private void initViews(){
        cityText = findViewById(R.id.currentCity);
        userNameEdit = findViewById(R.id.userName);
        passwordEdit =findViewById(R.id.password);
        loginButton = findViewById(R.id.tv_login);
    }

    /**
     * 用户登陆
     * @param userCity
     * @param userName
     * @param password
     */
    private void login(final String userCity, final String userName, final String password){
        // 运行登录操作
        UserService.login(userCity,userName,password);
        // The handler is added after the login call starts; clearHandlers drops the notifier's
        // earlier handlers before this one is added.
        HandlerHelper notifier=UserService.notifier;
        notifier.clearHandlers();
        notifier.addHandler(HandlerUtils.createHandler(msg -> onLoginResult(msg)));
    }

    /**
     * 更新城市
     */
    private void loadCity(){
        //判断城市缓存是否经存在
        if(StringUtils.isEqual(DzPublicSetting.loginCityName, ResourceUtils.getString(R.string.default_choose_city))){
            //重新定位
            PrivacyPermissions.requestLocationPermission(this, new PrivacyPermissions.PermissionCallback() {
                @Override
                public void onFailed(String message) {
                    // 清空定位保存的城市
                    locatedCity = "";
                }

                @Override
                public void onSuccess() {
                    // The located name is kept in a field for onMessage, which runs when CityApi
                    // reports.
                    locatedCity = LocationUtil.getCityName(LoginActivity.this);
                    CityApi.loadCities();
                    HandlerHelper notifier=CityApi.notifier;
                    notifier.clearHandlers();
                    notifier.addHandler(HandlerUtils.createHandler(this::onMessage));
                }

                private boolean onMessage(Message msg) {//更新城市
                    // The city changes only on what 2 with a non-empty located name. Matching is
                    // by containment, so "Springfield City" matches the entry "Springfield"; the
                    // first match in list order wins.
                    if (msg.what == 2 && !TextUtils.isEmpty(locatedCity)) {
                        //根据定位获得的城市
                        if (!DzArrays.isEmpty(CityApi.cities)) {
                            for (ICity.City c : CityApi.cities) {
                                if (locatedCity.contains(c.cityName)) {
                                    DzPublicSetting.loginCityName = c.cityName;
                                    cityText.setText(DzPublicSetting.loginCityName);
                                    cityText.setTextColor(ResourceUtils.getColor(R.color.MY_GREEN_COLOR));
                                    break;
                                }
                            }
                        }
                    }
                    return true;
                }

            });
        }else {//回显缓存 常用城市
            // A saved city other than the default placeholder is shown as is, in green.
            cityText.setText(DzPublicSetting.loginCityName);
            cityText.setTextColor(ResourceUtils.getColor(R.color.MY_GREEN_COLOR));
        }

    }

    /**
     * Result of the tobacco download: on success the server version is copied into VersionManager
     * and saved under the user id.
     */
    private static boolean applyVersionUpdate(Message msg){
        if(msg.what==2){
            //备份到内存
            VersionManager.mVersion=(IVersion.Version)VersionService.version.clone();
            VersionManager.saveVersion(IUserMessage.getId());
        }
        return true;
    }
    /**
     * Result of the extension load: on success the tobaccos and the server version are saved under
     * the user id.
     */
    private static boolean applyTobaccoUpdate(Message msg){
        if(msg.what==2){
            // 拷贝
            TobaccoManager.saveTobaccos(IUserMessage.getId());
            // 版本备份
            VersionManager.mVersion=(IVersion.Version)VersionService.version.clone();
            VersionManager.saveVersion(IUserMessage.getId());
        }
        return true;
    }

    /**
     * 版本升级完成
     * @param msg
     * @return
     */
    private boolean enterMainScreen(Message msg){
        // Last step of the chain, reached only when the permissions load reports 2.
        if(msg.what==2){
            // 提示框取消
            ProgressDialogs.getInstance().dismiss();
            //保存配置
            GlobalManager.save(true);
            //标记用户非试用者
            DzApplication.preferenceManager.put("is_experience_user", Boolean.FALSE);
            UserService.startMainActivity(this);
        }
        return true;
    }
    /**
     * After roles report 2, loads permissions and passes the result to enterMainScreen.
     */
    private boolean clearSecondaryCache(Message msg){
        if(msg.what==2){
            //权限缓在
            PermissionApi.loadPermissions("");
            HandlerHelper notifier= PermissionApi.notifier;
            notifier.clearHandlers();
            notifier.addHandler(HandlerUtils.createHandler(msg1 -> enterMainScreen(msg1)));
        }
        return true;
    }
    /**
     * After counties report 2, loads roles and passes the result to clearSecondaryCache.
     */
    private boolean clearGroupCache(Message msg){
        if(msg.what==2){
            //组信息缓存
            RoleApi.loadRoles("");
            HandlerHelper notifier= RoleApi.notifier;
            notifier.clearHandlers();
            notifier.addHandler(HandlerUtils.createHandler(msg1 -> clearSecondaryCache(msg1)));
        }
        return true;
    }
    /**
     * After collects report 2, loads counties and passes the result to clearGroupCache.
     */
    private boolean clearCityCache(Message msg){
        if(msg.what==2){
            //县信息缓存
            CountyApi.loadCounties("");
            HandlerHelper notifier= CountyApi.notifier;
            notifier.clearHandlers();
            notifier.addHandler(HandlerUtils.createHandler(msg1 -> clearGroupCache(msg1)));
        }
        return true;
    }
    /**
     * After users report 2, loads collects and passes the result to clearCityCache.
     */
    private boolean clearTobaccoCache(Message msg){
        if(msg.what==2){
            //烟草收藏缓存
            CollectApi.loadCollects("");
            HandlerHelper notifier= CollectApi.notifier;
            notifier.clearHandlers();
            notifier.addHandler(HandlerUtils.createHandler(msg1 -> clearCityCache(msg1)));
        }
        return true;
    }

    /**
     * 版本加载成功
     * @param msg
     * @return
     */
    private boolean loadVersionData(Message msg){
        if(msg.what==2){
            //判断缓存版本文件是否存在
            if(!FileUtils.exists(String.format("%s%s/%s", com.syrovia.cloud.GlobalManager.sPrivatePath, IUserMessage.getId(), "Version.bin"))){
                //备份本地版本文件
                VersionManager.saveVersion(IUserMessage.getId());
            }
            //判断版本不一致
            if(!TextUtils.isEmpty(VersionService.version.tobaccoVersion)){
                // A tobacco version that differs from the local one starts a download handled by
                // applyVersionUpdate; an empty server version clears the local tobacco map
                // instead.
                if (!StringUtils.isEqual(VersionService.version.tobaccoVersion, VersionManager.mVersion.tobaccoVersion)) {
                    TobaccoService.downloadTobaccos("");
                    HandlerHelper notifier = TobaccoService.notifier;
                    notifier.clearHandlers();
                    notifier.addHandler(HandlerUtils.createHandler(msg1 -> applyVersionUpdate(msg1)));
                }
            }else {
                TobaccoManager.mTobaccoMap.clear();
            }
            //判断版本不一致
            if (!TextUtils.isEmpty(VersionService.version.tabacExtensionVersion)) {
                //判断用户是非是普通用户模式
                if(UserService.isPersonalUser()){
                    //判断版本不一致
                    if(!StringUtils.isEqual(VersionService.version.tabacExtensionVersion, VersionManager.mVersion.tabacExtensionVersion)){
                        // Extensions reload only for personal users whose extension version
                        // differs; the result goes to applyTobaccoUpdate.
                        TabacExtensionApi.loadExtensions(IUserMessage.getCountyId());
                        HandlerHelper notifier = TabacExtensionApi.notifier;
                        notifier.clearHandlers();
                        notifier.addHandler(HandlerUtils.createHandler(msg1 -> applyTobaccoUpdate(msg1)));
                    }
                }
            } else {
                TabacExtensionManager.mTabacExtensionList.clear();
            }
            //县用户信息
            UserService.loadUsers("");
            // Loading users starts without waiting for the downloads above, since each reports on
            // its own notifier.
            HandlerHelper notifier = UserService.notifier;
            notifier.clearHandlers();
            notifier.addHandler(HandlerUtils.createHandler(msg1 -> clearTobaccoCache(msg1)));
        }
        return true;
    }

    private boolean onLoginResult(Message msg){
        // A what of 0 is failure: the dialog closes and the password is cleared. A what of 1
        // starts the version step, and any other value does nothing.
        switch (msg.what){
            case 0:
                //失败清空信息
                ProgressDialogs.getInstance().dismiss();
                passwordEdit.setText(null);
                passwordEdit.requestFocus();
                break;
            case 1:
                //显示位置提示值为真
                DzApplication.preferenceManager.put("showLocationTips", Boolean.TRUE);
                // The per-user folder under the private path is created before the managers, which
                // take the same user id, are initialised.
                FileUtils.createDirectory(com.syrovia.cloud.GlobalManager.sPrivatePath + IUserMessage.getId());
                //初始化版本管理
                VersionManager.init(this, IUserMessage.getId());
                //初始化烟草管理
                TobaccoManager.init(this, IUserMessage.getId());
                //初始化烟草扩展管理
                TabacExtensionManager.init(this, IUserMessage.getId());
                //加载版本信息
                VersionService.requestVersion();
                HandlerHelper notifier = VersionService.notifier;
                notifier.clearHandlers();
                notifier.addHandler(HandlerUtils.createHandler(msg1 -> loadVersionData(msg1)));
                break;
        }
        return true;
    }

    private void initLoginButton(){
        setTitle(ResourceUtils.getString(R.string.operation_login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before validation and is dismissed on each early exit; on
                // success it stays open until enterMainScreen or a failed login.
                ProgressDialogs.getInstance().show(LoginActivity.this);
                 //判断用户名和密码是否为空
                if(TextUtils.isEmpty(StringUtils.trim(userNameEdit.getText().toString()))||TextUtils.isEmpty(StringUtils.trim(passwordEdit.getText().toString()))){
                   ToastUtils.show(ResourceUtils.getString(R.string.login_error_phoneNumberOrPwd));
                   //提示框消失
                   ProgressDialogs.getInstance().dismiss();
                   return;
                }
                //动态授权申请
                PermissionUtils.requestPermissions(LoginActivity.this, requiredPermissions, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onFailed(String[] deniedPermissions, int grantResultsCode) {
                        super.onFailed(deniedPermissions, grantResultsCode);
                        //提示框消失
                        ProgressDialogs.getInstance().dismiss();
                        ToastUtils.show(R.string.login_error_missPermission);
                    }

                    @Override
                    public void onSuccess(String[] requestedPermissions) {
                        //登录
                        login(cityText.getText().toString(),userNameEdit.getText().toString(),passwordEdit.getText().toString());
                    }
                });

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first because loadCity and initLoginButton use the views it looks up.
        initViews();
        loadCity();
        //设置
        initLoginButton();

    }


}
