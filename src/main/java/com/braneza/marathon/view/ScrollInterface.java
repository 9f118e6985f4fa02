/*
 * A callback for a scroll change, taking the new and old left and top values.
 */
package com.braneza.marathon.view;

public interface ScrollInterface {
    public void onSChanged(int l, int t, int oldl, int oldt);
}
