package ak.im.module;

import android.util.SparseArray;

/**
 * A user found on the server (a stranger). The content array holds the matching texts keyed by which field matched.
 */
public class StgUSearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;

    public StgUSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }
}
