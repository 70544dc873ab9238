/*
 * Extends ApiResponse with one integer that Gson reads from the JSON key "seqno", read and written
 * through a getter and setter.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import api.ApiResponse;

public final class ParallelApprovalPermission extends ApiResponse{
    @SerializedName("seqno")
    private int seqNo;
    public final int getSeqNo() {
        return seqNo;
    }

    public final void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
