/*
 * Holds one back-end user's id, session token and authData, as updateFromJson takes them from
 * LASUserManager's answers. The sign-in providers are kept in a static map, one per AuthType,
 * which LASUserManager reads when it signs in or links.
 */
package as.leap;

import as.leap.exception.LASExceptionHandler;
import as.leap.external.social.common.AuthProvider;
import as.leap.external.social.common.AuthType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the app at the back end, with the sign-in services linked to it.
 */
public class LASUser {

    private static final Map<AuthType, AuthProvider> authProviders = new ConcurrentHashMap<AuthType, AuthProvider>();

    private String objectId;

    private String sessionToken;

    private JSONObject authData = new JSONObject();

    static void registerAuthProvider(AuthProvider provider) {
        // A second provider for the same type replaces the first.
        authProviders.put(provider.getAuthType(), provider);
    }

    static AuthProvider getAuthProvider(AuthType authType) {
        return authProviders.get(authType);
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The names of the services linked to this user, such as "facebook".
     */
    public Set<String> getLinkedServiceNames() {
        Set<String> names = new HashSet<String>();
        // The names are authData's keys copied into a new set, so changing the set leaves the user
        // unchanged.
        for (Iterator<String> keys = authData.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names;
    }

    /**
     * Takes the user as the back end gives it.
     */
    void updateFromJson(JSONObject json) {
        try {
            // All three keys are required. A missing one throws midway and leaves the fields set
            // before it already replaced.
            objectId = json.getString("objectId");
            sessionToken = json.getString("sessionToken");
            authData = json.getJSONObject("authData");
        } catch (JSONException e) {
            throw LASExceptionHandler.parseJsonError(e);
        }
    }
}
