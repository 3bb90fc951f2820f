package com.norreza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README: mvn -q test -Dtest=AppStart; no surefire pattern matches the name, so
 * the plain test command leaves it out). Starts the server stand-in, lets Robolectric create the
 * Application and the launcher as Android would, follows the screens it routes to, then prints the
 * last screen's class and visible texts and saves a screenshot as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Activity activity = AppTestSupport.launchApp();
        // Follows each explicitly addressed activity the app starts; an implicit Intent or an
        // empty queue ends the chain at the current screen.
        for (Intent next = AppTestSupport.nextStarted(); next != null && next.getComponent() != null;
                next = AppTestSupport.nextStarted()) {
            System.out.println("Started: " + next.getComponent().getClassName());
            activity = AppTestSupport.launch(next);
        }
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + "\n" + texts);
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode draw()
        // produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the project root under Maven, where
        // target/ exists.
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first, so texts print in view-tree order; only shown TextViews with non-empty text
     * count.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
