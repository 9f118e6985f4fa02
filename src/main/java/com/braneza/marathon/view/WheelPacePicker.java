/*
 * Lets a user pick a pace as hours, minutes and seconds on three cyclic wheels inside a supplied
 * layout and reports every change as an "HH:MM:SS" string. A caller wraps the view that holds the
 * wheels, can set screenheight and a listener, and then calls initDateTimePicker. That call finds
 * the wheels by id, sets their ranges and starting items, attaches one change listener per wheel
 * and sizes their text. getTime and getSeconds read the wheels' current items, so they, and the
 * callbacks that use them, work only after initialization.
 */
package com.braneza.marathon.view;

import android.view.View;

import com.braneza.marathon.R;

import uiComponent.timepicker.NumericWheelAdapter;
import uiComponent.timepicker.OnWheelChangedListener;
import uiComponent.timepicker.WheelView;

public class WheelPacePicker{

    private View view;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private WheelView wv_secs;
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

    
    public WheelPacePicker(View view) {
        super();
        this.view = view;
        setView(view);
    }
    
    /**
     * The boolean is not used; this does exactly what the one-argument constructor does.
     */
    public WheelPacePicker(View view,boolean hasSelectTime) {
        super();
        this.view = view;
        setView(view);
    }
    
    
	/**
	 * Read only when initDateTimePicker runs, so set it beforehand; if it is still 0 there, the
	 * text size and the extra item height both come out as 0.
	 */
	public int screenheight;
    /**
     * Sets up the hour, minute and second wheels with the given initial values.
     */
    public void initDateTimePicker(int h, int m, int s){
        
    	// The view must contain wheels with the ids hour, min and sec, or the calls that follow
    	// fail on a null reference.
    	wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);
        wv_secs = (WheelView) view.findViewById(R.id.sec);

		wv_hours.setVisibility(View.VISIBLE);
		wv_mins.setVisibility(View.VISIBLE);
        wv_secs.setVisibility(View.VISIBLE);

	     // Hours only go to 23 here, while the duration picker goes to 99. Every adapter starts at
	     // 0, so each item index equals the value shown, and getTime and getSeconds depend on
	     // this.
	     wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
	     wv_hours.setCyclic(true);
	     wv_hours.setLabel("时");
	     wv_hours.setCurrentItem(h);
	     wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
	     wv_mins.setCyclic(true);
	     wv_mins.setLabel("分");
	     wv_mins.setCurrentItem(m);
         wv_secs.setAdapter(new NumericWheelAdapter(0, 59));
         wv_secs.setCyclic(true);
         wv_secs.setLabel("秒");
         wv_secs.setCurrentItem(s);

	     OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// All three wheel listeners do the same thing; mListener is called without a
					// null check, so it must be set before any wheel moves.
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
         OnWheelChangedListener wheelListener_secs = new OnWheelChangedListener() {
             @Override
             public void onChanged(WheelView wheel, int oldValue,
                                   int newValue) {
                 mListener.onWheelChange(getTime());
             }
         };
	    
		wv_hours.addChangingListener(wheelListener_hour);
		wv_mins.addChangingListener(wheelListener_minutes);
        wv_secs.addChangingListener(wheelListener_secs);
		
		
		
		
		// Division by 130 truncates before scaling: a screenheight of 1280 gives 9 times 4 = 36,
		// while 1279 gives 9 times 3 = 27.
		int textSize = 0;
		if (screenheight >= 1280) {
			textSize = (screenheight / 130) * 4;
		} else {
			textSize = (screenheight / 130) * 3;
		}
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
        wv_secs.TEXT_SIZE = textSize;
		// For example, a screenheight of 1280 adds 32 to each row's height.
		wv_hours.ADDITIONAL_ITEM_HEIGHT = screenheight / 40;
		wv_mins.ADDITIONAL_ITEM_HEIGHT = screenheight / 40;
        wv_secs.ADDITIONAL_ITEM_HEIGHT = screenheight / 40;
	}
    
    /**
     * Each field is padded to two digits, so hour 1, minute 5 and second 9 give "01:05:09"; no
     * field can exceed 59, so the string is always eight characters.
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
        String secs = "";
        if(wv_secs.getCurrentItem()<10)
        {
            secs = "0";
            secs = secs + wv_secs.getCurrentItem();
        }else{
            secs = secs + wv_secs.getCurrentItem();
        }
    	
    	sb.append(hours).append(":")
    	.append(mins).append(":")
        .append(secs);
    	return sb.toString();
    }

    // Total in seconds.
    public int getSeconds(){
    	// For example, 1 hour, 2 minutes and 3 seconds give 3600 + 120 + 3 = 3723.
    	return (wv_hours.getCurrentItem()*3600+wv_mins.getCurrentItem()*60+wv_secs.getCurrentItem());
    }

}
