/*
 * Wraps a new Facebook platform, built from the app's client id and secret, in the shared
 * AuthProvider.
 */
package as.leap.external.social.facebook;

import as.leap.external.social.common.AuthProvider;

/**
 * Signs in to the back end with {@link Facebook}.
 */
public class FacebookProvider extends AuthProvider {

    public FacebookProvider(String clientId, String clientSecret) {
        super(new Facebook(clientId, clientSecret));
    }
}
