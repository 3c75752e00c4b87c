// Stand-in for the support library's AppCompatActivity under the obfuscated name the app uses: a
// platform Activity whose f() bridges to the platform FragmentManager.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.l;

public class d extends Activity {

    public l f() {
        return new l(getFragmentManager());
    }
}
