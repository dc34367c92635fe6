/*
 * Parses "l" codes. After the trailing check digit is removed, a 32- or 36-character body is
 * shortened with IdGenerator.shortenId. Any other body must start with G, P, A or B and match that
 * letter's pattern and length parity.
 */
package app.code.parse;

import android.text.TextUtils;

import com.syrovia.common.IdGenerator;

import java.util.regex.Pattern;

/**
 * l 类型条码内容解析类。
 */
public class LabelCode extends CheckedCode {

    protected LabelCode(String type, String code, String body, String prefix, String query, int bodyCheck) {
        super(type, code, body, prefix, query, bodyCheck);
    }

    protected static LabelCode parse(String type, String code, String body, String prefix, String query) {
        // 获取关键部分的校验码。
        int bodyCheck = body.charAt(body.length() - 1) - 0x30;
        body = body.substring(0, body.length() - 1);
        // 根据不同的关键部分进行解析。
        if (body.length() == 32 || body.length() == 36) {
            body = IdGenerator.shortenId(body);
            if (TextUtils.isEmpty(body)) return null;
        } else {
            // The body is empty here when it held only its check digit.
            if (body.isEmpty()) return null;
            // G and A bodies need an odd length, so only 3, 5, 7, 9, 11 or 13 characters pass. P
            // bodies (PJBQ plus 8 to 12 digits) need an even length of 12, 14 or 16, and B bodies
            // (BQ plus 6 to 12 digits) need 8, 10, 12 or 14.
            switch (body.charAt(0)) {
                case 'G':
                    if (((body.length() & 1) != 1) || !Pattern.matches("^G[A-Z0-9]{2,12}$", body)) {
                        return null;
                    }
                    break;
                case 'P':
                    if (((body.length() & 1) != 0) || !Pattern.matches("^PJBQ[0-9]{8,12}$", body)) {
                        return null;
                    }
                    break;
                case 'A':
                    if (((body.length() & 1) != 1) || !Pattern.matches("^A[A-Z0-9]{2,12}$", body)) {
                        return null;
                    }
                    break;
                case 'B':
                    if (((body.length() & 1) != 0) || !Pattern.matches("^BQ[0-9]{6,12}$", body)) {
                        return null;
                    }
                    break;
                default:
                    return null;
            }
        }

        return new LabelCode(type, code, body, prefix, query, bodyCheck);
    }
}
