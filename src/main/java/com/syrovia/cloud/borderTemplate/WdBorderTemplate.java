/*
 * Describes the cloud border list as JSON-mapped data. BorderInfos wraps a versioned list of
 * BorderInfo entries and adds the version of the local storage format. Each BorderInfo carries
 * display names, a group, a download address, a version and flag bits. Its compareTo tells whether
 * another entry differs in its descriptive fields or only in version. It also derives from its
 * download address the three local file names that the manager deletes, maps and downloads.
 */
package com.syrovia.cloud.borderTemplate;

import a1.b_2;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.y_2;

import java.util.ArrayList;
import java.util.List;

public interface WdBorderTemplate {


    class BorderInfos extends ApiResult.VersionItems<BorderInfo> {
        /**
         * Set by the manager to its FileVersion constant whenever a list is installed. A saved
         * file whose value ranks lower is discarded on load.
         */
        @JSONField
        public String fileVersion; // BorderInfos 本地存储文件的版本号
    }

    class BorderInfo extends Base.CBase {
        @JSONField
        public String borderName; // logo名称
        @JSONField
        public String groupName; // 分类
        @JSONField
        public String downloadURL; // logo图片下载地址
        @JSONField
        public String borderVersion; // logo版本号, 用于判断是否更新
        @JSONField
        public int sortIndex; // logo排序
        /**
         * Read as a bit mask through hasFlag, where bit value 1 is Flag_Background.
         */
        @JSONField
        public int borderFlag; // logo标识 1为背景
        @JSONField
        public String borderNameF; // logo名称 繁体
        @JSONField
        public String groupNameF; // 分类 繁体
        @JSONField
        public String borderVersionL;//; Logo适用的标签头版本号
        
        
        public static final int Flag_Background = 0x01;

        @Override
        public Base.CResult compareTo(Base.CBase another) {
            if (another instanceof BorderInfo) {
                BorderInfo ai = (BorderInfo) another;

                // Two separate flags go to union. The first is true when any name, group, address
                // or flag value differs, and the second when borderVersion differs. sortIndex and
                // borderVersionL take no part, so a change to them alone counts as no change.
                return Base.CBase.union(!TextUtils.equals(borderName, ai.borderName)
                                || !TextUtils.equals(borderNameF, ai.borderNameF)
                                || !TextUtils.equals(groupName, ai.groupName)
                                || !TextUtils.equals(groupNameF, ai.groupNameF)
                                || !TextUtils.equals(downloadURL, ai.downloadURL)
                                || (borderFlag != ai.borderFlag),
                        !TextUtils.equals(borderVersion, ai.borderVersion));
            }

            // Anything that is not a BorderInfo, null included, is reported as changed on both
            // counts.
            return Base.CResult.BothChanged;
        }

        // 该Border关联的本地文件名。
        public List<String> getBorderFullName() {
            // Returns null when there is no download address, so callers must check for null.
            // Otherwise the list holds three names, for markers #1, #2 and #3 in that order.
            if (TextUtils.isEmpty(downloadURL))
                return null;
            // Each name puts its marker between the results of y_2.r and y_2.t on the address.
            // Slashes become underscores before the b_2.g prefix and the _dtmp suffix are added,
            // so no slash from the address remains in the name part.
            String s1 =  y_2.x(downloadURL) + y_2.r(downloadURL)+ "#1" + y_2.t(downloadURL);
            String s2 =  y_2.x(downloadURL) + y_2.r(downloadURL)+ "#2" + y_2.t(downloadURL);
            String s3 =  y_2.x(downloadURL) + y_2.r(downloadURL)+ "#3" + y_2.t(downloadURL);
            List<String> files = new ArrayList<>();
            files.add(b_2.g + s1.replace('/', '_') + "_dtmp");
            files.add(b_2.g + s2.replace('/', '_') + "_dtmp");
            files.add(b_2.g + s3.replace('/', '_') + "_dtmp");
            return files;
        }

        public boolean hasFlag(int flag) {
            // Example: borderFlag 3 with Flag_Background (1) gives 3 & 1 = 1, which is true.
            // borderFlag 2 gives 0, which is false.
            return ((borderFlag & flag) != 0);
        }

        @Override
        public String toString() {
            // Joins the three local names with ", ". An entry without an address prints as an
            // empty string.
            String str = "";
            List<String> fullNames = getBorderFullName();
            if (fullNames == null)
                return str;

            for (int i = 0; i < fullNames.size(); i++) {
                String fullName = fullNames.get(i);
                if (i == 0) {
                    str += fullName;
                } else {
                    str += ", " + fullName;
                }
            }

            return str;
        }
    }
}
