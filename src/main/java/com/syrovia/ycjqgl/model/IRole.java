/*
 * Models roles and permissions for fastjson binding. Roles and Permissions wrap versioned lists
 * with a raw string field. Role links a name to a string of permission Ids, and Permission carries
 * a name, a numeric flag and a group. Both compareTo methods check every declared field and return
 * BothChanged for any other object type.
 */
package com.syrovia.ycjqgl.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

import java.io.Serializable;

public interface IRole {

    public static class Roles extends ApiResult.VersionItems<Role> {
        @JSONField
        public String roles;
    }

    public static class Role extends Base.CBase implements Serializable{
        @JSONField
        public String id;
        @JSONField
        public String roleName;
        /**
         * Permission Ids are held as one string, so compareTo treats any change in its text,
         * including reordering, as a difference.
         */
        @JSONField
        public String permissionIds;

        @Override
        public Base.CResult compareTo(Base.CBase b) {
            if (b instanceof Role) {
                Role other = (Role) b;
                return Base.CBase.union(
                        !TextUtils.equals(this.id, other.id)
                                || !TextUtils.equals(this.roleName, other.roleName)
                                || !TextUtils.equals(this.permissionIds, other.permissionIds)
                        , false);
            }
            return Base.CResult.BothChanged;
        }
    }

    public static class Permissions extends ApiResult.VersionItems<Permission>{
        @JSONField
        public String permissions;
    }

    public static class Permission extends Base.CBase implements Serializable {
        @JSONField
        public  String id; //权限Id
        @JSONField
        public String permissionName;//权限名称
        /**
         * Numeric flag that IFilter's FlagComparator uses to order permissions ascending.
         */
        @JSONField
        public int flag;//权限标识
        @JSONField
        public String groupName;//群组

        @Override
        public Base.CResult compareTo(Base.CBase b) {
            if (b instanceof Permission) {
                Permission other = (Permission) b;
                return Base.CBase.union(
                        !TextUtils.equals(this.id, other.id)
                                || !TextUtils.equals(this.permissionName, other.permissionName)
                                || this.flag != other.flag
                                || !TextUtils.equals(this.groupName, other.groupName)
                        , false);
            }
            return Base.CResult.BothChanged;
        }
    }
}
