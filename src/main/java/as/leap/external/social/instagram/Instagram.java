/*
 * Passes Platform the Instagram auth type, the app's client id and secret, the API host, and its
 * authorize, token and own-profile paths.
 */
package as.leap.external.social.instagram;

import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.Platform;

/**
 * Instagram's OAuth 2 sign-in.
 */
public class Instagram extends Platform {

    public Instagram(String clientId, String clientSecret) {
        super(AuthType.INSTAGRAM, clientId, clientSecret, "https://api.instagram.com", "/oauth/authorize", "/oauth/access_token", "/v1/users/self");
    }
}
