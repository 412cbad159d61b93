package de.teldatix.android.eyeguidecf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the app's host here. This runner starts the
 * launcher activity named in the manifest with external storage mounted, lets the start run to
 * Home, prints what Home shows and saves a picture of it as target/home.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity home = AppDriver.launchToHome();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) home.findViewById(R.id.custom_activity_title)).getText());
        System.out.println("Page: " + shadowOf((WebView) home.findViewById(R.id.web_webview)).getLastLoadedUrl());
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        StringBuilder items = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.append(" [").append(item.getTitle()).append(']');
            }
        }
        System.out.println(items);

        View root = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
