/*
 * Writes error and info logs and can mask part of the logged content. logError and logInfo skip
 * empty content and log the content as given. logErrorWithDetail joins the error text with a
 * masked copy of the content, produced by maskOddChars.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogHelper {
	private static final Pattern charPattern = Pattern.compile("");

	/**
	 * 字符串中匹配的字符每隔一个替换为 *
	 */
	private static String maskOddChars(String source) {
		if(TextUtils.isEmpty(source)) {
			return source;
		}

		int length = source.length();
		// A single character is always masked, without checking the pattern.
		if(1 == length) {
			return String.valueOf('*');
		}

		//奇数位置替换为 *
		StringBuilder buffer = new StringBuilder(length);
		// The counter v only advances on characters that match charPattern, so every second match
		// (the 2nd, 4th and so on) becomes '*'; if every character matches, "abcd" becomes "a*c*".
		for(int i = 0, v=1; i < length; i++) {
			char c = source.charAt(i);
			Matcher matcher = charPattern.matcher(String.valueOf(c));
			if(matcher.matches()) {
				if((v++ % 2) == 0) {
					c = '*';
				}
			}

			buffer.append(c);
		}

		return buffer.toString();
	}


	/**
	 * 拼接错误信息和掩码后的内容
	 */
	private static String buildMessage(String errorInfo, String content) {
		StringBuilder buffer = new StringBuilder(512);
		if (!TextUtils.isEmpty(errorInfo))
			buffer.append(errorInfo);

		if (!TextUtils.isEmpty(content))
			buffer.append(maskOddChars(content));

		return buffer.toString();
	}

	/**
	 * 生成日志文本，按需对内容掩码
	 */
	private static String buildLogText(String content, boolean isDecode) {
		StringBuilder buffer = new StringBuilder(512);
		// Empty or null content gives an empty string.
		if (TextUtils.isEmpty(content)) {
			//不做处理
		} else {
			if (isDecode) {
				buffer.append(maskOddChars(content));
			} else {
				buffer.append(content);
			}
		}

		return buffer.toString();
	}

	/**
	 * 输出错误日志
	 */
	public static void logError(String tag, String content) {
		if(TextUtils.isEmpty(content)) {
			return;
		}

		// The false flag means the content is logged without masking.
		String message = buildLogText(content, false);
		Log.e(tag, message);
	}
	
	public static void logErrorWithDetail(String tag, String errorInfo, String content) {
		if(TextUtils.isEmpty(errorInfo) && TextUtils.isEmpty(content)) {
			return;
		}

		// Unlike logError, this path always masks the content; either argument may be empty, but
		// not both.
		String message = buildMessage(errorInfo, content);
		Log.e(tag, message);
	}

	/**
	 * 输出调试日志
	 */
	public static void logInfo(String tag, String content) {
		if(TextUtils.isEmpty(content)) {
			return;
		}

		String message = buildLogText(content, false);
		Log.i(tag, message);

	}


}
