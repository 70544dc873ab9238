/*
 * Account application form. The activity acts as the view for a presenter: it reads trimmed form
 * fields on demand, shows popups to choose a gender or to capture, pick or review three
 * certificate images, and passes activity results back to the presenter. A single popup window
 * owned by the base activity is reused for every choice, and its two buttons are rewired each time
 * it opens. The presenter is created at the end of init, so it exists before any click handler can
 * run, and it is destroyed before the activity tears down.
 */
package ak.im.ui.activity;

import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.StyleResources;
import ak.im.module.AKTextInputFilter;
import ak.im.module.IDNOInputFilter;
import ak.im.module.PasswordInputFilter;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenUtils;
import app.presenter.impl.AccountApplyPresenterImpl;

import app.attach.IdentityVerifyView;
import app.contract.SignUpPresenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

public class AccountApplyActivity extends SwipeBackActivity implements IdentityVerifyView{
    private final String tag = "AccountApplyActivity";

    private TextView countryNameTxt, getSmsCodeTxt, genderChooseTxt, applyInfoQueryTxt, idFrontAddTxt, idBackAddTxt,
        orgCertifyAddTxt, checkExampleTxt; //选择国家的textview 获取短信验证码 选择性别 查看申请进度

    private EditText phoneEdit, verifyCodeEdit, nameEdit, idNoEdit, orgNameEdit, passwordEdit;
    private TextView remarkTxt;
    private Button commitButton;
    private ImageView pwdToggleView, idFrontImageView, idBackImageView, orgCertifyImageView;

    private SignUpPresenter presenter;
    private final String genderMale = "male";
    private final String genderFemale = "female";
    /**
     * Time in milliseconds of the last SMS request that went through. It starts at 0, so the first
     * tap is never throttled.
     */
    private long lastSmsClickTime;
    /**
     * Stays null until a gender button in the popup is tapped; it then holds genderMale or
     * genderFemale.
     */
    private String gender = null;

    /**
     * Popup type 1 offers a gender choice. Types 2 to 4 offer camera or album for the ID front,
     * the ID back and the organisation certificate.
     */
    private final short genderPopupType = 1;

    private final short idFrontPopupType = 2;

    private final short idBackPopupType = 3;

    private final short orgPopupType = 4;

    /**
     * Types 5 to 7 apply once an image already exists and offer choosing again or viewing the
     * current image. showImagePopup treats every type outside 1 to 4 this way.
     */
    private final short idFrontRetakeCode = 5;

    private final short idBackRetakeCode = 6;

    private final short orgRetakeCode = 7;

    private void onBackClick(View v){
        finish();
    }

    private void onGenderChooseClick(View v){
        showImagePopup(genderPopupType);
    }

    private void onIdFrontClick(View v){
        // A valid path to the front image means one was already set, so the retake popup appears
        // instead of the capture choice.
        if(FileUtil.checkPathValid(presenter.getIDFrontFileName())){
            showImagePopup(idFrontRetakeCode);
        }else{
            showImagePopup(idFrontPopupType);
        }
    }

    private void onIdBackClick(View v){
        if(FileUtil.checkPathValid(presenter.getIDBackFileName())){
            showImagePopup(idBackRetakeCode);
        }else{
            showImagePopup(idBackPopupType);
        }
    }

    private void onOrgCertifyClick(View v){
        // Same check as for the ID images, using the organisation certificate's file name.
        if (FileUtil.checkPathValid(presenter.getOrgNameFileName())){
            showImagePopup(orgRetakeCode);
        }else{
            showImagePopup(orgPopupType);
        }
    }

    private void onGenderClick(View v){
        showImagePopup(genderPopupType);
    }

    private void onSendSmsClick(View v){
        // Taps less than 2000 ms after the last accepted one are ignored. For example, a tap 1500
        // ms after the previous one is dropped, while one at 2500 ms goes through.
        long currTm = System.currentTimeMillis();
        long deltaTm = currTm - lastSmsClickTime;
        if(deltaTm < 2000L){
            Log.w(tag, "sorry,i think you find thing,ignore you");
            return;
        }
        verifyCodeEdit.requestFocus();
        // The timestamp is updated only for accepted taps, so repeated fast tapping does not
        // extend the lockout.
        lastSmsClickTime = System.currentTimeMillis();
        presenter.getSmsVerifyCode(getPhoneNumber());
    }

    private void onPwdToggleClick(View v){
        String pwd = getPassword();
        // The field counts as hidden only when its input type is exactly text plus the password
        // variation; any other type is switched back to hidden.
        if(passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdToggleView.setImageResource(DrawableResources.ic_account_apply_display_pwd);
        }else{
            pwdToggleView.setImageResource(DrawableResources.ic_account_apply_hide_pwd);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can reset the cursor, so it is placed back after the last
        // character. An empty password has no position to restore.
        if(!TextUtils.isEmpty(pwd)){
            passwordEdit.setSelection(pwd.length());
        }else{
            Log.w(tag, "pwd is null");
        }
    }

    private void onRemarkClick(View v){
        Intent intent = new Intent(this, InputContentActivity.class);
        intent.putExtra("purpose", "input_remark");
        intent.putExtra("input_content_key", getRemark());
        // Request code 7 returns through onActivityResult, which copies the edited text into
        // remarkTxt.
        startActivityForResult(intent, 7);
    }

    private void onCommitClick(View v){
        presenter.startCommit();
    }

    private void onCountryClick(View v){
        AkeyChatUtils.startSelectCountry(this);
    }

    private void onQueryClick(View v){
        intentToQueryActivity(getPhoneNumber(), getIDNO());
    }

    private void onCheckExampleClick(View v){
        // Opens the sample certificate through the HTTP image viewer rather than as a local file.
        checkHttpImage("http://images.example/png/certify_example.png");
    }

    private void dismissPopupClick(View v){
        getIBaseActivity().dismissPopup();
    }


    private void onPickIdFront(View v){
        getIBaseActivity().dismissPopup();
        // Image types 1, 2 and 3 select whether the front, back or organisation file is filled by
        // the next image result.
        presenter.setCurrentSetImageType((short) 1);
        AkeyChatUtils.pickImage(this);
    }

    private void onCaptureIdBack(View v){
        getIBaseActivity().dismissPopup();
        AkeyChatUtils.captureImage(this, presenter.getIDBackFile(), getIBaseActivity());
        presenter.setCurrentSetImageType((short) 2);
    }

    private void onPickIdBack(View v){
        getIBaseActivity().dismissPopup();
        presenter.setCurrentSetImageType((short) 2);
        AkeyChatUtils.pickImage(this);
    }

    private void onCaptureOrg(View v){
        getIBaseActivity().dismissPopup();
        presenter.setCurrentSetImageType((short) 3);
        AkeyChatUtils.captureImage(this, presenter.getOrgNameFile(), getIBaseActivity());
    }

    private void onPickOrg(View v){
        getIBaseActivity().dismissPopup();
        presenter.setCurrentSetImageType((short) 3);
        AkeyChatUtils.pickImage(this);
    }

    /**
     * Maps a retake type back to its capture-or-pick popup: 5 to 2, 6 to 3 and 7 to 4. Any other
     * type only closes the popup.
     */
    private void onRepeatChoose(int type, View v){
        getIBaseActivity().dismissPopup();
        if(idFrontRetakeCode == type){
            showImagePopup(idFrontPopupType);
        }else if(idBackRetakeCode == type){
            showImagePopup(idBackPopupType);
        }else if(orgRetakeCode == type){
            showImagePopup(orgPopupType);
        }

    }

    private void onCheckCurrentImage(int type, View v){
        getIBaseActivity().dismissPopup();
        String fileName = null;
        if(idFrontRetakeCode == type){
            fileName = presenter.getIDFrontFileName();
        }else if(idBackRetakeCode == type){
            fileName = presenter.getIDBackFileName();
        }else if(orgRetakeCode == type){
            fileName = presenter.getOrgNameFileName();
        }else{
            // Types with no stored image, such as gender, return without opening a viewer.
            Log.w(tag, "keep douing");
            return;
        }
        checkLocalImage(fileName);
    }


    private void showImagePopup(int type){

        PopupWindow popup = getIBaseActivity().getPopupWindow();
        View view = getIBaseActivity().getPopupView();

        // The popup and its view are created only once and registered with the base activity.
        // Later calls reuse them and change only the button texts and listeners.
        if(popup == null){
            view = this.getLayoutInflater().inflate(LayoutResources.account_apply_popup_layout, null);
            // The popup fills the screen below the status bar. For example, a 2400 px screen with
            // an 80 px status bar gives a popup 2320 px high.
            int popupHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(this);
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
            getIBaseActivity().initPopup(view, popup);

            Button popupCancel = (Button) view.findViewById(ResourceIds.btn_cancel);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable(this.getResources()));

            // The cancel button and a tap on the popup's background view both just dismiss it.
            popupCancel.setOnClickListener(v -> getIBaseActivity().dismissPopup());

            view.setOnClickListener(this::dismissPopupClick);
        }

        getIBaseActivity().closeInput();

        Button btn1 = (Button) view.findViewById(ResourceIds.btn_1);
        Button btn2 = (Button) view.findViewById(ResourceIds.btn_2);
        if(type == genderPopupType){
            btn1.setText(ResourceUtils.getString(context, StringResourceIds.male));
            btn2.setText(ResourceUtils.getString(context, StringResourceIds.female));
            // Choosing a gender records it, shows the label in tv_gander and clears the prompt
            // text in genderChooseTxt.
            btn1.setOnClickListener(v -> {
                getIBaseActivity().dismissPopup();
                gender = genderMale;
                TextView genderTxt = (TextView) findViewById(ResourceIds.tv_gander);
                genderTxt.setText(ResourceUtils.getString(context, StringResourceIds.male));
                genderChooseTxt.setText("");
            });
            btn2.setOnClickListener(v -> {
                getIBaseActivity().dismissPopup();
                gender = genderFemale;
                TextView genderTxt = (TextView) findViewById(ResourceIds.tv_gander);
                genderTxt.setText(ResourceUtils.getString(context, StringResourceIds.female));
                genderChooseTxt.setText("");
            });
        }else if(type == idFrontPopupType){
            btn1.setText(ResourceUtils.getString(context, StringResourceIds.shooting));
            btn2.setText(ResourceUtils.getString(context, StringResourceIds.get_picture_from_album));
            btn1.setOnClickListener(v -> {
                getIBaseActivity().dismissPopup();
                presenter.setCurrentSetImageType((short) 1);
                AkeyChatUtils.captureImage(this, presenter.getIDFrontFile(), getIBaseActivity());
            });
            btn2.setOnClickListener(this::onPickIdFront);
        }else if(type == idBackPopupType){
            btn1.setText(ResourceUtils.getString(context, StringResourceIds.shooting));
            btn2.setText(ResourceUtils.getString(context, StringResourceIds.get_picture_from_album));
            btn1.setOnClickListener(this::onCaptureIdBack);
            btn2.setOnClickListener(this::onPickIdBack);
        }else if(type == orgPopupType){
            btn1.setText(ResourceUtils.getString(context, StringResourceIds.shooting));
            btn2.setText(ResourceUtils.getString(context, StringResourceIds.get_picture_from_album));
            btn1.setOnClickListener(this::onCaptureOrg);
            btn2.setOnClickListener(this::onPickOrg);
        }else{
            // Every remaining type, in practice 5 to 7, gets the retake popup. Each lambda
            // captures type, so the buttons act on the image the popup was opened for.
            btn1.setText(ResourceUtils.getString(context, StringResourceIds.repeat_choose));
            btn2.setText(ResourceUtils.getString(context, StringResourceIds.check_current_img));
            btn1.setOnClickListener(v -> onRepeatChoose(type, v));
            btn2.setOnClickListener(v -> onCheckCurrentImage(type, v));
        }

        popup.setAnimationStyle(StyleResources.popwindow_anim_style);
        View menuView = findViewById(ResourceIds.tv_title_back);
        // Anchoring to the title back view with a negative y offset equal to its height aligns the
        // popup's top with the top of that view instead of placing it below.
        popup.showAsDropDown(menuView, 0, -menuView.getHeight());
    }

    public void checkHttpImage(String imageUrl){
        AkeyChatUtils.startImageActivityOpenHttp(this, imageUrl);
    }

    public void checkLocalImage(String localPath){
        AkeyChatUtils.startImageActivityOpenFile(this, localPath);
    }

    @Override
    public void dismissCommitDialog(){
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void finishActivity(){
        finish();
    }

    @Override
    public String getCountryCode(){
        return AppConfigManager.getInstance().getCountryCode();
    }

    @Override
    public String getGender(){
        return gender;
    }

    @Override
    public String getIDNO(){
        // All text getters trim surrounding whitespace, so a field holding only spaces reads as
        // empty.
        return idNoEdit.getText().toString().trim();
    }

    @Override
    public String getName(){
        return nameEdit.getText().toString().trim();
    }

    @Override
    public String getOrgName(){
        return orgNameEdit.getText().toString().trim();
    }

    @Override
    public String getPassword(){
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public String getPhoneNumber(){
        // Country code 86 keeps the phone number as typed. Any other code adds "00" and the code
        // in front; for example, code 44 and input 123 give 0044123.
        String countryCode = getCountryCode();
        String phone = "86".equals(countryCode) ? phoneEdit.getText().toString().trim() : "00" +
            countryCode + phoneEdit.getText().toString().trim();
        return phone;
    }

    @Override
    public String getRemark(){
        return remarkTxt.getText().toString().trim();
    }

    @Override
    public String getSmsVerifyCode(){
        // Without SMS service support, the code field is bypassed and a fixed value is returned
        // instead of the user's input.
        if (!AppConfigManager.isSupportSmsService())
        {
            return "1024";
        }
        return verifyCodeEdit.getText().toString().trim();
    }

    protected void init(){
        findViewById(ResourceIds.tv_title_back).setOnClickListener(this::onBackClick);
        countryNameTxt = (TextView) findViewById(ResourceIds.country_name_txt);
        phoneEdit = (EditText) findViewById(ResourceIds.account_txt);
        verifyCodeEdit = (EditText) findViewById(ResourceIds.verify_code_edit_text);
        getSmsCodeTxt = (TextView) findViewById(ResourceIds.get_sms_code_txt);
        genderChooseTxt = (TextView) findViewById(ResourceIds.tv_gander_choose);
        genderChooseTxt.setOnClickListener(this::onGenderChooseClick);
        TextView genderTxt = (TextView) findViewById(ResourceIds.tv_gander);
        genderTxt.setOnClickListener(this::onGenderClick);


        getSmsCodeTxt.setOnClickListener(this::onSendSmsClick);

        nameEdit = (EditText) findViewById(ResourceIds.nickname_edit_txt);
        // Names must pass chineseWordFilter and are capped at 5 characters.
        nameEdit.setFilters(new InputFilter[]{AKTextInputFilter.Companion.chineseWordFilter(), new InputFilter.LengthFilter(5)});
        idNoEdit = (EditText) findViewById(ResourceIds.et_id_no);
        orgNameEdit = (EditText) findViewById(ResourceIds.et_org_name);

        passwordEdit = (EditText) findViewById(ResourceIds.pwd_txt);
        // Passwords must pass PasswordInputFilter and are capped at 15 characters; ID numbers
        // below are capped at 18.
        InputFilter[] arrFilter = {new PasswordInputFilter(), new InputFilter.LengthFilter(15)};
        passwordEdit.setFilters(arrFilter);
        pwdToggleView = (ImageView) findViewById(ResourceIds.display_hide_switch);
        pwdToggleView.setOnClickListener(this::onPwdToggleClick);


        idNoEdit.setFilters(new InputFilter[]{new IDNOInputFilter(), new InputFilter.LengthFilter(18)});
        remarkTxt = (TextView) findViewById(ResourceIds.et_remark);

        remarkTxt.setOnClickListener(this::onRemarkClick);
        commitButton = (Button) findViewById(ResourceIds.btn_commit_apply);
        commitButton.setOnClickListener(this::onCommitClick);
        countryNameTxt.setOnClickListener(this::onCountryClick);

        applyInfoQueryTxt = (TextView) findViewById(ResourceIds.tv_apply_info_query);
        applyInfoQueryTxt.setOnClickListener(this::onQueryClick);

        idFrontAddTxt = (TextView) findViewById(ResourceIds.tv_add_id_front);
        idBackAddTxt = (TextView) findViewById(ResourceIds.tv_add_id_back);
        orgCertifyAddTxt = (TextView) findViewById(ResourceIds.tv_add_org_certify);
        checkExampleTxt = (TextView) findViewById(ResourceIds.tv_check_example);
        checkExampleTxt.setOnClickListener(this::onCheckExampleClick);

        idFrontImageView = (ImageView) findViewById(ResourceIds.iv_id_front);
        idBackImageView = (ImageView) findViewById(ResourceIds.iv_id_back);
        orgCertifyImageView = (ImageView) findViewById(ResourceIds.iv_org_certify);

        idFrontImageView.setOnClickListener(this::onIdFrontClick);
        idBackImageView.setOnClickListener(this::onIdBackClick);
        orgCertifyImageView.setOnClickListener(this::onOrgCertifyClick);

        // Created after every view is bound, so any callback the presenter makes through this view
        // finds the fields already set.
        presenter = new AccountApplyPresenterImpl(this);
    }

    @Override
    public void intentToQueryActivity(String phone, String id){
        // onQueryClick supplies the combined number from getPhoneNumber, passed under phone_key
        // alongside the ID under id_key.
        Intent intent = new Intent(this, QueryApplyActivity.class);
        intent.putExtra("phone_key", phone);
        intent.putExtra("id_key", id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            // Code 3 carries the chosen image as a URI in the result data; a null result is
            // skipped.
            case 3:{
                if(data != null){
                    Uri sourceUri = data.getData();
                    presenter.handleSomethingAfterChooseImage(sourceUri);
                    Log.w(tag, "we get file path");
                }
                break;
            }
            // Code 25 returns the chosen country's name, number and region, which are handed to
            // the presenter.
            case 25:{
                if(data == null){
                    Log.w(tag, "null data-country-select");
                    return;
                }
                String countryName = data.getStringExtra("countryName");
                String countryNumber = data.getStringExtra("countryNumber");
                String countryRegion = data.getStringExtra("countryRegion");
                presenter.handleSelectCountry(countryName, countryNumber, countryRegion);
                break;
            }
            case 7:{
                // A null result leaves the current remark unchanged.
                if (data != null) {
                    String remark = data.getStringExtra("input_content_key");
                    remarkTxt.setText(remark);
                }
                break;
            }
            // The result data is not read for code 4; the image comes from the file the presenter
            // holds for the current image type.
            case 4: {
                File qrFile = presenter.getCurrentSetImageFile();
                // With no current file, the capture result is dropped.
                if(qrFile != null){
                    presenter.handleSomethingAfterChooseImage(qrFile.getAbsolutePath());
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_account_apply);
        init();
    }

    @Override
    public void onDestroy(){
        // The presenter is released before the base class tears down the activity.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void refreshViewAfterFailed(){
        // A failure only closes the progress dialog, so the form and its entries remain for
        // another attempt.
        dismissCommitDialog();
    }

    @Override
    public void refreshViewAfterSuccess(){
        // On success the dialog closes, a success toast appears and the form finishes.
        dismissCommitDialog();
        showToastView(ResourceUtils.getString(context, StringResourceIds.apply_success));
        finish();
    }

    @Override
    public void setCountryTxt(String countryCode){
        countryNameTxt.setText(countryCode);
    }

    @Override
    public void setIDBackImage(Bitmap bitmap){
        // Once an image is set, its add hint is hidden, and nothing in this class shows it again.
        idBackImageView.setImageBitmap(bitmap);
        idBackAddTxt.setVisibility(View.GONE);
    }

    @Override
    public void setIDFrontImage(Bitmap bitmap){
        idFrontImageView.setImageBitmap(bitmap);
        idFrontAddTxt.setVisibility(View.GONE);
    }

    @Override
    public void setOrgCertifyImage(Bitmap bitmap){
        orgCertifyImageView.setImageBitmap(bitmap);
        orgCertifyAddTxt.setVisibility(View.GONE);
    }

    @Override
    public void showCommitDialog(){
        // Shown while the presenter submits; both refreshViewAfterSuccess and
        // refreshViewAfterFailed close it through dismissCommitDialog.
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.committing));
    }

    @Override
    public void showToastView(String msg){
        getIBaseActivity().showToast(msg);
    }
    
    @Override
    public void updateGetSmsCodeText(int retryAfter){
        // A positive countdown shows the remaining seconds and disables the button at 60 percent
        // opacity. Zero or less restores the normal label and re-enables it.
        if (retryAfter > 0){
            String format = String.format(ResourceUtils.getString(context, StringResourceIds.x_s_resend), retryAfter);
            getSmsCodeTxt.setText(format);
            getSmsCodeTxt.setEnabled(false);
            getSmsCodeTxt.setAlpha(0.6f);
        }else{
            getSmsCodeTxt.setText(ResourceUtils.getString(context, StringResourceIds.get_verify_code));
            getSmsCodeTxt.setEnabled(true);
            getSmsCodeTxt.setAlpha(1.0f);
        }
    }

    @Override
    public void disableSMSCodeView() {

    }

    @Override
    public void enableSMSCodeView() {

    }
}
