package ak.im.module;

import android.util.SparseArray;

/**
 * A channel the user follows, found by a search. The content array holds the matching texts keyed by which field matched.
 */
public class ChannelSearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;

    public ChannelSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }
}
