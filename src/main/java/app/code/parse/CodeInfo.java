/*
 * Turns scanned code links and raw code strings into typed code objects. parseUrl accepts only
 * links on the qr.example host and takes the type from the first path segment, or "p" when there
 * is just one segment, then passes the code to parseCode. parseCode splits off the final check
 * character and a one- or two-character prefix, verifies the check with checkChar, and create
 * builds the subclass for the type. Each rejection returns null instead of throwing.
 */
package app.code.parse;

import android.text.TextUtils;

import com.syrovia.common.StringUtils;
import com.syrovia.common.UrlBase64;

import java.net.URL;

/**
 * 条码内容解析类
 */
public class CodeInfo {
    /**
     * 类型标识（p、l、r、sl）
     */
    public final String type;
    /**
     * 条码内容
     */
    public final String code;
    /**
     * 关键部分
     */
    public final String body;
    /**
     * 关键部分之后、校验字符之前的一到两位标识
     */
    public final String prefix;
    /**
     * 查询附加参数
     */
    public final String query;

    protected CodeInfo(String type, String code, String body, String prefix, String query) {
        this.type = type;
        this.code = code;
        this.body = body;
        this.prefix = prefix;
        this.query = query;
    }

    /**
     * Type and body are uppercased unless the type is "p", so other types check case-insensitively
     * with an index in 0..24. For "p" the case is kept and the index spans 0..50. An empty type or
     * body yields the char 0.
     */
    public static char checkChar(String type, String body) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        if (TextUtils.isEmpty(body)) {
            return 0;
        }

        int base = 25;
        if (!"p".equalsIgnoreCase(type)) {
            type = StringUtils.toUpperCase(type);
            body = StringUtils.toUpperCase(body);
        } else {
            base = 51;
        }
        return UrlBase64.charOfUrlIndex((weightedSum(type) * 17 + weightedSum(body) * 19) % base);
    }

    /**
     * Each character code is weighted by its position i as i*13+17, and the total is taken mod
     * 253, giving 0..252; an empty or null string gives 0. Example: "AB" is 65*17 + 66*30 = 3085,
     * and 3085 % 253 = 49.
     */
    public static int weightedSum(String s) {
        if (!TextUtils.isEmpty(s)) {
            int sum = 0;
            for (int i = 0; i < s.length(); i++) {
                sum += s.charAt(i) * (i * 13 + 17);
            }
            return sum % 253;
        }
        return 0;
    }

    /**
     * 解析条码链接地址。
     *
     * @param url 条码链接地址。
     * @return 返回解析后的条码信息。
     */
    public static CodeInfo parseUrl(String url) {
        // 判断条码链接地址是否为空。
        if (TextUtils.isEmpty(url)) return null;
        url = url.trim();

        // Links that lost their leading "h" are repaired here; otherwise new URL would throw and
        // the link would be rejected.
        if (StringUtils.startsWith(url, "ttps://qr.example/l/")) {
            url = "h" + url;
        }
        try {
            // 解析条码链接地址。
            URL theUrl = new URL(url);
            // 判断域名是否合法。
            if (!StringUtils.isEqual("qr.example", theUrl.getHost())) {
                return null;
            }
            // 判断条码路径是否为空。
            String path = theUrl.getPath();
            if (TextUtils.isEmpty(path)) return null;

            // 去除路径中开头的"/"和结尾的"/"。
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // 将路径按"/"进行分割。
            String[] parts = StringUtils.split(path, "/");
            // One segment means a "p" code with no type. With more segments, the first is the type
            // and the second is the code, and any later segments are ignored.
            if (parts == null || parts.length == 0) {
                return null;
            } else if (parts.length == 1) {
                // 如果生成的数组长度为1，判断条码内容是否为空。
                if (TextUtils.isEmpty(parts[0])) return null;
                // 否则按 p 类型解析。
                return parseCode("p", parts[0], theUrl.getQuery());
            } else {
                // 如果生成的数组长度不为1，判断条码类型是否为空或者无效。
                if (TextUtils.isEmpty(parts[0]) || parts[0].length() > 2) {
                    return null;
                }
                // 判断条码内容是否为空。
                if (TextUtils.isEmpty(parts[1])) return null;
                // 解析条码内容。
                return parseCode(StringUtils.toLowerCase(parts[0]),
                        parts[1], theUrl.getQuery());
            }
        } catch (Throwable e) {
            // Malformed links and any other exception end as null.
            return null;
        }
    }

    /**
     * 解析条码正文。
     *
     * @param type 条码类型。
     * @param code 条码正文。
     * @return 返回解析后的条码信息。
     */
    public static CodeInfo parseCode(String type, String code, String query) {
        // 判断条码内容是否合法。
        if (TextUtils.isEmpty(code)) return null;
        // 判断条码长度是否正常。
        if (code.length() < 4) return null;
        // Uppercasing gives checkChar and the subclass patterns a single case, while "p" codes
        // stay case-sensitive.
        if (!"p".equalsIgnoreCase(type)) {
            code = StringUtils.toUpperCase(code);
        }
        // 最后一位为校验字符。
        int checkIndex = code.length() - 1;
        String prefix, body;
        // 校验字符之前的一位或两位作为标识，其余作为关键部分。
        int bodyLength = checkIndex - 2;
        // Example: in "1234567X" index 5 holds '6', a digit, so the prefix is "7" and the body is
        // "123456". In "12345A7X" it holds 'A', so the prefix is "A7" and the body is "12345". The
        // minimum length of 4 keeps the body non-empty.
        if (Character.isDigit(code.charAt(bodyLength))) {
            // 如果校验字符前的第二位为数字，表示标识只有一位。
            bodyLength++;
            prefix = code.substring(bodyLength, checkIndex);
            body = code.substring(0, bodyLength);
        } else {
            // 否则标识有两位。
            prefix = code.substring(bodyLength, checkIndex);
            body = code.substring(0, bodyLength);
            // 并且标识的第一位必须是字母。
            if (!Character.isAlphabetic(prefix.charAt(0))) {
                return null;
            }
        }

        // 判断条码关键部分的最后一位是否是数字。
        if (!Character.isDigit(body.charAt(body.length() - 1))) {
            return null;
        }
        // 检查校验字符是否正确。
        char checkChar = checkChar(type, code.substring(0, checkIndex));
        if (checkChar != code.charAt(checkIndex)) {
            return null;
        }

        // 完成条码内容检验，解析条码内容。
        return create(type, code, body, prefix, query);
    }

    /**
     * 根据条码类型创建条码信息
     */
    protected static CodeInfo create(String type, String code, String body, String prefix, String query) {
        // Well-formed codes of any other type still give null.
        if ("p".equalsIgnoreCase(type)) {
            return ShortCode.parse("p", code, body, prefix, query);
        } else if ("l".equalsIgnoreCase(type)) {
            return LabelCode.parse("l", code, body, prefix, query);
        } else if ("r".equalsIgnoreCase(type)) {
            return RouteCode.parse("r", code, body, prefix, query);
        } else if ("sl".equalsIgnoreCase(type)) {
            return HashCode.parse("sl", code, body, prefix, query);
        }
        return null;
    }
}
