/*
 * Decodes "p" codes whose five-character body packs printer details, and checks them against a
 * Bluetooth address. parse maps the first three characters through UrlBase64 indexes into
 * category, weight and serial, and keeps the two trailing digits as suffix. isValidFor then
 * requires an address with the same suffix, a printer weight reported by BluetoothUtils that
 * equals weight, and a weightedSum equal to serial.
 */
package app.code.parse;

import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.UrlBase64;

/**
 * p 类型条码内容解析类。
 */
public class ShortCode extends CodeInfo {
    /**
     * Lookup for the low 3 bits of the second body character; indexes 5 to 7 have no entry.
     */
    public static final int[] WEIGHTS = {305, 180, 203, 300, 600};

    /**
     * 关键部分的第4、5位数字
     */
    public final String suffix;
    /**
     * 打印机类别
     */
    public final int category;
    /**
     * 打印机特征（例如：305，300，600，203等）
     */
    public final int weight;
    /**
     * 打印机序列号
     */
    public final int serial;

    protected ShortCode(String type, String code, String body, String prefix, String query
            , String suffix, int category, int weight, int serial) {
        super(type, code, body, prefix, query);

        this.suffix = suffix;
        this.category = category;
        this.weight = weight;
        this.serial = serial;
    }

    protected static ShortCode parse(String type, String code, String body, String prefix, String query) {
        // 关键部分必须是5位长度
        if (body.length() != 5) {
            return null;
        }

        // 关键部分的第4、5位必须为数字。
        String name = body.substring(3, 5);
        if (!TextUtils.isDigitsOnly(name)) {
            return null;
        }

        // 第一个字符为打印机类别
        int category = UrlBase64.indexOfUrlChar(body.charAt(0));
        if (category < 0 || category >= 64) {
            return null;
        }

        // 第二个字符：低3位为打印机特征索引，高3位为打印机序列号的高位
        int char2 = UrlBase64.indexOfUrlChar(body.charAt(1));
        if (char2 < 0 || char2 >= 64) {
            return null;
        }

        // 第三个字符为打印机序列号的低6位
        int char3 = UrlBase64.indexOfUrlChar(body.charAt(2));
        if (char3 < 0 || char3 >= 64) {
            return null;
        }
        // Example: a second index of 10 (binary 001010) and a third index of 7 give serial (1 <<
        // 6) | 7 = 71, and 10 & 7 = 2 gives weight 203.
        int serial = (char2 >>> 3 << 6) | char3;

        char2 &= 0x07;
        // Indexes past the table keep the raw 3-bit value as weight.
        int weight = char2 < WEIGHTS.length ? WEIGHTS[char2] : char2;

        // 创建条码对象
        return new ShortCode(type, code, body, prefix, query, name, category, weight, serial);
    }

    public boolean isValidFor(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if (address.length() < 10) {
            return false;
        }

        if (!StringUtils.right(address, 2).equalsIgnoreCase(suffix)) {
            return false;
        }

        BluetoothUtils.PrinterInfo info = new BluetoothUtils.PrinterInfo();

        BluetoothUtils.PrinterType printerType = BluetoothUtils.getPrinterType(address, info);
        if (printerType == BluetoothUtils.PrinterType.None) {
            return false;
        }

        if (weight != info.weight) {
            return false;
        }

        // weightedSum covers the whole address and is case-sensitive, so serial must match it
        // exactly.
        int serial = weightedSum(address);
        return serial == this.serial;
    }
}
