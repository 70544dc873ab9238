package ak.im.module;

import android.util.SparseArray;

/**
 * A public group found on the server (not joined yet). The content array holds the matching texts keyed by which field matched.
 */
public class StgGSearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;

    public StgGSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }
}
