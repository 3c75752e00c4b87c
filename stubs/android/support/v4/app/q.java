// Stand-in for the support library's FragmentTransaction under an obfuscated name: a bridge over
// the platform FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class q {
    private final FragmentTransaction transaction;

    q(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment into the container under the tag. */
    public q a(int containerId, h fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Commits the transaction. */
    public int b() {
        return transaction.commit();
    }
}
