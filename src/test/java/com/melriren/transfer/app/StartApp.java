package com.melriren.transfer.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: launches MainActivity with the Wi-Fi address 127.0.0.1, lets it scan
 * for a few seconds, prints every text its window shows and saves a picture of the window to
 * target/main-activity.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TransferTestBase {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        long end = System.currentTimeMillis() + 5000;
        waitUntil("the scan", 20000, () -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        System.out.println("=== What MainActivity shows ===");
        printTexts(window);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/main-activity.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== Picture of the window: " + png.getAbsolutePath() + " ===");
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ListView) {
            // A list shows its rows as far as the screen goes; all of them are printed.
            Adapter rows = ((ListView) view).getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                System.out.println("  " + rows.getItem(i).toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
