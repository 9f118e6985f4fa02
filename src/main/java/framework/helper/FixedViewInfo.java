/*
 * Plain holder pairing a view with attached data and a selectable flag.
 */
package framework.helper;

import android.view.View;

public class FixedViewInfo {

    public View   view;
    public Object data;
    public boolean isSelectable;

}
