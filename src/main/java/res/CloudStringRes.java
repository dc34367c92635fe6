package res;

import com.syrovia.ycjqgl.R;

/**
 * String id of the cloud service address, read by the cloud user lists. The values are taken from R.
 */
public final class CloudStringRes {
    public static final int cloud_url = R.string.cloud_url;
}
