/*
 * A single text-entry screen whose title, hint, prefill and confirm action depend on the "purpose"
 * extra. For "input_enterprise_ip", it prefills the stored enterprise IP. On confirm it writes the
 * text to the "enterprise_config" preferences and posts an EnterpriseEvent. For "input_remark", it
 * prefills from "input_content_key" and returns the text with RESULT_OK, limited to 100
 * characters. The back key and the title view cancel with RESULT_CANCELED, and the edit box shows
 * 5 lines while the soft keyboard is open and 10 when it closes.
 */
package ak.im.ui.activity;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;

import im.sdk.manager.EnterpriseManager;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import app.event.EnterpriseEvent;

import app.ui.callback.SoftKeyboardListener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputContentActivity extends SwipeBackActivity {
    /**
     * Read once in init; null or any other value leaves the layout's own title and hint, and the
     * confirm button then does nothing.
     */
    private String purpose;
    private TextView titleView = null;
    private Button confirmButton = null;
    private EditText inputView = null;
    private SharedPreferences preferences;


    protected void init() {
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
        }
        // Opened before the listeners are attached because the confirm handler writes the IP to
        // these preferences.
        preferences = getSharedPreferences("enterprise_config", Activity.MODE_PRIVATE);
        titleView = (TextView) findViewById(ResourceIds.tv_title_back);
        inputView = (EditText) findViewById(ResourceIds.input_txt);
        confirmButton = (Button) findViewById(ResourceIds.input_cfm_btn);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty intent is returned, so the caller finds no input_content_key on cancel.
                setResult(Activity.RESULT_CANCELED,intent);
                getIBaseActivity().closeInput();
                finish();
            }
        });
        if ("input_enterprise_ip".equals(purpose)) {
            titleView.setText(ResourceUtils.getString(context, StringResourceIds.set_enterprise_ip));
            inputView.setHint(ResourceUtils.getString(context, StringResourceIds.input_enterprise_ip_hint));
            String ip = EnterpriseManager.getLocalEnterpriseIPAddress();
            if (!TextUtils.isEmpty(ip)) {
                inputView.setText(ip);
                // Moves the cursor after the prefilled text so typing appends to it.
                inputView.setSelection(ip.length());
            }
        } else if ("input_remark".equals(purpose)) {
            titleView.setText(ResourceUtils.getString(context, StringResourceIds.apply_info_query));
            String input_content = getIntent().getStringExtra("input_content_key");
            if(!TextUtils.isEmpty(input_content)){
                inputView.setText(input_content);
                inputView.setSelection(input_content.length());
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("input_enterprise_ip".equals(purpose)) {
                    String enterpriseIp = inputView.getText().toString();
                    // commit() writes synchronously, so the value is stored before the event is
                    // posted and the screen closes. An empty input is stored as is.
                    preferences.edit().putString("enterpriser_info_key", enterpriseIp).commit();

                    // Listeners receive the new address through the event bus; this path sets no
                    // activity result.
                    EventBusHelper.sendEvent(new EnterpriseEvent(enterpriseIp));

                    finish();
                } else if ("input_remark".equals(purpose)) {
                    String remark = inputView.getText().toString();
                    if (!TextUtils.isEmpty(remark)) {
                        int len = remark.length();
                        // Length is counted in Java chars. For example, 101 characters shows the
                        // overflow toast with 101 filled in and keeps the screen open, while
                        // exactly 100 passes.
                        if (len > 100) {
                            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.apply_info_remark_overflow_hint), len));
                            return;
                        }
                    }
                    // An empty remark is still returned with RESULT_OK, as an empty string.
                    Intent intent = new Intent();
                    intent.putExtra("input_content_key",remark);
                    setResult(Activity.RESULT_OK,intent);
                    getIBaseActivity().closeInput();
                    finish();
                }

            }
        });
        // Shrinks the box to 5 lines while the keyboard takes space and restores 10 when it
        // closes.
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardClose() {
                inputView.setMaxLines(10);
            }

            @Override
            public void softKeyboardOpen() {
                inputView.setMaxLines(5);
            }


        });
    }
    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_CANCELED,new Intent());
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.input_content_layout);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops being visible.
        getIBaseActivity().closeInput();
    }

}
