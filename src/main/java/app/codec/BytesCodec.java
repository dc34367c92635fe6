/*
 * Turns a printer's factory-information text into fields. parse checks the length and prefix of
 * the text, Base64-decodes it and hands the bytes to parseBytes. parseBytes checks a two-byte
 * header, then unpacks fixed byte positions into FactoryInfo, using toHexString to render the
 * serial-number bytes as hex, last byte first.
 */
package app.codec;

import android.util.Log;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.StringUtils;

import java.util.Base64;

public class BytesCodec {
	/**
	 * 将字节数组 [beginIndex, endIndex) 区间按逆序转换为16进制字符串
	 */
	public static String toHexString(byte[] tmpbuf, int beginIndex, int endIndex, boolean isBig) {
		if (null == tmpbuf) return null;
		StringBuilder sb = new StringBuilder();
		if (isBig) {
			sb.append("");
		}
		// Walks from endIndex - 1 down to beginIndex, so bytes come out in reverse order; when
		// beginIndex >= endIndex the result is empty.
		for(int i = endIndex - 1; i >= beginIndex; i--) {
			sb.append(ByteUtils.byteToHex(tmpbuf[i]));
		}
		return sb.toString();
	}
	
	/**
	 * 厂商自定义信息
	 */
	public static class FactoryInfo {
		public short modelCode;
		public short widthDots;         //! 打印机出纸宽度（点数）
		public short paperType;
		public short heightDots;        //! 打印机出纸高度（点数）
		public short speedLevel;
		public String serialNumber;     //! 打印机序列号
		public char flagChar;           //! 特殊识别字符
		public short checksum;
		
		/**
		 * 解析打印机的厂商自定义信息
		 */
		public static FactoryInfo parse(String model) {
			// Needs at least 16 characters starting with "NT"; anything else returns null without
			// decoding.
			if (StringUtils.isEmpty(model))  return null;
			if (model.length() < 16) return null;
			if ((model.charAt(0) != 'N') || (model.charAt(1) != 'T')) return null;
			try {
				return parseBytes(Base64.getDecoder().decode(model));
			} catch (Throwable e) {
				// Invalid Base64 or any other decoding failure is logged and turned into a null
				// result.
				Log.i("", "DetongFactoryInfo.valueOf() exception!");
			}
			return null;
		}

		/**
		 * 解析打印机的厂商自定义信息
		 */
		public static FactoryInfo parseBytes(byte[] info) {
			FactoryInfo factoryInfo = null;
			// Needs 14 bytes or more, the first two being the ASCII characters '5' and '3';
			// otherwise the result is null.
			if ((null != info) && (info.length >= 14)) {
				if ((info[0] == '5') && (info[1] == '3')) {
					factoryInfo = new FactoryInfo();
					factoryInfo.modelCode = (short) ByteUtils.toUnsigned(info[2]);
					// Stored in units of 20 dots: a raw byte of 24 gives 480, and the maximum of
					// 255 gives 5100, which still fits in a short.
					factoryInfo.widthDots = (short)((short) ByteUtils.toUnsigned(info[3]) * 20);
					factoryInfo.paperType = (short) ByteUtils.toUnsigned(info[4]);
					factoryInfo.heightDots = (short)((short) ByteUtils.toUnsigned(info[5]) * 20);
					factoryInfo.speedLevel = (short) ByteUtils.toUnsigned(info[6]);
					// Bytes 7 to 10, rendered last byte first.
					factoryInfo.serialNumber = toHexString(info, 7, 11, false);
					factoryInfo.flagChar = (char)info[11];
					factoryInfo.checksum = (short) ByteUtils.toUShort(info[12], info[13]);
				}
			}
			return factoryInfo;
		}
	}
}
