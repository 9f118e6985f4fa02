package framework.notify.eventbus;

/**
 * The app's process-wide event bus: greenrobot's EventBus with the app's isregister name.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    /** Convenience singleton for apps using a process-wide EventBus instance. */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public boolean isregister(Object subscriber) {
        return isRegistered(subscriber);
    }
}
