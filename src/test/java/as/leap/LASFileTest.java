/*
 * Tests LASFile and LASFileManager against the local BackendServer: upload with progress and
 * caching, download, cancellation, retries, error delivery, the size limit, cache file naming and
 * MIME type choice. Each callback writes "saved", the bytes or the LASException into the shared
 * result reference. awaitResult spins the main looper until that reference is set.
 */
package as.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.leap.callback.GetDataCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LASFileTest extends BackendTest {

    /**
     * Null until a callback fires. A test that waits twice must reset it to null in between.
     */
    private final AtomicReference<Object> result = new AtomicReference<Object>();

    private final SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(LASException e) {
            result.set(e != null ? e : "saved");
        }
    };

    private final GetDataCallback getDataCallback = new GetDataCallback() {
        @Override
        public void done(byte[] data, LASException e) {
            result.set(e != null ? e : data);
        }
    };

    /**
     * Reads what the SDK cached under the app cache folder's files directory for that name. It
     * throws if no such file was written.
     */
    private static byte[] cached(String name) throws Exception {
        return Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "files/" + name).toPath());
    }

    private void awaitResult() throws Exception {
        await(() -> result.get() != null);
    }

    @Test
    public void saveSendsTheBytesAndCachesThem() throws Exception {
        // 20000 bytes span three 8192-byte chunks, so progress is posted more than once. The last
        // byte is nonzero, so a truncated copy would not match.
        byte[] bytes = new byte[20000];
        bytes[19999] = 7;
        LASFile file = new LASFile("photo.png", bytes);
        final AtomicInteger progress = new AtomicInteger();
        LASFileManager.saveInBackground(file, saveCallback, new ProgressCallback() {
            @Override
            public void done(Integer percentDone) {
                progress.set(percentDone);
            }
        });
        awaitResult();
        assertEquals("saved", result.get());
        // The last progress post is 100 because the final chunk reaches the full length.
        assertEquals(100, progress.get());
        // After the save, the file carries the name the server gave it, which ends in
        // "-photo.png", and a URL built from that name.
        assertTrue(file.getName().endsWith("-photo.png"));
        assertEquals(backend.getUrl() + "/files/" + file.getName(), file.getUrl());
        assertArrayEquals(bytes, cached(file.getName()));
    }

    @Test
    public void getDataFetchesTheBytesAndCachesThem() throws Exception {
        LASFile saved = new LASFile("notes.txt", "Hello".getBytes());
        LASFileManager.saveInBackground(saved, saveCallback);
        awaitResult();
        // Cleared so the next awaitResult waits for the download instead of returning the earlier
        // "saved".
        result.set(null);
        // The cast picks the constructor that takes a name and a URL. With no name, only the saved
        // URL locates the bytes.
        LASFile file = new LASFile((String) null, saved.getUrl());
        LASFileManager.getDataInBackground(file, getDataCallback);
        awaitResult();
        assertArrayEquals("Hello".getBytes(), (byte[]) result.get());
        assertArrayEquals("Hello".getBytes(), file.getData());
        // The cache entry is found under the name the save received.
        assertArrayEquals("Hello".getBytes(), cached(saved.getName()));
    }

    @Test
    public void cancelStopsTheTransferWithoutRetries() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger attempts = new AtomicInteger();
        // The route counts calls and holds the request open until released, so the cancel arrives
        // while the first attempt is still in flight.
        backend.route("/files/slow.bin", ex -> {
            attempts.incrementAndGet();
            release.await(10, TimeUnit.SECONDS);
            ex.sendResponseHeaders(500, -1);
        });
        LASFile file = new LASFile("slow.bin", new byte[10]);
        // Three retries are allowed, so only cancellation can explain a single attempt.
        LASFileManager.saveInBackground(file, 3, saveCallback, null);
        await(() -> attempts.get() == 1);
        LASFileManager.cancel(file);
        // Releasing makes the server answer 500. The task sees the cancelled flag and rethrows
        // instead of retrying.
        release.countDown();
        awaitResult();
        assertTrue(result.get() instanceof LASException);
        assertEquals(1, attempts.get());
        // No URL is set, because the upload never completed.
        assertNull(file.getUrl());
    }

    @Test
    public void aFailedUploadIsRetried() throws Exception {
        // Fails once with 500 and then removes its own route, so the retry reaches the server's
        // default upload handling.
        backend.route("/files/retry.txt", ex -> {
            backend.server.removeContext("/files/retry.txt");
            ex.sendResponseHeaders(500, -1);
        });
        LASFile file = new LASFile("retry.txt", "again".getBytes());
        // One retry is enough: attempt 0 fails and attempt 1 succeeds.
        LASFileManager.saveInBackground(file, 1, saveCallback, null);
        awaitResult();
        assertEquals("saved", result.get());
        assertNotNull(file.getUrl());
    }

    @Test
    public void aDownloadErrorReachesTheCallback() throws Exception {
        LASFile file = new LASFile("missing.txt", backend.getUrl() + "/files/missing.txt");
        LASFileManager.getDataInBackground(file, getDataCallback);
        awaitResult();
        // The error message starts with the HTTP status, 404 for a URL that was never uploaded.
        assertTrue(((LASException) result.get()).getMessage().startsWith("404"));
        // A failed download stores nothing on the file.
        assertNull(file.getData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void moreThan100MegabytesIsRefused() {
        // 100 * 1024 * 1024 + 1 = 104857601 bytes, one byte over the limit, which the constructor
        // refuses.
        new LASFile(new byte[100 * 1024 * 1024 + 1]);
    }

    @Test
    public void cacheFileIsNamedByNameElseByUrl() throws Exception {
        // With a name, the cache file uses that name even though the URL ends in b.txt. Without
        // one it uses the URL's last segment, and with neither there is no cache file at all.
        new LASFile("a.txt", "http://host/files/b.txt").getCacheFile().tryWriteBytes(new byte[]{1});
        new LASFile((String) null, "http://host/files/c.txt").getCacheFile().tryWriteBytes(new byte[]{2});
        assertArrayEquals(new byte[]{1}, cached("a.txt"));
        assertArrayEquals(new byte[]{2}, cached("c.txt"));
        assertNull(new LASFile((String) null, (String) null).getCacheFile());
    }

    @Test
    public void mimeTypeComesFromContentTypeThenExtension() {
        // An explicit content type wins over the .png extension. A name with no extension gets
        // application/octet-stream.
        assertEquals("text/csv", new LASFile("a.png", new byte[0], "text/csv").getMimeType());
        assertEquals("image/png", new LASFile("a.png", new byte[0]).getMimeType());
        assertEquals("application/octet-stream", new LASFile("a", new byte[0]).getMimeType());
    }
}
