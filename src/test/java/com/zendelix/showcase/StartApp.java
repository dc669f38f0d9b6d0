package com.zendelix.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testing.Await;

/**
 * Starts the app as Android does (not a test; run it with the README's start command): the
 * manifest's providers, then MainActivity. Prints the texts on the start screen and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The settings list shows once the user state has loaded in the background.
        Await.until(() -> print(root, false) > 1);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Start screen of " + activity.getTitle() + ":");
        print(root, true);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Counts (and prints) the texts of the shown views. */
    private static int print(View view, boolean out) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = 0;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            count++;
            if (out) {
                System.out.println("  " + ((TextView) view).getText());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += print(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return count;
    }
}
