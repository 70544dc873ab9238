/*
 * Contract for an identity verification form built on BaseView, overriding its getIDNO and
 * showToastView. Its getters return the entered phone, SMS code, country code, name, gender,
 * password, organisation name and remark. Its setters display the ID front, ID back and
 * organisation images, and updateGetSmsCodeText takes a count for the SMS button between its
 * enable and disable calls.
 */
package app.attach;

import android.graphics.Bitmap;

public interface IdentityVerifyView extends BaseView{

    @Override
    String getIDNO();

    String getPhoneNumber();

    void showCommitDialog();

    void dismissCommitDialog();

    void updateGetSmsCodeText(int count);

    void enableSMSCodeView();

    void disableSMSCodeView();

    void refreshViewAfterFailed();

    void refreshViewAfterSuccess();

    String getSmsVerifyCode();

    void setCountryTxt(String countryCode);

    String getCountryCode();

    void setIDFrontImage(Bitmap result);

    void setIDBackImage(Bitmap result);

    String getName();

    String getGender();

    void finishActivity();

    @Override
    void showToastView(String toastTXt);

    void setOrgCertifyImage(Bitmap bitmap);

    String getOrgName();

    String getRemark();

    String getPassword();

    void intentToQueryActivity(String orgName, String remark);
}
