/*
 * Holds the SDK's start-up values in static fields that initialize sets and the rest of the SDK
 * reads. These are the back end's base URL, id and key for LASRequest, the application context for
 * the folder getters, and the single analytics uploader. The fields stay null until initialize
 * runs, and the folder getters need the context it sets.
 */
package as.leap;

import android.content.Context;

import as.leap.utils.FileHandle;

import java.io.File;

/**
 * Holds what the SDK was started with.
 */
public final class LASConfig {

    private static Context applicationContext;

    private static String appId;

    private static String apiKey;

    private static String baseUrl;

    /**
     * Made when the class loads, so events can be queued even before initialize.
     */
    private static final LASAnalyticsUploader analyticsUploader = new LASAnalyticsUploader();

    private LASConfig() {
    }

    /**
     * Starts the SDK. Call it once, before any other call, for example in Application.onCreate().
     *
     * @param context Any context of the app; its application context is kept.
     * @param appId   The app's id at the back end.
     * @param apiKey  The app's key at the back end.
     * @param baseUrl The back end's address, such as "http://127.0.0.1:8080".
     */
    public static void initialize(Context context, String appId, String apiKey, String baseUrl) {
        // Only the application context is kept, so a passed Activity is not held.
        LASConfig.applicationContext = context.getApplicationContext();
        LASConfig.appId = appId;
        LASConfig.apiKey = apiKey;
        // One trailing slash is cut so that LASRequest can append paths that start with "/". A
        // base of "x/" becomes "x", and "/analytics" then joins as "x/analytics".
        LASConfig.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static String getAppId() {
        return appId;
    }

    static String getApiKey() {
        return apiKey;
    }

    static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The folder of the given name in the app's cache folder.
     */
    public static FileHandle getCacheDir(String name) {
        return new FileHandle(new File(applicationContext.getCacheDir(), name));
    }

    /**
     * The folder of the given name in the app's files folder.
     */
    public static FileHandle getPersistentDir(String name) {
        return new FileHandle(new File(applicationContext.getFilesDir(), name));
    }

    static LASAnalyticsUploader getAnalyticsUploader() {
        return analyticsUploader;
    }
}
