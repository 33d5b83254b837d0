/*
 * Drives log-in, link and unlink for Facebook, Google and Instagram through the three Utils
 * classes, against the local BackendServer. A dialog flow is finished by fetching the page the
 * dialog's WebView loaded and handing the redirect to its WebViewClient. A token flow passes an id
 * and token directly. Initialization is static and lasts across tests, so initialize() runs it
 * once, and each @Before points the platforms' base URLs at that test's new server.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;

/**
 * The first test runs before any initialize(), which no test can undo: keep it first by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialSignInTest extends BackendTest {

    /**
     * Either callback sets this to the user, "saved" or the exception. awaitResult takes the value
     * and resets it to null.
     */
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    private final LogInCallback<LASUser> logInCallback = new LogInCallback<LASUser>() {
        @Override
        public void done(LASUser user, LASException e) {
            result.set(e != null ? e : user);
        }
    };

    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(LASException e) {
            result.set(e != null ? e : "saved");
        }
    };

    private Activity activity;

    @Before
    public void pointServicesAtTheStandIn() {
        // A new activity for each test hosts the sign-in dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The platforms exist only after initialize, so the first test skips this step. Each test
        // starts its own server on a new port, so later tests must point the platforms at it
        // again.
        if (LASFacebookUtils.getPlatform() != null) {
            LASFacebookUtils.getPlatform().setBaseUrl(backend.getUrl() + "/facebook");
            LASGoogleUtils.getPlatform().setBaseUrl(backend.getUrl() + "/google");
            LASInstagramUtils.getPlatform().setBaseUrl(backend.getUrl() + "/instagram");
        }
    }

    private void initialize() {
        // This guard keeps initialization to one run in the class's lifetime, because it cannot be
        // undone.
        if (LASFacebookUtils.getPlatform() == null) {
            LASFacebookUtils.initialize("fb-id", "fb-secret");
            LASGoogleUtils.initialize("google-id", "google-secret");
            LASInstagramUtils.initialize("ig-id", "ig-secret");
            // Called directly, because @Before ran before these platforms existed.
            pointServicesAtTheStandIn();
        }
    }

    private Object awaitResult() throws Exception {
        await(() -> result.get() != null);
        // getAndSet(null) lets a test wait several times without clearing the reference by hand.
        return result.getAndSet(null);
    }

    private static WebView signInPage() {
        // The sign-in WebView is the first child of the latest dialog's content view.
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Plays the browser: asks the stand-in for the page the dialog loaded and hands its redirect
     * to the WebView's client.
     */
    private void signInAtTheService() throws Exception {
        WebView webView = signInPage();
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, the service's redirect back to the
        // app, can be read.
        page.setInstanceFollowRedirects(false);
        // Offers that Location to the client as the next URL the WebView would load.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
    }

    private LASUser logInWithFacebookToken(String id) throws Exception {
        // The token is derived from the id, so fb-1 gives token-fb-1. The third argument is passed
        // as 0.
        LASFacebookUtils.logInInBackground(id, "token-" + id, 0, logInCallback);
        return (LASUser) awaitResult();
    }

    private boolean linkedAtTheBackend(LASUser user, String service) {
        // Looks at the user the server stored, not the local object, so a link counts only once it
        // reached the server.
        return backend.users.get(user.getObjectId()).optJSONObject("authData").has(service);
    }

    @Test
    public void callsBeforeInitializeThrow() {
        try {
            // Log-in, link and unlink all throw IllegalStateException before initialize.
            LASFacebookUtils.logInInBackground(activity, logInCallback);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            LASGoogleUtils.linkInBackground(new LASUser(), activity, saveCallback);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            LASInstagramUtils.unlinkInBackground(new LASUser(), saveCallback);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void facebookLogInThroughAnActivity() throws Exception {
        initialize();
        LASFacebookUtils.logInInBackground(Collections.singletonList("email"), activity, logInCallback);
        signInAtTheService();
        LASUser user = (LASUser) awaitResult();
        assertTrue(LASFacebookUtils.isLinked(user));
        // The server's Facebook flow signs in as the id "demo".
        assertEquals("demo", backend.users.get(user.getObjectId()).getJSONObject("authData")
                .getJSONObject("facebook").getString("id"));
    }

    @Test
    public void facebookTokenLogInGivesTheSameUserForTheSameId() throws Exception {
        initialize();
        LASUser first = logInWithFacebookToken("fb-1");
        // The same Facebook id gives the same user again, and a different id gives a new user. The
        // platform keeps the most recent token.
        assertEquals(first.getObjectId(), logInWithFacebookToken("fb-1").getObjectId());
        assertFalse(first.getObjectId().equals(logInWithFacebookToken("fb-2").getObjectId()));
        assertEquals("token-fb-2", LASFacebookUtils.getPlatform().getAccessToken());
    }

    @Test
    public void facebookTokenLinkAndUnlink() throws Exception {
        initialize();
        // The user is created through Google, so unlinking Facebook still leaves one link.
        LASGoogleUtils.logInInBackground(activity, logInCallback);
        signInAtTheService();
        LASUser user = (LASUser) awaitResult();
        LASFacebookUtils.linkInBackground(user, "fb-3", "token-fb-3", 0, saveCallback);
        assertEquals("saved", awaitResult());
        assertTrue(LASFacebookUtils.isLinked(user) && linkedAtTheBackend(user, "facebook"));
        LASFacebookUtils.unlinkInBackground(user, saveCallback);
        assertEquals("saved", awaitResult());
        // Unlink removes the link both locally and on the server, while the Google link stays.
        assertFalse(LASFacebookUtils.isLinked(user) || linkedAtTheBackend(user, "facebook"));
        assertTrue(LASGoogleUtils.isLinked(user));
    }

    @Test
    public void googleLogInAndInstagramLinkThroughAnActivity() throws Exception {
        initialize();
        LASGoogleUtils.logInInBackground(activity, logInCallback);
        signInAtTheService();
        LASUser user = (LASUser) awaitResult();
        assertTrue(LASGoogleUtils.isLinked(user) && linkedAtTheBackend(user, "google"));
        // Linking an existing user opens a second dialog, which is finished the same way.
        LASInstagramUtils.linkInBackground(user, activity, saveCallback);
        signInAtTheService();
        assertEquals("saved", awaitResult());
        assertTrue(LASInstagramUtils.isLinked(user) && linkedAtTheBackend(user, "instagram"));
    }

    @Test
    public void instagramLogInThroughAnActivityWithScopes() throws Exception {
        initialize();
        LASInstagramUtils.logInInBackground(activity, Collections.singletonList("basic"), logInCallback);
        // The requested scopes appear in the authorize URL the dialog loads.
        assertTrue(shadowOf(signInPage()).getLastLoadedUrl().contains("scope=basic"));
        signInAtTheService();
        assertTrue(LASInstagramUtils.isLinked((LASUser) awaitResult()));
    }

    @Test
    public void unlinkOfAUserWhoIsNotLinkedIsDoneAtOnce() throws Exception {
        initialize();
        LASGoogleUtils.unlinkInBackground(logInWithFacebookToken("fb-4"), saveCallback);
        // Read without waiting: unlinking a service the user never linked is expected to call back
        // before the call returns.
        assertEquals("saved", result.get());
    }

    @Test
    public void wrongClientSecretFailsTheLogIn() throws Exception {
        initialize();
        // Replaces the server with one that knows only a different Instagram secret, so the token
        // exchange is expected to fail with 401.
        backend.stop();
        backend = new BackendServer(0, "ig-id:another-secret");
        pointServicesAtTheStandIn();
        LASInstagramUtils.logInInBackground(activity, logInCallback);
        signInAtTheService();
        assertTrue(((LASException) awaitResult()).getMessage().startsWith("401"));
    }
}
