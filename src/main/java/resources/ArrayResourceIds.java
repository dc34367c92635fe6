package resources;

import com.syrovia.ycjqgl.R;

/**
 * String-array ids of the date and time formats a date/time field offers (DateTimeControl). The
 * values are taken from R.
 */
public final class ArrayResourceIds {
    public static final int DateFormat = R.array.DateFormat;
    public static final int TimeFormat = R.array.TimeFormat;
}
