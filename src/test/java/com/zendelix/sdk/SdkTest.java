/*
 * Covers SDK basics under Robolectric: which threads requests run and answer on, file loggers
 * stacked behind one logger, choosing the API server from the manifest or stored preferences, and
 * passing snippets and locations through a Bundle. Each test builds its own objects from the
 * Robolectric application, and only the server test writes shared preferences.
 */
package com.zendelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.StackedLogger;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.BundleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestsRunOffTheMainThreadAndAnswerOnIt() {
        AtomicReference<Thread> worker = new AtomicReference<>();
        List<Object> answers = new ArrayList<>();
        List<Thread> answerThreads = new ArrayList<>();
        // The block records the thread it ran on. Passing null as the callback starts it without
        // waiting for an answer.
        new OAX(app).util().block(() -> worker.set(Thread.currentThread())).async(null);
        RequestFactory.createResultRequest("done").async(result -> {
            answers.add(result);
            answerThreads.add(Thread.currentThread());
        });
        // A request whose work throws still answers, with null, instead of passing the exception
        // to the callback.
        new BaseRequest<String>(() -> {
            throw new IllegalStateException("platform down");
        }).async(answers::add);
        // Waits for the worker thread and both answers: "done" and the null from the failing
        // request.
        Await.until(() -> worker.get() != null && answers.size() == 2);
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        // Only the first request records its answer thread, and the check is that it equals the
        // main looper thread.
        assertSame(Looper.getMainLooper().getThread(), answerThreads.get(0));
        assertTrue(answers.contains("done") && answers.contains(null));
    }

    /** Each file logger appends to its own file in the log folder, only when enabled and at its priority. */
    @Test
    public void fileLoggersWriteTheirOwnFilesInTheLogFolder() throws Exception {
        // Both loggers are created with false as the third argument and then set up through
        // suppliers, which are read again on each call.
        FileLogger first = new FileLogger(app, "first_log", false);
        FileLogger second = new FileLogger(app, "second_log", false);
        boolean[] enabled = {true};
        first.setLogEnabled(() -> enabled[0]);
        second.setLogPriority(() -> Log.WARN);
        StackedLogger stack = new StackedLogger(first, second);
        // WARN passes both loggers, so "one" is written to both.
        stack.log(Log.WARN, "T", "one");
        // INFO is below the second logger's WARN priority, so "two" reaches only the first.
        stack.log(Log.INFO, "T", "two");
        enabled[0] = false;
        // With the first logger's switch now false, ERROR "three" reaches only the second.
        stack.log(Log.ERROR, "T", "three");
        assertEquals(Arrays.asList("one", "two"), messages(first));
        assertEquals(Arrays.asList("one", "three"), messages(second));
    }

    /**
     * Reads a logger's file, checks that it lies directly in the shared log folder, and keeps the
     * text after the tag marker. Skipping the four characters of "/T: " turns a line ending in
     * "/T: one" into "one".
     */
    private List<String> messages(FileLogger logger) throws Exception {
        File file = FileLogger.getLogFile(app, logger.getLogFileName());
        assertEquals(FileLogger.getLogFolder(app), file.getParentFile());
        List<String> messages = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            messages.add(line.substring(line.indexOf("/T: ") + 4));
        }
        return messages;
    }

    @Test
    public void manifestHostGivesProductionUnlessAnotherIsStored() {
        // With no stored value, the configuration uses the manifest's host, which counts as
        // production.
        assertTrue(ManifestReader.getConfiguration(app).getApiServer().isProduction());
        // commit() writes at once, so the next read already sees the development server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ManifestReader.KEY_API_SERVER, Configuration.ApiServer.development().getValue()).commit();
        assertTrue(ManifestReader.getConfiguration(app).getApiServer().isDevelopment());
    }

    @Test
    public void bundleCarriesSnippetAndLocation() {
        OoiSnippet snippet = new OoiSnippet();
        snippet.setId("42");
        snippet.setTitle("Ridge walk");
        snippet.setType(OoiType.TOUR);
        snippet.setPoint(new ApiLocation(51.2, 6.9));
        Bundle bundle = new Bundle();
        BundleUtils.put(bundle, "snippet", snippet);
        BundleUtils.put(bundle, "location", new ApiLocation(47.5, 11.1, 812));
        // The snippet comes back with its id, title, type and point.
        OoiSnippet back = BundleUtils.getOoiSnippet(bundle, "snippet");
        assertEquals("42", back.getId());
        assertEquals("Ridge walk", back.getTitle());
        assertEquals(OoiType.TOUR, back.getType());
        assertEquals(6.9, back.getPoint().getLongitude(), 0);
        // The snippet's point was made without an altitude and comes back with NaN there.
        assertTrue(Double.isNaN(back.getPoint().getAltitude()));
        ApiLocation location = BundleUtils.getApiLocation(bundle, "location");
        assertEquals(47.5, location.getLatitude(), 0);
        // The three-argument location keeps its altitude of 812.
        assertEquals(812, location.getAltitude(), 0);
    }
}
