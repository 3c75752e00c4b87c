/*
 * Covers the first screen: the EULA dialog and what its buttons store, the dimmed grid and the
 * promo shown before any puzzle, and the Warning dialog when no network is reported.
 */
package com.jallelia.prowordial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start, the EULA and the network check. */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsEulaAndItsOkIsKept() {
        launch();
        AlertDialog eula = dialog();
        assertTrue(eula.isShowing());
        assertEquals("Prowordial 1.0", shadowOf(eula).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(eula.isShowing());
        assertTrue(prefs.getBoolean("prowordialeula1", false));

        // The activity is destroyed and the recorded dialogs are cleared, so a null from dialog()
        // proves the second launch showed no EULA.
        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        launch();
        assertNull(dialog());
    }

    @Test
    public void eulaNoFinishes() {
        launch();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Declining stores no acceptance, so the default false is what is read back.
        assertFalse(prefs.getBoolean("prowordialeula1", false));
    }

    @Test
    public void startShowsPromoWithNoPuzzle() {
        launchAccepted();
        WordSearchFragment fragment = (WordSearchFragment) activity.getFragmentManager().findFragmentByTag("wordsrch");
        assertTrue(fragment.isVisible());
        assertEquals(fragment, fragment());
        assertEquals(View.VISIBLE, fragment.promoView.getVisibility());
        assertFalse(activity.initialized);
        // The grid is shown at 0.3 alpha until a puzzle arrives.
        assertEquals(0.3f, fragment.grid.getAlpha(), 0.01f);
        assertEquals(0, prefs.getInt("numpuzzles", -1));
        // The Wordsearch folder is made in the background, so the test polls until it appears.
        waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Wordsearch").isDirectory());
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void offlineLaunchWarns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("Warning", shadowOf(dialog()).getTitle().toString());
        assertTrue(dialog().isShowing());
    }
}
