/*
 * Shared fixture for the app tests. @Before creates the storage root, starts a fresh PuzzleServer
 * on a free port and commits its puzzle and definitions URLs to the default preferences; @After
 * stops it. launch or launchAccepted must run first, because they fill controller and activity,
 * which fragment, fetch and the grid helpers all read. Background work is awaited by polling: idle
 * advances the main looper by 50 ms, and waitFor alternates short real sleeps with idle. The grid
 * helpers turn row-col word keys into row-major adapter positions, and those positions into
 * touches at cell centres.
 */
package com.jallelia.prowordial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PuzzleServer;

/**
 * A device with external storage, the puzzle server stand-in on 127.0.0.1 and the app's server
 * settings pointing at it; helpers drive MainActivity as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced in every test by setUpDevice, so each test talks to its own server.
     */
    PuzzleServer server;
    SharedPreferences prefs;
    /**
     * Set by launch; tests that recreate the activity reassign activity from controller
     * themselves.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        server = PuzzleServer.start(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String address = "https://127.0.0.1:" + server.port();
        prefs.edit().putString("puzzleurl", address + "/puzzle")
                .putString("definitionsurl", address + "/definitions").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches and accepts the EULA through its dialog, then waits for the startup thread. */
    MainActivity launchAccepted() {
        launch();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Ready once the activity has its prefsEditor and the TODAY preference exists; both are
        // polled because the startup thread sets them.
        waitFor(() -> activity.prefsEditor != null && prefs.contains("TODAY"));
        return activity;
    }

    WordSearchFragment fragment() {
        return activity.wordSearchFragment;
    }

    /**
     * May return null, or a dialog that has already been dismissed.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 50 ms of the simulated clock and advances
        // the clock by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background threads and the main looper run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 500 rounds of a 10 ms real sleep plus an idle, about five seconds of wall
            // time. The final check turns a timeout into a failed assertion, and an exception
            // thrown by the condition is wrapped in an AssertionError.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the app's AsyncTask has run its onPostExecute. */
    static boolean finished(Object task) {
        return ((AsyncTask<?, ?, ?>) task).getStatus() == AsyncTask.Status.FINISHED;
    }

    /** Presses the refresh button and waits until the puzzle task has finished. */
    void fetch() {
        fragment().fabRefresh.performClick();
        waitFor(() -> finished(activity.puzzleTask));
        idle();
    }

    /** Adapter positions of a word key "startRow-startCol-endRow-endCol" and its direction. */
    int[] cells(String key) {
        // Keys are 1-based row-col pairs, and positions are 0-based row-major. On a 12 grid,
        // 1-1-1-3 gives start 0, end 2 and step 1, while 12-12-10-10 gives 143, 117 and step -12 -
        // 1 = -13.
        String[] p = key.split("-");
        int n = fragment().gridSize;
        int r1 = Integer.parseInt(p[0]), c1 = Integer.parseInt(p[1]);
        int r2 = Integer.parseInt(p[2]), c2 = Integer.parseInt(p[3]);
        return new int[] {(r1 - 1) * n + c1 - 1, (r2 - 1) * n + c2 - 1,
                Integer.signum(r2 - r1) * n + Integer.signum(c2 - c1)};
    }

    /** The letter the grid shows in the cell at the adapter position. */
    String letterAt(int position) {
        View cell = fragment().grid.getChildAt(position);
        // Grids of 12 and 18 use the cwgridcell layout; every other size uses the
        // cwgridcellcomplex one.
        TextView text = cell.findViewById(fragment().gridSize == 12 || fragment().gridSize == 18
                ? R.id.cwgridcell : R.id.cwgridcellcomplex);
        return text.getText().toString();
    }

    /** A finger drag on the grid from one cell's centre to another's. */
    void drag(int from, int to) {
        // A single move jumps straight to the end cell, so no cells in between are visited.
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle();
    }

    void touch(int action, int position) {
        View cell = fragment().grid.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so the point is the cell centre in the
        // coordinates the grid receives.
        fragment().grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }
}
