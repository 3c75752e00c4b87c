/*
 * Runs one word-search puzzle screen. It parses puzzle text into words placed on a square grid of
 * cells keyed "row-col", gives every remaining cell a random letter, and lists the words as clues.
 * The grid view calls connects with the start and end cells of a traced path; a match marks that
 * clue solved and removes its key from the unsolved set. The puzzle text, filler letters, unsolved
 * keys and start time are kept both in preferences (savePuzzleState) and in the instance bundle.
 * onActivityCreated rebuilds the grid from either source through loadPuzzle, then moves saved
 * lines onto their cells after the first layout. Toggling full-screen mode changes the buttons,
 * the ads and the system UI flags together.
 */
package com.jallelia.prowordial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class WordSearchFragment extends Fragment implements CustomGridView.PathChecker{
    ProgressBar progressBar;

    /**
     * Created by startPuzzle, loadPuzzle or resetPuzzle and null until one of them runs, so
     * connects, resolvePuzzle's callers and createShareBitmap depend on a puzzle having been set
     * up first.
     */
    ClueAdapter clueAdapter;

    Context context;

    RecyclerView clueList;
    LinearLayoutManager layoutManager;


    Typeface typeface;
    /**
     * Maps a cell id such as "3-5" to the upper-case letter of a placed word. startPuzzle and
     * loadPuzzle fill it and resetPuzzle clears it. Where two words share a cell, the later word's
     * letter overwrites the earlier one.
     */
    HashMap letters;
    /**
     * Maps a cell id to a random letter for each cell that holds no word letter. loadPuzzle does
     * not regenerate it, so a restored puzzle depends on this map coming back from preferences or
     * the bundle. onCreateView keeps a non-empty map when the view is re-created.
     */
    HashMap<String, String> fillerLetters;
    /**
     * Holds one key per placed word in the form startRow-startCol-endRow-endCol, e.g. "3-5-3-7".
     * It is rebuilt from the puzzle text each time that text is parsed and is never persisted
     * itself.
     */
    HashSet<String> wordKeys;
    /**
     * Holds the keys from wordKeys that have not been found yet. It is the only solved or unsolved
     * record that gets saved; loadPuzzle derives each clue's solved flag from whether its key is
     * still in here.
     */
    HashSet<String> unsolvedWords;
    GridAdapter gAdapter;
    /**
     * Holds the raw puzzle text handed to WordListParser. An empty value means no puzzle in
     * memory, and onActivityCreated uses that to choose between the bundle and preferences.
     */
    String state = "";
    /**
     * The literal text "null" serves as the no-word value alongside a real null. Both are checked
     * before the word is shown or put into the bundle.
     */
    String wordOfDay = "null";
    /**
     * True while the buttons are hidden and the activity has been asked for immersive mode.
     * toggleFullScreen flips it, and startPuzzle and the restore paths set it directly.
     */
    boolean immersive;
    View splitView;


    TextView currentCharView;
    AdView adView;
    private OnCrosswordActive callback;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    AdRequest adRequest;
    private Calendar calendar;

    /**
     * Wall-clock milliseconds when the puzzle started. startPuzzle sets it, resetPuzzle sets it to
     * -1, and it is carried through preferences and the bundle.
     */
    private long startTime;
    ImageButton fabFullscreen, fabShare, fabRefresh;
    CustomGridView grid;
    TextView statusText;
    View promoView;
    /**
     * Puzzles used so far, checked against the limit of 10. startPuzzle reads it from the
     * "numpuzzles" preference and increments it on a successful start; savePuzzleState writes it
     * back.
     */
    int puzzleCount;
    /**
     * Cells per side. Zero means not yet read, so onCreateView takes the "PuzzleCells" preference
     * only in that case and otherwise keeps a size already restored into this instance.
     */
    int gridSize = 0;

    View rootView;

    public static WordSearchFragment newInstance() { return new WordSearchFragment(); }
    public WordSearchFragment() {}

    // ------------------------------------------------------------------------
    // Create the fragment view from XML
    // ------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view hierarchy is inflated on every call while the fragment's fields persist, so
        // only letters starts fresh. The filler and unsolved collections are replaced only when
        // they are missing or empty.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        context = getActivity();
        letters = new HashMap();
        if(fillerLetters == null || fillerLetters.size() == 0) {
            fillerLetters = new HashMap();
        }
        if(unsolvedWords == null || unsolvedWords.size()==0) {
            unsolvedWords = new HashSet();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        if(gridSize == 0) {
            gridSize = Integer.parseInt(prefs.getString("PuzzleCells", "12"));
        }
        grid = (CustomGridView)rootView.findViewById(R.id.crossword);
        grid.setNumColumns(gridSize);

        // Hands this fragment, which implements CustomGridView.PathChecker, to the grid.
        grid.setParent(this);
        statusText = (TextView)rootView.findViewById(R.id.statusText);
        // The adapter is created after gridSize is settled because its constructor lists gridSize
        // × gridSize cell ids; with the default of 12 that is 144 cells.
        gAdapter = new GridAdapter(context.getApplicationContext(), R.id.cwgridcell);
        grid.setAdapter(gAdapter);
        gAdapter.notifyDataSetChanged();
        grid.setDrawingCacheEnabled(false);
        splitView = rootView.findViewById(R.id.splitstuff);

        currentCharView = (TextView) rootView.findViewById(R.id.currChar);


        clueList = (RecyclerView)rootView.findViewById(R.id.cluetask);
        layoutManager = new LinearLayoutManager(context);
        // The split container exists only in some layouts. Without it the clue list scrolls
        // horizontally; with it the list scrolls vertically.
        if(splitView == null) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        clueList.setLayoutManager(layoutManager);


        fabFullscreen = (ImageButton) rootView.findViewById(R.id.fabfullscreen);
        fabFullscreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks do nothing until the activity reports a puzzle as initialized.
                if(((MainActivity)getActivity()).initialized) {
                    // Both branches swap the icon and then toggle. Lollipop and later first add a
                    // one-second full turn about the button's centre, kept at its end state. The
                    // icon is chosen from immersive before the toggle, so leaving immersive mode
                    // shows the enter-full-screen icon.
                    if (ConfigDecoder.isLollipopOrLater()) {
                        RotateAnimation rotate = new RotateAnimation(
                                0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setFillAfter(true);
                        rotate.setDuration(1000);
                        v.startAnimation(rotate);
                        if (immersive) {
                            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_full_screen));
                        } else {
                            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_return_from_full_screen));
                        }
                        toggleFullScreen();
                    } else {
                        if (immersive) {
                            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_full_screen));
                        } else {
                            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_return_from_full_screen));
                        }
                        toggleFullScreen();
                    }
                }
            }
        });
        fabShare = (ImageButton) rootView.findViewById(R.id.fabshare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing goes through the activity only once a puzzle exists; otherwise a short
                // toast explains why nothing happens.
                if(((MainActivity)getActivity()).initialized) {
                    ((MainActivity)getActivity()).sharePuzzle();
                } else {
                    Toast.makeText(context.getApplicationContext(), "No puzzle to share yet", Toast.LENGTH_SHORT).show();

                }
            }
        });
        fabRefresh = (ImageButton) rootView.findViewById(R.id.fabrefresh);
        fabRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The limit is checked against the stored count rather than puzzleCount, so it
                // reflects the last value savePuzzleState wrote. At 10 or more, nothing is
                // fetched. Below that, a loaded interstitial is shown instead of calling
                // fetchPuzzle directly.
                int numPuzzles = prefs.getInt("numpuzzles",0);
                if ((numPuzzles) < 10) {
                    if(((MainActivity)getActivity()).interstitialAd.isLoaded()) {
                        ((MainActivity)getActivity()).interstitialAd.show();
                    }
                    else {
                        ((MainActivity)getActivity()).fetchPuzzle();
                    }
                } else {
                    Toast.makeText(context, "Sorry, but you have exceeded the puzzle limit for the day.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        promoView = rootView.findViewById(R.id.linpromo);
        // An empty preference leaves typeface null, so grid cells keep the default font. Otherwise
        // ".ttf" is appended and the file is looked up through FontCache; for example, "Roboto"
        // becomes "Roboto.ttf".
        String puzzleFont = prefs.getString("puzzlefont","");
        if(!puzzleFont.equals("")) {
            typeface = FontCache.getInstance().getTypeface(context, puzzleFont + ".ttf");
        } else { typeface = null; }
        adView = (AdView) rootView.findViewById(R.id.adView);
        // Some layouts have no ad view, so the request is built only when one is found. showAds
        // reuses this same request later.
        if (adView != null) {
            adRequest = (new AdRequest.Builder()).build();
            adView.loadAd(adRequest);
        }
        return rootView;
    }

    // ------------------------------------------------------------------------
    // Fragment lifecycle callbacks
    // ------------------------------------------------------------------------
    // The host context must implement OnCrosswordActive and gets this fragment registered.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCrosswordActive) {
            callback = (OnCrosswordActive) context;
            // Registration happens on every attach, which comes before onCreate and onCreateView.
            callback.registerFragment(this);
        } else {
            throw new ClassCastException(context.toString() + " must implement OnCrosswordActive.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    // Tints every menu title dark gray.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for(int i=0;i<menu.size();i++) {
            MenuItem item = menu.getItem(i);
            String menuTitle = item.getTitle().toString();
            // Each title is rebuilt as a SpannableString whose color span covers the whole text,
            // from index 0 to its length, and that span replaces the plain title.
            Spannable s = new SpannableString(menuTitle);
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.graydark)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(FontCache.getInstance().getTypeface(context, "Roboto-Thin.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(s);
        }
        return;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_cross, menu);
    }

    void setProgressVisible(boolean visible )
    {
        if( visible )
        {
            progressBar.setVisibility( View.VISIBLE );
        }
        else
        {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            progressBar.setVisibility( View.GONE );
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Applies the same limit check and interstitial-or-fetch choice as the refresh button. The
        // item counts as handled whether or not a puzzle is fetched.
        if( id == R.id.action_test2) {

            if (prefs.getInt("numpuzzles", 0) < 10) {
                if(((MainActivity)getActivity()).interstitialAd.isLoaded()) {
                    ((MainActivity)getActivity()).interstitialAd.show();
                }
                else {
                    ((MainActivity)getActivity()).fetchPuzzle();
                }
            } else {
                Toast.makeText(context, "Sorry, but you have exceeded the puzzle limit for the day.", Toast.LENGTH_SHORT).show();
            }
            return true;

        } else if (id == R.id.action_resolve) {
            resolvePuzzle();
            return true;

        }
        // Items not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The grid calls this with the cell ids where a traced path starts and ends, e.g. "3-5" and
     * "3-7". They are joined into "3-5-3-7" and looked up in wordKeys. A key matches only in the
     * direction the word was placed, so the reverse trace "3-7-3-5" returns false. On a match, the
     * key leaves unsolvedWords and the first clue with that key becomes solved. Tracing an already
     * found word still returns true.
     */
    @Override
    public boolean connects(String startPosition, String endPosition) {
        String key = startPosition + "-" + endPosition;
        if(wordKeys.contains(key))
        {
            unsolvedWords.remove(key);
            int i = 0;
            for(WordEntry w : clueAdapter.clues)
            {
                if(w.key.equals(key)) {
                    // The entry is replaced by a new WordEntry with the same key and text and
                    // solved set to true. The loop stops after the first clue with that key.
                    clueAdapter.clues.set(i,new WordEntry(w.key,w.display,true));

                    clueAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
            return true;
        }
        return false;
    }

    /**
     * Flips immersive first, so every check below sees the new mode. Entering hides the buttons,
     * shows ads and hands the system UI to the activity's applyImmersiveMode. Leaving shows the
     * buttons, hides ads and edits the decor view's current flags.
     */
    public void toggleFullScreen () {

        if(immersive) {
            immersive = false;
            showControls();
        } else {
            immersive = true;
            hideControls();
        }
        // The current flags are read before any change because the leaving branch modifies them
        // with XOR.
        int newUiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();

        if(immersive) {
            (( MainActivity)getActivity()).applyImmersiveMode();
        } else {
            if(immersive) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                // XOR flips the bit instead of clearing it, so the result depends on the flags
                // already present: FULLSCREEN set during immersive mode is cleared here.
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // On API 14 and later, the hide-navigation bit is flipped the same way.
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && immersive) {

                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && immersive) {

                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            // LAYOUT_STABLE is OR-ed in, so it ends up set whatever its previous state.
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * Shows one row per WordEntry. The list is held by reference, so connects and clearClues
     * change it in place and then call a notify method.
     */
    public class ClueAdapter extends RecyclerView.Adapter {
        public ArrayList<WordEntry> clues;


        public class ClueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView clueText;

            public ClueHolder(View itemView) {

                super(itemView);
                clueText = (TextView) itemView.findViewById(R.id.cluedesc);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

            }
        }

        public ClueAdapter(ArrayList<WordEntry> clues) {
            this.clues = clues;
        }

        // Number of clues
        @Override
        public int getItemCount() {
            return clues.size();
        }

        // Creates a clue holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createClueHolder(viewGroup, viewType);
        }

        // Binds a clue to its holder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindClue((ClueHolder) viewHolder, position);

        }

        /**
         * Solved clues get dark text on white, unsolved ones white text on dark gray. Both colors
         * are set on every bind because a recycled holder may still carry the other state.
         */
        public void bindClue(ClueHolder holder, int position) {
            holder.clueText.setText(clues.get(position).display);
            holder.clueText.setTypeface(FontCache.getInstance().getTypeface(context, "Roboto-Light.ttf"));
            if (clues.get(position).solved) {
                holder.clueText.setTextColor(WordSearchFragment.this.getResources().getColor(R.color.textblksmall));
                holder.clueText.setBackgroundColor(WordSearchFragment.this.getResources().getColor(R.color.whitecol));
            } else {
                holder.clueText.setTextColor(WordSearchFragment.this.getResources().getColor(R.color.whitecol));
                holder.clueText.setBackgroundColor(WordSearchFragment.this.getResources().getColor(R.color.graydark));
            }
        }

        public ClueHolder createClueHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cluedetail, parent, false);
            return new ClueHolder(v);
        }

        /**
         * Empties the shared list without notifying; resetPuzzle sends the notification right
         * after calling this.
         */
        public void clearClues() {
            clues.clear();
        }

    }
    /**
     * Maps adapter positions to 1-based cell ids in row-major order. With gridSize 12, position 0
     * is "1-1", 11 is "1-12", 12 is "2-1" and 13 is "2-2". Each cell's letter comes from the
     * fragment's letters map, falling back to fillerLetters.
     */
    public class GridAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> cellIds;

        private TextView cellView;
        public GridAdapter(Context context,int textViewResourceId) {
            super();
            this.context = context;
            cellIds = new ArrayList<String>();
            for(int i=1; i<=gridSize; i++)
            {
                for(int j=1; j<=gridSize; j++)
                {
                    cellIds.add(Integer.toString(i) + "-" + Integer.toString(j));
                }
            }
        }

        /**
         * Performs a linear search over up to gridSize² ids. It returns -1 for an id outside the
         * grid, such as "0-3".
         */
        public int indexOfCell(String id) {
            return cellIds.indexOf(id);
        }

        public String cellIdAt(int idx) {
            return cellIds.get(idx);
        }

        /**
         * Rebuilds the id list from the current gridSize, so a changed size takes effect without
         * creating a new adapter; the caller must still notify.
         */
        public void resetCells() {
            cellIds.clear();
            for(int i=1; i<=gridSize; i++)
            {
                for(int j=1; j<=gridSize; j++)
                {
                    cellIds.add(Integer.toString(i) + "-" + Integer.toString(j));
                }
            }
        }

        public int getCount() {
            return cellIds.size();
        }
        public Object getItem(int position) {
            return cellIdAt(position);
        }

        public long getItemId(int position) {
            return position;
        }
        /**
         * A recycled view brings its GridCellHolder as its tag. New views use the plain cell
         * layout when there are 12 or 18 cells per side and the complex layout for any other size;
         * each layout looks up its text view by its own id.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            GridCellHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new GridCellHolder();

                View temp = null;
                if(gridSize == 12 || gridSize == 18) {
                    temp = inflater.inflate(R.layout.gridcell, parent, false);
                    holder.text = (TextView) temp.findViewById(R.id.cwgridcell);
                }
                else{
                    temp = inflater.inflate(R.layout.gridcellcomplex, parent, false);
                    holder.text = (TextView) temp.findViewById(R.id.cwgridcellcomplex);
                }
                convertView = temp;
                holder.text.setPadding(0, 0, 0, 0);
                convertView.setTag(holder);
            }
            else {
                holder = (GridCellHolder)convertView.getTag();
            }
            cellView = holder.text;
            String cellId = cellIdAt(position);

            if(typeface != null) {
                cellView.setTypeface(typeface);
            }

            // A placed letter wins over a filler letter. A cell with neither gets null text, which
            // a TextView displays as empty.
            String letter = (String)(letters.get(cellId));
            if(letter != null) {
                cellView.setText(letter);
            }
            else {
                cellView.setText(fillerLetters.get(cellId));
            }
            // The TextView, not the cell root, is tagged with its cell id; the root's tag holds
            // the holder.
            cellView.setTag(cellId);
            return convertView;

        }

    }

    static class GridCellHolder {
        public TextView  text;
    }

    void resetHook()
    {

    }
    /**
     * Acts only when an ad view exists and the activity reports a puzzle. It resumes the view,
     * loads the request built in onCreateView and makes it visible.
     */
    void showAds() {
        if(adView != null ) {
            if( ((MainActivity) getActivity()).initialized ) {
                adView.resume();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Under the same conditions as showAds, pauses the ad view and removes it from the layout.
     */
    void hideAds() {
        if(adView != null ) {
            if( ((MainActivity) getActivity()).initialized ) {
                adView.pause();
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides refresh and share to the left by their x position plus 150 px over one second with a
     * bounce. For example, a button at x 900 travels 1050 px. Both are then set GONE, the grid
     * fades to full opacity over 500 ms and ads are shown.
     */
    void hideControls() {
        // Cancels any slide still running, so the new one starts from the laid-out position.
        fabRefresh.clearAnimation();
        fabShare.clearAnimation();
        grid.clearAnimation();
        float distance = fabRefresh.getX() + 150;
        long duration = 1000;
        TranslateAnimation animation1 = new TranslateAnimation(0, -distance, 0, 0);
        animation1.setStartOffset(0);
        animation1.setDuration(duration);
        animation1.setInterpolator(new BounceInterpolator());

        distance = fabShare.getX() + 150;
        TranslateAnimation animation2 = new TranslateAnimation(0,   -distance, 0, 0);
        animation2.setStartOffset(0);
        animation2.setDuration(duration);
        animation2.setInterpolator(new BounceInterpolator());

        fabRefresh.startAnimation(animation1);
        fabShare.startAnimation(animation2);
        fabShare.setVisibility(View.GONE);
        fabRefresh.setVisibility(View.GONE);
        grid.animate().alpha(1.0f).setDuration(500).setListener(null);
        showAds();
    }

    /**
     * Reverses hideControls: the buttons become visible and slide in from the same computed
     * distance, ads are hidden, and the grid dims to 30% opacity so the buttons stand out.
     */
    void showControls() {
        fabRefresh.clearAnimation();
        fabShare.clearAnimation();
        grid.clearAnimation();
        float distance = fabRefresh.getX() + 150;
        TranslateAnimation animation1 = new TranslateAnimation(-distance, 0, 0, 0);
        animation1.setStartOffset(0);
        animation1.setDuration(1000);
        animation1.setInterpolator(new BounceInterpolator());
        distance = fabShare.getX() + 150;
        TranslateAnimation animation2 = new TranslateAnimation(-distance,   0,0, 0);

        animation2.setStartOffset(0);
        animation2.setDuration(1000);
        animation2.setInterpolator(new BounceInterpolator());
        fabShare.setVisibility(View.VISIBLE);
        fabRefresh.setVisibility(View.VISIBLE);
        fabRefresh.startAnimation(animation1);
        fabShare.startAnimation(animation2);
        hideAds();
        grid.animate().alpha(0.3f).setDuration(500).setListener(null);


    }



    /**
     * Renders the grid together with the current clue list through ScreenshotHelper; clueAdapter
     * must already exist.
     */
    Bitmap createShareBitmap() {
        ScreenshotHelper ss = new ScreenshotHelper();
        return ss.renderGridBitmap(grid,clueAdapter.clues,context);
    }

    /**
     * Shows the word only when it is non-null, non-empty and not the "null" placeholder. It
     * appears in a custom layout as a long toast centred vertically.
     */
    void showWordOfDayToast() {
        if(wordOfDay != null) {
            if (wordOfDay.length() > 0 && !wordOfDay.equals("null")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.wodaytoast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_container));
                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText(wordOfDay);
                Toast toast = new Toast(context.getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }
    }


    /**
     * Removes each key savePuzzleState writes except "numpuzzles", so the daily count survives; it
     * also removes "wsisImmersive". The removal and commit run on a separate thread using the
     * activity's shared editor and are skipped when that editor is null. The status text is shown
     * at once.
     */
    void clearSavedState() {

        ((MainActivity)getActivity()).confirmDefinitions();

        Thread t = new Thread(){
            public void run(){
                prefsEditor = ((MainActivity) getActivity()).prefsEditor;
                if(prefsEditor != null) {
                    prefsEditor.remove("wsstate");
                    prefsEditor.remove("wsstartTime");
                    prefsEditor.remove("wsgridcount");
                    prefsEditor.remove("WSSaved");
                    prefsEditor.remove("wsisImmersive");
                    prefsEditor.remove("wslist");
                    prefsEditor.remove("wsdummyMap");
                    prefsEditor.remove("wspath");

                    // commit blocks until the values are written, here on the worker thread.
                    prefsEditor.commit();
                }
            }
        };
        t.start();
        statusText.setVisibility(View.VISIBLE);
        return;
    }

    /**
     * Leaves an empty grid at the preferred size. It clears letters, fillers and drawn lines,
     * rebuilds the cell ids, and empties the clue list or creates it empty. startTime becomes -1.
     * wordKeys and unsolvedWords are not touched here.
     */
    void resetPuzzle() {
        letters.clear();
        fillerLetters.clear();

        grid.segments.clear();
        // The size is read again so a size changed in settings applies. restoreState overrides it
        // afterwards with the saved size.
        gridSize = Integer.parseInt(prefs.getString("PuzzleCells", "12"));
        grid.setNumColumns(gridSize);

        if (gAdapter == null) {
            gAdapter = new GridAdapter(context, R.id.cwgridcell);
            grid.setAdapter(gAdapter);
            gAdapter.notifyDataSetChanged();
        } else {
            gAdapter.resetCells();
            gAdapter.notifyDataSetChanged();
        }
        if(clueAdapter == null) {
            ArrayList<WordEntry> clues = new ArrayList<>();
            clueAdapter = new ClueAdapter(clues);
            clueList.setAdapter(clueAdapter);
            clueAdapter.notifyDataSetChanged();
        } else {
            clueAdapter.clearClues();
            clueAdapter.notifyDataSetChanged();
        }
        statusText.setVisibility(View.GONE);
        startTime = -1;
    }

    /**
     * After the two guards, draws a line for every word key, found or not, and empties
     * unsolvedWords. It then deletes the saved puzzle from preferences, so restoreState finds no
     * "WSSaved" flag and restores nothing.
     */
    void resolvePuzzle() {

        if(!((MainActivity)getActivity()).initialized) {
            Toast.makeText(context, "You need to download a word search puzzle first", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if(unsolvedWords.size() == 0) {
                Toast.makeText(context, "Puzzle already solved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        List<String> p = new ArrayList<>();
        try {
            for (String item : wordKeys) {
                // Keys hold four numbers, so the split is at the second dash. "3-5-3-7" has dashes
                // at 1 and 3, giving start "3-5" and end "3-7"; "12-5-12-9" splits at index 4 into
                // "12-5" and "12-9".
                int secondDash = item.indexOf('-', (item.indexOf('-', 0) + 1));
                String startPosition = item.substring(0, secondDash);
                String endPosition = item.substring(secondDash + 1);
                int startPos = ((GridAdapter) grid.getAdapter()).indexOfCell(startPosition);
                int endPos = ((GridAdapter) grid.getAdapter()).indexOfCell(endPosition);

                View startChild = grid.getChildAt(startPos);
                float sx1 = startChild.getTop();
                float sy1 = startChild.getBottom();
                float sx2 = startChild.getLeft();
                float sy2 = startChild.getRight();


                View endChild = grid.getChildAt(endPos);
                float ex1 = endChild.getTop();
                float ey1 = endChild.getBottom();
                float ex2 = endChild.getLeft();
                float ey2 = endChild.getRight();

                // Each point is a cell's centre, found from the child at that adapter position:
                // sx2 and sy2 hold left and right, sx1 and sy1 top and bottom. For example, a cell
                // spanning left 100 to right 160 and top 40 to bottom 100 centres at (130, 70).
                float x1 = sx2 + (sy2 - sx2) / 2;
                float y1 = sx1 + (sy1 - sx1) / 2;
                float x2 = ex2 + (ey2 - ex2) / 2;
                float y2 = ex1 + (ey1 - ex1) / 2;
                LineSegment ls = new LineSegment(x1, y1, x2, y2, startPos, endPos);

                grid.segments.add(ls);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        unsolvedWords.clear();

        // Removes the same keys as clearSavedState, on a worker thread, and only when the
        // activity's editor exists.
        Thread t = new Thread(){
            public void run(){
                prefsEditor = ((MainActivity) getActivity()).prefsEditor;
                if(prefsEditor != null) {
                    prefsEditor.remove("wsstate");
                    prefsEditor.remove("wsstartTime");
                    prefsEditor.remove("wsgridcount");
                    prefsEditor.remove("WSSaved");
                    prefsEditor.remove("wsisImmersive");
                    prefsEditor.remove("wslist");
                    prefsEditor.remove("wsdummyMap");
                    prefsEditor.remove("wspath");

                    prefsEditor.commit();
                }
            }
        };
        t.start();
        ((MainActivity)getActivity()).confirmDefinitions();
        return;
    }

    /**
     * On Lollipop and later, runs a circular reveal from the grid's centre that grows from radius
     * 0 to half its larger side; a 600 × 800 grid gives 400. On earlier versions, fades the grid
     * out over 500 ms, then slides it in from 500 px left while fading back in, both over 500 ms.
     */
    void animateGridReveal() {

        if(ConfigDecoder.isLollipopOrLater()) {
            grid.setVisibility(View.INVISIBLE);
            int cx = (grid.getMeasuredWidth()) / 2;
            int cy = (grid.getMeasuredHeight()) / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(grid.getWidth(), grid.getHeight()) / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(grid, cx, cy, 0, finalRadius);
            grid.setVisibility(View.VISIBLE);

            // make the view visible and start the animation
            anim.start();
            return;
        } else {
            ObjectAnimator fadeOutGrid = ObjectAnimator.ofFloat(grid, "alpha", 0f);
            fadeOutGrid.setDuration(500);
            ObjectAnimator slideGrid = ObjectAnimator.ofFloat(grid, "translationX", -500, 0);
            slideGrid.setDuration(500);
            ObjectAnimator fadeInGrid = ObjectAnimator.ofFloat(grid, "alpha", 0f, 1f);
            fadeInGrid.setDuration(500);

            AnimatorSet gridAnimations = new AnimatorSet();
            gridAnimations.play(slideGrid).with(fadeInGrid).after(fadeOutGrid);
            gridAnimations.start();
        }
    }

        /**
         * On a worker thread, reads asset lines up to the 0-based line numbered by "wodCount" and
         * stores it as the word of the day, with ":::" replaced by two spaces, a dash and a space.
         * It then advances the counter so the next call takes the following line. A count of 2
         * picks the third line. If the file is shorter, wordOfDay and the counter are left
         * unchanged.
         */
        void loadWordOfDay() {

        Thread t = new Thread(){
            public void run(){

                int wod = prefs.getInt("wodCount",0);
                try {
                    InputStream is = new BufferedInputStream(context.getAssets().open("wfdlist.txt"));
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String eachLine="";
                        int count = 0;
                        while ((eachLine = reader.readLine()) != null) {
                            if (count == wod) {
                                // The editor is fetched from the activity on the worker thread.
                                // The counter is written only when a line was found.
                                prefsEditor = ((MainActivity) getActivity()).prefsEditor;
                                prefsEditor.putInt("wodCount", (wod+1));
                                prefsEditor.commit();
                                wordOfDay = eachLine.replace(":::","  - ");
                                break;
                            }
                            count++;
                        }
                    } finally {
                        // Closing in finally runs after a read error as well as after the early
                        // break.
                        is.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        t.start();
        return;
    }
    /**
     * Shows the promo panel and brings the buttons back, with the grid dimmed and ads hidden.
     */
    void showPromo(){
        promoView.setVisibility(View.VISIBLE);
        showControls();
    }

    /**
     * Writes the puzzle to preferences on a background thread, from copies of the filler letters
     * and unsolved words taken here and the other fields as they are when the thread runs.
     */
    void savePuzzleState() {
        final HashMap fillerCopy = new HashMap(fillerLetters);
        final HashSet unsolvedCopy = new HashSet(unsolvedWords);
        Thread t = new Thread() {
            public void run() {
                prefsEditor = ((MainActivity) getActivity()).prefsEditor;
                if (prefsEditor != null) {
                    // Each filler entry becomes "cell:::letter", e.g. "4-7:::Q", which
                    // restoreState splits at the first ":::".
                    List list = new ArrayList<>();

                    // Iterate through the map
                    Iterator it = fillerCopy.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        list.add(pair.getKey()+":::"+pair.getValue());
                    }
                    JSONArray jsonArray = new JSONArray(list);

                    // puzzleCount is written here, so this save is what lets later limit checks
                    // see a newly started puzzle.
                    prefsEditor.putInt("numpuzzles", puzzleCount);
                    prefsEditor.putString("wsstate", state);
                    prefsEditor.putLong("wsstartTime", startTime);
                    prefsEditor.putInt("wsgridcount", gridSize);
                    prefsEditor.putBoolean("WSSaved", true);


                    List unsolved = new ArrayList<>();

                    // Iterate through the set
                    Iterator itSet = unsolvedCopy.iterator();
                    while (itSet.hasNext()) {
                        Object w = itSet.next();
                        unsolved.add(w);
                    }
                    JSONArray jsonWords = new JSONArray(unsolved);
                    prefsEditor.putString("wslist", jsonWords.toString());
                    // An empty path string makes restoreState skip line parsing.
                    prefsEditor.putString("wspath","");
                    prefsEditor.putString("wsdummyMap",jsonArray.toString());
                    prefsEditor.commit();
                }
            }
        };
        t.start();
    }

    /**
     * Rebuilds a puzzle from preferences only when "WSSaved" is set. resetPuzzle clears the grid,
     * the saved size replaces the preferred one, and filler letters, lines and unsolved keys are
     * parsed back before loadPuzzle places the words. Without a saved puzzle, immersive is cleared
     * and the activity is marked uninitialized.
     */
    void restoreState() {
        if(prefs.getBoolean("WSSaved", false)) {
            resetPuzzle();
            state = prefs.getString("wsstate", "");
            startTime = prefs.getLong("wsstartTime", 0);
            // The default of 12 matches the default of the size preference.
            gridSize = prefs.getInt("wsgridcount", 12);
            immersive = true;

            if (state != null && state.length() > 0) {

                grid.setNumColumns(gridSize);
                String savedJson = prefs.getString("wsdummyMap", "");


                if (savedJson.length() > 0) {
                    try {

                        JSONArray jsonArray = new JSONArray(savedJson);
                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {
                            String K = jsonArray.get(i).toString();
                            // For example, "4-7:::Q" gives key "4-7" and letter "Q". An entry
                            // without ":::" throws, and the catch stops the loop while keeping the
                            // entries already read.
                            fillerLetters.put(K.substring(0, K.indexOf(":::")), K.substring(K.indexOf(":::") + 3));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                savedJson = prefs.getString("wspath", "");
                if (savedJson.length() > 0) {
                    try {

                        JSONArray jsonArray = new JSONArray(savedJson);
                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {
                            String K = jsonArray.get(i).toString();

                            // Expects six fields joined by ":::": startX, startY, endX, endY,
                            // startPosition, endPosition. Each search starts two characters past
                            // the previous match, which is the last colon followed by a digit, so
                            // it finds the next separator. In "10.0:::20.0:::50.0:::20.0:::0:::3",
                            // pos1 is 4 and pos2 is 11.
                            int pos1 = K.indexOf(":::");
                            int pos2 = K.indexOf(":::", pos1 + 2);
                            int pos3 = K.indexOf(":::", pos2 + 2);
                            int pos4 = K.indexOf(":::", pos3 + 2);
                            int pos5 = K.indexOf(":::", pos4 + 2);
                            LineSegment ls = new LineSegment(
                                    Float.parseFloat(K.substring(0, pos1)),
                                    Float.parseFloat(K.substring(pos1 + 3, pos2)),
                                    Float.parseFloat(K.substring(pos2 + 3, pos3)),
                                    Float.parseFloat(K.substring(pos3 + 3, pos4)),
                                    Integer.parseInt(K.substring(pos4 + 3, pos5)),
                                    Integer.parseInt(K.substring(pos5 + 3)));
                            grid.segments.add(ls);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                savedJson = prefs.getString("wslist", "");
                if (savedJson.length() > 0) {
                    try {

                        JSONArray jsonArray = new JSONArray(savedJson);
                        int len = jsonArray.length();

                        for (int i = 0; i < len; i++) {
                            String K = jsonArray.get(i).toString();
                            // Each stored key goes back into unsolvedWords; loadPuzzle then marks
                            // as solved every clue whose key is not among them.
                            unsolvedWords.add(K);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // loadPuzzle builds its new grid adapter with the gridSize read above.
                loadPuzzle(state);
                ((MainActivity) getActivity()).initialized = true;
            }
        }
        else {
            // No saved puzzle: the activity reports nothing to share, resolve or toggle.
            immersive = false;
            ((MainActivity) getActivity()).initialized = false;
        }

    }

    /**
     * Starts a new puzzle from data only while fewer than 10 have been used. It places words by
     * category, gives the remaining cells random letters, and sets up adapters, start time, count
     * and controls before saving the state.
     */
    void startPuzzle(String data) {
        puzzleCount = prefs.getInt("numpuzzles",0);
        // loadWordOfDay runs on its own thread, so the word may not be ready when this method
        // returns.
        if (puzzleCount == 0 ) {
            loadWordOfDay();
        }
        if( puzzleCount < 10 ) {
            WordListParser parser = new WordListParser();

            state = data;
            ArrayList<WordClue> wordClues = parser.parseWordList(data);
            // A null result from the parser shows an error toast and changes nothing on screen.
            if(wordClues != null) {
                promoView.setVisibility(View.GONE);
                clueList.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).initialized = true;

                ArrayList<WordEntry> clues = new ArrayList<>();
                String finalKey= "";
                wordKeys = new HashSet<>();
                for (WordClue w : wordClues) {
                    // A start cell "3-5" gives startRow 3 and startCol 5; it must contain a dash.
                    int startRow = Integer.parseInt(w.startCell.substring(0, w.startCell.indexOf("-")));
                    int startCol = Integer.parseInt(w.startCell.substring((w.startCell.indexOf("-") + 1)));


                    // Place the word's letters and build its start-end key
                    if (w.category == 1) {
                        // Category 1 runs left to right along the row: "CAT" at 3-5 fills 3-5, 3-6
                        // and 3-7 and gets key "3-5-3-7". Cells are not checked against gridSize,
                        // so the data must keep every word inside the grid.
                        for (int i = startCol; i < (w.word.length() + startCol); i++) {
                            letters.put(Integer.toString(startRow) + "-" + Integer.toString(i), w.word.substring((i - startCol), ((i - startCol) + 1)).toUpperCase());
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString(startRow) + "-" + Integer.toString(startCol + w.word.length() - 1);
                        wordKeys.add(finalKey);
                    } else if (w.category == 2) {
                        // Category 2 runs right to left, with the letter index taken as startCol
                        // minus the column: "CAT" at 3-5 puts C at 3-5, A at 3-4 and T at 3-3, key
                        // "3-5-3-3".
                        for (int i = startCol; i > (startCol - w.word.length()); i--) {
                            letters.put(Integer.toString(startRow) + "-" + Integer.toString(i), w.word.substring((startCol - i), ((startCol - i) + 1)).toUpperCase());
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString(startRow) + "-" + Integer.toString(startCol - w.word.length() + 1);
                        wordKeys.add(finalKey);

                    } else if (w.category == 3) {

                        // Category 3 runs down the column: "CAT" at 3-5 fills rows 3 to 5, key
                        // "3-5-5-5".
                        for (int i = startRow; i < (w.word.length() + startRow); i++) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(startCol), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString(startRow + w.word.length() - 1) + "-" + Integer.toString(startCol);
                        wordKeys.add(finalKey);
                    } else if (w.category == 4) {

                        // Category 4 runs up the column: "CAT" at 3-5 fills rows 3, 2 and 1, key
                        // "3-5-1-5".
                        for (int i = startRow; i > (startRow - w.word.length()); i--) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(startCol), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString(startRow - w.word.length() + 1) + "-" + Integer.toString(startCol);
                        wordKeys.add(finalKey);

                    } else if (w.category == 5) {
                        // Diagonal, row and column both increasing
                        int col = startCol;
                        // For example, "CAT" at 3-5 fills 3-5, 4-6 and 5-7, key "3-5-5-7".
                        for (int i = startRow; i < (w.word.length() + startRow); i++) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                            col++;
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString((startRow + w.word.length() - 1)) + "-" + Integer.toString((startCol + w.word.length() - 1));
                        wordKeys.add(finalKey);

                    } else if (w.category == 6) {
                        // Diagonal, row and column both decreasing
                        int col = startCol;
                        // For example, "CAT" at 3-5 fills 3-5, 2-4 and 1-3, key "3-5-1-3".
                        for (int i = startRow; i > (startRow - w.word.length()); i--) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                            col--;
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString((startRow - w.word.length() + 1)) + "-" + Integer.toString((startCol - w.word.length() + 1));
                        wordKeys.add(finalKey);
                    } else if (w.category == 7) {

                        // Diagonal, row increasing and column decreasing
                        int col = startCol;
                        // For example, "CAT" at 3-5 fills 3-5, 4-4 and 5-3, key "3-5-5-3".
                        for (int i = startRow; i < (w.word.length() + startRow); i++) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                            col--;
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString((startRow + w.word.length() - 1)) + "-" + Integer.toString((startCol - w.word.length() + 1));
                        wordKeys.add(finalKey);
                    } else if (w.category == 8) {

                        // Diagonal, row decreasing and column increasing
                        int col = startCol;
                        // For example, "CAT" at 3-5 fills 3-5, 2-6 and 1-7, key "3-5-1-7".
                        for (int i = startRow; i > (startRow - w.word.length()); i--) {
                            letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                            col++;
                        }
                        finalKey = Integer.toString(startRow) + "-" + Integer.toString(startCol) + "-" + Integer.toString((startRow - w.word.length() + 1)) + "-" + Integer.toString((startCol + w.word.length() - 1));
                        wordKeys.add(finalKey);
                    }
                    // The clue shows the word in upper case and starts unsolved.
                    clues.add(new WordEntry(finalKey, w.word.toUpperCase(), false));
                }
                // A separate copy, so removing found keys leaves wordKeys complete for
                // resolvePuzzle and for later matches in connects.
                unsolvedWords = new HashSet<String>(wordKeys);

                String drawableFrom = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                int len = drawableFrom.length();
                Random generator = new Random();
                // Each cell with no placed letter gets one of the 26 capitals, drawn uniformly.
                // Placed letters are never overwritten because those cells are skipped.
                for (int i = 1; i <= gridSize; i++) {
                    for (int j = 1; j <= gridSize; j++) {
                        String cellId = Integer.toString(i) + "-" + Integer.toString(j);
                        if (letters.get(cellId) == null) {
                            char token = drawableFrom.charAt(generator.nextInt(len));
                            fillerLetters.put(cellId, String.valueOf(token));
                        }
                    }
                }
                clueAdapter = new ClueAdapter(clues);
                clueList.setAdapter(clueAdapter);
                clueAdapter.notifyDataSetChanged();
                // New adapters replace the old ones so the list and grid show the fresh data; the
                // grid adapter sizes its cells from gridSize now.
                gAdapter = new GridAdapter(context, R.id.cwgridcell);
                grid.setAdapter(gAdapter);
                gAdapter.notifyDataSetChanged();
                calendar = Calendar.getInstance(Locale.getDefault());
                // Wall-clock start in milliseconds; the locale does not change the instant
                // returned.
                startTime = calendar.getTimeInMillis();
                puzzleCount += 1;
                grid.setAlpha(1.0f);
                statusText.setVisibility(View.GONE);
                ((MainActivity) getActivity()).applyImmersiveMode();

                // Set directly to match the applyImmersiveMode call above, without toggling the
                // flags again; hideControls then slides the buttons out and shows ads.
                immersive = true;
                hideControls();
                // Saved after puzzleCount is incremented, so the new count reaches preferences.
                savePuzzleState();

            } else {
                Toast.makeText(context,"Internal error while parsing puzzle.",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Sorry, but you have exceeded the puzzles' limit for the day.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places the words of known puzzle text again, without touching filler letters, start time or
     * the puzzle count. Each clue is marked solved when its key is missing from unsolvedWords, so
     * the fillers and unsolved keys must be restored before this call.
     */
    void loadPuzzle(String data) {
        promoView.setVisibility(View.GONE);
        clueList.setVisibility(View.VISIBLE);
        WordListParser parser = new WordListParser();

        ArrayList<WordClue> wordClues = parser.parseWordList(data);

        ArrayList<WordEntry> clues = new ArrayList<>();

        String finalKey= "";

        // Rebuilt here because wordKeys itself is never saved.
        wordKeys = new HashSet<>();
        for (WordClue w : wordClues) {
            int startRow = Integer.parseInt(w.startCell.substring(0, w.startCell.indexOf("-")));
            int startCol = Integer.parseInt(w.startCell.substring((w.startCell.indexOf("-") + 1)));

            // Place the word's letters and build its start-end key
            StringBuilder builder = new StringBuilder();
            // Uses the same eight categories and key forms as startPuzzle; category 1 "CAT" at 3-5
            // gives "3-5-3-7". The builder is created fresh for each word, so one key never runs
            // into the next.
            if (w.category == 1) {
                for (int i = startCol; i < (w.word.length() + startCol); i++) {
                    letters.put(Integer.toString(startRow) + "-" + Integer.toString(i), w.word.substring((i - startCol), ((i - startCol) + 1)).toUpperCase());
                }
                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol + w.word.length() - 1)).toString();
                wordKeys.add(finalKey);

            } else if (w.category == 2) {

                for (int i = startCol; i > (startCol - w.word.length()); i--) {
                    letters.put(Integer.toString(startRow) + "-" + Integer.toString(i), w.word.substring((startCol - i), ((startCol - i) + 1)).toUpperCase());
                }
                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol - w.word.length() + 1)).toString();
                wordKeys.add(finalKey);

            } else if (w.category == 3) {
                for (int i = startRow; i < (w.word.length() + startRow); i++) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(startCol), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                }
                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString(startRow + w.word.length() - 1)).append("-").append(Integer.toString(startCol)).toString();
                wordKeys.add(finalKey);

            } else if (w.category == 4) {

                for (int i = startRow; i > (startRow - w.word.length()); i--) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(startCol), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                }
                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString(startRow - w.word.length() + 1)).append("-").append(Integer.toString(startCol)).toString();
                wordKeys.add(finalKey);

            } else if (w.category == 5) {
                // Diagonal, row and column both increasing
                int col = startCol;
                for (int i = startRow; i < (w.word.length() + startRow); i++) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                    col++;
                }
                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString((startRow + w.word.length() - 1))).append("-").append(Integer.toString((startCol + w.word.length() - 1))).toString();

                wordKeys.add(finalKey);

            } else if (w.category == 6) {
                // Diagonal, row and column both decreasing
                int col = startCol;
                for (int i = startRow; i > (startRow - w.word.length()); i--) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                    col--;
                }

                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString((startRow - w.word.length() + 1))).append("-").append(Integer.toString((startCol - w.word.length() + 1))).toString();
                wordKeys.add(finalKey);
            } else if (w.category == 7) {

                // Diagonal, row increasing and column decreasing
                int col = startCol;
                for (int i = startRow; i < (w.word.length() + startRow); i++) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((i - startRow), ((i - startRow) + 1)).toUpperCase());
                    col--;
                }

                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString((startRow + w.word.length() - 1))).append("-").append(Integer.toString((startCol - w.word.length() + 1))).toString();
                wordKeys.add(finalKey);

            } else if (w.category == 8) {

                // Diagonal, row decreasing and column increasing
                int col = startCol;
                for (int i = startRow; i > (startRow - w.word.length()); i--) {
                    letters.put(Integer.toString(i) + "-" + Integer.toString(col), w.word.substring((startRow - i), ((startRow - i) + 1)).toUpperCase());
                    col++;
                }

                finalKey = builder.append(Integer.toString(startRow)).append("-").append(Integer.toString(startCol)).append("-").append(Integer.toString((startRow - w.word.length() + 1))).append("-").append(Integer.toString((startCol + w.word.length() - 1))).toString();
                wordKeys.add(finalKey);

            }
            // With an empty unsolved set, every clue comes back solved.
            if (unsolvedWords.contains(finalKey)) {
                clues.add(new WordEntry(finalKey, w.word.toUpperCase(), false));
            } else {
                clues.add(new WordEntry(finalKey, w.word.toUpperCase(), true));
            }
        }
        clueAdapter = new ClueAdapter(clues);
        clueList.setAdapter(clueAdapter);
        clueAdapter.notifyDataSetChanged();
        gAdapter = new GridAdapter(context, R.id.cwgridcell);
        grid.setAdapter(gAdapter);
        gAdapter.notifyDataSetChanged();
        grid.setAlpha(1.0f);
        statusText.setVisibility(View.GONE);
        ((MainActivity) getActivity()).applyImmersiveMode();
        hideControls();
        return ;
    }

    /**
     * Chooses the puzzle's source. With no bundle and no state in memory it calls restoreState;
     * with a bundle it reads the saved fields; with state still in memory it keeps the fields but
     * clears letters. A non-empty state is then reloaded through loadPuzzle, otherwise preferences
     * are tried. Finally, a one-time layout listener moves every saved line onto the centres of
     * its cells.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid starts dimmed; loadPuzzle raises it to full opacity when a puzzle is shown.
        grid.setAlpha(0.3f);
        if(savedInstanceState == null && (state == null || state.length() <= 0)) {
            restoreState();
        } else {
            if(savedInstanceState != null) {
                state = savedInstanceState.getString("wsstate");
                startTime = savedInstanceState.getLong("wsstartTime");
                gridSize = savedInstanceState.getInt("wsgridcount");
                immersive = savedInstanceState.getBoolean("wsisImmersive");

                // The keys and types match those written in onSaveInstanceState.
                unsolvedWords = (HashSet) savedInstanceState.getSerializable("wslist");
                fillerLetters = (HashMap) savedInstanceState.getSerializable("wsdummyMap");
                grid.segments = (ArrayList<LineSegment>) savedInstanceState.getSerializable("wspath");
                // This key is absent when no word of the day was saved, which leaves wordOfDay
                // null.
                wordOfDay = savedInstanceState.getString("wordofDay");
            } else {
                immersive = true;
                // letters is cleared because loadPuzzle places every word into it again.
                letters.clear();
            }
            if (state != null && state.length() > 0) {

                grid.setNumColumns(gridSize);
                immersive = true;

                loadPuzzle(state);
                // When every word has been found, the status text is shown again.
                if(unsolvedWords.isEmpty()) {
                    statusText.setVisibility(View.VISIBLE);
                }
            } else {
                // Starts with an empty set before trying preferences.
                unsolvedWords = new HashSet<String>();
                restoreState();
            }
        }
            // Cell views have no positions until the grid is laid out, so lines saved in pixels
            // are recomputed from their cell positions then. The listener removes itself after its
            // first run.
            grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                public void onGlobalLayout()
                {
                    ArrayList<LineSegment> updated = new ArrayList<>();
                    if ((grid.segments != null) && (grid.segments.size() > 0)) {

                        try {
                            updated.addAll(grid.segments);
                            grid.segments.clear();

                            // Each LineSegment is updated in place and re-added in the same order,
                            // using the same centre formula as resolvePuzzle.
                            for (LineSegment ls : updated) {
                                int startPosition = ls.startPosition;
                                int endPosition = ls.endPosition;

                                View startChild = grid.getChildAt(startPosition);
                                float sx1 = startChild.getTop();
                                float sy1 = startChild.getBottom();
                                float sx2 = startChild.getLeft();
                                float sy2 = startChild.getRight();


                                View endChild = grid.getChildAt(endPosition);
                                float ex1 = endChild.getTop();
                                float ey1 = endChild.getBottom();
                                float ex2 = endChild.getLeft();
                                float ey2 = endChild.getRight();

                                float x1 = sx2 + (sy2 - sx2) / 2;
                                float y1 = sx1 + (sy1 - sx1) / 2;
                                float x2 = ex2 + (ey2 - ex2) / 2;
                                float y2 = ex1 + (ey1 - ex1) / 2;
                                ls.startX = x1;
                                ls.startY = y1;
                                ls.endX = x2;
                                ls.endY = y2;
                                grid.segments.add(ls);
                            }
                        } catch (Exception es) {
                                // For example, with 5 lines and a failure on the third, 2 have
                                // been re-added, so subList(2, 5) puts back the third to fifth
                                // with their saved coordinates.
                                es.printStackTrace();
                                // Segments not yet re-anchored keep their saved positions.
                                grid.segments.addAll(updated.subList(grid.segments.size(), updated.size()));
                        }
                    }
                    // Removing the listener here limits the re-anchoring to the first layout pass.
                    grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

    }

    // Saves the puzzle state into the bundle.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("wsstate", state);
        savedInstanceState.putLong("wsstartTime",startTime);
        savedInstanceState.putInt("wsgridcount",gridSize);
        savedInstanceState.putBoolean("wsisImmersive",immersive);
        // The keys reuse the preference names. The sets, map and line list are stored as
        // Serializable for onActivityCreated to cast back.
        savedInstanceState.putSerializable("wslist",unsolvedWords);
        savedInstanceState.putSerializable("wspath",grid.segments);
        savedInstanceState.putSerializable("wsdummyMap",fillerLetters);
        // The word is stored only when it is real, so the "null" placeholder is never written into
        // the bundle.
        if(wordOfDay != null) {
            if(wordOfDay.length()>0 && !wordOfDay.equals("null")) {
                savedInstanceState.putString("wordofDay",wordOfDay);

            }
        }
    }

    /**
     * Implemented by the host context; it receives this fragment when the fragment attaches.
     */
    public interface OnCrosswordActive {
        void registerFragment(Fragment fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
