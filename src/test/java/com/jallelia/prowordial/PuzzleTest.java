/*
 * Exercises the network side against the local server. A fetch fills the grid, the clue list and
 * the saved state, and startPuzzle places hand-written word lists by their direction codes. The
 * tenth fetch of the day is the last one allowed, and an unreachable server gives the Sorry
 * dialog. Resolving leads to the definitions, and the word of the day advances through the
 * wfdlist.txt asset. Several results are written or loaded in the background, so counts and
 * preferences are polled with waitFor.
 */
package com.jallelia.prowordial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.PuzzleServer;

/** J2 fetching a puzzle, J5 definitions and J6 the word of the day. */
public class PuzzleTest extends AppTestBase {

    @Test
    public void refreshFetchesAPuzzle() throws Exception {
        launchAccepted();
        fetch();
        WordSearchFragment f = fragment();
        assertEquals(PuzzleServer.puzzle(12, 0), f.state);
        assertTrue(activity.initialized);
        assertEquals(View.GONE, f.promoView.getVisibility());
        List<WordEntry> clues = f.clueAdapter.clues;
        assertEquals(12, clues.size());
        assertEquals(clues.size(), f.clueList.getChildCount());
        int unsolvedColor = activity.getResources().getColor(R.color.graydark);
        for (int i = 0; i < clues.size(); i++) {
            WordEntry clue = clues.get(i);
            int[] c = cells(clue.key);
            StringBuilder read = new StringBuilder();
            // Reads the word off the grid by stepping c[2]: 3-1-5-1 on a 12 grid visits 24, 36 and
            // 48.
            for (int p = c[0]; ; p += c[2]) {
                read.append(letterAt(p));
                if (p == c[1]) break;
            }
            assertEquals(clue.display, read.toString());
            TextView shown = (TextView) f.clueList.getChildAt(i);
            assertEquals(clue.display, shown.getText().toString());
            // Unsolved clue rows use the graydark background.
            assertEquals(unsolvedColor, ((ColorDrawable) shown.getBackground()).getColor());
        }
        for (int p = 0; p < 144; p++) {
            // Filler cells as well as word cells hold one capital letter.
            assertTrue(letterAt(p).matches("[A-Z]"));
        }
        waitFor(() -> prefs.getInt("numpuzzles", 0) == 1);
        assertTrue(prefs.getBoolean("WSSaved", false));
        // The saved wsstate holds the same text as the fragment's state.
        assertEquals(f.state, prefs.getString("wsstate", ""));
    }

    @Test
    public void startPuzzlePlacesEachCategory() {
        launchAccepted();
        // Each code sets a direction from the given start cell, as the expected keys show: h
        // right, hR left, v down, vR up, dR down-right, dRR up-left, dL down-left, dLR up-right.
        String[][] words = {{"h", "cat", "1-1"}, {"hR", "dog", "2-5"}, {"v", "elk", "3-1"}, {"vR", "fox", "8-2"},
                {"dR", "gnu", "6-6"}, {"dRR", "hen", "12-12"}, {"dL", "ant", "1-12"}, {"dLR", "owl", "12-1"}};
        StringBuilder json = new StringBuilder("{\"cw\":{");
        for (String[] w : words) {
            json.append('"').append(w[0]).append("\":[{\"w\":\"").append(w[1]).append("\",\"c\":\"").append(w[2]).append("\"}],");
        }
        // Drops the trailing comma before closing the JSON.
        fragment().startPuzzle(json.substring(0, json.length() - 1) + "}}");
        assertEquals(new HashSet<>(java.util.Arrays.asList("1-1-1-3", "2-5-2-3", "3-1-5-1", "8-2-6-2",
                "6-6-8-8", "12-12-10-10", "1-12-3-10", "12-1-10-3")), fragment().wordKeys);
        Map<String, String> expected = new HashMap<>();
        // For example, dL with ant from 1-12 puts A, N and T at 1-12, 2-11 and 3-10.
        for (String cell : ("1-1=C 1-2=A 1-3=T 2-5=D 2-4=O 2-3=G 3-1=E 4-1=L 5-1=K 8-2=F 7-2=O 6-2=X "
                + "6-6=G 7-7=N 8-8=U 12-12=H 11-11=E 10-10=N 1-12=A 2-11=N 3-10=T 12-1=O 11-2=W 10-3=L").split(" ")) {
            expected.put(cell.split("=")[0], cell.split("=")[1]);
        }
        assertEquals(expected, fragment().letters);
        // No two words share a cell, so 24 cells hold word letters and 120 are filler.
        assertEquals(144 - 24, fragment().fillerLetters.size());

        // A reply missing one of the arrays is no puzzle.
        assertNull(WordListParser.parseWordList("{\"cw\":{\"h\":[{\"w\":\"cat\",\"c\":\"1-1\"}]}}"));
    }

    @Test
    public void eleventhFetchOfTheDayIsRefused() {
        launchAccepted();
        for (int i = 1; i <= 10; i++) {
            // Odd rounds use the refresh button and even rounds the action_test2 item; both add to
            // numpuzzles, which is polled until it reaches the round number.
            if (i % 2 == 0) {
                shadowOf(activity).clickMenuItem(R.id.action_test2);
                waitFor(() -> finished(activity.puzzleTask));
            } else {
                fetch();
            }
            final int count = i;
            waitFor(() -> prefs.getInt("numpuzzles", 0) == count);
        }
        Object lastTask = activity.puzzleTask;
        fragment().fabRefresh.performClick();
        idle();
        assertEquals("Sorry, but you have exceeded the puzzle limit for the day.", ShadowToast.getTextOfLatestToast());
        // The same task object shows that no eleventh fetch was started.
        assertSame(lastTask, activity.puzzleTask);
    }

    @Test
    public void unreachableServerShowsSorryAndPromo() {
        launchAccepted();
        // The server is stopped before the fetch, so the request fails.
        server.stop();
        fetch();
        assertEquals("Sorry!", shadowOf(dialog()).getTitle().toString());
        assertEquals(View.VISIBLE, fragment().promoView.getVisibility());
        assertFalse(activity.initialized);
    }

    @Test
    public void definitionsFollowTheSolvedPuzzle() {
        launchAccepted();
        fetch();
        List<WordEntry> clues = new ArrayList<>(fragment().clueAdapter.clues);
        shadowOf(activity).clickMenuItem(R.id.action_resolve);
        idle();
        // Accepts the definitions offer, which starts definitionTask.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> finished(activity.definitionTask));
        AlertDialog definitions = dialog();
        assertEquals("Word Definitions", shadowOf(definitions).getTitle().toString());
        // There is one bullet per clue, each starting with the lowercase word and a dash.
        String[] bullets = shadowOf(definitions).getMessage().toString().split("\n");
        assertEquals(clues.size(), bullets.length);
        for (WordEntry clue : clues) {
            boolean listed = false;
            for (String bullet : bullets) {
                listed |= bullet.startsWith("\u2022 " + clue.display.toLowerCase() + " - ");
            }
            assertTrue(clue.display, listed);
        }
        // Polled until wordOfDay is no longer the text null.
        waitFor(() -> !"null".equals(fragment().wordOfDay));
        // Closing the definitions dialog shows the word of the day as a toast.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(fragment().wordOfDay, toastText());
    }

    @Test
    public void unreachableServerGivesNoDefinitions() {
        launchAccepted();
        fetch();
        shadowOf(activity).clickMenuItem(R.id.action_resolve);
        idle();
        // The server is stopped only after resolving, so the puzzle is in place and only the
        // definitions request fails.
        server.stop();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> finished(activity.definitionTask));
        assertEquals("Sorry!", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void wordOfTheDayIsTheNextLineOfTheList() throws Exception {
        launchAccepted();
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open("wfdlist.txt")))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        }
        fetch();
        waitFor(() -> lines.get(0).replace(":::", "  - ").equals(fragment().wordOfDay));
        assertEquals(1, prefs.getInt("wodCount", 0));
        fragment().showWordOfDayToast();
        assertEquals(fragment().wordOfDay, toastText());

        // Loading again moves to the next line and raises wodCount to 2.
        fragment().loadWordOfDay();
        waitFor(() -> lines.get(1).replace(":::", "  - ").equals(fragment().wordOfDay));
        assertEquals(2, prefs.getInt("wodCount", 0));
    }

    static String toastText() {
        // The toast uses a custom view, and its text is in the R.id.text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
