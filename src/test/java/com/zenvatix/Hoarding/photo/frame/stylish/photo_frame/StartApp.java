/*
 * Boots the manifest's launcher activity under Robolectric and saves its window as a PNG. The
 * launch intent names the activity class, which is taken through its lifecycle and made visible.
 * Queued main-thread work is run next, and only then is the decor view drawn onto a bitmap and
 * written out.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, with Robolectric as its host: the manifest's launcher
 * activity, whose screen is written to target/screen.png. Not in the default test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line would then
        // fail.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, launch).setup().visible().get().getWindow().getDecorView();
        // Runs the tasks posted during startup, so layout and view updates land before the
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        // A zero width or height here makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the target folder must
        // already exist or the stream fails to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
