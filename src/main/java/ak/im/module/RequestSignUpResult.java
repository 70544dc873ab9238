package ak.im.module;

import api.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer to a sign-up request (read with Gson): the result, the request id for the next
 * step and whether an SMS code was sent. What the user enters on the following screens (phone,
 * email, password, names) is kept on it until the account is created.
 */
public class RequestSignUpResult extends ApiResponse {
    @SerializedName("reqid")
    private String reqId = "";
    @SerializedName("email")
    private String email = "";
    private transient String phone = "";
    private transient String password = "";
    private transient String nickname = "";
    private transient String userName = "";

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "RequestSignUpResult{returnCode=" + getReturnCode() + ", description='" + getDescription()
                + "', reqId='" + reqId + "', sMsCode=" + getsMsCode() + ", phone='" + phone + "'}";
    }
}
