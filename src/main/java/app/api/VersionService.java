/*
 * Requests the app version record for the logged-in user, keeps a clone in a static field and
 * posts code 2 on the notifier. A failure goes to UserService.logout, which keeps the session for
 * network failures.
 */
package app.api;

import com.syrovia.common.HandlerHelper;
import com.syrovia.ycjqgl.model.ApiResult;
import com.syrovia.ycjqgl.model.ApiResult.Listener;
import com.syrovia.ycjqgl.model.IUserMessage;
import com.syrovia.ycjqgl.model.IVersion;
import com.syrovia.common.DzApplication;

public class VersionService {
    public static final HandlerHelper notifier = new HandlerHelper();

    public static IVersion.Version version;

    public static void requestVersion() {
        String url = IUserMessage.getURL()+"/api/Version?loginID="+IUserMessage.getLoginID();

        Listener<IVersion.Version> listener = new Listener<IVersion.Version>(){
            @Override
            public void onSucceed(IVersion.Version version) {
                super.onSucceed(version);
                // Stays null until the first successful request and is replaced on each later one.
                VersionService.version = (IVersion.Version) version.clone();
                VersionService.notifier.sendWhat(2);
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                UserService.logout(DzApplication.getContext(), result);
            }
        };
        ApiResult.request(url, IVersion.Version.class, listener);
    }
}
