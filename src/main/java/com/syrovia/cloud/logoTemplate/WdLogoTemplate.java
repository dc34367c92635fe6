/*
 * Defines the JSON-mapped logo catalogue: a versioned list of logo entries with its file version
 * and language, where each entry carries group and logo names, version strings, a server-relative
 * download path, bit flags and a sort position. Entries compare themselves field by field and
 * derive the local cache path for their downloaded file.
 */
package com.syrovia.cloud.logoTemplate;

import storage.CacheDirs;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.cloud.Base;

public interface WdLogoTemplate {
    class LogoInfos extends ApiResult.VersionItems<LogoInfo>{
        // 标签LOGO文件的版本号
        @JSONField
        public String fileVersion;
        // 列表的语言
        @JSONField
        public String language;
    }

    class LogoInfo extends Base.CBase {
        // 中文组名称
        @JSONField
        public String groupName;
        // 英文组名称
        @JSONField
        public String groupNameF;
        // 中文LOGO名称
        @JSONField
        public String logoName;
        // 英文LOGO名称
        @JSONField
        public String logoNameF;
        // LOGO对应的标准版本号
        @JSONField
        public String logoVersion;
        // LOGO对应的最新版本号
        @JSONField
        public String logoVersionL;
        // 下载路径，需要与云服务地址拼接
        @JSONField
        public String downloadURL;
        // LOGO标志: Flag_xxxx
        @JSONField
        public int logoFlag;
        // LOGO排列顺序
        @JSONField
        public int sortIndex;

        @Override
        public Base.CResult compareTo(Base.CBase obj) {
            // Anything that is not a LogoInfo is reported as BothChanged. Otherwise the first flag
            // passed to union covers names, groups, download path and flags, and the second covers
            // logoVersion alone; logoVersionL and sortIndex take no part.
            if (!(obj instanceof LogoInfo)) return Base.CResult.BothChanged;
            LogoInfo info = (LogoInfo) obj;
            return union(
                    !TextUtils.equals(logoName, info.logoName) ||
                            !TextUtils.equals(logoNameF, info.logoNameF) ||
                            !TextUtils.equals(groupName, info.groupName) ||
                            !TextUtils.equals(groupNameF, info.groupNameF) ||
                            !TextUtils.equals(downloadURL, info.downloadURL) ||
                            logoFlag != info.logoFlag,
                    !TextUtils.equals(logoVersion, info.logoVersion)
            );
        }

        public String getLogoFullName() {
            // Slashes become underscores so every logo sits flat in the cache root, e.g. "a/b.png"
            // gives cacheRoot + "a_b.png_dtmp"; null when there is no download path.
            if (TextUtils.isEmpty(downloadURL)) return null;
            return CacheDirs.cacheRoot + downloadURL.replace('/', '_') + "_dtmp";
        }

        /**
         * 判断是否包含指定的标志。
         *
         * @param flag one of Flag_xxxx
         * @return true 包含，false 不包含
         */
        public boolean hasFlag(int flag) {
            // Bitwise test: with logoFlag 3 and Flag_Background 1, 3 & 1 = 1 gives true; a flag of
            // 0 always gives false.
            return (logoFlag & flag) != 0;
        }
        @Override
        public String toString() {
            return getLogoFullName();
        }
        public static final int Flag_Background = 0x0001;

    }
}
