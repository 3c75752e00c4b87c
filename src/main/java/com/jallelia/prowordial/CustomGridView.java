/*
 * Lets the user drag a finger between cells of a word-search grid and keeps a drawing of each
 * accepted drag. While the finger moves, a gray line runs from the touch-down point to the finger,
 * and the letter under the finger is shown in the fragment's currentCharView. On release, the
 * parent PathChecker decides whether the start and end cells connect. If they do, a LineSegment
 * joining the two cell centers is added to segments, which onDraw renders. After an accepted drag
 * with no unsolved words left, a toast is shown and saved state is cleared; otherwise a background
 * thread writes the unsolved words and segments to preferences. setParent must run before any
 * touch, because onTouchEvent casts parent to WordSearchFragment.
 */
package com.jallelia.prowordial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;

public class CustomGridView extends GridView {

    /**
     * Receives the adapter item strings of the cells where the drag began and ended; returning
     * true accepts the drag as a segment.
     */
    public interface PathChecker {
        public boolean connects(String start, String end);
    }

    /**
     * Set only by setParent; used both as the PathChecker and, through casts, as the
     * WordSearchFragment whose maps, views and activity the touch handler reads.
     */
    private PathChecker parent;

    // For the actual line the person is drawing with their finger.
    private Paint linePaint = new Paint();
    /**
     * Holds only the current rubber-band line; each move rebuilds it, and release clears it.
     */
    private Path linePath = new Path();

    /**
     * Set on ACTION_DOWN and read on later MOVE and UP events of the same gesture; startX and
     * startY are raw touch coordinates, not cell centers.
     */
    float startX, startY;
    String startItem, endItem;
    int startPosition;
    /**
     * Accepted segments accumulate across gestures, and no code here removes any.
     */
    ArrayList<LineSegment> segments;
    Context appContext;

    public CustomGridView (Context newContext, AttributeSet newAttrs) {
        super (newContext, newAttrs);
        appContext = newContext.getApplicationContext(); // To get colors.
        // This is used for drawing touch events.
        linePaint.setAntiAlias(true);
        // Width 6 keeps the finger line wider than the committed segments, which onDraw paints at
        // width 4.
        linePaint.setStrokeWidth(6f);
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        segments = new ArrayList<LineSegment>();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Draw the line the user has chosen so far. 
        Path newPath = new Path();
        Paint newPaint = new Paint();
        newPaint.setAntiAlias(true);
        newPaint.setStrokeWidth(4f);
        newPaint.setColor(appContext.getResources().getColor(R.color.textblksmall));
        newPaint.setStyle(Paint.Style.STROKE);
        newPaint.setStrokeJoin(Paint.Join.ROUND);
        // The path is reset after each draw so it holds one segment; otherwise each drawPath call
        // would repaint every earlier segment as well.
        for (LineSegment seg: segments) {
            newPath.moveTo(seg.startX, seg.startY);
            newPath.lineTo(seg.endX, seg.endY);
            c.drawPath(newPath, newPaint);
            newPath.reset();
        }
        // Draw the users finger movement over segments already drawn. 
        c.drawPath(linePath, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Prevent touch detection until fragment initialized.
        if (((MainActivity)((WordSearchFragment)parent).getActivity()).initialized) {
            int action = ev.getAction();
            float touchX = ev.getX();
            float touchY = ev.getY();

            // pointToPosition returns -1 when the point is not over a cell;
            // AdapterView.getItemAtPosition returns null for negative positions.
            int touchPosition = pointToPosition((int)touchX, (int)touchY);
            String touchItem = (String)getItemAtPosition(touchPosition);

            if (action == MotionEvent.ACTION_DOWN) {
                startX = ev.getX();
                startY = ev.getY();
                startItem = touchItem;
                startPosition = touchPosition;

                // The item string is the key into the fragment's letters map; cells not found
                // there fall back to fillerLetters.
                String currentLetter = (String) ((WordSearchFragment) parent).letters.get(touchItem);
                if (currentLetter == null) { // Use the filler letter instead.
                    currentLetter = ((WordSearchFragment) parent).fillerLetters.get(touchItem);
                }
                // Show letter in center of view.
                ((WordSearchFragment) parent).currentCharView.setVisibility(View.VISIBLE);
                ((WordSearchFragment) parent).currentCharView.setText(currentLetter);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Resetting first means only one straight line from the start point to the current
                // finger position exists at a time.
                linePath.reset();
                linePath.moveTo(startX, startY);
                linePath.lineTo(touchX, touchY);
                String currentLetter = (String) ((WordSearchFragment) parent).letters.get(touchItem);
                if (currentLetter == null) {
                    currentLetter = ((WordSearchFragment) parent).fillerLetters.get(touchItem);
                }
                ((WordSearchFragment) parent).currentCharView.setText(currentLetter);
            } else if (action == MotionEvent.ACTION_UP) {
                endItem = touchItem;
                if (parent.connects(startItem, endItem)) { // Legal path to drag.
                    // Draw the path that the user chose through the segments.
                    View startV = getChildAt(startPosition);
                    View endV = getChildAt(touchPosition);
                    float v1Top = startV.getTop();
                    float v1Bottom = startV.getBottom();
                    float v1Left = startV.getLeft();
                    float v1Right = startV.getRight();

                    float v2Top = endV.getTop();
                    float v2Bottom = endV.getBottom();
                    float v2Left = endV.getLeft();
                    float v2Right = endV.getRight();

                    // Each end is the center of its cell view; for example, left 100, right 180,
                    // top 0, bottom 80 gives (100 + 40, 0 + 40) = (140, 40).
                    LineSegment newSegment = new LineSegment(
                        v1Left + (((v1Right - v1Left)/2.0f)),
                        v1Top + (((v1Bottom - v1Top)/2.0f)),
                        v2Left + (((v2Right - v2Left)/2.0f)),
                        v2Top + (((v2Bottom - v2Top)/2.0f)),
                        startPosition, touchPosition
                    );

                    linePath.moveTo(
                        v1Left + (((v1Right - v1Left)/2.0f)),
                        v1Top + (((v1Bottom - v1Top)/2.0f))
                    );
                    linePath.lineTo(
                        v2Left + (((v2Right - v2Left)/2.0f)),
                        v2Top + (((v2Bottom - v2Top)/2.0f))
                    );

                    // Storing the segment is what makes it persist, because onDraw paints from
                    // segments on every redraw.
                    segments.add(newSegment);
                    linePath.reset();
                    // Check win condition (have unscrambled all words)
                    if (((WordSearchFragment) parent).unsolvedWords.isEmpty()) { // Solved Puzzle!
                        Toast toast = Toast.makeText(appContext, "Congratulations! You have solved the Puzzle.", Toast.LENGTH_SHORT);
                        toast.show();
                        ((WordSearchFragment) parent).clearSavedState();
                    } else {
                        // Save state in background, from copies the UI thread cannot change.
                        final ArrayList<String> unsolvedCopy = new ArrayList<String>(((WordSearchFragment) parent).unsolvedWords);
                        final ArrayList<LineSegment> segmentsCopy = new ArrayList<LineSegment>(segments);
                        // Saving runs on a new thread each time a drag is accepted and words
                        // remain, so the preference commit does not block touch handling.
                        new Thread() {

                            @Override
                            public void run() {
                                // If not a win, save incomplete state.
                                ArrayList<String> dataUnsolved = new ArrayList<String>(); 
                                for (String w: unsolvedCopy) {
                                    dataUnsolved.add(w);
                                }
                                JSONArray unsolvedJ = new JSONArray(dataUnsolved);
                                // The editor is shared through MainActivity's prefsEditor field,
                                // not obtained per save.
                                SharedPreferences.Editor prefEdit = ((MainActivity)((WordSearchFragment) parent).getActivity()).prefsEditor;
                                // Stored under "wslist" as a JSON array of word strings.
                                prefEdit.putString("wslist", unsolvedJ.toString()); // Incomplete words.
                                // Drawing path.
                                ArrayList<String> segmentData = new ArrayList<String>(); 
                                // Each segment becomes six fields joined by ":::" in the order
                                // startX, startY, endX, endY, startPosition, endPosition, such as
                                // "140.0:::40.0:::300.0:::40.0:::0:::2".
                                for (LineSegment segment: segmentsCopy) {
                                    // Save the segments into preferences.
                                    segmentData.add(Float.toString(segment.startX)+ ":::" + Float.toString(segment.startY) + 
                                    ":::" + Float.toString(segment.endX) + ":::" + Float.toString(segment.endY) + ":::" +
                                    Integer.toString(segment.startPosition) + ":::" + Integer.toString(segment.endPosition)); // Previous drawing.
                                }
                                // Save JSON representing the drawn segments.
                                JSONArray segmentJSON = new JSONArray(segmentData);
                                prefEdit.putString("wspath", segmentJSON.toString()); // Previous drawing.
                                // commit writes synchronously, which is acceptable here because it
                                // runs on the background thread.
                                prefEdit.commit();
                            }

                        }.start();
                    }
                } else {
                    // A rejected drag only clears the rubber band, and no segment is recorded.
                    linePath.reset();
                }
                ((WordSearchFragment) parent).currentCharView.setVisibility(View.GONE);
                ((WordSearchFragment) parent).currentCharView.setText("");

            }
            // Redraws after every handled action, so the rubber band follows each move and
            // disappears after release.
            invalidate();
        }
        // Returning true even before initialization consumes the event, so the view stays the
        // target for the gesture's later move and up events.
        return true;
    }

    public void setParent(WordSearchFragment ref) {
        parent = ref;
    }

}
