package ak.im.module;

import android.util.SparseArray;

/**
 * A group found by a search. The content array holds the matching texts keyed by which field matched.
 */
public class GSearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;

    public GSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }
}
