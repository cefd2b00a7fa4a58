/*
 * Runs the download engine end to end against a local MockWebServer. Each test queues canned HTTP
 * responses, submits a request through DownloadRequest.Builder, and then polls a Recorder until
 * the engine reports progress, completion or failure. setUp starts the server and takes the
 * DownloadService from ServiceRegistry. tearDown shuts both down so that no worker thread outlives
 * its test. pausedHalfway throttles the response so that a pause always lands partway through the
 * file, and the resume, delete and reload tests all start from that state.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.downloader.DownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download.core.DefaultDownloadService;
import app.download.core.DownloadListener;
import app.download.core.service.ConfigService;
import app.download.core.service.DownloadListenerRegistry;
import app.download.core.service.DownloadService;
import app.saver.core.net.AppConfig;
import app.ui.FilteredWebClient;
import core.download.task.DownloadInfo;
import core.download.task.DownloadInfo.State;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * 40000 bytes is long enough that the throttled transfer in pausedHalfway spans about ten
     * chunks, so there is time to pause it before it ends.
     */
    private final byte[] body = new byte[40000];
    private DownloadService service;

    /**
     * Counts the callbacks it receives so the tests can poll them. The task field the tests read
     * is inherited from DownloadListener, and it stays null until the engine hands over its
     * DownloadInfo.
     */
    static class Recorder extends DownloadListener {
        final List<Integer> progress = new ArrayList<>();
        int failed;
        int complete;

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onFailed() {
            failed++;
        }

        @Override
        public void onComplete() {
            complete++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and server.url then builds URLs that carry
        // that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        service = ServiceRegistry.get(DownloadService.class);
        for (int i = 0; i < body.length; i++) {
            // The int product wraps when cast to byte, so i = 9 gives 279 and stores 23. Because
            // 31 is odd, the pattern repeats only every 256 bytes, so a resume from the wrong
            // offset would break the array comparison.
            body[i] = (byte) (i * 31);
        }
    }

    @After
    public void tearDown() throws Exception {
        service.shutdown();
        server.shutdown();
    }

    /**
     * Every call targets the same video.mp4 inside this test's TemporaryFolder, which is why each
     * test submits only one request.
     */
    private File submit(Recorder listener, int retryCount) {
        File file = new File(folder.getRoot(), "video.mp4");
        DownloadRequest.Builder builder = new DownloadRequest.Builder(server.url("/video.mp4").toString(), file.getPath());
        builder.retryCount = retryCount;
        // A small retry delay keeps the retry test from waiting long between its three attempts.
        builder.retryDelay = 10;
        builder.listener = listener;
        // The download runs asynchronously, so callers must await a Recorder condition before they
        // read the file.
        builder.submit();
        return file;
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds in total. It idles the
     * Robolectric main looper each round because listener callbacks posted to the main thread run
     * only then. The final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private DownloadInfo pausedHalfway(Recorder listener) throws Exception {
        // 4096 bytes every 50 ms sends the 40000 bytes in ten chunks over roughly half a second.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).throttleBody(4096, 50, java.util.concurrent.TimeUnit.MILLISECONDS));
        submit(listener, 0);
        // Waits until at least one byte has been written, so the pause hits a transfer that has
        // started rather than one still queued.
        await(() -> listener.task != null && listener.task.downloaded > 0);
        service.pause(listener.task.name);
        // A paused task reports State.RESUME, and the later tests rely on that state.
        await(() -> listener.task.state == State.RESUME);
        // Confirms the pause really stopped the transfer before the whole body arrived.
        assertTrue(listener.task.downloaded < body.length);
        return listener.task;
    }

    @Test
    public void appStartRegistersTheServicesAndInstallsTheConfig() {
        assertNotNull(DownloadProvider.providerContext);
        assertTrue(service instanceof DefaultDownloadService);
        // The registered ConfigService must report two threads, and its processor must be a
        // FilteredWebClient.Factory that holds the same AppConfig.client instance.
        assertEquals(2, ServiceRegistry.get(ConfigService.class).getThreadCount());
        assertSame(AppConfig.client, ((FilteredWebClient.Factory) ServiceRegistry.get(ConfigService.class).getConfig().processor).client);
    }

    @Test
    public void downloadsTheWholeFileAndTellsBothListeners() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        Recorder own = new Recorder();
        Recorder registered = new Recorder();
        ServiceRegistry.get(DownloadListenerRegistry.class).addListener(registered);
        File file = submit(own, 0);
        await(() -> own.complete == 1 && registered.complete == 1);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // After completion no ".temp" sibling may remain, so the finished bytes end up only under
        // the requested name.
        assertFalse(new File(file.getPath() + ".temp").exists());
        assertEquals(100, (int) own.progress.get(own.progress.size() - 1));
        // Besides the final 100, an intermediate value of 10 must have been reported.
        assertTrue(own.progress.contains(10));
        assertEquals(own.progress, registered.progress);
        assertEquals(State.FINISH, own.task.state);
        assertEquals(1, own.task.kind);
    }

    @Test
    public void pausedTaskResumesFromItsBytesAndFinishesTheFile() throws Exception {
        Recorder own = new Recorder();
        DownloadInfo task = pausedHalfway(own);
        long done = task.downloaded;
        // The 206 reply carries only the bytes not yet written. If done were 8192, the slice would
        // be bytes 8192 through 39999, and the file is complete only if the engine appends them
        // after its saved prefix.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(Arrays.copyOfRange(body, (int) done, body.length))));
        service.start(task.name);
        await(() -> own.complete == 1);
        // Discards the recorded first request so that the next takeRequest returns the one sent on
        // resume.
        server.takeRequest();
        // The resume must ask for an open-ended range that starts exactly at the byte count kept
        // by the paused task.
        assertEquals("bytes=" + done + "-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(body, Files.readAllBytes(task.file.toPath()));
    }

    @Test
    public void failingUrlIsRetriedAsAskedAndEndsFailed() throws Exception {
        // With retryCount 2, one first attempt plus two retries use up exactly these three 500
        // replies.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        Recorder own = new Recorder();
        submit(own, 2);
        await(() -> own.failed == 1);
        assertEquals(3, server.getRequestCount());
        assertEquals(State.FAILED, own.task.state);
        // The task keeps the HTTP status of the last failed attempt as its errorCode.
        assertEquals(500, own.task.errorCode);
        assertEquals(0, own.complete);
    }

    @Test
    public void deleteRemovesTheTaskAndItsUnfinishedFile() throws Exception {
        DownloadInfo task = pausedHalfway(new Recorder());
        File temp = new File(task.getPath() + ".temp");
        // While paused, the partial data sits in the ".temp" file, so this checks delete against
        // real leftovers.
        assertTrue(temp.exists());
        service.delete(task.name);
        assertFalse(temp.exists());
        assertFalse(task.file.exists());
        assertTrue(service.getAll().isEmpty());
    }

    @Test
    public void aNewEngineListsTheStoredTasks() throws Exception {
        DownloadInfo task = pausedHalfway(new Recorder());
        // A separately constructed DefaultDownloadService must list the paused task with the same
        // id, state, byte count and path, so the task record outlives the service instance that
        // created it.
        List<DownloadInfo> listed = new DefaultDownloadService().getAll();
        assertEquals(1, listed.size());
        assertEquals(task.name, listed.get(0).name);
        assertEquals(task.id, listed.get(0).id);
        assertEquals(State.RESUME, listed.get(0).state);
        assertEquals(task.downloaded, listed.get(0).downloaded);
        assertEquals(task.getPath(), listed.get(0).getPath());
    }
}
