/*
 * Static helpers for Android views and text: screen size and density read from the context's
 * display metrics, fallbacks for blank strings, fixed-decimal number formatting with HALF_UP
 * rounding, and setup of single-line EditText fields. The number formatters all end in
 * formatNumberWithDigits, with two fraction digits unless the caller gives another count.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class ViewUtils {

	/**
	 * A null context or null display metrics gives 0 rather than throwing, so callers should treat
	 * 0 as an unknown size; the width and density getters work the same way.
	 */
	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (metrics != null) ? metrics.heightPixels : 0;
	}

	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (metrics != null) ? metrics.widthPixels : 0;
	}

	public static float getDensity(Context context) {
		if (context == null) {
			return 0;
		}

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (metrics != null) ? metrics.density : 0;
	}

	public static String defaultEmpty(String text) {
		return defaultIfBlank(text, "");
	}

	/**
	 * The text is trimmed only for the blank test, and non-blank input comes back untrimmed: "  a
	 * " is returned as is, while "   " or null yields defaultText.
	 */
	public static String defaultIfBlank(String text, String defaultText) {
		return TextUtils.isEmpty(StringUtils.trim(text)) ? defaultText : text;
	}

	public static String formatNumber(double value) {
		return formatNumberGrouped(value, false);
	}

	public static String formatNumberLocalized(double value) {
		return TextFormatter.localize(formatNumberGrouped(value, false));
	}

	public static String formatNumberGrouped(double value, boolean isGrouping) {
		return formatNumberWithDigits(value, isGrouping, 2);
	}

	/**
	 * Builds a new NumberFormat for the default locale on each call, with the minimum and maximum
	 * fraction digits both set to digits. For example, 1234.5 with grouping and 2 digits gives
	 * "1,234.50" in an English locale, and 2.5 with 0 digits rounds half up to "3".
	 */
	public static String formatNumberWithDigits(double value, boolean isGrouping, int digits) {
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(isGrouping);
		format.setMinimumFractionDigits(digits);
		format.setMaximumFractionDigits(digits);
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	/**
	 * The input type is changed only when bDecimal is true; otherwise the field keeps the type it
	 * already had. Setting the text moves the cursor to its end, and an empty or null text leaves
	 * the current content alone.
	 */
	public static void setupSingleLineEdit(EditText editText, String hint, String text, boolean bDecimal) {
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
		editText.setMaxLines(1);
		editText.setSingleLine();
		editText.setTextSize(15);
		if (bDecimal) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			editText.setSelection(text.length());
		}
	}

	/**
	 * Each inserted chunk is dropped whole if any of its characters lacks the ASCII-ness given by
	 * bAscii, so true keeps ASCII input only and false keeps everything else. setFilters replaces
	 * every filter already on the view, length limits included.
	 */
	public static void setCharFilter(EditText editText, final boolean bAscii) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i ++) {
					if (bAscii != StringUtils.isAsciiChar(source.charAt(i))) {
						return "";
					}
				}

				// Returning null tells the framework to keep the inserted chunk as typed, while
				// the empty string above drops the whole chunk.
				return null;
			}

		};

		editText.setFilters(new InputFilter[] { filter });
	}

}
