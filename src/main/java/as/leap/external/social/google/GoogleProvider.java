/*
 * Wraps a new Google platform, built from the app's client id and secret, in the shared
 * AuthProvider.
 */
package as.leap.external.social.google;

import as.leap.external.social.common.AuthProvider;

/**
 * Signs in to the back end with {@link Google}.
 */
public class GoogleProvider extends AuthProvider {

    public GoogleProvider(String clientId, String clientSecret) {
        super(new Google(clientId, clientSecret));
    }
}
