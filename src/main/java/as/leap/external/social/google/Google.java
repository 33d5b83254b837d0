/*
 * Passes Platform the Google auth type, the app's client id and secret, the accounts host, and its
 * authorize, token and userinfo paths.
 */
package as.leap.external.social.google;

import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.Platform;

/**
 * Google's OAuth 2 sign-in.
 */
public class Google extends Platform {

    public Google(String clientId, String clientSecret) {
        super(AuthType.GOOGLE, clientId, clientSecret, "https://accounts.google.com", "/o/oauth2/auth", "/o/oauth2/token", "/oauth2/v1/userinfo");
    }
}
