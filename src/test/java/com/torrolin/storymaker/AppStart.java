/*
 * Resolves the activity listed under MAIN/LAUNCHER for the app's package, builds it through its
 * full lifecycle and waits for its background work. It then walks the decor view to print the
 * visible text and renders the screen into a PNG. It also reports whether the application has a
 * purchase and whether its storyMaker field was built.
 */
package com.torrolin.storymaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): Robolectric hosts the app as Android does, creating
 * StoryMakerApplication and then the launcher activity. Prints what the screen shows, writes a
 * PNG of it to target/screen.png and ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StoryMakerApplication app = (StoryMakerApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getSimpleName() + ", paid: " + app.hasPurchase()
                + ", ad SDK: " + (app.storyMaker != null ? "built" : "missing"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The class comes from the resolved activity info, so whichever activity the manifest
        // marks as launcher is the one started.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Lets the screen's background loads finish and post their results.
        for (int i = 0; i < 30; i++) {
            // Real sleeps give background threads time to finish, and idling afterwards runs what
            // they posted to the main looper; 30 rounds of 100 ms allow about three seconds.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + type.getSimpleName());
        print(root, "  ");
        // Measuring at the decor's current size keeps its layout, and the bitmap below is made the
        // same size, so a zero-sized window makes createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory of the test run; an existing file is
        // overwritten, and a missing target folder makes the stream fail to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so text inside a
        // hidden container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent as their parent, so the output is a flat list of texts
            // in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
