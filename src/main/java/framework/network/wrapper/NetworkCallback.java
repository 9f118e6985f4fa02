package framework.network.wrapper;

import framework.network.vender.androidquery.callback.AjaxCallback;

/**
 * The callback type the app's models send through BeeQuery and track while in flight.
 */
public class NetworkCallback<T> extends AjaxCallback<T> {
}
