/*
 * Ties sign-in providers to back-end users. logInWithAuthType and linkWithAuthType first run the
 * registered AuthProvider's sign-in and, on success, pass its authData to logInWithAuthData or
 * linkWithAuthData. Those hand the request and the callback to LASUtils.runInBackground. Link and
 * unlink both PUT to the user's record with its session token, then reload the user from the
 * answer.
 */
package as.leap;

import as.leap.callback.LASCallback;
import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.external.social.common.AuthType;
import as.leap.utils.LASUtils;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs users in, and links and unlinks sign-in services, at the back end.
 */
public final class LASUserManager {

    private LASUserManager() {
    }

    /**
     * Signs in through the service's registered provider, then logs in with its authData.
     */
    public static void logInWithAuthType(final AuthType authType, final LogInCallback<LASUser> callback) {
        // A provider must be registered for the type before this call, since the lookup is used at
        // once.
        LASUser.getAuthProvider(authType).authenticate(new LASCallback<JSONObject>() {
            @Override
            public void internalDone(JSONObject authData, LASException e) {
                if (e == null) {
                    logInWithAuthData(authType, authData, callback);
                } else if (callback != null) {
                    callback.internalDone(null, e);
                }
            }
        });
    }

    /**
     * Logs in the user that has this authData, creating the user when there is none.
     */
    public static void logInWithAuthData(final AuthType authType, final JSONObject authData,
            LogInCallback<LASUser> callback) {
        LASUtils.runInBackground(new Callable<LASUser>() {
            @Override
            public LASUser call() throws Exception {
                LASUser user = new LASUser();
                // The body is {"authData": {"facebook": {...}}}, and the new user takes its id,
                // token and authData from the answer.
                user.updateFromJson(LASRequest.json("POST", "/login", wrap(authType, authData), null));
                return user;
            }
        }, callback);
    }

    /**
     * Signs in through the service's registered provider, then links its authData to the user.
     */
    public static void linkWithAuthType(final LASUser user, final AuthType authType, final SaveCallback callback) {
        LASUser.getAuthProvider(authType).authenticate(new LASCallback<JSONObject>() {
            @Override
            public void internalDone(JSONObject authData, LASException e) {
                if (e == null) {
                    linkWithAuthData(user, authType, authData, callback);
                } else if (callback != null) {
                    callback.internalDone(null, e);
                }
            }
        });
    }

    public static void linkWithAuthData(LASUser user, AuthType authType, JSONObject authData, SaveCallback callback) {
        save(user, wrap(authType, authData), callback);
    }

    public static void unlinkFromAuthType(LASUser user, AuthType authType, SaveCallback callback) {
        // JSONObject.NULL, unlike a Java null, keeps the key, so the body reads {"authData":
        // {"google": null}}.
        save(user, wrap(authType, JSONObject.NULL), callback);
    }

    private static void save(final LASUser user, final JSONObject body, SaveCallback callback) {
        LASUtils.runInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The user's own id picks the record and its session token goes with the request.
                // The answer then replaces the user's fields on the background thread.
                user.updateFromJson(LASRequest.json("PUT", "/users/" + user.getObjectId(), body, user.getSessionToken()));
                return null;
            }
        }, callback);
    }

    /**
     * {"authData": {service: authData}}
     */
    private static JSONObject wrap(AuthType authType, Object authData) {
        try {
            return new JSONObject().put("authData", new JSONObject().put(authType.get(), authData));
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("authData", e);
        }
    }
}
