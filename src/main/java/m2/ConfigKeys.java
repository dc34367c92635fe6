package m2;

import com.syrovia.ycjqgl.R;

/**
 * Ids of the settings of the cloud logo lists read through DzConfig: the service address and the logo type. The values are taken from R.
 */
public final class ConfigKeys {
    public static final int cloud_url = R.string.cloud_url;
    public static final int webapi_logo_type = R.string.webapi_logo_type;
}
