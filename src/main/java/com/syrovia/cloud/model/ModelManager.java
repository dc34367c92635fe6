/*
 * Keeps one in-memory model list for the logged-in factory, backs it with a per-factory file in
 * the private directory, and refreshes it from the cloud. onLoginChanged switches or repairs the
 * list when the factory changes and records the server's version. When that version differs from
 * the last fetched one (versionL), it calls updateModelInfos. saveModelInfos merges repeated saves
 * into one delayed runnable on the main handler, and fini flushes that runnable at once. Reads and
 * writes of mModelInfos and mAutoSaveRunnable take DzApplication.lock.
 */
package com.syrovia.cloud.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印机型号管理类。
 */
public class ModelManager
{
    public static final ModelManager sModelManager = new ModelManager();
    /**
     * Suffix of each factory's model file; factory "F1" is stored as private path +
     * "F1_Models.bin".
     */
    public static final String fnModels = "_Models.bin";

    /**
     * 读取指定云服务平台的型号文件。
     * @return 返回指定云服务平台的型号信息。
     */
    public static Model.ModelInfos loadModelInfos( String factoryID )
    {
        // An empty factory ID returns null without touching disk, the same result a caller sees
        // for a missing or unparsable file.
        if ( TextUtils.isEmpty( factoryID ) ) return null;

        String path = GlobalManager.sPrivatePath + factoryID + fnModels;
        return Base.parse( FileUtils.readText( path ) , Model.ModelInfos.class );
    }

    /**
     * 根据打印机名称（型号）查找打印机对应的云服务平台的工厂ID。
     * @param printerName 需要查找的打印机名称。
     * @return 返回打印机对应的云服务平台的工厂ID。
     */
    public static String getPrinterFactoryID( String printerName )
    {
        // The raw printer name is normalized before matching; if nothing remains, no file is
        // scanned.
        String modelName = BluetoothUtils.normalizeName( printerName );
        if ( TextUtils.isEmpty( modelName ) ) return null;

        // Every saved factory file is scanned in listing order, and the first file holding a
        // matching model name decides the returned factory ID.
        List<String> files = FileUtils.listFileNames( GlobalManager.sPrivatePath , "*" + fnModels );
        if ( files == null || files.isEmpty() ) return null;

        for ( String fn : files )
        {
            Model.ModelInfos mis = Base.parse( FileUtils.readText( GlobalManager.sPrivatePath + fn ) , Model.ModelInfos.class );
            // Unreadable files, or files without items, are skipped rather than ending the search.
            if ( mis == null || mis.items == null ) continue;

            for ( Model.ModelInfo mi : mis.items )
            {
                if ( StringUtils.isEqual( mi.modelName , modelName ) ) return mis.factoryID;
            }
        }

        return null;
    }

    public static void init( Context context )
    {
        // Only replays the current login result; with no login or an empty factory ID nothing is
        // loaded.
        sModelManager.onLoginChanged( LoginManager.getLoginResult() );
    }

    public static void fini()
    {
        // Cancels any pending delayed save and runs it on the calling thread, so the last change
        // is written before shutdown. The runnable's own synchronized block re-enters the lock
        // already held here.
        synchronized ( DzApplication.lock )
        {
            if ( sModelManager.mAutoSaveRunnable != null )
            {
                HandlerUtils.getMainHandler().removeCallbacks(sModelManager.mAutoSaveRunnable);
                sModelManager.mAutoSaveRunnable.run();
                sModelManager.mAutoSaveRunnable = null;
            }
        }
    }

    public boolean onLoginChanged( Login.LoginResult loginResult )
    {
        // A missing result or login type 0 is ignored; the method returns false on every path.
        if ( loginResult == null || loginResult.loginType == 0 ) return false;
        if ( TextUtils.isEmpty( loginResult.factoryID ) ) return false;

        boolean isSave = false;
        boolean isUpdate = false;
        synchronized ( DzApplication.lock )
        {
            // mModelInfos starts as an empty object with no factory ID, so the first valid login
            // always loads the file.
            if ( !StringUtils.isEqual( loginResult.factoryID , mModelInfos.factoryID ) )
            {
                mModelInfos = ModelManager.loadModelInfos( loginResult.factoryID );
                // Each repair below marks a save. A missing file gives a fresh object, missing
                // items give an empty list, and a missing factory ID is filled from the login.
                if ( mModelInfos == null )
                {
                    mModelInfos = new Model.ModelInfos();
                    isSave = true;
                }

                if ( mModelInfos.items == null )
                {
                    mModelInfos.items = new ArrayList<Model.ModelInfo>();
                    isSave = true;
                }

                if ( TextUtils.isEmpty( mModelInfos.factoryID ) )
                {
                    mModelInfos.factoryID = loginResult.factoryID;
                    isSave = true;
                }

                // Listeners learn of the factory switch straight away, before any network fetch.
                LoginManager.piLoginChanged.sendWhat( LoginManager.WhatModelChanged );
            }

            // Example: the file has version "3" and versionL "3", and the login reports "4". The
            // version becomes "4" and is saved, and isUpdate turns true because versionL is still
            // "3".
            if ( !StringUtils.isEqual( mModelInfos.version , loginResult.modelVersion ) )
            {
                // 如果服务器版本号不一致，先保存一下。
                mModelInfos.version = loginResult.modelVersion;
                isSave = true;
            }

            // 如果版本号和最后获取到的版本号不一致，表示需要更新。
            isUpdate = !StringUtils.isEqual( mModelInfos.version , mModelInfos.versionL );
        }

        // Saving and fetching run outside the lock.
        if ( isSave )
        {
            // 有改动时直接存盘。
            saveModelInfos();
        }

        if ( isUpdate )
        {
            // 如果版本号和最后获取到的版本号不一致，更新型号信息。
            updateModelInfos();
        }

        return false;
    }

    public Model.ModelInfos getModelInfos()
    {
        synchronized ( DzApplication.lock )
        {
            // Returns the shared object itself, not a copy.
            return mModelInfos;
        }
    }

    protected Model.ModelInfos mModelInfos = new Model.ModelInfos();

    /**
     * Non-null while a save is scheduled, so later requests in the same window reuse it.
     */
    protected Runnable mAutoSaveRunnable = null;

    protected void saveModelInfos()
    {
        synchronized ( DzApplication.lock )
        {
            // Calls within the 100 ms delay produce a single write.
            if ( mAutoSaveRunnable == null )
            {
                mAutoSaveRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Path and text are taken under the lock and written outside it. The flag
                        // is cleared before the write, so a change made meanwhile schedules a new
                        // save.
                        String path;
                        String text;
                        synchronized ( DzApplication.lock )
                        {
                            // 保存到文件中。
                            path = mModelInfos.factoryID + fnModels;
                            text = mModelInfos.toString( false );

                            // 清理自动保存的标记。
                            mAutoSaveRunnable = null;
                        }

                        FileUtils.writeText( GlobalManager.sPrivatePath + path , text );
                    }
                };
                HandlerUtils.getMainHandler().postDelayed( mAutoSaveRunnable , 100 );
            }
        }
    }

    protected void updateModelInfos()
    {
        // Without a login ID no request is sent.
        final String loginID = LoginManager.getLoginID();
        if ( TextUtils.isEmpty( loginID ) ) return;

        // The factory is captured now so the reply can detect a factory switch made while the
        // request was in flight.
        final String factoryID = LoginManager.getLoginFactoryID();

        Map<String, String> params = new HashMap<String, String>();
        params.put( "loginID" , loginID );

        ApiResult.request( LoginManager.sCloudURL + "/api/factory/model" , params , RequestMethod.GET , Model.ModelInfos.class , new ApiResult.Listener<Model.ModelInfos>()
        {
            @Override
            public void onSucceed( Model.ModelInfos result )
            {
                super.onSucceed( result );

                synchronized ( DzApplication.lock )
                {
                    // 验证一下当前登录的工厂是否没有改变，然后再更新。
                    if ( !StringUtils.isEqual( factoryID , LoginManager.getLoginFactoryID() ) ) return;

                    // 设置工厂编号和本地化版本号。
                    result.factoryID = factoryID;
                    // Setting versionL to the fetched version marks it current, so a later login
                    // reporting the same version does not fetch again.
                    result.versionL = result.version;
                    // An identical serialized form means no save and no change event.
                    if ( StringUtils.isEqual( result.toString() , mModelInfos.toString() ) ) return;

                    mModelInfos = result;
                }

                // Saving and notifying happen outside the lock.
                saveModelInfos();

                // 型号信息更新了。
                LoginManager.piLoginChanged.sendWhat( LoginManager.WhatModelChanged );
            }
        } );
    }
}
