/*
 * Lets the user choose a male or female voice for spoken prompts, stored as the int "VOICE_GENDER"
 * in the "user_info" preferences. Each option's row and its checkbox both route to onClick, which
 * checks one box, unchecks the other and commits the ENUM_VOICE_TYPE value at once.
 */
package com.braneza.marathon.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;

import framework.foundation.BaseActivity;

public class VoiceSettingActivity extends BaseActivity implements View.OnClickListener{
	SharedPreferences shared;
	SharedPreferences.Editor editor;
	private LinearLayout man_layout;
	private CheckBox man_check;
	private LinearLayout women_layout;
	private CheckBox women_check;
	
	private LinearLayout mBack;
	private TextView mTitle;
	/**
	 * Values 0 and 1 are what is written to preferences, so changing them changes how saved
	 * choices are read back.
	 */
	public enum ENUM_VOICE_TYPE {
		VOICE_MAN(0),
		VOICE_WOMEN(1),;
		private int value = 0;
		ENUM_VOICE_TYPE(int initValue) {this.value = initValue;}
		public int value() {return this.value;}}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_setting_activity);
		shared = VoiceSettingActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
		editor = shared.edit();
		 man_layout = (LinearLayout)findViewById(R.id.man_layout);
		 man_layout.setOnClickListener(this);
		 man_check = (CheckBox)findViewById(R.id.man_voice);
		 man_check.setOnClickListener(this);
		 women_layout = (LinearLayout)findViewById(R.id.women_layout);
		 women_layout.setOnClickListener(this);
		 women_check = (CheckBox)findViewById(R.id.women_voice);
		 women_check.setOnClickListener(this);
		 // The default is 0, and any stored value other than 1 shows the male option checked.
		 int gender = shared.getInt("VOICE_GENDER", 0);
		 if(gender==ENUM_VOICE_TYPE.VOICE_WOMEN.value()){
			 man_check.setChecked(false);
			 women_check.setChecked(true);
		}else{
			man_check.setChecked(true);
			women_check.setChecked(false);
		}
		 mBack = (LinearLayout)findViewById(R.id.top_view_back);
		 mTitle = (TextView)findViewById(R.id.top_view_title);
		 mTitle.setText("语音播报");
		 mBack.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The transition is set before finish(), using the same slide animations as
					// the other screens.
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					VoiceSettingActivity.this.finish();
				}
			});
	}
	/**
	 * A CheckBox toggles itself when clicked, so setChecked(true) keeps a tapped, already checked
	 * box checked instead of leaving both boxes empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_layout:
		case R.id.man_voice:
			man_check.setChecked(true);
			women_check.setChecked(false);
			editor.putInt("VOICE_GENDER", ENUM_VOICE_TYPE.VOICE_MAN.value());
			editor.commit();
			break;
		case R.id.women_layout:
		case R.id.women_voice:	
			man_check.setChecked(false);
			women_check.setChecked(true);
			editor.putInt("VOICE_GENDER", ENUM_VOICE_TYPE.VOICE_WOMEN.value());
			editor.commit();
			break;
		default:
			break;
		}
	}

}
