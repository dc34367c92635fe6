package logserver;

import com.syrovia.common.DzLog;
import com.syrovia.view.HandlerUtils;

/**
 * State of DzLog's link to the external log-server app. The server's config arrives through
 * com.syrovia.receiver.LogReceiver; while it asks for forwarding (mode != 0) a timer sends the
 * server this app's logger list every HEARTBEAT_INTERVAL ms, so the server keeps seeing the
 * client as alive.
 */
public class ServerState {
    /**
     * Milliseconds between two status reports while forwarding is on.
     */
    public static final long HEARTBEAT_INTERVAL = 10000;

    /**
     * The config last received from the log server. null until the server has sent one, and
     * again after stopTimer(); with null or mode 0 nothing is forwarded.
     */
    public static volatile DzLog.LogConfig config = null;

    protected static boolean timerRunning = false;

    protected static final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            synchronized (ServerState.class) {
                if (!timerRunning) return;
            }
            DzLog.LogConfig current = config;
            if (current != null && current.mode != 0) {
                new DzLog.StatusSender().run();
            }
            HandlerUtils.getMainHandler().postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /**
     * Starts the link timer; a second call while it runs changes nothing.
     */
    public static void startTimer() {
        synchronized (ServerState.class) {
            if (timerRunning) return;
            timerRunning = true;
        }
        HandlerUtils.getMainHandler().postDelayed(heartbeat, HEARTBEAT_INTERVAL);
    }

    /**
     * Stops the link timer and drops the server's config, so forwarding ends until the server
     * sends a new one.
     */
    public static void stopTimer() {
        synchronized (ServerState.class) {
            timerRunning = false;
        }
        HandlerUtils.getMainHandler().removeCallbacks(heartbeat);
        config = null;
    }
}
