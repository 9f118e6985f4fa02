/*
 * Base for network-backed models: requests go out through a BeeQuery, each in-flight
 * NetworkCallback is held in sendingmessageList until its callback arrives, and responses fan out
 * to registered BusinessResponse listeners. The ajax methods add the callback to that list before
 * dispatch, and callback(message, ...) removes it and toasts when no JSON came back. An error
 * callback with code 10002 wipes the stored login and opens the login screen. The user_info
 * preferences also serve as a simple string cache.
 */
package framework.network.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.user.acitvity.UserLoginActivity;

import framework.network.vender.androidquery.AQuery;
import framework.network.vender.androidquery.callback.AjaxCallback;
import framework.network.vender.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.debug.model.DebugMessageModel;

import uiComponent.commView.MyProgressDialog;
import uiComponent.commView.ToastView;

public class BaseModel implements BusinessResponse{

    /**
     * Left null by the no-argument constructor, as are mContext, shared and editor; the request,
     * cache and callback methods need the Context constructor.
     */
    protected BeeQuery aq;
    protected Context             mContext;

    /**
     * Listeners in registration order; addResponseListener keeps it free of duplicates by equals.
     */
    protected ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    /**
     * Requests sent but not yet answered: addMessage appends, finishMessage removes.
     */
    public ArrayList<NetworkCallback> sendingmessageList = new ArrayList<NetworkCallback>();

    public BaseModel(){
    }

    public BaseModel(Context context)
    {
        aq = new BeeQuery(context);
        mContext = context;

        // Same "user_info" file that Application clears when the version code rises, so cached
        // entries do not outlive an upgrade.
        this.shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        this.editor = shared.edit();
    }

    protected void saveCache(String cacheKey, String cacheValue)
    {
        // commit() writes synchronously before returning.
        this.editor.putString(cacheKey, cacheValue);
        this.editor.commit();
    }
    protected String getCache(String cacheKey)
    {
        // A missing key reads back as "", so an absent entry and a stored empty string look the
        // same.
        return shared.getString(cacheKey, "");
    }
    protected void cleanCache()
    {

    }

    public void addResponseListener(BusinessResponse listener)
    {
        if(!businessResponseArrayList.contains(listener)){
            businessResponseArrayList.add(listener);
        }
    }

    public void removeResponseListener(BusinessResponse listener){
        businessResponseArrayList.remove(listener);
    }

    public void callback(NetworkCallback message, String url, JSONObject jo, AjaxStatus status){

        // The debug log is closed first, then the request leaves this model's in-flight list, so
        // isSendingMessage stops matching it.
        DebugMessageModel.finishSendingMessage(message);
        this.finishMessage(message);

        // Only a null JSON object shows the failure toast; any non-null response passes through
        // silently here.
        if(jo == null){
            ToastView toast = new ToastView(mContext, "数据获取失败，请检查您的网络");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * Always returns true. Code 10002 ends the session; any other code shows the server's error
     * text, except for URLs ending in "/push/update".
     */
    public boolean callback(String url, long errno, String error) {
        if(errno == 10002){
            sessionError();
        }else{
            //条件判断，更新接口不报错
            if (!url.endsWith("/push/update")) {
                ToastView toast = new ToastView(mContext, error);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return true;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // A JSONException from one listener stops the loop and propagates, so later listeners are
        // not called.
        for(BusinessResponse response : businessResponseArrayList){
            response.OnMessageResponse(url, jo, status);
        }
        if(businessResponseArrayList.size() == 0)
        {
        }
    }

    public void addMessage(NetworkCallback msg)
    {
        sendingmessageList.add(msg);
    }

    /**
     * Matches by suffix: isSendingMessage("/user/info") is true if any pending callback's full url
     * ends with "/user/info"; the scan stops at the first hit.
     */
    public boolean isSendingMessage(String url){

        boolean ret = false;

        for(int i = 0;i < sendingmessageList.size();i++){
            NetworkCallback msg = sendingmessageList.get(i);
            if(msg.getUrl().endsWith(url)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void finishMessage(NetworkCallback msg)
    {
        if(sendingmessageList.contains(msg))
        {
            sendingmessageList.remove(msg);
        }
    }

    public <K> AQuery ajax (AjaxCallback<K> cb) {
        // The cast requires a NetworkCallback; anything else throws ClassCastException before the
        // request is queued or sent.
        addMessage((NetworkCallback) cb);
        return aq.ajax(cb);
    }

    public <K> AQuery ajaxAbsolute (AjaxCallback<K> cb) {
        addMessage((NetworkCallback) cb);
        return aq.ajaxAbsolute(cb);
    }

    public <K> AQuery ajaxProgress (AjaxCallback<K> cb) {
        addMessage((NetworkCallback) cb);
        // A new progress dialog is built on every call and handed to the shared query via
        // progress() before sending.
        MyProgressDialog pro = new MyProgressDialog(mContext, "请稍候...");
        return aq.progress(pro.mDialog).ajax(cb);
    }

    public <K> AQuery ajaxAbsoluteProgress (AjaxCallback<K> cb) {
        addMessage((NetworkCallback) cb);
        MyProgressDialog pro = new MyProgressDialog(mContext, "请稍候...");
        return aq.progress(pro.mDialog).ajaxAbsolute(cb);
    }

    /**
     * Shows a toast, opens the login screen, blanks the stored user, sid and uid, sets isLogin
     * false and push to 1, then clears the SESSION ids.
     */
    private void sessionError(){
        ToastView toast = new ToastView(mContext, "授权过期，请重新登录");
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        Intent intent = new Intent(mContext, UserLoginActivity.class);
        mContext.startActivity(intent);
        this.editor.putString("user", "");
        this.editor.putString("sid","");
        this.editor.putString("uid", "");
        this.editor.putBoolean("isLogin",false);
        this.editor.putInt("push", 1);
        this.editor.commit();

        SESSION.getInstance().uid = "";
        SESSION.getInstance().sid = "";
    }

}
