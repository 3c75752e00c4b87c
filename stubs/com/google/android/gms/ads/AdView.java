// Stand-in for the Google Mobile Ads SDK's AdView: a blank view that shows no ad. A request it
// accepts stays loading, as no ad ever arrives; once destroyed it accepts none.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private boolean loading;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad ever arrives, so isLoading stays true, unlike the SDK, which clears it once
        // loading ends.
        loading = !destroyed;
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loading = false;
    }
}
