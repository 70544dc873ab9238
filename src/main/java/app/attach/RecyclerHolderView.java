/*
 * Exposes a RecyclerView and lets callers install its adapter.
 */
package app.attach;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerHolderView {

    RecyclerView recyclerView();

    void inflateRecyclerView(RecyclerView.Adapter adapter);
}
