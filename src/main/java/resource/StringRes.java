package resource;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the title-bar printer status. The values are taken from R.
 */
public final class StringRes {
    public static final int dzp_str_printer = R.string.dzp_str_printer;
}
