package com.syrivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrivan.activities.DownloadAndInstallService;
import com.syrivan.activities.MainTabActivity;
import com.syrivan.activities.SplashActivity;
import com.syrivan.dialogs.InitDatabaseTask;
import com.syrivan.manager.DownloadAndInstallThread;
import com.syrivan.manager.SyrivanContext;
import com.syrivan.model.Pack;
import com.syrivan.utils.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import packserver.PackServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

/** Shared set-up: the app context, the first-run import as the splash runs it, and a clean reset. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        SyrivanContext.setApplicationContext(app);
        // the host's disks: no card is in, and the internal one has room for any pack
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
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

    /** Sets the SIM card's operator code (MCC + MNC), e.g. "25001" for MTS Russia. */
    public static void simOperator(String operator) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setSimOperator(operator);
    }

    /** The download service as the host runs it: created once, its binder handed to every bindService. */
    public static DownloadAndInstallService service;

    /** Opens the launcher activity; the host creates the service it starts. */
    public static SplashActivity splash() {
        app();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(DownloadAndInstallService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadAndInstallService.class), service.onBind(null));
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Starts the app from its launcher: the splash runs its import, then the tab host opens on its current tab. */
    public static Activity startApp() throws Exception {
        splash();
        return afterSplash();
    }

    /** Lets the splash's delay pass, so its import runs and it opens the tab host. */
    public static Activity afterSplash() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next();
    }

    /** The screen the app started last, as it is shown: the tab host's current tab, or the activity itself. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (target == MainTabActivity.class) {
            return tab(Robolectric.buildActivity(MainTabActivity.class, intent).setup().get(), null);
        }
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    /** Does the tab host's part for a tab (the current one when tag is null): starts its content with the host as parent. */
    @SuppressWarnings("unchecked")
    public static Activity tab(MainTabActivity host, String tag) throws Exception {
        TabHost tabHost = host.getTabHost();
        TabHost.TabSpec spec = tag == null ? shadowOf(tabHost).getCurrentTabSpec() : shadowOf(tabHost).getSpecByTag(tag);
        if (spec == null) {
            return null;
        }
        Intent content = shadowOf(spec).getContentAsIntent();
        ActivityController<? extends Activity> child = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(content.getComponent().getClassName()), content);
        ReflectionHelpers.setField(child.get(), "mParent", host);
        shadowOf(child.get()).setParent(host);
        return child.setup().get();
    }

    /**
     * Installs a bundled pack as the app does once the user confirms: DownloadAndInstallThread fetches
     * it from the stand-in pack server, unzips and imports it.
     */
    public static void installPack(String stringId) throws Exception {
        PackServer server = new PackServer(PackServer.PORT);
        try {
            Pack pack = SyrivanContext.getSyrivanManager().getPackByStringId(stringId);
            File zip = new File(FileUtils.getSyrivanRootPathForSize(0), FileUtils.getFileNameFromUrl(pack.getUrl()));
            new DownloadAndInstallThread(pack.getId(), pack.getUrl(), zip, 0, null).run();
        } finally {
            server.stop();
        }
    }

    /** A list as the screen lays it out, with a row view for every item. */
    public static ListView list(View root, int id) {
        ListView list = (ListView) root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    public static ListView list(Activity activity, int id) {
        return list(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a row as the user does and returns the screen the app opens. */
    public static Activity tap(ListView list, int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Activity next = next();
        idle();
        return next;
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
