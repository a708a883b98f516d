package com.solnetor.histopack;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.solnetor.histopack.models.AppDatabase;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.AppUpdate.AppUpdater;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-ins of stubs/ (started once, settings pointed at them), waiting
 * on Robolectric's paused main looper, and the app's singletons reset between tests.
 */
public final class TestSupport {

    private static StandIns standIns;
    private static Path updateFolder;

    public static synchronized StandIns standIns() throws Exception {
        if (standIns == null) {
            updateFolder = Files.createTempDirectory("histopack-updates");
            Files.createDirectories(updateFolder.resolve("download"));
            standIns = StandIns.start(updateFolder);
        }
        return standIns;
    }

    /** The folder the update stand-in serves; it holds download/. */
    public static Path updateFolder() throws Exception {
        standIns();
        return updateFolder;
    }

    /** Runs the main looper until the condition holds, as results reach it from other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs database work off the main thread, where Room allows it. */
    public static <T> T offMainThread(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static AppDatabase database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    public static Shipment insert(final Shipment shipment) throws Exception {
        return offMainThread(new Callable<Shipment>() {
            @Override
            public Shipment call() {
                database().ShipmentDao().insertShipment(shipment);
                return shipment;
            }
        });
    }

    /** The stored row of a label, read off the main thread. */
    public static Shipment stored(String labelId) {
        return database().ShipmentDao().loadShipmentByLabelId(labelId).blockingFirst();
    }

    /**
     * Closes and drops the database and update singletons and FileProvider's cached roots: each
     * test has a new application and data folder, and they would keep the previous one's. The
     * stand-ins start first, as touching AppUpdater reads its address setting.
     */
    public static void resetSingletons() throws Exception {
        standIns();
        Field database = AppDatabase.class.getDeclaredField("sInstance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((AppDatabase) database.get(null)).close();
            database.set(null, null);
        }
        Field updater = AppUpdater.class.getDeclaredField("sInstance");
        updater.setAccessible(true);
        updater.set(null, null);
        // FileProvider keeps each authority's roots (the files folder) in a static cache.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        Map<?, ?> roots = (Map<?, ?>) fileProviderRoots.get(null);
        synchronized (roots) {
            roots.clear();
        }
    }
}
