package framework.network.vender.androidquery.callback;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A request and its reply handler. K is the concrete callback type, returned by the fluent
 * setters. The request runs on a background thread; callback(...) runs on the main looper, with
 * a null object on any failure.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractAjaxCallback<T, K> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private String url;
	private Map<String, ?> params;

	public K url(String url) {
		this.url = url;
		return (K) this;
	}

	/** Replies are always parsed as a JSONObject. */
	public K type(Class<T> type) {
		return (K) this;
	}

	public K params(Map<String, ?> params) {
		this.params = params;
		return (K) this;
	}

	/** 1 = POST; every request here carries params and is POSTed. */
	public K method(int method) {
		return (K) this;
	}

	public String getUrl() {
		return url;
	}

	public void callback(String url, T object, AjaxStatus status) {
	}

	/**
	 * Sends the request in the background. A non-null progress dialog is shown now and dismissed
	 * before the callback runs.
	 */
	public void async(final Dialog progress) {
		if (progress != null) {
			progress.show();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T object = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					send(conn);
					// An error status throws here, as does a reply that is not JSON.
					object = (T) new JSONObject(read(conn.getInputStream()));
					conn.disconnect();
				} catch (Exception e) {
					// object stays null
				}
				final T result = object;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (progress != null) {
							progress.dismiss();
						}
						callback(url, result, new AjaxStatus());
					}
				});
			}
		});
	}

	private void send(HttpURLConnection conn) throws Exception {
		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= value instanceof File;
		}
		if (!multipart) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// A null value (e.g. no device id) is left out.
				if (e.getValue() == null) continue;
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----ajax" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			Object value = e.getValue();
			StringBuilder head = new StringBuilder("--").append(boundary)
					.append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append('"');
			if (value instanceof File) {
				head.append("; filename=\"").append(((File) value).getName())
						.append("\"\r\nContent-Type: application/octet-stream");
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				in.close();
			} else {
				out.write(value.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
