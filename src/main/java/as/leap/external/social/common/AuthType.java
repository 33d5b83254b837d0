/*
 * Lists the sign-in services; get gives the key used inside authData, so GOOGLE gives "google".
 */
package as.leap.external.social.common;

/**
 * A sign-in service, named as its authData is stored at the back end.
 */
public enum AuthType {
    FACEBOOK("facebook"), GOOGLE("google"), INSTAGRAM("instagram");

    private final String name;

    AuthType(String name) {
        this.name = name;
    }

    public String get() {
        return name;
    }
}
