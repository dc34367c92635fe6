package com.syrovia.common;

import com.syrovia.view.HandlerUtils;

/**
 * A one-shot timer: runs a task once on the main thread, a given time after it was scheduled.
 */
public class DelayedTask {
    protected final Runnable task;
    /**
     * What is posted, so that cancel removes this timer's run only, even when the task itself is
     * also posted elsewhere.
     */
    protected final Runnable runner = new Runnable() {
        @Override
        public void run() {
            task.run();
        }
    };

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    /**
     * Runs the task delay ms from now. A run still waiting is dropped, so the time counts from the
     * last call.
     */
    public void schedule(long delay) {
        HandlerUtils.getMainHandler().removeCallbacks(runner);
        HandlerUtils.getMainHandler().postDelayed(runner, delay);
    }

    /**
     * Drops the waiting run, if any; a run already started is not stopped.
     */
    public void cancel() {
        HandlerUtils.getMainHandler().removeCallbacks(runner);
    }
}
