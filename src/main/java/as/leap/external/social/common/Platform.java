/*
 * Runs an OAuth 2 authorization-code sign-in for one service and produces the authData that
 * LASUserManager sends to the back end. authorize is called on the main thread after setContext,
 * with any permissions set first. It shows the dialog and watches its WebView for the redirect.
 * The redirect's code goes to trade on a background thread, which posts to the token path, fetches
 * the profile and stores the access token. That is the same field restoreAuthentication fills from
 * saved authData.
 */
package as.leap.external.social.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import as.leap.LASRequest;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * A sign-in service reached by OAuth 2: its authorize page is shown in a WebView dialog, the code
 * it redirects with is traded for a token, and the service's profile gives the user's id.
 */
public abstract class Platform {

    /**
     * Where the service sends the WebView back to; it is never loaded.
     */
    private static final String REDIRECT_URI = "https://localhost/las/oauth/callback";

    private final AuthType authType;

    /**
     * The client id goes in both the authorize URL and the token request, and the secret goes only
     * in the token request.
     */
    private final String clientId;

    private final String clientSecret;

    private final String authorizePath;

    private final String tokenPath;

    private final String profilePath;

    /**
     * Joined to each of the three paths by plain concatenation, with no slash added.
     */
    private String baseUrl;

    /**
     * Empty by default, which gives an empty scope.
     */
    private List<String> permissions = new ArrayList<String>();

    private Activity context;

    private String accessToken;

    protected Platform(AuthType authType, String clientId, String clientSecret, String baseUrl,
            String authorizePath, String tokenPath, String profilePath) {
        this.authType = authType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.baseUrl = baseUrl;
        this.authorizePath = authorizePath;
        this.tokenPath = tokenPath;
        this.profilePath = profilePath;
    }

    /**
     * Sets the service's address, where the authorize, token and profile paths are found.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The session's access token, null before a sign-in or a restore.
     */
    public String getAccessToken() {
        return accessToken;
    }

    AuthType getAuthType() {
        return authType;
    }

    void setPermissions(List<String> permissions) {
        // The list itself is kept, so later changes to it show in the next authorize.
        this.permissions = permissions;
    }

    void setContext(Activity context) {
        this.context = context;
    }

    void restoreAuthentication(JSONObject authData) {
        // A missing access_token gives null, as before any sign-in.
        accessToken = authData.optString("access_token", null);
    }

    void authorize(final LASCallback<JSONObject> callback) {
        final Dialog dialog = new Dialog(context);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URI)) {
                    // Any other page, such as the service's log-in form, loads as usual in the
                    // WebView.
                    return false;
                }
                // dismiss does not fire the cancel listener, so after the redirect the callback
                // hears only from trade.
                dialog.dismiss();
                // A redirect without a code gives null here, which trade turns into an error.
                final String code = Uri.parse(url).getQueryParameter("code");
                LASUtils.runInBackground(new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        return trade(code);
                    }
                }, callback);
                // Returning true stops the WebView from loading the redirect address itself.
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A cancel, as by the back key, reports at once on the main thread, without going
                // through runInBackground.
                callback.internalDone(null, new LASException("The sign-in was cancelled."));
            }
        });
        dialog.show();
        // The scope joins the permissions with spaces, which URLEncoder writes as plus signs, so
        // email and profile give scope=email+profile.
        webView.loadUrl(baseUrl + authorizePath + "?response_type=code&client_id=" + encode(clientId)
                + "&redirect_uri=" + encode(REDIRECT_URI) + "&scope=" + encode(TextUtils.join(" ", permissions)));
    }

    /**
     * Trades the code for a token and reads the user's id from the profile.
     */
    private JSONObject trade(String code) throws Exception {
        if (code == null) {
            throw new LASException("The sign-in was refused.");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + tokenPath).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        // The redirect_uri repeats the one in the authorize URL, which OAuth 2 token endpoints
        // compare.
        out.write(("grant_type=authorization_code&code=" + encode(code) + "&client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret) + "&redirect_uri=" + encode(REDIRECT_URI)).getBytes("UTF-8"));
        out.close();
        // A status outside 200 to 299 from the token path throws here, with the body in the
        // message.
        JSONObject token = LASRequest.readJson(connection);
        String accessToken = token.getString("access_token");
        URL profile = new URL(baseUrl + profilePath + "?access_token=" + encode(accessToken));
        // The profile is fetched with a plain GET carrying the token in the query. It gets none of
        // the back end's headers, since it does not go through LASRequest.open.
        JSONObject user = LASRequest.readJson((HttpURLConnection) profile.openConnection());
        JSONObject authData = new JSONObject().put("id", user.getString("id")).put("access_token", accessToken)
                .put("expiration_date", System.currentTimeMillis() + token.optLong("expires_in") * 1000);
        // Stores the new token in accessToken, from the background thread.
        restoreAuthentication(authData);
        return authData;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
