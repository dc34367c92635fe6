/*
 * Copies a string to the system clipboard as a plain-text clip labelled "text", using the
 * application context from DzApplication; any failure, such as a missing clipboard service, is
 * printed and swallowed.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * ClipboardUtil: 剪切板工具类
 *
 */
public abstract class ClipboardUtil {

	/**
	 * 将数据拷贝到剪切板中
	 * @param content 要拷贝的数据
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(String content) {
		// 获得系统剪贴板
		try {
			Context sContext = DzApplication.getContext();
			ClipboardManager clipboardManager = (ClipboardManager) sContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("text", content);
			clipboardManager.setPrimaryClip(clipData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
