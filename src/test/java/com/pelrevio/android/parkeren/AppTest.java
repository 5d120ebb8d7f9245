package com.pelrevio.android.parkeren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelrevio.android.parkeren.services.AppController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Base of the app's tests: one stand-in server (stubs/server) for the whole run, on a free port
 * and a copy of its data that tests may change, with AppController pointed at it before any
 * service class loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static String server;
    protected static Path serverData;

    @Before
    public void pointAtStubServer() throws Exception {
        if (server == null) {
            serverData = Files.createTempDirectory("stub-data");
            for (File file : new File("stubs/server/data").listFiles()) {
                Files.copy(file.toPath(), serverData.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
            }
            final Process process = new ProcessBuilder("java", "stubs/server/StubServer.java", "0",
                    serverData.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            server = "http://127.0.0.1:" + line.substring("listening on ".length());
        }
        AppController.locationsURL = server + "/services/parkinglocations.svc/";
        AppController.dynamicsURL = server + "/services/counters.svc/";
        AppController.placesURL = server + "/maps/api/place/nearbysearch/json";
    }

    /** Runs the main looper until the worker pool has nothing left and no message is due. */
    protected static void idleUntilDone() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (PelreVioApplication.operationsQueue.getActiveCount() == 0
                    && PelreVioApplication.operationsQueue.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (PelreVioApplication.operationsQueue.getActiveCount() == 0
                        && PelreVioApplication.operationsQueue.getQueue().isEmpty()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("background work did not end");
    }

    /** A private field of the app's or a stand-in's object, to see what a screen holds. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    protected static int count(Uri uri, String selection, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection,
                args.length == 0 ? null : args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
