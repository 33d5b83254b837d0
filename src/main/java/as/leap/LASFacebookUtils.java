package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASExceptionHandler;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.facebook.Facebook;
import as.leap.external.social.facebook.FacebookProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility functions for working with Facebook.
 */
public final class LASFacebookUtils {
    /**
     * Set only by initialize(); every Activity-based call checks it first and throws
     * IllegalStateException while it is false.
     */
    private static boolean initialized;

    /**
     * Replaced on every initialize() call; null until the first one.
     */
    private static FacebookProvider provider;

    /**
     * Cached on the first successful getPlatform() lookup and returned until initialize() runs again.
     */
    private static Facebook platform;

    private LASFacebookUtils() {
    }

    /**
     * Initialize facebook application with client id and client secret.
     */
    public static void initialize(String clientId, String clientSecret) {
        // The provider is registered with LASUser before the flag is set, so a checked call never
        // sees an unregistered provider.
        provider = new FacebookProvider(clientId, clientSecret);
        platform = null;
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Get the {@link Facebook} platform instance.
     */
    public static Facebook getPlatform() {
        // Returns null when initialize() has not run, because there is no provider to ask.
        if (platform != null)
            return platform;
        if (getProvider() == null)
            return null;
        platform = (Facebook) getProvider().getPlatform();
        return platform;
    }

    public static FacebookProvider getProvider() {
        return provider;
    }

    /**
     * Logs in a user using Facebook. This method delegates to the login
     * functionality of the static {@link Facebook} instance.
     * <p>
     * To request specific permissions, call
     * {@link #logInInBackground(List, Activity, LogInCallback)} instead.
     * 
     * @param activity
     *            The Activity that is logging in this user.
     */
    public static void logInInBackground(Activity activity,
            final LogInCallback<LASUser> callback) {
        // The overload below runs the same check, so this first check only makes the failure
        // surface before delegation.
        checkInitialized();
        // Null permissions leave whatever permissions the provider already holds.
        logInInBackground(null, activity, callback);
    }

    /**
     * Logs in a user using facebook. This method delegates to the login
     * functionality of the static {@link Facebook} instance.
     * 
     * @param permissions
     *            The list of permissions required
     * @param activity
     *            The Activity that is logging in this user.
     * @param callback
     *            The callback for login.
     */
    public static void logInInBackground(List<String> permissions,
            Activity activity,
            final LogInCallback<LASUser> callback) {
        checkInitialized();
        // A null or empty list does not clear permissions from an earlier call; they stay on the
        // shared provider.
        if (permissions != null && permissions.size() > 0) {
            getProvider().setPermissions(permissions);
        }
        // The activity is stored on the shared provider before login starts, so the provider can
        // drive the login UI from it.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthType(getAuthType(), callback);
    }

    /**
     * Logs in a user with a Facebook access token, and a requested expiration
     * date.
     * 
     * @param facebookId
     *            The facebook user identify.
     * @param accessToken
     *            The access token for the user.
     * @param expirationDate
     *            The expiration date of accessToken.
     * @param callback
     *            The callback for login.
     */
    public static void logInInBackground(String facebookId,
            String accessToken, long expirationDate,
            final LogInCallback<LASUser> callback) {

        // Unlike the Activity-based overloads, this one does not call checkInitialized(), and it
        // uses getProvider() directly.
        JSONObject authData = new JSONObject();
        try {
            // Each put has its own try block, so the error names the exact parameter that could
            // not be encoded.
            authData.put("access_token", accessToken);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("accessToken", e);
        }

        try {
            authData.put("id", facebookId);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("facebookId", e);
        }

        try {
            authData.put("expiration_date", expirationDate);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("expirationDate", e);
        }
        // The provider's session is restored from the same auth data before it is sent for the
        // server login.
        getProvider().restoreAuthentication(authData);
        LASUserManager.logInWithAuthData(getAuthType(), authData,
                callback);
    }

    /**
     * Whether the given user is linked to Facebook.
     * 
     * @param user
     *            User to check for a facebook link.
     * @return <code>true</code> if the user has their account linked to
     *         Facebook.
     */
    public static boolean isLinked(LASUser user) {
        // The auth type comes from the provider, so initialize() must have run before this is
        // called.
        return user.getLinkedServiceNames().contains(
                getAuthType().get());
    }

    /**
     * Links Facebook to an existing LASUser. This method delegates to the
     * linking functionality of the static {@link Facebook} instance.
     * <p>
     * To request specific permissions, call
     * {@link #linkInBackground(LASUser, List, Activity, SaveCallback)} instead.
     * 
     * @param user
     *            User to make a Facebook Login.
     * @param activity
     *            The activity to do login process.
     * @param callback
     *            The callback for linking.
     */
    public static void linkInBackground(LASUser user, Activity activity,
            final SaveCallback callback) {
        // Passing null permissions keeps the permissions already set on the provider.
        linkInBackground(user, null, activity, callback);
    }

    /**
     * Links a Facebook account to an existing LASUser. This method delegates to
     * the linking functionality of the static {@link Facebook} instance.
     * 
     * @param user
     *            User to make a Facebook Login.
     * @param permissions
     *            The list of permissions required
     * @param activity
     *            The activity to do login process.
     * @param callback
     *            The callback for linking.
     */
    public static void linkInBackground(LASUser user,
            List<String> permissions,
            Activity activity, final SaveCallback callback) {
        checkInitialized();
        // As with login, a null or empty list keeps the provider's earlier permissions.
        if (permissions != null && permissions.size() > 0) {
            getProvider().setPermissions(permissions);
        }
        getProvider().setContext(activity);
        LASUserManager.linkWithAuthType(user, getAuthType(),
                callback);
    }

    /**
     * Links a Facebook account to an existing LASUser, set the access token as
     * the facebook session's access token.
     * 
     * @param user
     *            User to make a Facebook Login.
     * @param facebookId
     *            The facebook id.
     * @param accessToken
     *            The access token for the user.
     * @param expirationDate
     *            The expiration date of accessToken.
     */
    public static void linkInBackground(LASUser user, String facebookId,
            String accessToken, long expirationDate, final SaveCallback callback) {
        // Built with the same keys as the token-based login: "access_token", "id" and
        // "expiration_date".
        JSONObject authData = new JSONObject();
        try {
            authData.put("access_token", accessToken);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("accessToken", e);
        }

        try {
            authData.put("id", facebookId);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("facebookId", e);
        }

        try {
            authData.put("expiration_date", expirationDate);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("expirationDate", e);
        }
        // Restores the provider session before the link request, in the same order as the
        // token-based login.
        getProvider().restoreAuthentication(authData);
        LASUserManager.linkWithAuthData(user, getAuthType(),
                authData, callback);
    }

    /**
     * Unlinks the LASUser from a Facebook account.
     * 
     * @param user
     *            User to unlink a Facebook Login.
     * @param callback
     *            The callback for unlinking.
     */
    public static void unlinkInBackground(LASUser user, final SaveCallback callback) {
        checkInitialized();
        // A user who is not linked completes at once with null arguments, and no unlink request is
        // made.
        if (isLinked(user)) {
            LASUserManager.unlinkFromAuthType(user, getAuthType(),
                    callback);
        } else {
            if (callback != null) {
                callback.internalDone(null, null);
            }
        }
    }

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(
                    "You must call LASFacebookUtils.initialize() before using LASFacebookUtils");
        }
    }

    /**
     * Throws NullPointerException if no provider exists yet. Callers check initialization first.
     */
    private static AuthType getAuthType() {
        return getProvider().getAuthType();
    }
}
