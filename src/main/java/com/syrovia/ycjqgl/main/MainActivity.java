/*
 * Home screen that works out from stored preferences whether the user is a guest or logged in,
 * sets up the per-user managers, and loads the city's tobacco data and online label templates.
 * Loading is asynchronous: a call on TobaccoService, GoodsApi or CityApi starts a request, that
 * service's notifier handlers are cleared, and a new handler is added whose message code 2
 * triggers the next step. onResume either shows the location dialog or calls refreshUserInfo,
 * which redraws the user and city header, rebuilds the grid and starts the city data load. A
 * scanned code is searched in the cached tobacco maps and falls back to a goods lookup before the
 * print or search page opens.
 */
package com.syrovia.ycjqgl.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.DataHolder;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.LocationUtil;
import com.syrovia.common.PrivacyPermissions;
import com.syrovia.common.StringUtils;
import com.syrovia.common.NumberUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.ProgressDialogs;
import com.syrovia.common.FileUtils;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzCourseUtil;
import com.syrovia.view.DzHelpActivity;
import com.syrovia.view.DzMainActivity;
import com.syrovia.view.GridView;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.CheckPermissionDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;
import com.syrovia.ycjqgl.manager.LocalTobaccoManager;
import com.syrovia.ycjqgl.manager.PrintHistoryManager;
import com.syrovia.ycjqgl.manager.TabacExtensionManager;
import com.syrovia.ycjqgl.manager.TobaccoManager;
import com.syrovia.ycjqgl.manager.VersionManager;
import com.syrovia.ycjqgl.model.DTCloud;
import com.syrovia.ycjqgl.model.ICity;
import com.syrovia.ycjqgl.model.IData;
import com.syrovia.ycjqgl.model.IFilter;
import com.syrovia.ycjqgl.model.IMyUser;
import com.syrovia.ycjqgl.model.ITobacco;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;

import app.api.CityApi;
import app.api.GoodsApi;
import app.api.TobaccoService;
import app.api.UserService;
import grid.MainGridAdapter;
import app.manage.SettingsPage;
import scanner.Scanner;
import storage.CacheDirs;
import app.label.ScanHelper;
import app.label.TipDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends DzMainActivity {
    private TextView cityNameView;
    private ImageView scanView;
    private TextView userNameView;
    private TextView helpView;
    private GridView gridView;
    private LinearLayout cityLayout;

    /**
     * Logged-in user parsed from the loginUser preference in refreshUserInfo; it is null when
     * parsing throws.
     */
    private IMyUser.MyUser myUser;
    /**
     * True for a guest. It is read from the is_experience_user preference with a default of true,
     * so a device with no stored value counts as a guest. It also picks which tobacco map a scan
     * searches first.
     */
    private boolean isExperienceUser;
    /**
     * Built on the first onResume that needs it and reused afterwards.
     */
    private CheckPermissionDialog locationDialog;
    /**
     * Matches from the latest scan; when exactly one remains it is handed to the print page
     * through DataHolder.
     */
    private List<ITobacco.Tobacco> tobaccoResults;

    /**
     * Set true in each onCreate and cleared once the tips have shown or a stored user has been
     * restored.
     */
    private boolean firstRun;//第一次启动APP，显示Tips提示

    private void initViews() {
        cityNameView = findViewById(R.id.cityName);
        userNameView = findViewById(R.id.userName);
        cityLayout = findViewById(R.id.cityLayout);
        gridView = findViewById(R.id.gridView);
        helpView = findViewById(R.id.help);

        float itemWidth = getResources().getDimension(R.dimen.grid_column_width);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int columns = getResources().getInteger(R.integer.grid_columns);
        // Uses as many columns as whole item widths fit across the screen, but never fewer than
        // the configured count. For example, a 1080 px screen with a 200 px item gives (int) 5.4 =
        // 5, and with 4 configured columns the grid gets 5.
        gridView.setNumColumns(Math.max((int) (screenWidth / itemWidth), columns));

        scanView = findViewById(R.id.scan);

        helpView.setOnClickListener(this::openHelp);//帮助界面
    }

    /**
     * 帮助界面
     */
    private void openHelp(View v) {
        DzHelpActivity.start(this, null);
    }

    /**
     * 烟草数据加载成功，填充本地版本信息
     */
    private static boolean onCityVersionLoaded(IVersion.LocalCityVersion curCityVersion, Message w) {
        // Runs as the TobaccoService notifier handler after a guest's download. Only code 2 stores
        // the service's fetched version as the local one and saves it under the city ID. It then
        // loads templates for the default cloud ID and closes the progress dialog shown before the
        // download; other codes leave the dialog open.
        if (w.what == 2) {
            //缓存城市信息ID、版本号以及cloudId
            VersionManager.mLocalCityVersion = TobaccoService.cityVersion;
            VersionManager.saveLocalCityVersion(curCityVersion.cityID);
            LabelsManager.loadOnlineLabelInfos(ResourceUtils.getString(R.string.login_personal_user_cloudId));//加载在线模板
            ProgressDialogs.getInstance().dismiss();
        }
        return true;
    }

    /**
     * 游客登录，加载默认市级配置信息
     *
     */
    private boolean onExperienceCityLoaded(Message w) {
        // Handler for the default city's version when a guest has not picked a city. On code 2
        // with a fetched version, it first sets the guest identity to the default cloud and city
        // IDs from resources, because print history and versions are keyed by them.
        if (w.what == 2) {
            IVersion.LocalCityVersion curCityVersion = TobaccoService.cityVersion;
            if (curCityVersion != null) {
                IUserMessage.setCloudId(ResourceUtils.getString(R.string.login_personal_user_cloudId));
                IUserMessage.setCityID(ResourceUtils.getString(R.string.login_personal_user_cityID));
                PrintHistoryManager.init(this, IUserMessage.getCityID());

                // Loads the stored version for this city so its tobacco version can be compared
                // with the fetched one.
                VersionManager.loadLocalCityVersion(curCityVersion.cityID);

                // Different versions trigger a full download, which is finished by
                // onCityVersionLoaded. Equal versions reuse the cached tobaccos and only load
                // templates.
                if (!StringUtils.isEqual(VersionManager.mLocalCityVersion.tobaccoVersion, curCityVersion.tobaccoVersion)) {
                    ProgressDialogs.getInstance().showWithMessage(this, ResourceUtils.getString(R.string.dialog_load_data));
                    //获取新版本的烟草信息
                    TobaccoService.downloadLocalTobaccos(curCityVersion.cityID, ResourceUtils.getString(R.string.default_city));
                    // Clearing first means this handler no longer receives the notifier's
                    // messages; only the download completion handler does.
                    TobaccoService.notifier.clearHandlers();
                    TobaccoService.notifier.addHandler(HandlerUtils.createHandler(w1 -> onCityVersionLoaded(curCityVersion, w1)));
                } else {
                    LocalTobaccoManager.loadTobaccos(curCityVersion.cityID);
                    LabelsManager.loadOnlineLabelInfos(ResourceUtils.getString(R.string.login_personal_user_cloudId));
                }
            }
        }
        return true;
    }

    /**
     * Same as onCityVersionLoaded, but templates load for the fetched city's cloud ID instead of
     * the default one.
     */
    private static boolean onCityVersionLoadedAfterLogin(IVersion.LocalCityVersion curCityVersion, Message w) {
        if (w.what == 2) {
            //缓存城市信息ID、版本号以及cloudId
            VersionManager.mLocalCityVersion = TobaccoService.cityVersion;
            VersionManager.saveLocalCityVersion(curCityVersion.cityID);
            LabelsManager.loadOnlineLabelInfos(curCityVersion.cloudId);
            ProgressDialogs.getInstance().dismiss();
        }
        return true;
    }

    /**
     * 游客已选择城市，加载所选市级配置信息
     *
     */
    private boolean onLoginCityLoaded(Message w) {
        // Handler for a guest who chose a city. The identity takes the fetched city's own ID and
        // cloud ID, and the download is named after DzPublicSetting.currentCityName instead of the
        // default city.
        if (w.what == 2) {
            IVersion.LocalCityVersion curCityVersion = TobaccoService.cityVersion;
            if (curCityVersion != null) {
                IUserMessage.setCityID(curCityVersion.cityID);
                IUserMessage.setCloudId(curCityVersion.cloudId);
                PrintHistoryManager.init(this,IUserMessage.getCityID());

                VersionManager.loadLocalCityVersion(curCityVersion.cityID);
                if (!StringUtils.isEqual(VersionManager.mLocalCityVersion.tobaccoVersion, curCityVersion.tobaccoVersion)) {
                    ProgressDialogs.getInstance().showWithMessage(this, ResourceUtils.getString(R.string.dialog_load_data));
                    //获取新版本的烟草信息
                    TobaccoService.downloadLocalTobaccos(curCityVersion.cityID, DzPublicSetting.currentCityName);
                    // As in onExperienceCityLoaded, the completion handler replaces this one on
                    // the notifier.
                    TobaccoService.notifier.clearHandlers();
                    TobaccoService.notifier.addHandler(HandlerUtils.createHandler(w1 -> onCityVersionLoadedAfterLogin(curCityVersion, w1)));
                } else {
                    LocalTobaccoManager.loadTobaccos(curCityVersion.cityID);
                    LabelsManager.loadOnlineLabelInfos(curCityVersion.cloudId);
                }
            }
        }
        return true;
    }

    private static void checkAppUpdate() {
        new DzCheckUpdate().check();
    }

    /**
     * Scheduled from onDestroy; it ends the whole process, not just this activity.
     */
    private static void exitProcess() {
        // 结束进程
        System.exit(0);
    }

    /**
     * 打开市级选择页面
     */
    private void openCityChooser(View v) {
        // Reached only from cityLayout, which is visible just for guests; the chooser receives
        // isLogin=false.
        Intent startIntent = new Intent(this, ChooseCityActivity.class);
        startIntent.putExtra("isLogin", false);
        startActivity(startIntent);
    }

    private void launchLoginPage() {
        SettingsPage.open(this, null);
    }

    //点击用户名时打开对应页面
    private void onUserNameClicked(View v) {
        postRunnableSafe(this::launchLoginPage);
    }

    //打开扫一扫界面
    private void onScanClicked(View v) {
        Scanner.Options scanOption = new Scanner.Options();
        scanOption.scanTypes = ScanHelper.scanTypesFor(DzPublicSetting.scanScope);
        ScanHelper.requestCameraAndScan(this, scanOption, new Scanner.Callback() {
            @Override
            public void onResult(Scanner.ScanResult resultString) {
                // A null result produces no search and no message.
                if (resultString == null) return;

                String resultValue = resultString.text;//二维码信息
                //筛选从本地存储的【无市场监管码进销存】数据
                List<ITobacco.Tobacco> localTobaccoList = new ArrayList<>(isExperienceUser ?
                        LocalTobaccoManager.mTobaccoMap.values() : TobaccoManager.mTobaccoMap.values());
                //筛选从本地存储的同步市级进销存信息
                List<ITobacco.Tobacco> localCountyTobaccoList = new ArrayList<>(UserService.isPersonalUser() ? TobaccoManager.mLocalCountyTobaccoMap.values() : TobaccoManager.mLocalTobaccoMap.values());

                // Both maps are copied into new lists before searching. The first search covers
                // the main map (LocalTobaccoManager's for guests, otherwise TobaccoManager's) and
                // passes whether the user is a county admin.
                tobaccoResults = IFilter.TobaccoFilter.searchTobaccoList(localTobaccoList, resultValue, true, UserService.isCountyAdmin());

                // County admins search only that map. Everyone else also has matches appended from
                // the synchronized map (the county map for personal users, the local map
                // otherwise), so one code can give two results and go to the search page.
                if (!UserService.isCountyAdmin()) {
                    List<ITobacco.Tobacco> localCountyTobaccos = IFilter.TobaccoFilter.searchTobaccoList(localCountyTobaccoList, resultValue, true, false);
                    if (!DzArrays.isEmpty(localCountyTobaccos)) tobaccoResults.addAll(localCountyTobaccos);
                }

                // With exactly one match the list is skipped: the match is put in DataHolder under
                // the tobacco-list key, and any earlier collected-tobacco entry is removed before
                // the print page opens.
                if (DzArrays.size(tobaccoResults) == 1) {
                    //只有一条，直接跳转到打印页面
                    Intent intent = new Intent(MainActivity.this, PrintTobaccoActivity.class);
                    DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccoResults);
                    DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
                    startActivity(intent);
                } else if (DzArrays.size(tobaccoResults) > 1) {
                    //刷条码的时候，依据条码在内存和本地都检索到了烟草信息
                    //搜索结果，可能有多条，跳转到搜索页面
                    Intent intent = new Intent(MainActivity.this, SearchTobaccoActivity.class);
                    // The search page receives only the scanned text, not the matches found here.
                    intent.putExtra("searchValue", resultValue);
                    startActivity(intent);
                } else {
                    //条码信息为空判段
                    if (isExperienceUser || !UserService.isFlagUnset(IUserMessage.getCityFlag(), 16)) {
                        //弹层进度条
                        ProgressDialogs.getInstance().showCancelable(MainActivity.this, false);
                        //查询总局同步的进销存
                        GoodsApi.loadGoods(resultValue);
                        // No local match was found, so the code is looked up through GoodsApi and
                        // its notifier handler is replaced. Every branch of that handler closes
                        // the progress dialog.
                        GoodsApi.notifier.clearHandlers();
                        GoodsApi.notifier.addHandler(HandlerUtils.createHandler(w -> {
                            // Only code 2 with goods that carry a name becomes a printable
                            // tobacco; an empty name also ends in the empty-scan toast.
                            if (w.what == 2) {
                                DTCloud.Goods goods = GoodsApi.goods;
                                if (goods != null) {
                                    if (StringUtils.isEmpty(goods.goodsName)) {
                                        ProgressDialogs.getInstance().dismiss();
                                        ToastUtils.show(ResourceUtils.getString(R.string.main_scan_empty));
                                    } else {
                                        ITobacco.Tobacco c_scanTobacco = new ITobacco.Tobacco();
                                        // A freshly generated ID keys the new entry in the tobacco
                                        // map.
                                        c_scanTobacco.id = IdGenerator.newId();
                                        c_scanTobacco.boxCode = goods.code;
                                        c_scanTobacco.tobaccoName = goods.goodsName;
                                        c_scanTobacco.specification = goods.goodsSpec;
                                        c_scanTobacco.proPlace = goods.proPlace;
                                        // An unparsable price falls back to 0.0.
                                        c_scanTobacco.price = NumberUtils.parseDouble(goods.goodsPrice, 0.0f);

                                        // Personal users keep the entry in the county map and
                                        // others in the local map, which is the same map a
                                        // non-admin scan searches second. Both are then persisted
                                        // under the user's ID.
                                        if (UserService.isPersonalUser()) {
                                            //同步市级烟草信息列表
                                            TobaccoManager.mLocalCountyTobaccoMap.put(c_scanTobacco.id, c_scanTobacco);
                                        } else {
                                            //保存总局同步无市场监管码的烟草信息，并作为打印对象进入打印页面
                                            TobaccoManager.mLocalTobaccoMap.put(c_scanTobacco.id, c_scanTobacco);
                                        }
                                        TobaccoManager.saveTobaccos(IUserMessage.getId());

                                        // A new list is built so the print page receives only this
                                        // one item.
                                        tobaccoResults = new ArrayList<>();
                                        tobaccoResults.add(c_scanTobacco);
                                        ProgressDialogs.getInstance().dismiss();
                                        Intent intent = new Intent(MainActivity.this, PrintTobaccoActivity.class);
                                        DataHolder.getInstance().put(ResourceUtils.getString(R.string.print_key_tobaccoList), tobaccoResults);
                                        DataHolder.getInstance().remove(ResourceUtils.getString(R.string.print_key_collect_tobaccos));
                                        startActivity(intent);
                                    }
                                } else {
                                    // A reply without goods counts as not found.
                                    ProgressDialogs.getInstance().dismiss();
                                    ToastUtils.show(R.string.main_scan_empty);
                                }
                            } else {
                                //没有查询到烟草信息
                                ProgressDialogs.getInstance().dismiss();
                                ToastUtils.show(R.string.main_scan_empty);
                            }
                            return true;
                        }));
                    } else {
                        // Reached when nothing matched locally and the user is neither a guest nor
                        // passes the UserService.isFlagUnset check on the city flag with 16, so no
                        // online lookup is made.
                        ToastUtils.show(R.string.main_scan_empty);
                    }
                }
            }
        });
    }

    /**
     * 刷新主界面的用户，市以及查看信息
     */
    private void refreshUserInfo() {
        // Guest status and the stored user are re-read on every call rather than kept from
        // onCreate.
        isExperienceUser = (Boolean) DzApplication.preferenceManager.get("is_experience_user", true);
        String userJSON = (String) DzApplication.preferenceManager.get("loginUser", "");
        try {
            // Malformed JSON leaves myUser null, and the logged-in branch then skips rebuilding
            // MyApplication.currentUser.
            myUser = JSON.parseObject(userJSON, IMyUser.MyUser.class);
        } catch (Exception e) {
            myUser = null;
        }

        // While the city is still the placeholder "choose city" value, the header shows the
        // default-city label instead.
        if (StringUtils.isEqual(DzPublicSetting.currentCityName, ResourceUtils.getString(R.string.default_choose_city)))
            cityNameView.setText(ResourceUtils.formatString(R.string.main_city_or_login, ResourceUtils.getString(R.string.main_default_city)));
        else cityNameView.setText(ResourceUtils.formatString(R.string.main_city_or_login, DzPublicSetting.currentCityName));

        // Guests see the city row and can change city; logged-in users see their name instead.
        cityLayout.setVisibility(isExperienceUser ? View.VISIBLE : View.GONE);
        userNameView.setVisibility(isExperienceUser ? View.GONE : View.VISIBLE);

        String userName = "";
        if (isExperienceUser) {
            // A guest without a chosen city loads the default city, handled by
            // onExperienceCityLoaded. Otherwise the chosen city is loaded and handled by
            // onLoginCityLoaded.
            if (StringUtils.isEqual(DzPublicSetting.currentCityName, ResourceUtils.getString(R.string.default_choose_city))) {
                TobaccoService.loadCityVersion(ResourceUtils.getString(R.string.default_city));
                TobaccoService.notifier.clearHandlers();
                TobaccoService.notifier.addHandler(HandlerUtils.createHandler(this::onExperienceCityLoaded));
            } else {
                TobaccoService.loadCityVersion(DzPublicSetting.currentCityName);
                TobaccoService.notifier.clearHandlers();
                TobaccoService.notifier.addHandler(HandlerUtils.createHandler(this::onLoginCityLoaded));
            }
        } else {
            if (myUser != null) {
                // Restoring a stored user cancels the first-run location tips.
                firstRun = false;
                MyApplication.currentUser = new IUserMessage(myUser.loginID, myUser.id, myUser.username,
                        myUser.password,
                        DzPublicSetting.loginCityName,
                        myUser.flag,
                        myUser.roleId,
                        myUser.roleName,
                        myUser.permissions,
                        myUser.countyId,
                        myUser.countyName,
                        myUser.cloudId,
                        myUser.cityFlag,
                        myUser.cityID);
            }

            // Managers are keyed by the user ID and print history by the city ID, matching the
            // guest setup in onCreate.
            VersionManager.init(this, IUserMessage.getId());
            TobaccoManager.init(this, IUserMessage.getId());
            TabacExtensionManager.init(this, IUserMessage.getId());
            PrintHistoryManager.init(this, IUserMessage.getCityID());

            // County admins get the name plus city, e.g. format "%s（%s）", and personal users get
            // the name plus city and county. Any other role gets an empty label.
            if (UserService.isCountyAdmin()) {
                userName = String.format("%s（%s）", IUserMessage.getUserName(), IUserMessage.getCityName());
            } else if (UserService.isPersonalUser()) {
                userName = String.format("%s（%s %s）", IUserMessage.getUserName(), IUserMessage.getCityName(), IUserMessage.getCountyName());
            }

            userNameView.setText(userName);

            //下载在线模板
            LabelsManager.loadOnlineLabelInfos(TextUtils.isEmpty(IUserMessage.getCloudId()) ? ResourceUtils.getString(R.string.login_personal_user_cloudId) : IUserMessage.getCloudId());
        }

        // The grid adapter is rebuilt on every refresh, replacing the one bindClickListeners set.
        gridView.setAdapter(new MainGridAdapter(this, IData.MainGridData.initGrid(this)));

        // Runs last, so the tips appear after the header and grid are set.
        showFirstRunTips();
    }

    /**
     * 显示第一次启动APP时的提示
     */
    private void showFirstRunTips() {
        // Because firstRun is set true only in onCreate, the tips show at most once per activity
        // instance.
        if (firstRun) {
            firstRun = false;//后续将不再提示
            TipDialogs.showLocationTips(this);
        }
    }

    /**
     * 更新提示
     */
    private void showUpdateCourse() {
        // 动态显示更新提示
        List<DzCourseUtil.CourseItem> courses = new ArrayList<>();
        List<String> lines;

        // One bug-fix item with a single text line is passed to DzCourseUtil.
        lines = new ArrayList<>();
        lines.add("修复模板调整位置页面卷烟信息显示问题。");
        courses.add(new DzCourseUtil.CourseItem(DzCourseUtil.DzUpdateCourseItemType.DzUpdateCourseItemTypeFixBug, lines));

        DzCourseUtil dzCourse = new DzCourseUtil(this, courses, null);
        dzCourse.show();
    }

    /**
     * Wires the city row, user name and scan button. The grid adapter set here is replaced on each
     * refreshUserInfo.
     */
    private void bindClickListeners() {
        cityLayout.setOnClickListener(this::openCityChooser);
        userNameView.setOnClickListener(this::onUserNameClicked);
        scanView.setOnClickListener(this::onScanClicked);
        //点击功能选项
        gridView.setAdapter(new MainGridAdapter(this, IData.MainGridData.initGrid(this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.firstRun = true;//第一次启动APP

        initViews();
        //判断是否是游客
        isExperienceUser = (Boolean) DzApplication.preferenceManager.get("is_experience_user", true);

        // A guest gets a fixed identity from resources and config before any manager is set up,
        // since each init below reads IUserMessage IDs.
        if (isExperienceUser) {
            IUserMessage.setId(ResourceUtils.getString(R.string.login_personal_user_id));
            IUserMessage.setCloudId(ResourceUtils.getString(R.string.login_personal_user_cloudId));
            IUserMessage.setCityID(ResourceUtils.getString(R.string.login_personal_user_cityID));
            IUserMessage.setFlag(DzConfig.getInt(R.string.login_personal_user_flag));
            IUserMessage.setCityFlag(DzConfig.getInt(R.string.login_personal_city_flag));
            // Per-user private directory named after the guest ID.
            FileUtils.createDirectory(GlobalManager.sPrivatePath + IUserMessage.getId());

            VersionManager.init(this, IUserMessage.getId());
            TobaccoManager.init(this, IUserMessage.getId());
            TabacExtensionManager.init(this, IUserMessage.getId());
            PrintHistoryManager.init(this, IUserMessage.getCityID());

            OperationalControl.sOpControl.checkVersion("checkOldVersionTemplate", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
                @Override
                public void onUpdate() {
                    //将旧版本模板文件移动到模板目录
                    String rootPath = FileUtils.appendSeparator(CacheDirs.cacheRoot) + "AF3A9323-8674-4BAC-9F6C-B82E13B6B6C6";
                    // Runs only when OperationalControl calls onUpdate for key
                    // checkOldVersionTemplate with 1. It moves every file in a fixed folder under
                    // the cache root into the local label directory. Local labels are then
                    // reloaded even when nothing was moved.
                    List<String> templateFileName = FileUtils.listFileNames(rootPath);
                    if (!DzArrays.isEmpty(templateFileName)) {
                        for (String name : templateFileName) {
                            FileUtils.moveFile(FileUtils.appendSeparator(rootPath) + name, FileUtils.appendSeparator(CacheDirs.localLabelDir) + name);
                        }
                    }
                    LabelsManager.sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
                }
            });
        }

        DzPrinterManager.init(this);

        bindClickListeners();

        // Update notes appear only when OperationalControl calls onUpdate for key showUpdateCourse
        // with 11.
        OperationalControl.sOpControl.checkVersion("showUpdateCourse", 11, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onUpdate() {
                // 动态显示更新提示
                showUpdateCourse();
            }
        });

        // The APK update check is posted on the grid view's queue 2000 ms after creation.
        gridView.postDelayed(MainActivity::checkAppUpdate, 2000);// 检查更新APK
    }

    @Override
    protected void onDestroy() {
        // Scanner and the app's global manager are shut down before super.onDestroy.
        Scanner.release();
        //关闭缓存和一些注册事件
        com.syrovia.ycjqgl.manager.GlobalManager.sGlobalManager.fini();
        super.onDestroy();
        // 延时退出进程
        if (getChangingConfigurations() == 0) {
            HandlerUtils.getMainHandler().postDelayed(MainActivity::exitProcess, 200);
        }
    }

    /**
     * True while a permission request or city lookup started from the location dialog is running.
     * It stops onNoUpdate from refreshing mid-lookup, and the failure and matching paths set it
     * false again.
     */
    boolean locating = false;

    //检测是否已经打开 当前位置信息
    @Override
    protected void onResume() {
        super.onResume();

        // OperationalControl picks the path for key checkCurrentLocation with 1: onUpdate shows
        // the location dialog, and onNoUpdate refreshes directly.
        OperationalControl.sOpControl.checkVersion("checkCurrentLocation", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onUpdate() {
                if (locationDialog == null) {
                    locationDialog = new CheckPermissionDialog(MainActivity.this, ResourceUtils.getString(R.string.dialog_title), ResourceUtils.getString(R.string.dialog_checkCurrentLocation_msg), new CheckPermissionDialog.ButtonCallback() {
                        @Override
                        public void onOption1Click() {
                            // Declining just refreshes with the current city.
                            locationDialog.dismiss();
                            refreshUserInfo();
                        }

                        @Override
                        public void onOption2Click() {
                            locationDialog.dismiss();
                            // Set before locateCity so that onNoUpdate skips refreshUserInfo while
                            // the lookup runs.
                            locating = true;

                            locateCity();
                        }
                    });
                    ((CheckPermissionDialog) locationDialog).setOption1Text(ResourceUtils.getString(R.string.operation_unAllow));
                    ((CheckPermissionDialog) locationDialog).setOption2Text(ResourceUtils.getString(R.string.operation_allow));
                }
                locationDialog.show();
            }

            @Override
            public void onNoUpdate() {
                if (!locating) refreshUserInfo();
            }
        });
    }

    //定位当前城市信息
    private void locateCity() {
        PrivacyPermissions.requestLocationPermission(MainActivity.this, new PrivacyPermissions.PermissionCallback() {
            @Override
            public void onFailed(String msg) {
                // A denied request shows the message with one confirm button, and confirming
                // refreshes with the current city.
                AlertView alertView = new AlertView(null,
                        msg,
                        null,
                        null,
                        new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)},
                        MainActivity.this,
                        AlertView.Style.Alert,
                        this::onLocationAlertClick);
                alertView.show();
                locating = false;
            }

            private void onLocationAlertClick(Object o, int position) {
                MainActivity.this.refreshUserInfo();
            }

            @Override
            public void onSuccess() {
                // The city name comes from the device location; the city list is then loaded and
                // matched in matchCityByLocation.
                String currentCityName = LocationUtil.getCityName(MainActivity.this);

                CityApi.loadCities();
                CityApi.notifier.clearHandlers();
                CityApi.notifier.addHandler(HandlerUtils.createHandler((w) -> matchCityByLocation(currentCityName, w)));
            }

            private boolean matchCityByLocation(String currentCityName, Message w) {
                if (w.what == 2) {
                    if (!TextUtils.isEmpty(currentCityName) && !DzArrays.isEmpty(CityApi.cities)) {
                        for (ICity.City item : CityApi.cities) {
                            if (item.accessState == 1) {
                                // Only cities with accessState 1 are compared. A name containing 市
                                // is cut after its last 市, e.g. "A市B区" becomes "A市". A city
                                // matches when either name contains the other, and the first match
                                // sets the current city and refreshes.
                                if (StringUtils.contains(currentCityName, "市")) {
                                    currentCityName = currentCityName.substring(0, currentCityName.lastIndexOf("市") + 1);

                                    if (StringUtils.contains(item.cityName, currentCityName) || StringUtils.contains(currentCityName, item.cityName)) {
                                        DzPublicSetting.currentCityName = item.cityName;
                                        refreshUserInfo();

                                        locating = false;
                                        return true;
                                    }
                                } else {
                                    if (StringUtils.contains(item.cityName, currentCityName) || StringUtils.contains(currentCityName, item.cityName)) {
                                        DzPublicSetting.currentCityName = item.cityName;
                                        refreshUserInfo();

                                        locating = false;
                                        return true;
                                    }
                                }
                            }
                        }

                        // No match, an empty name or list, or a code other than 2 all refresh with
                        // the unchanged city and then clear locating below.
                        refreshUserInfo();
                    } else {
                        refreshUserInfo();
                    }
                }else {
                    refreshUserInfo();
                }
                locating = false;
                return true;
            }
        });
    }
}
