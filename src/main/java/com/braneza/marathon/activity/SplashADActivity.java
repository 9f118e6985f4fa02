/*
 * Shows the splash ad stored as JSON under "SPLASH_LIST" and then leaves it. onCreate parses the
 * stored JSON, lets TimeUtil.getShowSplashURL choose an image URL, and shows the image from a file
 * under MarathonAppConst.FILEPATH, downloading and saving it first when the file is missing. After
 * a fade-in the activity either opens SlidingActivity or only finishes, depending on the ISFINISH
 * extra; a tap opens the ad's link in WebViewActivity and a leftward fling leaves early. No stored
 * data, a parse error, an empty URL or a failed download goes straight to SlidingActivity, and an
 * EventBus Message with what 3 finishes the activity.
 */
package com.braneza.marathon.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braneza.marathon.MarathonAppConst;
import com.braneza.marathon.R;
import com.braneza.marathon.protocol.SPLASH;
import com.braneza.marathon.protocol.splashResponse;

import framework.foundation.BaseActivity;
import framework.foundation.WebViewActivity;
import framework.helper.ImageUtil;
import framework.helper.TimeUtil;
import framework.notify.eventbus.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashADActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private ImageView imageView;
	private String showSplashURl;
	private GestureDetector detector;
	/**
	 * A fling counts when it moves more than 20 px leftward; with minVelocity 0, any nonzero
	 * horizontal speed is enough.
	 */
	private int horizontalMinDistance = 20;
	private int minVelocity = 0;
	/**
	 * Set from the ISFINISH extra, default true: true means leave for SlidingActivity, false means
	 * only finish and return to whatever started this.
	 */
	private Boolean isToHome = true; 
	public static String ISFINISH = "isFinish";
	private splashResponse response;
	private boolean isEnterUrl = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashad);
		imageView = (ImageView) findViewById(R.id.image);
		shared = getSharedPreferences("user_info", MODE_PRIVATE);
		detector = new GestureDetector(this);
		isToHome = getIntent().getBooleanExtra(ISFINISH, true);
		
		String splashStr = shared.getString("SPLASH_LIST", "");
		shared.getLong("SPLASH_REFRESH_TIME", 0);
		// getString returns "" when nothing is stored, which goes straight home.
		if(splashStr != null && !"".equals(splashStr)) {
			try {
				response = new splashResponse();
				response.fromJson(new JSONObject(splashStr));

				ArrayList<SPLASH> sp = new ArrayList<SPLASH>();
				sp.add(response.splash);
				if (sp.size() > 0) {
					// getShowSplashURL picks from the list, which here holds only response.splash;
					// an empty result means no image to show now.
					showSplashURl = TimeUtil.getShowSplashURL(sp);
					if ("".equals(showSplashURl)) {
						redirecttoHome();
					} else {
		                // The file is named after the URL's last segment, keeping the slash:
		                // "…/img/a.jpg" becomes FILEPATH + "splash/a.jpg".
		                final String fileName = MarathonAppConst.FILEPATH + "splash"
		                        + showSplashURl.substring(showSplashURl.lastIndexOf("/"));
		                File f = new File(fileName);
						if (!f.exists()) {
							// Not on disk yet: download it, save it under fileName, then show it
							// from disk. A failed load goes straight on to home.
							imageLoader.loadImage(showSplashURl,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri,
												View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {
											redirecttoHome();
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											// The save path is built from imageUri the same way
											// fileName was, so when the loader reports the
											// requested URI it writes the file that is read back
											// on the next line.
											ImageUtil.saveMyBitmap(
													MarathonAppConst.FILEPATH
															+ "splash"
															+ imageUri
																	.substring(imageUri
																			.lastIndexOf("/")),
													loadedImage);
											imageView.setImageDrawable(new BitmapDrawable(ImageUtil
													.getDiskBitmap(fileName)));
											redirecttoHomeWithAnima();
										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {

										}
									});

						} else {
							imageView.setImageDrawable(new BitmapDrawable(ImageUtil
									.getDiskBitmap(fileName)));
							redirecttoHomeWithAnima();
						}
					}
				} else {
					redirecttoHome();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				redirecttoHome();
			}
		} else {
			redirecttoHome();
		}
		EventBus.getDefault().register(this);
	}
	/**
	 * TargetApi(12) covers view.animate() with setListener, a ViewPropertyAnimator call.
	 */
	@TargetApi(12)
	private void redirecttoHomeWithAnima() {
		// Fades from 0.3 to full alpha over 1000 ms, then waits 500 ms before leaving. A tap sets
		// isEnterUrl, and a fling finishes, so that the delayed step only finishes.
		imageView.setAlpha(0.3f);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEnterUrl = true;
				Intent intent = new Intent(SplashADActivity.this,WebViewActivity.class);
				// Opens the ad's link url, not the image URL chosen in onCreate.
				intent.putExtra("weburl", response.splash.url);
				intent.putExtra("isFromAD", true);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		imageView.animate().alpha(1).setDuration(1000).setListener(
				new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// onAnimationEnd runs on the UI thread, so this Handler posts back to it.
						// The isFinishing() check keeps a fling that already left from starting
						// SlidingActivity a second time.
						new Handler()
								.postDelayed(new Runnable() {
									public void run() {
										if(isEnterUrl || isFinishing()){
											finish();
										}else if(isToHome){
											redirecttoHome();
										}else{
											finish();
										}
									}
								}, 500);

					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
	}

	/**
	 * Always opens SlidingActivity, whatever isToHome says, then finishes with the slide-in
	 * transition.
	 */
	private void redirecttoHome() {
		Intent intent = new Intent(SplashADActivity.this,
				SlidingActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Any qualifying fling leaves; its return value is always false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 minus e2 in x is the leftward distance: from x 300 to x 250 gives 50, which is more
		// than 20.
		if (e1.getX() - e2.getX() > horizontalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			if (isToHome) {
				Intent intent = new Intent(SplashADActivity.this,
						SlidingActivity.class);
				startActivity(intent);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				this.finish();
			}
		}
		return false;

	}

	/**
	 * Every touch reaches the gesture detector first. Once finishing, events are consumed without
	 * reaching the views, so a tap cannot navigate after a fling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return isFinishing() || super.dispatchTouchEvent(event);
	}

	/**
	 * The listed keys return true and are swallowed, so back cannot leave the splash; all other
	 * keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	public void onEvent(Object event) {
		// The event is cast to Message, so subscribers on this bus are expected to post Message
		// objects.
		Message message = (Message) event;
		if (message.what == 3) {
			this.finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration at the end of onCreate.
		EventBus.getDefault().unregister(this);

	}
}
