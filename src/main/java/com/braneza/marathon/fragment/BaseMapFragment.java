package com.braneza.marathon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Superclass of the run screen.
 */
public class BaseMapFragment extends Fragment {

    /**
     * Called when the run screen enters the running state. Nothing to do here.
     */
    public void startRace() {
    }

    /**
     * support-v4 r7's Fragment has no such callback; declared so that subclasses can override it.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
    }
}
