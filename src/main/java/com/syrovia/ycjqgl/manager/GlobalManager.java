/*
 * Keeps the app's template, printing, scan and city settings between runs, and starts and stops
 * the app-wide managers. load reads a GlobalSetting from a file under the private path and copies
 * each field, with defaults applied, into static fields of DzPublicSetting, which the rest of the
 * app reads and changes. save copies those fields back and always writes the file, while
 * save(boolean) writes only when something differs or a write is forced. init loads the settings
 * before starting the other managers, and fini stops the managers and then saves.
 */
package com.syrovia.ycjqgl.manager;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.common.DzArrays;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.syrovia.ycjqgl.common.DzPublicSetting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 参数设置全局管理类。
 */
public class GlobalManager extends com.syrovia.cloud.GlobalManager {
	/**
	 * 缓存的设置文件名。
	 */
	public static final String fnGlobalSetting = "GlobalSetting.bin";

	/**
	 * 该设置文件的真实对象。
	 */
	public static GlobalSetting sGlobalSetting = new GlobalSetting();

	/**
	 * 参数设置缓存类。
	 */
	public static class GlobalSetting extends Base {
		/**
		 * 保存所有标签模板中的Id || 选择使用的模版号
		 */
		@JSONField
		public Map<String, Integer> selectTemplateMap;

		/**
		 * 记录用户在标签编辑界面最后一次选择的模板信息
		 */
		@JSONField
		public Map<String, LabelsManager.LabelInfo> userChooseTemplateMap;

		/**
		 * 记录用户选择的标签模板组别
		 */
		@JSONField
		public int userChooseTemplateGroup;

		/**
		 * 记录用户选择的浓度
		 */
		@JSONField
		public int userChooseConcentration;

		/**
		 * 记录用户选择的份数
		 */
		@JSONField
		public int userChooseCopies;

		/**
		 * 撕纸间距类型
		 */
		@JSONField
		public int userGapType;

		/**
		 * 记录用户选择的扫码模式
		 */
		@JSONField
		public int scanScope;

		/**
		 * 所有本地烟
		 */
		@JSONField
		public Map<String, String> localTobaccoMap;


		/**
		 * 是否启用显示所有价格
		 */
		@JSONField
		public Boolean enableShowAllPrice;

		/**
		 * 是否启用打印价格
		 */
		@JSONField
		public Boolean enablePrintPrice;

		/**
		 * 是否启用逐条打印
		 */
		@JSONField
		public Boolean isCollateCopies;

		/**
		 * 是否编辑临时价格
		 */
		@JSONField
		public Boolean enableEditTemporaryPrice;

		/**
		 * 本地当前选择的城市
		 */
		@JSONField
		public String localChooseCityName;

		/**
		 * 登录当前选择的城市
		 */
		@JSONField
		public String loginChooseCityName;
	}

	/**
	 * 从缓存中读入设置。
	 */
	public static boolean load() {
		// Reads the settings file and parses it into a new GlobalSetting; a null result returns
		// false and leaves sGlobalSetting and every DzPublicSetting field as they were.
		GlobalSetting globalSetting = Base.parse(FileUtils.readText(com.syrovia.cloud.GlobalManager.sPrivatePath + fnGlobalSetting), GlobalSetting.class);
		if (globalSetting == null) {
			return false;
		}
		sGlobalSetting = globalSetting;

		// Both maps are cleared and refilled in place rather than replaced, so code holding the
		// DzPublicSetting maps sees the loaded content; an absent or empty saved map leaves them
		// empty.
		DzPublicSetting.cityLabelIndexes.clear();
		if (!DzArrays.isEmpty(sGlobalSetting.selectTemplateMap)) {
			DzPublicSetting.cityLabelIndexes.putAll(sGlobalSetting.selectTemplateMap);
		}

		DzPublicSetting.cityLabels.clear();
		if (!DzArrays.isEmpty(sGlobalSetting.userChooseTemplateMap)) {
			DzPublicSetting.cityLabels.putAll(sGlobalSetting.userChooseTemplateMap);
		}

		// Defaults applied below, for example: a saved density of -3 becomes 0, a gap type of 0
		// becomes the ordinal of Gap, and copies of 0 become 1, while negative copies are kept as
		// they are.
		DzPublicSetting.labelSource = sGlobalSetting.userChooseTemplateGroup;
		//浓度不小于0
		DzPublicSetting.printDensity = Math.max(sGlobalSetting.userChooseConcentration, 0);
		//间隙类型默认为Gap
		DzPublicSetting.gapType = sGlobalSetting.userGapType <= 0 ? LabelControl.GapType.Gap.ordinal() : sGlobalSetting.userGapType;
		//打印份数默认为1
		DzPublicSetting.printCopies = sGlobalSetting.userChooseCopies == 0 ? 1 : sGlobalSetting.userChooseCopies;
		// Takes the saved map object itself, so localPrices shares it with sGlobalSetting and
		// becomes null when the field was not stored.
		DzPublicSetting.localPrices = sGlobalSetting.localTobaccoMap;
		// A stored scan scope of 0, which is also what an absent int field holds, becomes 2; any
		// other value passes through.
		DzPublicSetting.scanScope = sGlobalSetting.scanScope == 0 ? 2 : sGlobalSetting.scanScope;
		//是否显示所有价格默认开启
		if (sGlobalSetting.enableShowAllPrice == null) {
			// Writing the default back into sGlobalSetting means a later save(false) sees no
			// difference for this flag until the user changes it.
			sGlobalSetting.enableShowAllPrice = true;
		}
		DzPublicSetting.showAllPrice = sGlobalSetting.enableShowAllPrice;
		//是否打印价格默认开启
		if (sGlobalSetting.enablePrintPrice == null) {
			sGlobalSetting.enablePrintPrice = true;
		}
		DzPublicSetting.printPrice = sGlobalSetting.enablePrintPrice;
		//是否启用临时价格编辑默认开启
		if (sGlobalSetting.enableEditTemporaryPrice == null) {
			sGlobalSetting.enableEditTemporaryPrice = true;
		}
		DzPublicSetting.editPriceEnabled = sGlobalSetting.enableEditTemporaryPrice;
		//城市名为空时使用默认城市
		DzPublicSetting.currentCityName = StringUtils.isEmpty(sGlobalSetting.localChooseCityName) ? ResourceUtils.getString(R.string.default_choose_city) : sGlobalSetting.localChooseCityName;
		// Both city names fall back to the default city string when empty, but the default is not
		// written back, so the next save(false) sees a difference and writes the file.
		DzPublicSetting.loginCityName = StringUtils.isEmpty(sGlobalSetting.loginChooseCityName) ? ResourceUtils.getString(R.string.default_choose_city) : sGlobalSetting.loginChooseCityName;
		//是否启用逐条打印默认开启
		if (sGlobalSetting.isCollateCopies == null) {
			sGlobalSetting.isCollateCopies = true;
		}
		DzPublicSetting.collateCopies = sGlobalSetting.isCollateCopies;

		return true;
	}

	/**
	 * 保存所有设置。
	 */
	public static boolean save() {
		// Copies every field unconditionally and always writes; the result is whatever writeText
		// reports.
		boolean saved = false;
		// Maps are stored by reference, so after this sGlobalSetting and DzPublicSetting share the
		// same map objects.
		sGlobalSetting.selectTemplateMap = DzPublicSetting.cityLabelIndexes;
		sGlobalSetting.userChooseTemplateMap = DzPublicSetting.cityLabels;
		sGlobalSetting.userChooseTemplateGroup = DzPublicSetting.labelSource;
		sGlobalSetting.userChooseConcentration = DzPublicSetting.printDensity;
		sGlobalSetting.userChooseCopies = DzPublicSetting.printCopies;
		sGlobalSetting.userGapType = DzPublicSetting.gapType;
		sGlobalSetting.localTobaccoMap = DzPublicSetting.localPrices;
		sGlobalSetting.scanScope = DzPublicSetting.scanScope;
		sGlobalSetting.enableShowAllPrice = DzPublicSetting.showAllPrice;
		sGlobalSetting.enablePrintPrice = DzPublicSetting.printPrice;
		sGlobalSetting.enableEditTemporaryPrice = DzPublicSetting.editPriceEnabled;
		sGlobalSetting.localChooseCityName = DzPublicSetting.currentCityName;
		sGlobalSetting.loginChooseCityName = DzPublicSetting.loginCityName;
		sGlobalSetting.isCollateCopies = DzPublicSetting.collateCopies;

		String content = sGlobalSetting.toString(false);

		saved = FileUtils.writeText(com.syrovia.cloud.GlobalManager.sPrivatePath + fnGlobalSetting, content);

		return saved;
	}

	/**
	 * Writes only when some DzPublicSetting value differs from sGlobalSetting, or when the caller
	 * passes true to force a write. Example: with nothing changed and false passed, it returns
	 * true without touching the file; after a single change, it returns what writeText reports.
	 */
	public static boolean save(boolean saved) {
		// Maps and boxed flags are compared with equalsNullSafe, ints with !=, and city names with
		// StringUtils.isEqual; each difference is copied into sGlobalSetting before the write.
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.cityLabelIndexes, sGlobalSetting.selectTemplateMap)) {
			sGlobalSetting.selectTemplateMap = DzPublicSetting.cityLabelIndexes;
			saved = true;
		}
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.cityLabels, sGlobalSetting.userChooseTemplateMap)) {
			sGlobalSetting.userChooseTemplateMap = DzPublicSetting.cityLabels;
			saved = true;
		}
		if (DzPublicSetting.labelSource != sGlobalSetting.userChooseTemplateGroup) {
			sGlobalSetting.userChooseTemplateGroup = DzPublicSetting.labelSource;
			saved = true;
		}
		if (DzPublicSetting.printDensity != sGlobalSetting.userChooseConcentration) {
			sGlobalSetting.userChooseConcentration = DzPublicSetting.printDensity;
			saved = true;
		}
		if (DzPublicSetting.printCopies != sGlobalSetting.userChooseCopies) {
			sGlobalSetting.userChooseCopies = DzPublicSetting.printCopies;
			saved = true;
		}
		if (DzPublicSetting.gapType != sGlobalSetting.userGapType) {
			sGlobalSetting.userGapType = DzPublicSetting.gapType;
			saved = true;
		}
		// localPrices is compared by reference, so edits made inside the same map object do not by
		// themselves count as a change.
		if (DzPublicSetting.localPrices != sGlobalSetting.localTobaccoMap) {
			sGlobalSetting.localTobaccoMap = DzPublicSetting.localPrices;
			saved = true;
		}
		if (DzPublicSetting.scanScope != sGlobalSetting.scanScope) {
			sGlobalSetting.scanScope = DzPublicSetting.scanScope;
			saved = true;
		}
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.showAllPrice, sGlobalSetting.enableShowAllPrice)) {
			sGlobalSetting.enableShowAllPrice = DzPublicSetting.showAllPrice;
			saved = true;
		}
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.printPrice, sGlobalSetting.enablePrintPrice)) {
			sGlobalSetting.enablePrintPrice = DzPublicSetting.printPrice;
			saved = true;
		}
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.editPriceEnabled, sGlobalSetting.enableEditTemporaryPrice)) {
			sGlobalSetting.enableEditTemporaryPrice = DzPublicSetting.editPriceEnabled;
			saved = true;
		}
		if (!StringUtils.isEqual(DzPublicSetting.currentCityName, sGlobalSetting.localChooseCityName)) {
			sGlobalSetting.localChooseCityName = DzPublicSetting.currentCityName;
			saved = true;
		}
		if (!StringUtils.isEqual(DzPublicSetting.loginCityName, sGlobalSetting.loginChooseCityName)) {
			sGlobalSetting.loginChooseCityName = DzPublicSetting.loginCityName;
			saved = true;
		}
		if (!ObjectUtils.equalsNullSafe(DzPublicSetting.collateCopies, sGlobalSetting.isCollateCopies)) {
			sGlobalSetting.isCollateCopies = DzPublicSetting.collateCopies;
			saved = true;
		}

		if (!saved)
			return true;

		String content = sGlobalSetting.toString(false);
		saved = FileUtils.writeText(com.syrovia.cloud.GlobalManager.sPrivatePath + fnGlobalSetting, content);

		return saved;
	}

	//region 内部
	/**
	 * 唯一的实例对象。
	 */
	public static final GlobalManager sGlobalManager = new GlobalManager();

	/**
	 * Settings are loaded first, so DzPublicSetting already holds the saved values or the defaults
	 * when the managers below start; the parent init runs last.
	 */
	@Override
	public void init(CmActivity cmActivity) {
		// 先读入缓存设置
		load();

		OperationalControl.init();
		FontManager.init(cmActivity);
		LoginManager.init(cmActivity);

        LabelsManager.init(cmActivity);
        HistoryManager.init(cmActivity);
		// The printer manager receives the same private path that the settings file lives under.
		DzPrinterManager.start(cmActivity, sPrivatePath);

		super.init(cmActivity);
	}

	@Override
	public void fini() {
		// Each manager's fini runs before the settings are saved, and for LocalTobaccoManager,
		// PrintHistoryManager and TabacExtensionManager this writes any save still pending; the
		// parent fini runs last.
		HistoryManager.fini();
		LabelsManager.fini();
		OperationalControl.fini();
		FontManager.fini();
		LoginManager.fini();
		VersionManager.fini();
		PrintHistoryManager.fini();
		TabacExtensionManager.fini();
		TobaccoManager.fini();
		LocalTobaccoManager.fini();
		DzPrinterManager.release();

		save();// 再保存设置

		super.fini();
	}

	@Override
	public String getFirstUnusedName(BaseControl c) {
		// Ignores the control and asks the local label collection for a name.
		return LabelsManager.sLocalLabels.getFirstUnusedName();
	}

	@Override
	public boolean isLabelNameUsed(BaseControl c, String name) {
		return LabelsManager.sLocalLabels.isLabelNameUsed(name);
	}
	//endregion 内部

	@Retention(RetentionPolicy.SOURCE)
	public @interface SETTING_TYPE_ENUMS {
		/**
		 * String keys for setting categories, kept in an annotation that is retained only in
		 * source.
		 */
		String TEMPLATE = "template";
		String SCAN_MODE = "scanMode";
		String PRINT = "print";
		String CITY = "city";
	}
}
