/*
 * Gives LASUser and LASUserManager a sign-in service keyed by its AuthType, forwarding each call
 * to the Platform it was made with. The Activity must be set through setContext before
 * authenticate, because the platform builds its dialog on it. restoreAuthentication only puts back
 * a stored access token.
 */
package as.leap.external.social.common;

import android.app.Activity;

import as.leap.callback.LASCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * Hands a sign-in service's authData to LASUserManager, through the service's platform.
 */
public abstract class AuthProvider {

    private final Platform platform;

    protected AuthProvider(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }

    public AuthType getAuthType() {
        return platform.getAuthType();
    }

    public void setPermissions(List<String> permissions) {
        platform.setPermissions(permissions);
    }

    public void setContext(Activity activity) {
        platform.setContext(activity);
    }

    public void restoreAuthentication(JSONObject authData) {
        platform.restoreAuthentication(authData);
    }

    /**
     * Signs in through the service and gives {"id", "access_token", "expiration_date"}.
     */
    public void authenticate(LASCallback<JSONObject> callback) {
        platform.authorize(callback);
    }
}
