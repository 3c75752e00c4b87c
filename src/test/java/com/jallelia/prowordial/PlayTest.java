/*
 * Drives the grid with synthetic touches built from AppTestBase.cells and checks the model, the
 * view and the saved preferences together. A found word sets its clue's solved flag, repaints its
 * clue row, adds a LineSegment between cell centres and is removed from wslist, while wspath gains
 * one entry. These preferences are written in the background, so they are polled. Finishing every
 * word, whether by dragging or through the resolve menu item, clears WSSaved and wsstate and
 * raises the definitions offer. The resume tests snapshot letters, solved flags and segment
 * positions, relaunch or recreate the activity, and compare.
 */
package com.jallelia.prowordial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3 finding words, J4 resolving and J9 resuming a puzzle. */
public class PlayTest extends AppTestBase {
    /**
     * The exact message text the definitions offer dialog must show.
     */
    static final String OFFER = "Would you like to see the definitions of words used in the puzzle?";

    @Test
    public void draggingFindsWordsUntilThePuzzleIsSolved() throws Exception {
        launchAccepted();
        fetch();
        WordSearchFragment f = fragment();
        // Copied so the loop below works from the clue order taken before any solving.
        List<WordEntry> clues = new ArrayList<>(f.clueAdapter.clues);
        int[] c = cells(clues.get(0).key);
        touch(MotionEvent.ACTION_DOWN, c[0]);
        assertEquals(View.VISIBLE, f.currentCharView.getVisibility());
        assertEquals(clues.get(0).display.substring(0, 1), f.currentCharView.getText().toString());
        // c[0] + c[2] is the word's second cell: for 1-1-1-3 on a 12 grid, 0 + 1 = 1, so the
        // preview shows the second letter.
        touch(MotionEvent.ACTION_MOVE, c[0] + c[2]);
        assertEquals(clues.get(0).display.substring(1, 2), f.currentCharView.getText().toString());
        // The finger is released on the last cell with no move there first; the release point
        // alone sets the word's end.
        touch(MotionEvent.ACTION_UP, c[1]);
        idle();

        assertTrue(f.clueAdapter.clues.get(0).solved);
        TextView shown = (TextView) f.clueList.getChildAt(0);
        assertEquals(activity.getResources().getColor(R.color.whitecol), ((ColorDrawable) shown.getBackground()).getColor());
        assertEquals(View.GONE, f.currentCharView.getVisibility());
        LineSegment segment = f.grid.segments.get(0);
        View start = f.grid.getChildAt(c[0]);
        View end = f.grid.getChildAt(c[1]);
        // Both ends sit at cell centres measured in the grid's coordinates.
        assertEquals(start.getLeft() + start.getWidth() / 2f, segment.startX, 0.01f);
        assertEquals(start.getTop() + start.getHeight() / 2f, segment.startY, 0.01f);
        assertEquals(end.getLeft() + end.getWidth() / 2f, segment.endX, 0.01f);
        assertEquals(end.getTop() + end.getHeight() / 2f, segment.endY, 0.01f);
        // wspath becomes a JSON array of strings once the save has run.
        waitFor(() -> prefs.getString("wspath", "").startsWith("[\""));
        JSONArray unsolved = new JSONArray(prefs.getString("wslist", ""));
        assertEquals(clues.size() - 1, unsolved.length());
        assertFalse(unsolved.toString().contains("\"" + clues.get(0).key + "\""));
        assertEquals(1, new JSONArray(prefs.getString("wspath", "")).length());

        // Dragging the remaining words from start to end finishes the puzzle on the last drag.
        for (WordEntry clue : clues.subList(1, clues.size())) {
            int[] cl = cells(clue.key);
            drag(cl[0], cl[1]);
        }
        assertEquals(clues.size(), f.grid.segments.size());
        assertEquals("Congratulations! You have solved the Puzzle.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !prefs.contains("WSSaved") && !prefs.contains("wsstate"));
        assertEquals(OFFER, shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void reversedOrStrayDragsKeepNothing() {
        launchAccepted();
        fetch();
        WordSearchFragment f = fragment();
        WordEntry clue = f.clueAdapter.clues.get(0);
        int[] c = cells(clue.key);
        // One drag runs from end to start and the other covers only two cells; neither should
        // count.
        drag(c[1], c[0]);
        drag(c[0], c[0] + c[2]);
        assertTrue(f.grid.segments.isEmpty());
        assertFalse(f.clueAdapter.clues.get(0).solved);
        // Nothing was removed: the unsolved set still equals every key.
        assertEquals(f.wordKeys, f.unsolvedWords);
    }

    @Test
    public void resolveDrawsEveryWord() {
        launchAccepted();
        // Before any fetch, resolve only reports that there is no puzzle.
        shadowOf(activity).clickMenuItem(R.id.action_resolve);
        assertEquals("You need to download a word search puzzle first", ShadowToast.getTextOfLatestToast());

        fetch();
        WordSearchFragment f = fragment();
        shadowOf(activity).clickMenuItem(R.id.action_resolve);
        idle();
        assertEquals(f.wordKeys.size(), f.grid.segments.size());
        for (LineSegment segment : f.grid.segments) {
            // cellIdAt yields row-col ids, so joining the start and end ids rebuilds a key in the
            // form stored in wordKeys.
            String key = f.gAdapter.cellIdAt(segment.startPosition) + "-" + f.gAdapter.cellIdAt(segment.endPosition);
            assertTrue(key, f.wordKeys.contains(key));
            View start = f.grid.getChildAt(segment.startPosition);
            assertEquals(start.getLeft() + start.getWidth() / 2f, segment.startX, 0.01f);
        }
        assertTrue(f.unsolvedWords.isEmpty());
        waitFor(() -> !prefs.contains("WSSaved"));
        assertEquals(OFFER, shadowOf(dialog()).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.action_resolve);
        assertEquals("Puzzle already solved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partlyFoundPuzzleSurvivesRestartAndRotation() {
        launchAccepted();
        fetch();
        List<WordEntry> clues = new ArrayList<>(fragment().clueAdapter.clues);
        for (int i = 0; i < 2; i++) {
            int[] c = cells(clues.get(i).key);
            drag(c[0], c[1]);
        }
        // Each wspath entry holds six fields joined by five ':::'. Two entries give ten separators
        // and so 11 parts, which means both finds are saved.
        waitFor(() -> prefs.getString("wspath", "").split(":::").length == 11);
        String[] letters = shownLetters();
        Map<String, Boolean> solved = solvedByKey();
        List<String> segments = segmentCells();

        // A full destroy and a new launch read the puzzle back from preferences; recreate then
        // tests the rebuild the activity goes through on a configuration change.
        controller.pause().stop().destroy();
        launch();
        assertPuzzle(letters, solved, segments);

        controller.recreate();
        activity = controller.get();
        idle();
        assertPuzzle(letters, solved, segments);
    }

    @Test
    public void restoreStateReadsSegmentsInSavedOrder() {
        launchAccepted();
        fetch();
        waitFor(() -> prefs.getBoolean("WSSaved", false));
        // Overwrites the saved path with two hand-built entries in the order startX, startY, endX,
        // endY, startPosition, endPosition. This waits until the fetch's own save has finished, so
        // that save cannot overwrite the entries.
        prefs.edit().putString("wspath", "[\"12.5:::40.0:::300.0:::41.0:::3:::9\",\"1.0:::2.0:::3.0:::4.0:::10:::120\"]").commit();
        WordSearchFragment f = fragment();
        f.restoreState();
        assertEquals(2, f.grid.segments.size());
        LineSegment a = f.grid.segments.get(0);
        LineSegment b = f.grid.segments.get(1);
        // Comparing the joined text checks every field, and the floats print as they were saved.
        assertEquals("12.5 40.0 300.0 41.0 3 9", a.startX + " " + a.startY + " " + a.endX + " " + a.endY + " " + a.startPosition + " " + a.endPosition);
        assertEquals("1.0 2.0 3.0 4.0 10 120", b.startX + " " + b.startY + " " + b.endX + " " + b.endY + " " + b.startPosition + " " + b.endPosition);
    }

    void assertPuzzle(String[] letters, Map<String, Boolean> solved, List<String> segments) {
        assertTrue(activity.initialized);
        assertEquals(String.join("", letters), String.join("", shownLetters()));
        assertEquals(solved, solvedByKey());
        assertEquals(segments, segmentCells());
        // Segments restored after a new layout must still end on cell centres.
        for (LineSegment segment : fragment().grid.segments) {
            View end = fragment().grid.getChildAt(segment.endPosition);
            assertEquals(end.getTop() + end.getHeight() / 2f, segment.endY, 0.01f);
        }
    }

    String[] shownLetters() {
        // 144 cells assume the default 12 by 12 grid.
        String[] shown = new String[144];
        for (int p = 0; p < 144; p++) shown[p] = letterAt(p);
        return shown;
    }

    Map<String, Boolean> solvedByKey() {
        Map<String, Boolean> solved = new HashMap<>();
        for (WordEntry clue : fragment().clueAdapter.clues) solved.put(clue.key, clue.solved);
        return solved;
    }

    List<String> segmentCells() {
        List<String> cells = new ArrayList<>();
        for (LineSegment s : fragment().grid.segments) cells.add(s.startPosition + "-" + s.endPosition);
        return cells;
    }
}
