package framework.network.vender.androidquery.callback;

/**
 * Outcome of a request: the HTTP status code (or NETWORK_ERROR when no reply came) and its
 * message.
 */
public class AjaxStatus {

	public static final int NETWORK_ERROR = -101;

	private final int code;
	private final String message;

	public AjaxStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
