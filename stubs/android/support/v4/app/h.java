// Stand-in for the support library's Fragment under the obfuscated name the app uses: a platform
// Fragment whose callbacks hand on to the short names.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    public void a(Context context) {}

    public void a(Bundle savedInstanceState) {}

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void d(Bundle savedInstanceState) {}

    public void e(Bundle outState) {}

    public void a(Menu menu, MenuInflater inflater) {}

    public void a(Menu menu) {}

    public boolean a(MenuItem item) {
        return false;
    }

    public void s() {}

    public final Activity i() {
        return getActivity();
    }

    public final Resources j() {
        return getResources();
    }

    public final boolean o() {
        return isVisible();
    }

    public final void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }
}
