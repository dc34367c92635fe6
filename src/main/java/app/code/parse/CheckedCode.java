package app.code.parse;

/**
 * 关键部分带校验数字的条码（l、sl 类型）：the body ended in a check digit, which is kept apart
 * from it.
 */
public class CheckedCode extends CodeInfo {
    /**
     * 关键部分最后一位的校验数字（0–9）
     */
    public final int bodyCheck;

    protected CheckedCode(String type, String code, String body, String prefix, String query, int bodyCheck) {
        super(type, code, body, prefix, query);
        this.bodyCheck = bodyCheck;
    }
}
