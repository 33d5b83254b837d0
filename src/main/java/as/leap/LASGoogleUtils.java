package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.google.Google;
import as.leap.external.social.google.GoogleProvider;

/**
 * Provides utility functions for working with LASUser objects with Google.
 */
public final class LASGoogleUtils {
    /**
     * Set only by initialize(). Checked before login, link and unlink.
     */
    private static boolean initialized;

    private static GoogleProvider provider;

    /**
     * Cached after the first successful lookup; cleared by initialize().
     */
    private static Google platform;

    private LASGoogleUtils() {
    }

    /**
     * Get the {@link Google} platform instance.
     */
    public static Google getPlatform() {
        // Returns null until initialize() has created a provider.
        if (platform != null)
            return platform;
        if (getProvider() == null)
            return null;
        platform = (Google) getProvider().getPlatform();
        return platform;
    }

    public static GoogleProvider getProvider() {
        return provider;
    }

    /**
     * Initializes Google with client id and client secret.
     */
    public static void initialize(String clientId, String clientSecret) {
        // Each call replaces the provider and registers the new one with LASUser.
        provider = new GoogleProvider(clientId, clientSecret);
        platform = null;
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Associates or logs in a user with a Google account. This method delegates
     * to the login functionality of the static {@link Google} instance.
     * 
     * @param activty
     *            The Activity that is logging in this user.
     * @param callback
     *            The callback for login.
     */
    public static void logInInBackground(Activity activty,
            final LogInCallback<LASUser> callback) {
        checkInitialized();

        // The activity is stored on the shared provider before login starts. Unlike Facebook,
        // there is no permissions overload.
        getProvider().setContext(activty);
        LASUserManager.logInWithAuthType(getAuthType(), callback);
    }

    /**
     * Whether the given user is linked to Google.
     * 
     * @param user
     *            User to check for a Google link.
     * @return <code>true</code> if the user has their account linked to Google.
     */
    public static boolean isLinked(LASUser user) {
        // Needs initialize() to have run, since the auth type comes from the provider.
        return user.getLinkedServiceNames().contains(
                getAuthType().get());
    }

    /**
     * Associates a Google account with an existing LASUser. This method
     * delegates to the linking functionality of the static {@link Google}
     * instance.
     * 
     * @param user
     *            User to make a Google Login.
     * @param activty
     *            An activty used for authModal.
     * @param callback
     *            The callback for linking.
     */
    public static void linkInBackground(LASUser user, Activity activty,
            final SaveCallback callback) {
        checkInitialized();
        // The activity is stored on the provider before the link request is issued.
        getProvider().setContext(activty);
        LASUserManager.linkWithAuthType(user, getAuthType(),
                callback);
    }

    /**
     * Unlinks the specified user from a Google account.
     * 
     * @param user
     *            User to unlink a Google Login.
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
                    "You must call LASGoogleUtils.initialize() before using LASGoogleUtils");
        }
    }

    private static AuthType getAuthType() {
        // Throws NullPointerException when no provider exists, so callers check initialization
        // first.
        return getProvider().getAuthType();
    }
}
