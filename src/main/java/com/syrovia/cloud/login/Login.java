package com.syrovia.cloud.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;

/**
 * Data of the cloud service's login and handshake calls (/api/login, /api/login/hello,
 * /api/version) and the login state kept between starts.
 */
public interface Login {
    /**
     * Parameters of POST /api/login.
     */
    class LoginRequest extends Base {
        /** 工厂名称 */
        @JSONField public String factoryName;
        /** 用户名称 */
        @JSONField public String username;
        /** 用户密码 */
        @JSONField public String password;
        /** 是否自动登录 */
        @JSONField public boolean loginAuto;
        @JSONField public String clientID;
        @JSONField public String clientOS;
        @JSONField public String clientType;
        @JSONField public String appName;
        @JSONField public String appVersion;
        @JSONField public String printerSerialNo;
        /** 设备唯一标识 */
        @JSONField public String uniDevID;
    }

    /**
     * Answer of /api/login. loginType 0 is logged out; 1 (factory), 2, 3 and 5 are the kinds of a
     * successful login; 90 and above mark a login under way (90) or refused (91).
     */
    class LoginResult extends Base {
        @JSONField public int loginType;
        @JSONField public String loginID;
        @JSONField public String factoryID;
        @JSONField public String factoryName;
        @JSONField public String userID;
        @JSONField public String username;
        @JSONField public String userEmail;
        @JSONField public String userPhone;
        @JSONField public String defaultUser;
        @JSONField public int factoryFlag;
        @JSONField public String templateVersion;
        @JSONField public String userVersion;
        @JSONField public String modelVersion;

        /**
         * Whether this is the result of a successful login.
         */
        @JSONField(serialize = false)
        public boolean isSuccessLogin() {
            return loginType > 0 && loginType < 90;
        }
    }

    /**
     * The login state saved in LoginStatus.bin: the last result and what the user typed, the
     * password as LoginManager.passwordDigest.
     */
    class LoginStatus extends Base {
        @JSONField public LoginResult loginResult = new LoginResult();
        @JSONField public String inputFactory;
        @JSONField public String inputUserName;
        @JSONField public String inputPassword;
    }

    /**
     * Parameters of GET /api/login/hello.
     */
    class HelloRequest extends Base {
        @JSONField public String loginID;
        @JSONField public String clientID;
        @JSONField public String clientOS;
        @JSONField public String clientType;
        @JSONField public String appName;
        @JSONField public String appVersion;
        @JSONField public String printerSerialNo;
        /** 定位区域名称 */
        @JSONField public String locateAreaName;
    }

    /**
     * Answer of /api/login/hello: the area pattern printers must match, the tokens (hex) handed to
     * the printer layer and the versions of the cloud data.
     */
    class HelloResult extends Base {
        @JSONField public String loginID;
        @JSONField public String laAllowPattern;
        @JSONField public String helloToken;
        @JSONField public String loginToken;
        @JSONField public String userVersion;
        @JSONField public String modelVersion;
        @JSONField public String templateVersion;
    }

    /**
     * Answer of GET /api/version.
     */
    class UserVersion extends Base {
        @JSONField public String userVersion;
        @JSONField public String modelVersion;
        @JSONField public String templateVersion;
    }
}
