// Stand-in for the support library's FragmentManager under an obfuscated name: a bridge over the
// platform FragmentManager of the activity.
package android.support.v4.app;

import android.app.FragmentManager;

public class l {
    private final FragmentManager manager;

    public l(FragmentManager manager) {
        this.manager = manager;
    }

    /** Finds the fragment added under the tag, or null. */
    public h a(String tag) {
        return (h) manager.findFragmentByTag(tag);
    }

    /** Begins a transaction. */
    public q a() {
        return new q(manager.beginTransaction());
    }
}
