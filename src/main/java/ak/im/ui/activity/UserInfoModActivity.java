/*
 * Edits one profile or group field per launch, with the field chosen by the integer "mod_type"
 * extra: nickname, gender and signature (the default), contact remark (8), group name (6), group
 * description (7), the member's own alias in a group (25), or a custom text field (26 to 30). init
 * binds the views, attaches the input filters and length counters and wires the confirm buttons,
 * then calls initByModType, which reads the extras and shows only the matching layout. Confirming
 * runs local checks first, then checkOnServer; a true callback result shows a toast and keeps the
 * screen open, while false returns the value with RESULT_OK and finishes. A broadcast receiver,
 * registered in onResume and removed in onPause, recolors the title bar when the key status
 * changes.
 */
package ak.im.ui.activity;

import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import callback.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;

public class UserInfoModActivity extends SwipeBackActivity  {

	/**
	 * Set from the "mod_type" extra in initByModType. Any value that matches none of its branches,
	 * including the default 0, falls through to the nickname, gender and signature layout.
	 */
	private int modType = 0;
	private LinearLayout nickLayout = null;
	private LinearLayout groupNickLayout = null;
	private LinearLayout groupDescrpLayout = null;
	private LinearLayout nicknameRemarkLayout = null;
	private LinearLayout customLayout = null;
	private EditText customInput = null;
	private TextView customHint = null;
	private TextView groupNameLengthView = null;
	private TextView remarkLengthView = null;
	private Button customConfirmBtn = null;
	private LinearLayout modInfoLayout = null;
	private EditText modInfoInput = null;
	private TextView titleBackView = null;
	private EditText nicknameInput = null;
	private TextView nickLengthView;
	private EditText signatureInput = null;
	private TextView signLengthView;
	private EditText groupNicknameInput = null;
	private EditText groupDescripInput = null;
	private EditText nicknameRemarkInput = null;
	private RadioGroup genderRadioGroup = null;
	private RadioButton genderMale = null;
	private RadioButton genderFemale = null;
	/**
	 * Read from the "from_name" extra. checkOnServer looks it up as a group, then as a contact,
	 * then as the current user.
	 */
	String fromName;
	/**
	 * Stays empty until a gender radio button is checked. onNicknameConfirm refuses to continue
	 * while it is empty, and it goes back to the caller in onProfileChecked and onNicknameCancel.
	 */
	private String gender="";
	/**
	 * Repaints the title bar on the key status update action. Its lifetime runs from onResume to
	 * onPause.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(AppConstants.auKeyStatusUpdateAction.equals(action)){
				updateSecModeTitle();
			}
		}
	};

	/**
	 * Puts only the mode and the default content into the intent. The mode is also used as the
	 * request code, so the caller's onActivityResult can tell the modes apart.
	 */
	public static void startForResult(Activity ac,int type, String defaultContent) {
		Intent intent = new Intent(ac, UserInfoModActivity.class);
		intent.putExtra("mod_type", type);
		intent.putExtra("extra_default_content", defaultContent);
		ac.startActivityForResult(intent, type);
	}

	/**
	 * Does not stop at the first failure. A text over 100 characters still goes through the email
	 * check, so two toasts can appear.
	 */
	private boolean checkCustomInput() {
		boolean ok = true;

		int length1 = customInput.getText().toString().length();
		if (length1 > 100)
		{
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.toast_et_limit, titleBackView.getText().toString(), 100));
			ok = false;
		}

		if (modType == 26)
		{
			String s = customInput.getText().toString().trim();
			// "osscenter:<host>" switches the OSS center host instead of being taken as an email
			if(s.indexOf("osscenter:")==0){
				// 10 is the length of the "osscenter:" prefix, so "osscenter:abc" stores "abc".
				// Returning false keeps the screen open and sends no result back.
				String host = s.substring(10);
				AppConfigManager.getInstance().setOssCenterHost(host);
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.set_test_oss_center_success));
				return false;
			}
			boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(s).matches();
			// An empty value passes. Only non-empty text has to match the email pattern.
			if (!TextUtils.isEmpty(s) ? !isEmail: false)
			{
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.toast_et_email));
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Returns false straight away when AkeyChatUtils.isEmpty reports the field as empty. Over 128
	 * characters returns before the sensitive-word check. A banned name sets ok back to false
	 * after the length check passed, and the dialog's button only dismisses it.
	 */
	private boolean checkGroupNick() {
		boolean ok = false;
		if (!AkeyChatUtils.isEmpty(groupNicknameInput, ResourceUtils.getString(context, StringResourceIds.group_nick))) {

			String s=groupNicknameInput.getText().toString();
			if(s.length()>128)
			{
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_nick_invalid,128));
				return false;
			}else
			{
				ok = true;
			}
			if(AppConfig.INSTANCE.isNickBan(s))
			{
				getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.lng_nickname_contain_sensitive), ResourceUtils.getString(context, StringResourceIds.ensure), v -> {
                    onGroupNickSensitiveConfirm(v);
                }, true);
				ok = false;
			}
		}
		return ok;
	}
	/**
	 * An empty remark is allowed. Only the 128-character cap is checked.
	 */
	private boolean checkRemark()
	{
		boolean ok= true;
		String s=nicknameRemarkInput.getText().toString();
		if(s.length()>128)
		{
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.remarknickname_invalid,128));
			ok = false;
		}
		return  ok;
	}
	/**
	 * Needs a non-empty nickname of at most 128 characters and a trimmed signature of at most 200.
	 * The sensitive-word check covers only the nickname, and it runs after both length checks
	 * pass.
	 */
	private boolean checkNickname()
	{
		boolean ok= false;
		if(!AkeyChatUtils.isEmpty(nicknameInput, ResourceUtils.getString(context, StringResourceIds.nickname)))
		{
			String nickname=nicknameInput.getText().toString();
			if(nickname.length()>128)
			{
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.nickname_invalid,128));
				return false;
			}
			else {
				String singnature=signatureInput.getText().toString().trim();
				if(singnature.length()>200)
				{
					getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.signature_invalid,200));
					return false;
				}
				else {
					ok = true;
				}
			}
			if(AppConfig.INSTANCE.isNickBan(nicknameInput.getText().toString()))
			{
				getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.lng_nickname_contain_sensitive), ResourceUtils.getString(context, StringResourceIds.ensure), v -> {
                    onNicknameSensitiveConfirm(v);
                }, true);
				ok = false;
			}
		}
		return ok;
	}
	/**
	 * Picks the context object for the server check in this order: a group whose simple name is
	 * fromName, then a contact with that name, then the current user if the names match. If none
	 * match, null is passed on. The callback gets the check result as an Object, which each caller
	 * casts to Boolean.
	 */
	private void checkOnServer(JSONArray array, String purpose, Callback callback) {
		Object g=GroupManager.getInstance().getGroupBySimpleName(fromName);
		Object tmp = null;
		if(g==null)
		{
			User u=UserManager.getInstance().getUserIncontacters(fromName);
			if(u==null) {
				User me=UserManager.getInstance().getUserMe();
				if(me.getName().equals(fromName))
				{
					tmp=me;
				}
			}
			else
				tmp=u;
		}
		else
			tmp=g;
		AkeyChatUtils.checkNickName(bindAutoDispose(), bindAutoDispose(), array, purpose,tmp,false, callback);
	}

	/**
	 * Does work only in mode 25. The true it returns after starting the server check says nothing
	 * about the outcome, which arrives later in onGroupAliasChecked. An empty alias is not
	 * rejected here.
	 */
	private boolean checkGroupAlias() {
		String text = modInfoInput.getText().toString();
		JSONArray array;
		if (modType == 25) {
			if (text.length() > 128) {
				getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_alias_limit_hint, 128));
				return false;
			}

			if(AppConfig.INSTANCE.isNickBan(text))
			{
				getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.lng_nickname_contain_sensitive), ResourceUtils.getString(context, StringResourceIds.ensure), v -> {
                    onGroupAliasSensitiveConfirm(v);
                }, true);
				return false;
			}
			array = new JSONArray();
			array.add(text);
			checkOnServer(array, "mx_groupMemberNickname", o -> onGroupAliasChecked(text, (Boolean) o));
		}
		return true;
	}

	/**
	 * Only reached for modes 26 to 30, through isCustomMode. An unknown mode would log an error
	 * and still call initCustomViews with empty title and hint.
	 */
	private void initCustomMode() {
		String content = getIntent().getStringExtra("extra_default_content");

		String hint = "";

		String title = "";

		switch (modType) {
			case 26: {
				title = ResourceUtils.getString(context, StringResourceIds.title_email);
				hint = ResourceUtils.getString(context, StringResourceIds.title_email);
				break;
			}
			case 27: {
				title = ResourceUtils.getString(context, StringResourceIds.title_wechat_nick);
				hint = ResourceUtils.getString(context, StringResourceIds.hint_nick);

				break;
			}
			case 28: {
				title = ResourceUtils.getString(context, StringResourceIds.title_bds);
				hint = ResourceUtils.getString(context, StringResourceIds.hint_number);
				break;
			}
			case 29: {
				title = ResourceUtils.getString(context, StringResourceIds.title_thuraya);
				hint = ResourceUtils.getString(context, StringResourceIds.hint_number);
				break;
			}
			case 30: {
				title = ResourceUtils.getString(context, StringResourceIds.title_whatsapp);
				hint = ResourceUtils.getString(context, StringResourceIds.hint_number);

				break;
			}
			default:
				Log.e("UserInfoModActivity", "the mode type is not exits!");
		}
		initCustomViews(content, title, hint);
	}

	/**
	 * Must run after init. The setText calls below then pass through the input filters set there,
	 * so a prefilled value over the cap is cut, and the TextWatchers refresh the counters.
	 */
	private void initByModType() {
		fromName = getIntent().getStringExtra("from_name");
		modType = getIntent().getIntExtra("mod_type", 0);

		if (modType == 8)
		{
			String nicknameremark = getIntent().getStringExtra("nicknameremark");
			nicknameRemarkInput.setText(nicknameremark);
			CharSequence text = nicknameRemarkInput.getText();
			int maxLength=128;
			// Shows the count for the remark as it stands after filtering. A null extra counts as
			// 0.
			remarkLengthView.setText(String.format("%d/%d", text == null ? 0 : text.length(), maxLength));
			if (text != null)
			{
				nicknameRemarkInput.setSelection(text.length());
			}
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.remark));
			titleBackView.setOnClickListener(v -> {
                onNicknameRemarkCancel(v);
            });
			showOnlyLayout(nicknameRemarkLayout);
		}
		else if (modType == 6)
		{
			String groupName = getIntent().getStringExtra("group_name");
			groupNicknameInput.setText(groupName);
			int maxLength=128;
			// Counts the raw extra, not the filtered text. The group-name TextWatcher has already
			// updated the counter during setText, and this line overwrites it.
			groupNameLengthView.setText(String.format("%d/%d", groupName == null ? 0 : groupName.length(), maxLength));
			CharSequence text = groupNicknameInput.getText();
			if (text != null)
			{
				groupNicknameInput.setSelection(text.length());
			}
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.group_nick));
			titleBackView.setOnClickListener(v -> {
                onGroupNickCancel(v);
            });
			showOnlyLayout(groupNickLayout);
		}
		else if (modType == 7)
		{
			String description = getIntent().getStringExtra("group_description");
			groupDescripInput.setText(description);
			groupDescripInput.setMaxLines(15);
			if (description != null)
				groupDescripInput.setSelection(groupDescripInput.getText().length());
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.group_description));
			titleBackView.setOnClickListener(v -> {
                onGroupDescCancel(v);
            });
			showOnlyLayout(groupDescrpLayout);
		} else if (modType == 25) {
			String groupAlias = getIntent().getStringExtra("group_alias");
			modInfoInput.setHint(ResourceUtils.getString(context, StringResourceIds.input_group_alias_hint, 128));
			// The alias filter is attached only in this mode and before setText, so a prefilled
			// alias is capped at 128 as well.
			modInfoInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                return filterGroupAliasInput(source, start, end, dest, dstart, dend);
            }});
			if (groupAlias != null) {
				modInfoInput.setText(groupAlias);
				CharSequence text = modInfoInput.getText();
				if (text != null) {
					modInfoInput.setSelection(text.length());
				}
			}
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.set_group_nickname));
			titleBackView.setOnClickListener(v -> {
                onGroupAliasCancel(v);
            });
			showOnlyLayout(modInfoLayout);

		} else if (isCustomMode()) {
			initCustomMode();
			showOnlyLayout(customLayout);
		} else {
			String nickname = getIntent().getStringExtra("nickname");
			String gender = getIntent().getStringExtra("gender");
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.my_info_title_nick));
			titleBackView.setOnClickListener(v -> {
                onNicknameCancel(v);
            });

			nicknameInput.setText(nickname);
			CharSequence text = nicknameInput.getText();
			if (text != null)
				nicknameInput.setSelection(text.length());
			// An empty gender or "Female" checks the female button. "Male" checks the male button.
			// Any other non-empty value checks nothing, so the gender field stays empty and
			// confirming asks the user to choose. The radio listener is already attached, so
			// check() also sets the gender field.
			if(!TextUtils.isEmpty(gender)&&!gender.equals("Female"))
			{
				if(gender.equals("Male"))
				{
					genderRadioGroup.check(genderMale.getId());
				}
			}else
			{
				genderRadioGroup.check(genderFemale.getId());
			}
			String singature = getIntent().getStringExtra("remark");
			signatureInput.setText(singature);
			text = signatureInput.getText();
			if (text != null) {
				// Places the cursor at the end of the text. The 300 bound only matters for text
				// longer than that.
				int len = Math.min(300, text.length());
				signatureInput.setSelection(len, len);
			}
			showOnlyLayout(nickLayout);
		}
	}

	/**
	 * The custom modes are exactly 26 to 30. These all share customLayout and initCustomMode.
	 */
	private boolean isCustomMode() {
		List<Integer> modes = new ArrayList<>();

		modes.add(26);
		modes.add(27);
		modes.add(28);
		modes.add(29);
		modes.add(30);
		return modes.contains(modType);
	}

	private void onGroupNickSensitiveConfirm(View v) {
		getIBaseActivity().dismissAlertDialog();
	}

	private void onNicknameSensitiveConfirm(View v) {
		getIBaseActivity().dismissAlertDialog();
	}

	private void onGroupAliasSensitiveConfirm(View v) {
		getIBaseActivity().dismissAlertDialog();
	}

	/**
	 * In mode 25, a true result rejects the alias with a toast. Otherwise the alias is trimmed,
	 * returned under "group_alias" and the screen closes.
	 */
	private String onGroupAliasChecked(final String text, Boolean b) {
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_gnickname));
		} else {
			Intent data = new Intent();
			data.putExtra("group_alias", text.trim());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return "";
	}

	/**
	 * Measures the whole current text plus the insertion, not dest with the replaced range
	 * removed. For example, 120 existing characters plus a 10-character paste gives 130, which is
	 * over 128, so a toast appears and StringUtils.getInputContent cuts the paste against the
	 * current text with a cap of 128.
	 */
	private CharSequence filterGroupNickInput(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
		if (!TextUtils.isEmpty(source) && (groupNicknameInput.getText().toString().length() + source.length()) > 128) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 128));
			source = StringUtils.getInputContent(groupNicknameInput.getText().toString(), source.toString(), 128);
		}
		return source;
	}
	/**
	 * Stores the name of the protobuf Sex enum constant. An id that matches neither button leaves
	 * the previous value.
	 */
	private void onGenderChecked(RadioGroup group, int checkedId)
	{
		if(checkedId==genderMale.getId())
		{
			gender=Akeychat.Sex.Male.toString();
		}else if(checkedId==genderFemale.getId())
		{
			gender=Akeychat.Sex.Female.toString();
		}
	}
	/**
	 * Second stage of the nickname flow. If the name passes (false), the signature is checked with
	 * purpose "mx_userSignature", and onProfileChecked gets the final answer.
	 */
	private String onNameChecked(final String text, final String name,Boolean b)
	{
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_name));
		} else {
			JSONArray array = new JSONArray();
			array.add(text);
			checkOnServer(array, "mx_userSignature", o -> onProfileChecked(text, name, (Boolean) o));
		}
		return "";
	}
	/**
	 * Checks the gender first, then the local rules, then the server in two steps: name, then
	 * signature. The name is trimmed before being sent, while checkNickname measured the untrimmed
	 * text.
	 */
	private void onNicknameConfirm(View v) {

			if(TextUtils.isEmpty(gender))
			{
				final AKeyDialog dlg = new AKeyDialog(UserInfoModActivity.this);
				dlg.setCanceledOnTouchOutside(true);
				dlg.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know), v1 -> {
                    dismissDialog(dlg, v1);
                });
				dlg.setTip(ResourceUtils.getString(context, StringResourceIds.pls_choose_gander));
				dlg.show();
			}else if(checkNickname())
			{
				final String name=nicknameInput.getText().toString().trim();
				final String text = signatureInput.getText().toString();
				JSONArray array = new JSONArray();
				array.add(name);
				checkOnServer(array, "mx_userNickname", o -> onNameChecked(text, name, (Boolean) o));

			}

	}

	/**
	 * Ignores checkGroupAlias's return value. Closing happens only in the server callback.
	 */
	private void onGroupAliasConfirm(View v){
		checkGroupAlias();
	}

	/**
	 * Returns the remark untrimmed under "nicknameremark", the same key initByModType reads the
	 * starting value from.
	 */
	private String onRemarkChecked(final String text,Boolean b)
	{
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_remark));
		} else {
			Intent data = new Intent();
			data.putExtra("nicknameremark", text);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return "";
	}
	/**
	 * Unlike the group name and custom modes, this does not check ConnectionManager first.
	 */
	private void onRemarkConfirm(View v) {

		if(checkRemark())
		{
			final String text = nicknameRemarkInput.getText().toString();
			JSONArray array = new JSONArray();
			array.add(text);
			checkOnServer(array, "mx_contactRemark", o -> onRemarkChecked(text, (Boolean) o));

		}

	}

	private String onGroupNameChecked(final String text,Boolean b)
	{
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_gname));
		} else {
			Intent data = new Intent();
			data.putExtra("group_name", text);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return "";
	}
	/**
	 * Asks the server only while the connection is reported effective. Otherwise it shows a toast
	 * and nothing is checked.
	 */
	private void onGroupNameConfirm(View v) {
		if (ConnectionManager.Companion.getInstance().isEffective()) {
			if(checkGroupNick())
			{
				final String text = groupNicknameInput.getText().toString();
				JSONArray array = new JSONArray();
				array.add(text);
				checkOnServer(array, "mx_groupNickname", o -> onGroupNameChecked(text, (Boolean) o));

			}
		}else {
			getIBaseActivity().showToast(StringResourceIds.message_server_unavailable);
		}
	}

	private String onGroupDescChecked(final String text,Boolean b)
	{
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_announcement));
		} else {
			Intent data = new Intent();
			data.putExtra("group_description", text);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return "";
	}
	private void onGroupDescConfirm(View v) {
		final String text = groupDescripInput.getText().toString();
		// Matches the 2000 cap of the description filter. The toast adds the actual length to the
		// message, and an empty description is allowed.
		if (text.length() > 2000) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_desc_too_long) + text.length());
			return;
		}
		JSONArray array = new JSONArray();
		array.add(text);
		checkOnServer(array, "mx_groupAnnouncement",  o -> onGroupDescChecked(text, (Boolean) o));
	}

	private static void dismissDialog(final AKeyDialog dia, View v1) {
		dia.dismiss();
	}

	/**
	 * Final step of the nickname flow. The signature goes back under the "remark" key, together
	 * with the trimmed nickname and the gender value.
	 */
	private String onProfileChecked(final String text,final String nickname,Boolean b) {
		if (b) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.check_string_sign));
		} else {
			Intent data = new Intent();
			data.putExtra("nickname",nickname);
			data.putExtra("gender",gender);
			data.putExtra("remark", text);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return "";
	}

	private void onNicknameRemarkCancel(View v) {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	/**
	 * Even when cancelling, the current group name goes back, so the caller can read it with
	 * RESULT_CANCELED.
	 */
	private void onGroupNickCancel(View v) {
		Intent data = new Intent();
		data.putExtra("group_name", groupNicknameInput.getText().toString());
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}
	/**
	 * Returns the current description text on cancel, as the group-name cancel does.
	 */
	private void onGroupDescCancel(View v) {
		Intent data = new Intent();
		data.putExtra("group_description", groupDescripInput.getText().toString());
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Same length rule as filterGroupNickInput, applied to modInfoInput. It is attached only in
	 * mode 25.
	 */
	private CharSequence filterGroupAliasInput(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
		if (!TextUtils.isEmpty(source) && (modInfoInput.getText().toString().length() + source.length()) > 128) {
			getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 128));
			source = StringUtils.getInputContent(modInfoInput.getText().toString(), source.toString(), 128);
		}
		return source;
	}

	private void onGroupAliasCancel(View v) {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Returns the trimmed nickname and the gender on cancel. The signature is not included.
	 */
	private void onNicknameCancel(View v) {
		Intent data = new Intent();
		data.putExtra("nickname", nicknameInput.getText().toString().trim());
		data.putExtra("gender",gender);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	private void onCustomCancel(View v) {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Custom values skip the server check. The trimmed text goes back under the same
	 * "extra_default_content" key that carried the starting value in.
	 */
	private void onCustomConfirm(View v) {
		if (ConnectionManager.Companion.getInstance().isEffective()) {
			if (checkCustomInput()) {
				Intent data = new Intent();
				data.putExtra("extra_default_content", customInput.getText().toString().trim());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else {
			getIBaseActivity().showToast(StringResourceIds.message_server_unavailable);
		}
	}
	/**
	 * Any security mode other than "running_switch_on", including null, gets the unsecure colors,
	 * because equals is called on the literal.
	 */
	private void updateSecModeTitle(){
		View title=findViewById(ResourceIds.main_head);
		if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
			title.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
			titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
		}else {
			title.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
			titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
		}
	}

	/**
	 * Hides all six layouts before showing the one passed in, so only one editor is visible
	 * whatever was shown before.
	 */
	private void showOnlyLayout(ViewGroup layout) {
		List<LinearLayout> ls = Arrays.asList(nickLayout, groupNickLayout, groupDescrpLayout, nicknameRemarkLayout, modInfoLayout, customLayout);
		ArrayList<LinearLayout> llst = new ArrayList<>(ls);
		for (LinearLayout ly : llst) {
			ly.setVisibility(View.GONE);
		}
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * In mode 26, the hint carries the 100-character limit that checkCustomInput enforces. The
	 * back and confirm listeners of the custom mode are wired here, not in init.
	 */
	private void initCustomViews(String defString, String title, String inputHint) {
		customInput.setHint((modType == 26) ? ResourceUtils.getString(context, StringResourceIds.please_input_email, 100) : ResourceUtils.getString(context, StringResourceIds.et_hint_input));
		titleBackView.setText(title);
		customHint.setText(inputHint);
		if (!TextUtils.isEmpty(defString)) {
			customInput.setText(defString);
			customInput.setSelection(defString.length(), defString.length());
		}
		titleBackView.setOnClickListener(v -> {
            onCustomCancel(v);
        });
		customConfirmBtn.setOnClickListener(v -> {
            onCustomConfirm(v);
        });
	}

	/**
	 * Order matters: views are looked up first, then filters, watchers and listeners are attached,
	 * and initByModType runs last so that the prefilled text goes through them.
	 */
	protected void init() {
		titleBackView = findViewById(ResourceIds.tv_title_back);

		nickLayout = findViewById(ResourceIds.mod_nick_layout);
		groupNickLayout = findViewById(ResourceIds.mod_group_nick_layout);
		groupDescrpLayout = findViewById(ResourceIds.mod_group_descrp_layout);
		nicknameRemarkLayout = findViewById(ResourceIds.mod_nicknameremark_layout);
		modInfoLayout = findViewById(ResourceIds.mod_info_layout);
		customLayout = findViewById(ResourceIds.ll_custom_new);

		Button confirmBtn = findViewById(ResourceIds.nickname_cfm_btn);
		Button nickConfirmBtn = findViewById(ResourceIds.group_nickname_cfm_btn);
		Button descConfirmBtn = findViewById(ResourceIds.group_descrip_cfm_btn);
		Button remarkConfirmBtn = findViewById(ResourceIds.nicknameremark_cfm_btn);
		Button modInfoConfirmBtn = findViewById(ResourceIds.mod_cfm_btn);

		nicknameInput = findViewById(ResourceIds.nickname_input);
		nickLengthView = findViewById(ResourceIds.nick_length);
		signLengthView = findViewById(ResourceIds.sign_length);
		signatureInput = findViewById(ResourceIds.et_signature);
		groupNicknameInput = findViewById(ResourceIds.group_nickname_input);
		groupNameLengthView = findViewById(ResourceIds.group_name_length_limit);
		groupDescripInput = findViewById(ResourceIds.group_descrip_input);
		nicknameRemarkInput = findViewById(ResourceIds.nicknameremark_input);
		remarkLengthView = findViewById(ResourceIds.remark_length_limit);
		modInfoInput = findViewById(ResourceIds.mod_info_input);
		genderRadioGroup=findViewById(ResourceIds.gender_radio_grp);
		genderMale=findViewById(ResourceIds.gender_radio_male);
		genderFemale=findViewById(ResourceIds.gender_radio_female);
		customHint = findViewById(ResourceIds.tv_custom_hint);
		customInput = findViewById(ResourceIds.et_custom);
		nicknameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = nicknameInput.getText().toString();
				if(!TextUtils.isEmpty(temp)){
					// Removes leading and trailing spaces as they are typed. The setText inside
					// afterTextChanged calls this watcher again, but the text is then already
					// trimmed, so the recursion stops after one pass.
					if(temp.startsWith(" ")||temp.endsWith(" ")){
						nicknameInput.setText(temp.trim());
						nicknameInput.setSelection(nicknameInput.getText().length());
					}
				}
				int len = nicknameInput.getText().length();
				nickLengthView.setText(len + "/128");
			}
		});

		groupDescripInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                        // For example, with 1995 characters present and a 10-character paste, 2005
                        // is over 2000, so only the first 5 characters of the paste are kept. With
                        // no room left, the insertion becomes empty.
                        if (!TextUtils.isEmpty(source) && (groupDescripInput.getText().toString().length() + source.length()) > 2000) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 2000));
                            if (2000 - groupDescripInput.getText().toString().length() > 0) {
                                source = source.toString().substring(0, 2000 - groupDescripInput.getText().toString().length());
                            } else {
                                source = "";
                            }
                        }
                        return source;
                    }
                }
        });

		groupNicknameInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            return filterGroupNickInput(source, start, end, dest, dstart, dend);
        }});

		groupNicknameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = groupNicknameInput.getText().length();
				int maxLength=128;
				groupNameLengthView.setText(String.format("%d/%d", len, maxLength));
			}
		});

		nicknameRemarkInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                        // Same 128-character rule as the group name, counted against the whole
                        // current remark.
                        if (!TextUtils.isEmpty(source) && (nicknameRemarkInput.getText().toString().length() + source.length()) > 128) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 128));
                            source = StringUtils.getInputContent(nicknameRemarkInput.getText().toString(), source.toString(), 128);
                        }
                        return source;
                    }
                }
		});

		nicknameRemarkInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = nicknameRemarkInput.getText().length();
				int maxLength=128;
				remarkLengthView.setText(String.format("%d/%d", len, maxLength));

			}
		});

		nicknameInput.setHint(ResourceUtils.getString(context, StringResourceIds.boxtalk_input_name, 128));
		nicknameInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                        if (!TextUtils.isEmpty(source)) {
                            // Uses the trimmed length of the text that stays, dest without the
                            // replaced range dstart..dend. At 128 or more, every insertion is
                            // dropped; below that, longer insertions are cut through
                            // StringUtils.getInputContent against that remaining text.
                            String rest = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
                            int len = rest.trim().length();

                            if (len >= 128) {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 128));
                                source = "";
                            } else if ((len + source.length()) > 128) {
                                source = StringUtils.getInputContent(rest, source.toString(), 128);

                            }
                        }
                        return source;
                    }
                }
        });

		signatureInput.setHint(ResourceUtils.getString(context, StringResourceIds.please_input_signature));
		signatureInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                        // Counts the untrimmed current signature, while checkNickname measures the
                        // trimmed one. Both use 200.
                        if (!TextUtils.isEmpty(source) && (signatureInput.getText().toString().length() + source.length()) > 200) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_11, 200));
                            source = StringUtils.getInputContent(signatureInput.getText().toString(), source.toString(), 200);
                        }
                        return source;
                    }
                }
		});
		signatureInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = signatureInput.getText().length();
				signLengthView.setText(len + "/200");
			}
		});

		// Its click listener is attached in initCustomViews, and only in the custom modes.
		customConfirmBtn = findViewById(ResourceIds.btn_custom_confirm);

		// Attached before initByModType, so the check() done there for the starting gender also
		// fills the gender field.
		genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onGenderChecked(group,checkedId));
		remarkConfirmBtn.setOnClickListener((v) -> {
            onRemarkConfirm(v);
        });
		nickConfirmBtn.setOnClickListener((v) -> {
            onGroupNameConfirm(v);
        });
		descConfirmBtn.setOnClickListener((v) -> {
            onGroupDescConfirm(v);
        });
		confirmBtn.setOnClickListener((v) -> {
            onNicknameConfirm(v);
        });
		modInfoConfirmBtn.setOnClickListener((v) -> {
            onGroupAliasConfirm(v);
        });
		initByModType();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.user_info_modify_activity);
		// Runs after setContentView, because every findViewById in init needs the inflated layout.
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard through the base activity when the screen is destroyed.
		getIBaseActivity().closeInput();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Pairs with the registration in onResume. The receiver is only registered while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.auKeyStatusUpdateAction);
		AkeyChatUtils.registerNewReceiver(this,receiver,filter);
		// Refreshes the title right away, because a status broadcast sent while the activity was
		// paused was not received.
		updateSecModeTitle();

	}
}
