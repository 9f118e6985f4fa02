/*
 * Lets a user pick an hours-and-minutes duration on two cyclic wheels inside a supplied layout and
 * reports every change as an "HH:MM" string. Callers build it around a view that holds the wheels,
 * can set screenheight and the listener, and then call initDateTimePicker. That call finds and
 * fills the wheels, so getTime and getMinutes, and the change callbacks that use them, work only
 * after it.
 */
package com.braneza.marathon.view;

import android.view.View;

import com.braneza.marathon.R;

import uiComponent.timepicker.NumericWheelAdapter;
import uiComponent.timepicker.OnWheelChangedListener;
import uiComponent.timepicker.WheelView;

public class WheelDurationPicker{

    private View view;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private WheelChangeListener mListener;

    public interface WheelChangeListener{
    	public void onWheelChange(String time);
    }
    
    public void setWheelChangeListener(WheelChangeListener listener) {
        this.mListener = listener;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    
    public WheelDurationPicker(View view) {
        super();
        this.view = view;
        setView(view);
    }
    
    /**
     * The boolean is not used, so this behaves the same as the one-argument constructor.
     */
    public WheelDurationPicker(View view,boolean hasSelectTime) {
        super();
        this.view = view;
        setView(view);
    }
    
    
	/**
	 * Read only inside initDateTimePicker, so it must be set before that call; left at 0 it makes
	 * both the text size and the extra item height 0.
	 */
	public int screenheight;
    /**
     * Sets up the hour and minute wheels with the given initial values.
     */
    public void initDateTimePicker(int h, int m){
        
    	
    	wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_hours.setVisibility(View.VISIBLE);
		wv_mins.setVisibility(View.VISIBLE);

	     // Hours run 0 to 99 and the adapter starts at 0, so each item index is the number shown,
	     // which getTime and getMinutes rely on.
	     wv_hours.setAdapter(new NumericWheelAdapter(0, 99));
	     wv_hours.setCyclic(true);
	     wv_hours.setLabel("时");
	     wv_hours.setCurrentItem(h);
	     wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
	     wv_mins.setCyclic(true);
	     wv_mins.setLabel("分");
	     wv_mins.setCurrentItem(m);
	
	     OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// mListener is called with no null check, so setWheelChangeListener must run
					// before either wheel can move.
					mListener.onWheelChange(getTime());
				}
	     };      
	     OnWheelChangedListener wheelListener_minutes = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					mListener.onWheelChange(getTime());
				}
	     };      
	    
		wv_hours.addChangingListener(wheelListener_hour);
		wv_mins.addChangingListener(wheelListener_minutes);
		
		
		
		
		// Integer division happens first: a screenheight of 1920 gives 1920/130 = 14, times 4 =
		// 56, while 800 gives 6, times 3 = 18.
		int textSize = 0;
		if (screenheight >= 1280) {
			textSize = (screenheight / 130) * 4;
		} else {
			textSize = (screenheight / 130) * 3;
		}
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		// For example, 1920 / 40 adds 48 to each item's height.
		wv_hours.ADDITIONAL_ITEM_HEIGHT = screenheight / 40;
		wv_mins.ADDITIONAL_ITEM_HEIGHT = screenheight / 40;
	}
    
    /**
     * Each field is zero-padded to two digits, so hour 7 and minute 5 give "07:05"; with at most
     * 99 hours the text never exceeds five characters.
     */
    public String getTime(){
    	StringBuffer sb = new StringBuffer();
    	String hours = "";
    	if(wv_hours.getCurrentItem()<10)
    	{   	
    		hours = "0";
    		hours = hours + wv_hours.getCurrentItem();
    	}else{
    		hours = hours + wv_hours.getCurrentItem();
    	}
    	String mins = "";
    	if(wv_mins.getCurrentItem()<10)
    	{   	
    		mins = "0";
    		mins = mins + wv_mins.getCurrentItem();
    	}else{
    		mins = mins + wv_mins.getCurrentItem();
    	}
    	
    	sb.append(hours).append(":")
    	.append(mins);
    	return sb.toString();
    }

    /**
     * Item indexes equal values, so 2 on the hour wheel and 30 on the minute wheel give 150.
     */
    public int getMinutes(){
    	return (wv_hours.getCurrentItem()*60+wv_mins.getCurrentItem());
    }

}
