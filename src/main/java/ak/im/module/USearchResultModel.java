package ak.im.module;

import android.util.SparseArray;

/**
 * A friend found by a search, with the user. The content array holds the matching texts keyed by
 * which field matched.
 */
public class USearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;
    private final User user;

    public USearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName,
                              User user) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
        this.user = user;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public User getUser() {
        return user;
    }
}
