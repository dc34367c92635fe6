package app.code.parse;

/**
 * r 类型条码内容解析类：a route code. Its body is taken as it is; the app does not act on it.
 */
public class RouteCode extends CodeInfo {

    protected RouteCode(String type, String code, String body, String prefix, String query) {
        super(type, code, body, prefix, query);
    }

    protected static RouteCode parse(String type, String code, String body, String prefix, String query) {
        return new RouteCode(type, code, body, prefix, query);
    }
}
