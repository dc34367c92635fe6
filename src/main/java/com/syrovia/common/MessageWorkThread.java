/*
 * Runs a message loop on its own thread and lets other threads send it work. start creates the
 * thread and blocks in waitInit until run has prepared the Looper, called init to build the
 * Handler and released LOCK. run then calls init2, loops until quit, and finally calls fini. The
 * send, post, obtain and remove methods all synchronize on LOCK, and they do nothing, returning
 * false or null, while the Handler is null, that is before init or after quit. Subclasses override
 * handleMessage to process messages on the worker thread.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MessageWorkThread implements Runnable {

    public static final DzLog Log = DzLog.getLogger("DzWorkThread");

    protected Handler mThisHandler = null;
    /**
     * LOCK has two roles: its monitor guards mThisHandler, and its acquire/release pair lets start
     * wait until run has finished initialising.
     */
    protected final CountingSemaphore LOCK = new CountingSemaphore();

    public MessageWorkThread() {
        super();
    }

    protected void fini() {
        // 通知停止，我可以停止了
        synchronized (LOCK) {
            // With the Handler cleared, every later send or post returns false, because the Looper
            // has already stopped.
            mThisHandler = null;
        }

        Log.verbose("WorkThread.fini()");
    }

    public Handler getThisHandler() {
        synchronized (LOCK) {
            return mThisHandler;
        }
    }

    /**
     * The default leaves every message unhandled by returning false; the callback created in init
     * forwards each message here.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    protected boolean init() {
        Log.verbose("WorkThread.init()");

        // The Handler is created after Looper.prepare in run, so it binds to this worker thread's
        // Looper and handleMessage runs on that thread.
        mThisHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return MessageWorkThread.this.handleMessage(msg);
            }
        });
        return true;
    }

    protected void init2() {
        Log.verbose("WorkThread.init2()");
    }

    public boolean isValid() {
        synchronized (LOCK) {
            return mThisHandler != null;
        }
    }

    public boolean sendMessageAtFrontOfQueue(Message msg) {
        if (msg == null)
            return false;

        synchronized (LOCK) {
            // 线程已停止或尚未初始化完成
            if (mThisHandler == null)
                return false;

            return mThisHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    public void loop() {
        // Blocks the worker thread and dispatches messages until the Looper is quit.
        Looper.loop();
    }

    public Message obtainMessage() {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return null;

            return mThisHandler.obtainMessage();
        }
    }

    public boolean postRunnable(Runnable r) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return mThisHandler.post(r);
        }
    }

    public boolean postRunnableDelayed(Runnable r, long millis) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return mThisHandler.postDelayed(r, millis);
        }
    }

    public void quit() {
        quit(true);
    }

    public void removeAllMessages() {
        // Passing null selects the Object overload, and removeCallbacksAndMessages(null) drops
        // every pending message and runnable.
        removeMessages(null);
    }

    public void removeCallbacks(Runnable r) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return;

            mThisHandler.removeCallbacks(r);
        }
    }

    public void removeMessages(int what) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return;

            mThisHandler.removeMessages(what);
        }
    }

    @Override
    public void run() {
        // Must come before init, because creating a Handler on a thread without a Looper throws.
        Looper.prepare();// 初始化Looper
        if (!init()) {
            // If init fails, the Handler is cleared and LOCK is still released, so start does not
            // stay blocked; start then reports false through isValid.
            quit(false);
            synchronized (LOCK) {
                mThisHandler = null;
            }
            LOCK.release();
            return;
        }
        // Released before init2, so start returns as soon as the Handler exists; messages sent in
        // the meantime wait in the queue until loop begins.
        LOCK.release();
        init2();
        loop();// 使用消息循环
        fini();
    }

    public boolean sendMessage(Message msg) {
        if (msg == null)
            return false;

        synchronized (LOCK) {
            // 线程已停止或尚未初始化完成
            if (mThisHandler == null)
                return false;

            return mThisHandler.sendMessage(msg);
        }
    }

    public boolean sendMessageDelayed(Message msg, long delayTime) {
        if (msg == null)
            return false;

        synchronized (LOCK) {
            // 线程已停止或尚未初始化完成
            if (mThisHandler == null)
                return false;

            return mThisHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    public boolean start() {
        return start(Thread.NORM_PRIORITY);
    }

    public void waitInit() {
        LOCK.acquire();
    }

    public void quit(boolean immediate) {
        // 在再自身的Handler里调用quit，后续的消息可以处理完。
        // 如果再其他线程调用quit，那么后续的消息不再处理，直接退出消息循环
        synchronized (LOCK) {
            if (mThisHandler != null) {
                if (immediate) {
                    // The Looper is captured before mThisHandler is cleared. Posting the quit
                    // places it behind messages already queued, so those are handled first.
                    final Looper looper = mThisHandler.getLooper();
                    mThisHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                } else {
                    // Quits straight away; messages still in the queue are discarded.
                    mThisHandler.getLooper().quit();
                }
                // Cleared in both branches, so no new message is accepted once quit returns, even
                // while the posted quit is still pending.
                mThisHandler = null;
            }
        }
    }

    public boolean start(int priority) {
        Thread trd = new Thread(this);
        trd.setPriority(priority);
        trd.start();

        // 等待工作线程初始化完毕
        waitInit();

        // True only if init succeeded and nothing has called quit in the meantime.
        return isValid();
    }

    public Message obtainMessage(int what) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return null;

            return mThisHandler.obtainMessage(what);
        }
    }

    public void removeMessages(Object object) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return;

            mThisHandler.removeCallbacksAndMessages(object);
        }
    }

    public boolean sendMessage(int what) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return false;
			// Calling the inner sendMessage re-enters LOCK, which Java allows because monitors are
			// reentrant.
			return sendMessage(mThisHandler.obtainMessage(what));
		}
    }

    public boolean sendMessageDelayed(int what, long delayTime) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return sendMessageDelayed(mThisHandler.obtainMessage(what), delayTime);
        }
    }

    public Message obtainMessage(int what, int arg1) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return null;

            // In these overloads the Message's second int argument is always 0, and the Object
            // parameter goes to obj.
            return mThisHandler.obtainMessage(what, arg1, 0);
        }
    }

    public void removeMessages(int what, Object object) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return;

            mThisHandler.removeMessages(what, object);
        }
    }

    public boolean sendMessage(int what, int arg1) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return false;

            return sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
        }
    }

    public boolean sendMessageDelayed(int what, int arg1, long delayTime) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayTime);
        }
    }

    public Message obtainMessage(int what, Object arg2) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return null;

            return mThisHandler.obtainMessage(what, arg2);
        }
    }

    public boolean sendMessage(int what, Object arg2) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return false;

            return sendMessage(mThisHandler.obtainMessage(what, arg2));
        }
    }

    public boolean sendMessageDelayed(int what, Object arg2, long delayTime) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return sendMessageDelayed(mThisHandler.obtainMessage(what, arg2), delayTime);
        }
    }

    public Message obtainMessage(int what, int arg1, Object arg2) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return null;

            return mThisHandler.obtainMessage(what, arg1, 0, arg2);
        }
    }

    public boolean sendMessage(int what, int arg1, Object arg2) {
        synchronized (LOCK) {
            if (mThisHandler == null)
                return false;

            return sendMessage(mThisHandler.obtainMessage(what, arg1, 0, arg2));
        }
    }

    public boolean sendMessageDelayed(int what, int arg1, Object arg2, long delayTime) {
        synchronized (LOCK) {
            // 线程未初始化或已停止
            if (mThisHandler == null)
                return false;

            return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, arg2), delayTime);
        }
    }
}
