package resource;

import com.syrovia.ycjqgl.R;

/**
 * Attribute array of CurrPrinterStateTextView and the indices into it. The values are taken from R.
 */
public final class StyleableRes {
    public static final int[] CurrPrinterStateTextView = R.styleable.CurrPrinterStateTextView;
    public static final int CurrPrinterStateTextView_errorTextColor = R.styleable.CurrPrinterStateTextView_errorTextColor;
    public static final int CurrPrinterStateTextView_normalTextColor = R.styleable.CurrPrinterStateTextView_normalTextColor;
}
