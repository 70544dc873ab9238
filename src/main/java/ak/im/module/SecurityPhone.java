package ak.im.module;

/**
 * The security phone being bound and the id of the verification request.
 */
public class SecurityPhone {

    private String mPhoneNum;
    private String reqId;

    public SecurityPhone() {
    }

    public SecurityPhone(String phoneNum, String reqId) {
        this.mPhoneNum = phoneNum;
        this.reqId = reqId;
    }

    public String getmPhoneNum() {
        return mPhoneNum;
    }

    public String getReqId() {
        return reqId;
    }
}
