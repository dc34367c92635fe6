/*
 * Holds app-wide settings as public static fields that other classes read and overwrite directly,
 * with no accessors or locking. ChooseCityActivity, for one, compares currentCityName with the
 * default_choose_city string to tell whether a city is picked, writes the chosen city back here
 * and then calls GlobalManager.save(true). The option lists and scan-type arrays are built once,
 * when the class is first initialized. The lists resolve their text through ResourceUtils at that
 * moment, so they keep the language active then unless a caller reassigns them.
 */
package com.syrovia.ycjqgl.common;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.ycjqgl.R;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共参数设置
 */
public class DzPublicSetting {

    public static Map<String, Integer> cityLabelIndexes = new HashMap<>();

    public static Map<String, LabelsManager.LabelInfo> cityLabels = new HashMap<>();

    public static int labelSource = 0;

    /**
     * Stored as the ordinal of LabelControl.GapType.Gap rather than as the enum value. Reordering
     * the GapType constants would change which gap type an already stored number refers to.
     */
    public static int gapType = LabelControl.GapType.Gap.ordinal();

    public static int printDensity = 0;

    public static int printCopies = 1;

    public static boolean collateCopies = true;

    public static Map<String,String> localPrices = new HashMap<>();

    public static int scanScope = 2;

    public static boolean showAllPrice = true;

    public static boolean printPrice = true;

    public static boolean editPriceEnabled = true;

    /**
     * 用户选择的城市
     */
    public static String currentCityName = ResourceUtils.getString(R.string.default_choose_city);

    /**
     * 准备登录的城市
     */
    public static String loginCityName = ResourceUtils.getString(R.string.default_choose_city);

    /**
     * 扫码方式
     */
    public static final int[] eanScanTypes={
            HmsScanBase.EAN8_SCAN_TYPE,
            HmsScanBase.EAN13_SCAN_TYPE,
            HmsScanBase.UPCCODE_A_SCAN_TYPE,
            HmsScanBase.UPCCODE_E_SCAN_TYPE
    };

    /**
     * The five remaining one-dimensional HmsScanBase formats, grouped apart from eanScanTypes so
     * the two sets can be enabled separately.
     */
    public static final int[] oneDScanTypes = {
            HmsScanBase.CODABAR_SCAN_TYPE,
            HmsScanBase.CODE39_SCAN_TYPE,
            HmsScanBase.CODE93_SCAN_TYPE,
            HmsScanBase.CODE128_SCAN_TYPE,
            HmsScanBase.ITF14_SCAN_TYPE
    };

    /**
     * 排序方式
     */
    public static List<String> sortOptions = new ArrayList<String>() {
        {
            // Double-brace initialization: each list is an anonymous ArrayList subclass whose
            // instance initializer adds the entries in the order written. A caller choosing by
            // position depends on this order of the three sort entries.
            add(ResourceUtils.getString(R.string.tobacco_sort_tobaccoName));
            add(ResourceUtils.getString(R.string.tobacco_sort_price_asc));
            add(ResourceUtils.getString(R.string.tobacco_sort_price_desc));
        }
    };


    /**
     * 商品规格
     */
    public static List<String> specificationOptions = new ArrayList<String>() {
        {
            // Three entries in fixed order; the list is mutable, so anything appended at runtime
            // is visible to every reader.
            add(ResourceUtils.getString(R.string.tobacco_specification_hardBox));
            add(ResourceUtils.getString(R.string.tobacco_specification_softBox));
            add(ResourceUtils.getString(R.string.tobacco_specification_other1));
        }
    };


    /**
     * 商品产地
     */
    public static List<String> productionPlaces = new ArrayList<String>() {
        {
            // 36 entries in the order written. Index-based lookups break if an entry is inserted
            // or removed here.
            add(ResourceUtils.getString(R.string.tobacco_proPlace_beijing));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_shanghai));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_tianjin));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_chongqing));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_anhui));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_fujian));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_gansu));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_guangdong));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_guangxi));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_guizhou));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_hainan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_hebei));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_henan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_heilongjiang));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_hubei));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_hunan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_jilin));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_jiangsu));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_jiangxi));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_liaoning));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_neimenggu));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_ningxia));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_qinghai));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_shandong));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_shanxi_1));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_shanxi_2));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_sichuan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_xizang));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_xinjiang));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_yunnan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_zhejiang));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_aomen));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_xianggang));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_taiwan));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_guowai));
            add(ResourceUtils.getString(R.string.tobacco_proPlace_other1));
        }
    };

    /**
     * 打印机浓度设置
     */
    public static List<String> densityOptions = new ArrayList<String>() {
        {
            // 15 entries, where position n holds printer_concentration_(n+1). For example, index 0
            // is printer_concentration_1 and index 14 is printer_concentration_15.
            add(ResourceUtils.getString(R.string.printer_concentration_1));
            add(ResourceUtils.getString(R.string.printer_concentration_2));
            add(ResourceUtils.getString(R.string.printer_concentration_3));
            add(ResourceUtils.getString(R.string.printer_concentration_4));
            add(ResourceUtils.getString(R.string.printer_concentration_5));
            add(ResourceUtils.getString(R.string.printer_concentration_6));
            add(ResourceUtils.getString(R.string.printer_concentration_7));
            add(ResourceUtils.getString(R.string.printer_concentration_8));
            add(ResourceUtils.getString(R.string.printer_concentration_9));
            add(ResourceUtils.getString(R.string.printer_concentration_10));
            add(ResourceUtils.getString(R.string.printer_concentration_11));
            add(ResourceUtils.getString(R.string.printer_concentration_12));
            add(ResourceUtils.getString(R.string.printer_concentration_13));
            add(ResourceUtils.getString(R.string.printer_concentration_14));
            add(ResourceUtils.getString(R.string.printer_concentration_15));
        }
    };

    /**
     * 打印速度设置
     */
    public static List<String> speedOptions = new ArrayList<String>() {
        {
            // Five entries with the same offset: index 0 is printer_speed_1 and index 4 is
            // printer_speed_5.
            add(ResourceUtils.getString(R.string.printer_speed_1));
            add(ResourceUtils.getString(R.string.printer_speed_2));
            add(ResourceUtils.getString(R.string.printer_speed_3));
            add(ResourceUtils.getString(R.string.printer_speed_4));
            add(ResourceUtils.getString(R.string.printer_speed_5));
        }
    };
}
