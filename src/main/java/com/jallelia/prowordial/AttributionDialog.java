/*
 * Builds a modal attribution dialog but does not show it. The text is two fixed paragraphs
 * followed by the attrib_string resource, in a scrollable text view. The activity passed to the
 * constructor supplies the strings, the text color and the dialog's theme, so it must still be
 * alive when buildDialog runs.
 */
package com.jallelia.prowordial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

public class AttributionDialog {
    private Activity activity;

    public AttributionDialog(Activity ctx){ activity = ctx;}

    public AlertDialog buildDialog() {

        String tos_text = "";

        tos_text = "\n\n\n Android and Google Play Services API's used in this app are covered by below attribution/license notices as required by Google to be included here. " +
                "The below notices apply only to the Android and Google Play API's, external free Fonts and the Wordnet dictionary used by Vocably " +
                "and do not apply to the core Vocably app. For specific license terms of the Vocably app, please refer Terms of Use in same menu. " + "\n\n\n";
        // Each paragraph's leading and trailing newlines make the blank gaps between it and the
        // next block of text.
        tos_text += "\n\n  Android is a trademark of Google Inc. \n" + "  Please refer   https://developer.android.com/legal.html for further license and legal information on the Android platform. " + "\n\n";
        tos_text += activity.getString(R.string.attrib_string);

        // The views are built on the application context, while the builder uses the activity.
        Context ctx = activity.getApplicationContext();

        ScrollView scrollView = new ScrollView(ctx);
        TextView textView = new TextView (ctx);
        textView.setText(tos_text);
        textView.setPadding(5, 5,5,5);
        textView.setTextColor(activity.getResources().getColor(R.color.graydark2));
        textView.setTextSize(12);
        scrollView.addView(textView);

        // With setCancelable(false), neither the back key nor a tap outside closes the dialog, so
        // the OK button below is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Attribution Notices for Google Play and Android API's.")
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
