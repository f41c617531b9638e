/*
 * Checks application start-up under Robolectric: the created app is the singleton instance, Glide
 * and an RxJava error handler are set, and the start message reaches domofon.log in the files
 * directory.
 */
package dev.zero.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    @Test
    public void startUpRunsToItsEnd() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getInstance());
        assertTrue(app.glide() != null);
        assertNotNull(RxJavaPlugins.getErrorHandler());
        File log = new File(app.getFilesDir(), "domofon.log");
        // Polls every 20 ms for at most 5 s until the log has content; if it is still empty, the
        // match below fails.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && log.length() == 0; ) Thread.sleep(20);
        // (?s) lets .* span line breaks, so the entry may sit anywhere in the file.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").matches("(?s).*\\[~~~ DEFAULT]  Line: \\d+ Method: onCreate Приложение запущено!.*"));
    }
}
