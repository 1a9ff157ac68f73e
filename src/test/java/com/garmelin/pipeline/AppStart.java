/*
 * Starts NewsServer from its seed file, with the keystore path taken from a system property. It
 * then finds the app's launcher activity through the package manager and builds it through its
 * full lifecycle under Robolectric with native graphics. The decor view is drawn into a bitmap and
 * written as a PNG under target, and the file path is printed before the backend stops.
 */
package com.garmelin.pipeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import newsreader.NewsServer;

/**
 * Starts the backend replacement (stubs/server), then the app under Robolectric, the host: the
 * launcher activity from the manifest, with the app's own Application, and saves a picture of its
 * screen under target/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend logs to standard output, next to the test's own messages.
        NewsServer backend = new NewsServer(Paths.get("stubs/server/newsreader/data.txt"), System.out);
        backend.start(System.getProperty("newsreader.keystore"), "changeit");
        System.out.println("Backend replacement NewsServer answers https://www.newsreader.example/ on 127.0.0.1:443");

        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // the next statement would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup takes the activity through create, start, resume and visible, so its window is
        // laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must have been measured
        // and laid out by then.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png").getAbsoluteFile();
        // try-with-resources closes the file even if compress throws; PNG is lossless, so the
        // quality argument has no effect on it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + file);
        backend.stop();
    }
}
