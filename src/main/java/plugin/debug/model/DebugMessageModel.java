package plugin.debug.model;

import framework.network.wrapper.NetworkCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Requests in flight, for the debug panel: added when sent, removed when answered.
 */
public class DebugMessageModel {

    public static final List<NetworkCallback> sendingMessageList = Collections.synchronizedList(new ArrayList<NetworkCallback>());

    public static void addSendingMessage(NetworkCallback msg) {
        sendingMessageList.add(msg);
    }

    public static void finishSendingMessage(NetworkCallback msg) {
        sendingMessageList.remove(msg);
    }
}
