package network;

import com.yanzhenjie.nohttp.IBasicRequest;

/**
 * Settings the app puts on its NoHttp requests before queueing them.
 */
public class RequestHelper {
    /**
     * Readies a request to one of the app's servers; with json true the server is asked for a
     * JSON answer.
     */
    public static void prepareRequest(IBasicRequest request, boolean json) {
        if (request != null && json) {
            request.addHeader("Accept", "application/json");
        }
    }

    /**
     * Gives the request timeoutMs milliseconds both to connect and to wait for data.
     */
    public static void setTimeout(IBasicRequest request, int timeoutMs) {
        if (request == null) return;
        request.setConnectTimeout(timeoutMs);
        request.setReadTimeout(timeoutMs);
    }
}
