/*
 * Hosts the word-search fragment and runs three AsyncTasks against it: PuzzleTask downloads a
 * puzzle, DefinitionTask fetches word definitions, and ShareTask saves and shares a puzzle image.
 * Each task reads or updates the fragment on the main thread before and after its background step,
 * and drops its result unless the fragment tagged "wordsrch" is visible. Default shared
 * preferences hold a per-day "numpuzzles" count that gates fetchPuzzle; a startup thread resets it
 * when the stored date changes. The interstitial ad's close callback is what calls fetchPuzzle
 * here. The initialized flag decides whether regaining window focus hides the controls and enters
 * immersive mode.
 */
package com.jallelia.prowordial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementing OnCrosswordActive lets the fragment hand itself over through registerFragment,
 * which is how wordSearchFragment gets set when the activity is recreated.
 */
public class MainActivity extends Activity implements WordSearchFragment.OnCrosswordActive {
	
	/*  Variables  */
	WordSearchFragment wordSearchFragment;
	/**
	 * Assigned in onCreate from the default preferences; every method that reads it must run after
	 * that.
	 */
	SharedPreferences prefs;
	/**
	 * Assigned on the startup background thread, not the main thread.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * The three task references are kept only so onDestroy can cancel any that are still running.
	 */
	MainActivity.ShareTask shareTask;
	MainActivity.PuzzleTask puzzleTask;
	MainActivity.DefinitionTask definitionTask;
	InterstitialAd interstitialAd;
	/**
	 * Holds whichever dialog was shown last; each new dialog overwrites it, so onDestroy dismisses
	 * only that one.
	 */
	private AlertDialog dialog;
	// context for dialogs set in this activity
	final Context context = this;
	/**
	 * True once a puzzle exists, either restored from saved state or flagged by the "WSSaved"
	 * preference; set back to false when a puzzle download fails.
	 */
	boolean initialized = false;
	/**
	 * Pieces joined into fallback server addresses: 0+1+2 for puzzles and 0+1+3 for definitions.
	 * Indices 2 and 3 are filled only at the end of onCreate.
	 */
	String[] encodedParts = {"ABJKJKhjh122", "abIcJT0eJO6NeLV0gLQ:P}<zRG8|SXkyQnEzPn", "", ""};
	
	
	/* Handler for UI Thread */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper so the startup background thread can show a toast; it expects a
		// "message" string in the message's data bundle.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();			
			Toast.makeText(context, bundle.getString("message"), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Preloads the next interstitial; it is called at startup and after each close, so an ad is
	 * loading again once the previous one is dismissed.
	 */
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		if (interstitialAd != null) {
			interstitialAd.loadAd(adRequest);
		}
	}	
	
	@Override
	public void registerFragment(Fragment frg) {
		// The cast requires the registered fragment to be a WordSearchFragment, otherwise a
		// ClassCastException is thrown.
		wordSearchFragment = (WordSearchFragment) frg;
	}
	
	/* Hides the system bars, using immersive mode where the OS version supports it */
	public void applyImmersiveMode() {
		// The three base flags keep content laid out as if the bars were hidden. Later flags are
		// added only on API levels that support them, so a KitKat or newer device gets all six
		// flags.
		int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// With IMMERSIVE the bars stay hidden until the user swipes. Their return clears the
			// fullscreen flag, which the listener in onCreate reacts to.
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		View mDecorView = getWindow().getDecorView();
		mDecorView.setSystemUiVisibility(newUiOptions);
	}
	
	
	/* Attempts to fetch a Puzzle via internet*/
	void fetchPuzzle() {
		// A missing "numpuzzles" key counts as 0 puzzles today.
		int pnum = prefs.getInt("numpuzzles", 0);
		

		// Allows 10 fetches a day: a count of 9 still fetches, while 10 or more shows the limit
		// toast.
		if (pnum < 10) {
			try {
				String url;
				
				// A stored "puzzleurl" preference overrides the decoded default address.
				url = prefs.contains("puzzleurl") ? prefs.getString("puzzleurl", "") : ConfigDecoder.decodeValue(encodedParts[0]+encodedParts[1]+encodedParts[2]);
				// The current count goes to the server together with the fragment's grid size.
				puzzleTask = new PuzzleTask(pnum);
				puzzleTask.execute(url);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Sorry, could not get puzzles due to an internal error.", Toast.LENGTH_SHORT).show();
			}			
		}
		else {
			Toast.makeText(context, "Sorry, but you have exceeded the puzzles' limit for the day.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/* Attempts to share the Puzzle image via Email or other Apps */
	void sharePuzzle() {
		// if there is an existing task running cancel it
		if ((shareTask != null) && (shareTask.getStatus() != AsyncTask.Status.FINISHED)) { 
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the older task
			// never opens a share chooser.
			shareTask.cancel(true); 
		}
		shareTask = new ShareTask();
		shareTask.execute();
	}
	
	/** Async method for sharing puzzle image via email or other apps */
	private class ShareTask extends AsyncTask<String, Void, String> {
		/**
		 * Created on the main thread in onPreExecute, then saved and recycled on the background
		 * thread.
		 */
		Bitmap bitmap = null;
		
		// Executed before the Async task; creates a bitmap of the puzzle
		@Override
		protected void onPreExecute() {
			if (wordSearchFragment != null) {
				wordSearchFragment.resetHook();
				bitmap = wordSearchFragment.createShareBitmap();
			}
		}

		// Executed in a separate thread; saves the bitmap to a file and returns its path
		protected String saveBitmap(String... params) {
			// A null path means nothing was saved, and shareFile then returns without sharing.
			String apath = null;
			if ( (wordSearchFragment != null) && (bitmap != null) ) {
				apath = ScreenshotHelper.saveBitmap(bitmap);
			}
			if (bitmap != null) {
				// Recycling frees the pixel memory at once; the bitmap is unusable afterwards, so
				// the field is also cleared.
				bitmap.recycle();
			}
			bitmap = null;
			return apath;
		}

		// executed after the remaining ui tasks are complete; offers the image to
		// apps that can send it
		protected void shareFile(String path) {
			// Returns quietly when the save produced no path.
			if ( context == null || path == null ) return;
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The wildcard type lets any app that accepts ACTION_SEND offer itself.
			emailIntent.setType("*/*");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Today's Puzzle by Prowordial");
			File fileIn = new File(path);
			// The read and existence checks only warn with toasts; the intent is still built and
			// sent.
			if (!fileIn.canRead()) {
				Toast.makeText(context, "Read Attachment Error", Toast.LENGTH_SHORT).show();
			}
			if (!fileIn.exists()) {
				Toast.makeText(context, "Email Attachment Error", Toast.LENGTH_SHORT).show();
			}
			Uri fileUri = Uri.fromFile(fileIn);
			emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			// If no app can handle the intent, nothing starts, which avoids an
			// ActivityNotFoundException.
			if (emailIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(emailIntent);
			}			
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; its result goes to shareFile through onPostExecute.
			return saveBitmap(params);
		}

		@Override
		protected void onPostExecute(String path) {
			shareFile(path);
		}
	}
	
	/**
	 * Asks first; only the OK button starts a DefinitionTask.
	 */
	void confirmDefinitions() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage("Would you like to see the definitions of words used in the puzzle?");
		alertDialogBuilder.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Sends one less than the stored count, so a count of 3 requests 2, and a
					// count of 0 requests -1.
					int pnum = prefs.getInt("numpuzzles", 0) - 1;
					try {
						String url;
						
						// A stored "definitionsurl" preference overrides the address decoded with
						// decodeAlternate from parts 0, 1 and 3.
						url = prefs.contains("definitionsurl") ? prefs.getString("definitionsurl", "") : ConfigDecoder.decodeAlternate(encodedParts[0]+encodedParts[1]+encodedParts[3]);
						definitionTask = new DefinitionTask(pnum);
						definitionTask.execute(url);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Sorry, could not get definitions due to an internal error.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog = alertDialogBuilder.create();
			dialog.show();
			// getButton returns the button only after show(), which is why the color is set last.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.Primary));			
	}

/* Async method for retrieving definitions for puzzle words */
private class DefinitionTask extends AsyncTask<String, Void, String> {
	private int puzzleCount;
	
	public DefinitionTask(int p) {
		puzzleCount = p;
	}

	// Executed before the Async task; enable progress bar
	@Override
	protected void onPreExecute() {
		wordSearchFragment.setProgressVisible(true);
	}

	// Executed in a separate thread; retrieves the word definitions from the server
	protected String fetchDefinitions(String... params) {
		String words = "";
		try {
			// Uses the same client and arguments as the puzzle request, but with the definitions
			// URL.
			words = SecureHttpClient.getInstance().postRequest(params[0], puzzleCount, wordSearchFragment.gridSize);
		} catch (Exception e) {
			// The exception is swallowed, so the empty string is returned and showDefinitions
			// treats it as a failed fetch.
			e.printStackTrace();
		}
		return words;
	}

	// executed after the remaining ui tasks are complete; display the dialog text
	protected void showDefinitions(String words) {
		// The result is shown only when the fragment found under "wordsrch" passes the isVisible() check;
		// otherwise it is dropped.
		Fragment curFrg = getFragmentManager().findFragmentByTag("wordsrch");
		if ( (curFrg != null) && (curFrg.isVisible()) ) {  // if the fragment is visible
			// A non-empty reply builds the list; an empty reply shows the error dialog in the else
			// branch.
			if ( (wordSearchFragment != null) && (words.length() > 0) ) {
				if (words.length() > 0) {
					// Definitions are separated by ";;;", so "a;;;b" becomes two bullet lines, "•
					// a" and "• b".
					String[] wordlist = words.split(";;;");
					StringBuilder sb = new StringBuilder();
					for (int w=0; w<wordlist.length; w++) {
						sb.append("\u2022 ").append(wordlist[w]).append("\n");
					}
					String alertText = sb.toString();
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle("Word Definitions");
					alertDialogBuilder.setMessage(alertText).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Dismissing the definitions dialog is followed by the word-of-the-day
							// toast.
							wordSearchFragment.showWordOfDayToast();
						}
					});
					dialog = alertDialogBuilder.create();
					dialog.show();
					// android.R.id.message is the stock dialog's message view; the null check
					// covers layouts that lack it.
					TextView textView = (TextView) dialog.findViewById(android.R.id.message);
				    if(textView !=null){
				        textView.setTypeface(FontCache.getInstance().getTypeface(context, "Roboto-Thin.ttf"));
				    }					
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.Primary));
					wordSearchFragment.setProgressVisible(false);
				}
				wordSearchFragment.setProgressVisible(false);
			} else if (words.length() == 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle("Sorry!");
				// A non-cancelable error dialog; its OK button only closes it.
				alertDialogBuilder.setMessage("Could not get word definitions from server! Maybe \n - your phone has no/poor internet connectivity \n - you may not be using the latest version of Prowordial..please update from Play store \n - Puzzle server may be down..please try again later").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				dialog = alertDialogBuilder.create();
				dialog.show();
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.Primary));
				wordSearchFragment.setProgressVisible(false);
			}
		}

	}

	@Override
	protected String doInBackground(String... params) {
		// Runs on a worker thread; the reply string goes to showDefinitions through onPostExecute.
		return fetchDefinitions(params);
	}

	@Override
	protected void onPostExecute(String words) {
		showDefinitions(words);
	}
	
}


private class PuzzleTask extends AsyncTask<String, Void, String> {
	/**
	 * The day's puzzle count at the time of the request, sent to the server.
	 */
	private int puzzleCount;
	
	public PuzzleTask(int p) {
		puzzleCount = p;
	}

	// Executed before the Async task; enable progress bar and reset current puzzle
	@Override
	protected void onPreExecute() {
		if (wordSearchFragment != null) {
			wordSearchFragment.setProgressVisible(true);
			// The old puzzle is cleared before the download starts, so a failed fetch leaves no
			// puzzle on screen.
			wordSearchFragment.resetPuzzle();
		}
	}

	// Executed in a separate thread; retrieves the puzzle from the server
	protected String downloadPuzzle(String... params) {
		String puzzle = "";
		try {
			// Exceptions are swallowed into an empty string, which onPuzzleFetched treats as a
			// failure.
			puzzle = SecureHttpClient.getInstance().postRequest(params[0], puzzleCount, wordSearchFragment.gridSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return puzzle;
	}

	// executed after the remaining ui tasks are complete; attempts to load the puzzle
	protected void onPuzzleFetched(String puzzle) {
		// The result is used only if the fragment tagged "wordsrch" is visible; otherwise it is
		// ignored.
		Fragment curFrg = getFragmentManager().findFragmentByTag("wordsrch");
		if ( (curFrg != null) && (curFrg.isVisible()) ) {  // if the fragment is visible
			// On success, the grid reveal starts, the puzzle string is loaded, the progress bar is
			// hidden, and the word-of-the-day toast appears.
			if ( (wordSearchFragment != null) && (puzzle.length() > 0) ) {
				wordSearchFragment.animateGridReveal();
				wordSearchFragment.startPuzzle(puzzle);
				wordSearchFragment.setProgressVisible(false);
				wordSearchFragment.showWordOfDayToast();
			} else {
				if (puzzle.length() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle("Sorry!");
					alertDialogBuilder.setMessage("Could not get Puzzle from server! Maybe \n - your phone has no/poor internet connectivity \n - you may not be using the latest version of Prowordial..please update from Play store \n - Puzzle server may be down..please try again later").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					dialog = alertDialogBuilder.create();
					dialog.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.Primary));
					// Clearing the fragment's state and showing the promo, with initialized reset,
					// means regaining focus no longer hides controls or enters immersive mode.
					wordSearchFragment.state = "";
					wordSearchFragment.setProgressVisible(false);
					wordSearchFragment.showPromo();
					initialized = false;
				}
				// The progress bar is hidden in every branch where the fragment exists, including
				// a non-empty reply when the fragment is null.
				if (wordSearchFragment != null) { wordSearchFragment.setProgressVisible(false); }
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return downloadPuzzle(params);
	}

	@Override
	protected void onPostExecute(String puzzle) {
		onPuzzleFetched(puzzle);
	}
}


@Override
public void onBackPressed() {
	Fragment curFrg = getFragmentManager().findFragmentByTag("wordsrch");
	// While the puzzle fragment is visible, back uses the default handling. Otherwise another
	// fragment is on top, and back pops the stack if it has entries.
	if ( (curFrg != null) && (curFrg.isVisible()) ) {  // if the fragment is visible
		super.onBackPressed();
	} else {
		if(getFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		} else {
			getFragmentManager().popBackStack();
		}
	}

}


@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	// The theme must be set before super.onCreate and setContentView so the window and views use
	// it.
	setTheme( R.style.AppTheme );
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	
	// Only on a fresh start; after recreation the framework restores the tagged fragment, and
	// adding it again would duplicate it.
	if (savedInstanceState == null) {
		wordSearchFragment = WordSearchFragment.newInstance();
		getFragmentManager().beginTransaction().add(R.id.fragment_holder, wordSearchFragment, "wordsrch").commit();

	}
	
	// Show the puzzle controls again when the system bars become visible
	View decorView = getWindow().getDecorView();
	decorView.setOnSystemUiVisibilityChangeListener
	(new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// A cleared fullscreen flag means the system bars came back. In that case the controls
			// are shown again, but only once a puzzle is initialized.
			if ( ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) && (initialized) ) {
				if (wordSearchFragment != null) {
					wordSearchFragment.immersive = false;
					wordSearchFragment.showControls();
				}
			}
		}
	});
	
	
	// Grab the default preferences for the app
	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	// Saved instance state takes precedence; on a fresh start, the "WSSaved" preference alone
	// decides.
	if (savedInstanceState != null) {
		initialized = savedInstanceState.getBoolean("init");
	} else {
		if (prefs.getBoolean("WSSaved", false)) {
			initialized = true;
		}
	}
	
	// EULA Dialog
	EulaDialog eulaDialog = new EulaDialog(this);
	dialog = eulaDialog.buildEulaDialog();
	// A null result means there is no agreement dialog to show.
	if (dialog != null) {
		dialog.show();
		// Button colors can be set only after show(), as getButton returns null before it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.primaryblue));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.graydark1));
		
	}
	
	// make sure user is connected
	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	// getActiveNetworkInfo returns null when there is no default network, which counts as offline.
	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
	if ( isConnected ) {
		try {
			// The certificate is loaded into the shared client only when online. A false result or
			// an exception both warn that downloads will not work.
			if (!SecureHttpClient.getInstance().loadCertificate(context.getApplicationContext())) {
				Toast.makeText(MainActivity.this, "Could not instantiate server connection. You will not be able to download puzzles.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "Could not instantiate server connection. You will not be able to download puzzles.", Toast.LENGTH_SHORT).show();
		}
	} else {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Warning");
		alertDialogBuilder.setMessage("Please make sure your phone is connected to the internet! ").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});
		// The offline warning does not stop startup; ads and the date check still run.
		dialog = alertDialogBuilder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.Primary));
	}

	// ad setup
	MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
	
	interstitialAd = new InterstitialAd(this);
	interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	// Closing an interstitial both preloads the next ad and starts a puzzle fetch; in this
	// activity, this is the path to fetchPuzzle.
	interstitialAd.setAdListener(new AdListener() {
		@Override
		public void onAdClosed() {
			// Prepare an ad request, try to fetch a puzzle after ad is closed
			requestAd();
			fetchPuzzle();
		}
	});
	// Starts the first ad load right after the listener is attached.
	requestAd();
	
	// Start a background thread for disk i/o related work and reset the puzzles per day counter as needed
	Thread t1 = new Thread() {
		public void run() {
			Calendar currDate = Calendar.getInstance(Locale.getDefault());
			String today = ConfigDecoder.formatDate(currDate);
			prefsEditor = prefs.edit();
			// On a new day the counter is reset to 0 and the date is stored, so fetchPuzzle's
			// limit of 10 starts over.
			if (!prefs.getString("TODAY", "YYYYMMDD").equals(today)) {
				prefsEditor.putInt("numpuzzles", 0);
				prefsEditor.putString("TODAY", today);
				// commit() writes synchronously, which is acceptable here because this runs off
				// the main thread.
				prefsEditor.commit();
			}		
			// Check if external storage is available
			File extpath = Environment.getExternalStorageDirectory();
			if ( (extpath != null) && (extpath.isDirectory()) ) {
				// make Wordsearch directory in external storage if it is not present
				File dir = new File(extpath,"Wordsearch");
				if(!dir.exists()){
					// Creates the Wordsearch directory in external storage when it is missing; the
					// mkdirs result is not checked.
					dir.mkdirs();
				}
			} else {
				// Toasts need a looper thread, and this thread has none, so the message goes
				// through the main-looper handler.
				Message msg = handler.obtainMessage();
				Bundle bnd = new Bundle();
				bnd.putString("message", "SD Card not available. Will not be able to print puzzles");
				msg.setData(bnd);
				handler.sendMessage(msg);
			}
		}
	};
	t1.start();	
	
	// remaining encoded parts of the server requests
	try {
		// Completes the parts that fetchPuzzle and confirmDefinitions join into their fallback
		// addresses.
		encodedParts[2] = "MzgLZwfKZ:ZqZnhKk=";
		encodedParts[3] = "MzZKZye[ZthKpzfrQ=";
	} catch (Exception e) {
		e.printStackTrace();
	}

}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_main, menu);
	return true;
}

@Override
public void onDestroy() {
	// cleanup before activity is destroyed
	if (dialog != null) { dialog.dismiss(); }
	// Dropping the reference means a later onDestroy does not dismiss the dialog again.
	dialog = null;
	// clean up background thread tasks if any
	if ((shareTask != null) && (shareTask.getStatus() != AsyncTask.Status.FINISHED)) { shareTask.cancel(true);}
	// Cancelled tasks skip onPostExecute, so none of them touch the fragment or show dialogs after
	// the activity is gone.
	shareTask = null;
	if ((puzzleTask != null) && (puzzleTask.getStatus() != AsyncTask.Status.FINISHED)) { puzzleTask.cancel(true);}
	puzzleTask = null;
	if ((definitionTask != null) && (definitionTask.getStatus() != AsyncTask.Status.FINISHED)) { definitionTask.cancel(true);}
	definitionTask = null;
	// clean up queued stuff in word search fragment
	if (wordSearchFragment != null) {
		if (wordSearchFragment.adView != null) {
			// The fragment's banner ad is destroyed and both ad references are cleared so they do
			// not outlive the activity.
			wordSearchFragment.adView.destroy();
			wordSearchFragment.adView = null;
		}
		wordSearchFragment.adRequest = null;
	}
	// Only the reference is dropped; the ad object receives no destroy call here.
	interstitialAd = null;
	// call super
	super.onDestroy();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Handle action bar item clicks here.
	int id = item.getItemId();

	if (id == R.id.action_settings) {
		startActivity(new Intent(this, Settings.class));
		return true;
	}
	
	// process some menu selections
	else if (id == R.id.action_eula) {
		EulaDialog eulaDialog = new EulaDialog(this);
		// Shows the already-accepted agreement rather than the first-run prompt built in onCreate.
		dialog = eulaDialog.buildAcceptedDialog();
		if (dialog != null) {
			dialog.show();
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.primaryblue));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.graydark1));
		return true;
	}
	
	else if (id == R.id.action_attrib) {
		AttributionDialog attrDialog = new AttributionDialog(this);
		dialog = attrDialog.buildDialog();
		if (dialog != null) {
			dialog.show();
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.primaryblue));
		return true;		
	}
	
	else if (id == R.id.action_privacy) {
		LayoutInflater li = LayoutInflater.from(context);
		// The privacy and help items share the help_layout view and a custom title. They differ
		// only in the title text, string resource, text size and font.
		View promptsView = li.inflate(R.layout.help_layout, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);
		View customTitleView = li.inflate(R.layout.dialogtitle, null);
		alertDialogBuilder.setCustomTitle(customTitleView);
		TextView custTitle = (TextView) customTitleView.findViewById(R.id.diagtit);
		custTitle.setText("  Privacy Policy ");
		custTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		custTitle.setTextColor(getResources().getColor(R.color.textblkbig));
		Typeface tf1 = FontCache.getInstance().getTypeface(getApplicationContext(), "Roboto-Regular.ttf");
		custTitle.setTypeface(tf1);
		// setPadding takes raw pixels, so the 8-pixel gap looks smaller on denser screens.
		customTitleView.setPadding(0, 8, 0, 8);
		TextView tv = (TextView) promptsView.findViewById(R.id.helptext);
		tv.setText(R.string.privacy_string);
		tv.setTextSize(14.0f);
		Typeface tf2 = FontCache.getInstance().getTypeface(context.getApplicationContext(), "Roboto-Light.ttf");
		tv.setTypeface(tf2);	
		// ScrollingMovementMethod lets long text scroll inside the TextView.
		tv.setMovementMethod(new ScrollingMovementMethod());
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		// The builder's show() creates and shows the dialog in one call, so getButton works below.
		dialog = alertDialogBuilder.show();
		// hide the title divider
		int dividerId = alertDialogBuilder.getContext().getResources().getIdentifier("titleDivider", "id", "android");
		View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
		if(divider != null) {
			divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setTextColor(context.getResources().getColor(R.color.primaryblue));
		btn.setTypeface(FontCache.getInstance().getTypeface(getApplicationContext(), "Roboto-Medium.ttf"));
		return true;
	}

	
	else if (id == R.id.action_help) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.help_layout, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);
		View customTitleView = li.inflate(R.layout.dialogtitle, null);
		alertDialogBuilder.setCustomTitle(customTitleView);
		TextView custTitle = (TextView) customTitleView.findViewById(R.id.diagtit);
		custTitle.setText("  Some Help Notes ");
		custTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		custTitle.setTextColor(getResources().getColor(R.color.textblkbig));
		Typeface tf1 = FontCache.getInstance().getTypeface(getApplicationContext(), "Roboto-Regular.ttf");
		custTitle.setTypeface(tf1);
		customTitleView.setPadding(0, 8, 0, 8);
		TextView tv = (TextView) promptsView.findViewById(R.id.helptext);
		tv.setText(R.string.help_string);
		// The help text is larger than the privacy text, at 20 versus 14 scaled pixels, and uses
		// its own font.
		tv.setTextSize(20.0f);
		Typeface tf2 = FontCache.getInstance().getTypeface(context.getApplicationContext(), "daniel.ttf");
		tv.setTypeface(tf2);	
		tv.setMovementMethod(new ScrollingMovementMethod());
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		dialog = alertDialogBuilder.show();
		// hide the title divider
		int dividerId = alertDialogBuilder.getContext().getResources().getIdentifier("titleDivider", "id", "android");
		View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
		if(divider != null) {
			divider.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setTextColor(context.getResources().getColor(R.color.primaryblue));
		btn.setTypeface(FontCache.getInstance().getTypeface(getApplicationContext(), "Roboto-Medium.ttf"));
		return true;
	}

	
	// Items not handled above fall through to the default handling.
	return super.onOptionsItemSelected(item);
}

@Override
public void onPause() {
	super.onPause();
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// apply color and font to each menu item title
	for (int i = 0; i < menu.size(); i++){
		MenuItem mi = menu.getItem(i);

		CharSequence mt = mi.getTitle();
		// Each title is rebuilt as a spannable every time the menu is prepared, so the styling is
		// applied to each shown item.
		Spannable title = new SpannableString(mt.toString());
		// The color span covers the whole title and is exclusive at both ends, so text inserted at
		// either edge stays unstyled.
		title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.graydark)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		FontCache fc = FontCache.getInstance();
		title.setSpan(fc.getTypeface(getApplicationContext(), "Roboto-Thin.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mi.setTitle(title);
	}
	
	return true;
}

@Override
public void onResume() {
	super.onResume();
}

@Override
public void onSaveInstanceState(Bundle outState) {
	// saves puzzle state as reqd
	super.onSaveInstanceState(outState);
	// Read back in onCreate, so a recreated activity keeps its immersive behavior.
	outState.putBoolean("init", initialized);
}

@Override
public void onStart() {
	super.onStart();
}

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	// Regaining focus with a puzzle present hides the controls and enters immersive mode. The
	// visibility listener set up in onCreate reverses this when the bars return.
	if ( (hasFocus) && (initialized) ) {
		Fragment curFrg = getFragmentManager().findFragmentByTag("wordsrch");
		if ( (curFrg != null) && (curFrg.isVisible()) ) {  // if the fragment is visible
			if (wordSearchFragment != null) {
				wordSearchFragment.immersive = true;
				wordSearchFragment.hideControls();
			}
			applyImmersiveMode();
		}
	}		
}


}
