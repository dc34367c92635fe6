/*
 * Runs a hierarchical state machine whose state int holds up to four nested levels, one per byte,
 * with the outermost level in the top byte. A subclass implements stateEvent. treatEvent offers
 * each event to the current state from the innermost level outward until a level handles it, and
 * changeState sends EVENT_EXIT to the levels being left and EVENT_ENTRY to the levels being
 * entered. postEvent and the tick methods queue events on a lazily created Handler whose callback
 * feeds them into treatEvent on that Handler's thread. A changeState issued from inside stateEvent
 * during another change is deferred until the current change completes.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

public abstract class MiniStateMachine {
    /**
     * Entry, exit and tick codes share one consecutive block; EVENT_TICK0 has the same value as
     * EVENT_TICK, and ticks 0 to 9 map to EVENT_TICK plus their index.
     */
    public static final int EVENT_ENTRY = 2130706673;
    public static final int EVENT_EXIT = 2130706674;
    public static final int EVENT_TICK = 2130706675;
    public static final int EVENT_TICK0 = 2130706675;
    public static final int EVENT_TICK1 = 2130706676;
    public static final int EVENT_TICK2 = 2130706677;
    public static final int EVENT_TICK3 = 2130706678;
    /**
     * RESULT_NOTTREATED lets treatEvent pass the event to the enclosing level; any other value
     * stops the search and is returned as is.
     */
    public static final int RESULT_FAILED = 4;
    public static final int RESULT_NOTTREATED = 0;
    public static final int RESULT_PENDING = 2;
    public static final int RESULT_SUCCESS = 3;
    public static final int RESULT_TREATED = 1;
    public static final int STATE_NONE = 0;
    public static final DzLog Log = DzLog.getLogger("MiniFsm");
    protected static boolean DEBUG = false;
    /**
     * mAsyncState, mAsyncwParam and mAsynclParam hold the latest deferred changeState call while
     * mAsyncStateChange is 2.
     */
    protected int mAsyncState;
    protected Object mAsynclParam;
    protected int mAsyncwParam;
    protected Handler mThisHandler;
    public final String mName;
    protected int mState = STATE_NONE;
    public int mFlag = 0;
    /**
     * 0 when no change is running, 1 while changeState sends exit and entry events, 2 when a
     * nested changeState has been deferred.
     */
    protected byte mAsyncStateChange = 0;

    public abstract int stateEvent(int state, int event, int wParam, Object lParam);

    public MiniStateMachine(String name) {
        this.mName = name;
    }

    /**
     * Covers the state's levels from the top byte down to its lowest non-zero byte: 0x01020000
     * gives 0xFFFF0000, 0x01000000 gives 0xFF000000 and 0 gives 0.
     */
    protected static int getStateMask(int state) {
        if ((state & 255) != 0) {
            return -1;
        }
        if ((65280 & state) != 0) {
            return -256;
        }
        if ((16711680 & state) != 0) {
            return -65536;
        }
        if ((state & (-16777216)) != 0) {
            return -16777216;
        }
        return 0;
    }

    /**
     * Maps 0 to 9 onto EVENT_TICK + n and passes any other number through, so startTick(0, t) and
     * startTick0(t), which passes EVENT_TICK itself, queue the same message.
     */
    protected static int getTickEvent(int tickNo) {
        if (tickNo < 0 || tickNo >= 10) {
            return tickNo;
        }
        return tickNo + EVENT_TICK;
    }

    public int getActiveState() {
        return this.mState;
    }

    /**
     * True when the given state is the current state or one of its enclosing levels: with mState
     * 0x01020300, both 0x01020000 and 0x01000000 match, but 0x01030000 does not.
     */
    public boolean isStateActive(int state) {
        return state == (getStateMask(state) & this.mState);
    }

    public void changeState(int newState) {
        changeState(newState, 0, null);
    }

    public void changeState(int newState, int wParam) {
        changeState(newState, wParam, null);
    }

    public void changeState(int newState, Object lParam) {
        changeState(newState, 0, lParam);
    }

    /**
     * The Handler binds to the Looper of the first calling thread, and this constructor throws if
     * that thread has none. All posted events and ticks are later handled on that thread, with
     * msg.arg1 carrying wParam and msg.obj carrying lParam.
     */
    public synchronized void createHandler() {
        if (this.mThisHandler == null) {
            this.mThisHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    MiniStateMachine.this.treatEvent(msg.what, msg.arg1, msg.obj);
                    return true;
                }
            });
        }
    }

    public void startTick0(long dueTime) {
        startTick(EVENT_TICK, dueTime);
    }

    public void startTick1(long dueTime) {
        startTick(EVENT_TICK1, dueTime);
    }

    public void startTick2(long dueTime) {
        startTick(EVENT_TICK2, dueTime);
    }

    public void startTick3(long dueTime) {
        startTick(EVENT_TICK3, dueTime);
    }

    /**
     * Removes any pending message for the same tick first, so each tick has at most one pending
     * message and restarting it resets the delay.
     */
    public void startTick(int tickNo, long dueTime) {
        stopTick(tickNo);
        createHandler();
        this.mThisHandler.sendEmptyMessageDelayed(getTickEvent(tickNo), dueTime);
    }

    public boolean isTickStarted0() {
        return isTickStarted(EVENT_TICK);
    }

    public boolean isTickStarted1() {
        return isTickStarted(EVENT_TICK1);
    }

    public boolean isTickStarted2() {
        return isTickStarted(EVENT_TICK2);
    }

    public boolean isTickStarted3() {
        return isTickStarted(EVENT_TICK3);
    }

    /**
     * A tick counts as started only while its message is still queued; once delivered to
     * treatEvent it reports false.
     */
    public boolean isTickStarted(int tickNo) {
        if (this.mThisHandler == null) {
            return false;
        }
        return this.mThisHandler.hasMessages(getTickEvent(tickNo));
    }

    public void stopTick0() {
        stopTick(EVENT_TICK);
    }

    public void stopTick1() {
        stopTick(EVENT_TICK1);
    }

    public void stopTick2() {
        stopTick(EVENT_TICK2);
    }

    public void stopTick3() {
        stopTick(EVENT_TICK3);
    }

    public void stopTick(int tickNo) {
        if (this.mThisHandler != null) {
            this.mThisHandler.removeMessages(getTickEvent(tickNo));
        }
    }

    public boolean postEvent(int event) {
        return postEvent(event, 0, null);
    }

    public boolean postEvent(int event, int wParam) {
        return postEvent(event, wParam, null);
    }

    public boolean postEvent(int event, Object lParam) {
        return postEvent(event, 0, lParam);
    }

    /**
     * Creates the Handler if needed, so the first post fixes the handling thread. The event is
     * handled later, and true means only that the message was handed to sendToTarget.
     */
    public boolean postEvent(int event, int wParam, Object lParam) {
        createHandler();
        Message msg = this.mThisHandler.obtainMessage(event, wParam, 0, lParam);
        if (msg == null) {
            return false;
        }
        msg.sendToTarget();
        return true;
    }

    /**
     * Unlike postEvent, this does not create the Handler, so it returns false until createHandler,
     * postEvent or a tick start has run.
     */
    public synchronized boolean postRunnable(Runnable r) {
        if (this.mThisHandler == null) {
            return false;
        }
        return this.mThisHandler.post(r);
    }

    public synchronized boolean postRunnableDelayed(Runnable r, long dueTime) {
        if (this.mThisHandler == null) {
            return false;
        }
        return this.mThisHandler.postDelayed(r, dueTime);
    }

    protected void onStateChange(int oldState, int newState) {
        if (DEBUG) {
            if (Log.isVerboseEnabled()) {
                Log.verboseFormat(null, "%s.onStateChange(0x%08X, 0x%08X)", this.mName, oldState, newState);
            }
        }
    }

    public int treatEvent(int event) {
        return treatEvent(event, 0, null);
    }

    public int treatEvent(int event, int wParam) {
        return treatEvent(event, wParam, null);
    }

    public int treatEvent(int event, Object lParam) {
        return treatEvent(event, 0, lParam);
    }

    /**
     * Starts at the innermost level of mState and widens the mask by one byte per round: with
     * mState 0x01020000 the event goes first to 0x01020000, then to 0x01000000. A level returning
     * anything but RESULT_NOTTREATED ends the search with that value. A level that changes the
     * state ends it with RESULT_TREATED, so outer levels of the old state never see the event. An
     * exception from stateEvent is logged and counted as not treated.
     */
    public int treatEvent(int event, int wParam, Object lParam) {
        int stateMask = getStateMask(this.mState);
        int lastState = this.mState;
        while ((this.mState & stateMask) != 0) {
            int newState = this.mState & stateMask;
            int result = RESULT_NOTTREATED;
            try {
                if (DEBUG && Log.isVerboseEnabled()) {
                    Log.verboseFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", this.mName, newState, event, wParam);
                }
                result = stateEvent(this.mState & stateMask, event, wParam, lParam);
            } catch (Exception e) {
                Log.errorFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", this.mName, this.mState & stateMask, event, wParam, e.getMessage());
            }
            if (result != RESULT_NOTTREATED) {
                return result;
            }
            if (lastState != this.mState) {
                return RESULT_TREATED;
            }
            stateMask <<= 8;
        }
        return RESULT_NOTTREATED;
    }

    /**
     * Returns at once when newState equals the current state; while another change is running,
     * only the last nested request is kept.
     */
    public void changeState(int newState, int wParam, Object lParam) {
        int oldState = this.mState;
        if (newState == oldState) {
            return;
        }
        // a change requested while another one is running is applied once that one has finished
        if (this.mAsyncStateChange != 0) {
            this.mAsyncStateChange = 2;
            this.mAsyncState = newState;
            this.mAsyncwParam = wParam;
            this.mAsynclParam = lParam;
            return;
        }
        int exitMask = getStateMask(oldState);
        int entryMask = getStateMask(newState);
        // find the deepest level that the old and the new state share
        int commonMask;
        // Narrows from all four bytes toward the top byte until the old and new states agree under
        // the mask. From 0x01020000 to 0x01030000 it stops at 0xFF000000; when even the top bytes
        // differ it ends at 0.
        for (commonMask = -1; commonMask != 0 && (this.mState & commonMask) != (commonMask & newState); commonMask <<= 8) {
        }
        this.mAsyncStateChange = 1;
        try {
        // leave the old sub-states, innermost first
        for (; exitMask != commonMask; exitMask <<= 8) {
            if (DEBUG) {
                if (Log.isVerboseEnabled()) {
                    Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", this.mName, this.mState & exitMask, "EVENT_EXIT", wParam);
                }
            }
            stateEvent(this.mState & exitMask, EVENT_EXIT, wParam, lParam);
        }
        // onStateChange runs after all exits and before mState is updated, so it still sees the
        // old state in mState.
        onStateChange(this.mState, newState);
        this.mState = newState;
        // enter the new sub-states, outermost first
        int entryLevel = 0xff000000 | (commonMask >>> 8);
        if ((entryLevel & 0x7fffffff) <= (0x7fffffff & entryMask)) {
            while (true) {
                if (DEBUG) {
                    if (Log.isVerboseEnabled()) {
                        Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", this.mName, newState & entryLevel, "EVENT_ENTRY", wParam);
                    }
                }
                stateEvent(newState & entryLevel, EVENT_ENTRY, wParam, lParam);
                if (entryLevel == entryMask) {
                    break;
                }
                entryLevel |= entryLevel >>> 8;
            }
        }
        } catch (RuntimeException e) {
            // The flag is cleared before rethrowing so later changes are not deferred for good;
            // mState may already hold the new state, and any deferred request is not applied.
            this.mAsyncStateChange = 0;
            throw e;
        }
        // A deferred request runs as a fresh change from the state just entered, through this same
        // method, so it gets its own exit and entry events; its lParam reference is cleared first.
        if (this.mAsyncStateChange == 2) {
            this.mAsyncStateChange = 0;
            Object asyncLParam = this.mAsynclParam;
            this.mAsynclParam = null;
            changeState(this.mAsyncState, this.mAsyncwParam, asyncLParam);
        } else {
            this.mAsyncStateChange = 0;
        }
    }
}
