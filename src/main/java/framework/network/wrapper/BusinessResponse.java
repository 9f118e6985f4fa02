/*
 * Listener contract receiving a request's url, parsed JSON and status.
 */
package framework.network.wrapper;

import framework.network.vender.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse {
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
