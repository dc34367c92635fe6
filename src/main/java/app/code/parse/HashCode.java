/*
 * Parses "sl" codes. The last body digit becomes a check value, the remaining 32 or 36 characters
 * are shortened by IdGenerator.shortenId, and an empty result rejects the code.
 */
package app.code.parse;

import android.text.TextUtils;

import com.syrovia.common.IdGenerator;

/**
 * sl 类型条码内容解析类。
 */
public class HashCode extends CheckedCode {

    protected HashCode(String type, String code, String body, String prefix, String query, int bodyCheck) {
        super(type, code, body, prefix, query, bodyCheck);
    }

    protected static HashCode parse(String type, String code, String body, String prefix, String query) {
        // 获取关键部分的校验码。
        int bodyCheck = body.charAt(body.length() - 1) - 0x30;
        body = body.substring(0, body.length() - 1);

        int bodyLength = body.length();
        if (bodyLength != 32 && bodyLength != 36) return null;

        body = IdGenerator.shortenId(body);
        if (TextUtils.isEmpty(body)) return null;

        return new HashCode(type, code, body, prefix, query, bodyCheck);
    }
}
