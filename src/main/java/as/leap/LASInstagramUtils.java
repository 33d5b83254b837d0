package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.instagram.Instagram;
import as.leap.external.social.instagram.InstagramProvider;

import java.util.List;

public final class LASInstagramUtils {
    /**
     * Set only by initialize(). Checked before login, link and unlink.
     */
    private static boolean initialized;
    private static InstagramProvider provider;
    /**
     * Cached after the first successful lookup; cleared by initialize().
     */
    private static Instagram platform;

    private LASInstagramUtils() {
    }

    public static Instagram getPlatform() {
        // Returns null until initialize() has created a provider.
        if (platform != null) {
            return platform;
        }
        if (getProvider() == null) {
            return null;
        }
        platform = (Instagram) getProvider().getPlatform();
        return platform;
    }

    public static InstagramProvider getProvider() {
        return provider;
    }

    public static void initialize(String clientId, String clientSecret) {
        // Each call replaces the provider and registers the new one with LASUser.
        provider = new InstagramProvider(clientId, clientSecret);
        platform = null;
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Logs in a user using Instagram. This method delegates to the login
     * functionality of the static {@link Instagram} instance.
     *
     * @param activity  The Activity that is logging in this user.
     */
    public static void logInInBackground(Activity activity,
                                         final LogInCallback<LASUser> callback) {
        // The initialization check happens in the overload this delegates to.
        logInInBackground(activity, null, callback);
    }

    /**
     * Logs in a user using Instagram. This method delegates to the login
     * functionality of the static {@link Instagram} instance.
     *
     * @param activity  The Activity that is logging in this user.
     * @param callback  The callback for login.
     */
    public static void logInInBackground(Activity activity,
                                         List<String> scopes, final LogInCallback<LASUser> callback) {
        checkInitialized();
        // A null or empty scope list keeps the scopes set on the provider by an earlier call.
        if (scopes != null && scopes.size() > 0) {
            getProvider().setPermissions(scopes);
        }
        // The activity must be set before login, since the provider drives the login flow from it.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthType(getAuthType(), callback);
    }

    /**
     * Whether the given user is linked to Instagram.
     *
     * @param user User to check for an Instagram link.
     * @return <code>true</code> if the user has their account linked to
     * Instagram.
     */
    public static boolean isLinked(LASUser user) {
        // Needs initialize() to have run, since the auth type comes from the provider.
        return user.getLinkedServiceNames().contains(
                getAuthType().get());
    }

    /**
     * Links Instagram to an existing LASUser. This method delegates to the
     * linking functionality of the static {@link Instagram} instance.
     *
     * @param user     User to make a Instagram Login.
     * @param activity The activity to do login process.
     * @param callback The callback for linking.
     */
    public static void linkInBackground(LASUser user, Activity activity,
                                        final SaveCallback callback) {
        checkInitialized();
        // Linking takes no scopes, so any scopes from an earlier login still apply.
        getProvider().setContext(activity);
        LASUserManager.linkWithAuthType(user, getAuthType(), callback);
    }

    /**
     * Unlinks the LASUser from an Instagram account.
     *
     * @param user     User to unlink an Instagram Login.
     * @param callback The callback for unlinking.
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
                    "You must call LASInstagramUtils.initialize() before using LASInstagramUtils");
        }
    }

    private static AuthType getAuthType() {
        // Throws NullPointerException when no provider exists, so callers check initialization
        // first.
        return getProvider().getAuthType();
    }
}
