/*
 * Passes Platform the Facebook auth type, the app's client id and secret, the Graph API host, and
 * its authorize, token and profile paths.
 */
package as.leap.external.social.facebook;

import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.Platform;

/**
 * Facebook's OAuth 2 sign-in.
 */
public class Facebook extends Platform {

    public Facebook(String clientId, String clientSecret) {
        super(AuthType.FACEBOOK, clientId, clientSecret, "https://graph.facebook.com", "/oauth/authorize", "/oauth/access_token", "/me");
    }
}
