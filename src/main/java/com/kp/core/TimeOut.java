/*
 * Pairs a callback Runnable with a TimeOutListener that calls onTimeOut when run.
 */
package com.kp.core;

public class TimeOut {

    Runnable callback;

    public static abstract class TimeOutListener implements Runnable {

        TimeOut timeOut;

        @Override
        public void run() {
            onTimeOut();
        }

        public abstract void onTimeOut();
    }
}
