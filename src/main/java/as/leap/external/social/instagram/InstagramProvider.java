/*
 * Wraps a new Instagram platform, built from the app's client id and secret, in the shared
 * AuthProvider.
 */
package as.leap.external.social.instagram;

import as.leap.external.social.common.AuthProvider;

/**
 * Signs in to the back end with {@link Instagram}.
 */
public class InstagramProvider extends AuthProvider {

    public InstagramProvider(String clientId, String clientSecret) {
        super(new Instagram(clientId, clientSecret));
    }
}
