/*
 * AQuery subclass that resolves request paths against a fixed service base URL and logs each
 * dispatched callback in the debug message model. The environment is a production constant, so the
 * mock-server branches are not taken. A non-null marathon.server system property replaces the host
 * in all three URL builders. ajax(callback) prefixes the callback's url before sending,
 * ajaxAbsolute sends it unchanged, and the url/params overload configures the callback and then
 * sends it through ajaxAbsolute.
 */
package framework.network.wrapper;

import android.content.Context;

import framework.network.vender.androidquery.AQuery;
import framework.network.vender.androidquery.callback.AjaxCallback;

import java.util.Map;

import plugin.debug.model.DebugMessageModel;

@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public class BeeQuery<T> extends AQuery {

    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_DEVELOPMENT = 2;
    public static final int ENVIRONMENT_MOCKSERVER = 3;

    // A final constant, so environment() returns ENVIRONMENT_PRODUCTION on every call.
    private static final int environment = ENVIRONMENT_PRODUCTION;

    public static int environment() {
        return environment;
    }

    public static String serviceUrl() {
        String url = "https://api.service.example/v1";
        if (ENVIRONMENT_PRODUCTION == environment()) {
            url = "https://api.service.example/v1";
        }
        return System.getProperty("marathon.server") == null ? url : System.getProperty("marathon.server") + "/v1";

    }

    public static String serviceUrlV2() {
        String url = "https://api.service.example/v2";
        if (ENVIRONMENT_PRODUCTION == environment()) {
            url = "https://api.service.example/v2";
        }
        return System.getProperty("marathon.server") == null ? url : System.getProperty("marathon.server") + "/v2";
    }

    public static String  hostUrl() {
        String url = "http://www.service.example/down/event.html";
        if (ENVIRONMENT_PRODUCTION == environment()) {
            url = "http://www.service.example/down/event.html";
        }
        return System.getProperty("marathon.server") == null ? url : System.getProperty("marathon.server") + "/down/event.html";
    }

    public BeeQuery(Context context) {
        super(context);
    }

    /**
     * Perform a background ajax request with a callback class, resolving its url
     * against the service url.
     *
     */
    @Override
    public <K> AQuery ajax(AjaxCallback<K> callback) {
        // The mock path logs the callback and returns null instead of an AQuery.
        if (environment() == ENVIRONMENT_MOCKSERVER) {
            MockServer.ajax(callback);
            DebugMessageModel.addSendingMessage((NetworkCallback)callback);
            return null;
        }

        String url = callback.getUrl();
        url = getAbsoluteUrl(url);

        callback.url(url);

        DebugMessageModel.addSendingMessage((NetworkCallback)callback);
        return super.ajax(callback);
    }

    @Override
    public <K> AQuery ajaxAbsolute(AjaxCallback<K> callback) {
        // The url is sent exactly as the callback holds it.
        DebugMessageModel.addSendingMessage((NetworkCallback)callback);
        return super.ajaxAbsolute(callback);
    }

    /**
     * Perform an ajax call to the given url.
     *
     * @param url      The url to fetch.
     */
    public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type, NetworkCallback<K> callback) {
        // The callback is configured first, so the mock server receives the relative url and the
        // real path receives it rewritten below.
        callback.type(type).url(url).params(params);
        if (environment() == ENVIRONMENT_MOCKSERVER) {
            MockServer.ajax(callback);
            return null;
        }else{
            callback.url(getAbsoluteUrl(url));
            // Sending through ajaxAbsolute records the debug entry once.
            return ajaxAbsolute(callback);
        }
    }

    public static String getAbsoluteUrl(String url){
        String strWx = "https://api.weixin.qq.com/sns/oauth2/access_token?";
        // Only the WeChat token URL is left as is. Every other url, including full http addresses,
        // gets the service prefix, and a null url throws NullPointerException.
        if (!url.startsWith(strWx)) {
            return serviceUrl() + url;
        }else{
            return url;
        }
    }
}
