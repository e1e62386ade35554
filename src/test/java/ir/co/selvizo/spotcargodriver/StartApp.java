/*
 * Walks the app's screens one after another under Robolectric. SplashActivity is built and set up,
 * and then each activity that the previous screen started is launched in turn, until a screen
 * starts none. For every screen, show prints its text and draws the window's decor view into a PNG
 * under target/screens, numbered by its place in the walk. Between screens the main looper is
 * moved on five seconds of its clock, so that work the screen has posted with a delay gets to run
 * before the next started intent is read.
 */
package ir.co.selvizo.spotcargodriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): the manifest's Application is created by Robolectric, then the
 * launcher SplashActivity opens and its hand-off runs; each screen that opens is printed and
 * written as a picture to target/screens. Excluded from the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in cargo server at " + server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; activity != null; screen++) {
            show(activity, screen);
            // Without this idle, a hand-off that a screen posts with a delay would not have run
            // yet, nextStarted would find nothing, and the walk would end after that screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = nextStarted();
            // A null intent ends the loop; otherwise the started activity becomes the next screen
            // to show.
            activity = next == null ? null : launch(next);
            if (activity != null)
                waitUntil(() -> true);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        waitUntil(() -> true);
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName() + " ===");
        System.out.print(screenText(activity));
        // The bitmap takes the decor view's laid-out size, so the view must already have been
        // measured. With the w360dp-h640dp-xhdpi qualifiers (density 2) that is 720 by 1280
        // pixels, and a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screen number comes first in the name, for example 1-SplashActivity.png, so the
        // files sort in walk order; mkdirs creates target/screens on first use.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }
}
