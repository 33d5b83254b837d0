/*
 * Talks HTTP to the back end. open builds a connection with the app's id and key, read and
 * readJson take the answer, and json combines them for a JSON request with an optional session
 * token. All calls block, and any status outside 200 to 299 becomes a LASException.
 */
package as.leap;

import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the back end, with the app's id and key. Call these off the main thread.
 */
public final class LASRequest {

    private LASRequest() {
    }

    /**
     * Opens a connection to the URL, or to the path under the back end's address.
     */
    public static HttpURLConnection open(String method, String urlOrPath) throws IOException {
        // A leading slash marks a path under LASConfig's base URL; anything else is used as a
        // whole URL but still gets the app's headers.
        String url = urlOrPath.startsWith("/") ? LASConfig.getBaseUrl() + urlOrPath : urlOrPath;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-LAS-AppId", LASConfig.getAppId());
        connection.setRequestProperty("X-LAS-APIKey", LASConfig.getApiKey());
        return connection;
    }

    /**
     * Reads the answer's body, reporting progress when the length is known. Throws LASException
     * with the status and body when the status is not 2xx.
     */
    public static byte[] read(HttpURLConnection connection, ProgressCallback progressCallback) throws IOException {
        int status = connection.getResponseCode();
        // Error answers carry their body on the error stream, which can be null, so the body may
        // come back empty.
        InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
        long length = connection.getContentLengthLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        if (in != null) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (progressCallback != null && length > 0) {
                    // Progress is the share of bytes read so far, so 4096 of 8192 gives 50. It is
                    // posted, so it reaches the callback on the main thread.
                    progressCallback.post((int) (out.size() * 100 / length), null);
                }
            }
            in.close();
        }
        // The status is checked only after the body is read, so the exception can quote it, as in
        // "404 {...}".
        if (status < 200 || status >= 300) {
            throw new LASException(status + " " + out.toString("UTF-8"));
        }
        return out.toByteArray();
    }

    /**
     * Reads the answer's body as a JSON object, as {@link #read} does.
     */
    public static JSONObject readJson(HttpURLConnection connection) throws IOException, JSONException {
        return new JSONObject(new String(read(connection, null), "UTF-8"));
    }

    /**
     * Sends the JSON body, with the user's session token when given, and parses the JSON answer.
     */
    static JSONObject json(String method, String path, JSONObject body, String sessionToken) throws IOException {
        HttpURLConnection connection = open(method, path);
        if (sessionToken != null) {
            connection.setRequestProperty("X-LAS-Session-Token", sessionToken);
        }
        if (body != null) {
            // The body is written before readJson asks for the status, since asking for it sends
            // the request.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        try {
            return readJson(connection);
        } catch (JSONException e) {
            // IO failures and back-end errors pass through unchanged; only an answer that is not
            // JSON is turned into a LASException here.
            throw LASExceptionHandler.parseJsonError(e);
        }
    }
}
