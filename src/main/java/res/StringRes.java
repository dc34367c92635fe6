package res;

import com.syrovia.ycjqgl.R;

/**
 * String ids of the font manager (FontManager) and the online text recognition (OCROnline). The values are taken from R.
 */
public final class StringRes {
    public static final int file_download_net_error = R.string.file_download_net_error;
    public static final int font_refresh_count = R.string.font_refresh_count;
    public static final int font_refresh_over = R.string.font_refresh_over;
    public static final int ocr_api_key = R.string.ocr_api_key;
    public static final int ocr_secret_key = R.string.ocr_secret_key;
    public static final int str_user_other_font = R.string.str_user_other_font;
    public static final int webapi_font_type = R.string.webapi_font_type;
}
