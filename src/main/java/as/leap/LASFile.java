package as.leap;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LASFile is a local representation of file data that can be saved to and
 * retrieved from the server.
 */
public class LASFile {
    /**
     * The file name, when set, is also used as the cache and persistent file name.
     */
    private String name;

    private String url;

    private String contentType;

    private byte[] data;

    /**
     * True after construction from bytes. Cleared once the server confirms the file, or when data
     * is set from a download.
     */
    private boolean dirty;

    /**
     * Id of the pending transfer task in LASFileManager, used to cancel it. Null when nothing is
     * pending.
     */
    private String requestId;

    public LASFile(String name, byte[] data, String contentType) {
        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. A file of exactly that size is
        // accepted. Null data fails here with NullPointerException.
        if (data.length > 100 * 1024 * 1024) {
            throw new IllegalArgumentException(String.format(getClass()
                    .getSimpleName() +
                    " must be less than %d bytes", 100 * 1024 * 1024));
        }
        this.name = name;
        // The bytes are copied, so later changes to the caller's array do not alter the file.
        this.data = Arrays.copyOf(data, data.length);
        this.contentType = contentType;
        this.dirty = true;
    }

    public LASFile(String name, byte[] data) {
        this(name, data, null);
    }

    public LASFile(byte[] data) {
        this(null, data, null);
    }

    public LASFile(byte[] data, String contentType) {
        this(null, data, contentType);
    }

    /**
     * Represents a file already on the server. Data stays null and dirty stays false until a
     * download supplies bytes.
     */
    public LASFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Returns the name of the file.
     */
    public String getName() {
        return name;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Gets whether the LASFile has been downloaded.
     * 
     * @return <code>true</code> when data has been downloaded from the server,
     *         or if there was data passed for the LASFile.
     *         <code>false</code> if the data has not been fetched.
     */
    public boolean isDataAvailable() {
        // In-memory bytes are checked first. The cache file is looked at only when no bytes are
        // held.
        return (data != null) || getCacheFile().exist();
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Get the data as a byte array, only if the data has been downloaded. Use
     * isDataAvailable to check whether a LASFile has been downloaded.
     * 
     * @return The binary data, or <code>null</code> if the data has not been
     *         downloaded.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Gets the url of the file.
     * 
     * @return The url of the file or <code>null</code> if it has not been
     *         saved.
     */
    public String getUrl() {
        return url;
    }

    static FileHandle getCacheDir() {
        return LASConfig.getCacheDir("files");
    }

    static FileHandle getPersistentDir() {
        return LASConfig.getPersistentDir("files");
    }

    /**
     * The name wins over the URL. Without a name, the last URL path segment is used, so a URL
     * ending in "/files/photo.png" gives "photo.png". Returns null when both are empty.
     */
    public FileHandle getCacheFile() {
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                String[] urlSegments = getUrl().split("/");
                return FileHandles.absolute(getCacheDir(),
                        urlSegments[urlSegments.length - 1]);
            } else {
                return null;
            }
        } else {
            return FileHandles.absolute(getCacheDir(), getName());
        }
    }

    /**
     * Same naming rule as getCacheFile(), but in the persistent directory.
     */
    public FileHandle getPersistentFile() {
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                String[] urlSegments = getUrl().split("/");
                return FileHandles.absolute(getPersistentDir(),
                        urlSegments[urlSegments.length - 1]);
            } else {
                return null;
            }
        } else {
            return FileHandles.absolute(getPersistentDir(), getName());
        }
    }

    /**
     * Resolution order is the explicit content type, then the name's extension, then the fallback.
     * "report.tar.gz" looks up "gz".
     */
    public String getMimeType() {
        String type = getContentType();
        if (TextUtils.isEmpty(type) && getName() != null &&
                getName().lastIndexOf(".") != -1) {
            String extension = getName().substring(getName().lastIndexOf(".") + 1);
            type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * Only keys present in the JSON overwrite name and url. Absent keys keep their current values.
     */
    public void updateFromJson(JSONObject jsonObject) {
        if (jsonObject.has("name")) {
            try {
                this.name = jsonObject.getString("name");
            } catch (JSONException jsonException) {
                throw LASExceptionHandler.parseJsonError(jsonException);
            }
        }

        if (jsonObject.has("url")) {
            try {
                this.url = jsonObject.getString("url");
            } catch (JSONException jsonException) {
                throw LASExceptionHandler.parseJsonError(jsonException);
            }
        }
        // The file now counts as saved. The pending request id is dropped and the current bytes
        // are cached under the possibly updated name.
        this.dirty = false;
        this.requestId = null;
        getCacheFile().tryWriteBytes(this.data);
    }

    public void setData(byte[] data) {
        this.data = data;
        // Bytes set here count as matching the server copy, so the file is not marked dirty.
        this.dirty = false;
        this.requestId = null;
        getCacheFile().tryWriteBytes(this.data);
    }

    public void setRequestId(String requestId) {
        // Any task still registered under the previous id is cancelled before the id is replaced.
        LASFileManager.cancel(this);
        this.requestId = requestId;
    }

    String getRequestId() {
        return requestId;
    }
}
