/*
 * Keeps three independent label catalogs (local files, online downloads, and per-user cloud
 * templates). Each catalog holds an in-memory list plus a map keyed by lowercase file name, backed
 * by an index file in its folder. loadLabelInfos rebuilds a catalog on a worker thread while
 * mInitStage is 1, and nearly every reader calls waitReady first, with shared state guarded by
 * DzApplication.lock. For the cloud and online catalogs a finished load requests the server
 * template list; onNewCloudList merges it, then refreshCloudLabelsContent downloads missing or
 * stale template files at most three at a time through CloudTemplateRequests. Changes are
 * broadcast through piLabelChanged with the What codes, and index writes are coalesced by
 * saveLabelInfos. Static helpers also share, upload and delete templates, handling uploads and
 * deletes as sequential batches.
 */
package com.syrovia.cloud.label;

import app.editor.ObservableList;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import alertview.OnDismissListener;
import alertview.OnItemClickListener;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User.OnComplateRequest;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.CollectionUtil;
import com.syrovia.common.CompareUtil;
import com.syrovia.common.DirUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerHelper;
import com.syrovia.common.MessageWorkThread;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.GroupControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.HandlerUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import storage.CacheDirs;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.ResIds;
import com.syrovia.view.ResourceUtils;

/**
 * 标签信息管理器
 */

public class LabelsManager {
    /**
	 * 本地文件标签
	 */
	public final static LabelsManager sLocalLabels = new LabelsManager();

	/**
	 * 在线下载标签
	 */
	public final static LabelsManager sOnlineLabels = new LabelsManager();

	/**
	 * 云端模板列表
	 */
	public final static LabelsManager sCloudLabels = new LabelsManager();

    /**
     * Name of the index file kept in each catalog folder; saveLabelInfos writes it, and
     * loadLabelInfos and updateAllOnlineTemplates parse it back into LabelInfos.
     */
    public final static String fnLabels = "Labels.bin";
    /**
     * Index format version. loadLabelInfos re-reads every label file summary when the stored
     * fileVersion compares lower than this. It then stamps this value, so the following load skips
     * that full pass.
     */
    public final static String FileVersion = "1.3";

	/**
	 * Message codes sent through piLabelChanged. WhatLabelList follows a full reload or merge. The
	 * added, updated and deleted codes carry the affected LabelInfo. The start and all-done codes
	 * bracket the batch upload and delete sequences, and WhatLabelsFinished ends a download pass.
	 */
	public static final int WhatLabelList = 1;
	public static final int WhatLabelAdded = 2;
	public static final int WhatLabelUpdated = 3;
	public static final int WhatLabelDeleted = 4;
	public static final int WhatStartDeleteLabel = 5;
	public static final int WhatAllLabelsDeleted = 6;
	public static final int WhatStartUploadLabel = 7;
	public static final int WhatAllLabelsUploaded = 8;
	public static final int WhatLabelOpened = 9;
	public static final int WhatLabelsFinished = 10;

	/**
	 * Separator used to join several target user IDs into the single userIDs field of an upload
	 * request.
	 */
	protected static final String mSep = ",";

	/**
	 * 标签状态变化通知
	 */
	public final HandlerHelper piLabelChanged = new HandlerHelper();

	/**
	 * 信息初始化阶段：0-未初始化，1-正在初始化，2-已初始化完成
	 */
	protected volatile int mInitStage = 0;

	/**
	 * 标签信息文件所在的文件夹
	 */
	protected String mBasePath = "";

	/**
	 * 标签信息
	 */
	protected LabelInfos mLabelInfos = new LabelInfos();

	/**
	 * 标签文件名（小写）和标签信息的映射表
	 */
	protected Map<String, LabelInfo> mMapLabels = new HashMap<>();

	/**
	 * 登录凭证改变时判断是否需要重新读取 sCloudLabels
	 */
	protected static String sCloudUserID = null;
	/**
	 * Online counterpart of sCloudUserID. It is set by loadOnlineLabelInfos and
	 * refreshOnlineLabelsList and compared when online list and content replies arrive, so work
	 * for a replaced user is dropped.
	 */
	protected static String sOnlineUserID = null;
	/**
	 * 是否显示在线标签
	 */
	public static boolean sShownOnlineLabels = DzConfig.getBoolean(ResIds.app_shown_online, true);

	/**
	 * 最近一次打开的标签
	 */
	protected static String sLastRecentOpened = null;

	/**
	 * 是否有标签本地标签删除
	 */
	public static boolean hasLocalLabelDeleted = false;
	public static boolean hasOnlineLabelDeleted = false;
	/**
	 * Set after a cloud template is deleted on the server and locally. deleteLabels checks
	 * hasLocalLabelDeleted first, so this flag only picks the cloud catalog for the
	 * WhatAllLabelsDeleted message when no local deletion was flagged.
	 */
	public static boolean hasCloudLabelDeleted = false;
	/**
	 * 初始化标签相关信息
	 */
	public static void init(final Context context) {
		// Each catalog load starts its own worker thread, so init returns before any catalog is
		// ready; readers block in waitReady instead.
		sLocalLabels.loadLabelInfos(CacheDirs.localLabelDir);
		// The online folder follows the app_online_userid resource when that is set, else the last
		// user ID.
		updateOnlineTemplateList();
		loadCloudLabelInfos(LoginManager.getLoginUserID());
		OpenedLabels.loadOpenedLabels();
	}

	/**
	 * 退出时清理一些个数据
	 */
	public static void fini() {
		// Each close waits for a pending load, flushes a pending index write and empties the
		// catalog. Clearing the user IDs afterwards makes any in-flight list or content reply fail
		// its user check.
		sCloudLabels.closeLabelInfos();
		sCloudUserID = null;
		sOnlineLabels.closeLabelInfos();
		sOnlineUserID = null;
		sLocalLabels.closeLabelInfos();
		OpenedLabels.closeRunnable();
	}

	/**
	 * The owner is recorded before the load starts, so replies that arrive later for another user
	 * are rejected by the user-ID checks in onNewCloudList and refreshCloudLabelsContent.
	 */
	public static boolean loadCloudLabelInfos(String userID) {
		synchronized (DzApplication.lock) {
			sCloudUserID = userID; // 保存此时的用户ID
		};

		// An empty ID closes the cloud catalog instead of loading it; the result is false only
		// when nothing had been loaded.
		if (TextUtils.isEmpty(userID)) {
			return sCloudLabels.loadLabelInfos(null);
		}

		// Each user's cloud templates live in their own folder, named by the user ID, under
		// cloudUserRoot.
		return sCloudLabels.loadLabelInfos(CacheDirs.cloudUserRoot + userID);
	}

	/**
	 * Works like loadCloudLabelInfos but uses cloudLabelDir and also persists the ID through
	 * UserManager.saveUserID before loading.
	 */
	public static boolean loadOnlineLabelInfos(String userID) {
		synchronized (DzApplication.lock) {
			sOnlineUserID = userID; // 保存此时的用户ID
		};
		if (TextUtils.isEmpty(userID)) {
			return sOnlineLabels.loadLabelInfos(null);
		}
		UserManager.saveUserID(userID);

		return sOnlineLabels.loadLabelInfos(CacheDirs.cloudLabelDir + userID);
	}

	/**
	 * 通过模板名称或者模板ID获取模板信息
	 *
	 * @param name       模板名称或者模板ID
	 * @param templateInfo   返回的模板信息
	 */
    public static boolean getCloudTemplateInfo(String name, Print.TemplateInfo templateInfo) {
		// Finds which factory and user own a template, given either its ID or its file base name,
		// because cloud files are saved as templateID.wdfx. It returns false for empty input or
		// when no source is found.
		if (TextUtils.isEmpty(name) || (templateInfo == null)) return false;
        // 先从当前登录用户的模板中找是否有所需模板
        sCloudLabels.waitReady();
        synchronized (DzApplication.lock) {
            // Map keys are lowercase file names, so a name "AB12" is looked up as "ab12.wdfx".
            String fileName = StringUtils.toLowerCase(name + ".wdfx");
            if (sCloudLabels.mMapLabels.containsKey(fileName)) {
				// A match counts only while a login result exists. The owner fields are then
				// copied from the current login, not from the file.
				Login.LoginStatus loginStatus = LoginManager.getLoginStatus();
				if (loginStatus != null && loginStatus.loginResult != null) {
					Login.LoginResult result = loginStatus.loginResult;
					templateInfo.factoryID = result.factoryID;
					templateInfo.userID = result.userID;
					return true;
				}
            }
        }

        // 没找到再从本地保存的模板资源包里找
        try {
            // Fallback search: the first cached user folder that holds name.wdfx and for which
            // LoginManager can supply template info wins. Folder order is whatever File.listFiles
            // returns.
            List<String> users = listCloudUserIDs();
            for (String userId : users) {
                String path = FileUtils.appendSeparator(CacheDirs.cloudUserRoot + userId);
                if (FileUtils.exists(path + name + ".wdfx") && LoginManager.getCloudTemplateInfo(userId, templateInfo)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Every subdirectory name under cloudUserRoot is treated as a user ID. A missing root gives an
	 * empty list, because listFiles returns null there.
	 */
	public static List<String> listCloudUserIDs() {
		List<String> retUserIDs = new ArrayList<String>();

		File baseDir = new File(CacheDirs.cloudUserRoot);
		File[] files = baseDir.listFiles();
		if ((files != null) && (files.length > 0)) {
			for (File file : files) {
				if (file.isDirectory()) {
					retUserIDs.add(file.getName());
				}
			}
		}

		return retUserIDs;
	}

	public static String getCloudUserID() {
		synchronized (DzApplication.lock) {
			return sCloudUserID;
		}
	}
	public static String getOnlineUserID() {
		synchronized (DzApplication.lock) {
			return sOnlineUserID;
		}
	}

	/**
	 * Renders the label page in share mode on a background thread, saves it as a PNG named after
	 * the label in shareDir, and opens the system share chooser. The loading dialog is dismissed
	 * from that thread once the chooser has been started.
	 */
	public static void shareLabelBmp(final Context context, final LabelView mLabelView, String labelPath){
		final Dialog waitingDialog = DialogUtils.createLoadingDialog(context, "");
		if (waitingDialog != null) {
			waitingDialog.show();
		}
	    final String imageName = labelPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				mLabelView.setShareMode(true);
				String tmpPath = CacheDirs.shareDir + FileUtils.getBaseName(imageName) + ".png";
				// imgPath is a same-named PNG in a fixed folder on external storage. It is only
				// deleted if it exists; the file actually shared is tmpPath.
				String imgPath = FileUtils.appendSeparator(FileUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getBaseName(imageName) + ".png";
				DzBitmap.saveToFile(mLabelView.getPageBitmap(BaseControl.DrawResult.Share, 0), tmpPath);

				File file = new File(tmpPath);
				if (FileUtils.exists(imgPath))
					FileUtils.delete(imgPath);

				// FileUtils.getUri turns the saved PNG into the URI passed as EXTRA_STREAM.
				Uri uri = FileUtils.getUri(context, file);
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("image/png");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(ResIds.DzCommon_share)));
				if (waitingDialog != null)
					waitingDialog.dismiss();
			}
		}).start();

	}
    /**
     * Shares the label as a template file rather than an image. It clears shareDir, reloads the
     * label from its saved file, gathers the template and its side files through uploadShareFile,
     * and offers the .wdfx file through the share chooser. A null view does nothing.
     */
    public static void shareLabelTemp(final Context context, final LabelView mLabelView, String labelPath) {
        if (mLabelView == null)
            return;
        final String sharePath = CacheDirs.shareDir;
        // Removes the previous share bundle, so side files left from another label are not mixed
        // into this one.
        if (DirUtils.isDirectory(sharePath))
            FileUtils.delete(sharePath);
		final Dialog waitingDialog = DialogUtils.createLoadingDialog(context, "");
		if (waitingDialog != null) {
			waitingDialog.show();
		}

		final String imageName = labelPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.createDirectory(CacheDirs.shareDir)) {
                    // The label is read from its saved file, so the shared content is what is on
                    // disk, not the view's in-memory state.
                    LabelControl label = LabelControl.load(mLabelView.getFileName(), new LabelParam(false));
                    File file = uploadShareFile(imageName, label);
					String baseUrl = FileUtils.appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
                    // Same-named files in two fixed download folders on external storage are
                    // deleted first if they exist.
                    String imgPath = FileUtils.appendSeparator(baseUrl + "Android/data/com.tencent.mobileqq/cache/share/") + FileUtils.getName(imageName);
                    String weChatImgPath = FileUtils.appendSeparator(baseUrl + "tencent/MicroMsg/Download/") + FileUtils.getName(imageName);
                    if (FileUtils.exists(imgPath))
						FileUtils.delete(imgPath);
					if (FileUtils.exists(weChatImgPath))
						FileUtils.delete(weChatImgPath);

                    // A share is offered only when a non-empty template file was produced;
                    // otherwise the dialog is just dismissed.
                    if ((file != null) && (file.length() > 0)) {
						// file转换为uri
                        Uri uri = FileUtils.getUri(context, file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The read grant lets the app chosen in the chooser open the content URI;
                        // NEW_TASK is needed because the context may not be an activity.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The subject is a fixed file name that does not depend on the label.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MYFILE.wdfx");

                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(ResIds.DzCommon_share)));
                    }
                }

                if ((waitingDialog != null) && (waitingDialog.isShowing())) {
                    waitingDialog.dismiss();
                }
            }
        }).start();

    }

    /**
     * Builds the share bundle in shareDir and returns the saved template file. It returns null for
     * a null label, an empty path, an unrecognised storage kind or a failed save.
     */
    public static File uploadShareFile(String imageName, LabelControl label) {
        if (label == null) {
            return null;
        }
		if (StringUtils.isEmpty(imageName)) return null;
		// The storage kind is read from a fixed position in the path split on the separator:
		// segment 9 must be "Local", "Online" or "Remote", and for the last two, segment 10 names
		// the user folder appended to the matching root.
		String fileStorage = imageName.split(File.separator)[9];
		File file = null;
		// The copy is named after the label's template ID, not its file name, e.g. shareDir +
		// "ID.wdfx".
		String tempPath = CacheDirs.shareDir + label.getTemplateId() + ".wdfx";
		String imageFileName = FileUtils.getBaseName(imageName);
		String fullPath = "";
		if ("Local".equalsIgnoreCase(fileStorage)) {
			fullPath = CacheDirs.localLabelDir;
		} else if ("Online".equalsIgnoreCase(fileStorage)) {
			fullPath = CacheDirs.cloudLabelDir + imageName.split(File.separator)[10] + File.separator;
		} else if ("Remote".equalsIgnoreCase(fileStorage)) {
			fullPath = CacheDirs.cloudUserRoot + imageName.split(File.separator)[10] + File.separator;
		}

		if (!StringUtils.isEmpty(fullPath)) {
			// Copies every non-template side file whose name starts with the label's base name and
			// ends with "_dtmp" from the label folder into shareDir.
			List<String> imageNames = getFilesName(fullPath, imageFileName);
			for (String name : imageNames) {
				if (!StringUtils.endsWith(name, ".wdfx"))
					FileUtils.copyFile(fullPath + name, CacheDirs.shareDir + name);
			}

			// When the label has images, the ".images" file in imagesBaseDir that matches the base
			// name of the image source path is copied too. If that copy or the save fails, the
			// code falls through to a plain save without it.
			if (label.hasImages(true)) {
				String a = label.getImageSource().path;
				if (FileUtils.copyFile(CacheDirs.imagesBaseDir + FileUtils.getBaseName(a) + ".images", CacheDirs.shareDir)) {
					if (label.save(tempPath, true)) {
						file = new File(tempPath);
						return file;
					}
				}
			}

			// This save also covers labels without images; a failed save leads to the null return
			// below.
			if (label.save(tempPath, true)) {
				file = new File(tempPath);
				return file;
			}
		}
        return null;
    }


	/**
	 * 获取一个目录下，以某个字符串开头且以_dtmp结尾的文件名
	 */
	public static ArrayList<String> getFilesName(String path, String baseName) {
	    // Matches plain files only, by name prefix and "_dtmp" suffix. For example, baseName
	    // "Label1" matches "Label1_a_dtmp" and also "Label10_dtmp", because only the prefix is
	    // compared. Trimming applies to the prefix test alone.
	    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(baseName)) {
	        return new ArrayList<>();
	    }
		ArrayList<String> files = new ArrayList<>();
		File file = new File(path);
		File[] tempList = file.listFiles();
		if (tempList == null) {
			return files;
		}
		for (int i = 0; i < tempList.length; i++) {
			if (!tempList[i].isDirectory()) {
				if (tempList[i].getName().trim().startsWith(baseName) && tempList[i].getName().endsWith("_dtmp"))
						files.add(tempList[i].getName());
			}
		}
		return files;
	}

	/**
	 * 生成分享用的模板文件并返回其内容
	 */
	public static String uploadTemContent(String path, LabelControl label) {
        // Produces the template text for upload: it builds the share bundle, reads the template
        // file back, then deletes the whole shareDir. The content is returned only if that delete
        // succeeds; otherwise, and on any earlier failure, the result is null.
        final String tempPath = CacheDirs.shareDir;
        if (FileUtils.createDirectory(tempPath)) {
            File file = uploadShareFile(path, label);
            if (file != null && file.length() > 0) {
                String content = FileUtils.readText(file.getPath());
                if (!StringUtils.isEmpty(content)) {
                    if (FileUtils.delete(tempPath)) {
						return content;
                    }
                }
            }
        }
		return null;
	}

	/**
	 * Blocks until none of the three catalogs is still loading.
	 */
	public static void waitAllReady() {
		sLocalLabels.waitReady();
		sOnlineLabels.waitReady();
		sCloudLabels.waitReady();
	}

	/**
	 * 关闭当前标签信息。
	 */
	public void closeLabelInfos() {
		// Waits first so an in-flight load cannot publish its results after the fields below have
		// been reset.
		waitReady();
		synchronized (DzApplication.lock) {
			// A pending index write is removed from the main handler and run at once. This flushes
			// the old catalog to its old folder before mBasePath is cleared.
			if (mAutoSaveRunnable != null) {
				HandlerUtils.getMainHandler().removeCallbacks(mAutoSaveRunnable);
				mAutoSaveRunnable.run();
				mAutoSaveRunnable = null;
			}

			// Stage 0 counts as ready in isReady, so later readers return at once with the empty
			// catalog.
			mInitStage = 0;
			mBasePath = "";
			mLabelInfos = new LabelInfos();
			mMapLabels.clear();
		}
	}

	/**
	 * 获取标签文件全路径
	 *
	 * @param labelInfo        标签信息
	 */
	public String getFileName(LabelInfo labelInfo) {
		// The full path is the catalog folder, which carries a trailing separator, plus the stored
		// bare name, e.g. "folder/" + "A.wdfx". It is null for a missing entry or name.
		if (labelInfo == null || labelInfo.fileName == null) return null;
		waitReady();
		synchronized (DzApplication.lock) {
			return mBasePath + labelInfo.fileName;
		}
	}

	/**
	 * 获取一个没有被使用过的默认标签名。
	 *
	 * @return 返回一个没有被使用过的默认标签名。
	 */
	public String getFirstUnusedName() {
		// Numbering starts at 1 after the localized default prefix, so the result is prefix + "1"
		// unless that name is taken.
		waitReady();
		return getNextUnusedName(ResourceUtils.getString(ResIds.DzLabelEditor_default_label_prefix), 1);
	}

	/**
	 * 根据某个标签名获取一个没有被使用过的标签名
	 *
	 * @param labelName 标签名
	 * @return 返回一个没有被使用过的默认标签名。
	 */
	public String getNextUnusedName(String labelName) {
		// Continues numbering from a trailing "_digits" suffix. "Tag_7" tries "Tag_8" upward, and
		// "Tag_" tries "Tag_1". "Tag" becomes "Tag_1", and "Tag_x" becomes "Tag_x_1". An empty
		// name falls back to the default prefix.
		if (TextUtils.isEmpty(labelName)) {
			return getFirstUnusedName();
		}

		waitReady();
		int pos = labelName.lastIndexOf('_');
		if (pos >= 0) {
			pos++;
			if (pos >= labelName.length()) {
				return getNextUnusedName(labelName, 1);
			}
			String str = labelName.substring(pos);
			// At most nine digits keeps the parsed value below the int limit (999,999,999 + 1
			// still fits). If ByteUtils.toInt throws, the catch is empty and the name falls
			// through to appending "_1".
			if (str.length() <= 9 && TextUtils.isDigitsOnly(str)) {
				try {
					int value = ByteUtils.toInt(str, 0) + 1;
					return getNextUnusedName(labelName.substring(0, pos), value);
				} catch (Exception e) {
				}
			}
		}

		return getNextUnusedName(labelName + "_", 1);
	}

	/**
	 * Linear probe over nameValue, nameValue + 1 and so on until isLabelNameUsed reports the name
	 * free. Each probe scans every entry, so the cost grows with both the count of taken names and
	 * the catalog size.
	 */
	protected String getNextUnusedName(String nameBase, int nameValue) {
		while (true) {
			String labelName = nameBase + nameValue;
			if (!isLabelNameUsed(labelName)) {
				return labelName;
			}

			nameValue++;
		}
	}

	/**
	 * 判断标签名是否已被使用。
	 *
	 * @param labelName 标签名
	 * @return 如果标签名已使用，返回true；否则返回false。
	 */
	public boolean isLabelNameUsed(String labelName) {
		// An empty name counts as used, so it is never handed out as free.
		if (TextUtils.isEmpty(labelName)) {
			return true;
		}

		waitReady();
		synchronized (DzApplication.lock) {
			LabelInfos labelInfos = mLabelInfos;
			for (LabelInfo labelInfo : labelInfos.items) {
				// Comparison ignores case, so "Tag_1" and "tag_1" collide.
				if (StringUtils.equalsIgnoreCase(labelName, labelInfo.labelName)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 判断数据文件是否已被使用。
	 *
	 * @param dataFile 数据文件标识
	 * @return 如果数据文件已使用，返回true；否则返回false。
	 */
	public boolean isDataFileUsed(String dataFile) {
		// Unlike label names, an empty data file name counts as unused.
		if (TextUtils.isEmpty(dataFile)) {
			return false;
		}

		waitReady();
		synchronized (DzApplication.lock) {
			LabelInfos labelInfos = mLabelInfos;
			for (LabelInfo labelInfo : labelInfos.items) {
				if (StringUtils.equalsIgnoreCase(dataFile, labelInfo.dataFile)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 获取已加载的所有标签配置信息。
	 */
	public LabelInfos getLabelInfos() {
		// Returns the live object, not a copy. loadLabelInfos and closeLabelInfos replace
		// mLabelInfos, so callers see a reload only by calling again.
		waitReady();
		synchronized (DzApplication.lock) {
			return mLabelInfos;
		}
	}

	public interface DeleteLabelCallback {
		void deletedLabel();
	}

	public interface UploadLabelCallback {
		void uploadLabel(Object value);
	}

	/**
	 * Convenience form that wraps one label in a single-item list.
	 */
	public static void batchUploadLabels(final Context context, final List<String> userLoginIds, final LabelInfo labelInfo, final BatchUploadLabelsCallback callback) {
		List<LabelInfo> infos = new ArrayList<>();
		infos.add(labelInfo);
		batchUploadLabels(context, userLoginIds, infos, callback);
	}

	/**
	 * Shows an action sheet with one upload entry. Choosing it (position 0) starts the sequential
	 * upload and announces WhatStartUploadLabel on the cloud catalog. Cancelling or dismissing
	 * does nothing.
	 */
	public static void batchUploadLabels(final Context context, final List<String> userLoginIds, final List<LabelInfo> labelInfos, final BatchUploadLabelsCallback callback) {
		new AlertView(null, null, ResourceUtils.getString(ResIds.DzCommon_cancel), null, new String[]{ResourceUtils.getString(ResIds.DzCommon_upload)}, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				if (position == 0) {
					batchUploadLabels(userLoginIds, labelInfos, callback);
					sCloudLabels.piLabelChanged.sendWhat(WhatStartUploadLabel);
				}
			}
		}).setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(Object o) {

			}
		}).show();
	}

	public interface BatchUploadLabelsCallback {
		void onSuccess();
	};

	/**
	 * State of the single running batch upload: the target user IDs, the remaining queue consumed
	 * from the front, and the completion callback. Starting another batch replaces all three.
	 */
	public static List<String> mUserIDList;
	public static List<LabelInfo> mUploadLabelInfos;
	public static BatchUploadLabelsCallback mBatchUploadCallback;
	public static void batchUploadLabels(List<String> userLoginIds, List<LabelInfo> labelInfos, final BatchUploadLabelsCallback callback) {
		mUserIDList = userLoginIds;
		mUploadLabelInfos = labelInfos;
		mBatchUploadCallback = callback;

		// The caller's list itself is consumed: each successful upload removes its first element.
		batchUploadLabels();
	}

	/**
	 * 逐个上传标签，全部上传完成后回调
	 */
	public static void batchUploadLabels() {
		// Uploads the queue head and recurses from its callback. An empty queue means every upload
		// succeeded, so the callback runs and WhatAllLabelsUploaded is sent. Without a callback,
		// nothing is sent at the end.
		if (mUploadLabelInfos == null) {
			return;
		}
		if (mUploadLabelInfos.size() > 0) {
			LabelInfo labelInfo = mUploadLabelInfos.get(0);
			// Without upload permission the batch stops, and listeners only receive
			// WhatAllLabelsUploaded.
			if (LoginManager.canUploadTemplate()) {
				upLoadLabel(labelInfo, mUserIDList, new UploadLabelCallback() {
					@Override
					public void uploadLabel(Object value) {
						// Only a parsed UploadTemplateInfo counts as success. An ApiResult
						// failure, or the null from a rejected template ID, shows a toast and ends
						// the batch, leaving the remaining labels queued.
						if (value instanceof Template.UploadTemplateInfo) {
							if (mUploadLabelInfos.size() > 0) {
								mUploadLabelInfos.remove(0);
							}
							batchUploadLabels();
						} else {
							ToastUtils.show(DzConfig.getString(ResIds.msg_upload_failed_message));
							sCloudLabels.piLabelChanged.sendWhat(WhatAllLabelsUploaded);
						}
					}
				});
			} else {
				sCloudLabels.piLabelChanged.sendWhat(WhatAllLabelsUploaded);
			}
		} else {
			if (mBatchUploadCallback != null) {
				mBatchUploadCallback.onSuccess();
				sCloudLabels.piLabelChanged.sendWhat(WhatAllLabelsUploaded);
			}
		}
	}

	/**
	 * 云端模板上传
	 */
	public static void upLoadLabel(LabelInfo labelInfo, List<String> userLoginID, final UploadLabelCallback callback) {
		// User IDs are joined with a comma into one string. A null list skips the upload entirely,
		// and the callback is never called.
		if (userLoginID != null) {
			upLoadLabel(labelInfo, StringUtils.join(mSep, userLoginID), callback);
		}
	}

	public static void upLoadLabel(final LabelInfo labelInfo, String userLoginId, final UploadLabelCallback callback) {
		if (labelInfo == null)
			return;

		// The loaded control supplies both the template ID and, through uploadTemContent, the file
		// text sent to the server.
		LabelControl label = LabelControl.load(labelInfo.getFileName(), new LabelParam(false));
		String fileContent = uploadTemContent(labelInfo.getFileName(), label);
		String templateID = ((label == null) ? "" : label.getTemplateId());
		String templateName = labelInfo.labelName;
		// 验证templateID，否则取消请求
		String regex = "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}";
		if (StringUtils.matches(templateID, regex)) {
			Template.UploadTemplateInfo requestInfo = new Template.UploadTemplateInfo();
			requestInfo.templateID = templateID;
			requestInfo.templateName = templateName;
			requestInfo.templateContent = fileContent;
			requestInfo.userIDs = userLoginId;
			uploadTemplateRequest(requestInfo, new OnComplateRequest() {
				@Override
				public void onComplate(Object value) {
					if (callback != null)
					    callback.uploadLabel(value);
				}
			});
		} else {
			ToastUtils.show(DzConfig.getString(ResIds.DzCommon_parsed_nothing));
			if (callback != null)
				callback.uploadLabel(null);
		}
	}

	/**
	 * Sends the template with the current login ID in the query. The callback receives the parsed
	 * UploadTemplateInfo on success or the ApiResult on failure, so callers tell them apart by
	 * type.
	 */
	private static void uploadTemplateRequest(Template.UploadTemplateInfo requestInfo, final OnComplateRequest callback) {
		String url = LoginManager.sCloudURL + "/api/template?loginID=" + LoginManager.getLoginID();
		ApiResult.Listener<Template.UploadTemplateInfo> listener = new ApiResult.Listener<Template.UploadTemplateInfo>() {
			@Override
			public void onFailed(ApiResult apiResult) {
				// A need-relogin status shows its own message instead of the default failure
				// handling; the callback runs in both cases.
				if ((apiResult != null) && (apiResult.statusCode == ApiResult.StatusCode_NeedRelogin)) {
					// 账号在线状态已变更，请退出当前页面并重新登录
					ToastUtils.show(ResourceUtils.getString(ResIds.DzDataController_api_error_user_status_changed_need_relogin));
				} else {
					super.onFailed(apiResult);
				}

				if (callback != null) {
					callback.onComplate(apiResult);
				}
			}

			@Override
			public void onSucceed(Template.UploadTemplateInfo uploadTemplateInfo) {
				super.onSucceed(uploadTemplateInfo);
				if (callback != null) {
					callback.onComplate(uploadTemplateInfo);
				}
			}

		};

		ApiResult.request(url, requestInfo, Template.UploadTemplateInfo.class, listener);
	}

	/**
	 * 获取排好序的标签路径列表
	 */
	public List<String> getLabelPaths(int order) {
		// Sorts through getLabels(order), then prefixes each bare file name with this catalog's
		// folder. That folder is the local folder, the online user's folder or the cloud user's
		// folder. Null entries are skipped.
		List<LabelInfo> labels = getLabels(order);
		List<String> retPaths = new ArrayList<String>();
		if (labels != null) {
			// The loop works on a copy, so later changes to the live items list do not disturb the
			// path building.
			List<LabelInfo> labelList = new ArrayList<LabelInfo>(labels);
			String path = CacheDirs.localLabelDir;
			if (this == sOnlineLabels) {
				path = FileUtils.appendSeparator(CacheDirs.cloudLabelDir +  getOnlineUserID());
			} else if (this == sCloudLabels) {
				path = FileUtils.appendSeparator(CacheDirs.cloudUserRoot +  getCloudUserID());
			}

			for (LabelInfo labelInfo : labelList) {
				if (labelInfo == null) {
					continue;
				}
				retPaths.add(path + labelInfo.fileName);
			}
		}
		return retPaths;
	}

	/**
	 * 获取已加载的所有标签配置信息
	 */
	public List<LabelInfo> getLabels() {
		waitReady();
		synchronized (DzApplication.lock) {
			// Returns the live items list, which loads, merges and additions change under
			// DzApplication.lock.
			return (mLabelInfos == null) ? null : (mLabelInfos.items);
		}
	}

	/**
	 * 按指定顺序获取已加载的所有标签配置信息
	 */
	public List<LabelInfo> getLabels(int order) {
		// Sorts the live items list in place, so the chosen order stays visible to every other
		// reader until an add, rename or merge re-sorts it with LabelInfoComparator.
		Comparator<LabelInfo> comparator = getLabelInfoComparator(order);
		waitReady();
		List<LabelInfo> labels = new ArrayList<LabelInfo>();
		synchronized (DzApplication.lock) {
			if (mLabelInfos != null) {
				labels = mLabelInfos.items;
				Collections.sort(labels, comparator);
			}
			return labels;
		}
	}

	/**
	 * Orders accepted by getLabelInfoComparator; any other value falls back to ascending name.
	 */
	public static final int SORT_NAME_ACENDING = 0;
	public static final int SORT_NAME_DESCENDING = 1;
	public static final int SORT_WIDTH_ACENDING = 2;
	public static final int SORT_WIDTH_DESCENDING = 3;
	public static final int SORT_HEIGHT_ACENDING = 4;
	public static final int SORT_HEIGHT_DESCENDING = 5;
	public static final int SORT_LASTMODIFIED_ACENDING = 6;
	public static final int SORT_LASTMODIFIED_DESCENDING = 7;
	/**
	 * Nulls are placed differently per order. Ascending name and the three descending numeric
	 * orders put nulls last. Descending name and the three ascending numeric orders put nulls
	 * first.
	 */
	public static Comparator<LabelInfo> getLabelInfoComparator(int order) {
		Comparator<LabelInfo> comparator;
		switch (order) {
			case SORT_NAME_DESCENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : -1;
						} else if (rhs == null) {
							return 1;
						}

						// Arguments are swapped to reverse the name order.
						return StringUtils.compare(rhs.labelName, lhs.labelName);
					}
				};
				break;

			case SORT_WIDTH_ACENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : -1;
						} else if (rhs == null) {
							return 1;
						}

						// Widths 40 and 60, for example, sort 40 first; height and modified time
						// follow the same pattern.
						return CompareUtil.compareFloat(lhs.labelWidth, rhs.labelWidth);
					}
				};
				break;

			case SORT_WIDTH_DESCENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : 1;
						} else if (rhs == null) {
							return -1;
						}

						return CompareUtil.compareFloat(rhs.labelWidth, lhs.labelWidth);
					}
				};
				break;

			case SORT_HEIGHT_ACENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : -1;
						} else if (rhs == null) {
							return 1;
						}

						return CompareUtil.compareFloat(lhs.labelHeight, rhs.labelHeight);
					}
				};
				break;

			case SORT_HEIGHT_DESCENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : 1;
						} else if (rhs == null) {
							return -1;
						}

						return CompareUtil.compareFloat(rhs.labelHeight, lhs.labelHeight);
					}
				};
				break;

			case SORT_LASTMODIFIED_ACENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : -1;
						} else if (rhs == null) {
							return 1;
						}

						return CompareUtil.compareLong(lhs.lastModified, rhs.lastModified);
					}
				};
				break;

			case SORT_LASTMODIFIED_DESCENDING:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : 1;
						} else if (rhs == null) {
							return -1;
						}

						return CompareUtil.compareLong(rhs.lastModified, lhs.lastModified);
					}
				};
				break;

			case SORT_NAME_ACENDING:
			default:
				comparator = new Comparator<LabelInfo>() {
					@Override
					public int compare(LabelInfo lhs, LabelInfo rhs) {
						if (lhs == null) {
							return (rhs == null) ? 0 : 1;
						} else if (rhs == null) {
							return -1;
						}

						return StringUtils.compare(lhs.labelName, rhs.labelName);
					}
				};
				break;
		}
		return comparator;
	}

	/**
	 * Tracks one download pass over a catalog. It holds templates still queued in waitingTemplates
	 * and requests in flight in mapRequests, both keyed by lowercase template ID. It also counts
	 * new and updated templates planned versus finished, and records which error status codes were
	 * already shown. A pass is current only while the enclosing catalog's sTemplateRequests points
	 * at it.
	 */
	protected class CloudTemplateRequests {
		int newTemplateCount = 0;
		int newRefreshedCount = 0;
		int updateTemplateCount = 0;
		int updateRefreshedCount = 0;

		final Map<String, String> waitingTemplates = new HashMap<String, String>();
		final Map<String, Request<String>> mapRequests = new HashMap<String, Request<String>>();
		final Map<String, Object> mapShownErrors = new HashMap<String, Object>();
		/**
		 * The user the pass was started for. isValid rejects replies once the current login user
		 * (cloud) or last user (online) differs.
		 */
		final String loginUserID;
		LabelsManager sManager;
		String loginID;

		/**
		 * Returns the enclosing catalog, which the failure handler uses to check that this pass is
		 * still current.
		 */
		final LabelsManager getLabelsManager() {
			return LabelsManager.this;
		}

		CloudTemplateRequests(LabelsManager manager, String userID) {
			this.loginUserID = userID;
			this.sManager = manager;
			if (manager == sCloudLabels) {
				this.loginID = LoginManager.getLoginID();
			}
		}

		/**
		 * True when the template is already downloading or queued, so refreshCloudLabelsContent
		 * does not plan it twice.
		 */
		boolean contains(String templateID) {
			String key = StringUtils.toLowerCase(templateID);
			synchronized (DzApplication.lock) {
				return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
			}
		}

		int getRefreshedCount() {
			return newRefreshedCount + updateRefreshedCount;
		}

		Request<String> getRequest(String templateID) {
			synchronized (DzApplication.lock) {
				return mapRequests.get(StringUtils.toLowerCase(templateID));
			}
		}

		int getTemplateCount() {
			return newTemplateCount + updateTemplateCount;
		}

		/**
		 * A reply is accepted only if this pass is still the current one, the user is unchanged,
		 * and the request is the one registered for that ID. The late reply of a replaced request
		 * is therefore ignored.
		 */
		boolean isValid(String templateID, Request<String> request) {
			synchronized (DzApplication.lock) {
				if (sTemplateRequests != this) return false;

				String loginID = (sManager == sCloudLabels) ? LoginManager.getLoginUserID() : UserManager.getLastUserID();
				if (!StringUtils.equalsIgnoreCase(loginUserID, loginID)) return false;

				return getRequest(templateID) == request;
			}
		}

		/**
		 * Called once per finished request. It returns false when no pass is active and true when
		 * this pass was replaced. Otherwise it removes the request, starts queued ones and reports
		 * progress. When nothing is left it shows the summary, clears the pass, sends
		 * WhatLabelsFinished and returns true.
		 */
		boolean onFinished(String templateID, boolean needsSucceed) {
			synchronized (DzApplication.lock) {
				if (sTemplateRequests == null) return false;
				if (sTemplateRequests != this) return true;

				String key = StringUtils.toLowerCase(templateID);
				if (!mapRequests.containsKey(key)) return false;

				mapRequests.remove(key);
				// The slot is freed and the next queued download started before checking whether
				// the pass is complete.
				triggerRequests();

				int refreshed = getRefreshedCount();
				int total = getTemplateCount();
				if ((mapRequests.isEmpty()) && (waitingTemplates.isEmpty())) {
					// For example, 8 planned with 8 refreshed shows the end message with 8; 8
					// planned with 6 refreshed shows 6 and the remaining 2.
					if (refreshed >= total) {
						ToastUtils.show(ResourceUtils.formatString(ResIds.DzDataController_label_sync_end, refreshed));
					} else {
						ToastUtils.show(ResourceUtils.formatString(ResIds.msg_label_sync_end2, refreshed, total - refreshed));
					}

					sTemplateRequests = null;
					piLabelChanged.sendWhat(WhatLabelsFinished);
					return true;
				} else if ((needsSucceed) && (getRefreshedCount() % 5 == 0)) {
					ToastUtils.show(ResourceUtils.formatString(ResIds.DzDataController_msg_label_sync_ongoing, refreshed, total - refreshed));
				}

				return false;
			}
		}

		void putRequest(String templateID, Request<String> request) {
			String key = StringUtils.toLowerCase(templateID);
			if (!TextUtils.isEmpty(key)) {
				synchronized (DzApplication.lock) {
					mapRequests.put(key, request);
				}
			}
		}

		/**
		 * Starts queued downloads until three are in flight or the queue is empty, taking each one
		 * out of the queue before its request is made. Both callers hold DzApplication.lock.
		 */
		void triggerRequests() {
			while (!waitingTemplates.isEmpty()) {
				if (mapRequests.size() >= 3) break;
				// Keys come from a HashMap, so downloads do not follow the catalog's list order.
				final String templateID = DzArrays.getFirst(waitingTemplates.keySet());
				waitingTemplates.remove(templateID);

				RequestMethod method = RequestMethod.GET;
				String url = LoginManager.sCloudURL + "/api/template";
				Map<String, String> queries = new HashMap<String, String>();
				// The lowercase queue key is what is sent as the template ID.
				queries.put("templateID", templateID);
				final Request<String> request = ApiResult.request(url, queries, method, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
					@Override
					public void onFailed(ApiResult apiResult) {
						synchronized (DzApplication.lock) {
							// Replies that fail isValid are dropped without being counted in the
							// pass.
							if (!isValid(templateID, mRequest)) return;

							onFinished(templateID, false);
							// Network-level failures (status at or above
							// StatusCode_NetNotAvailable) show each distinct status code once per
							// pass, so one outage across many templates yields a single message.
							if ((apiResult != null) && (apiResult.statusCode >= ApiResult.StatusCode_NetNotAvailable)) {
								String key = Integer.toString(apiResult.statusCode);
								CloudTemplateRequests requests = CloudTemplateRequests.this;
								if ((requests.getLabelsManager().sTemplateRequests == requests) && !requests.mapShownErrors.containsKey(key)) {
									requests.mapShownErrors.put(key, null);
									super.onFailed(apiResult);
								}
								return;
							}

							super.onFailed(apiResult);
						}
					}

					@Override
					public void onSucceed(final Template.TemplateResult templateResult) {
						// A reply for a different template ID is counted as finished without
						// success, and nothing is saved.
						if (!StringUtils.equalsIgnoreCase(templateID, templateResult.templateID)) {
							onFinished(templateID, false);
							return;
						}

						if (!isValid(templateID, mRequest)) return;
						super.onSucceed(templateResult);
						// Writing and parsing the template runs on a worker thread; its result
						// decides whether the finish counts toward the progress toasts.
						new MessageWorkThread() {
							@Override
							public void loop() {
								boolean succeed = getLabelsManager().onNewCloudLabel(sManager, mRequest, templateResult);
								onFinished(templateID, succeed);
							}
						}.start(4);
					}
				});

				if (request != null) {
					putRequest(templateID, request);
				}
			}
		}
	}
	/**
	 * The single outstanding list request, shared by the cloud and online catalogs. Issuing a new
	 * one cancels the old one, and listeners ignore replies whose request is no longer this one.
	 */
	static protected Request<String> sCurrListRequest;
	/**
	 * The current download pass of this catalog, or null when idle.
	 */
	protected CloudTemplateRequests sTemplateRequests;
	/**
	 * Merges a server template list into the given catalog, then starts content downloads. It
	 * returns -1 for a missing manager or user, or when the user changed; otherwise it returns
	 * refreshCloudLabelsContent's count.
	 */
	protected int onNewCloudList(LabelsManager manager, String loginUserID, Template.TemplateInfos templateInfos) {
		if (manager == null) return -1;
		if (TextUtils.isEmpty(loginUserID)) return -1;

		// For cloud, the reply's user must still be the logged-in user. For online, loginUserID is
		// compared with itself, so this check always passes there.
		String cloudUserID = (manager == sCloudLabels) ? LoginManager.getLoginUserID() : loginUserID;
		String newUserID = (manager == sCloudLabels) ? sCloudUserID : sOnlineUserID;
		boolean saveInfos = false;
		synchronized (DzApplication.lock) {
			// 用户ID没变化才可继续后续操作
			if (!StringUtils.equalsIgnoreCase(loginUserID, cloudUserID)) return -1;
			// The merge itself happens only while the catalog still belongs to that user;
			// otherwise the code skips to the content step, which repeats its own user check.
			if (StringUtils.equalsIgnoreCase(newUserID, loginUserID)) {
				// Stores the server list version. versionL stays behind until every file is
				// downloaded, which is how refreshCloudLabelsList detects an unfinished sync.
				if (!StringUtils.equalsIgnoreCase(templateInfos.version, manager.mLabelInfos.version)) {
					manager.mLabelInfos.version = templateInfos.version;
					saveInfos = true;
				}
				// 删除已经不存在的标签
				deleteRedundantLocalTemplates(manager, loginUserID, templateInfos);
				// 增加新增的标签
				Map<String, Object> templates = new HashMap<String, Object>();
				if (templateInfos.items != null) {
					List<LabelInfo> labels = new ArrayList<LabelInfo>();
					for (Template.TemplateInfo info : templateInfos.items) {
						// Cloud entries are keyed by lowercase "templateID.wdfx", the name each
						// file is saved under.
						String key = StringUtils.toLowerCase(info.templateID + ".wdfx");
						templates.put(key, null);
						LabelInfo labelInfo;
						if (manager.mMapLabels.containsKey(key)) {
							labelInfo = manager.mMapLabels.get(key);
							// An existing entry is updated when LabelInfo.compareTo finds a change
							// in flags, state, name, international name, ID or version. Its name
							// fields are not overwritten here.
							if (labelInfo.compareTo(info) != Base.CResult.Equal) {
								labelInfo.template = info.templateID;
								labelInfo.labelFlag = info.templateFlag;
								labelInfo.labelState = info.templateState;
								labelInfo.labelVersion = info.templateVersion;
								labelInfo.userTemplateFlag = info.userTemplateFlag;
								saveInfos = true;
							}
						} else {
							// New entries have no file yet (fileSize 0), so
							// refreshCloudLabelsContent counts them as new downloads. The display
							// name prefers templateNameF when it is set.
							labelInfo = new LabelInfo(manager);
							labelInfo.template = info.templateID;
							labelInfo.fileName = info.templateID + ".wdfx";
							labelInfo.labelName = StringUtils.isEmpty(info.templateNameF) ? info.templateName : info.templateNameF;
							labelInfo.labelFlag = info.templateFlag;
							labelInfo.labelState = info.templateState;
							labelInfo.labelVersion = info.templateVersion;
							labelInfo.userTemplateFlag = info.userTemplateFlag;

							manager.mMapLabels.put(key, labelInfo);
							saveInfos = true;
						}

						labels.add(labelInfo);
					}

					// The items list is rebuilt in server order from the merged entries, so
					// entries missing from the server drop out of it.
					manager.mLabelInfos.items = labels;
				}
				// 删除不存在的标签及其文件内容
				Map<String, LabelInfo> existsInfos = new HashMap<String, LabelInfo>();
				// Collects entries whose file is not in the server list. After the rebuild above,
				// this finds entries only when the server sent no item list, in which case every
				// entry and its files are removed.
				for (LabelInfo labelInfo : manager.mLabelInfos.items) {
					String key = StringUtils.toLowerCase(labelInfo.fileName);
					if (!templates.containsKey(key)) {
						existsInfos.put(key, labelInfo);
					}
				}

				for (LabelInfo labelInfo : existsInfos.values()) {
					manager.mLabelInfos.items.remove(labelInfo);
					manager.mMapLabels.remove(StringUtils.toLowerCase(labelInfo.fileName));
					// Deletes every file in the catalog folder whose name starts with the
					// template's base name, e.g. "ID*.*", so side files go too.
					FileUtils.deleteFiles(manager.mBasePath, FileUtils.getBaseName(labelInfo.fileName) + "*.*");
					saveInfos = true;
				}

				// The list is re-sorted with LabelInfoComparator only when something changed;
				// otherwise the server order from the rebuild stays.
				if (saveInfos) {
					DzArrayList<LabelInfo> sortedItems = new DzArrayList<LabelInfo>();
					sortedItems.addAll(manager.mLabelInfos.items);
					sortedItems.sort(LabelInfoComparator);
					manager.mLabelInfos.items = sortedItems;
				}
			}
		}

		// Listeners are notified and the index write is scheduled after the lock is released.
		if (saveInfos) {
			manager.piLabelChanged.sendWhat(WhatLabelList);
			saveLabelInfos();
		}

		return refreshCloudLabelsContent();
	}

	/**
	 * 删除本地已不存在的模板
	 */
	private void deleteRedundantLocalTemplates(LabelsManager manager, String loginUserID, Template.TemplateInfos templateInfos) {
		// Deletes files in this instance's folder whose base name is the template ID of an entry
		// missing from the server list. Catalog entries are left for the caller to prune.
		if (manager == null) return;
		if (manager.mLabelInfos == null || manager.mLabelInfos.items == null) return;
		if (templateInfos == null || templateInfos.items == null) return;

		List<String> localFiles = FileUtils.listFileNames(mBasePath);
		if (localFiles != null && localFiles.size() > 0) {
			List<String> deleteList = new ArrayList<>();
			List<String> remoteList = new ArrayList<>();
			for (Template.TemplateInfo info : templateInfos.items) {
				remoteList.add(info.templateID);
			}
			for (LabelInfo info : manager.mLabelInfos.items) {
				if (!remoteList.contains(info.template)) {
					deleteList.add(info.template);
				}
			}
			for (String localFile: localFiles) {
				if (deleteList.contains(FileUtils.getBaseName(localFile))) {
					FileUtils.delete(mBasePath + localFile);
				}
			}
		}
	}

	/**
	 * Saves a downloaded template and returns true only if it parses as a valid label and its
	 * entry still exists in a current pass. The pass is checked before and after the unlocked file
	 * work, because the pass or user can change in between.
	 */
	protected boolean onNewCloudLabel(LabelsManager manager, Request<String> request, Template.TemplateResult templateResult) {
		String filename;
		synchronized (DzApplication.lock) {
			if (sTemplateRequests == null) return false;

			if (!sTemplateRequests.isValid(templateResult.templateID, request)) return false;
			filename = manager.mBasePath + templateResult.templateID + ".wdfx";
		}

        // 先把模板内容写入文件再加载
		FileUtils.writeText(filename, templateResult.templateContent);
		LabelControl label = LabelControl.load(filename, new LabelParam(false));
		// 遍历label controls 获取 font name
		checkFontsFromLabelControl(label);

		if ((label == null) || (!label.isValid())) {  // 检查标签内容是否正常，防止出错
			FileUtils.delete(filename);
			return false;
		}

		synchronized (DzApplication.lock) {
			if (sTemplateRequests == null) return false;

			if (!sTemplateRequests.isValid(templateResult.templateID, request)) return false;
			String key = StringUtils.toLowerCase(FileUtils.getName(filename));
			if (manager.mMapLabels.containsKey(key)) {
				LabelInfo labelInfo = manager.mMapLabels.get(key);
				// Setting labelVersionL equal to labelVersion marks the file as up to date, so the
				// next content pass skips it.
				labelInfo.labelVersion = templateResult.templateVersion;
				labelInfo.labelVersionL = templateResult.templateVersion;

				// fileSize still holds the value from before the download, so 0 means a first
				// download. onLabelChanged below then reloads the size from the new file.
				if (labelInfo.fileSize <= 0) {
					sTemplateRequests.newRefreshedCount++;
				} else {
					sTemplateRequests.updateRefreshedCount++;
				}
				// Re-reads the summary from the control, updates date and size, re-sorts on a
				// rename, notifies and schedules a save.
				manager.onLabelChanged(label);

				// Once every planned download is done and every entry has a file with matching
				// versions, versionL is set to version, which stops refreshCloudLabelsList from
				// requesting the list again.
				if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
					boolean versionMatched = true;
					for (LabelInfo labelInfo1 : manager.mLabelInfos.items) {
						if ((labelInfo1.fileSize <= 0) || (!TextUtils.equals(labelInfo1.labelVersion, labelInfo1.labelVersionL))) {
							versionMatched = false;
							break;
						}
					}

					if (versionMatched) {
						manager.mLabelInfos.versionL = manager.mLabelInfos.version;
					}
				}

				saveLabelInfos(); // 保存进度
				return true;
			}
		}

		return false;
	}

	/**
	 * 刷新云端模板，根据模板id获取行内容，同步模板文件内容
	 */
	public int refreshCloudLabelsContent() {
		// Plans a download pass for this catalog and starts up to three requests. It returns -1
		// when there is no user or the catalog belongs to another user. It returns 0 and sends
		// WhatLabelsFinished when nothing needs downloading. Otherwise it returns the number of
		// queued plus in-flight templates.
		waitReady();

		mWaitDownloadFontList = new ArrayList<String>();
		String loginUserID = (this == sCloudLabels) ? LoginManager.getLoginUserID() : UserManager.getLastUserID();
		String cloudUserID = (this == sCloudLabels) ? sCloudUserID : sOnlineUserID;
		if (TextUtils.isEmpty(loginUserID)) return -1;
		synchronized (DzApplication.lock) {
			// 检查下用户ID有没有变
			if (!StringUtils.equalsIgnoreCase(cloudUserID, loginUserID)) return -1;

			// A pass left over from another user has its requests cancelled and is dropped before
			// planning.
			if ((sTemplateRequests != null) && !StringUtils.equalsIgnoreCase(cloudUserID, sTemplateRequests.loginUserID)) {
				for (Request<String> request : sTemplateRequests.mapRequests.values()) {
					request.cancel();
				}
				sTemplateRequests = null;
			}

			if (sTemplateRequests == null) {
				sTemplateRequests = new CloudTemplateRequests(this, cloudUserID);
			}

			// Each entry is planned once. An entry with no file yet counts as new. An existing
			// file is queued only when labelVersion and labelVersionL differ, e.g. "3" against
			// "2", or against null after loadLabelInfos found the file missing.
			for (LabelInfo labelInfo : mLabelInfos.items) {
				String fileName = FileUtils.getBaseName(labelInfo.fileName);
				if (sTemplateRequests.contains(fileName)) continue;
				if (labelInfo.fileSize <= 0) {
					sTemplateRequests.newTemplateCount++;
				} else {
					if (TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL)) continue;

					sTemplateRequests.updateTemplateCount++;
				}

				// The key is lowercase for lookups and is also what gets requested; the value
				// keeps the original case.
				sTemplateRequests.waitingTemplates.put(StringUtils.toLowerCase(fileName), fileName);
			}

			if (sTemplateRequests.waitingTemplates.isEmpty()) {
				sTemplateRequests = null;
				piLabelChanged.sendWhat(WhatLabelsFinished);
				return 0;
			}

			ToastUtils.show(ResourceUtils.formatString(ResIds.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));
			// Clearing versionL before downloading means an interrupted pass leaves version and
			// versionL unequal. The next refreshCloudLabelsList then requests the list again.
			if (StringUtils.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
				mLabelInfos.versionL = "";
				saveLabelInfos(); // 将 labelVersionL 先清除，以便判断是否重复刷新内容
			}

			sTemplateRequests.triggerRequests();
			return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
		}
	}

	/**
	 * 更新全部在线模板列表
	 */
	public static void updateOnlineTemplateList(){
		// Uses the app_online_userid resource when it is set and differs from the last user ID;
		// otherwise uses the last user ID.
		String userId = UserManager.getLastUserID();
		String shownUserId = ResourceUtils.getString(ResIds.app_online_userid);
		if (!StringUtils.isEmpty(shownUserId) && (!StringUtils.isEqual(userId, shownUserId)))
			userId = shownUserId;
		loadOnlineLabelInfos(userId);
	}

	/**
	 * Shared by all instances. It maps each shown online user to the entries parsed from that
	 * user's index file and is rebuilt by updateAllOnlineTemplates.
	 */
	protected static Map<User.UserInfo, List<LabelInfo>> mMapOnlineAllLabels = new HashMap<User.UserInfo, List<LabelInfo>>();
	/**
	 * 更新全部在线模板
	 */
	public void updateAllOnlineTemplates(){
		// Cleared before reading, so a null user list leaves it empty.
		mMapOnlineAllLabels.clear();
		List<User.UserInfo> shownUsers = UserManager.getShownOnlineUsers();
		if (shownUsers == null)
			return;
		// A user with no folder, no index file or an unparsable index is skipped, and users after
		// it are still loaded.
		for (User.UserInfo shownUser: shownUsers) {
			String path = FileUtils.appendSeparator(CacheDirs.cloudLabelDir +shownUser.userID);
			if (!DirUtils.isDirectory(path))
				continue;
			String labelInfoPath = path + fnLabels;
			if (!FileUtils.exists(labelInfoPath))
				continue;

			LabelInfos labelInfos = Base.parse(FileUtils.readText(labelInfoPath), LabelInfos.class);
			if (labelInfos == null || labelInfos.items == null){
				continue;
			}
			for (LabelInfo label : labelInfos.items) {
				// Parsed entries start without a manager, so they are attached to the online
				// catalog, which answers their path and membership queries.
				label.manager = sOnlineLabels;
			}
			mMapOnlineAllLabels.put(shownUser, labelInfos.items);
		}
	}
	public static Map<User.UserInfo, List<LabelInfo>> getAllOnlineLabels(){
		return mMapOnlineAllLabels;
	}

	/**
	 * 获取在线模板所属用户的分组名称
	 */
	public static String getGroupNameF(LabelInfo labelInfo) {
		// Returns the group of the first shown user whose list holds an entry with the same file
		// name. It returns null for a null entry, an empty map or no match.
		if (labelInfo == null) return null;
		if (mMapOnlineAllLabels.size() <= 0) return null;

		for (Map.Entry<User.UserInfo, List<LabelInfo>> entry : mMapOnlineAllLabels.entrySet()) {
			List<LabelInfo> labels = entry.getValue();
			if (labels == null) continue;

			for (LabelInfo label : labels) {
				if (StringUtils.isEqual(labelInfo.fileName, label.fileName)) {
					return entry.getKey().groupNameF;
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前语言下分组名称的第二级名称
	 */
	public static String getSecondGroupName(LabelInfo labelInfo) {
		// groupNameF can hold several language variants joined by "|=|". The variant containing
		// "<code>=" is split on "/" and its fourth part returned. For example,
		// "en=a/b/c/Shelf|=|fr=..." with code "en" gives "Shelf". A single variant is used
		// whatever its language, and fewer than four parts give null.
		String groupNameF = getGroupNameF(labelInfo);
		if (StringUtils.isEmpty(groupNameF)) return null;

		String languageKey = DzApplication.getLanguage().code + "=";
		String[] names = groupNameF.split("[|]=[|]");
		if (names.length > 1) {
			for (String name : names) {
				if (StringUtils.contains(name, languageKey)) {
					String[] parts = StringUtils.split(name, "/");
					if (parts != null && parts.length > 3) {
						return parts[3];
					}
				}
			}
		} else if (names.length == 1) {
			String[] parts = StringUtils.split(names[0], "/");
			if (parts != null && parts.length > 3) {
				return parts[3];
			}
		}
		return null;
	}

	/**
	 * 刷新云端用户模板列表，从服务器获取模板列表
	 */
	public void refreshCloudLabelsList(final boolean reportEmpty) {
		// Decides whether the cloud list must be fetched again. That happens when the login result
		// carries a new template version, an earlier sync is unfinished (version differs from
		// versionL), or the user asked to refresh. Otherwise only the content pass runs.
		String loginUserID = LoginManager.getLoginUserID();
		String templateVersion = LoginManager.getLoginResult().templateVersion;
		String loginID = LoginManager.getLoginID();

		// Nothing happens unless the cloud catalog was loaded for the user who is logged in now.
		boolean equals = StringUtils.equalsIgnoreCase(sCloudUserID, loginUserID);
		if (TextUtils.isEmpty(loginUserID)) {
			return;
		}

		waitReady();
		synchronized (DzApplication.lock) {
			if (!equals) return;

			boolean needsRequestList = false;
			if (!StringUtils.equalsIgnoreCase(mLabelInfos.version, templateVersion)) {
				mLabelInfos.version = templateVersion;
				// The new version is saved before the list arrives; versionL still differs, so a
				// failed request is retried on the next call.
				saveLabelInfos();

				needsRequestList = true;
			} else {
				needsRequestList = !StringUtils.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL) || reportEmpty;
			}

			if (needsRequestList) {
				// Only one list request runs at a time across the catalogs; the newer one cancels
				// the older.
				if (sCurrListRequest != null) {
					sCurrListRequest.cancel();
					sCurrListRequest = null;
				}
				requestTemplateVersion(this, loginID, loginUserID, reportEmpty);
			} else {
				refreshCloudLabelsContent();
			}
		}
	}

	/**
	 * 刷新在线模板，从服务器获取模板列表
	 */
	public void refreshOnlineLabelsList(final boolean reportEmpty) {
		// Online refresh always requests the list. Before waiting, it repoints this catalog's
		// folder and the online user ID to the last user.
		String userID = UserManager.getLastUserID();
		mBasePath = FileUtils.appendSeparator(CacheDirs.cloudLabelDir + userID);
		sOnlineUserID = userID;
		waitReady();
		synchronized (DzApplication.lock) {
			saveLabelInfos();
			if (sCurrListRequest != null) {
				sCurrListRequest.cancel();
				sCurrListRequest = null;
			}
			// The last user ID is sent as loginID and is also the owner expected in the reply.
			requestTemplateVersion(this, userID, userID, reportEmpty);
		}
	}

	/**
	 * Requests the template list for a user. A reply is ignored unless its request is still
	 * sCurrListRequest and loginUserID equals the user read when the request was made. A success
	 * is merged by onNewCloudList; a failure sends WhatLabelsFinished.
	 */
	public void requestTemplateVersion(final LabelsManager manager, final String loginID, final String loginUserID, final boolean reportEmpty){

		String userId = manager == sCloudLabels ? LoginManager.getLoginUserID() : UserManager.getLastUserID();
		Map<String, String> queries = new HashMap<String, String>();
		queries.put("loginID", loginID);

		String url = LoginManager.sCloudURL + "/api/version/template";
		RequestMethod method = RequestMethod.GET;
		final String sLoginUserID = userId;
		ApiResult.Listener<Template.TemplateInfos> listener = new ApiResult.Listener<Template.TemplateInfos>() {
			@Override
			public void onFailed(ApiResult apiResult) {
				if (sCurrListRequest != mRequest)
					return;
				sCurrListRequest = null;

				if (!StringUtils.equalsIgnoreCase(loginUserID, sLoginUserID))
					return;

				piLabelChanged.sendWhat(WhatLabelsFinished);
				super.onFailed(apiResult);
			}

			@Override
			public void onSucceed(Template.TemplateInfos templateInfos) {
				if (sCurrListRequest != mRequest)
					return;
				sCurrListRequest = null;

				if (!StringUtils.equalsIgnoreCase(loginUserID, sLoginUserID))
					return;
				super.onSucceed(templateInfos);
				int ret = onNewCloudList(manager, loginUserID, templateInfos);

				// When the user asked to refresh and the merge found nothing to download, a toast
				// says so.
				if ((ret == 0) && (reportEmpty)) {
					ToastUtils.show(ResIds.msg_label_refresh_none);
				}
			}
		};

		sCurrListRequest = ApiResult.request(url, queries, method, Template.TemplateInfos.class, listener);
		// The "refreshing" toast appears only when a request was actually issued and reportEmpty
		// is set.
		if (sCurrListRequest != null) {
			if (reportEmpty) {
				ToastUtils.show(ResIds.msg_label_refresh_now);
			}
		}

	}

	/**
	 * 判断是否就绪，不用调用 waitReady。
	 */
	public boolean isReady() {
		// Only stage 1 (loading) counts as not ready; an uninitialised catalog is ready and simply
		// empty.
		return mInitStage != 1;
	}

	/**
	 * 等待就绪后返回。
	 */
	public void waitReady() {
		// Polls every 50 ms. An interrupt ends the wait early even though loading may still be
		// running.
		while (!isReady()) {
			try {
				Thread.sleep(50);
			} catch (Throwable e) {
				break;
			}
		}
	}

	/**
	 * 加载标签信息
	 *
	 * @param fileName 标签信息所在的文件夹，null-关闭当前标签信息
	 * @return 传入null且当前未加载时返回false；否则返回true。
	 */
	public boolean loadLabelInfos(final String fileName) {
		// An empty path closes the catalog and sends WhatLabelList. It returns false instead when
		// nothing was loaded.
		if (TextUtils.isEmpty(fileName)) {
			synchronized (DzApplication.lock) {
				if (TextUtils.isEmpty(mBasePath)) return false;
			}

			closeLabelInfos();
			piLabelChanged.sendWhat(WhatLabelList);
			return true;
		}

		final String basePath = FileUtils.appendSeparator(fileName);
		// The folder is created first so that paths built from it resolve before the asynchronous
		// load finishes.
		FileUtils.createDirectory(basePath); // 优先创建路径，避免其他函数找不到路径
		// Marks loading; every waitReady caller blocks until the worker sets stage 2.
		mInitStage = 1;
		final LabelsManager manager = this;
		new MessageWorkThread() {
			@Override
			public void loop() {
				// A missing or unparsable index gives an empty catalog, which is then rebuilt from
				// the files present.
				LabelInfos labelInfos = Base.parse(FileUtils.readText(basePath + fnLabels), LabelInfos.class);
				if (labelInfos == null) {
					labelInfos = new LabelInfos();
				}

				if (labelInfos.items == null) {
					labelInfos.items = new DzArrayList<LabelInfo>();
				}

				// An older index format forces every entry to be re-read from its file below.
				boolean updateFile = (StringUtils.compareVersion(labelInfos.fileVersion, FileVersion) < 0);
				boolean needSave = false;
				Map<String, LabelInfo> mapLabels = new HashMap<String, LabelInfo>();
				// Walks backward so removing index i does not skip entries. Null and nameless
				// entries are dropped. Among entries sharing a lowercase file name, the one
				// nearest the end is kept.
				for (int i = labelInfos.items.size() - 1; i >= 0; i--) {
					LabelInfo labelInfo = labelInfos.items.get(i);
					if ((labelInfo == null) || TextUtils.isEmpty(labelInfo.fileName) ||
							mapLabels.containsKey(StringUtils.toLowerCase(labelInfo.fileName))) {
						// 防止信息错乱
						labelInfos.items.remove(i);
						needSave = true;
						continue;
					}

					File labelFile = new File(basePath + labelInfo.fileName);
					if (labelFile.exists()) {
						// An existing file is re-read when its timestamp or size differs from the
						// stored values, e.g. after it was edited elsewhere. A file that cannot be
						// read drops its entry.
						if (updateFile ||
								(labelInfo.lastModified != labelFile.lastModified()) ||
								(labelInfo.fileSize != labelFile.length())) {
							if (!loadLabelInfo(labelInfo, labelFile)) {
								labelInfos.items.remove(i);
								needSave = true;
								continue;
							}

							needSave = true;
						}

						// Missing values get defaults: normal orientation, gap type Gap, and
						// darkness 255 in place of 0.
						if (labelInfo.orientation == null) {
							labelInfo.orientation = DzBitmap.Direction.Normal;
							needSave = true;
						}

						if (labelInfo.gapType == null) {
							labelInfo.gapType = LabelControl.GapType.Gap;
							needSave = true;
						}

						if (labelInfo.printDarkness == 0) {
							labelInfo.printDarkness = 255;
							needSave = true;
						}

						labelInfo.manager = manager;
						mapLabels.put(StringUtils.toLowerCase(labelInfo.fileName), labelInfo);
						continue;
					}

					// 文件不存在
					if (TextUtils.isEmpty(labelInfo.labelVersion)) {
						// 本地文件
						labelInfos.items.remove(i);
						needSave = true;
						continue;
					}

					// A versioned entry whose file is missing is kept, and its labelVersionL is
					// cleared so the content pass downloads it again. An unversioned one was
					// already dropped just above.
					if (!TextUtils.isEmpty(labelInfo.labelVersionL)) {
						// 文件已经删除，等待同步最新版本
						labelInfo.labelVersionL = null;
						needSave = true;
					}
				}

				// Only the local catalog adopts .wdfx files that are not in the index; cloud and
				// online folders list only server templates.
				if ((manager != sCloudLabels) && (manager != sOnlineLabels)) {
					List<String> files = FileUtils.listFileNames(basePath, "*.wdfx");
					if (files != null) {
						for (String file : files) {
							if (!mapLabels.containsKey(StringUtils.toLowerCase(file))) {
								File labelFile = new File(basePath + file);
								LabelInfo labelInfo = new LabelInfo(LabelsManager.this);
								if (loadLabelInfo(labelInfo, labelFile)) {
                                    labelInfos.items.add(labelInfo);
									mapLabels.put(StringUtils.toLowerCase(labelInfo.fileName), labelInfo);
									needSave = true;
                                }
							}
						}
					}
				}

				// Final order is by LabelInfoComparator: user template flag first, then name.
				DzArrayList<LabelInfo> sortedItems = new DzArrayList<LabelInfo>();
				sortedItems.addAll(labelInfos.items);
				sortedItems.sort(LabelInfoComparator);
				labelInfos.items = sortedItems; // 按比较函数排列

				if (!StringUtils.isEqual(labelInfos.fileVersion, FileVersion)) {
					labelInfos.fileVersion = FileVersion; // 通知更新文件
					needSave = true;
				}
				// 加载从本地获取的 labels 中存在的 template id
				if ((manager != sCloudLabels) && (manager != sOnlineLabels) && !CollectionUtil.isCollectionEmpty(labelInfos.items)) {
					// For local entries without a template ID, the ID is read from the label file
					// itself.
					for (LabelInfo info : labelInfos.items) {
						if (info != null ) {
							if (StringUtils.isBlank(info.template)) {
								loadLabelTemplateId(info, basePath + info.fileName);
							}
						}
					}
				}

				// All fields are published together under the lock and only then marked ready, so
				// waiters never see a half-built catalog.
				synchronized (DzApplication.lock) {
					mBasePath = basePath;
					mLabelInfos = labelInfos;
					mMapLabels = mapLabels;
					mInitStage = 2;
				}
				piLabelChanged.sendWhat(WhatLabelList);

				// The index is rewritten only when reconciliation changed something.
				if (needSave) {
					saveLabelInfos();
				}
				// 刷新云端模板及线上模板
				if (manager == sCloudLabels) {
					// Cloud and online catalogs then fetch their server list, posted to the main
					// thread.
					HandlerUtils.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							refreshCloudLabelsList(false);
						}
					});
				}
				if (manager == sOnlineLabels) {
					HandlerUtils.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							refreshOnlineLabelsList(false);
						}
					});
				}
			}
		}.start(4);

		return true;
	}

	/**
	 * Adds an entry for a file on disk after waiting for the catalog; a missing or unreadable file
	 * adds nothing.
	 */
	protected void onLabelAdded(String fileName) {
		if (!FileUtils.exists(fileName)) return;

		waitReady();
		LabelInfo labelInfo = new LabelInfo(this);
		if (loadLabelInfo(labelInfo, fileName)) {
			onLabelAdded(labelInfo);
		}
	}

	protected void onLabelAdded(LabelControl label) {
		waitReady();

		LabelInfo labelInfo = new LabelInfo(this);
		if (loadLabelInfo(labelInfo, label)) {
			onLabelAdded(labelInfo);
		}
	}

	/**
	 * Appends, re-sorts, maps by lowercase file name, sends WhatLabelAdded and schedules an index
	 * write. There is no duplicate check here; onLabelChanged sends already-known files to the
	 * update path instead.
	 */
	protected void onLabelAdded(LabelInfo labelInfo) {
		synchronized (DzApplication.lock) {
			String key = StringUtils.toLowerCase(labelInfo.fileName);

			mLabelInfos.items.add(labelInfo);
			Collections.sort(mLabelInfos.items, LabelInfoComparator);
			mMapLabels.put(key, labelInfo);

			piLabelChanged.sendWhatObject(WhatLabelAdded, labelInfo);
			saveLabelInfos();
		}
	}

	/**
	 * Refreshes the entry for a saved control, or adds one if the file is unknown. It returns the
	 * entry, or null for an empty file name or a failed read.
	 */
	public LabelInfo onLabelChanged(LabelControl label) {
		String key = StringUtils.toLowerCase(FileUtils.getName(label.getFileName()));
		if (TextUtils.isEmpty(key)) return null;

		waitReady();
		synchronized (DzApplication.lock) {
			LabelInfo labelInfo;
			if (mMapLabels.containsKey(key)) {
				labelInfo = mMapLabels.get(key);
				// The old name is kept so that a rename can be detected and trigger a re-sort.
				String labelName = labelInfo.labelName;
				if (!loadLabelInfo(labelInfo, label)) return null;

				onLabelChanged(labelName, labelInfo, label);
			} else {
				labelInfo = new LabelInfo(this);
				if (!loadLabelInfo(labelInfo, label)) return null;

				onLabelAdded(labelInfo);
			}

			return labelInfo;
		}
	}

	/**
	 * Same as the control form but reads the summary from the file, and passes no control on to
	 * the update path.
	 */
	public LabelInfo onLabelChanged(String fileName) {
		String key = StringUtils.toLowerCase(FileUtils.getName(fileName));
		if (TextUtils.isEmpty(key)) return null;

		waitReady();
		synchronized (DzApplication.lock) {
			LabelInfo labelInfo;
			if (mMapLabels.containsKey(key)) {
				labelInfo = mMapLabels.get(key);
				String labelName = labelInfo.labelName;
				if (!loadLabelInfo(labelInfo, fileName)) return null;

				onLabelChanged(labelName, labelInfo, null);
			} else {
				labelInfo = new LabelInfo(this);
				if (!loadLabelInfo(labelInfo, fileName)) return null;

				onLabelAdded(labelInfo);
			}

			return labelInfo;
		}
	}

	/**
	 * The list is re-sorted only when the name changes ignoring case, so "tag" becoming "Tag"
	 * keeps its place. If the changed file is the last opened one, WhatLabelOpened goes out on the
	 * local catalog with the control, which is null when called with a file name.
	 */
	protected void onLabelChanged(String oldLabelName, LabelInfo labelInfo, LabelControl label) {
		if (!StringUtils.equalsIgnoreCase(oldLabelName, labelInfo.labelName)) {
			List<LabelInfo> items = mLabelInfos.items;
			items.remove(labelInfo);
			items.add(labelInfo);
			Collections.sort(items, LabelInfoComparator);
		}

		piLabelChanged.sendWhatObject(WhatLabelUpdated, labelInfo);
		saveLabelInfos();

		if (StringUtils.equalsIgnoreCase(sLastRecentOpened, labelInfo.getFileName())) {
			LabelsManager.sLocalLabels.piLabelChanged.sendWhatObject(WhatLabelOpened, label);
		}
	}

	/**
	 * Removes the entry by lowercase file name, removes it from the opened labels, notifies and
	 * saves. If that changed the most recently opened label, the new one is announced on the local
	 * catalog. It returns null for an unknown file.
	 */
	public LabelInfo onLabelDeleted(String fileName) {
		String key = StringUtils.toLowerCase(FileUtils.getName(fileName));
		if (TextUtils.isEmpty(key)) return null;

		waitReady();
		synchronized (DzApplication.lock) {
			LabelInfo labelInfo = null;
			if (mMapLabels.containsKey(key)) {
				labelInfo = mMapLabels.get(key);
				mLabelInfos.items.remove(labelInfo);
				mMapLabels.remove(key);
				OpenedLabels.delete(fileName);
				piLabelChanged.sendWhatObject(WhatLabelDeleted, labelInfo);
				saveLabelInfos();

				String lastRecentOpened = OpenedLabels.sLastRecentOpened;
				String recentOpened = OpenedLabels.getRecentOpened();
				if (!StringUtils.equalsIgnoreCase(lastRecentOpened, recentOpened)) {
					sLocalLabels.piLabelChanged.sendWhatObject(WhatLabelOpened, recentOpened);
				}
			}

			return labelInfo;
        }
	};

	/**
	 * 如果是云端模板，需要判断是否需要重新加载云端模板信息。
	 */
	public boolean onLoginChanged(Login.LoginResult loginResult) {
		// Ignored for a missing result, login type 0 or an empty factory ID. Otherwise it reloads
		// the cloud catalog when the user changed, or refreshes the list for the same user. It
		// always returns false.
		if ((loginResult == null) || (loginResult.loginType == 0)) {
			return false;
		}

		if (TextUtils.isEmpty(loginResult.factoryID)) {
			return false;
		}

		waitReady();
		String loginUserID = LoginManager.getLoginUserID();
		synchronized (DzApplication.lock) {
			if (!StringUtils.equalsIgnoreCase(sCloudUserID, loginUserID)) {
				loadCloudLabelInfos(loginUserID);
			} else {
				refreshCloudLabelsList(false);
			}
		}

		return false;
	}

	/**
	 * 加载成功返回true。
	 */
	protected static boolean loadLabelInfo(LabelInfo labelInfo, String fileName) {
		// Fails without reading when the file does not exist.
		File file = new File(fileName);
		if (!file.exists()) return false;

		return loadLabelInfo(labelInfo, file);
	}

	/**
	 * 加载成功返回true。
	 */
	public static boolean loadLabelInfo(LabelInfo labelInfo, File file) {
		// Copies the summary fields and takes date and size from the file itself, so they match
		// what loadLabelInfos compares on the next start. It fails for a null entry or an
		// unreadable summary.
		if (labelInfo == null) return false;

		LabelControl.LabelSummary controlInfo = LabelControl.readSummary(file.getPath());
		if (controlInfo == null) return false;

		labelInfo.template = controlInfo.templateId;
		// The stored name is the bare file name taken from the summary's path.
		labelInfo.fileName = FileUtils.getName(controlInfo.filePath);
		labelInfo.labelName = controlInfo.labelName;
		labelInfo.internationalName = controlInfo.internationalName;
		labelInfo.labelWidth = controlInfo.labelWidth;
		labelInfo.labelHeight = controlInfo.labelHeight;
		labelInfo.orientation = controlInfo.orientation;
		labelInfo.gapType = controlInfo.gapType;
		labelInfo.printDarkness = controlInfo.printDarkness;
		labelInfo.dataFile = controlInfo.dataFile;
		labelInfo.labelType = controlInfo.labelType;
		labelInfo.lastModified = file.lastModified();
		labelInfo.fileSize = file.length();
		return true;
	}

	/**
	 * 加载成功返回true。
	 */
	protected static boolean loadLabelInfo(LabelInfo labelInfo, LabelControl label) {
		// Takes the same fields from an in-memory control, while date and size still come from its
		// file on disk. It always returns true.
		LabelControl.LabelSummary controlInfo = new LabelControl.LabelSummary(label);
		labelInfo.template = controlInfo.templateId;
		labelInfo.fileName = FileUtils.getName(controlInfo.filePath);
		labelInfo.labelName = controlInfo.labelName;
		labelInfo.internationalName = controlInfo.internationalName;
		labelInfo.labelWidth = controlInfo.labelWidth;
		labelInfo.labelHeight = controlInfo.labelHeight;
		labelInfo.orientation = controlInfo.orientation;
		labelInfo.gapType = controlInfo.gapType;
		labelInfo.printDarkness = controlInfo.printDarkness;
		labelInfo.dataFile = controlInfo.dataFile;
		labelInfo.labelType = controlInfo.labelType;
		File file = new File(label.getFileName());
		labelInfo.lastModified = file.lastModified();
		labelInfo.fileSize = file.length();

		return true;
	}

	/**
	 * 通过label view 加载标签信息。
	 *
	 * @param labelView 标签编辑view
	 * @return 如果加载失败，返回LabelInfo为null，否则不为null
	 */
	public static LabelInfo loadLabelInfo(LabelView labelView, final LabelsManager manager) {
		if (labelView == null) return null;

		// Returns an entry for the view's file, or null if the view is missing or its file cannot
		// be read.
		String fileName = labelView.getFileName();
		LabelInfo labelInfo = new LabelInfo(manager);
		if (!loadLabelInfo(labelInfo, fileName)) return null;

		return labelInfo;
	}

	public static LabelInfo loadLabelInfo(String fileName) {
		if (StringUtils.isEmpty(fileName)) return null;
		// The catalog is picked from the path text. A path containing none of "Local", "Online" or
		// "Remote" gives an entry with no manager, whose getFileName returns null.
		LabelsManager manager = getLabelsManagerFromLabelPath(fileName);
		LabelInfo labelInfo = new LabelInfo(manager);
		if (!loadLabelInfo(labelInfo, new File(fileName))) return null;

		return labelInfo;
	}

	/**
	 * 从标签文件中读取模板标识，成功返回true。
	 */
	protected static boolean loadLabelTemplateId(LabelInfo labelInfo, String fileName) {
		File file = new File(fileName);
		if (!file.exists()) return false;

		return loadLabelTemplateId(labelInfo, file);
	}

	public static boolean loadLabelTemplateId(LabelInfo labelInfo, File file) {
		if (labelInfo == null) return false;

		// Only the template ID is read and set; when the reader returns null, the field stays as
		// it was.
		String templateId = LabelControl.readTemplateId(file.getPath());
		if (templateId == null) return false;

		labelInfo.template = templateId;
		return true;
	}

	public static LabelsManager getLabelsManagerFromLabelPath(String fileName) {
		if (StringUtils.isEmpty(fileName)) return null;
		// The first match wins, in the order Local, Online, Remote, and the whole path is
		// searched, so a file name containing "Local" resolves to the local catalog.
		if (StringUtils.contains(fileName, "Local")) {
			return sLocalLabels;
		} else if (StringUtils.contains(fileName, "Online")) {
			return sOnlineLabels;
		} else if (StringUtils.contains(fileName, "Remote")) {
			return sCloudLabels;
		}
		return null;
	}



	/**
	 * The pending delayed index write, or null when none is scheduled.
	 */
	protected Runnable mAutoSaveRunnable;

	/**
	 * Coalesces index writes. The first call posts a write 100 ms later on the main handler, and
	 * later calls do nothing until it runs, so a burst of changes during a download pass causes
	 * few writes. The runnable snapshots path and JSON under the lock and writes outside it.
	 */
	protected void saveLabelInfos() {
		synchronized (DzApplication.lock) {
			if (mAutoSaveRunnable != null) return;

			mAutoSaveRunnable = new Runnable() {
				@Override
				public void run() {
					waitReady();
					String basePath;
					String value;
					synchronized (DzApplication.lock) {
						// Cleared first, so changes made while writing schedule another write.
						mAutoSaveRunnable = null;
						basePath = mBasePath;
						value = mLabelInfos.toString();
					}

					// Skipped when closeLabelInfos has emptied the path or the folder's parent no
					// longer exists.
					if (!TextUtils.isEmpty(basePath)) {
						if(DirUtils.isDirectory(FileUtils.getParent(basePath)))
						FileUtils.writeText(basePath + fnLabels, value);
					}
				}
			};

			HandlerUtils.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
		}
	}

	/**
	 * 根据规则排序一个标签信息列表。
	 */
	public static final Comparator<LabelInfo> LabelInfoComparator = new Comparator<LabelInfo>() {
		// Orders by userTemplateFlag ascending (e.g. 0 before 2), then by name. Entries must be
		// non-null.
		@Override
		public int compare(LabelInfo lhs, LabelInfo rhs) {
			if (lhs.userTemplateFlag != rhs.userTemplateFlag) {
				return lhs.userTemplateFlag - rhs.userTemplateFlag;
			} else {
				return StringUtils.compare(lhs.labelName, rhs.labelName);
			}
		}
	};

	public interface BatchDeleteLabelsCallback {
		void onSuccess();
	};

	/**
	 * Remaining queue of the running batch delete, consumed from the front.
	 */
	private static List<LabelInfo> mDeleteLabelInfos;
	public static BatchDeleteLabelsCallback mBatchDeleteCallback;
	/**
	 * 批量删除模板列表
	 * @param labelInfos
	 * @param callback
	 */
	public static void batchDeleteLabels(Context context,final List<LabelInfo> labelInfos, final BatchDeleteLabelsCallback callback) {
		// Announces WhatStartDeleteLabel on the cloud catalog, then deletes the labels one after
		// another.
		mDeleteLabelInfos = labelInfos;
		mBatchDeleteCallback = callback;
		sCloudLabels.piLabelChanged.sendWhat(WhatStartDeleteLabel);
		deleteLabels();
	}

	public static void deleteLabels() {
		if (mDeleteLabelInfos == null) {
			return;
		}

		List<List<LabelInfo>> newLabels = new ArrayList<List<LabelInfo>>();
		newLabels.add(mDeleteLabelInfos);
		if (mDeleteLabelInfos.size() > 0) {
			// The head is deleted first. The queue advances only when that deletion reports back
			// through the callback, which removes the head and recurses.
			LabelInfo labelInfo = mDeleteLabelInfos.get(0);

			DeleteLabelCallback deletecallback = new DeleteLabelCallback() {
				@Override
				public void deletedLabel() {
					mDeleteLabelInfos.remove(0);
					deleteLabels();
				}
			};

			deleteLabel(labelInfo, deletecallback);
		} else {
			// When both flags are set, the local catalog receives WhatAllLabelsDeleted.
			if (hasLocalLabelDeleted)
				sLocalLabels.piLabelChanged.sendWhat(WhatAllLabelsDeleted);
			else if (hasCloudLabelDeleted)
				sCloudLabels.piLabelChanged.sendWhat(WhatAllLabelsDeleted);
			if (mBatchDeleteCallback != null) {
				mBatchDeleteCallback.onSuccess();
			}
		}
	}

	/**
	 * 删除标签
	 */
	public static void deleteLabel(LabelInfo labelInfo, final DeleteLabelCallback deleteCallback) {
		// Routes by the owning catalog. Local files are deleted when permitted. Online labels are
		// not deleted here, and a toast explains this without the permission. Cloud labels go to
		// the server only if their file exists locally.
		if (labelInfo == null) { return; }

		final String labelFileName = labelInfo.getFileName();
		if (labelInfo.isLocal()) { // 本地
			if (LoginManager.canDeleteLocalTemplate()) {
				deleteLabel(LabelsManager.sLocalLabels, labelFileName, deleteCallback);
			}
		} else if (labelInfo.isOnline()) { // 在线
			if (!LoginManager.canDeleteOnlineTemplate()) {
				ToastUtils.show(ResIds.msg_label_delete_online);
			}
		} else if (labelInfo.isCloud()) { // 云端
			if (!LoginManager.canDeleteTemplate()) { return; }
			final File file = new File(labelFileName);
			boolean canDelete = FileUtils.exists(file.getPath());
			if (canDelete) {
				deleteLabel(LabelsManager.sCloudLabels, labelFileName, deleteCallback);
			}
		}
	}

	/**
	 * Local: removes every file in the label's folder whose name starts with its base name. Only
	 * if at least one file was removed does it update the catalog and call back.
	 */
	public static void deleteLabel(LabelsManager labels, final String labelFileName, final DeleteLabelCallback callback) {
		if (labels == LabelsManager.sLocalLabels) {
			// 删除标签文件及其相关文件
			String baseName = FileUtils.getBaseName(labelFileName);
			if (FileUtils.deleteFiles(FileUtils.getParent(labelFileName), baseName + "*.*") > 0) {
				labels.onLabelDeleted(labelFileName);
				if (null != callback) {
					hasLocalLabelDeleted = true;
					callback.deletedLabel();
				}
			}
		} else if (labels == LabelsManager.sCloudLabels) {
			String userID = LoginManager.getLoginID();
			// The template ID is taken from path segment 11. A path with 11 or fewer segments
			// skips the server call and calls back at once.
			String []fileNames = labelFileName.split(File.separator);
			if (fileNames.length <= 11) {
				callback.deletedLabel();
				return;
			}
			String chartFileName = FileUtils.getBaseName(fileNames[11]);
			deleteTemplateRequest(userID, chartFileName, new OnComplateRequest() {
				@Override
				public void onComplate(Object value) {
					// After the server confirms, local files and the entry are removed. Any other
					// result announces WhatAllLabelsDeleted on the cloud catalog without calling
					// back.
					if (value instanceof Template.DeleteTemplateInfo) {
						String baseName = FileUtils.getBaseName(labelFileName);
						if (FileUtils.deleteFiles(FileUtils.getParent(labelFileName), baseName + "*.*") > 0) {
							sCloudLabels.onLabelDeleted(labelFileName);
							if (null != callback) {
								hasCloudLabelDeleted = true;
								callback.deletedLabel();
							}
						}
					} else {
						sCloudLabels.piLabelChanged.sendWhat(WhatAllLabelsDeleted);
					}
				}
			});
		}
	}

	private static void deleteTemplateRequest(String loginID, String templateID, final OnComplateRequest callback) {
		RequestMethod method = RequestMethod.DELETE;
		// Both IDs are sent as query parameters of a DELETE request with no body.
		String url = LoginManager.sCloudURL + "/api/template?loginID=" + loginID + "&templateID=" + templateID;
		ApiResult.Listener<Template.DeleteTemplateInfo> listener = new ApiResult.Listener<Template.DeleteTemplateInfo>() {
			@Override
			public void onFailed(ApiResult apiResult) {
				super.onFailed(apiResult);

				if (callback != null) {
					callback.onComplate(apiResult);
				}
			}

			@Override
			public void onSucceed(Template.DeleteTemplateInfo templateInfo) {
				if (callback != null) {
					callback.onComplate(templateInfo);
				}
			}

		};

		ApiResult.request(url, (Map) null, method,
				Template.DeleteTemplateInfo.class, listener);
	}

	protected static List<String> mWaitDownloadFontList;
	/**
	 * 移动端检查字体文件，下载标签中用到的字体
	 */
	public static void checkFontsFromLabelControl(LabelControl labelControl) {
		if (labelControl == null) return;

		// 检查是否有文字
		for (Object baseControl : labelControl.getChildList().getItems()) {
			if (baseControl instanceof FontControl) {
				FontManager.downloadFont(((FontControl)baseControl).getFontName());
			} else if (baseControl instanceof GroupControl) {
				ObservableList controls = ((GroupControl)baseControl).getChildList();
				if (controls != null)  {
					for (Object subBaseControl : controls.getItems()) {
						if (subBaseControl instanceof FontControl) {
							FontManager.downloadFont(((FontControl) subBaseControl).getFontName());
						}
					}
				}
			}
		}
	}

	/**
	 * Loads every .wdfx file in the folder and checks its fonts; a path that is not a directory
	 * does nothing.
	 */
	public static void checkFontsFromPath(String labelPath) {
		if (!DirUtils.isDirectory(labelPath)) return;
		AbstractCollection<String> labelFlies = FileUtils.listFilesByFilter(labelPath, new StringUtils.Filter() {
			@Override
			public boolean isNeeded(String file) {
				return StringUtils.endsWith(file, ".wdfx");
			}
		});
		if (labelFlies == null) return;
		for (String labelFileName: labelFlies) {
			LabelControl labelControl = LabelControl.load(FileUtils.appendSeparator(labelPath) + labelFileName, new LabelParam(false));
			checkFontsFromLabelControl(labelControl);
		}
	}

	/**
	 * 标签信息
	 */
	public static class LabelInfo extends Base.CBase {
		/**
		 * Entries parsed from an index start without a manager until the loader assigns one.
		 */
		public LabelInfo() {
			this(null);
		}

		public LabelInfo(LabelsManager manager) {
			this.manager = manager;
		}

		/**
		 * 标签所在管理器
		 */
		@JSONField(serialize = false)
		protected LabelsManager manager;

		/**
		 * Catalog membership is decided by the identity of the owning manager.
		 */
		@JSONField(serialize = false)
		public boolean isLocal() { return manager == sLocalLabels; }
		@JSONField(serialize = false)
		public boolean isOnline() { return manager == sOnlineLabels; }
		@JSONField(serialize = false)
		public boolean isCloud() { return manager == sCloudLabels; }

		@JSONField(serialize = false)
		public LabelsManager getManager() { return manager; }

		/**
		 * 模板标识
		 */
		@JSONField
		public String template;
		/**
		 * 标签标识
		 */
		@JSONField
		public int labelFlag;
		/**
		 * 标签状态
		 */
		@JSONField
		public int labelState;
		/**
		 *模板文件云端版本
		 */
		@JSONField
		public String labelVersion;

        /**
         * 模板文件本地版本，用于和模板文件云端版本对比判断本地模板是否有修改
         */
        @JSONField
        public String labelVersionL;

		/**
		 * 标签名称
		 */
		@JSONField
		public String labelName;

        //支持标签的多语言名称
		@JSONField
		public String internationalName;
        //支持模板的归类
        /**
         * 模板的归类的Flag
         */
        @JSONField
        public int userTemplateFlag;


		/**
		 * 标签信息文件名称
		 */
		@JSONField
		public String fileName;
		/**
		 * File timestamp and size as last read. loadLabelInfos compares them with the file to
		 * decide on a re-read, and a size of 0 means the file is not yet downloaded.
		 */
		@JSONField
		public long lastModified;
		@JSONField
		public long fileSize;

		/**
		 * 标签宽度
		 */
		@JSONField
		public float labelWidth;
		/**
		 * 标签高度
		 */
		@JSONField
		public float labelHeight;
		/**
		 * 标签方向
		 */
		@JSONField
		public DzBitmap.Direction orientation;
		/**
		 * 标签类型
		 */
		@JSONField
		public LabelControl.GapType gapType;

		/**
		 * 打印浓度
		 */
		@JSONField
		public int printDarkness;
		/**
		 * 标签数据文件名称
		 */
		@JSONField
		public String dataFile;
		/**
		 * 标签打印类型
		 */
		@JSONField
		public LabelControl.LabelType labelType;
		/**
		 * 是否选择标签
		 */
		@JSONField
		public boolean isSelect;

		@JSONField(serialize = false)
		public String getFileName() {
			if (manager == null) return null;

			return manager.getFileName(this);
		}

		/**
		 * 获取显示时的名称
		 */
		@JSONField
		public String getShownLabelName() {
			// internationalName holds "code=name" pairs joined by "|=|". For example,
			// "en=Box|=|de=Kiste" with language "de" shows "Kiste"; without a match, labelName is
			// shown.
			if (StringUtils.isEmpty(internationalName)) return labelName;

			String firstStartKey = DzApplication.getLanguage().code;
			String sep = "[|]=[|]"; // 需要对"|"进行转义
			String[] names = internationalName.split(sep);
			for (String name : names) {
				if (StringUtils.contains(name, "=")) {
					String[] item = StringUtils.split(name, "=");
					if (StringUtils.isEqual(item[0], firstStartKey)) {
						return item[1];
					}
				}
			}

			return labelName;
		}
		@Override
		public Base.CResult compareTo(Base.CBase object) {
			if (object instanceof LabelInfo) {
				// 判断全部内容和标签版本
				return union(TextUtils.equals(toString(false), object.toString(false)) ?
								Base.CResult.Equal : Base.CResult.ContentChanged,
						TextUtils.equals(labelVersion, ((LabelInfo) object).labelVersion) ?
								Base.CResult.Equal : Base.CResult.VersionChanged);
			} else if (object instanceof Template.TemplateInfo) {
				// 仅仅判断改变的内容
				Template.TemplateInfo info = (Template.TemplateInfo) object;
				return union(
						((labelFlag != info.templateFlag) ||
								(labelState != info.templateState) ||
								(!TextUtils.equals(labelName, info.templateName)) ||
								(!TextUtils.equals(internationalName, info.internationalName)) ||
								(!TextUtils.equals(template, info.templateID))) ?
								Base.CResult.ContentChanged : Base.CResult.Equal,
						TextUtils.equals(labelVersion, info.templateVersion) ?
								Base.CResult.Equal : Base.CResult.VersionChanged);
			}

			return Base.CResult.BothChanged;
		}

		public boolean canUpload() {
			return LoginManager.canUploadTemplate();
		}

		/**
		 * Display equality: width, height, file name, modified time, catalog, full path and shown
		 * name; size and versions are ignored.
		 */
		public boolean equalsForShowMYShopTemplate(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LabelInfo labelInfo = (LabelInfo) o;

			return Float.compare(labelInfo.labelWidth, labelWidth) == 0
					&& Float.compare(labelInfo.labelHeight, labelHeight) == 0
					&& ObjectUtils.equalsNullSafe(fileName, labelInfo.fileName)
					&& lastModified == labelInfo.lastModified
					&& ObjectUtils.equalsNullSafe(getManager(), labelInfo.getManager())
					&& ObjectUtils.equalsNullSafe(getFileName(), labelInfo.getFileName())
					&& ObjectUtils.equalsNullSafe(getShownLabelName(), labelInfo.getShownLabelName());
		}

		/**
		 * Static form of canUpload; the entry must not be null.
		 */
		public static boolean canUoload(LabelInfo labelInfo) {
			return labelInfo.canUpload();
		}

		/**
		 * Local labels are always deletable, online ones never, cloud ones depending on login
		 * permission, and entries without a catalog never.
		 */
		public boolean canDelete() {
			if (isLocal()) { return true; }
			else if (isOnline()) { return false; }
			else if (isCloud()) {
				return LoginManager.canDeleteTemplate();
			}
			return false;
		}

	}

	/**
	 * 标签信息集合
	 */
	public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
		/**
		 * Index format version, compared against FileVersion when the catalog loads.
		 */
		@JSONField
		public String fileVersion;
	}
}
