package ak.im.module;

import android.util.SparseArray;

/**
 * A call log entry found by a search, with the security of the call. The content array holds the
 * matching texts keyed by which field matched.
 */
public class CSearchResultModel extends SearchResultModel {

    private final SparseArray<String> mContentArray;
    private String mSecurity;

    public CSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public String getmSecurity() {
        return mSecurity;
    }

    public void setmSecurity(String mSecurity) {
        this.mSecurity = mSecurity;
    }
}
