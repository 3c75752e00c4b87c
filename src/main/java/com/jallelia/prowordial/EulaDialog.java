/*
 * Builds the license agreement dialogs and records acceptance in the default shared preferences,
 * under "prowordialeula" plus the app's versionCode, so each new versionCode asks again.
 * buildEulaDialog returns a dialog only while that key is unset or false, and null otherwise, so
 * callers must check before showing it. buildAcceptedDialog always returns a dialog for reviewing
 * terms already accepted, and declining there clears the flag and closes the activity. Neither
 * method shows its dialog.
 */
package com.jallelia.prowordial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class EulaDialog {

    private String prefKey;
    private Activity activity;

    public EulaDialog(Activity ctx){ prefKey= "prowordialeula"; activity = ctx;}

    /**
     * Returns null if the package manager throws NameNotFoundException for this app's own package
     * name.
     */
    private PackageInfo getAppInfo()
    {
        PackageManager pm = activity.getPackageManager();
        PackageInfo appInfo = null;

        try {
            appInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}

        return appInfo;
    }

    public AlertDialog buildEulaDialog() {
        PackageInfo appInfo = getAppInfo();
        final String versionKey = prefKey + appInfo.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        AlertDialog b = null;

        // A missing key reads as false, so a fresh install or a new versionCode shows the
        // agreement.
        boolean hasBeenShown = prefs.getBoolean(versionKey, false);

        if(hasBeenShown == false)
        {
            // Show the Eula
            String versionName = appInfo.versionName;
            String tos_text = "";
            String appName = activity.getString(R.string.app_name);

            String title = appName + " " + versionName;

            // create scroll window so user can scroll lengthy tos notice
            tos_text = activity.getString(R.string.eula_string);

            // Portrait stays locked while the agreement is up. Only the OK handler sets
            // SCREEN_ORIENTATION_SENSOR again; the No handler finishes the activity without
            // restoring it.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Context ctx = activity.getApplicationContext();

            ScrollView scrollView = new ScrollView(ctx);
            TextView textView = new TextView (ctx);
            textView.setText(tos_text);
            textView.setPadding(5, 5,5,5);
            textView.setTextColor(activity.getResources().getColor(R.color.graydark2));
            textView.setTextSize(12);
            scrollView.addView(textView);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(scrollView)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // commit() writes to storage synchronously before the dialog is
                            // dismissed, so the flag is saved before anything else runs.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(versionKey, true);
                            editor.commit();

                            dialog.dismiss();
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Declining leaves the flag unset, so the next call offers the
                            // agreement again.
                            activity.finish();
                        }
                    });

            b = builder.create();
        }

        return b;
    }

    public AlertDialog buildAcceptedDialog() {
        PackageInfo appInfo = getAppInfo();
        final String versionKey = prefKey + appInfo.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String versionName = appInfo.versionName;
        String tos_text = "";
        String appName = activity.getString(R.string.app_name);

        String title = appName + " " + versionName;

        tos_text = activity.getString(R.string.eula_string);
        String text = "You have already accepted terms of the EULA. if you wish to withdraw consent to the Prowordial Terms of Use, please press cancel and immediately uninstall the App from your device.";

        // The toast appears as soon as this method runs, not when the returned dialog is shown.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

        Context ctx = activity.getApplicationContext();

        ScrollView scrollView = new ScrollView(ctx);
        TextView textView = new TextView (ctx);
        textView.setText(tos_text);
        textView.setPadding(5, 5,5,5);
        textView.setTextColor(activity.getResources().getColor(R.color.graydark2));
        textView.setTextSize(12);
        scrollView.addView(textView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirms acceptance again for the current versionCode.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(versionKey, true);
                        editor.commit();

                        dialog.dismiss();
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Writing false makes the next buildEulaDialog call return a dialog again.
                        // After that the activity finishes.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(versionKey, false);
                        editor.commit();

                        activity.finish();
                    }

                });

        return builder.create();
    }
}
