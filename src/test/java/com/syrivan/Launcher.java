/*
 * Drives the app under Robolectric from its splash through the tabs of the tab host, renders each
 * screen offscreen to a PNG and prints the text it shows. run sets the SIM operator from the sim
 * property. It then relies on TestSupport for the splash, the delayed hand-off to the host and the
 * start of each tab's activity with the host as parent. show lays out and draws one decor view,
 * and print walks that view tree. TestSupport.reset runs last to close the database and drop
 * static state.
 */
package com.syrivan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrivan.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does, under Robolectric: `mvn -B test -Dtest=Launcher [-Dsim=25001]`.
 * Prints the tabs and what each tab's first screen shows, and saves each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        // Without -Dsim the operator is set to the empty string.
        TestSupport.simOperator(System.getProperty("sim", ""));
        show(TestSupport.splash(), new File("target/screens/splash.png"));
        Activity shown = TestSupport.afterSplash();
        // afterSplash returns the current tab's activity, and the host is reached through that
        // activity's parent.
        MainTabActivity host = (MainTabActivity) shown.getParent();
        for (String tag : new String[] {MainTabActivity.COUNTRIES_TAB, MainTabActivity.PHRASE_BOOK,
                MainTabActivity.SERVICES, MainTabActivity.AROUND, MainTabActivity.ABOUT}) {
            // The countries tab is the current one and is already started, so it is reused rather
            // than built again. tab() returns null when the host has no spec for a tag, and such
            // tabs are skipped.
            Activity screen = tag.equals(MainTabActivity.COUNTRIES_TAB) ? shown : TestSupport.tab(host, tag);
            if (screen != null) {
                System.out.println("== tab " + tag + ": " + screen.getClass().getSimpleName());
                View decor = show(screen, new File("target/screens/" + tag + ".png"));
                print(decor);
            }
        }
        TestSupport.reset();
    }

    /** Lays the screen out at 480x800 and writes it as a PNG. */
    static View show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs fix the size at 480x800 whatever the content asks for. The layout call
        // must come before draw so that children have positions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/screens/ on first use, since FileOutputStream does not create missing
        // directories.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return decor;
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = Shadows.shadowOf((WebView) view);
            // Prefers the HTML passed to loadDataWithBaseURL, otherwise the last URL loaded; if
            // there is neither, String.valueOf prints "null". Each tag and each whitespace run
            // becomes one space before the trim, so "<p>Hi</p>\n" prints as "Hi".
            String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
            System.out.println("   [page] " + String.valueOf(page).replaceAll("<[^>]*>|\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
