package framework.network.vender.androidquery;

import android.app.Dialog;
import android.content.Context;

import framework.network.vender.androidquery.callback.AjaxCallback;

/**
 * Sends ajax requests. progress(Dialog) applies to the next request only.
 */
public class AQuery {

	private Dialog progress;

	public AQuery(Context context) {
	}

	public AQuery progress(Dialog dialog) {
		progress = dialog;
		return this;
	}

	/** Sends the callback's url as it is. */
	public <K> AQuery ajax(AjaxCallback<K> callback) {
		return send(callback);
	}

	/** Same as ajax: the url is expected to be absolute already. */
	public <K> AQuery ajaxAbsolute(AjaxCallback<K> callback) {
		return send(callback);
	}

	private AQuery send(AjaxCallback<?> callback) {
		Dialog dialog = progress;
		progress = null;
		callback.async(dialog);
		return this;
	}
}
