// Stand-in for the asyncProcess library's background HTTP GET. It requests url with the JSON
// object's entries as query parameters, then hands the caller
// {"async":"geturl","process":<processName>,"data":<reply body>,"result":"ok" | <error>}.
package asyncProcess;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class AsyncUrlGet extends AsyncTask<Void, Integer, String> {
    public String processName = "";

    private AsyncResponse delegate;
    private String url;
    private JSONObject params;

    public AsyncUrlGet() {
    }

    public void initialice(AsyncResponse delegate, Activity activity, String url, JSONObject params) {
        this.delegate = delegate;
        this.url = url;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String data = "";
        String result;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                data = in == null ? "" : read(in);
                result = code < 400 ? "ok" : "HTTP " + code;
            } finally {
                conn.disconnect();
            }
        } catch (IOException | JSONException e) {
            result = String.valueOf(e.getMessage());
        }
        JSONObject out = new JSONObject();
        try {
            out.put("async", "geturl");
            out.put("process", processName);
            out.put("data", data);
            out.put("result", result);
        } catch (JSONException ignored) {
        }
        return out.toString();
    }

    @Override
    protected void onPostExecute(String output) {
        if (delegate != null) delegate.processFinish(output);
    }

    private static String withQuery(String url, JSONObject params) throws JSONException, UnsupportedEncodingException {
        if (params == null || params.length() == 0) return url;
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        Iterator<String> keys = params.keys();
        boolean first = true;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!first) sb.append('&');
            first = false;
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
