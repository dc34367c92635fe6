/*
 * Application entry that sets up NoHttp with OkHttp and 30-second timeouts, turns on its debug log
 * in debug mode, registers the global manager as initializer and switches an English UI to
 * simplified Chinese.
 */
package com.syrovia.ycjqgl.main;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.manager.GlobalManager;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

public class MyApplication extends DzApplication {
	/**
	 * Holds the signed-in user; MainActivity replaces it when it restores a stored login.
	 */
	public static IUserMessage currentUser = new IUserMessage();

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化网络请求框架
		NoHttp.initialize(this, new NoHttp.Config()
				.setConnectTimeout(30 * 1000)    // 设置全局连接超时时间，单位毫秒
				.setReadTimeout(30 * 1000)    // 设置全局服务器响应超时时间，单位毫秒
				.setNetworkExecutor(new OkHttpNetworkExecutor())    // 使用OkHttp做网络层
		);
		// 调试模式下开启NoHttp调试日志
		if (isDebugMode()) {
			Logger.setDebug(true);// 开启NoHttp调试模式。
			Logger.setTag(ResourceUtils.getString(R.string.app_name));
		}

		// 初始化应用程序
		setInitializer(GlobalManager.sGlobalManager);
		// 应用默认屏幕语言
		applyDefaultLanguage();
	}

	protected void applyDefaultLanguage() {
		// Only English is switched; any other language stays as it is.
		if (getLanguage() == Language.ENGLISH) {
			setLanguage(Language.SIMPLIFIED_CHINESE);
		}
	}
}
