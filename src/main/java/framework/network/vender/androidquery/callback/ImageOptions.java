/*
 * Mutable bundle of image-loading settings, with memory and file caching enabled by default.
 */
package framework.network.vender.androidquery.callback;

import android.graphics.Bitmap;

@SuppressWarnings("unused")
public class ImageOptions {

    public float ratio;
    public int targetWidth;
    public Bitmap preset;
    public int fallback;
    public int round;
    public float anchor;
    public int animation;
    public int policy;

    
    public boolean memCache = true;
    public boolean fileCache = true;
    
	public ImageOptions() {
		// anchor starts at Float.MAX_VALUE instead of zero, unlike the other numeric fields.
		this.anchor = Float.MAX_VALUE;
	}

}
