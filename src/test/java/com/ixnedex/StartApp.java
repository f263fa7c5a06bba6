/*
 * Runs the launcher screen under Robolectric with native graphics, prints the texts its window
 * shows, and saves a PNG of the drawn window. The single test builds the activity through setup
 * and visible, so the decor view is attached and measured before its texts are read and it is
 * drawn.
 */
package com.ixnedex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnedex.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric plays the device. It starts the launcher activity,
 * prints the texts on its screen and writes a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, which gives the decor view a real width and height;
        // Bitmap.createBitmap throws on a zero size.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The system property "screenshot" overrides the path; its folder must already exist or
        // FileOutputStream throws.
        File file = new File(System.getProperty("screenshot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order, so a parent's own text prints before its children's texts.
     */
    private static void printTexts(View view) {
        // An invisible or gone view is skipped with its whole subtree, even if its children are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
