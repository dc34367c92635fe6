package permission;

import android.content.Context;

import com.syrovia.common.ToastUtils;
import com.syrovia.view.NetworkUtils;
import com.syrovia.ycjqgl.R;

/**
 * The check made before an action that needs the servers (adding a record, downloading files):
 * it may go ahead only with a connected network.
 */
public class PermissionChecker2 {
    /**
     * Whether the action may go ahead now; if not, the user is told there is no network.
     */
    public static boolean check(Context context) {
        if (NetworkUtils.NetworkChecker.isNetworkConnected(context)) {
            return true;
        }
        ToastUtils.show(R.string.dzview_msg_not_open_network);
        return false;
    }
}
