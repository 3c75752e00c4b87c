/*
 * Checks the screens and controls around the grid. Sharing writes a JPEG into the Wordsearch
 * folder and sends it with ACTION_SEND, and the full-screen button toggles the floating buttons
 * and the system UI flags. The Settings list preferences change the grid size and the font for the
 * next puzzle, and the font still applies after recreate. The menu items open the EULA,
 * attribution, privacy and help dialogs. Dialogs are read through the latest AlertDialog, so each
 * one is closed before the next opens.
 */
package com.jallelia.prowordial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.PuzzleServer;

/** J7 share, J8 full screen, J10 settings, J11 to J14 the menu's dialogs and J15 the back key. */
public class ScreenTest extends AppTestBase {

    @Test
    public void shareSendsAJpegOfThePuzzle() throws Exception {
        launchAccepted();
        fragment().fabShare.performClick();
        // With no puzzle, share only shows a toast.
        assertEquals("No puzzle to share yet", ShadowToast.getTextOfLatestToast());

        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "org.example.mail";
        mailer.activityInfo.name = "org.example.mail.Send";
        // Registers an activity for ACTION_SEND with any type, so the share intent has somewhere
        // to resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mailer);
        fetch();
        fragment().fabShare.performClick();
        // shareTask writes the image in the background before the intent is sent.
        waitFor(() -> finished(activity.shareTask));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Today's Puzzle by Prowordial", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file lies in the Wordsearch folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Wordsearch"), file.getParentFile());
        try (InputStream in = new FileInputStream(file)) {
            // JPEG data starts with the bytes 0xFF 0xD8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void fullScreenButtonTogglesControlsAndSystemBars() {
        launchAccepted();
        ImageButton button = fragment().fabFullscreen;
        button.performClick();
        // Before a puzzle exists, the button leaves immersive off and keeps the full-screen icon.
        assertFalse(fragment().immersive);
        assertEquals(R.drawable.ic_action_full_screen, shadowOf(button.getDrawable()).getCreatedFromResId());

        fetch();
        View decor = activity.getWindow().getDecorView();
        // Loading a puzzle turns immersive on by itself, so the next press leaves full screen.
        assertTrue(fragment().immersive);
        button.performClick();
        assertFalse(fragment().immersive);
        assertEquals(R.drawable.ic_action_full_screen, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, fragment().fabShare.getVisibility());
        assertEquals(View.VISIBLE, fragment().fabRefresh.getVisibility());
        // A cleared fullscreen flag means the system bars are back.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        button.performClick();
        assertTrue(fragment().immersive);
        assertEquals(R.drawable.ic_action_return_from_full_screen, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, fragment().fabShare.getVisibility());
        assertEquals(View.GONE, fragment().fabRefresh.getVisibility());
        // Both flags must be set; the other visibility bits are masked out.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE,
                decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE));
        // The banner left on leaving full screen still takes requests on coming back.
        assertTrue(fragment().adView.isLoading());
    }

    @Test
    public void settingsChangeTheNextPuzzle() throws Exception {
        launchAccepted();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The settings item starts the Settings activity, which is then built from that same
        // intent.
        assertEquals(new ComponentName(activity, Settings.class), opened.getComponent());
        Settings headers = Robolectric.buildActivity(Settings.class, opened).setup().get();
        // Clicking header 0 opens SettingsFragmentOne, which becomes the first fragment in the
        // manager.
        headers.getListView().performItemClick(null, 0, 0);
        idle();
        PreferenceFragment fragment = (PreferenceFragment) headers.getFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof Settings.SettingsFragmentOne);
        // Position 0 sets the grid size and position 1 the font.
        choose(fragment, 0, "15");
        choose(fragment, 1, "Roboto-Medium");
        assertEquals("15", prefs.getString("PuzzleCells", ""));

        fetch();
        assertEquals(PuzzleServer.puzzle(15, 0), fragment().state);
        // 15 columns give 225 cells, drawn with cwgridcellcomplex because only 12 and 18 use the
        // plain layout.
        assertEquals(15, fragment().grid.getNumColumns());
        assertEquals(225, fragment().grid.getChildCount());
        assertNotNull(fragment().grid.getChildAt(0).findViewById(R.id.cwgridcellcomplex));

        controller.recreate();
        activity = controller.get();
        idle();
        TextView cell = fragment().grid.getChildAt(0).findViewById(R.id.cwgridcellcomplex);
        // FontCache returns the same Typeface for the same name, so the identity check shows that
        // the chosen font, in its .ttf form, survived recreate.
        assertSame(FontCache.getInstance().getTypeface(activity, "Roboto-Medium.ttf"), cell.getTypeface());
    }

    /** Opens the list preference at the position, finds the entry in its dialog and takes its value. */
    static void choose(PreferenceFragment fragment, int position, String value) {
        // The item at this position must be a ListPreference. Clicking the screen item opens its
        // dialog, and the dialog's title must match the preference.
        ListPreference preference = (ListPreference) fragment.getPreferenceScreen().getPreference(position);
        fragment.getPreferenceScreen().onItemClick(null, null, position, 0);
        assertEquals(preference.getTitle(), shadowOf(dialog()).getTitle());
        assertTrue(preference.findIndexOfValue(value) >= 0);
        // The value is set directly once it is known to be one of the entries; dismissing then
        // closes the dialog.
        preference.setValue(value);
        dialog().dismiss();
        idle();
    }

    @Test
    public void menuDialogsShowTheirTexts() {
        launchAccepted();
        shadowOf(activity).clickMenuItem(R.id.action_eula);
        // With the EULA already accepted, the menu item shows a toast and then the dialog again;
        // OK keeps the flag.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have already accepted terms of the EULA."));
        assertEquals("Prowordial 1.0", shadowOf(dialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("prowordialeula1", false));

        shadowOf(activity).clickMenuItem(R.id.action_attrib);
        assertEquals("Attribution Notices for Google Play and Android API's.", shadowOf(dialog()).getTitle().toString());
        // The attribution dialog's view is a ScrollView whose first child holds the text; only the
        // end of that text must be attrib_string.
        TextView notices = (TextView) ((ScrollView) shadowOf(dialog()).getView()).getChildAt(0);
        assertTrue(notices.getText().toString().endsWith(activity.getString(R.string.attrib_string)));
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        // The titles include their padding spaces.
        assertHelpDialog(R.id.action_privacy, "  Privacy Policy ", R.string.privacy_string, "Roboto-Light.ttf");
        assertHelpDialog(R.id.action_help, "  Some Help Notes ", R.string.help_string, "daniel.ttf");

        shadowOf(activity).clickMenuItem(R.id.action_eula);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // The default is true, so reading false proves that declining wrote false.
        assertFalse(prefs.getBoolean("prowordialeula1", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * Help-style dialogs use a custom layout with a diagtit title and a helptext body in the given
     * font, and their OK button must close them.
     */
    void assertHelpDialog(int item, String title, int text, String font) {
        shadowOf(activity).clickMenuItem(item);
        AlertDialog shown = dialog();
        assertEquals(title, ((TextView) shown.findViewById(R.id.diagtit)).getText().toString());
        TextView body = shown.findViewById(R.id.helptext);
        assertEquals(activity.getString(text), body.getText().toString());
        assertSame(FontCache.getInstance().getTypeface(activity, font), body.getTypeface());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(shown.isShowing());
    }

    @Test
    public void backLeavesTheWordSearch() {
        launchAccepted();
        activity.onBackPressed();
        // Back finishes the activity rather than staying on the word search.
        assertTrue(activity.isFinishing());
    }
}
