// Stand-in for the support library's RecyclerView under the obfuscated names the app uses: a plain
// LinearLayout that holds one view per adapter item and rebuilds them all when the adapter
// reports a change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private a adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation == LinearLayoutManager.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public void setAdapter(a newAdapter) {
        adapter = newAdapter;
        adapter.owner = this;
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            t holder = adapter.a(this, 0);
            adapter.a(holder, position);
            addView(holder.itemView);
        }
    }

    /** The adapter (obfuscated name): a() counts items, a(ViewGroup, int) makes and a(t, int) binds a holder. */
    public abstract static class a {
        RecyclerView owner;

        public abstract int a();

        public abstract t a(android.view.ViewGroup parent, int viewType);

        public abstract void a(t holder, int position);

        /** Reports that the data changed. */
        public final void c() {
            if (owner != null && owner.adapter == this) {
                owner.rebuild();
            }
        }
    }

    /** The view holder (obfuscated name). */
    public abstract static class t {
        public final View itemView;

        public t(View itemView) {
            this.itemView = itemView;
        }
    }
}
