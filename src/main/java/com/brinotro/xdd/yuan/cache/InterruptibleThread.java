/*
 * Thread that starts at minimum priority and records whether interrupt() was called, so run() code
 * can poll wasInterruptRequested(). forceInterrupt() interrupts without setting that flag.
 */
package com.brinotro.xdd.yuan.cache;

public class InterruptibleThread extends Thread {

    /**
     * Set only by interrupt() and never cleared.
     */
    private boolean interrupted = false;

    @Override
    public State getState() {
        State s;
        try {
            s = super.getState();
        } catch (ArrayIndexOutOfBoundsException e) {
            // treat a failing state lookup as a finished thread
            s = State.TERMINATED;
        }
        return s;
    }

    @Override
    public synchronized void start() {
        setPriority(Thread.MIN_PRIORITY);
        super.start();
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        this.interrupted = true;
    }

    public final synchronized void forceInterrupt() {
        super.interrupt();
    }

    public final synchronized boolean wasInterruptRequested() {
        return this.interrupted;
    }
}
