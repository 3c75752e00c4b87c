/*
 * Boots MainActivity once under Robolectric native graphics against a local PuzzleServer, then
 * renders the screen it shows. The setup order matters: the storage directory first, then the
 * server, then the preferences committed before the activity is built, so the app reads the
 * server's URLs when it is created. After the main looper idles, the decor view is drawn into a
 * bitmap and its visible texts are printed depth-first. The latest dialog, if it is showing, is
 * named and painted centred over the screen before the PNG is written. The server is stopped in
 * finally, so a failure while drawing still frees its port.
 */
package com.jallelia.prowordial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PuzzleServer;

/**
 * Starts the app in Robolectric as a device would: external storage exists, the puzzle server
 * stand-in runs on a free port and the settings point at it. It prints what the screen shows and
 * saves a picture of it as target/start-screen.png. It checks nothing.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // Port 0 lets the system pick any free port; the URLs below are built from server.port().
        PuzzleServer server = PuzzleServer.start(0);
        String address = "https://127.0.0.1:" + server.port();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("puzzleurl", address + "/puzzle")
                .putString("definitionsurl", address + "/definitions").commit();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the work the activity posted during setup, such as the dialog shown at start,
            // before anything is drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // setup() has already laid out the decor view, so its size is non-zero;
            // Bitmap.createBitmap rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            System.out.println("== Main screen:");
            printTexts(screen);
            // The shadow keeps the last dialog created even after it closes, so isShowing is
            // checked as well.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog on top: " + shadowOf(dialog).getTitle());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button != null && button.isShown()) System.out.println("  [" + button.getText() + "]");
                }
                View top = dialog.getWindow().getDecorView();
                // Centres the dialog: a 480x800 screen and a 400x300 dialog shift the canvas by
                // (40, 250).
                canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            // A relative path, resolved against the working directory.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is hidden, so returning here
        // skips the whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
