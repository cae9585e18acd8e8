package com.syrivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrivan.dialogs.InitDatabaseTask;
import com.syrivan.manager.SyrivanContext;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

/** Shared set-up: the app context, the first-run import as the splash runs it, and a clean reset. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        SyrivanContext.setApplicationContext(app);
        return app;
    }

    /** Runs InitDatabaseTask as SplashActivity starts it; background work runs on the calling thread. */
    public static Boolean[] initDatabase() {
        final Boolean[] result = new Boolean[1];
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new InitDatabaseTask(SyrivanContext.getContext(), res -> result[0] = res).execute(new String[0]);
        idle();
        return result;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the database and drops the static state the app keeps between screens. */
    public static void reset() throws Exception {
        if (SyrivanContext.getContext() != null) {
            SyrivanContext.onDestroy();
        }
        OpenHelperManager.releaseHelper();
    }

    /** Copies the stand-in server's folder of an unpacked pack, as DownloadAndInstallThread leaves it. */
    public static File unpackedPack(String name, File dir) throws Exception {
        Path from = new File("stubs/packserver/packs/" + name).toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        return dir;
    }
}
