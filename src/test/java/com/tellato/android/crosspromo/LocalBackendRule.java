/*
 * JUnit calls before and after around every test, so each test gets its own temporary copy, which
 * is deleted afterwards. read, write and delete address files under that copy as host/path. This
 * lets a test change what the backend serves, or inspect what was posted, while it runs. waitFor
 * connects tests to background work by polling a condition while idling the main looper.
 */
package com.tellato.android.crosspromo;

import static org.junit.Assert.fail;

import com.tellato.android.ads.AdsWrapperTest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localbackend.LocalBackend;

/**
 * Test helper: the local backend on a copy of its sample data, as the JVM's HTTP proxy, and
 * AdsWrapper's static state cleared so each test initialises it afresh.
 */
public class LocalBackendRule extends ExternalResource {

    public interface Condition {
        boolean met() throws Exception;
    }

    private File root;
    private LocalBackend backend;

    @Override
    protected void before() throws Throwable {
        root = Files.createTempDirectory("backend").toFile();
        // A relative path, resolved from the directory the tests run in.
        copy(new File("stubs/localbackend/sample"), root);
        backend = new LocalBackend(root);
        backend.start();
        backend.useAsHttpProxy();
        AdsWrapperTest.reset();
    }

    @Override
    protected void after() {
        backend.stop();
        // The proxy settings are JVM-wide system properties, so clearing them keeps later code off
        // a stopped proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        delete(root);
    }

    public void stop() {
        // Stops serving but keeps root, so stored files can still be read while the backend is
        // down.
        backend.stop();
    }

    /** The stored file under root/host/path, or null. */
    public String read(String hostPath) throws IOException {
        File file = new File(root, hostPath);
        // Returns null for a missing path or for a directory.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public void write(String hostPath, String text) throws IOException {
        // The parent directory must already exist, since Files.write does not create it.
        Files.write(new File(root, hostPath).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public void delete(String hostPath) {
        // A failed delete is ignored.
        new File(root, hostPath).delete();
    }

    private static void delete(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a directory must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds (background tasks run meanwhile). */
    public static void waitFor(Condition condition) throws Exception {
        // Ten-second limit; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling on each pass runs the callbacks that background tasks posted to the main
            // thread.
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives worker threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    private static void copy(File from, File to) throws IOException {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                // Files.copy refuses an existing target; the fresh temp root starts empty, so none
                // exist.
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
