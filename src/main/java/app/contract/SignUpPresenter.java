/*
 * Declares the sign-up flow: field checks, picking ID-card and organization images, requesting and
 * verifying an SMS code, and submitting the account as an Observable of a REST result. The nested
 * builder gathers the form values into the one object that doAccountApply takes. Group, ID number
 * and remark start as empty strings, while the other fields start null.
 */
package app.contract;

import ak.im.module.RestfulResult;

import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.io.File;

public interface SignUpPresenter extends IdNoChecker {
    void handleSomethingAfterChooseImage(Uri uri);
    void handleSomethingAfterChooseImage(String path);
    boolean checkAccount();
    boolean checkGander();
    /**
     * Redeclares the ID number check inherited from IdNoChecker. It returns a short code, whereas
     * the other field checks here return a boolean.
     */
    @Override
    short checkIDNO();
    File getCurrentSetImageFile();
    short getCurrentSetImageType();
    void setCurrentSetImageType(short type);
    boolean checkSmsVerifyCode();
    File getIDFrontFile();
    File getIDBackFile();
    String getIDBackFileName();
    String getIDFrontFileName();
    boolean checkPassword();
    boolean checkName();
    boolean checkOrgName();
    void startCommit();
    void getSmsVerifyCode(String phoneNumber);
    String verifySmsCodeValidity(String phoneNumber,String code);
    void cancelCountDownTimer();
    void handleSelectCountry(String countryName,String zoneCode,String countryCode);
    /**
     * Declared to throw Throwable, so every caller must catch or propagate any failure while
     * getting the request id for a phone number.
     */
    String getRequestId(String phoneNumber) throws Throwable;
    File getOrgNameFile();
    String getOrgNameFileName();
    Observable<RestfulResult> doAccountApply(SignUpBuilder2 su);
    void handleApplyResult(RestfulResult rr);
    Observable<String> getSmsVerifyCodeObservable(String phoneNumber);
    void destroy();


    /**
     * Fluent builder with a private constructor, so instances come only from newBuilder. Each
     * setter returns the same builder, so calls chain on one object.
     */
    class SignUpBuilder2{

        private String nickname;
        private String gander;
        private String password;
        /**
         * Starts empty, and setGroup never replaces it with null or an empty string, so getGroup
         * never returns null.
         */
        private String group = "";
        /**
         * Starts empty like group, but setIDNO and setRemark store whatever they are given,
         * including null, so these two can become null.
         */
        private String idNo = "";
        private String remark = "";
        private String smsCode;
        private String reqId;

        private SignUpBuilder2(){}

        /**
         * Returns a new builder on each call.
         */
        public static SignUpBuilder2 newBuilder(){
            return new SignUpBuilder2();
        }


        public SignUpBuilder2 setGander(String gander) {
            this.gander = gander;
            return this;
        }

        public SignUpBuilder2 setGroup(String group) {
            // TextUtils.isEmpty is true for null and for a zero-length string, so either leaves
            // the previous group in place. For example, setGroup("a") followed by setGroup("")
            // still gives "a".
            if(!TextUtils.isEmpty(group))
                this.group = group;
            return this;
        }

        public SignUpBuilder2 setIDNO(String idNO) {
            this.idNo = idNO;
            return this;
        }

        public SignUpBuilder2 setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public SignUpBuilder2 setPassword(String password) {
            this.password = password;
            return this;
        }

        public SignUpBuilder2 setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        @Override
        public String toString() {
            // Covers only reqId, nickname, gender and a masked password. Group, ID number, remark
            // and SMS code are left out.
            return "SignUpBuilder{" +
                    "reqId='" + reqId + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", gander='" + gander + '\'' +
                    ", passcode='" + (password == null ? "null" : "***") + '\'' +
                    '}';
        }

        public SignUpBuilder2 setSMSCode(String smsCode) {
            this.smsCode=smsCode;
            return this;
        }

        public SignUpBuilder2 setReqid(String reqId) {
            this.reqId = reqId;
            return this;
        }

        public String getNickname() {
            return this.nickname;
        }
        public String getGander(){
            return this.gander;
        }
        public String getPassword(){
            return this.password;
        }
        public String getIDNO(){
            return this.idNo;
        }
        public String getGroup(){
            return this.group;
        }
        public String getRemark(){
            return this.remark;
        }
        public String getSMSCode(){
            return this.smsCode;
        }
        public String getReqId(){
            return this.reqId;
        }
    }
}
