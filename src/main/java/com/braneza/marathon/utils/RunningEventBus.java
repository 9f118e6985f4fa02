/*
 * Gives the process one lazily created RunningEventBus through getDefault. It uses double-checked
 * locking on a volatile field.
 */
package com.braneza.marathon.utils;

import framework.notify.eventbus.EventBus;

public class RunningEventBus extends EventBus{

    private static volatile RunningEventBus defaultInstance;


    /** Convenience singleton for apps using a process-wide EventBus instance. */
    public static RunningEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance. Because the field is volatile, other threads see the
                // finished object.
                if(defaultInstance == null){
                    defaultInstance = new RunningEventBus();
                }
            }
        }
        return defaultInstance;
    }
}
