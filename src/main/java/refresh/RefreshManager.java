package refresh;

import android.os.Handler;
import android.os.Looper;

import com.syrovia.editor.label.control.GroupControl;

import java.util.Date;

/**
 * Keeps the date and time fields of a label on the current time while the label is shown: once a
 * second it has them take the time again and, when any text changed, runs the given action (e.g.
 * to draw the label again).
 */
public class RefreshManager {
    /**
     * A control whose text follows the clock.
     */
    public interface Refreshable {
        /**
         * Whether the text depends on the time at all; deep: whether it changes from second to
         * second (shows a time).
         */
        boolean needsRefresh(boolean deep);

        /**
         * Sets the text for date. Returns whether it was set; with neither refreshParent nor save
         * the text is only set when it can't depend on the time.
         */
        boolean refreshText(Date date, boolean refreshParent, boolean save);
    }

    protected static final long INTERVAL = 1000;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Runnable onRefreshed;
    protected GroupControl label;
    protected boolean started;

    protected final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            GroupControl target = label;
            if (target != null && target.needsRefresh(false) && target.refreshTime(new Date(), false, true) && onRefreshed != null) {
                onRefreshed.run();
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public RefreshManager(Runnable onRefreshed) {
        this.onRefreshed = onRefreshed;
    }

    /**
     * The label whose fields are kept on time; null for none.
     */
    public void setLabel(GroupControl label) {
        this.label = label;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }
}
