/*
 * Guards a count with the object monitor: acquire waits while it is not positive and then takes
 * one unit, while release adds one and wakes waiters only when raising the count from zero or
 * below to 1.
 */
package com.syrovia.common;

/**
 * 信号量工具类。
 */
public class CountingSemaphore {
    /**
     * 当前信号值
     */
    protected int count;

    /**
     * 阻塞方法，直到信号大于0。
     * 如果成功获取到信号大于0，则信号减1。
     */
    public synchronized boolean acquire() {
        try {
            // Waits only once, so a thread that is woken after another waiter took the single unit
            // (for example after signalAll), or that is interrupted, returns false instead of
            // waiting again.
            if (count <= 0) super.wait();
            if (count > 0) {
                count--;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /**
     * 释放一个信号量。
     * 如果之前信号不大于0，表示可能有阻塞的acquire，则通知所有阻塞的acquire；
     * 否则（之前信号已经大于0）只累加信号。
     */
    public synchronized void release() {
        if (count > 0) count++;
        else {
            count = 1;
            super.notifyAll();
        }
    }

    /**
     * 给所有[可能有]阻塞的acquire一个信号。
     */
    public synchronized void signalAll() {
        if (count <= 0) {
            count = 1;
            super.notifyAll();
        }
    }
}
