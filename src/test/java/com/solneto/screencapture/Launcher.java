/*
 * For each tab it idles the main looper, walks the shown view tree printing every non-empty text,
 * then draws the decor view into a bitmap of its own size and writes it as PNG.
 */
package com.solneto.screencapture;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solneto.screencapture.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric: the manifest's Application and launcher activity, then each of
 * the five screens; prints the visible texts and writes target/app-N.png for each screen.
 * Not part of the suite (its name is not *Test): mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * The order fixes N in "screen N" and app-N.png: the record tab is screen 1.
     */
    private static final int[] TABS = {R.id.tab_record, R.id.tab_screenshot, R.id.tab_my_record_videos,
            R.id.tab_gif_list, R.id.tab_local_videos};

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < TABS.length; i++) {
            activity.findViewById(TABS[i]).performClick();
            // Runs the work a tab click queues on the main thread before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + (i + 1));
            dump(root);
            // createBitmap throws on a zero width or height, so this relies on setup having laid
            // the window out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; FileOutputStream throws if the target
            // folder does not exist.
            File out = new File("target/app-" + (i + 1) + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }
    }

    private static void dump(View view) {
        // isShown also checks ancestors, so a hidden view is skipped together with all its
        // children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i));
        }
    }
}
