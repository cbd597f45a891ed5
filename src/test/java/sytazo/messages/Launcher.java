/*
 * Starts the app from the package's own launch intent, draws the window with native graphics into
 * target/screen.png, and checks the first screen: email list in the container, drawer open, title
 * Messages and five named drawer rows. A second launch with the same intent finds the drawer
 * closed and the title Emails, so the first start changes what later starts show.
 */
package sytazo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import sytazo.messages.ui.EmailActivity_;
import sytazo.messages.ui.EmailFragment_;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: Robolectric, as the host, starts the launcher activity with the
 * manifest's application, as a tap on the icon does, and saves a picture of the window to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("sytazo.messages");
        EmailActivity_ activity = Robolectric.buildActivity(EmailActivity_.class, intent).setup().get();
        // Idling the main looper runs posted work, such as opening the drawer, before the window
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The decor view has its size only after setup's layout, so the bitmap is sized from it
        // here; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmailFragment_);
        assertTrue(activity.isDrawerOpen());
        assertEquals("Messages", activity.getActionBar().getTitle());
        ListView rows = (ListView) activity.findViewById(R.id.drawer).findViewById(R.id.items);
        String[] names = {"Accounts", "Emails", "SMS", "Contacts", "Apps"};
        // getChildCount counts only laid-out rows, so all five must fit on the screen.
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }

        // Same intent as the first launch, in the same test, so it sees whatever the first start
        // left behind.
        EmailActivity_ second = Robolectric.buildActivity(EmailActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isDrawerOpen());
        assertEquals("Emails", second.getActionBar().getTitle());
    }

}
