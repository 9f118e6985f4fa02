// Part of the stand-in for the app's backend: the parameters of one request, read from the query
// string and from a form-encoded or multipart/form-data body.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    static Form parse(HttpExchange ex) throws IOException {
        Form f = new Form();
        f.urlencoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            f.multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            f.urlencoded(new String(body, StandardCharsets.UTF_8));
        }
        return f;
    }

    private void urlencoded(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // Latin-1 keeps one char per byte, so file parts come back byte for byte.
    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = FILENAME.matcher(head);
            if (fileName.find()) {
                files.put(name.group(1), bytes);
                fileNames.put(name.group(1), fileName.group(1));
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    String get(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    boolean has(String key) {
        return params.containsKey(key) || !nested(key).keySet().isEmpty();
    }

    int num(String key, int fallback) {
        String value = get(key).trim();
        return value.isEmpty() ? fallback : (int) Double.parseDouble(value);
    }

    // A nested request object: either PHP-style keys "name[a][b]" or one field holding JSON text.
    JSONObject nested(String name) {
        try {
            String text = params.get(name);
            if (text != null && text.trim().startsWith("{")) return new JSONObject(text);
            JSONObject result = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!e.getKey().startsWith(name + "[")) continue;
                String[] path = e.getKey().substring(name.length() + 1, e.getKey().length() - 1).split("\\]\\[");
                JSONObject target = result;
                for (int i = 0; i < path.length - 1; i++) {
                    if (target.optJSONObject(path[i]) == null) target.put(path[i], new JSONObject());
                    target = target.getJSONObject(path[i]);
                }
                target.put(path[path.length - 1], e.getValue());
            }
            return result;
        } catch (JSONException e) {
            throw new StubServer.Fail(1, "参数格式错误: " + name);
        }
    }
}
