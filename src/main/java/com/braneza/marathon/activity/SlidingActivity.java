/*
 * Runs the main screen: a SlidingMenu with left, center and right panes, each filled with a
 * fragment by init(), whose center pane switchContent later swaps. onCreate loads the "user_info"
 * preferences, passes the launching intent to handleIntent, registers with EventBus and builds the
 * panes, and onNewIntent sends later intents through the same handleIntent. handleIntent stores
 * the push user id from a successful bind response and opens WebViewActivity for clicked push
 * messages of type "2", while onStart starts or stops push work from the stored "push" flag.
 * onResume asks SplashModel for a splash update once an hour has passed, and the back key needs a
 * second press within 3 seconds to leave.
 */
package com.braneza.marathon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;

import app.ElephantApp;

import com.baidu.android.pushservice.PushManager;
import com.braneza.marathon.R;
import com.braneza.marathon.fragment.A2_MenuFragment;
import com.braneza.marathon.fragment.ChooseRaceFragment;
import com.braneza.marathon.fragment.RightFragment;
import com.braneza.marathon.fragment.SlidingMenu;
import com.braneza.marathon.model.SplashModel;
import com.braneza.marathon.user.protocol.MESSAGE;
import com.braneza.marathon.utils.SystemBarTintManager;

import framework.cache.wrapper.FileCacheImpl;
import framework.foundation.WebViewActivity;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.BusinessResponse;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;
import framework.notify.eventbus.EventBus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.commView.ToastView;

public class SlidingActivity extends FragmentActivity implements BusinessResponse, HttpApiResponse{

	/**
	 * Holds the three panes; onKeyDown reads its scroller position to tell whether the menu has
	 * moved away from x 0.
	 */
	private SlidingMenu mSlidingMenu;
	private A2_MenuFragment mA2MenuFragment;
	private ChooseRaceFragment mChooseRaceFragment;
	private RightFragment mRightFragment;
	
	private SharedPreferences mShared;
	/**
	 * Shared editor that handleIntent uses to store "baidu_userid"; it is created in onCreate
	 * before handleIntent runs, so that order must stay.
	 */
	private SharedPreferences.Editor mEditor;
	
	/**
	 * The fragment most recently passed to switchContent; it stays null until switchContent is
	 * first called.
	 */
	private Fragment mFragment;
	
    /**
     * Action strings that handleIntent compares with intent.getAction(); any other action is
     * ignored.
     */
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
    public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
    public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
    public static final String ACTION_PUSHCLICK = "bccsclient.action.PUSHCLICK";
    protected static final String EXTRA_ACCESS_TOKEN = "access_token";

    protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
    
    public static final String RESPONSE_METHOD = "method";
    public static final String RESPONSE_ERRCODE = "errcode";
    public static final String RESPONSE_CONTENT = "content";

    public static final String ACTION_SHOW_MESSAGE_LIST = "ACTION_SHOW_MESSAGE_LIST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String CUSTOM_CONTENT = "CustomContent";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.main);
		// The debug hook is shown only in the development environment.
		if (BeeQuery.environment() == BeeQuery.ENVIRONMENT_DEVELOPMENT) {
			ElephantApp.getInstance().showBug(this);
		}
		// Status bar tinting runs only on API 19 and above; older devices keep the default bar
		// colour.
		if(Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.blue_text_color);//通知栏所需颜色
		}
		
		mShared = getSharedPreferences("user_info", MODE_PRIVATE);
		mEditor = mShared.edit();
		 // Runs before init() and EventBus registration and needs mEditor set above, or a bind
		 // response would have no editor to write to.
		 handleIntent(getIntent());
		
		// Registered for the activity's lifetime; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		init();
		
		FileCacheImpl.getInstance(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		   super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
	}
	 
	/**
	 * Inflates a view for each pane, then replaces the left, right and center containers with new
	 * fragments in one transaction. commit() is used here because init runs from onCreate, before
	 * any state has been saved.
	 */
	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));

		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();

		mA2MenuFragment = new A2_MenuFragment();
		t.replace(R.id.left_frame, mA2MenuFragment);
		
        mRightFragment = new RightFragment();
		t.replace(R.id.right_frame, mRightFragment);
		
		mChooseRaceFragment = new ChooseRaceFragment();
		t.replace(R.id.center_frame, mChooseRaceFragment);
			
		t.commit();
	}

	/**
	 * 显示侧滑菜单页
	 */
	public void showLeft() {
		
		// Posts a Message whose what is 12 to every EventBus subscriber before the left view is
		// shown.
		Message msg = new Message();
		msg.what = 12;
		EventBus.getDefault().post(msg);
		
		mSlidingMenu.showLeftView();
	}

	/**
	 * 显示侧滑筛选页
	 */
	public void showRight() {
		mSlidingMenu.showRightView();
	}

	/**
	 * 菜单选择
	 * @param fragment
	 */
	public void switchContent(Fragment fragment)
	{
		mFragment = fragment;
		// Replaces only the center pane. commitAllowingStateLoss lets this run after
		// onSaveInstanceState without an exception, but the swap can be lost if the activity is
		// recreated.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.center_frame, mFragment);
		t.commitAllowingStateLoss();
	}

    public void selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE menu_type, boolean isShowLeft) {

        // Only delegates; mA2MenuFragment is set in init(), so this must not be called before
        // onCreate.
        mA2MenuFragment.selectedMenu(menu_type, isShowLeft);
    }

    public void bannerSelectedMenu(Bundle data) {

        mA2MenuFragment.bannerCheck(data);
    }
	
	public void isShowLeft(boolean canSlidingLeft){
		// Sets left sliding from the argument and always turns right sliding off.
		mSlidingMenu.setCanSliding(canSlidingLeft, false);
	}
	
	public void setCanSliding(boolean canSlidingLeft, boolean canSlidingRight) {
		mSlidingMenu.setCanSliding(canSlidingLeft, canSlidingRight);
	}
	
	/**
	 * True during the 3-second window after the first back press; handler resets it.
	 */
	private  boolean isExit = false;
    /**
     * Any message clears isExit; the only one sent is the empty message posted 3000 ms after the
     * first back press.
     */
    Handler handler = new Handler(){

           public void handleMessage(android.os.Message msg) {  
                 super.handleMessage(msg);  
                  isExit = false; 
            };  
};
	/**
	 * Returns true to consume a key. Trace: back with the scroller at x 0 shows the toast, sets
	 * isExit and is consumed; a second back within 3 s posts a Message with what 10, finishes and
	 * returns false. The volume keys return false so the system still changes volume, and every
	 * other key code returns true without calling super.
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		boolean ret = true;
        switch(keyCode){  
                case KeyEvent.KEYCODE_BACK: 
                	// A scroller x other than 0 sends back to showLeft instead of counting toward
                	// exit.
                	if(mSlidingMenu.mScroller.getCurrX() != 0){
                		showLeft();
                	} else if (!isExit) {
                		isExit = true; 
                		ToastView toast = new ToastView(getApplicationContext(), "再按一次退出");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                		
                		handler.sendEmptyMessageDelayed(0, 3000); 
                	} else {
                		Message msg = new Message();
						msg.what = 10;
						EventBus.getDefault().post(msg);
						
						finish();
						ret = false;
                	}
                     break;    
                case KeyEvent.KEYCODE_VOLUME_UP:    
                	ret = false;
                     break;  
                case KeyEvent.KEYCODE_VOLUME_DOWN:    
                	ret = false;
                     break;  
                case KeyEvent.KEYCODE_VOLUME_MUTE:    
                	ret = false;
                     break;  
        }
        return ret; 
	}
	
	/**
	 * Receives every object posted to EventBus and does nothing with it.
	 */
	public void onEvent(Object event) {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (BeeQuery.environment() == BeeQuery.ENVIRONMENT_PRODUCTION) {
			// The "push" value defaults to 1, so push work starts unless a different value has
			// been stored.
			int push = mShared.getInt("push", 1);
			if (push == 1) {
				PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
			} else {
				PushManager.stopWork(getApplicationContext());
			}
		} else {
			int push = mShared.getInt("push", 1);
			if (push == 1) {
				PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
			} else {
				PushManager.stopWork(getApplicationContext());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		long splash_refresh_time = mShared.getLong("SPLASH_REFRESH_TIME", 0);
		// 1 * 60 * 60 * 1000 = 3,600,000 ms. A missing SPLASH_REFRESH_TIME reads as 0, so the
		// first resume always asks for an update.
		if(new Date().getTime() - splash_refresh_time >= 1 * 60 * 60 * 1000) {
			SplashModel splashModel = new SplashModel(this);
			splashModel.addResponseListener(this);
			splashModel.getSplashUpdate();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    // setIntent makes later getIntent() calls return this newer intent.
	    setIntent(intent);
	    handleIntent(intent);
	    // An intent carrying FLAG_ACTIVITY_CLEAR_TOP is still handled first, then the activity
	    // finishes.
	    if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
	        // finish this activity
	        finish();
	    }
	}

	/**
	 * Routes by action. For ACTION_RESPONSE, only the "method_bind" method counts: an errcode of
	 * 0, which is also the default when absent, parses "response_params" from the content JSON,
	 * and a nonzero errcode calls startWork again.
	 */
	private void handleIntent(Intent intent) {
	    String action = intent.getAction();

	    if (ACTION_RESPONSE.equals(action)) {
	        String method = intent.getStringExtra(RESPONSE_METHOD);
	        if ("method_bind".equals(method)) {
	            int errorCode = intent.getIntExtra(RESPONSE_ERRCODE, 0);
	            if (errorCode == 0) {
	                String content = intent.getStringExtra(RESPONSE_CONTENT);

	                String userid = "";
	                try {
	                    JSONObject jsonContent = new JSONObject(content);
	                    JSONObject params = jsonContent.getJSONObject("response_params");
	                    // getString throws JSONException on a missing key, so "baidu_userid" is
	                    // saved only when appid, channel_id and user_id are all present; the
	                    // exception is swallowed.
	                    params.getString("appid");
	                    params.getString("channel_id");
	                    userid = params.getString("user_id");
	                    
	                    mEditor.putString("baidu_userid", userid);
	                    mEditor.commit();
	                } catch (JSONException e) {
	                }
	            } else {
	            	PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
	            }
	        }
	    } else if (ACTION_LOGIN.equals(action)) {
	        final String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
	        // Login starts push work with mode 1 and the access token from the intent extra.
	        PushManager.startWork(getApplicationContext(), 1, accessToken);
	    } else if (ACTION_SHOW_MESSAGE.equals(action)) {
	    	intent.getStringExtra(CUSTOM_CONTENT);
	    } else if (ACTION_PUSHCLICK.equals(action)) {
	    	// A clicked push carries its payload in CustomContent. It is parsed into MESSAGE, and
	    	// only type "2" opens WebViewActivity with its title and url; other types and a
	    	// missing payload do nothing.
	    	String message = intent.getStringExtra(CUSTOM_CONTENT);
			if(message != null) {
				try {
					JSONObject contentJson = new JSONObject(message);
					MESSAGE msg = new MESSAGE();
					msg.fromJson(contentJson);
					if("2".equals(msg.type)) {
						Intent it = new Intent(SlidingActivity.this,WebViewActivity.class);
						it.putExtra("webtitle", msg.title);
						it.putExtra("weburl", msg.url);
						startActivity(it);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if still registered.
		if (EventBus.getDefault().isregister(this)) {
			EventBus.getDefault().unregister(this);
		}

	}

	/**
	 * Responses delivered to this listener, including any from the SplashModel started in
	 * onResume, are ignored here.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	public void OnHttpResponse(HttpApi api) {
		
	}

	
}
