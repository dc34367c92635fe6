/*
 * Holds sorting comparators and list filters for tobaccos, cities, users, print records,
 * collections, counties, roles and permissions. searchTobaccoList matches a query against a
 * tobacco's codes and descriptive fields. The specification and production-place filters narrow a
 * tobacco list by category, and sortTobaccosByTobaccoName orders it by name or price. Each search
 * and filter builds a new list and leaves the input unchanged, while sorting reorders the input in
 * place before copying it.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.ycjqgl.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.syrovia.view.ResourceUtils;

//过滤器
public interface IFilter {
    class TobaccoFilter {
        // 创建比较器类来实现升序逻辑
        public static class TobaccoNameComparator implements Comparator<ITobacco.Tobacco> {
            /**
             * Orders by name ascending and breaks ties by id, so tobaccos that share a name still
             * get a repeatable order.
             */
            @Override
            public int compare(ITobacco.Tobacco tobacco, ITobacco.Tobacco tobacco2) {
                if (StringUtils.isEqual(tobacco.tobaccoName, tobacco2.tobaccoName)) {
                    return StringUtils.compare(tobacco.id, tobacco2.id);
                }
                return StringUtils.compare(tobacco.tobaccoName, tobacco2.tobaccoName);
            }

        }

        /**
         * Each price is converted to BigDecimal and compared by numeric value, so 9.5 sorts before
         * 12.
         */
        public static class PriceComparator implements Comparator<ITobacco.Tobacco> {
            @Override
            public int compare(ITobacco.Tobacco t1, ITobacco.Tobacco t2) {
                return new BigDecimal(t1.price).compareTo(new BigDecimal(t2.price));
            }
        }

        /**
         * printTime values are compared with StringUtils.compare, so the order is that of the
         * stored times compared as strings.
         */
        public static class TobaccoPrintTimeComparator implements Comparator<ITobacco.Tobacco> {
            @Override
            public int compare(ITobacco.Tobacco tobacco, ITobacco.Tobacco tobacco2) {
                // 按打印时间排序
                return StringUtils.compare(tobacco.printTime, tobacco2.printTime);
            }
        }

        public static class ExtensionTobaccoNameComparator implements Comparator<ITobacco.TabacExtension> {
            @Override
            public int compare(ITobacco.TabacExtension t1, ITobacco.TabacExtension t2) {
                return StringUtils.compare(t1.tobaccoName, t2.tobaccoName);
            }
        }

        /**
         * Sorts data in place, then returns a copy. Type 0 sorts by name, 1 by ascending price and
         * 2 by descending price. Any other value leaves the order untouched but still returns a
         * copy.
         */
        public static List<ITobacco.Tobacco> sortTobaccosByTobaccoName(List<ITobacco.Tobacco> data, int type) {
            switch (type) {
                case 0:
                    data.sort(new TobaccoNameComparator());
                    break;
                case 1:
                    data.sort(new PriceComparator());
                    break;
                case 2:
                    // Descending order comes from reversing the ascending sort, which also
                    // reverses the relative order of equal prices.
                    data.sort(new PriceComparator());
                    Collections.reverse(data);
                    break;
            }
            return new ArrayList<>(data);
        }

        /**
         * 根据条码、名称等字段搜索卷烟
         */
        public static List<ITobacco.Tobacco> searchTobaccoList(List<ITobacco.Tobacco> data, String searchStr, boolean isFuzzy, boolean fromScan) {
            // Returns an empty list when DzArrays.isEmpty reports data empty, and every item when
            // searchStr is empty. Otherwise each tobacco is added at most once: the first matching
            // test adds it and continue skips the rest. Field values pass through
            // StringUtils.normalize, while searchStr is used as given.
            List<ITobacco.Tobacco> list = new ArrayList<>();
            if (DzArrays.isEmpty(data)) {
                return list;
            }

            // 显示到列表
            if (StringUtils.isEmpty(searchStr))
                list.addAll(data);
            else if (!DzArrays.isEmpty(data))
                for (ITobacco.Tobacco tobacco : data) {
                    // Fuzzy mode matches when the box code, bar code or QR code contains the
                    // query. For example, query 6901 matches box code 6901028.
                    if (isFuzzy) {//模糊查询
                        if (StringUtils.contains(StringUtils.normalize(tobacco.boxCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }
                        if (StringUtils.contains(StringUtils.normalize(tobacco.barCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }
                        if (StringUtils.contains(StringUtils.normalize(tobacco.qrCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }
                    } else {//精确查询
                        // Exact mode requires the whole normalized code to equal the query, so
                        // 6901 no longer matches 6901028.
                        if (StringUtils.isEqual(StringUtils.normalize(tobacco.boxCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }
                        if (StringUtils.isEqual(StringUtils.normalize(tobacco.barCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }
                        if (StringUtils.isEqual(StringUtils.normalize(tobacco.qrCode), searchStr)) {
                            list.add(tobacco);
                            continue;
                        }

                    }
                    // Searches started from a scan stop after the code checks, so a scanned code
                    // never matches through name, specification, place, tar or price.
                    if (fromScan) continue;//是扫码界面来不是列表界面来，则只比较条码和二维码，不进行比较系数
                    // Name, specification and place use contains matching in both fuzzy and exact
                    // modes.
                    if (StringUtils.contains(StringUtils.normalize(tobacco.tobaccoName), searchStr)) {
                        list.add(tobacco);
                        continue;
                    }

                    if (StringUtils.contains(StringUtils.normalize(tobacco.specification), searchStr)) {
                        list.add(tobacco);
                        continue;
                    }

                    if (StringUtils.contains(StringUtils.normalize(tobacco.proPlace), searchStr)) {
                        list.add(tobacco);
                        continue;
                    }

                    // Tar content and price match only when their String.valueOf text equals the
                    // query exactly.
                    if (StringUtils.isEqual(String.valueOf(tobacco.tarContent), searchStr)) {
                        list.add(tobacco);
                        continue;
                    }

                    if (StringUtils.isEqual(String.valueOf(tobacco.price), searchStr)) {
                        list.add(tobacco);
                        continue;
                    }

                }
            return list;
        }

        /**
         * Search for the list screen: fuzzy code matching plus the descriptive fields.
         */
        public static List<ITobacco.Tobacco> searchTobaccoList(List<ITobacco.Tobacco> data, String searchStr) {
            return searchTobaccoList(data, searchStr, true, false);
        }

        /**
         * 根据卷烟规格过滤
         */
        public static List<ITobacco.Tobacco> filterTobaccosBySpecification(List<ITobacco.Tobacco> data, String category) {
            // Keeps every tobacco when category is empty or equals the all-filter string.
            // Otherwise it keeps those whose specification equals category, and, when category is
            // the empty-filter string, those with no specification. For example, category "" keeps
            // all, while the empty-filter label keeps only items with a blank specification.
            List<ITobacco.Tobacco> list = new ArrayList<>();
            if (!DzArrays.isEmpty(data))
                for (ITobacco.Tobacco tobacco : data) {
                    if (StringUtils.isEqual(category, ResourceUtils.getString(R.string.tobacco_filter_all)) || TextUtils.isEmpty(category))
                        list.add(tobacco);
                    else if (StringUtils.isEqual(tobacco.specification, category))
                        list.add(tobacco);
                    else if (StringUtils.isEqual(category, ResourceUtils.getString(R.string.tobacco_filter_empty))
                            && StringUtils.isEmpty(tobacco.specification))
                        list.add(tobacco);
                }
            return list;
        }

        /**
         * 根据卷烟产地过滤
         */
        public static List<ITobacco.Tobacco> filterTobaccosByProPlace(List<ITobacco.Tobacco> data, String proPlaceName) {
            // Same rules as the specification filter, applied to proPlace. An empty value or the
            // all-filter string keeps everything, an exact place name keeps that place, and the
            // empty-filter string keeps items without a place.
            List<ITobacco.Tobacco> list = new ArrayList<>();
            if (!DzArrays.isEmpty(data))
                for (ITobacco.Tobacco tobacco : data) {
                    if (StringUtils.isEqual(proPlaceName, ResourceUtils.getString(R.string.tobacco_filter_all)) || TextUtils.isEmpty(proPlaceName))
                        list.add(tobacco);
                    else if (StringUtils.isEqual(tobacco.proPlace, proPlaceName))
                        list.add(tobacco);
                    else if (StringUtils.isEqual(proPlaceName, ResourceUtils.getString(R.string.tobacco_filter_empty))
                            && StringUtils.isEmpty(tobacco.proPlace))
                        list.add(tobacco);
                }
            return list;
        }
    }

    class CityFilter {

        // 按城市名字升序排序
        public static class CityNameComparator implements Comparator<ICity.City> {
            @Override
            public int compare(ICity.City city, ICity.City t1) {
                return StringUtils.compare(city.cityName, t1.cityName);
            }
        }

        // 按城市拼音升序排序
        public static class CityNamePinYinComparator implements Comparator<ICity.City> {
            @Override
            public int compare(ICity.City city, ICity.City t1) {
                // Orders by the pinyin field, not by cityName.
                return StringUtils.compare(city.pinyin, t1.pinyin);
            }
        }
    }

    class UserFilter {

        //创建比较器类来实现升序逻辑
        public static class UserNameComparator implements Comparator<IMyUser.MyUser> {

            public int compare(IMyUser.MyUser user, IMyUser.MyUser t1) {
                return StringUtils.compare(user.username, t1.username);
            }
        }

    }

    class PrintFilter{
        public static class PagesComparator implements Comparator<IPrintInfo.PrintInfo> {
            @Override
            public int compare(IPrintInfo.PrintInfo printInfo, IPrintInfo.PrintInfo t1) {
                // Subtracting page counts gives ascending order by pages, so a record with 2 pages
                // comes before one with 5.
                return  printInfo.pages - t1.pages;
            }
        }
    }

    class CollectFilter {

        public static class CollectNameComparator implements Comparator<ICollect.Collect> {
            @Override
            public int compare(ICollect.Collect collect, ICollect.Collect t1) {
                return StringUtils.compare(collect.collectName, t1.collectName);
            }
        }
    }


    class CountyFilter{
        // 创建比较器类来实现升序逻辑
        public static class CountyNameComparator implements Comparator<ICounty.County> {
            @Override
            public int compare(ICounty.County county, ICounty.County t1) {
                return  StringUtils.compare(county.countyName,t1.countyName);
            }
        }
    }

    class RoleFilter {

        // 角色名称排序比较器
        public static class RoleNameComparator implements Comparator<IRole.Role> {
            @Override
            public int compare(IRole.Role role1, IRole.Role role2) {
                // 使用自定义方法进行字符串比较
                return StringUtils.compare(role1.roleName, role2.roleName);
            }
        }

    }

    class PermissionFilter {
        // 权限标识排序比较器
        public static class FlagComparator implements Comparator<IRole.Permission> {
            /**
             * Subtracting flags gives ascending flag order, so flag 1 sorts before flag 3.
             */
            @Override
            public int compare(IRole.Permission permission1, IRole.Permission permission2) {
                // 按flag字段升序排序
                return permission1.flag - permission2.flag;
            }
        }
    }
}
