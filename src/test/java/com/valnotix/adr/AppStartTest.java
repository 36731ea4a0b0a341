/*
 * Starts the stub server, finds the only activity the package declares for the launcher, builds it
 * with Robolectric, and draws its decor view into a 480 by 800 bitmap saved as a PNG. The
 * recursive texts helper gathers the visible, non-empty texts of that view tree, which are printed
 * with the launcher's name and the file's path. The test then checks that the log-in and
 * registration buttons are shown, and that clicking each one starts LoginActivity with an "index"
 * extra of 0 and 1 respectively.
 */
package com.valnotix.adr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnotix.adr.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's start, as the README runs it: the launcher activity with the stub server running. It
 * writes a picture of the first screen to target/start-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Walks the tree depth first and appends texts in that order; visibility is checked on each
     * view alone, so the children of a hidden ViewGroup are still visited and their visible texts
     * still listed.
     */
    private static void texts(View view, List<String> found) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void theLauncherShowsItsButtonsAndLogInOpensTheLoginScreen() throws Exception {
        // Called before the activity is built so that the shared server is running when the app
        // first contacts it.
        StubServer.shared();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity must answer the launcher intent; with more, taking index 0 below
        // would pick one arbitrarily.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out; exact specs fix it at the
        // bitmap's 480 by 800 so the drawing fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("Start screen (" + launcher.getSimpleName() + ", " + png.getAbsolutePath() + "): " + shown);

        Button logIn = (Button) activity.findViewById(R.id.login_button);
        assertTrue(logIn.isShown());
        assertTrue(activity.findViewById(R.id.login_registration).isShown());
        logIn.performClick();
        // Robolectric removes the intent it returns from its queue, so the later call sees only
        // the intent started by the registration click.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from a real index of 0.
        assertEquals(0, next.getIntExtra("index", -1));
        activity.findViewById(R.id.login_registration).performClick();
        assertEquals(1, Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));
    }
}
